package ai.elvania.reinforcemc.utils;

import ai.elvania.reinforcemc.ReinforceMC;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.StringTextComponent;

/**
 * Shows chat lines to the player from any thread. The line is added on the game thread and is
 * always logged, even when no player exists to see it.
 */
public class ChatUtil {

    public static void sendMessage(String message) {
        Minecraft minecraft = Minecraft.func_71410_x();
        minecraft.execute(() -> {
            if (minecraft.field_71439_g != null) {
                minecraft.field_71439_g.func_145747_a(new StringTextComponent(message), minecraft.field_71439_g.func_110124_au());
            }
        });
        ReinforceMC.LOGGER.info("Chat: {}", message);
    }
}
