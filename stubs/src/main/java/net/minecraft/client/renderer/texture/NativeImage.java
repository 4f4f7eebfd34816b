// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.renderer.texture;

/** An image of ABGR pixels. The stand-in draws nothing, so every pixel is 0. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
    }

    /** getWidth */
    public int func_195702_a() {
        return width;
    }

    /** getHeight */
    public int func_195714_b() {
        return height;
    }

    /** getPixelRGBA */
    public int func_195709_a(int x, int y) {
        return 0;
    }

    @Override
    public void close() {
    }
}
