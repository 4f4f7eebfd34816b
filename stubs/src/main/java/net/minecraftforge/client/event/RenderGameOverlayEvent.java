// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.MainWindow;
import net.minecraftforge.eventbus.api.Event;

/** Posted while the in-game HUD is drawn, once per HUD element. */
public class RenderGameOverlayEvent extends Event {
    private final MatrixStack matrixStack;
    private final float partialTicks;
    private final MainWindow window;
    private final ElementType type;

    public RenderGameOverlayEvent(MatrixStack matrixStack, float partialTicks, MainWindow window) {
        this(matrixStack, partialTicks, window, ElementType.ALL);
    }

    private RenderGameOverlayEvent(MatrixStack matrixStack, float partialTicks, MainWindow window, ElementType type) {
        this.matrixStack = matrixStack;
        this.partialTicks = partialTicks;
        this.window = window;
        this.type = type;
    }

    public MatrixStack getMatrixStack() {
        return matrixStack;
    }

    public float getPartialTicks() {
        return partialTicks;
    }

    public MainWindow getWindow() {
        return window;
    }

    public ElementType getType() {
        return type;
    }

    public enum ElementType {
        ALL, TEXT
    }

    /** After an element is drawn. */
    public static class Post extends RenderGameOverlayEvent {
        public Post(MatrixStack matrixStack, RenderGameOverlayEvent parent, ElementType type) {
            super(matrixStack, parent.partialTicks, parent.window, type);
        }
    }

    /** While the left/right debug and info text is drawn. */
    public static class Text extends RenderGameOverlayEvent {
        public Text(MatrixStack matrixStack, RenderGameOverlayEvent parent) {
            super(matrixStack, parent.partialTicks, parent.window, ElementType.TEXT);
        }
    }
}
