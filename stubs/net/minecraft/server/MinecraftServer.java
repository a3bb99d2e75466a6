package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Stand-in for Minecraft's (integrated) server: tick count, players and commands; each tick posts ServerTickEvent.Post. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    /**
     * Only Post is posted; NeoForge also posts ServerTickEvent.Pre before each tick.
     */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
