// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The in-game HUD. It holds the title the server shows, for as many ticks as it asked, and, as
 * Forge's HUD does, posts the overlay events when drawn.
 */
public class IngameGui extends AbstractGui {
    private final Minecraft mc;
    /** The title shown, or null. */
    protected ITextComponent field_175201_x;
    /** Ticks until the title is gone. */
    protected int field_175195_w;

    public IngameGui(Minecraft mc) {
        this.mc = mc;
    }

    /** Shows a title for fadeIn + stay + fadeOut ticks, as the server's title packet does (setTitle). */
    public void func_238452_a_(ITextComponent title, ITextComponent subTitle, int fadeIn, int stay, int fadeOut) {
        if (title != null) {
            System.out.println("[game] title shown: " + title.getString());
            field_175201_x = title;
            field_175195_w = fadeIn + stay + fadeOut;
        }
    }

    /** tick: counts the title down and clears it at 0. */
    public void func_73831_a() {
        if (field_175195_w > 0 && --field_175195_w == 0) {
            field_175201_x = null;
        }
    }

    /** render: the title, then the overlay events the mods draw in. */
    public void func_238445_a_(MatrixStack matrixStack, float partialTicks) {
        if (field_175201_x != null) {
            AbstractGui.func_238472_a_(matrixStack, mc.field_71466_p, field_175201_x, mc.func_228018_at_().func_198107_o() / 2,
                    mc.func_228018_at_().func_198087_p() / 2 - 20, 0xFFFFFF);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Text(matrixStack, mc.func_228018_at_()));
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(matrixStack, mc.func_228018_at_(), RenderGameOverlayEvent.ElementType.ALL));
    }
}
