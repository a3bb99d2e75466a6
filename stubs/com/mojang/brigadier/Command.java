package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for Brigadier's Command. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Unlike Brigadier's, run declares no CommandSyntaxException.
     */
    int run(CommandContext<S> context);
}
