/*
 * Applies a season sync on the client. The JSON payload becomes SeasonGuiData, which refreshes an
 * already open season screen or, only when forceOpen is set, opens a new one. In any other case
 * the sync is ignored.
 */
package com.mg98.seasonquest.gui;

import com.mg98.seasonquest.network.SeasonNetworking;

import net.minecraft.client.Minecraft;

/** Client-Seite des Season-Syncs: aktualisiert das offene Season-GUI oder oeffnet es (forceOpen). */
public final class SeasonGuiClientHandler {

    private SeasonGuiClientHandler() {}

    public static void handleSync(SeasonNetworking.SyncDataPayload payload) {
        SeasonGuiData data = SeasonGuiData.fromJson(payload.json());
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof SeasonGuiScreen screen) {
            screen.updateData(data);
        } else if (payload.forceOpen()) {
            mc.setScreen(new SeasonGuiScreen(data));
        }
    }
}
