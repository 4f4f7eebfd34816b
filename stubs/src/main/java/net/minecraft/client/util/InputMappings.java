// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.util;

import java.util.HashMap;
import java.util.Map;

/** Keyboard and mouse inputs by GLFW code. */
public class InputMappings {

    /** The input for a GLFW key code, or for the scan code when the key is unknown (getInputByCode). */
    public static InputMappings.Input func_197955_a(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.func_197944_a(scanCode) : Type.KEYSYM.func_197944_a(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Input> inputs = new HashMap<>();

        /** The one Input of this type for a code (getOrMakeInput). */
        public synchronized Input func_197944_a(int code) {
            return inputs.computeIfAbsent(code, c -> new Input(this, c));
        }
    }

    /** One key or mouse button; there is a single instance per type and code. */
    public static final class Input {
        private final Type type;
        private final int code;

        private Input(Type type, int code) {
            this.type = type;
            this.code = code;
        }

        @Override
        public String toString() {
            return type + ":" + code;
        }
    }
}
