package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's LocalPlayer: the client's player and its connection. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(UUID uuid, String name) { super(uuid, name); }
}
