/*
 * Holds the season screen's state parsed from a JSON string. fromJson fills one fresh instance:
 * the player rank fields and currentSeason are required, most other keys fall back to defaults
 * when absent, and the admin block is read only when isAdmin is true. The nested classes are plain
 * rows for the season ladder, the leaderboard and the registered seasons list.
 */
package com.mg98.seasonquest.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class SeasonGuiData {
    // Spielerdaten
    public int ownXp;
    public int ownRang;
    public String ownRangName = "";
    public int ownCoinsPerInterval;
    public boolean isMaxRang;
    /**
     * This and the next two fields keep their zero or empty defaults when isMaxRang is true,
     * because fromJson skips them then.
     */
    public int xpToNextRang;
    public String nextRangName = "";
    public int rangProgressPercent;

    // Season-Kontext
    public int currentSeason;
    public String currentSeasonChapterId = "";

    // Cycle-Infos (für alle lesbar)
    public long cycleNextRotationMillis = 0;
    /**
     * These cycle fields come from top-level keys and are filled for every player; the admin
     * copies below come from the nested admin object.
     */
    public int cyclePendingStartSeason = 0;
    public boolean cyclePendingStop = false;

    // Season-Ladder
    public static class LadderRung {
        public int season;
        public boolean isCurrent;
    }
    public List<LadderRung> seasonLadder = new ArrayList<>();

    // Leaderboard
    public static class LeaderboardEntry {
        public int rank;
        public String name;
        public int xp;
        public int rang;
        public String rangName;
        public boolean isYou;
    }
    public List<LeaderboardEntry> leaderboard = new ArrayList<>();

    // Admin-Daten
    public boolean isAdmin;
    public boolean cycleRunning;
    public int pendingStartSeason = 0;
    public boolean pendingStop = false;
    /**
     * These defaults match the fallbacks in fromJson, so a non-admin keeps 7 days, FRIDAY, 18:00
     * and 24 seasons.
     */
    public int intervalDays = 7;
    public int intervalHours = 0;
    public String startDay = "FRIDAY";
    public int startHour = 18;
    public int startMinute = 0;
    public long nextRotationAtMillis = 0;
    public int maxSeasons = 24;
    public static class RegisteredSeason {
        public int season;
        public String chapterId;
    }
    public List<RegisteredSeason> registeredSeasons = new ArrayList<>();
    public String recentLog = "";

    public static SeasonGuiData fromJson(String json) {
        SeasonGuiData d = new SeasonGuiData();
        // Parsed JSON via JsonParser
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // get returns null for an absent key, so a missing required key such as ownXp makes
        // getAsInt throw.
        d.ownXp = root.get("ownXp").getAsInt();
        d.ownRang = root.get("ownRang").getAsInt();
        d.ownRangName = root.get("ownRangName").getAsString();
        d.ownCoinsPerInterval = root.get("ownCoinsPerInterval").getAsInt();
        d.isMaxRang = root.get("isMaxRang").getAsBoolean();
        if (!d.isMaxRang) {
            d.xpToNextRang = root.has("xpToNextRang") ? root.get("xpToNextRang").getAsInt() : 0;
            d.nextRangName = root.has("nextRangName") ? root.get("nextRangName").getAsString() : "";
            d.rangProgressPercent = root.has("rangProgressPercent") ? root.get("rangProgressPercent").getAsInt() : 0;
        }
        d.currentSeason = root.get("currentSeason").getAsInt();
        d.currentSeasonChapterId = root.has("currentSeasonChapterId") ? root.get("currentSeasonChapterId").getAsString() : "";
        d.cycleNextRotationMillis = root.has("nextRotationAtMillis") ? root.get("nextRotationAtMillis").getAsLong() : 0;
        d.cyclePendingStartSeason = root.has("pendingStartSeason") ? root.get("pendingStartSeason").getAsInt() : 0;
        // An absent pendingStop reads as false.
        d.cyclePendingStop = root.has("pendingStop") && root.get("pendingStop").getAsBoolean();
        if (root.has("seasonLadder")) {
            JsonArray ladder = root.getAsJsonArray("seasonLadder");
            for (int i = 0; i < ladder.size(); i++) {
                // Each ladder element must be an object holding both season and isCurrent, or
                // parsing throws; rungs keep the array order.
                var o = ladder.get(i).getAsJsonObject();
                LadderRung r = new LadderRung();
                r.season = o.get("season").getAsInt();
                r.isCurrent = o.get("isCurrent").getAsBoolean();
                d.seasonLadder.add(r);
            }
        }
        if (root.has("leaderboard")) {
            var lb = root.getAsJsonArray("leaderboard");
            for (int i = 0; i < lb.size(); i++) {
                var o = lb.get(i).getAsJsonObject();
                LeaderboardEntry e = new LeaderboardEntry();
                e.rank = o.get("rank").getAsInt();
                e.name = o.get("name").getAsString();
                e.xp = o.get("xp").getAsInt();
                e.rang = o.get("rang").getAsInt();
                e.rangName = o.get("rangName").getAsString();
                // isYou is the only optional key per leaderboard row; the other five are required.
                e.isYou = o.has("isYou") && o.get("isYou").getAsBoolean();
                d.leaderboard.add(e);
            }
        }
        d.isAdmin = root.has("isAdmin") && root.get("isAdmin").getAsBoolean();
        // The admin object is ignored unless isAdmin is true, even when it is present.
        if (d.isAdmin && root.has("admin")) {
            var a = root.getAsJsonObject("admin");
            d.cycleRunning = a.has("cycleRunning") && a.get("cycleRunning").getAsBoolean();
            d.pendingStartSeason = a.has("pendingStartSeason") ? a.get("pendingStartSeason").getAsInt() : 0;
            d.pendingStop = a.has("pendingStop") && a.get("pendingStop").getAsBoolean();
            d.intervalDays = a.has("intervalDays") ? a.get("intervalDays").getAsInt() : 7;
            d.intervalHours = a.has("intervalHours") ? a.get("intervalHours").getAsInt() : 0;
            d.startDay = a.has("startDay") ? a.get("startDay").getAsString() : "FRIDAY";
            d.startHour = a.has("startHour") ? a.get("startHour").getAsInt() : 18;
            d.startMinute = a.has("startMinute") ? a.get("startMinute").getAsInt() : 0;
            d.nextRotationAtMillis = a.has("nextRotationAtMillis") ? a.get("nextRotationAtMillis").getAsLong() : 0;
            d.maxSeasons = a.has("maxSeasons") ? a.get("maxSeasons").getAsInt() : 24;
            d.recentLog = a.has("recentLog") ? a.get("recentLog").getAsString() : "";
            if (a.has("registeredSeasons")) {
                var rs = a.getAsJsonArray("registeredSeasons");
                for (int i = 0; i < rs.size(); i++) {
                    var o = rs.get(i).getAsJsonObject();
                    RegisteredSeason s = new RegisteredSeason();
                    s.season = o.get("season").getAsInt();
                    s.chapterId = o.get("chapterId").getAsString();
                    d.registeredSeasons.add(s);
                }
            }
        }
        // Lists whose keys were absent stay empty, never null.
        return d;
    }
}
