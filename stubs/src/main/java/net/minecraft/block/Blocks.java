// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.block;

import net.minecraft.item.Item;
import net.minecraft.util.registry.Registry;

/** Block constants, registered by name with an item of the same name where one exists. */
public class Blocks {
    public static final Block field_150350_a = register("air", false);
    public static final Block field_150348_b = register("stone", true);
    public static final Block field_196658_i = register("grass_block", true);
    public static final Block field_150346_d = register("dirt", true);
    public static final Block field_150347_e = register("cobblestone", true);
    public static final Block field_196662_n = register("oak_planks", true);
    public static final Block field_150354_m = register("sand", true);
    public static final Block field_150351_n = register("gravel", true);
    public static final Block field_150359_w = register("glass", true);
    public static final Block field_196650_c = register("granite", true);
    public static final Block field_196654_e = register("diorite", true);
    public static final Block field_196656_g = register("andesite", true);
    public static final Block field_150357_h = register("bedrock", true);
    public static final Block field_150343_Z = register("obsidian", true);
    public static final Block field_150424_aL = register("netherrack", true);
    public static final Block field_235406_np_ = register("blackstone", true);
    public static final Block field_235337_cO_ = register("basalt", true);
    public static final Block field_150377_bs = register("end_stone", true);
    public static final Block field_150365_q = register("coal_ore", true);
    public static final Block field_150366_p = register("iron_ore", true);
    public static final Block field_150352_o = register("gold_ore", true);
    public static final Block field_150482_ag = register("diamond_ore", true);
    public static final Block field_150450_ax = register("redstone_ore", true);
    public static final Block field_150369_x = register("lapis_ore", true);
    public static final Block field_150412_bA = register("emerald_ore", true);
    public static final Block field_196766_fg = register("nether_quartz_ore", true);
    public static final Block field_235398_nh_ = register("ancient_debris", true);
    public static final Block field_235334_I_ = register("nether_gold_ore", true);
    public static final Block field_150353_l = register("lava", false);
    public static final Block field_150480_ab = register("fire", false);
    public static final Block field_235335_bO_ = register("soul_fire", false);
    public static final Block field_196814_hQ = register("magma_block", true);
    public static final Block field_150434_aF = register("cactus", true);
    public static final Block field_222434_lW = register("sweet_berry_bush", false);
    public static final Block field_222388_bz = register("wither_rose", true);
    public static final Block field_196617_K = register("oak_log", true);
    public static final Block field_196618_L = register("spruce_log", true);
    public static final Block field_196619_M = register("birch_log", true);
    public static final Block field_196620_N = register("jungle_log", true);
    public static final Block field_196621_O = register("acacia_log", true);
    public static final Block field_196623_P = register("dark_oak_log", true);
    public static final Block field_235377_mq_ = register("crimson_stem", true);
    public static final Block field_235368_mh_ = register("warped_stem", true);
    public static final Block field_150355_j = register("water", false);
    public static final Block field_150464_aj = register("wheat", false);
    public static final Block field_150459_bM = register("carrots", false);
    public static final Block field_150469_bN = register("potatoes", false);
    public static final Block field_196608_cF = register("sugar_cane", true);
    public static final Block field_150423_aK = register("pumpkin", true);
    public static final Block field_150440_ba = register("melon", true);
    public static final Block field_150375_by = register("cocoa", false);
    public static final Block field_222405_kQ = register("bamboo", true);
    public static final Block field_203215_jy = register("kelp_plant", false);
    public static final Block field_150486_ae = register("chest", true);
    public static final Block field_150447_bR = register("trapped_chest", true);
    public static final Block field_150477_bB = register("ender_chest", true);
    public static final Block field_222422_lK = register("barrel", true);
    public static final Block field_150460_al = register("furnace", true);
    public static final Block field_150462_ai = register("crafting_table", true);
    public static final Block field_150467_bQ = register("anvil", true);
    public static final Block field_150381_bn = register("enchanting_table", true);
    public static final Block field_150382_bo = register("brewing_stand", true);
    public static final Block field_150461_bJ = register("beacon", true);
    public static final Block field_150474_ac = register("spawner", true);
    public static final Block field_150378_br = register("end_portal_frame", true);
    public static final Block field_150427_aO = register("nether_portal", false);
    public static final Block field_222431_lT = register("bell", true);
    public static final Block field_222428_lQ = register("lectern", true);

    /**
     * Each constant here is a plain Block with no properties, whereas the game's blocks use their
     * own block classes and settings.
     */
    private static Block register(String name, boolean hasItem) {
        Block block = Registry.func_218322_a(Registry.field_212618_g, name, new Block());
        if (hasItem) {
            // A plain Item is registered under the block's name here; the game registers a
            // BlockItem for such blocks in Items, not in Blocks.
            Registry.func_218322_a(Registry.field_212630_s, name, new Item(new Item.Properties()));
        }
        return block;
    }
}
