package ai.elvania.reinforcemc.deepseek.scripting;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.deepseek.DeepSeekCommandParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Holds the conditional scripts the model sends as "...on condition:" blocks. Conditions are
 * checked every client tick, and a script's commands go through DeepSeekCommandParser each time its
 * condition turns true, not on every tick it stays true. Conditions: "health < N", "hunger < N",
 * "player within N" (blocks).
 */
public class ScriptManager {
    private static final Pattern STAT_BELOW = Pattern.compile("(health|hunger)\\s*<\\s*(\\d+(?:\\.\\d+)?)");
    private static final Pattern PLAYER_WITHIN = Pattern.compile("player\\s+within\\s+(\\d+(?:\\.\\d+)?)");
    private static ScriptManager instance;

    private final List<Script> scripts = new CopyOnWriteArrayList<>();
    private DeepSeekCommandParser parser;

    private ScriptManager() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    public static synchronized ScriptManager getInstance() {
        if (instance == null) {
            instance = new ScriptManager();
        }
        return instance;
    }

    /**
     * The condition arrives as the parser cuts it, e.g. "on health < 6". An unknown condition
     * throws, which the parser reports in chat.
     */
    public void createScript(String condition, List<String> commands) {
        String text = condition.trim().replaceFirst("^on\\s+", "").toLowerCase();
        Predicate<ClientPlayerEntity> predicate;
        Matcher stat = STAT_BELOW.matcher(text);
        Matcher within = PLAYER_WITHIN.matcher(text);
        if (stat.matches()) {
            float limit = Float.parseFloat(stat.group(2));
            predicate = stat.group(1).equals("health")
                    ? player -> player.func_110143_aJ() < limit
                    : player -> player.func_71024_bL().func_75116_a() < limit;
        } else if (within.matches()) {
            float distance = Float.parseFloat(within.group(1));
            predicate = player -> {
                for (PlayerEntity other : Minecraft.func_71410_x().field_71441_e.func_217369_A()) {
                    if (other != player && player.func_70032_d(other) <= distance) {
                        return true;
                    }
                }
                return false;
            };
        } else {
            throw new IllegalArgumentException("unknown condition '" + text + "'");
        }
        scripts.add(new Script(text, predicate, String.join("\n", commands)));
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        ClientPlayerEntity player = Minecraft.func_71410_x().field_71439_g;
        if (event.phase != TickEvent.Phase.END || player == null || Minecraft.func_71410_x().field_71441_e == null) {
            return;
        }
        for (Script script : scripts) {
            boolean holds = script.condition.test(player);
            if (holds && !script.held) {
                ReinforceMC.LOGGER.info("Script condition met: {}", script.name);
                if (parser == null) {
                    parser = new DeepSeekCommandParser();
                }
                parser.parseAndExecute(script.commands);
            }
            script.held = holds;
        }
    }

    private static class Script {
        final String name;
        final Predicate<ClientPlayerEntity> condition;
        final String commands;
        boolean held;

        Script(String name, Predicate<ClientPlayerEntity> condition, String commands) {
            this.name = name;
            this.condition = condition;
            this.commands = commands;
        }
    }
}
