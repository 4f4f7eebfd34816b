// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.Item.Properties;
import net.minecraft.util.registry.Registry;
import net.minecraftforge.common.ToolType;

/**
 * Item constants the mod names, plus common tools, weapons, armour, food and materials that are
 * only registered by name. Blocks register their own items.
 */
public class Items {
    public static final Item field_190931_a = register("air", new Item(new Properties()));
    public static final Item field_151111_aL = register("compass", new Item(new Properties()));
    public static final Item field_151079_bi = register("ender_pearl", new Item(new Properties().func_200917_a(16)));
    public static final Item field_151032_g = register("arrow", new Item(new Properties()));
    public static final Item field_185166_h = register("spectral_arrow", new Item(new Properties()));
    public static final Item field_185167_i = register("tipped_arrow", new Item(new Properties()));

    static {
        register("stick", new Item(new Properties()));
        register("diamond", new Item(new Properties()));
        register("iron_ingot", new Item(new Properties()));
        register("gold_ingot", new Item(new Properties()));
        register("netherite_ingot", new Item(new Properties()));
        register("coal", new Item(new Properties()));
        register("string", new Item(new Properties()));
        register("flint", new Item(new Properties()));
        register("feather", new Item(new Properties()));
        register("leather", new Item(new Properties()));
        register("gunpowder", new Item(new Properties()));
        // Swords and axes keep only their attack damage here; the attack speed Minecraft gives
        // each of them is not stored.
        register("wooden_sword", new SwordItem(3F, new Properties().func_200918_c(59)));
        register("wooden_axe", new AxeItem(6F, new Properties().func_200918_c(59)));
        // Pickaxes and shovels are plain Items in this stub rather than Minecraft's own pickaxe
        // and shovel classes. Every tool gets harvest level 0 here, while Minecraft raises the
        // level with the tier.
        register("wooden_pickaxe", new Item(new Properties().func_200918_c(59).addToolType(ToolType.PICKAXE, 0)));
        register("wooden_shovel", new Item(new Properties().func_200918_c(59).addToolType(ToolType.SHOVEL, 0)));
        register("stone_sword", new SwordItem(4F, new Properties().func_200918_c(131)));
        register("stone_axe", new AxeItem(8F, new Properties().func_200918_c(131)));
        register("stone_pickaxe", new Item(new Properties().func_200918_c(131).addToolType(ToolType.PICKAXE, 0)));
        register("stone_shovel", new Item(new Properties().func_200918_c(131).addToolType(ToolType.SHOVEL, 0)));
        register("iron_sword", new SwordItem(5F, new Properties().func_200918_c(250)));
        register("iron_axe", new AxeItem(8F, new Properties().func_200918_c(250)));
        register("iron_pickaxe", new Item(new Properties().func_200918_c(250).addToolType(ToolType.PICKAXE, 0)));
        register("iron_shovel", new Item(new Properties().func_200918_c(250).addToolType(ToolType.SHOVEL, 0)));
        register("golden_sword", new SwordItem(3F, new Properties().func_200918_c(32)));
        register("golden_axe", new AxeItem(6F, new Properties().func_200918_c(32)));
        register("golden_pickaxe", new Item(new Properties().func_200918_c(32).addToolType(ToolType.PICKAXE, 0)));
        register("golden_shovel", new Item(new Properties().func_200918_c(32).addToolType(ToolType.SHOVEL, 0)));
        register("diamond_sword", new SwordItem(6F, new Properties().func_200918_c(1561)));
        register("diamond_axe", new AxeItem(8F, new Properties().func_200918_c(1561)));
        register("diamond_pickaxe", new Item(new Properties().func_200918_c(1561).addToolType(ToolType.PICKAXE, 0)));
        register("diamond_shovel", new Item(new Properties().func_200918_c(1561).addToolType(ToolType.SHOVEL, 0)));
        // In Minecraft, netherite items cannot be destroyed by fire or lava; this stub sets no
        // such flag.
        register("netherite_sword", new SwordItem(7F, new Properties().func_200918_c(2031)));
        register("netherite_axe", new AxeItem(9F, new Properties().func_200918_c(2031)));
        register("netherite_pickaxe", new Item(new Properties().func_200918_c(2031).addToolType(ToolType.PICKAXE, 0)));
        register("netherite_shovel", new Item(new Properties().func_200918_c(2031).addToolType(ToolType.SHOVEL, 0)));
        register("bow", new BowItem(new Properties().func_200918_c(384)));
        register("crossbow", new CrossbowItem(new Properties().func_200918_c(326)));
        register("shield", new ShieldItem(new Properties().func_200918_c(336)));
        register("trident", new TridentItem(new Properties().func_200918_c(250)));
        register("leather_boots", new ArmorItem(EquipmentSlotType.FEET, 1, 0F, new Properties().func_200918_c(65)));
        register("leather_leggings", new ArmorItem(EquipmentSlotType.LEGS, 2, 0F, new Properties().func_200918_c(75)));
        register("leather_chestplate", new ArmorItem(EquipmentSlotType.CHEST, 3, 0F, new Properties().func_200918_c(80)));
        register("leather_helmet", new ArmorItem(EquipmentSlotType.HEAD, 1, 0F, new Properties().func_200918_c(55)));
        register("chainmail_boots", new ArmorItem(EquipmentSlotType.FEET, 1, 0F, new Properties().func_200918_c(195)));
        register("chainmail_leggings", new ArmorItem(EquipmentSlotType.LEGS, 4, 0F, new Properties().func_200918_c(225)));
        register("chainmail_chestplate", new ArmorItem(EquipmentSlotType.CHEST, 5, 0F, new Properties().func_200918_c(240)));
        register("chainmail_helmet", new ArmorItem(EquipmentSlotType.HEAD, 2, 0F, new Properties().func_200918_c(165)));
        register("iron_boots", new ArmorItem(EquipmentSlotType.FEET, 2, 0F, new Properties().func_200918_c(195)));
        register("iron_leggings", new ArmorItem(EquipmentSlotType.LEGS, 5, 0F, new Properties().func_200918_c(225)));
        register("iron_chestplate", new ArmorItem(EquipmentSlotType.CHEST, 6, 0F, new Properties().func_200918_c(240)));
        register("iron_helmet", new ArmorItem(EquipmentSlotType.HEAD, 2, 0F, new Properties().func_200918_c(165)));
        register("golden_boots", new ArmorItem(EquipmentSlotType.FEET, 1, 0F, new Properties().func_200918_c(91)));
        register("golden_leggings", new ArmorItem(EquipmentSlotType.LEGS, 3, 0F, new Properties().func_200918_c(105)));
        register("golden_chestplate", new ArmorItem(EquipmentSlotType.CHEST, 5, 0F, new Properties().func_200918_c(112)));
        register("golden_helmet", new ArmorItem(EquipmentSlotType.HEAD, 2, 0F, new Properties().func_200918_c(77)));
        register("diamond_boots", new ArmorItem(EquipmentSlotType.FEET, 3, 2F, new Properties().func_200918_c(429)));
        register("diamond_leggings", new ArmorItem(EquipmentSlotType.LEGS, 6, 2F, new Properties().func_200918_c(495)));
        register("diamond_chestplate", new ArmorItem(EquipmentSlotType.CHEST, 8, 2F, new Properties().func_200918_c(528)));
        register("diamond_helmet", new ArmorItem(EquipmentSlotType.HEAD, 3, 2F, new Properties().func_200918_c(363)));
        // Netherite armour here has no knockback resistance, which Minecraft adds on top of its
        // armour points and toughness.
        register("netherite_boots", new ArmorItem(EquipmentSlotType.FEET, 3, 3F, new Properties().func_200918_c(481)));
        register("netherite_leggings", new ArmorItem(EquipmentSlotType.LEGS, 6, 3F, new Properties().func_200918_c(555)));
        register("netherite_chestplate", new ArmorItem(EquipmentSlotType.CHEST, 8, 3F, new Properties().func_200918_c(592)));
        register("netherite_helmet", new ArmorItem(EquipmentSlotType.HEAD, 3, 3F, new Properties().func_200918_c(407)));
        register("apple", new Item(new Properties().func_221540_a(new Food(4, 0.3F))));
        register("bread", new Item(new Properties().func_221540_a(new Food(5, 0.6F))));
        register("carrot", new Item(new Properties().func_221540_a(new Food(3, 0.6F))));
        register("cooked_beef", new Item(new Properties().func_221540_a(new Food(8, 0.8F))));
        register("cooked_porkchop", new Item(new Properties().func_221540_a(new Food(8, 0.8F))));
        // The stub's Food keeps only hunger and saturation. The golden apple therefore lacks the
        // regeneration and absorption effects it gives in Minecraft, and it cannot be eaten on a
        // full hunger bar as it can there.
        register("golden_apple", new Item(new Properties().func_221540_a(new Food(4, 1.2F))));
    }

    private static Item register(String name, Item item) {
        return Registry.func_218322_a(Registry.field_212630_s, name, item);
    }
}
