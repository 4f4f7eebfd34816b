package ai.elvania.reinforcemc.input;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.item.ItemStack;

/**
 * The local player's own state for the network's stats block: 15 vitals and movement flags, 5 held
 * item values and 2 view angles, 22 values in all, each in [0,1] or [-1,1].
 */
public class PlayerStatsProvider {
    private static final int FEATURE_COUNT = 15 + 5 + 2;
    
    private final Minecraft minecraft = Minecraft.func_71410_x();
    
    /**
     * All zeros while there is no player.
     */
    public float[] getFeatures() {
        float[] features = new float[FEATURE_COUNT];
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player == null) {
            return features;
        }
        int i = 0;
        
        // Vitals and movement (15)
        features[i++] = player.func_110143_aJ() / player.func_110138_aP();
        features[i++] = player.func_71024_bL().func_75116_a() / 20.0f;
        features[i++] = player.func_71024_bL().func_75115_e() / 20.0f;
        features[i++] = Math.max(0.0f, (float) player.func_70086_ai() / player.func_205010_bg());
        features[i++] = Math.min(1.0f, player.func_70658_aO() / 20.0f);
        features[i++] = Math.min(1.0f, player.field_71068_ca / 30.0f);
        features[i++] = player.field_71106_cc;
        features[i++] = player.func_233570_aj_() ? 1.0f : 0.0f;
        features[i++] = player.func_70051_ag() ? 1.0f : 0.0f;
        features[i++] = player.func_225608_bj_() ? 1.0f : 0.0f;
        features[i++] = player.func_70090_H() ? 1.0f : 0.0f;
        features[i++] = player.func_180799_ab() ? 1.0f : 0.0f;
        features[i++] = player.func_70027_ad() ? 1.0f : 0.0f;
        features[i++] = Math.min(1.0f, player.field_70143_R / 10.0f);
        features[i++] = player.field_70737_aN / 10.0f;
        
        // Held items (5)
        ItemStack mainHand = player.func_184614_ca();
        features[i++] = player.field_71071_by.field_70461_c / 8.0f;
        features[i++] = mainHand.func_190926_b() ? 0.0f : 1.0f;
        features[i++] = mainHand.func_77984_f() ? 1.0f - (float) mainHand.func_77952_i() / mainHand.func_77958_k() : 0.0f;
        features[i++] = !mainHand.func_190926_b() && mainHand.func_77973_b().func_219967_s() != null ? 1.0f : 0.0f;
        features[i++] = player.func_184592_cb().func_190926_b() ? 0.0f : 1.0f;
        
        // View (2): yaw wrapped to [-180,180) and pitch, as fractions of their range
        features[i++] = (((player.field_70177_z % 360.0f) + 540.0f) % 360.0f - 180.0f) / 180.0f;
        features[i] = player.field_70125_A / 90.0f;
        return features;
    }
}
