/*
 * Keeps a fixed, in-memory table from category names to sets of namespaced IDs, filled once when
 * the class loads, and answers membership questions against it. isInCategory first looks up the
 * lowercased category in the table and checks the ID by exact string match. Only when no set
 * exists for that name does it fall back to inspecting the registered item itself. The other
 * public methods read, copy or edit the same shared static map, so edits made through
 * addItemToCategory or removeItemFromCategory change what every later lookup sees.
 */
package ai.elvania.reinforcemc.reward;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Централизованная система категорий предметов и тегов
 */
public class ItemCategories {
    
    /**
     * Keys are lowercase category names; values are sets of full IDs such as "minecraft:bread". An
     * ID may sit in several sets at once, as the ore IDs do in both "blocks" and "ores".
     */
    private static final Map<String, Set<String>> categories = new HashMap<>();
    
    static {
        // Runs once, when the class is first loaded, so the table is filled before any public
        // method can read it.
        initializeCategories();
    }
    
    /**
     * Builds the seven built-in sets: food, tools, armor, blocks, ores, hostile_mobs and
     * passive_mobs. All keys are written lowercase because every lookup lowercases the requested
     * name before using it.
     */
    private static void initializeCategories() {
        // Food category
        Set<String> foods = new HashSet<>();
        foods.add("minecraft:apple");
        foods.add("minecraft:bread");
        foods.add("minecraft:cooked_beef");
        foods.add("minecraft:cooked_porkchop");
        foods.add("minecraft:cooked_chicken");
        foods.add("minecraft:cooked_cod");
        foods.add("minecraft:cooked_salmon");
        foods.add("minecraft:golden_apple");
        foods.add("minecraft:golden_carrot");
        foods.add("minecraft:carrot");
        foods.add("minecraft:potato");
        foods.add("minecraft:baked_potato");
        foods.add("minecraft:beetroot");
        foods.add("minecraft:beetroot_soup");
        foods.add("minecraft:mushroom_stew");
        foods.add("minecraft:rabbit_stew");
        foods.add("minecraft:cake");
        foods.add("minecraft:cookie");
        foods.add("minecraft:melon_slice");
        foods.add("minecraft:sweet_berries");
        foods.add("minecraft:honey_bottle");
        categories.put("food", foods);
        
        // Tools category
        Set<String> tools = new HashSet<>();
        tools.add("minecraft:wooden_sword");
        tools.add("minecraft:wooden_pickaxe");
        tools.add("minecraft:wooden_axe");
        tools.add("minecraft:wooden_shovel");
        tools.add("minecraft:wooden_hoe");
        tools.add("minecraft:stone_sword");
        tools.add("minecraft:stone_pickaxe");
        tools.add("minecraft:stone_axe");
        tools.add("minecraft:stone_shovel");
        tools.add("minecraft:stone_hoe");
        tools.add("minecraft:iron_sword");
        tools.add("minecraft:iron_pickaxe");
        tools.add("minecraft:iron_axe");
        tools.add("minecraft:iron_shovel");
        tools.add("minecraft:iron_hoe");
        tools.add("minecraft:diamond_sword");
        tools.add("minecraft:diamond_pickaxe");
        tools.add("minecraft:diamond_axe");
        tools.add("minecraft:diamond_shovel");
        tools.add("minecraft:diamond_hoe");
        tools.add("minecraft:netherite_sword");
        tools.add("minecraft:netherite_pickaxe");
        tools.add("minecraft:netherite_axe");
        tools.add("minecraft:netherite_shovel");
        tools.add("minecraft:netherite_hoe");
        tools.add("minecraft:bow");
        tools.add("minecraft:crossbow");
        tools.add("minecraft:trident");
        tools.add("minecraft:fishing_rod");
        tools.add("minecraft:flint_and_steel");
        tools.add("minecraft:shears");
        categories.put("tools", tools);
        
        // Armor category
        Set<String> armor = new HashSet<>();
        armor.add("minecraft:leather_helmet");
        armor.add("minecraft:leather_chestplate");
        armor.add("minecraft:leather_leggings");
        armor.add("minecraft:leather_boots");
        armor.add("minecraft:chainmail_helmet");
        armor.add("minecraft:chainmail_chestplate");
        armor.add("minecraft:chainmail_leggings");
        armor.add("minecraft:chainmail_boots");
        armor.add("minecraft:iron_helmet");
        armor.add("minecraft:iron_chestplate");
        armor.add("minecraft:iron_leggings");
        armor.add("minecraft:iron_boots");
        armor.add("minecraft:diamond_helmet");
        armor.add("minecraft:diamond_chestplate");
        armor.add("minecraft:diamond_leggings");
        armor.add("minecraft:diamond_boots");
        armor.add("minecraft:netherite_helmet");
        armor.add("minecraft:netherite_chestplate");
        armor.add("minecraft:netherite_leggings");
        armor.add("minecraft:netherite_boots");
        armor.add("minecraft:shield");
        categories.put("armor", armor);
        
        // Blocks category
        Set<String> blocks = new HashSet<>();
        blocks.add("minecraft:stone");
        blocks.add("minecraft:cobblestone");
        blocks.add("minecraft:dirt");
        blocks.add("minecraft:grass_block");
        blocks.add("minecraft:sand");
        blocks.add("minecraft:gravel");
        blocks.add("minecraft:oak_log");
        blocks.add("minecraft:oak_planks");
        blocks.add("minecraft:glass");
        blocks.add("minecraft:white_wool");
        blocks.add("minecraft:orange_wool");
        blocks.add("minecraft:magenta_wool");
        blocks.add("minecraft:light_blue_wool");
        blocks.add("minecraft:yellow_wool");
        blocks.add("minecraft:lime_wool");
        blocks.add("minecraft:pink_wool");
        blocks.add("minecraft:gray_wool");
        blocks.add("minecraft:light_gray_wool");
        blocks.add("minecraft:cyan_wool");
        blocks.add("minecraft:purple_wool");
        blocks.add("minecraft:blue_wool");
        blocks.add("minecraft:brown_wool");
        blocks.add("minecraft:green_wool");
        blocks.add("minecraft:red_wool");
        blocks.add("minecraft:black_wool");
        blocks.add("minecraft:iron_ore");
        blocks.add("minecraft:coal_ore");
        blocks.add("minecraft:diamond_ore");
        blocks.add("minecraft:gold_ore");
        blocks.add("minecraft:emerald_ore");
        blocks.add("minecraft:lapis_ore");
        blocks.add("minecraft:redstone_ore");
        categories.put("blocks", blocks);
        
        // Ores category
        Set<String> ores = new HashSet<>();
        ores.add("minecraft:coal_ore");
        ores.add("minecraft:iron_ore");
        ores.add("minecraft:gold_ore");
        ores.add("minecraft:diamond_ore");
        ores.add("minecraft:emerald_ore");
        ores.add("minecraft:lapis_ore");
        ores.add("minecraft:redstone_ore");
        ores.add("minecraft:nether_quartz_ore");
        ores.add("minecraft:ancient_debris");
        categories.put("ores", ores);
        
        // Hostile mobs category
        Set<String> hostileMobs = new HashSet<>();
        // Entity IDs rather than item IDs; the membership test is a plain string comparison, so
        // any namespaced ID can be stored and checked.
        hostileMobs.add("minecraft:zombie");
        hostileMobs.add("minecraft:skeleton");
        hostileMobs.add("minecraft:creeper");
        hostileMobs.add("minecraft:spider");
        hostileMobs.add("minecraft:enderman");
        hostileMobs.add("minecraft:witch");
        hostileMobs.add("minecraft:blaze");
        hostileMobs.add("minecraft:ghast");
        hostileMobs.add("minecraft:wither_skeleton");
        hostileMobs.add("minecraft:piglin");
        hostileMobs.add("minecraft:hoglin");
        hostileMobs.add("minecraft:zombified_piglin");
        categories.put("hostile_mobs", hostileMobs);
        
        // Passive mobs category
        Set<String> passiveMobs = new HashSet<>();
        passiveMobs.add("minecraft:cow");
        passiveMobs.add("minecraft:pig");
        passiveMobs.add("minecraft:sheep");
        passiveMobs.add("minecraft:chicken");
        passiveMobs.add("minecraft:horse");
        passiveMobs.add("minecraft:wolf");
        passiveMobs.add("minecraft:cat");
        passiveMobs.add("minecraft:villager");
        passiveMobs.add("minecraft:iron_golem");
        categories.put("passive_mobs", passiveMobs);
    }
    
