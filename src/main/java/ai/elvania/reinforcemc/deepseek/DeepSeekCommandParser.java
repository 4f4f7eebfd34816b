/*
 * Turns a text reply into in-game actions. A first pass registers each "...on ...:" block with
 * ScriptManager as a conditional script. The commands before the first "...on" line then run in
 * order, taken from the first fenced code block if there is one, or else from the whole reply.
 * Each command is matched against fixed patterns in order (message, slash command, wait, armour,
 * craft, block place, hotbar, training on/off), then against Baritone commands, and the first
 * match decides. Each command yields a CompletableFuture and the next starts only when it
 * completes, so a failed future ends the chain.
 */
package ai.elvania.reinforcemc.deepseek;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.CraftingManager;
import ai.elvania.reinforcemc.action.CreativeHotbarManager;
import ai.elvania.reinforcemc.action.InventoryManager;
import ai.elvania.reinforcemc.deepseek.scripting.ScriptManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.StringTextComponent;

public class DeepSeekCommandParser {
    /**
     * The quoted argument may not contain a double quote, so a line with an escaped quote inside
     * matches neither this pattern nor EXEC_PATTERN.
     */
    private static final Pattern MSG_PATTERN = Pattern.compile("msg\\s*\\(\\s*\"([^\"]*)\"\\s*\\)");
    private static final Pattern EXEC_PATTERN = Pattern.compile("exec\\s*\\(\\s*\"([^\"]*)\"\\s*\\)");
    /**
     * Digits only; the captured number is used as a delay in milliseconds.
     */
    private static final Pattern WAIT_PATTERN = Pattern.compile("wait\\s*\\((\\d+)\\)");
    private static final Pattern EQUIP_ARMOUR_PATTERN = Pattern.compile("equip_armour\\s*\\(\\s*\\)");
    /**
     * craft and loadhotbar take a space-separated word instead of parentheses; \w+ stops at the
     * first non-word character, so "craft oak_planks x2" captures "oak_planks".
     */
    private static final Pattern CRAFT_PATTERN = Pattern.compile("craft\\s+(\\w+)");
    private static final Pattern BLOCKPLACE_PATTERN = Pattern.compile("blockplace\\s*\\(\\s*(\\w+)\\s*\\)");
    private static final Pattern LOAD_HOTBAR_PATTERN = Pattern.compile("loadhotbar\\s+(\\d+)");
    private static final Pattern AURA_ON_PATTERN = Pattern.compile("aura_on\\s*\\(\\s*\\)");
    private static final Pattern AURA_OFF_PATTERN = Pattern.compile("aura_off\\s*\\(\\s*\\)");

    private final Minecraft minecraft;
    private final InventoryManager inventoryManager;
    private final CreativeHotbarManager creativeHotbarManager;
    private final CraftingManager craftingManager;

    /**
     * This thread only times delays; each delayed task is handed to the game thread through
     * Minecraft.execute.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public DeepSeekCommandParser() {
        this.minecraft = Minecraft.func_71410_x();
        this.inventoryManager = new InventoryManager();
        // Needs the input simulator from the RL engine, so ReinforceMC.getRLEngine() must already
        // be set up when this parser is constructed.
        this.creativeHotbarManager = new CreativeHotbarManager(
                ReinforceMC.getRLEngine().getActionExecutor().getInputSimulator()
        );
        this.craftingManager = new CraftingManager();
    }

    /**
     * The future completes with true once every command has completed, and completes exceptionally
     * if any command fails or is unknown. Scripts are registered before any command runs, so they
     * stay registered even when the chain fails.
     */
    public CompletableFuture<Boolean> parseAndExecute(String response) {
        // Parse conditional scripts first
        parseConditionalScripts(response);
        
        // The lazy .*? with DOTALL takes only the first fenced block, with an optional language
        // tag; "```txt\nmine iron\n```" yields "mine iron".
        Pattern codeBlockPattern = Pattern.compile("```(?:\\w+)?\\n?(.*?)```", Pattern.DOTALL);
        Matcher matcher = codeBlockPattern.matcher(response);

        List<String> codeLines = new ArrayList<>();

        if (matcher.find()) {
            String content = matcher.group(1).trim();
            codeLines.addAll(Arrays.asList(content.split("\\n")));
        } else {
            codeLines.addAll(Arrays.asList(response.split("\\n")));
        }

        // A script's header and the lines after it (its commands, to the end of the response) were
        // taken by parseConditionalScripts and run only when its condition fires.
        Queue<String> commands = new LinkedList<>();
        for (String line : codeLines) {
            // Unlike parseConditionalScripts, this ignores the trailing colon, so any line
            // starting with "...on" ends the immediate commands.
            if (line.trim().startsWith("...on")) break;
            commands.add(line);
        }

        return executeCommandChain(commands);
    }
    
