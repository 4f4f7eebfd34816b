// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.network.play.client;

import net.minecraft.network.IPacket;

/** Tells the server which hotbar slot is selected. */
public class CHeldItemChangePacket implements IPacket<Object> {
    private final int slotId;

    public CHeldItemChangePacket(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public String toString() {
        return "CHeldItemChangePacket(slot=" + slotId + ")";
    }
}
