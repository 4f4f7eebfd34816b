package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.vector.Vector3d;

/**
 * Наведение камеры на ближайшего игрока или моба.
 * Обычный режим поворачивает взгляд сразу. Режим обхода античита поворачивает его плавно,
 * по шагу за тик; пока идет такое наведение, остальные действия откладываются и выполняются
 * после него.
 */
public class CameraAimingSystem {
    /** Search radius for targets in blocks */
    private static final double AIM_RANGE = 64.0;
    /** Largest turn per tick in anti-cheat mode, degrees */
    private static final float MAX_YAW_STEP = 12.0f;
    private static final float MAX_PITCH_STEP = 8.0f;
    /** The aim counts as done once both angles are this close, degrees */
    private static final float AIM_TOLERANCE = 1.0f;
    /** Smooth aiming gives up after 2 s (40 ticks) */
    private static final int MAX_AIM_TICKS = 40;
    private static final int MAX_DEFERRED_ACTIONS = 20;

    private final Minecraft minecraft = Minecraft.func_71410_x();
    private final Random random = new Random();
    private final BlockingQueue<Runnable> deferredActions = new LinkedBlockingQueue<>(MAX_DEFERRED_ACTIONS);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ReinforceMC-CameraAiming");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> aimTask;
    private volatile boolean antiCheatAiming = false;
    private volatile Entity aimTarget;
    private int aimTicks;

    /**
     * While anti-cheat aiming runs, other actions wait in the deferred queue
     */
    public boolean shouldBlockActions() {
        return antiCheatAiming;
    }

    /**
     * Returns false when nothing is being aimed or the queue is full; the caller then decides
     */
    public boolean deferAction(Runnable action) {
        return antiCheatAiming && deferredActions.offer(action);
    }

    public int getDeferredActionsCount() {
        return deferredActions.size();
    }

    public boolean aimAtNearestPlayer(boolean antiCheatBypass) {
        return aimAt(getNearestPlayer(), antiCheatBypass);
    }

    public boolean aimAtNearestMob(boolean antiCheatBypass) {
        return aimAt(findNearest(MobEntity.class), antiCheatBypass);
    }

    /**
     * Nearest other living player within AIM_RANGE, or null
     */
    public PlayerEntity getNearestPlayer() {
        return findNearest(PlayerEntity.class);
    }

    private <T extends LivingEntity> T findNearest(Class<T> type) {
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player == null || minecraft.field_71441_e == null) {
            return null;
        }
        T nearest = null;
        double nearestDistance = AIM_RANGE;
        for (T entity : minecraft.field_71441_e.func_217357_a(type, player.func_174813_aQ().func_186662_g(AIM_RANGE))) {
            double distance = player.func_70032_d(entity);
            if (entity != player && entity.func_70089_S() && distance <= nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private boolean aimAt(Entity target, boolean antiCheatBypass) {
        if (target == null) {
            return false;
        }
        if (!antiCheatBypass) {
            return lookAt(target, 0.0f);
        }
        synchronized (this) {
            aimTarget = target;
            aimTicks = 0;
            antiCheatAiming = true;
            if (aimTask == null) {
                aimTask = scheduler.scheduleAtFixedRate(() -> minecraft.execute(this::aimStep), 0, 50, TimeUnit.MILLISECONDS);
            }
        }
        ReinforceMC.LOGGER.debug("Anti-cheat aiming started at {}", target.func_200200_C_().getString());
        return true;
    }

    /**
     * One tick of smooth aiming: a turn of at most MAX_*_STEP, scaled by 0.6-1.0 so the
     * motion is not uniform. Ends at the target, when the target is gone or after MAX_AIM_TICKS.
     */
    private void aimStep() {
        Entity target = aimTarget;
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (!antiCheatAiming) {
            return;
        }
        if (target == null || player == null || !target.func_70089_S() || ++aimTicks > MAX_AIM_TICKS) {
            stopAiming();
            return;
        }
        float[] delta = getRotationDelta(player, target, 0.0f);
        if (Math.abs(delta[0]) <= AIM_TOLERANCE && Math.abs(delta[1]) <= AIM_TOLERANCE) {
            stopAiming();
            return;
        }
        float factor = 0.6f + random.nextFloat() * 0.4f;
        float yawStep = Math.max(-MAX_YAW_STEP, Math.min(MAX_YAW_STEP, delta[0])) * factor;
        float pitchStep = Math.max(-MAX_PITCH_STEP, Math.min(MAX_PITCH_STEP, delta[1])) * factor;
        player.func_195049_a(yawStep / InputSimulator.TURN_SCALE, pitchStep / InputSimulator.TURN_SCALE);
    }

    /**
     * Turns the view onto the target's eyes at once; pitchOffset > 0 lifts the view above them
     */
    boolean lookAt(Entity target, float pitchOffset) {
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player == null || target == null) {
            return false;
        }
        float[] delta = getRotationDelta(player, target, pitchOffset);
        player.func_195049_a(delta[0] / InputSimulator.TURN_SCALE, delta[1] / InputSimulator.TURN_SCALE);
        return true;
    }

    /**
     * Yaw and pitch (degrees) from the player's current view to the target's eyes, yaw wrapped
     * to [-180, 180)
     */
    private float[] getRotationDelta(PlayerEntity player, Entity target, float pitchOffset) {
        Vector3d from = player.func_213303_ch();
        Vector3d to = target.func_213303_ch();
        double dx = to.field_72450_a - from.field_72450_a;
        double dy = (to.field_72448_b + target.func_70047_e()) - (from.field_72448_b + player.func_70047_e());
        double dz = to.field_72449_c - from.field_72449_c;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))) - pitchOffset;
        float deltaYaw = ((yaw - player.field_70177_z) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return new float[] { deltaYaw, pitch - player.field_70125_A };
    }

    /**
     * Ends smooth aiming and runs the actions deferred meanwhile, in order
     */
    public void stopAiming() {
        endAiming();
        Runnable action;
        while ((action = deferredActions.poll()) != null) {
            action.run();
        }
    }

    /**
     * Ends smooth aiming and drops the deferred actions (training stop)
     */
    public void forceStopAntiCheatAiming() {
        endAiming();
        int dropped = deferredActions.size();
        deferredActions.clear();
        if (dropped > 0) {
            ReinforceMC.LOGGER.info("Anti-cheat aiming force-stopped, {} deferred actions dropped", dropped);
        }
    }

    private synchronized void endAiming() {
        antiCheatAiming = false;
        aimTarget = null;
        if (aimTask != null) {
            aimTask.cancel(false);
            aimTask = null;
        }
    }
}
