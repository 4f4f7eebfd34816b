// Stand-in for LWJGL's OpenGL 1.1 binding as the game's render thread has it (stubs/): there is no GL context, nothing is drawn.
package org.lwjgl.opengl;

/** Answers the string query from the stand-in's own description instead of a driver. */
public class GL11 {
    public static final int GL_RENDERER = 0x1F01;

    /** glGetString: the stand-in's renderer; null for other names, as GL does for an invalid enum. */
    public static String glGetString(int name) {
        return name == GL_RENDERER ? "Stand-in renderer (no rendering)" : null;
    }
}
