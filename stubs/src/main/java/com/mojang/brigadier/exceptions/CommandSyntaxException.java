// Stand-in for Brigadier (stubs/): a command line that does not parse.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** Carries the reason and where in the input it happened ("...text<--[HERE]"). */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, StringReader reader) {
        super(message, null, false, false);
        this.input = reader.getString();
        this.cursor = reader.getCursor();
    }

    public String getRawMessage() { return super.getMessage(); }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    public String getContext() {
        int start = Math.max(0, cursor - 10);
        return (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    @Override
    public String getMessage() {
        return getRawMessage() + " at position " + cursor + ": " + getContext();
    }
}
