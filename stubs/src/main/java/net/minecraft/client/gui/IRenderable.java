// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

/** Something drawn each frame. */
public interface IRenderable {

    /** render */
    void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks);
}
