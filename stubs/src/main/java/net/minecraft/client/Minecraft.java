// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IngameGui;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.multiplayer.PlayerController;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.client.world.ClientWorld;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client game, one per process. The launcher builds it with the game directory, sets the
 * player, world and controller, and each tick calls {@link #runTasks()}, {@link #func_71407_l()} and
 * {@link #renderFrame()}. Screens are laid out in an 854 x 480 GUI.
 */
public class Minecraft {
    private static Minecraft field_71432_P;

    public final File field_71412_D;
    public final GameSettings field_71474_y = new GameSettings();
    public final FontRenderer field_71466_p = new FontRenderer();
    public final MouseHelper field_71417_B = new MouseHelper();
    public final KeyboardListener field_195559_v = new KeyboardListener(this);
    public final IngameGui field_71456_v = new IngameGui(this);
    public Screen field_71462_r;
    public ClientPlayerEntity field_71439_g;
    public ClientWorld field_71441_e;
    public PlayerController field_71442_b;
    /** Stand-in: the connection to the server, set by the launcher (the game keeps it on the player). */
    public ClientPlayNetHandler connection;

    private final MainWindow mainWindow = new MainWindow(854, 480);
    private final Framebuffer framebuffer = new Framebuffer(854, 480, true, false);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread = Thread.currentThread();

    public Minecraft(File gameDir) {
        this.field_71412_D = gameDir;
        field_71432_P = this;
        field_71417_B.setGrabbed(true);
    }

    /** getInstance */
    public static Minecraft func_71410_x() {
        return field_71432_P;
    }

    /**
     * displayGuiScreen: a GuiOpenEvent is posted first, and if a handler cancels it nothing changes.
     * The old screen is told it is removed, the new one is initialised at the GUI size. Opening a
     * screen frees the mouse and releases every key; closing grabs the mouse again.
     */
    public void func_147108_a(Screen screen) {
        GuiOpenEvent event = new GuiOpenEvent(screen);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            System.out.println("[game] screen not opened (GuiOpenEvent cancelled): " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            return;
        }
        Screen old = field_71462_r;
        if (old != null && screen != old) {
            old.func_231164_f_();
        }
        field_71462_r = screen;
        if (screen != null) {
            System.out.println("[game] screen opened: " + screen.getClass().getSimpleName() + " \""
                    + (screen.func_231171_q_() == null ? "" : screen.func_231171_q_().getString()) + "\"");
            field_71417_B.setGrabbed(false);
            KeyBinding.func_74506_a();
            screen.func_231158_b_(this, mainWindow.func_198107_o(), mainWindow.func_198087_p());
        } else if (old != null) {
            System.out.println("[game] screen closed: " + old.getClass().getSimpleName());
            field_71417_B.setGrabbed(true);
        }
    }

    /** getConnection */
    public ClientPlayNetHandler func_147114_u() {
        return connection;
    }

    /** getMainWindow */
    public MainWindow func_228018_at_() {
        return mainWindow;
    }

    /** getFramebuffer */
    public Framebuffer func_147110_a() {
        return framebuffer;
    }

    /** getRenderPartialTicks: frames are drawn on whole ticks. */
    public float func_184121_ak() {
        return 0f;
    }

    /** isOnExecutionThread: whether the caller is the game thread, the one that built this. */
    public boolean func_213162_bc() {
        return Thread.currentThread() == gameThread;
    }

    /** Queues a task for the game thread; {@link #runTasks()} runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued so far, on the calling (game) thread. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
    }

    /** runTick: ticks the open screen and the HUD. */
    public void func_71407_l() {
        if (field_71462_r != null) {
            field_71462_r.func_231023_e_();
        }
        field_71456_v.func_73831_a();
    }

    /**
     * Draws a frame: the HUD (unless F1 hid it with no screen open), then the open screen. Returns
     * the strings drawn, which {@link FontRenderer#getFrame()} also gives until the next frame.
     */
    public List<String> renderFrame() {
        MatrixStack matrixStack = new MatrixStack();
        FontRenderer.beginFrame();
        if (!field_71474_y.field_74319_N || field_71462_r != null) {
            field_71456_v.func_238445_a_(matrixStack, 0f);
        }
        if (field_71462_r != null) {
            field_71462_r.func_230430_a_(matrixStack, -1, -1, 0f);
        }
        return FontRenderer.getFrame();
    }
}
