// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.world;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.entity.player.RemoteClientPlayerEntity;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.world.BlockEvent;

/**
 * The client's world. Besides the game's accessors it offers the stand-in's world actions (spawn,
 * kill, hurt, fall, break, place, pickup, craft, change dimension, jump, experience, levels, drop,
 * interact): each changes the state, posts the Forge event the real game would post, and prints one
 * "[game]" line.
 */
public class ClientWorld extends World {

    public Iterable<Entity> func_217416_b() {
        return entities;
    }

    public List<AbstractClientPlayerEntity> func_217369_A() {
        return entities.stream().filter(e -> e instanceof AbstractClientPlayerEntity)
                .map(e -> (AbstractClientPlayerEntity) e).collect(Collectors.toList());
    }

    public void func_217411_a(int entityId, Entity entity) {
        entity.field_70170_p = this;
        entities.add(entity);
    }

    public void func_217413_d(int entityId) {
        entities.removeIf(e -> {
            if (e.func_145782_y() != entityId) return false;
            e.func_70106_y();
            return true;
        });
    }

    /** One game tick: time advances, hurt timers and players' item cooldowns run down. */
    public void func_72835_b(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity) {
                LivingEntity living = (LivingEntity) entity;
                living.field_70737_aN = Math.max(0, living.field_70737_aN - 1);
                living.field_82175_bq = false;
            }
            if (entity instanceof PlayerEntity) ((PlayerEntity) entity).func_184811_cZ().func_185144_a();
        }
    }

    // ---- Stand-in world actions ----

    /** Spawns an entity by type name ("zombie", "player", ...); a name is optional except for players. */
    public Entity spawn(String type, String name, double x, double y, double z) {
        EntityType<?> entityType = EntityType.func_220327_a(type).orElse(null);
        if (entityType == null) return null;
        Entity entity = entityType == EntityType.field_200729_aH ? new RemoteClientPlayerEntity(this, name != null ? name : "Player")
                : entityType.func_200721_a(this);
        if (entity == null) return null;
        if (name != null && !(entity instanceof PlayerEntity)) entity.func_200203_b(new StringTextComponent(name));
        entity.func_70107_b(x, y, z);
        func_217411_a(entity.func_145782_y(), entity);
        System.out.println("[game] spawned " + entity);
        return entity;
    }

    /** Kills a living entity (killer may be null); the dead are removed, except the local player. */
    public void kill(LivingEntity target, Entity killer) {
        die(target, new DamageSource(killer instanceof PlayerEntity ? "player" : killer != null ? "mob" : "generic", killer));
    }

    private void die(LivingEntity target, DamageSource source) {
        target.func_70606_j(0);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(target, source));
        if (!(target instanceof ClientPlayerEntity)) func_217413_d(target.func_145782_y());
        System.out.println("[game] " + target.func_200200_C_().getString() + " died (" + source.func_76355_l()
                + (source.func_76346_g() != null ? " by " + source.func_76346_g().func_200200_C_().getString() : "") + ")");
    }

    /** Deals damage; at zero health the entity dies. */
    public void hurt(LivingEntity target, float amount, DamageSource source) {
        LivingHurtEvent event = new LivingHurtEvent(target, source, amount);
        MinecraftForge.EVENT_BUS.post(event);
        target.func_70606_j(target.func_110143_aJ() - event.getAmount());
        target.field_70737_aN = 10;
        System.out.println("[game] " + target.func_200200_C_().getString() + " took " + event.getAmount() + " "
                + source.func_76355_l() + " damage, health " + target.func_110143_aJ());
        if (target.func_110143_aJ() <= 0) die(target, source);
    }

    /** A fall: beyond 3 blocks each block deals 1 damage. */
    public void fall(LivingEntity target, float distance) {
        LivingFallEvent event = new LivingFallEvent(target, distance, 1.0F);
        MinecraftForge.EVENT_BUS.post(event);
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) hurt(target, damage, new DamageSource("fall"));
        else System.out.println("[game] " + target.func_200200_C_().getString() + " fell " + distance + " blocks unharmed");
    }

    /** Breaks the block at pos; false when there is only air. */
    public boolean breakBlock(BlockPos pos, PlayerEntity player) {
        BlockState state = func_180495_p(pos);
        if (state.func_177230_c() == Blocks.field_150350_a) return false;
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(state, player));
        func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
        System.out.println("[game] block " + state.func_177230_c() + " at " + pos + " broken");
        return true;
    }

    /** An entity places a block at pos. */
    public void placeBlock(BlockPos pos, Block block, Entity placer) {
        func_175656_a(pos, block.func_176223_P());
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(block.func_176223_P(), placer));
        System.out.println("[game] block " + block + " placed at " + pos);
    }

    /** The player picks up a stack lying at their feet. */
    public void pickup(PlayerEntity player, ItemStack stack) {
        ItemEntity item = new ItemEntity(this, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), stack.func_77946_l());
        MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, item));
        System.out.println("[game] picked up " + stack);
        player.field_71071_by.func_70441_a(stack);
    }

    /** The player takes a crafted stack. */
    public void craft(PlayerEntity player, ItemStack stack) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack.func_77946_l()));
        System.out.println("[game] crafted " + stack);
        player.field_71071_by.func_70441_a(stack);
    }

    /** The player moves to another dimension ("the_nether", "minecraft:the_end", ...). */
    public void changeDimension(PlayerEntity player, String dimensionName) {
        dimension = new RegistryKey<>(new ResourceLocation(dimensionName));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, dimension));
        System.out.println("[game] " + player.func_200200_C_().getString() + " changed dimension to " + dimension.func_240901_a_());
    }

    /** A living entity jumps. */
    public void jump(LivingEntity entity) {
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(entity));
        System.out.println("[game] " + entity.func_200200_C_().getString() + " jumped");
    }

    /** The player gains experience points (an orb is picked up). */
    public void gainXp(PlayerEntity player, int amount) {
        MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(player, amount));
        System.out.println("[game] " + player.func_200200_C_().getString() + " gained " + amount + " experience");
    }

    /** The player gains levels. */
    public void addLevels(PlayerEntity player, int levels) {
        MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.LevelChange(player, levels));
        player.field_71068_ca += levels;
        System.out.println("[game] " + player.func_200200_C_().getString() + " is now level " + player.field_71068_ca);
    }

    /** The player throws a stack out of the inventory (taken from the first slot holding that item, if any). */
    public void toss(PlayerEntity player, ItemStack stack) {
        for (ItemStack held : player.field_71071_by.field_70462_a) {
            if (held.func_77973_b() == stack.func_77973_b()) {
                held.func_190918_g(stack.func_190916_E());
                break;
            }
        }
        ItemEntity item = new ItemEntity(this, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), stack);
        MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, player));
        System.out.println("[game] dropped " + stack);
    }

    /** The player right-clicks an entity. */
    public void interact(PlayerEntity player, Entity target) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, Hand.MAIN_HAND, target));
        System.out.println("[game] " + player.func_200200_C_().getString() + " interacted with " + target.func_200200_C_().getString());
    }
}
