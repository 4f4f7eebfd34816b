// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.entity.player;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;

/** A player as the client sees it. */
public abstract class AbstractClientPlayerEntity extends PlayerEntity {
    protected AbstractClientPlayerEntity(ClientWorld world, String name) {
        super(world, name);
    }
}
