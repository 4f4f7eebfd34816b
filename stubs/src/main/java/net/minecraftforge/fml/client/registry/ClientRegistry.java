// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.fml.client.registry;

import java.util.Arrays;

import net.minecraft.client.GameSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

/** Client-side registration: a mod's key bindings join the game's controls list. */
public class ClientRegistry {

    public static void registerKeyBinding(KeyBinding key) {
        GameSettings settings = Minecraft.func_71410_x().field_71474_y;
        settings.field_74324_K = Arrays.copyOf(settings.field_74324_K, settings.field_74324_K.length + 1);
        settings.field_74324_K[settings.field_74324_K.length - 1] = key;
    }
}
