/*
 * Carries one player's season rank change as a NeoForge event: the constructor stores the player
 * with the old and new rank numbers, and listeners read them back through the three getters.
 */
package com.mg98.seasonquest.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * NeoForge-Event für eine Änderung des Season-Rangs eines Spielers.
 */
public class SeasonRankChangeEvent extends Event {

    private final ServerPlayer player;
    private final int oldRang;
    private final int newRang;

    public SeasonRankChangeEvent(ServerPlayer player, int oldRang, int newRang) {
        this.player = player;
        this.oldRang = oldRang;
        this.newRang = newRang;
    }

    public ServerPlayer getPlayer() { return player; }
    public int getOldRang() { return oldRang; }
    public int getNewRang() { return newRang; }
}
