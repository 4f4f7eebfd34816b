// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.player;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.PlayerContainer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.CooldownTracker;
import net.minecraft.util.FoodStats;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

/** A player: named, with inventory, open window, hunger and item cooldowns. */
public abstract class PlayerEntity extends LivingEntity {
    public final PlayerInventory field_71071_by = new PlayerInventory(this);
    public final PlayerContainer field_71069_bz = new PlayerContainer(field_71071_by);
    public Container field_71070_bA = field_71069_bz;
    public int field_71068_ca;
    public float field_71106_cc;
    private final FoodStats foodStats = new FoodStats();
    private final CooldownTracker cooldownTracker = new CooldownTracker();

    protected PlayerEntity(World world, String name) {
        super(EntityType.field_200729_aH, world);
        func_200203_b(new StringTextComponent(name));
    }

    public FoodStats func_71024_bL() { return foodStats; }
    public CooldownTracker func_184811_cZ() { return cooldownTracker; }

    /**
     * Fixed to false in this stub, so no player counts as creative; Minecraft answers from the
     * player's game mode.
     */
    public boolean func_184812_l_() { return false; }

    @Override public ItemStack func_184614_ca() { return field_71071_by.func_70448_g(); }
    @Override public ItemStack func_184592_cb() { return field_71071_by.field_184439_c.get(0); }
    @Override public Iterable<ItemStack> func_184193_aE() { return field_71071_by.field_70460_b; }
}
