// Stand-in for com.mojang.blaze3d (stubs/): holds state, no rendering.
package com.mojang.blaze3d.matrix;

/** The render transform stack; the stand-in draws nothing, so it carries no matrices. */
public class MatrixStack {
}
