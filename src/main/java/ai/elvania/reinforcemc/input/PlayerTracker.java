package ai.elvania.reinforcemc.input;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.vector.Vector3d;

/**
 * Features of the other players near the local player, closest first, for the network's player
 * block. The block always has 10 slots of 8 values; unused slots stay zero.
 */
public class PlayerTracker {
    private static final int PLAYER_SLOTS = 10;
    private static final int FEATURES_PER_PLAYER = 8;
    /**
     * Also the divisor for the position features, like MobTracker's radius.
     */
    private static final double TRACKING_RADIUS = 64.0;
    
    private final Minecraft minecraft = Minecraft.func_71410_x();
    
    /**
     * Per player: relX, relY, relZ, distance, health ratio, armour, blocking, present. At most
     * MainConfig.maxNearbyPlayers slots (capped at 10) are filled.
     */
    public float[] getPlayerFeatures() {
        float[] features = new float[PLAYER_SLOTS * FEATURES_PER_PLAYER];
        PlayerEntity self = minecraft.field_71439_g;
        if (self == null || minecraft.field_71441_e == null) {
            return features;
        }
        
        List<PlayerEntity> nearby = new ArrayList<>();
        for (PlayerEntity other : minecraft.field_71441_e.func_217369_A()) {
            if (other != self && self.func_70032_d(other) <= TRACKING_RADIUS) {
                nearby.add(other);
            }
        }
        nearby.sort(Comparator.comparingDouble(self::func_70032_d));
        
        int slots = Math.min(PLAYER_SLOTS, Math.min(nearby.size(), ReinforceMC.getConfigManager().getMainConfig().getMaxNearbyPlayers()));
        Vector3d selfPos = self.func_213303_ch();
        for (int i = 0; i < slots; i++) {
            PlayerEntity other = nearby.get(i);
            Vector3d pos = other.func_213303_ch();
            int base = i * FEATURES_PER_PLAYER;
            features[base] = clamp((float) ((pos.field_72450_a - selfPos.field_72450_a) / TRACKING_RADIUS));
            features[base + 1] = clamp((float) ((pos.field_72448_b - selfPos.field_72448_b) / TRACKING_RADIUS));
            features[base + 2] = clamp((float) ((pos.field_72449_c - selfPos.field_72449_c) / TRACKING_RADIUS));
            features[base + 3] = (float) (self.func_70032_d(other) / TRACKING_RADIUS);
            features[base + 4] = other.func_110138_aP() > 0 ? other.func_110143_aJ() / other.func_110138_aP() : 0.0f;
            features[base + 5] = Math.min(1.0f, other.func_70658_aO() / 20.0f);
            features[base + 6] = other.func_184585_cz() ? 1.0f : 0.0f;
            // Separates a real player from an empty slot, as MobTracker's alive flag does.
            features[base + 7] = 1.0f;
        }
        return features;
    }
    
    private static float clamp(float value) {
        return Math.max(-1.0f, Math.min(1.0f, value));
    }
}
