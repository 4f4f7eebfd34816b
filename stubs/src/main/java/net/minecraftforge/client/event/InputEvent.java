// Stand-in for Forge 36 (stubs/): keyboard and mouse input events.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when a key or mouse button changes state with no screen open. */
public class InputEvent extends Event {

    public static class KeyInputEvent extends InputEvent {
        private final int key;
        private final int action;

        public KeyInputEvent(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        /** GLFW key code */
        public int getKey() { return key; }

        /** GLFW action: 1 press, 0 release */
        public int getAction() { return action; }
    }

    public static class MouseInputEvent extends InputEvent {
        private final int button;
        private final int action;

        public MouseInputEvent(int button, int action, int mods) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }

        public int getAction() { return action; }
    }
}
