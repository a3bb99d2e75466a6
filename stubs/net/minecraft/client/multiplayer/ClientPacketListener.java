package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Stand-in for Minecraft's ClientPacketListener, looped back to the integrated server. */
public class ClientPacketListener {
    /** The server runs the command as the local player. */
    public void sendCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        // Runs directly on the integrated server instead of sending a packet, so with no server
        // this throws.
        MinecraftServer server = mc.getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayer(mc.player.getUUID());
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Whether the server has a handler for this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.TO_SERVER.containsKey(type);
    }
}
