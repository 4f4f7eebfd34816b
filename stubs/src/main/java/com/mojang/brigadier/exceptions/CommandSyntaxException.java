// Stand-in for Brigadier (stubs/): a command line that does not parse.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** Its message gives the reason and where in the input it happened ("... at position 7: ...text<--[HERE]"). */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message, StringReader reader) {
        super(message + " at position " + reader.getCursor() + ": " + context(reader.getString(), reader.getCursor()), null, false, false);
    }

    private static String context(String input, int cursor) {
        int start = Math.max(0, cursor - 10);
        return (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
