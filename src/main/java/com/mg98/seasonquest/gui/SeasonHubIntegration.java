/*
 * Plugs a season XP leaderboard into the BuddelGUI hub on the client. register() adds a provider
 * whose requestData() clears the shared volatile cache and asks the server for data, or stores an
 * empty list when the server lacks the channel. When the reply arrives, acceptData() parses its
 * JSON into that cache, and entries() hands the cache to the hub. Until then entries() returns
 * null, which stands for a pending request.
 */
package com.mg98.seasonquest.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mg98.buddelgui.api.BuddelGuiApi;
import com.mg98.buddelgui.api.LeaderboardEntry;
import com.mg98.buddelgui.api.LeaderboardProvider;
import com.mg98.buddelgui.client.HubScreen;
import com.mg98.seasonquest.Log;
import com.mg98.seasonquest.network.SeasonNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registriert die Season-XP-Rangliste als Bestenliste im BuddelGUI-Hub.
 * Die Daten werden erst vom Server angefordert, wenn der Hub sie abruft.
 */
public final class SeasonHubIntegration {

    private SeasonHubIntegration() {}

    /** Last known leaderboard snapshot sent by the server; null = no answer yet. */
    private static volatile List<LeaderboardEntry> cached;

    public static void openHub() {
        Minecraft.getInstance().setScreen(new HubScreen());
    }

    public static void register() {
        BuddelGuiApi.registerLeaderboard(new LeaderboardProvider() {
            @Override public ResourceLocation id() {
                return ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "season_xp");
            }

            @Override public Component title() {
                return Component.translatable("gui.seasonquestbymg98.hub.leaderboard");
            }

            // null = kein eigenes Symbol.
            @Override public ResourceLocation iconTexture() {
                return null;
            }

            @Override public int priority() {
                return 12;
            }

            @Override public void requestData() {
                // Resetting to null before sending means the hub sees no stale rows from an
                // earlier request while it waits for the new reply.
                cached = null;
                var connection = Minecraft.getInstance().getConnection();
                if (connection != null && connection.hasChannel(SeasonNetworking.HubTopRequestPayload.TYPE)) {
                    PacketDistributor.sendToServer(new SeasonNetworking.HubTopRequestPayload());
                } else {
                    // Server kennt den Kanal nicht: leere Liste statt endlosem Laden.
                    cached = List.of();
                }
            }

            @Override public List<LeaderboardEntry> entries() {
                return cached;
            }
        });

        Log.info("[SeasonQuest] Season-XP-Rangliste beim BuddelGUI-Hub registriert.");
    }

    /** Parses the server's hub ranking JSON into the cached list; empty list if unreadable. */
    public static void acceptData(String json) {
        try {
            // Expects an object with an "entries" array. A missing or wrongly typed field throws
            // and falls through to the catch block, so a malformed reply yields an empty list
            // rather than an endless wait.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonArray entries = root.getAsJsonArray("entries");
            List<LeaderboardEntry> parsed = new ArrayList<>(entries.size());
            for (var element : entries) {
                JsonObject obj = element.getAsJsonObject();
                // "self" is optional and counts as false when absent. The other three fields are
                // required.
                parsed.add(new LeaderboardEntry(
                    obj.get("rank").getAsInt(),
                    obj.get("name").getAsString(),
                    obj.get("value").getAsString(),
                    obj.has("self") && obj.get("self").getAsBoolean()));
            }
            // List.copyOf stores an unmodifiable list, so the hub cannot change the cached rows
            // through entries().
            cached = List.copyOf(parsed);
        } catch (Exception e) {
            Log.warn("[SeasonQuest] Hub-Ranglisten-Antwort nicht lesbar: " + e.getMessage());
            cached = List.of();
        }
    }
}
