package ai.elvania.reinforcemc.deepseek;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

/**
 * Sends Baritone commands for DeepSeekCommandParser. Baritone reads them from the player's chat
 * line, so the line is sent on the game thread with its '#' prefix.
 */
public class BaritoneCommandMonitor {

    /**
     * Returns once the line has been sent, so the parser's next command follows it. Baritone runs
     * the command on its own; nothing here waits for the path or task to finish.
     */
    public static void executeAndWait(String command) {
        Minecraft minecraft = Minecraft.func_71410_x();
        Runnable send = () -> {
            if (minecraft.field_71439_g != null) {
                minecraft.field_71439_g.func_71165_d("#" + command);
                ReinforceMC.LOGGER.info("Executed Baritone command: #{}", command);
            }
        };
        if (minecraft.func_213162_bc()) {
            send.run();
            return;
        }
        CompletableFuture<Void> sent = new CompletableFuture<>();
        minecraft.execute(() -> {
            try {
                send.run();
            } finally {
                sent.complete(null);
            }
        });
        sent.join();
    }
}
