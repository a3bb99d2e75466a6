package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command. */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    /**
     * The real method throws CommandSyntaxException instead.
     */
    public ServerPlayer getPlayerOrException() {
        if (player == null) throw new IllegalStateException("A player is required to run this command here");
        return player;
    }
}
