// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;

/** The game's options: the vanilla key bindings with their default keys, and the HUD switches. */
public class GameSettings {
    public final KeyBinding field_74351_w = new KeyBinding("key.forward", 87, "key.categories.movement");
    public final KeyBinding field_74370_x = new KeyBinding("key.left", 65, "key.categories.movement");
    public final KeyBinding field_74368_y = new KeyBinding("key.back", 83, "key.categories.movement");
    public final KeyBinding field_74366_z = new KeyBinding("key.right", 68, "key.categories.movement");
    public final KeyBinding field_74314_A = new KeyBinding("key.jump", 32, "key.categories.movement");
    public final KeyBinding field_228046_af_ = new KeyBinding("key.sneak", 340, "key.categories.movement");
    public final KeyBinding field_151444_V = new KeyBinding("key.sprint", 341, "key.categories.movement");
    public final KeyBinding field_74312_F = new KeyBinding("key.attack", InputMappings.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyBinding field_74313_G = new KeyBinding("key.use", InputMappings.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyBinding field_193629_ap = new KeyBinding("key.saveToolbarActivator", 67, "key.categories.creative");
    public final KeyBinding field_193630_aq = new KeyBinding("key.loadToolbarActivator", 88, "key.categories.creative");
    /** Hotbar slots 1-9 on keys 1-9. */
    public final KeyBinding[] field_151456_ac = new KeyBinding[9];
    /** Every binding shown in the controls menu; ClientRegistry appends the mods' ones. */
    public KeyBinding[] field_74324_K;
    /** F1: HUD hidden. */
    public boolean field_74319_N;
    /** F3: debug screen shown. */
    public boolean field_74330_P;

    /**
     * Unlike the game's, it takes no arguments and reads no options.txt, so every binding keeps
     * its default key.
     */
    public GameSettings() {
        for (int i = 0; i < 9; i++) {
            field_151456_ac[i] = new KeyBinding("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
        }
        List<KeyBinding> all = new ArrayList<>(Arrays.asList(field_74351_w, field_74370_x, field_74368_y, field_74366_z,
            field_74314_A, field_228046_af_, field_151444_V, field_74312_F, field_74313_G, field_193629_ap, field_193630_aq));
        all.addAll(Arrays.asList(field_151456_ac));
        // Only these 20 bindings are listed; the game's array also has inventory, chat, drop and
        // more.
        field_74324_K = all.toArray(new KeyBinding[0]);
    }
}
