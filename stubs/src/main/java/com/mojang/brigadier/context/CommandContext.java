// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: plain host stand-in, not the real class.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source, String input) {
        this.source = source;
    }

    public S getSource() { return source; }
}
