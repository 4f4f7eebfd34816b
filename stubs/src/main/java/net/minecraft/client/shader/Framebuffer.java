// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.shader;

/** The frame the game draws into; only its size is kept. */
public class Framebuffer {
    public int field_147621_c;
    public int field_147618_d;

    public Framebuffer(int width, int height, boolean useDepth, boolean onMac) {
        this.field_147621_c = width;
        this.field_147618_d = height;
    }
}
