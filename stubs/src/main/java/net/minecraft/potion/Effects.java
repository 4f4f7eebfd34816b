// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.potion;

import net.minecraft.util.ResourceLocation;

/** Status effect constants. */
public class Effects {
    public static final Effect field_76428_l = register("regeneration");
    public static final Effect field_76429_m = register("resistance");
    public static final Effect field_76436_u = register("poison");
    public static final Effect field_76444_x = register("absorption");
    public static final Effect field_82731_v = register("wither");

    private static Effect register(String name) {
        // These effects are only given a name; unlike Minecraft, they are not added to a registry
        // and carry no category or colour.
        return new Effect().setRegistryName(new ResourceLocation(name));
    }
}