    /**
     * Проверяет, принадлежит ли предмет к категории
     */
    public static boolean isInCategory(String itemId, String category) {
        // Only the category name is lowercased; the ID is compared as given, so "Minecraft:Bread"
        // does not match "minecraft:bread".
        Set<String> categoryItems = categories.get(category.toLowerCase());
        if (categoryItems != null) {
            // A category with a set answers from that set alone, even when the set is empty:
            // isInCategory("minecraft:honey_block", "Blocks") finds the "blocks" set, does not
            // find the ID, and returns false without trying the registry check.
            return categoryItems.contains(itemId);
        }
        
        // Fallback: проверяем по свойствам предмета из реестра
        return isInMinecraftTag(itemId, category);
    }
    
    /**
     * Проверяет предмет по его свойствам и имени в реестре
     */
    private static boolean isInMinecraftTag(String itemId, String tagName) {
        try {
            // A malformed ID makes this constructor throw; the catch below turns that into false.
            ResourceLocation itemLocation = new ResourceLocation(itemId);
            Item item = ForgeRegistries.ITEMS.getValue(itemLocation);
            // An ID with no registry entry cannot belong to any category.
            if (item == null) return false;
            
            // Built because the tools check asks its questions of an ItemStack rather than of the
            // Item.
            ItemStack stack = new ItemStack(item);
            
            // The tag name is lowercased again here because this method receives it exactly as the
            // caller passed it.
            switch (tagName.toLowerCase()) {
                case "food":
                    // Counts as food when func_219967_s returns a non-null value for the item.
                    return item.func_219967_s() != null;
                case "tools":
                    // Both tests must pass: func_77984_f on the stack, and at least one tool type
                    // reported by getToolTypes for the stack's func_77973_b.
                    return stack.func_77984_f() && stack.func_77973_b().getToolTypes(stack).size() > 0;
                case "blocks":
                    // A substring test on func_110623_a of the registry name: "honey_block"
                    // matches through "block" and "coal_ore" through "ore".
                    return item.getRegistryName().func_110623_a().contains("block") || 
                           item.getRegistryName().func_110623_a().contains("ore");
                default:
                    return false;
            }
        } catch (Exception e) {
            // Any failure inside the lookup is reported as "not in the category", so callers never
            // see an exception from this method.
            return false;
        }
    }
    
