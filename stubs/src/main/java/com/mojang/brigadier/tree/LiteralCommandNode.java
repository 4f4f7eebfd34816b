// Stand-in for Brigadier (stubs/): a fixed word in a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;

/** Matches its literal when followed by a space or the end of the line. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() { return literal; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String input = reader.getString();
        int end = reader.getCursor() + literal.length();
        if (!input.startsWith(literal, reader.getCursor()) || (end < input.length() && input.charAt(end) != ' ')) {
            return false;
        }
        reader.setCursor(end);
        return true;
    }
}
