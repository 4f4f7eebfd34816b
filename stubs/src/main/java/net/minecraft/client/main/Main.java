// Stand-in for Minecraft 1.16.5 and Forge 36 (stubs/): the launcher. Starts the game with the mods on the classpath and reads commands from standard input.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.screen.IngameMenuScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.screen.inventory.CraftingScreen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.multiplayer.PlayerController;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.command.CommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;
import net.minecraftforge.registries.IForgeRegistry;
import org.lwjgl.glfw.GLFW;

/**
 * Usage: {@code Main [gameDir]} (default run/). As Forge does, it constructs the {@code @Mod} classes
 * of every classpath entry holding META-INF/mods.toml, registers their {@code @Mod.EventBusSubscriber}
 * classes, posts the setup events, joins a world as "Player" at 0 64 0, posts RegisterCommandsEvent
 * and runs the client loop at 20 ticks a second. Standard input gives one command a line, run on the
 * loop thread (see {@link #USAGE}); lines starting with # are skipped; end of input quits.
 */
public class Main {
    static final String USAGE = "commands: /<command> | key <GLFW key name> | screen | click <text or #n> | type <text> | esc"
            + " | tick <n> | sleep <ms> | spawn <entity> <x> <y> <z> [name] | give <item> [count] [slot] | setblock <x> <y> <z> <block>"
            + " | gamemode <mode> | tp <x> <y> <z> | kill <entity or name> | break <x> <y> <z> | place <x> <y> <z> <block>"
            + " | hurt <amount> | hurt <distance> fall | pickup <item> [count] | craft <item> [count] | use | dimension <id>"
            + " | opencrafting | unfocus | jump | attack <entity or name> | xp <amount> | level <n> | drop <item> [count]"
            + " | interact <entity or name>"
            + " | chat <text> | title <text> | quit";

    private static final Object tickLock = new Object();
    private static final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
    private static final CommandSource source = new CommandSource();
    private static Minecraft mc;
    private static ClientWorld world;
    private static ClientPlayerEntity player;
    private static long ticks;

