// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.network.play;

import net.minecraft.network.IPacket;

/** The connection to the server; packets sent are printed. */
public class ClientPlayNetHandler {
    public void func_147297_a(IPacket<?> packet) {
        System.out.println("[game] packet sent: " + packet);
    }
}
