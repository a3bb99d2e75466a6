package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandDispatcher: literal commands without arguments. */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> command = commands.get(input.trim());
        // Unknown input throws IllegalArgumentException here; Brigadier throws
        // CommandSyntaxException and also parses arguments.
        if (command == null || command.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.getCommand().run(new CommandContext<>(source));
    }
}
