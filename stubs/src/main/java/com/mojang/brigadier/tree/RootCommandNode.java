// Stand-in for Brigadier (stubs/): the root of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

/** Holds the registered commands; reads nothing itself. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() { return ""; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) { return true; }
}
