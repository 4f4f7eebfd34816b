package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.Hand;

/**
 * AUTOMANCE - ближний бой: каждый тик наводится на ближайшего игрока, бьет его с перезарядкой
 * и стрейфит влево-вправо. Каждый вызов execute продлевает бой на ROUTINE_MS; он кончается
 * раньше, если цель ушла дальше ENGAGE_RANGE, или по stop().
 */
public class AutoMance {
    private static final double ENGAGE_RANGE = 4.0;
    private static final double ATTACK_REACH = 3.0;
    private static final long ATTACK_COOLDOWN_MS = 600;
    private static final long ROUTINE_MS = 2000;
    /** Strafe direction changes every 10 ticks (0.5 s) */
    private static final int STRAFE_SWITCH_TICKS = 10;

    private final Minecraft minecraft = Minecraft.func_71410_x();
    private final ActionExecutor actionExecutor;
    private final CameraAimingSystem cameraAimingSystem;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ReinforceMC-AutoMance");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> routineTask;
    private volatile long activeUntil;
    private long lastAttackTime;
    private int ticks;
    private String strafeKey;

    public AutoMance(ActionExecutor actionExecutor, CameraAimingSystem cameraAimingSystem) {
        this.actionExecutor = actionExecutor;
        this.cameraAimingSystem = cameraAimingSystem;
    }

    /**
     * Starts the routine, or extends a running one. False when no player is within ENGAGE_RANGE.
     */
    public synchronized boolean execute() {
        PlayerEntity target = cameraAimingSystem.getNearestPlayer();
        if (minecraft.field_71439_g == null || target == null || minecraft.field_71439_g.func_70032_d(target) > ENGAGE_RANGE) {
            return false;
        }
        activeUntil = System.currentTimeMillis() + ROUTINE_MS;
        if (routineTask == null) {
            ticks = 0;
            routineTask = scheduler.scheduleAtFixedRate(() -> minecraft.execute(this::tick), 0, 50, TimeUnit.MILLISECONDS);
            ReinforceMC.LOGGER.info("AUTOMANCE started against {}", target.func_200200_C_().getString());
        }
        return true;
    }

    private synchronized void tick() {
        if (routineTask == null) {
            return;
        }
        ClientPlayerEntity player = minecraft.field_71439_g;
        PlayerEntity target = cameraAimingSystem.getNearestPlayer();
        double distance = player != null && target != null ? player.func_70032_d(target) : Double.MAX_VALUE;
        if (distance > ENGAGE_RANGE || System.currentTimeMillis() > activeUntil) {
            stop();
            return;
        }
        cameraAimingSystem.lookAt(target, 0.0f);
        long now = System.currentTimeMillis();
        if (distance <= ATTACK_REACH && now - lastAttackTime >= ATTACK_COOLDOWN_MS) {
            minecraft.field_71442_b.func_78764_a(player, target);
            player.func_184609_a(Hand.MAIN_HAND);
            lastAttackTime = now;
        }
        if (ticks++ % STRAFE_SWITCH_TICKS == 0) {
            InputSimulator inputSimulator = actionExecutor.getInputSimulator();
            if (strafeKey != null) {
                inputSimulator.releaseInput(strafeKey);
            }
            strafeKey = "A".equals(strafeKey) ? "D" : "A";
            inputSimulator.executeKeyAction(strafeKey, true, 1.0f);
        }
    }

    /**
     * Ends the routine and releases the strafe key
     */
    public synchronized void stop() {
        if (routineTask == null) {
            return;
        }
        routineTask.cancel(false);
        routineTask = null;
        if (strafeKey != null) {
            actionExecutor.getInputSimulator().releaseInput(strafeKey);
            strafeKey = null;
        }
        ReinforceMC.LOGGER.info("AUTOMANCE stopped");
    }
}
