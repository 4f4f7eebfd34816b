// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;

/** The player's experience changes. */
public class PlayerXpEvent extends PlayerEvent {

    public PlayerXpEvent(PlayerEntity player) {
        super(player);
    }

    /** Experience points are added (negative: taken). */
    public static class XpChange extends PlayerXpEvent {
        private final int amount;

        public XpChange(PlayerEntity player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() { return amount; }
    }

    /** Levels are added (negative: spent), before the player's level changes. */
    public static class LevelChange extends PlayerXpEvent {
        private final int levels;

        public LevelChange(PlayerEntity player, int levels) {
            super(player);
            this.levels = levels;
        }

        public int getLevels() { return levels; }
    }
}
