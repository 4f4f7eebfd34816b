// Stand-in for Brigadier (stubs/): the source and parsed arguments of a running command.
package com.mojang.brigadier.context;

import java.util.Map;

/** What a command handler sees: who runs it and the argument values by name. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        return (V) value;
    }
}
