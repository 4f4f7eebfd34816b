// Stand-in for Brigadier (stubs/): registers command trees and parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the command tree; execute walks it node by node along the input. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses input (without the leading '/') and runs the command of the last node it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the space after the previous argument
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            int errors = 0;
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                try {
                    if (!child.parse(reader, arguments)) {
                        continue;
                    }
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                    }
                    // The first child that parses wins here, whereas Brigadier tries every
                    // relevant child and keeps the best parse.
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                    errors++;
                }
            }
            if (next == null) {
                if (errors == 1) {
                    throw error;
                }
                reader.setCursor(start);
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
