// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.event.entity.item;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Event;

/** The player throws an item out of the inventory. */
public class ItemTossEvent extends Event {
    private final ItemEntity entityItem;
    private final PlayerEntity player;

    public ItemTossEvent(ItemEntity entityItem, PlayerEntity player) {
        this.entityItem = entityItem;
        this.player = player;
    }

    public ItemEntity getEntityItem() {
        return entityItem;
    }

    public PlayerEntity getPlayer() {
        return player;
    }
}
