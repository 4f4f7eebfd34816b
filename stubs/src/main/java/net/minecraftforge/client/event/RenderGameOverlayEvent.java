// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.MainWindow;
import net.minecraftforge.eventbus.api.Event;

/** Posted while the in-game HUD is drawn, once per HUD element. */
public class RenderGameOverlayEvent extends Event {
    private final MatrixStack matrixStack;
    private final MainWindow window;
    private final ElementType type;

    private RenderGameOverlayEvent(MatrixStack matrixStack, MainWindow window, ElementType type) {
        this.matrixStack = matrixStack;
        this.window = window;
        this.type = type;
    }

    public MatrixStack getMatrixStack() {
        return matrixStack;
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
        public Post(MatrixStack matrixStack, MainWindow window, ElementType type) {
            super(matrixStack, window, type);
        }
    }

    /** While the left/right debug and info text is drawn. */
    public static class Text extends RenderGameOverlayEvent {
        public Text(MatrixStack matrixStack, MainWindow window) {
            super(matrixStack, window, ElementType.TEXT);
        }
    }
}
