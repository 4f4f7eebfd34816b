// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.entity.player;

import net.minecraft.client.world.ClientWorld;

/** Another player in the client's world. */
public class RemoteClientPlayerEntity extends AbstractClientPlayerEntity {
    public RemoteClientPlayerEntity(ClientWorld world, String name) {
        super(world, name);
    }
}
