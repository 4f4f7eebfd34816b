// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity;

import java.util.Optional;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.passive.AnimalEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

/**
 * Entity kind: registry name, size, health and speed, and how to create one. Monsters, animals and
 * other mobs are registered by name only.
 */
public class EntityType<T extends Entity> extends ForgeRegistryEntry<EntityType<?>> {
    public static final EntityType<PlayerEntity> field_200729_aH = register("player", null, 0.6F, 1.8F, 20, 0.1);
    public static final EntityType<ItemEntity> field_200765_E = register("item", null, 0.25F, 0.25F, 0, 0);

    static {
        for (String m : new String[] {"zombie:20:0.23", "husk:20:0.23", "drowned:20:0.23", "skeleton:20:0.25", "stray:20:0.25",
                "creeper:20:0.25", "spider:16:0.3", "enderman:40:0.3", "witch:26:0.25", "blaze:20:0.23", "ghast:10:0.7"}) {
            String[] p = m.split(":");
            register(p[0], MonsterEntity::new, 0.6F, 1.95F, Float.parseFloat(p[1]), Double.parseDouble(p[2]));
        }
        for (String a : new String[] {"cow:10:0.2", "pig:10:0.25", "sheep:8:0.23", "chicken:4:0.25", "wolf:8:0.3"}) {
            String[] p = a.split(":");
            register(p[0], AnimalEntity::new, 0.9F, 1.4F, Float.parseFloat(p[1]), Double.parseDouble(p[2]));
        }
        register("iron_golem", MobEntity::new, 1.4F, 2.7F, 100, 0.25);
        register("villager", MobEntity::new, 0.6F, 1.95F, 20, 0.5);
    }

    private final IFactory<T> factory;
    final float width;
    final float height;
    final float maxHealth;
    final double movementSpeed;

    private EntityType(IFactory<T> factory, float width, float height, float maxHealth, double movementSpeed) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.movementSpeed = movementSpeed;
    }

    private static <T extends Entity> EntityType<T> register(String name, IFactory<T> factory, float width, float height, float maxHealth, double speed) {
        return Registry.func_218322_a(Registry.field_212629_r, name, new EntityType<>(factory, width, height, maxHealth, speed));
    }

    /** The type registered under this name ("zombie" or "minecraft:zombie"), if any. */
    public static Optional<EntityType<?>> func_220327_a(String name) {
        ResourceLocation location = new ResourceLocation(name);
        return Registry.field_212629_r.containsKey(location) ? Optional.of(Registry.field_212629_r.getValue(location)) : Optional.empty();
    }

    /** A new entity of this type, or null for types built otherwise (players, items). */
    public T func_200721_a(World world) {
        return factory == null ? null : factory.create(this, world);
    }

    /** Creates an entity of a type. */
    public interface IFactory<T extends Entity> {
        T create(EntityType<T> type, World world);
    }
}
