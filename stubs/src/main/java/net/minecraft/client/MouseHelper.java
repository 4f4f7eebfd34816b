// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client;

/** Whether the game holds the mouse pointer (grabbed while playing, free while a screen is open). */
public class MouseHelper {
    private boolean mouseGrabbed;

    /** grabMouse */
    public void func_198034_i() {
        if (!mouseGrabbed) {
            System.out.println("[game] mouse grabbed");
        }
        mouseGrabbed = true;
    }

    /** ungrabMouse */
    public void func_198032_j() {
        if (mouseGrabbed) {
            System.out.println("[game] mouse released");
        }
        mouseGrabbed = false;
    }

    /** isMouseGrabbed */
    public boolean func_198035_h() {
        return mouseGrabbed;
    }

    /** Opening or closing a screen moves the pointer as part of that, with no line of its own. */
    void setGrabbed(boolean grabbed) {
        mouseGrabbed = grabbed;
    }
}
