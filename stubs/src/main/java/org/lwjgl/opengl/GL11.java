// Stand-in for LWJGL's OpenGL 1.1 binding as the game's render thread has it (stubs/): there is no GL context, nothing is drawn.
package org.lwjgl.opengl;

/** Answers the string queries from the stand-in's own description instead of a driver. */
public class GL11 {
    public static final int GL_VENDOR = 0x1F00;
    public static final int GL_RENDERER = 0x1F01;
    public static final int GL_VERSION = 0x1F02;

    /** glGetString: vendor, renderer or version of the stand-in; null for other names, as GL does for an invalid enum. */
    public static String glGetString(int name) {
        return switch (name) {
            case GL_VENDOR -> "stubs";
            case GL_RENDERER -> "Stand-in renderer (no rendering)";
            case GL_VERSION -> "1.1 stand-in";
            default -> null;
        };
    }
}
