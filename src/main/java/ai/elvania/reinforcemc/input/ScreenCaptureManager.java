package ai.elvania.reinforcemc.input;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.util.ScreenShotHelper;

/**
 * Reads the game's current frame and scales it down to the configured screenshot size. Must run on
 * the render thread, which is where the execution manager calls it.
 */
public class ScreenCaptureManager {
    
    /**
     * Returns [height][width][rgb] with each channel in [0,1], at the size config.json asks for.
     * The frame is sampled at the nearest pixel, so 1920x1080 to 192x108 takes every 10th pixel.
     */
    public float[][][] captureScreenshot() {
        ConfigManager.MainConfig config = ReinforceMC.getConfigManager().getMainConfig();
        int width = config.getScreenshotWidth();
        int height = config.getScreenshotHeight();
        float[][][] image = new float[height][width][3];
        
        Framebuffer framebuffer = Minecraft.func_71410_x().func_147110_a();
        try (NativeImage frame = ScreenShotHelper.func_198052_a(framebuffer.field_147621_c, framebuffer.field_147618_d, framebuffer)) {
            int frameWidth = frame.func_195702_a();
            int frameHeight = frame.func_195714_b();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // NativeImage packs pixels as ABGR, so red is the lowest byte.
                    int pixel = frame.func_195709_a(x * frameWidth / width, y * frameHeight / height);
                    image[y][x][0] = (pixel & 0xFF) / 255.0f;
                    image[y][x][1] = ((pixel >> 8) & 0xFF) / 255.0f;
                    image[y][x][2] = ((pixel >> 16) & 0xFF) / 255.0f;
                }
            }
        }
        return image;
    }
    
    /**
     * Row by row, with the three channels of a pixel side by side: height x width x 3 values.
     */
    public float[] flattenImage(float[][][] image) {
        int width = image.length > 0 ? image[0].length : 0;
        float[] flat = new float[image.length * width * 3];
        int index = 0;
        for (float[][] row : image) {
            for (float[] pixel : row) {
                flat[index++] = pixel[0];
                flat[index++] = pixel[1];
                flat[index++] = pixel[2];
            }
        }
        return flat;
    }
}
