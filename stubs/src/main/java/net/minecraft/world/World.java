// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.world;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;

/** A dimension: blocks by position (air where unset), entities, game time and recipes. */
public abstract class World {
    public static final RegistryKey<World> field_234918_g_ = new RegistryKey<>(new ResourceLocation("overworld"));
    public static final RegistryKey<World> field_234919_h_ = new RegistryKey<>(new ResourceLocation("the_nether"));
    public static final RegistryKey<World> field_234920_i_ = new RegistryKey<>(new ResourceLocation("the_end"));

    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    protected RegistryKey<World> dimension = field_234918_g_;
    protected long gameTime;

    public BlockState func_180495_p(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.field_150350_a.func_176223_P();
    }

    /**
     * Always returns true here, whereas Minecraft's World returns false for a position outside the
     * world or a block that did not change.
     */
    public boolean func_175656_a(BlockPos pos, BlockState state) {
        if (state.func_177230_c() == Blocks.field_150350_a) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    /** Living, not removed entities of the class whose boxes meet the box. */
    public <T extends Entity> List<T> func_217357_a(Class<? extends T> clazz, AxisAlignedBB box) {
        // Spectators are kept here, whereas Minecraft's two-argument overload filters them out.
        return entities.stream().filter(e -> clazz.isInstance(e) && !e.field_70128_L && e.func_174813_aQ().func_72326_a(box))
                .map(e -> (T) clazz.cast(e)).collect(Collectors.toList());
    }

    public long func_82737_E() { return gameTime; }
    public RecipeManager func_199532_z() { return recipeManager; }
}
