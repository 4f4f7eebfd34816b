// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client;

/** The game window; its GUI size is the size screens are laid out in. */
public class MainWindow {
    private final int scaledWidth;
    private final int scaledHeight;

    public MainWindow(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** getScaledWidth */
    public int func_198107_o() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int func_198087_p() {
        return scaledHeight;
    }
}
