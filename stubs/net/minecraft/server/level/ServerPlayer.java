package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's ServerPlayer: permission level, NeoForge persistent data, and
 * the chat and action-bar messages it receives, printed to the console.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final CompoundTag persistentData = new CompoundTag();

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(offlineUuid(name), name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public MinecraftServer getServer() { return server; }
    /**
     * The level is fixed at construction here, whereas Minecraft reads it from the server's
     * operator list.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public CompoundTag getPersistentData() { return persistentData; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat -> " + getName().getString() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + (actionBar ? "action bar" : "chat") + " -> " + getName().getString() + "] " + message.getString());
    }
}