    /**
     * Parse conditional scripts from DeepSeek response
     * Format: ...on <condition>:\n<commands>
     */
    private void parseConditionalScripts(String response) {
        String[] lines = response.split("\\n");
        
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            
            // After trimming, a header must both start with "...on" and end with ":"; other lines
            // are skipped here.
            if (line.startsWith("...on") && line.endsWith(":")) {
                try {
                    // Extract condition
                    String conditionString = line.substring(3, line.length() - 1);
                    
                    // Collect commands until next ...on or end of response
                    List<String> scriptCommands = new ArrayList<>();
                    i++; // Move to next line
                    
                    while (i < lines.length) {
                        String commandLine = lines[i].trim();
                        
                        // Stop at next script definition
                        if (commandLine.startsWith("...on") && commandLine.endsWith(":")) {
                            i--; // Go back so this line is processed again
                            break;
                        }
                        
                        // Blank lines inside a script are dropped and do not count toward its
                        // command total.
                        if (!commandLine.isEmpty()) {
                            scriptCommands.add(commandLine);
                        }
                        
                        i++;
                    }
                    
                    // A header with no command lines after it registers nothing and sends no
                    // message.
                    if (!scriptCommands.isEmpty()) {
                        // Create and register the script
                        ScriptManager.getInstance().createScript(conditionString, scriptCommands);
                        sendFeedbackMessage("§a[Script] §fЗарегистрирован скрипт: " + conditionString + " (" + 
                                          scriptCommands.size() + " команд)");
                        ReinforceMC.LOGGER.info("Created conditional script: {} with {} commands", 
                                              conditionString, scriptCommands.size());
                    }
                    
                } catch (Exception e) {
                    // A failing script is reported, and the loop goes on with the following lines,
                    // so later scripts can still register.
                    sendFeedbackMessage("§c[Script] §fОшибка парсинга условия: " + line + " - " + e.getMessage());
                    ReinforceMC.LOGGER.error("Error parsing conditional script: {}", line, e);
                }
            }
        }
    }

    /**
     * Runs recursively through thenCompose, polling from the shared queue, so the queue is
     * consumed as the chain advances. An exceptional future from any step skips every remaining
     * command.
     */
    private CompletableFuture<Boolean> executeCommandChain(Queue<String> commands) {
        if (commands.isEmpty()) {
            return CompletableFuture.completedFuture(true);
        }

        String command = commands.poll();
        // Sent before the command runs, so even a command that then fails or is unknown is
        // announced.
        sendFeedbackMessage("§eВыполняется команда: §f" + command);

        return executeSingleCommand(command).thenCompose(v -> executeCommandChain(commands));
    }

    /**
     * Every check uses find(), which matches anywhere in the line, so the order decides. For
     * example, msg("craft table") matches MSG_PATTERN first and is only shown in chat.
     */
    private CompletableFuture<Void> executeSingleCommand(String command) {
        String trimmedCommand = command.trim();
        ReinforceMC.LOGGER.info("Received command from AI: '{}'", trimmedCommand);

        // Handle scripting DSL commands first
        Matcher msgMatcher = MSG_PATTERN.matcher(trimmedCommand);
        if (msgMatcher.find()) {
            sendFeedbackMessage(msgMatcher.group(1));
            return CompletableFuture.completedFuture(null);
        }

        Matcher execMatcher = EXEC_PATTERN.matcher(trimmedCommand);
        if (execMatcher.find()) {
            executeServerCommand(execMatcher.group(1));
            return CompletableFuture.completedFuture(null);
        }

        Matcher waitMatcher = WAIT_PATTERN.matcher(trimmedCommand);
        if (waitMatcher.find()) {
            // A number too large for an int throws NumberFormatException from this method instead
            // of returning a failed future. Inside the chain's thenCompose, that still ends the
            // chain exceptionally.
            int delay = Integer.parseInt(waitMatcher.group(1));
            // The task is empty, so the returned future only marks the delay, completing on the
            // game thread about delay ms later.
            return scheduleDelayedTask(() -> {}, delay);
        }

        // Handle equip_armour command
        Matcher equipArmourMatcher = EQUIP_ARMOUR_PATTERN.matcher(trimmedCommand);
        if (equipArmourMatcher.find()) {
            // InventoryManager's future is returned as is, so the next command waits for armour
            // equipping to finish.
            return inventoryManager.equipBestArmour();
        }

        // Handle craft command
        Matcher craftMatcher = CRAFT_PATTERN.matcher(trimmedCommand);
        if (craftMatcher.find()) {
            String itemName = craftMatcher.group(1);
            // The chain goes on on the game thread; a craft that failed stops it, as its reasons are in chat.
            return craftingManager.craftItem(itemName)
                    .thenComposeAsync(success -> {
                        // A null result counts as failure, just like false.
                        return Boolean.TRUE.equals(success) ? CompletableFuture.<Void>completedFuture(null)
                                : CompletableFuture.<Void>failedFuture(new IllegalStateException("Craft failed: " + itemName));
                    }, minecraft::execute);
        }

        // Handle blockplace command
        Matcher blockplaceMatcher = BLOCKPLACE_PATTERN.matcher(trimmedCommand);
        if (blockplaceMatcher.find()) {
            String blockName = blockplaceMatcher.group(1);
            return executeBlockPlaceSequence(blockName);
        }

        // Handle loadhotbar command
        Matcher loadHotbarMatcher = LOAD_HOTBAR_PATTERN.matcher(trimmedCommand);
        if (loadHotbarMatcher.find()) {
            int index = Integer.parseInt(loadHotbarMatcher.group(1));
            // The future completes as soon as loadAndSwitchBack returns.
            creativeHotbarManager.loadAndSwitchBack(index);
            return CompletableFuture.completedFuture(null);
        }

        // Handle aura_on() command - resume RL training
        Matcher auraOnMatcher = AURA_ON_PATTERN.matcher(trimmedCommand);
        if (auraOnMatcher.find()) {
            try {
                // Errors are reported but the command still completes normally, so the chain goes
                // on.
                ReinforceMC.getRLEngine().resumeTraining();
                sendFeedbackMessage("§a[RL Training] §fОбучение возобновлено");
                ReinforceMC.LOGGER.info("RL training resumed via DeepSeek aura_on() command");
            } catch (Exception e) {
                sendFeedbackMessage("§c[RL Training] §fОшибка возобновления обучения: " + e.getMessage());
                ReinforceMC.LOGGER.error("Error resuming RL training via DeepSeek: ", e);
            }
            return CompletableFuture.completedFuture(null);
        }

        // Handle aura_off() command - pause RL training
        Matcher auraOffMatcher = AURA_OFF_PATTERN.matcher(trimmedCommand);
        if (auraOffMatcher.find()) {
            try {
                ReinforceMC.getRLEngine().pauseTraining();
                sendFeedbackMessage("§c[RL Training] §fОбучение приостановлено");
                ReinforceMC.LOGGER.info("RL training paused via DeepSeek aura_off() command");
            } catch (Exception e) {
                sendFeedbackMessage("§c[RL Training] §fОшибка приостановки обучения: " + e.getMessage());
                ReinforceMC.LOGGER.error("Error pausing RL training via DeepSeek: ", e);
            }
            return CompletableFuture.completedFuture(null);
        }

        // If no custom command matched, try to parse as a Baritone command
        if (parseBaritoneCommand(trimmedCommand)) {
            return CompletableFuture.completedFuture(null);
        }

        // If neither custom nor Baritone command matched
        String errorMessage = "Unknown command: " + trimmedCommand;
        sendFeedbackMessage("§cError: " + errorMessage);
        ReinforceMC.LOGGER.error(errorMessage);
        // An empty line also reaches this point, because splitting "" gives "" as the command
        // name. Such a line fails and stops the chain.
        CompletableFuture<Void> future = new CompletableFuture<>();
        future.completeExceptionally(new IllegalArgumentException(errorMessage));
        return future;
    }

    private boolean parseBaritoneCommand(String command) {
        // With a "#" prefix, any text is passed on with the prefix removed; without it, only the
        // names listed below are accepted.
        if (command.startsWith("#")) {
            BaritoneCommandMonitor.executeAndWait(command.substring(1));
            return true;
        }

        // Only the first whitespace-separated token is checked, but the whole command is passed
        // on, so "mine diamond_ore" is sent unchanged.
        String[] parts = command.split("\\s+");
        String commandName = parts[0];

        switch (commandName) {
            case "goal":
            case "goto":
            case "mine":
            case "follow":
            case "tunnel":
            case "cancel":
            case "stop":
            case "forcecancel":
                BaritoneCommandMonitor.executeAndWait(command);
                return true;
            default:
                return false;
        }
    }

    public void sendFeedbackMessage(String message) {
        // Without a value in field_71439_g, the message is only logged.
        if (minecraft.field_71439_g != null) {
            minecraft.field_71439_g.func_145747_a(new StringTextComponent("§a[DeepSeek] §f" + message), new UUID(0L, 0L));
        }
        ReinforceMC.LOGGER.info("DeepSeek feedback: " + message);
    }

    private void executeServerCommand(String command) {
        if (minecraft.field_71439_g != null) {
            // A leading slash is added, so exec("time set day") sends "/time set day".
            minecraft.field_71439_g.func_71165_d("/" + command);
        }
        ReinforceMC.LOGGER.info("Executed server command: /" + command);
    }

    private CompletableFuture<Void> scheduleDelayedTask(Runnable task, long delay) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Completed on the game thread after the task, so the commands after it run there too.
        scheduler.schedule(() -> minecraft.execute(() -> {
            try {
                task.run();
            } finally {
                // Being in finally, the future completes normally even if the task throws, so
                // later commands still run.
                future.complete(null);
            }
        }), delay, TimeUnit.MILLISECONDS);
        return future;
    }

    /**
     * The three steps run at roughly 0, 500 and 1000 ms, each on the game thread.
     */
    private CompletableFuture<Void> executeBlockPlaceSequence(String blockName) {
        sendFeedbackMessage("§b[DeepSeek Autoreply] §fРазмещаю блок под собой: " + blockName);
        return scheduleDelayedTask(() -> {
            minecraft.field_71439_g.func_71165_d("#sel 1");
            ReinforceMC.LOGGER.info("Executed: #sel 1");
        }, 0L)
                .thenCompose(v -> scheduleDelayedTask(() -> {
                    minecraft.field_71439_g.func_71165_d("#sel 2");
                    ReinforceMC.LOGGER.info("Executed: #sel 2");
                }, 500L))
                .thenCompose(v -> scheduleDelayedTask(() -> {
                    String fillCommand = "#sel fill " + blockName;
                    minecraft.field_71439_g.func_71165_d(fillCommand);
                    ReinforceMC.LOGGER.info("Executed: {}", fillCommand);
                }, 500L));
    }

}
