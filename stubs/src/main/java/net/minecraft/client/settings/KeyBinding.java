// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.util.InputMappings;

/**
 * A named control bound to one input. Every binding made is kept in a static list, through which
 * the key handler sets the held state and counts clicks by input. Held-state changes are printed.
 */
public class KeyBinding {
    private static final List<KeyBinding> ALL = new CopyOnWriteArrayList<>();

    private final String keyDescription;
    private final InputMappings.Input key;
    private boolean pressed;
    private int pressTime;

    public KeyBinding(String description, InputMappings.Type type, int code, String category) {
        this.keyDescription = description;
        this.key = type.func_197944_a(code);
        ALL.add(this);
    }

    public KeyBinding(String description, int keyCode, String category) {
        this(description, InputMappings.Type.KEYSYM, keyCode, category);
    }

    /** Adds one click to every binding on this input (onTick). */
    public static void func_197980_a(InputMappings.Input key) {
        for (KeyBinding binding : ALL) {
            if (binding.key == key) {
                binding.pressTime++;
            }
        }
    }

    /** Sets the held state of every binding on this input (setKeyBindState). */
    public static void func_197981_a(InputMappings.Input key, boolean held) {
        for (KeyBinding binding : ALL) {
            if (binding.key == key) {
                binding.func_225593_a_(held);
            }
        }
    }

    /** Releases every binding and drops unread clicks (unPressAllKeys). */
    public static void func_74506_a() {
        for (KeyBinding binding : ALL) {
            binding.func_225593_a_(false);
            binding.pressTime = 0;
        }
    }

    /** Whether a click is waiting; reading it consumes one (isPressed). */
    public boolean func_151468_f() {
        if (pressTime == 0) {
            return false;
        }
        pressTime--;
        return true;
    }

    /** Whether the input is held (isKeyDown). */
    public boolean func_151470_d() {
        return pressed;
    }

    /** Sets the held state (setPressed). */
    public void func_225593_a_(boolean held) {
        if (held != pressed) {
            System.out.println("[game] key " + keyDescription + (held ? " pressed" : " released"));
        }
        pressed = held;
    }

    /** The input this binding is on (Forge). */
    public InputMappings.Input getKey() {
        return key;
    }
}
