package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Items;
import net.minecraft.network.play.client.CHeldItemChangePacket;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;

/**
 * Бросает эндер-жемчуг в сторону цели, когда она достаточно далеко: выбирает жемчуг в хотбаре,
 * наводится на цель с подъемом под дугу полета, использует предмет и возвращает прежний слот.
 * Between throws at least the configured delay passes.
 */
public class SmartAutoPearl {
    /** Ender pearl launch speed (blocks/tick) and gravity (blocks/tick^2) */
    private static final double PEARL_VELOCITY = 1.5;
    private static final double PEARL_GRAVITY = 0.03;

    private final Minecraft minecraft = Minecraft.func_71410_x();
    private volatile long lastThrowTime = 0;

    /**
     * @param target цель, может быть null
     * @param distance минимальное расстояние до цели в блоках
     * @param delay минимальная пауза между бросками в мс
     */
    public void execute(PlayerEntity target, float distance, int delay, CameraAimingSystem cameraAimingSystem) {
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player == null || target == null) {
            return;
        }
        double targetDistance = player.func_70032_d(target);
        long now = System.currentTimeMillis();
        if (targetDistance < distance || now - lastThrowTime < delay) {
            return;
        }
        int pearlSlot = findPearlInHotbar(player);
        if (pearlSlot < 0) {
            ReinforceMC.LOGGER.debug("Smart auto pearl: no ender pearl in hotbar");
            return;
        }
        // The time is taken before the throw is queued, so calls arriving meanwhile wait out the delay
        lastThrowTime = now;
        minecraft.execute(() -> {
            int previousSlot = player.field_71071_by.field_70461_c;
            selectSlot(player, pearlSlot);
            // Angle that carries a projectile this far without drag: 0.5 * asin(g * d / v^2)
            float arcOffset = (float) Math.toDegrees(0.5 * Math.asin(Math.min(1.0, PEARL_GRAVITY * targetDistance / (PEARL_VELOCITY * PEARL_VELOCITY))));
            cameraAimingSystem.lookAt(target, arcOffset);
            ActionResultType result = minecraft.field_71442_b.func_187101_a(player, minecraft.field_71441_e, Hand.MAIN_HAND);
            selectSlot(player, previousSlot);
            ReinforceMC.LOGGER.info("Smart auto pearl at {} ({} blocks, arc {} deg): {}",
                target.func_200200_C_().getString(), String.format("%.1f", targetDistance), String.format("%.1f", arcOffset), result);
        });
    }

    private int findPearlInHotbar(PlayerEntity player) {
        for (int slot = 0; slot < 9; slot++) {
            if (player.field_71071_by.func_70301_a(slot).func_77973_b() == Items.field_151079_bi) {
                return slot;
            }
        }
        return -1;
    }

    private void selectSlot(PlayerEntity player, int slot) {
        player.field_71071_by.field_70461_c = slot;
        if (minecraft.func_147114_u() != null) {
            minecraft.func_147114_u().func_147297_a(new CHeldItemChangePacket(slot));
        }
    }
}
