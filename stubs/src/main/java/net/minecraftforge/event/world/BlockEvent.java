// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.event.world;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Event;

/** An event about a block in the world. */
public class BlockEvent extends Event {
    private final BlockState state;

    public BlockEvent(BlockState state) {
        this.state = state;
    }

    public BlockState getState() { return state; }

    /** A player breaks a block. */
    public static class BreakEvent extends BlockEvent {
        private final PlayerEntity player;

        public BreakEvent(BlockState state, PlayerEntity player) {
            super(state);
            this.player = player;
        }

        public PlayerEntity getPlayer() { return player; }
    }

    /** An entity places a block. */
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(BlockState placed, Entity entity) {
            super(placed);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
        public BlockState getPlacedBlock() { return getState(); }
    }
}
