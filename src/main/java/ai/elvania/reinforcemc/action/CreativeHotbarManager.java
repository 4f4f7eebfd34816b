/*
 * Loads a saved creative hotbar by pressing the load-toolbar key binding together with one hotbar
 * key, then releasing both after a short delay. loadAndSwitchBack wraps this for survival players:
 * it sends a command to switch to creative, loads the hotbar after 100 ms and switches back 500 ms
 * later. One scheduler thread only waits out the delays; each delayed task is handed to the game
 * thread through execute.
 */
package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.world.GameType;

public class CreativeHotbarManager {
    private final Minecraft minecraft;
    private final InputSimulator inputSimulator;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public CreativeHotbarManager(InputSimulator inputSimulator) {
        this.minecraft = Minecraft.func_71410_x();
        this.inputSimulator = inputSimulator;
    }

    public void loadHotbar(int index) {
        // Index 1 to 9 maps to the hotbar key array entries 0 to 8, so index 3 uses element 2.
        if (index < 1 || index > 9) {
            ReinforceMC.LOGGER.warn("Hotbar index must be between 1 and 9.");
            return;
        }
        if (this.minecraft.field_71439_g == null || !this.minecraft.field_71439_g.func_184812_l_()) {
            ReinforceMC.LOGGER.warn("Player is not in creative mode. Cannot load hotbar.");
            return;
        }

        KeyBinding loadToolbarKey = this.minecraft.field_71474_y.field_193630_aq; // LOAD_TOOLBAR_ACTIVATOR
        KeyBinding hotbarKey = this.minecraft.field_71474_y.field_151456_ac[index - 1];

        // Симулируем нажатие клавиши загрузки панели
        // и клавиши слота 1-9 (зависит от index).
        loadToolbarKey.func_225593_a_(true);
        hotbarKey.func_225593_a_(true);

        // Releasing later keeps both keys pressed for about 50 ms.
        scheduleDelayedTask(() -> {
            loadToolbarKey.func_225593_a_(false);
            hotbarKey.func_225593_a_(false);
        }, 50); // Небольшая задержка, чтобы игра успела обработать нажатие
    }

    public void loadAndSwitchBack(int index) {
        if (this.minecraft.field_71439_g == null) return;

        GameType originalGameType = this.minecraft.field_71442_b.func_178889_l();
        // Only survival triggers the switch; any other mode is left as is, and loadHotbar still
        // refuses a player who is not in creative.
        boolean wasSurvival = originalGameType == GameType.SURVIVAL;

        if (wasSurvival) {
            // Переключаемся в творческий режим
            this.minecraft.field_71439_g.func_71165_d("/gamemode creative");
        }

        // Ждем, пока игра переключится, и загружаем слот
        scheduleDelayedTask(() -> {
            loadHotbar(index);
            // После загрузки переключаемся обратно в выживание
            scheduleDelayedTask(() -> {
                // wasSurvival is read before the delays, so the switch back follows the mode at
                // call time, not whether the creative switch took effect.
                if (wasSurvival) {
                    this.minecraft.field_71439_g.func_71165_d("/gamemode survival");
                }
            }, 500);
        }, 100);
    }

    private void scheduleDelayedTask(Runnable task, long delay) {
        // Each delay counts from when it is scheduled, so in loadAndSwitchBack the load runs at
        // about 100 ms, the key release at about 150 ms and the switch back at about 600 ms.
        scheduler.schedule(() -> this.minecraft.execute(task), delay, TimeUnit.MILLISECONDS);
    }
}
