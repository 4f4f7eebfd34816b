// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;

/** An event about a player. */
public class PlayerEvent extends LivingEvent {
    private final PlayerEntity player;

    public PlayerEvent(PlayerEntity player) {
        super(player);
        this.player = player;
    }

    public PlayerEntity getPlayer() {
        return player;
    }

    /** The player took an item out of a crafting result slot. */
    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting;

        public ItemCraftedEvent(PlayerEntity player, ItemStack crafted) {
            super(player);
            this.crafting = crafted;
        }

        public ItemStack getCrafting() { return crafting; }
    }

    /** The player moved from one dimension to another. */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final RegistryKey<World> toDim;

        public PlayerChangedDimensionEvent(PlayerEntity player, RegistryKey<World> toDim) {
            super(player);
            this.toDim = toDim;
        }

        public RegistryKey<World> getTo() { return toDim; }
    }
}
