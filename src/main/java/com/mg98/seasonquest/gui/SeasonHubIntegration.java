package com.mg98.seasonquest.gui;

import com.mg98.buddelgui.api.BuddelGuiApi;
import com.mg98.buddelgui.api.LeaderboardEntry;
import com.mg98.buddelgui.api.LeaderboardProvider;
import com.mg98.buddelgui.client.HubScreen;

/**
 * Registriert die Season-XP-Rangliste als Bestenliste im BuddelGUI-Hub.
 * Die Daten werden erst vom Server angefordert, wenn der Hub sie abruft.
 */
public final class SeasonHubIntegration {

    private SeasonHubIntegration() {}

    /** Last known leaderboard snapshot sent by the server; null = no answer yet. */
    private static volatile java.util.List<LeaderboardEntry> cached;

    public static void openHub() {
        net.minecraft.client.Minecraft.getInstance().setScreen(new HubScreen());
    }

    public static void register() {
        BuddelGuiApi.registerLeaderboard(new LeaderboardProvider() {
            @Override public net.minecraft.resources.ResourceLocation id() {
                return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "season_xp");
            }

            @Override public net.minecraft.network.chat.Component title() {
                return net.minecraft.network.chat.Component.translatable("gui.seasonquestbymg98.hub.leaderboard");
            }

            // null = kein eigenes Symbol.
            @Override public net.minecraft.resources.ResourceLocation iconTexture() {
                return null;
            }

            @Override public int priority() {
                return 12;
            }

            @Override public void requestData() {
                cached = null;
                var connection = net.minecraft.client.Minecraft.getInstance().getConnection();
                if (connection != null && connection.hasChannel(com.mg98.seasonquest.network.SeasonNetworking.HubTopRequestPayload.TYPE)) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.mg98.seasonquest.network.SeasonNetworking.HubTopRequestPayload());
                } else {
                    // Server kennt den Kanal nicht: leere Liste statt endlosem Laden.
                    cached = java.util.List.of();
                }
            }

            @Override public java.util.List<LeaderboardEntry> entries() {
                return cached;
            }
        });

        com.mg98.seasonquest.Log.info("[SeasonQuest] Season-XP-Rangliste beim BuddelGUI-Hub registriert.");
    }

    /** Parses the server's hub ranking JSON into the cached list; empty list if unreadable. */
    public static void acceptData(String json) {
        try {
            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            com.google.gson.JsonArray entries = root.getAsJsonArray("entries");
            java.util.List<LeaderboardEntry> parsed = new java.util.ArrayList<>(entries.size());
            for (var element : entries) {
                com.google.gson.JsonObject obj = element.getAsJsonObject();
                parsed.add(new LeaderboardEntry(
                    obj.get("rank").getAsInt(),
                    obj.get("name").getAsString(),
                    obj.get("value").getAsString(),
                    obj.has("self") && obj.get("self").getAsBoolean()));
            }
            cached = java.util.List.copyOf(parsed);
        } catch (Exception e) {
            com.mg98.seasonquest.Log.warn("[SeasonQuest] Hub-Ranglisten-Antwort nicht lesbar: " + e.getMessage());
            cached = java.util.List.of();
        }
    }
}