    /**
     * Получает все доступные категории
     */
    public static Set<String> getAvailableCategories() {
        // Returns the map's key view rather than a copy, so it reflects categories added later by
        // addItemToCategory.
        return categories.keySet();
    }
    
    /**
     * Получает все предметы в категории
     */
    public static Set<String> getItemsInCategory(String category) {
        Set<String> categoryItems = categories.get(category.toLowerCase());
        // Hands back a new set, so callers can change it without touching the table. An unknown
        // category yields an empty set and does not use the registry fallback.
        return categoryItems != null ? new HashSet<>(categoryItems) : new HashSet<>();
    }
    
    /**
     * Добавляет предмет в категорию
     */
    public static void addItemToCategory(String category, String itemId) {
        // Creates the category on first use under its lowercased name. Adding an ID that is
        // already present leaves the set unchanged.
        categories.computeIfAbsent(category.toLowerCase(), k -> new HashSet<>()).add(itemId);
    }
    
    /**
     * Удаляет предмет из категории
     */
    public static void removeItemFromCategory(String category, String itemId) {
        // The lookup lowercases the name just as addItemToCategory does, so both methods reach the
        // same set for names that differ only in case.
        Set<String> categoryItems = categories.get(category.toLowerCase());
        if (categoryItems != null) {
            // Removing the last ID leaves an empty set in the map, so isInCategory keeps answering
            // from that empty set and never reaches the registry fallback for that name.
            categoryItems.remove(itemId);
        }
    }
}
