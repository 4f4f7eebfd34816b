// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.Container;

/** An event about a container window of the player's. */
public class PlayerContainerEvent extends PlayerEvent {
    private final Container container;

    public PlayerContainerEvent(PlayerEntity player, Container container) {
        super(player);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    /** The player opens a container (a crafting table, a chest, ...). */
    public static class Open extends PlayerContainerEvent {
        public Open(PlayerEntity player, Container container) {
            super(player, container);
        }
    }
}
