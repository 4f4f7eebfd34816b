// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.client.shader.Framebuffer;

/** Reads the frame into an image. The stand-in draws nothing, so the frame is blank (all 0). */
public class ScreenShotHelper {

    /** createScreenshot */
    public static NativeImage func_198052_a(int width, int height, Framebuffer framebuffer) {
        return new NativeImage(width, height, true);
    }
}
