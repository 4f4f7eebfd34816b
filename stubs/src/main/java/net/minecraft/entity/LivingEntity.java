// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.util.Hand;
import net.minecraft.world.World;

/** An entity with health, attributes, held items and armour. */
public abstract class LivingEntity extends Entity {
    private float health;
    public int field_70737_aN;
    public boolean field_82175_bq;
    private final Map<Attribute, Double> attributes = new HashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, World world) {
        super(type, world);
        attributes.put(Attributes.field_233818_a_, (double) type.maxHealth);
        attributes.put(Attributes.field_233821_d_, type.movementSpeed);
        this.health = type.maxHealth;
    }

    public float func_110143_aJ() { return health; }
    public void func_70606_j(float health) { this.health = Math.max(0, Math.min(health, func_110138_aP())); }
    public float func_110138_aP() { return (float) func_233637_b_(Attributes.field_233818_a_); }

    public double func_233637_b_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** Nothing in the stand-in gives status effects. */
    public boolean func_70644_a(Effect effect) { return false; }

    @Override
    public boolean func_70089_S() { return !field_70128_L && health > 0; }

    public void func_184609_a(Hand hand) {
        this.field_82175_bq = true;
    }

    public ItemStack func_184614_ca() { return ItemStack.field_190927_a; }
    public ItemStack func_184592_cb() { return ItemStack.field_190927_a; }

    public ItemStack func_184586_b(Hand hand) {
        return hand == Hand.MAIN_HAND ? func_184614_ca() : func_184592_cb();
    }

    public Iterable<ItemStack> func_184193_aE() { return Collections.emptyList(); }

    /** Sum of the armour points of the worn armour pieces. */
    public int func_70658_aO() {
        int total = 0;
        for (ItemStack stack : func_184193_aE()) {
            if (!stack.func_190926_b() && stack.func_77973_b() instanceof ArmorItem) total += ((ArmorItem) stack.func_77973_b()).func_200881_e();
        }
        return total;
    }

    /** Nothing in the stand-in raises a shield. */
    public boolean func_184585_cz() { return false; }

    /** Whether this entity may attack the target: a living target that is not a creative player. */
    public boolean func_213336_c(LivingEntity target) {
        return target != null && target.func_70089_S() && !(target instanceof PlayerEntity && ((PlayerEntity) target).func_184812_l_());
    }
}
