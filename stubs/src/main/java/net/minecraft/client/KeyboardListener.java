// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Routes key events as the game does: to the open screen first; with no screen to the key bindings
 * (F1 hides the HUD, F3 shows the debug screen); then Forge's KeyInputEvent unless the screen took
 * the key.
 */
public class KeyboardListener {
    private final Minecraft mc;

    public KeyboardListener(Minecraft mc) {
        this.mc = mc;
    }

    /** onKeyEvent; action is GLFW's: 1 press, 0 release, 2 repeat. */
    public void func_197961_a(long window, int key, int scanCode, int action, int modifiers) {
        if (mc.field_71462_r != null && action != 0 && mc.field_71462_r.func_231046_a_(key, scanCode, modifiers)) {
            return;
        }
        if (mc.field_71462_r == null) {
            InputMappings.Input input = InputMappings.func_197955_a(key, scanCode);
            if (action == 0) {
                KeyBinding.func_197981_a(input, false);
            } else {
                if (key == 290) {
                    mc.field_71474_y.field_74319_N = !mc.field_71474_y.field_74319_N;
                    System.out.println("[game] HUD " + (mc.field_71474_y.field_74319_N ? "hidden" : "shown"));
                } else if (key == 292) {
                    mc.field_71474_y.field_74330_P = !mc.field_71474_y.field_74330_P;
                    System.out.println("[game] debug screen " + (mc.field_71474_y.field_74330_P ? "shown" : "hidden"));
                }
                KeyBinding.func_197981_a(input, true);
                KeyBinding.func_197980_a(input);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent(key, scanCode, action, modifiers));
    }

    /** onCharEvent: a typed character goes to the open screen. */
    public void func_197963_a(long window, int codePoint, int modifiers) {
        if (mc.field_71462_r != null) {
            mc.field_71462_r.func_231042_a_((char) codePoint, modifiers);
        }
    }
}
