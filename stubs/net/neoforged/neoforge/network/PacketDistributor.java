package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's PacketDistributor, as a loopback between the local client and the
 * integrated server: a payload is encoded, decoded and handed to the other side's handler.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Runs the server handler with the local player's ServerPlayer as context.player(). */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        PayloadRegistrar.Channel<?> channel = PayloadRegistrar.TO_SERVER.get(payload.type());
        if (channel == null) throw new IllegalStateException("no server handler for " + payload.type().id());
        // The handler runs before this call returns, whereas a real packet arrives later.
        channel.receive(payload, sender);
    }

    /** Runs the client handler, when that player is the local client; other players have no client here. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        PayloadRegistrar.Channel<?> channel = PayloadRegistrar.TO_CLIENT.get(payload.type());
        if (channel == null) throw new IllegalStateException("no client handler for " + payload.type().id());
        channel.receive(payload, mc.player);
    }
}
