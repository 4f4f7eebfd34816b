// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.network.play;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.IPacket;

/** The connection to the server; packets sent are printed and kept. */
public class ClientPlayNetHandler {
    public final List<IPacket<?>> sentPackets = new CopyOnWriteArrayList<>();

    public void func_147297_a(IPacket<?> packet) {
        System.out.println("[game] packet sent: " + packet);
        sentPackets.add(packet);
    }
}