    /**
     * Minecraft's launcher reads named options such as --gameDir and --username with an option
     * parser and hands control to the game's own loop; this stub takes one positional game
     * directory and runs its own fixed-rate loop.
     */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "run"));
        Thread reader = new Thread(Main::readCommands, "Stdin commands");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            try {
                tick();
            } catch (Throwable t) {
                System.out.println("[game] error in tick: " + t);
                t.printStackTrace();
            }
            synchronized (tickLock) {
                ticks++;
                tickLock.notifyAll();
            }
            next = Math.max(next + 50_000_000L, System.nanoTime() - 50_000_000L);
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
    }

    /**
     * Boots the game once per process, as main does before its loop (later calls return the same
     * game): the mods are built and set up and Player joins a world. Tests start it this way, on the
     * calling thread, and drive it with {@link #tick()}.
     */
    public static synchronized Minecraft start(File gameDir) throws Exception {
        if (mc != null) {
            return mc;
        }
        gameDir.mkdirs();
        mc = new Minecraft(gameDir);
        System.out.println("[game] game directory: " + gameDir.getAbsolutePath());
        loadMods();
        // Forge posts these setup events to each mod's own bus, dispatched in parallel across
        // mods; here each is posted once, on the calling thread, to the bus that
        // FMLJavaModLoadingContext.get() returns.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());

        world = new ClientWorld();
        player = new ClientPlayerEntity(world, "Player");
        player.func_70107_b(0, 64, 0);
        world.func_217411_a(player.func_145782_y(), player);
        mc.field_71441_e = world;
        mc.field_71439_g = player;
        mc.field_71442_b = new PlayerController();
        mc.connection = new ClientPlayNetHandler();
        // In Forge this event is posted when the server builds its command tree, and commands run
        // on the server; this stub registers them on a local dispatcher at join and runs them on
        // the client loop, in the default case of handle.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        System.out.println("[game] joined the world as Player at 0 64 0 (survival); " + USAGE);
        return mc;
    }

    /** One client tick on the calling thread: queued tasks, tick events, the game's tick and a frame. */
    public static void tick() {
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.func_71407_l();
        world.func_72835_b(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The real client renders frames as often as it can, apart from its 20 ticks a second;
        // here one frame is drawn per tick, so FontRenderer's frame list always holds what the
        // latest tick drew.
        mc.renderFrame();
    }

    /** Finds and constructs the mods and registers their event subscribers, as FML does. */
    private static void loadMods() throws Exception {
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (Enumeration<java.net.URL> tomls = loader.getResources("META-INF/mods.toml"); tomls.hasMoreElements(); ) {
            String url = tomls.nextElement().toString();
            if (url.startsWith("jar:file:")) {
                try (JarFile jar = new JarFile(url.substring(9, url.indexOf("!/")))) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry classFile = e.nextElement();
                        if (classFile.getName().endsWith(".class")) {
                            scan(classFile.getName(), jar.getInputStream(classFile).readAllBytes(), mods, subscribers);
                        }
                    }
                }
            } else {
                Path path = Paths.get(java.net.URI.create(url)).getParent().getParent();
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        scan(path.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file), mods, subscribers);
                    }
                }
            }
        }
        for (String name : mods) {
            Class<?> modClass = Class.forName(name, true, loader);
            if (modClass.isAnnotationPresent(Mod.class)) {
                System.out.println("[game] loading mod " + modClass.getAnnotation(Mod.class).value() + " (" + name + ")");
                modClass.getDeclaredConstructor().newInstance();
            }
        }
        for (String name : subscribers) {
            // Forge registers a subscriber on the mod bus or the Forge bus as its bus() says, and
            // only for the mod it belongs to; this stub ignores bus() and always uses
            // MinecraftForge.EVENT_BUS.
            Class<?> subscriber = Class.forName(name, false, loader);
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (annotation != null && Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                MinecraftForge.EVENT_BUS.register(subscriber);
            }
        }
    }

    /** Notes a class whose constant pool names the @Mod or @Mod.EventBusSubscriber annotation. */
    private static void scan(String classFile, byte[] bytes, List<String> mods, List<String> subscribers) {
        // Forge finds these annotations by reading class files with a bytecode reader; this stub
        // searches the raw bytes as ISO-8859-1 text, where each byte maps to one char, so a class
        // that only mentions the annotation type is listed too, and loadMods drops it when the
        // annotation is absent.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        String name = classFile.substring(0, classFile.length() - 6).replace('/', '.');
        if (text.contains("Lnet/minecraftforge/fml/common/Mod;")) {
            mods.add(name);
        }
        if (text.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
            subscribers.add(name);
        }
    }

    private static void readCommands() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String command = line.trim();
                if (command.isEmpty() || command.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + command);
                String[] words = command.split("\\s+");
                try {
                    switch (words[0]) {
                        case "sleep" -> Thread.sleep(Long.parseLong(words[1]));
                        case "tick" -> waitTicks(Long.parseLong(words[1]));
                        default -> onLoop(() -> handle(command));
                    }
                } catch (RuntimeException e) {
                    System.out.println("usage: tick <n> | sleep <ms>");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onLoop(() -> handle("quit"));
    }

    private static void waitTicks(long tickCount) throws InterruptedException {
        synchronized (tickLock) {
            long target = ticks + tickCount;
            while (ticks < target) {
                tickLock.wait();
            }
        }
    }

    /** Runs a command on the loop thread (with the game's queued tasks) and waits until it is done. */
    private static void onLoop(Runnable command) {
        CountDownLatch done = new CountDownLatch(1);
        mc.execute(() -> {
            try {
                command.run();
            } catch (RuntimeException e) {
                System.out.println("cannot run that: " + e);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void handle(String command) {
        String[] a = command.split("\\s+");
        String rest = command.contains(" ") ? command.substring(command.indexOf(' ') + 1).trim() : "";
        switch (a[0]) {
            case "key" -> key(glfwKey(a[1]));
            case "esc" -> key(GLFW.GLFW_KEY_ESCAPE);
            case "screen" -> printScreen();
            case "click" -> click(rest);
            case "type" -> rest.chars().forEach(c -> mc.field_195559_v.func_197963_a(0L, c, 0));
            case "spawn" -> {
                if (world.spawn(a[1], a.length > 5 ? a[5] : null, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) == null) {
                    System.out.println("unknown entity: " + a[1]);
                }
            }
            case "give" -> {
                ItemStack stack = stack(a);
                System.out.println("[game] gave Player " + stack + (a.length > 3 ? " in slot " + a[3] : ""));
                if (a.length > 3) {
                    player.field_71071_by.func_70299_a(Integer.parseInt(a[3]), stack);
                } else {
                    player.field_71071_by.func_70441_a(stack);
                }
            }
            case "setblock" -> {
                Block block = lookup(ForgeRegistries.BLOCKS, a[4]);
                world.func_175656_a(pos(a), block.func_176223_P());
                System.out.println("[game] block " + block + " set at " + pos(a));
            }
            case "gamemode" -> {
                mc.field_71442_b.func_78746_a(GameType.func_77142_a(a[1]));
                System.out.println("[game] game mode: " + mc.field_71442_b.func_178889_l().func_77149_b());
            }
            case "tp" -> {
                player.func_70107_b(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                System.out.println("[game] Player moved to " + a[1] + " " + a[2] + " " + a[3]);
            }
            case "kill" -> {
                LivingEntity target = target(a[1]);
                if (target != null) world.kill(target, player);
            }
            case "attack" -> {
                LivingEntity target = target(a[1]);
                if (target != null) mc.field_71442_b.func_78764_a(player, target);
            }
            case "interact" -> {
                LivingEntity target = target(a[1]);
                if (target != null) world.interact(player, target);
            }
            case "jump" -> world.jump(player);
            case "xp" -> world.gainXp(player, Integer.parseInt(a[1]));
            case "level" -> world.addLevels(player, Integer.parseInt(a[1]));
            case "drop" -> world.toss(player, stack(a));
            case "break" -> {
                if (!world.breakBlock(pos(a), player)) {
                    System.out.println("no block at " + pos(a));
                }
            }
            case "place" -> world.placeBlock(pos(a), lookup(ForgeRegistries.BLOCKS, a[4]), player);
            case "hurt" -> {
                if (a.length > 2 && a[2].equals("fall")) {
                    world.fall(player, Float.parseFloat(a[1]));
                } else {
                    world.hurt(player, Float.parseFloat(a[1]), new DamageSource("generic"));
                }
            }
            case "pickup" -> world.pickup(player, stack(a));
            case "craft" -> world.craft(player, stack(a));
            case "use" -> mc.field_71442_b.func_187101_a(player, world, Hand.MAIN_HAND);
            case "opencrafting" -> {
                // A crafting table is right-clicked: its window opens over the player's inventory.
                WorkbenchContainer container = new WorkbenchContainer(1, player.field_71071_by);
                mc.func_147108_a(new CraftingScreen(container, player.field_71071_by, new StringTextComponent("Crafting")));
                player.field_71070_bA = container;
                // Forge fires PlayerContainerEvent.Open on the server when the server player opens
                // a window; this stub posts it on the client bus right after showing the screen.
                MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, container));
            }
            case "dimension" -> world.changeDimension(player, a[1]);
            // The game's window loses focus: with no screen open, the game opens its pause menu.
            case "unfocus" -> {
                if (mc.field_71462_r == null) {
                    mc.func_147108_a(new IngameMenuScreen(true));
                } else {
                    System.out.println("[game] window lost focus; a screen is open, so no pause menu");
                }
            }
            case "chat" -> player.func_145747_a(new StringTextComponent(rest), new UUID(0L, 0L));
            case "title" -> mc.field_71456_v.func_238452_a_(new StringTextComponent(rest), null, 10, 70, 20);
            case "quit" -> {
                // The real game shuts down through Minecraft's own stop path; this stub only
                // closes the screen and exits the JVM.
                mc.func_147108_a(null);
                System.out.println("[game] stopping");
                System.exit(0);
            }
            default -> {
                if (!command.startsWith("/")) {
                    System.out.println("unknown: " + command + "; " + USAGE);
                    return;
                }
                try {
                    dispatcher.execute(command.substring(1), source);
                } catch (CommandSyntaxException e) {
                    source.func_197021_a(new StringTextComponent(e.getMessage()));
                } catch (RuntimeException e) {
                    source.func_197021_a(new StringTextComponent("An unexpected error occurred trying to execute that command: " + e));
                    e.printStackTrace();
                }
            }
        }
    }

    private static int glfwKey(String name) {
        try {
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no GLFW key GLFW_KEY_" + name.toUpperCase());
        }
    }

    /** Press and release, through the game's keyboard handler (screen first, else key bindings, then KeyInputEvent). */
    private static void key(int code) {
        mc.field_195559_v.func_197961_a(0L, code, 0, GLFW.GLFW_PRESS, 0);
        mc.field_195559_v.func_197961_a(0L, code, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** The stack named by {@code <item> [count]}. */
    private static ItemStack stack(String[] a) {
        return new ItemStack(lookup(ForgeRegistries.ITEMS, a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static <T extends ForgeRegistryEntry<T>> T lookup(IForgeRegistry<T> registry, String name) {
        ResourceLocation id = new ResourceLocation(name);
        if (!registry.containsKey(id)) {
            throw new IllegalArgumentException("unknown id " + id);
        }
        return registry.getValue(id);
    }

    /** The nearest living entity of that name or type; with none, one of that type is spawned beside the player. */
    private static LivingEntity target(String name) {
        LivingEntity target = null;
        for (Entity entity : world.func_217416_b()) {
            if (entity instanceof LivingEntity && entity != player && (entity.func_200200_C_().getString().equalsIgnoreCase(name)
                    || entity.func_200600_R().getRegistryName().func_110623_a().equalsIgnoreCase(name))
                    && (target == null || entity.func_70032_d(player) < target.func_70032_d(player))) {
                target = (LivingEntity) entity;
            }
        }
        if (target == null) {
            Entity spawned = world.spawn(name, null, player.func_226277_ct_() + 2, player.func_226278_cu_(), player.func_226281_cx_());
            if (!(spawned instanceof LivingEntity)) {
                System.out.println("no living entity " + name);
                return null;
            }
            target = (LivingEntity) spawned;
        }
        return target;
    }

    private static List<Widget> widgets(Screen screen) {
        List<Widget> widgets = new ArrayList<>();
        for (IGuiEventListener child : screen.func_231039_at__()) {
            if (child instanceof Widget) {
                widgets.add((Widget) child);
            }
        }
        return widgets;
    }

    private static String label(Widget widget) {
        return widget.func_230458_i_() == null ? "" : widget.func_230458_i_().getString().replaceAll("\u00a7.", "");
    }

    private static void printScreen() {
        Screen screen = mc.field_71462_r;
        if (screen == null) {
            System.out.println("no screen open; the HUD drew: " + FontRenderer.getFrame());
            return;
        }
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + (screen.func_231171_q_() == null ? "" : screen.func_231171_q_().getString()) + "\"");
        List<Widget> widgets = widgets(screen);
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            System.out.println("  #" + i + " " + w.getClass().getSimpleName() + " \"" + label(w) + "\""
                    + (w instanceof TextFieldWidget ? " = \"" + ((TextFieldWidget) w).func_146179_b() + "\"" + (w.func_230999_j_() ? " (focused)" : "") : "")
                    + (w.field_230693_o_ ? "" : " (inactive)") + (w.field_230694_p_ ? "" : " (hidden)"));
        }
        System.out.println("  drawn: " + FontRenderer.getFrame());
    }

    /**
     * Clicks (left button, press and release) the widget showing the text, or else the text drawn
     * last frame (list rows): an exact match first, then the first containing it. "#n" is widget n.
     */
    private static void click(String text) {
        Screen screen = mc.field_71462_r;
        if (screen == null) {
            System.out.println("no screen open");
            return;
        }
        List<Widget> widgets = widgets(screen);
        List<String> drawn = FontRenderer.getFrame();
        List<float[]> framePositions = FontRenderer.getFramePositions();
        double[] at = null;
        String what = null;
        if (text.matches("#\\d+") && Integer.parseInt(text.substring(1)) < widgets.size()) {
            Widget w = widgets.get(Integer.parseInt(text.substring(1)));
            at = centre(w);
            what = label(w);
        }
        for (int pass = 0; pass < 2 && at == null; pass++) {
            for (Widget w : widgets) {
                String label = label(w);
                String content = w instanceof TextFieldWidget ? ((TextFieldWidget) w).func_146179_b() : label;
                if (at == null && w.field_230694_p_ && (matches(label, text, pass) || matches(content, text, pass))) {
                    at = centre(w);
                    what = label + (w.field_230693_o_ ? "" : " (inactive)");
                }
            }
            for (int i = 0; i < drawn.size() && i < framePositions.size() && at == null; i++) {
                if (matches(drawn.get(i), text, pass)) {
                    at = new double[] {framePositions.get(i)[0] + 1, framePositions.get(i)[1] + 4};
                    what = drawn.get(i);
                }
            }
        }
        if (at == null) {
            System.out.println("nothing on screen shows \"" + text + "\"");
            return;
        }
        System.out.println("click \"" + what + "\" at " + (int) at[0] + "," + (int) at[1]);
        screen.func_231044_a_(at[0], at[1], 0);
        if (mc.field_71462_r == screen) {
            screen.func_231048_c_(at[0], at[1], 0);
        }
    }

    private static double[] centre(Widget w) {
        return new double[] {w.field_230690_l_ + w.field_230688_j_ / 2.0, w.field_230691_m_ + w.field_230689_k_ / 2.0};
    }

    private static boolean matches(String shown, String text, int pass) {
        return pass == 0 ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase());
    }
}
