/*
 * Starts the game, reaches the Available Keys screen by a key R event and the menu button, and
 * changes four settings. It checks that the action executor and config.json change only on Save
 * and that Back drops later edits. Labels carry the current value, so "W: ON" is pressed by its
 * state before the toggle.
 */
package ai.elvania.reinforcemc.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.ActionExecutor;
import ai.elvania.reinforcemc.gui.ReinforceGUI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The Available Keys screen as a player reaches it: key R, the main menu's button, toggles, Save.
 */
class AvailableKeysScreenTest {
    @TempDir
    static File gameDir;

    private Minecraft minecraft;

    private void press(String label) {
        // Matches the whole label, current value included, and presses only the first match.
        for (IGuiEventListener child : minecraft.field_71462_r.func_231039_at__()) {
            if (child instanceof Button && ((Button) child).func_230458_i_().getString().equals(label)) {
                ((Button) child).func_230930_b_();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    void saveWritesConfigAndAgentActionsFollow() throws Exception {
        minecraft = Main.start(gameDir);
        Path configFile = minecraft.field_71412_D.toPath().resolve("mods/reinforcemc/config.json");
        ActionExecutor executor = ReinforceMC.getRLEngine().getActionExecutor();
        int before = executor.getActionCount();
        // A raw press of R through field_195559_v, as the keyboard would deliver it.
        minecraft.field_195559_v.func_197961_a(0L, GLFW.GLFW_KEY_R, 0, GLFW.GLFW_PRESS, 0);
        press("Available Keys");

        press("W: ON");
        press("Look up: ON");
        press("Aim mob: OFF");
        // One press takes the distance from 15 to 20, the value saved.
        press("Pearl distance: 15");
        assertEquals(before, executor.getActionCount(), "nothing applies before Save");
        press("Save");

        String json = Files.readString(configFile);
        assertTrue(json.contains("\"keyW\": false") && json.contains("\"lookUp\": false"));
        assertTrue(json.contains("\"aimAtNearestMobEnabled\": true") && json.contains("\"smartAutoPearlDistance\": 20.0"));
        // W and Look up turned off and aim at mob turned on: two actions fewer and one more, so
        // before - 1.
        assertEquals(before - 1, executor.getActionCount());
        assertTrue(executor.getAvailableActions().contains("AIM_NEAREST_MOB"));
        assertFalse(executor.getAvailableActions().contains("W"));

        // Back without Save drops the edits
        press("Simultaneous: ON");
        // Back returns to ReinforceGUI and leaves the loaded config and the file as Save left
        // them.
        press("Back");
        assertTrue(minecraft.field_71462_r instanceof ReinforceGUI);
        assertTrue(ReinforceMC.getConfigManager().getMainConfig().getAvailableKeysConfig().isSimultaneousActionsEnabled());
        assertEquals(json, Files.readString(configFile));
    }
}
