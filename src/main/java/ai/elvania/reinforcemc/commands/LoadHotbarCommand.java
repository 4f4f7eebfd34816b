/*
 * Registers a client command, /loadhotbar <index>, that restricts the index to 1 through 9. It
 * builds a CreativeHotbarManager around the RL engine's input simulator and asks it to load that
 * hotbar and switch back, then reports the index to the command source.
 */
package ai.elvania.reinforcemc.commands;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.CreativeHotbarManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;

public class LoadHotbarCommand {

    public static void register(CommandDispatcher<CommandSource> dispatcher) {

        dispatcher.register(Commands.func_197057_a("loadhotbar")
                .then(Commands.func_197056_a("index", IntegerArgumentType.integer(1, 9))
                        .executes(context -> {

                            int index = IntegerArgumentType.getInteger(context, "index");

                            // A new manager is built on each execution; what it shares with other
                            // runs is only the input simulator taken from the RL engine.
                            CreativeHotbarManager creativeHotbarManager =
                                    new CreativeHotbarManager(
                                            ReinforceMC.getRLEngine().getActionExecutor().getInputSimulator()
                                    );

                            creativeHotbarManager.loadAndSwitchBack(index);

                            context.getSource().func_197030_a(
                                    new StringTextComponent("Loading hotbar " + index),
                                    true
                            );

                            // Returns 1 once the load has been requested; the result of
                            // loadAndSwitchBack is not checked.
                            return 1;
                        })
                )
        );
    }
}
