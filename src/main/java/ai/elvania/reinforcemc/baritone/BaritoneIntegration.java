/*
 * Sends Baritone commands by prefixing them with '#' and passing the text to func_71165_d on the
 * client's field_71439_g object, so Baritone itself is never called directly. Each public method
 * first checks availability, then builds one command string, or two for the goal-and-path
 * overloads, and hands it to the single private sender. A method returns false when field_71439_g
 * is null or an exception is caught, and true once the text has been handed over. True does not
 * mean Baritone accepted or finished the command.
 */
package ai.elvania.reinforcemc.baritone;

import ai.elvania.reinforcemc.ReinforceMC;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.StringTextComponent;

public class BaritoneIntegration {
    /**
     * Lazily created shared instance; the first getInstance call builds it and logs the
     * initialization message.
     */
    private static BaritoneIntegration instance;
    private final Minecraft minecraft;

    private BaritoneIntegration() {
        // Holds the client reference for the instance's lifetime; every later check and send goes
        // through it.
        this.minecraft = Minecraft.func_71410_x();
        ReinforceMC.LOGGER.info("Baritone integration initialized successfully");
    }

    public static BaritoneIntegration getInstance() {
        // A plain null check with no locking: the first caller creates the instance and later
        // callers reuse it.
        if (instance == null) {
            instance = new BaritoneIntegration();
        }
        return instance;
    }

    public boolean isBaritoneAvailable() {
        // Only these two references are checked, so true means the text can be sent, not that
        // Baritone is loaded or will respond.
        return minecraft != null && minecraft.field_71439_g != null;
    }

    // Команды Baritone отправляются как сообщение чата с префиксом '#'
    private void executeBaritoneCommand(String command) {
        // Repeats the null check because this method can also be reached without
        // isBaritoneAvailable; when the object is null the command is silently dropped and nothing
        // is logged.
        if (minecraft.field_71439_g != null) {
            minecraft.field_71439_g.func_71165_d("#" + command);
            ReinforceMC.LOGGER.info("Executed Baritone command: #" + command);
        }
    }
    
    // Основные команды GoalCommand
    public boolean goal(int x, int y, int z) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // Sends two separate messages, the goal first and then "path", so pathing is requested
            // after the new goal text; for example goal(10, 64, -5) sends "#goal 10 64 -5" then
            // "#path".
            executeBaritoneCommand("goal " + x + " " + y + " " + z);
            executeBaritoneCommand("path");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set goal", e);
            return false;
        }
    }

    public boolean goal(int x, int z) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // Same two-step sequence without a Y value; goal(100, -20) sends "#goal 100 -20" then
            // "#path".
            executeBaritoneCommand("goal " + x + " " + z);
            executeBaritoneCommand("path");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set goal", e);
            return false;
        }
    }

    public boolean goalHere() {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // "goal" with no arguments is sent on its own, and no "path" follows, so nothing is
            // started here.
            executeBaritoneCommand("goal");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set goal to current position", e);
            return false;
        }
    }

    public boolean clearGoal() {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("goal clear");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to clear goal", e);
            return false;
        }
    }
    
    // Команда GoTo
    public boolean goTo(int x, int y, int z) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("goto " + x + " " + y + " " + z);
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to go to coordinates", e);
            return false;
        }
    }

    public boolean goTo(int x, int z) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("goto " + x + " " + z);
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to go to coordinates", e);
            return false;
        }
    }
    
    // Команда Mine
    public boolean mine(String... blockNames) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // Joins the names with trailing spaces and trims the end; mine("stone", "iron_ore")
            // sends "#mine stone iron_ore", and a call with no names sends just "#mine".
            StringBuilder command = new StringBuilder("mine ");
            for (String blockName : blockNames) {
                command.append(blockName).append(" ");
            }
            executeBaritoneCommand(command.toString().trim());
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to start mining", e);
            return false;
        }
    }
    
    // Команда Tunnel
    public boolean tunnel() {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("tunnel");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to start tunneling", e);
            return false;
        }
    }

    public boolean tunnel(int width, int height, int length) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // The three sizes are passed through unchecked, so zero or negative values reach
            // Baritone as they are.
            executeBaritoneCommand("tunnel " + width + " " + height + " " + length);
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to start custom tunneling", e);
            return false;
        }
    }
    
    // Основные управляющие команды
    public boolean stop() {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("stop");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to stop Baritone", e);
            return false;
        }
    }

    public boolean cancel() {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("cancel");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to cancel Baritone", e);
            return false;
        }
    }

    public boolean forceCancel() {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("forcecancel");
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to force cancel Baritone", e);
            return false;
        }
    }
    
    // Дополнительные полезные команды Baritone
    public boolean goToBlock(String blockType) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // Uses the same "goto" prefix as the coordinate overloads, with the block name
            // appended as given.
            executeBaritoneCommand("goto " + blockType);
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to go to block: " + blockType, e);
            return false;
        }
    }
    
    /**
     * Включить/выключить возможность ломать блоки
     */
    public boolean setAllowBreak(boolean allow) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            // The boolean is concatenated as text, so setAllowBreak(false) sends "#allowBreak
            // false".
            executeBaritoneCommand("allowBreak " + allow);
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set allowBreak", e);
            return false;
        }
    }
    
    /**
     * Включить/выключить возможность ставить блоки
     */
    public boolean setAllowPlace(boolean allow) {
        if (!isBaritoneAvailable()) return false;
        
        try {
            executeBaritoneCommand("allowPlace " + allow);
            return true;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set allowPlace", e);
            return false;
        }
    }
    
    /**
     * Получить статус Baritone
     */
    public String getStatus() {
        // The status reflects only isBaritoneAvailable, the same two null checks, and not whether
        // any command has worked.
        if (!isBaritoneAvailable()) return "Baritone недоступен";
        return "Baritone доступен";
    }
}
