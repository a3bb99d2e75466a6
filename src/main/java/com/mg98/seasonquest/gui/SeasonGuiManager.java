package com.mg98.seasonquest.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mg98.seasonquest.api.event.SeasonRankChangeEvent;
import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.rotation.RotationState;
import com.mg98.seasonquest.state.SeasonState;
import com.mg98.seasonquest.state.SeasonXpStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Manages season XP and state for the Season System.
 * Seasons are server-wide (synced via SeasonState), XP is per-player permanent.
 */
public class SeasonGuiManager {

    /**
     * The same key is used in the NeoForge persistent data and when reading the old KubeJS
     * compound, so both sources hold the value under one name.
     */
    private static final String SEASON_XP_KEY = "season_xp";

    /**
     * Reward tier XP thresholds (index = tier number - 1, value = XP required).
     * 10 Stufen insgesamt.
     */
    private static final int[] TIER_THRESHOLDS = {
        0, 4, 9, 16, 24, 34, 46, 60, 76, 95   // Tier 1-10
    };

    /** Rang-Namen, Index = Rang - 1. */
    private static final String[] TIER_NAMES = {
        "Iron", "Bronze", "Gold", "Platin", "Emerald",
        "Diamond", "Netherite", "Crystal", "Master", "Legend"
    };

    /** Coins pro Intervall je Rang. */
    private static final int[] TIER_COINS = {
        1, 2, 3, 4, 6,
        8, 10, 12, 14, 15
    };

    /** Hex colors (RGB, no #) per reward tier. */
    private static final int[] TIER_COLORS = {
        0xD7D7D7, // Iron - hellgrau
        0x8B5A2B, // Bronze - warmes Braun
        0xE1B400, // Gold - Gelb
        0x5FCFC9, // Platin - Tuerkis
        0x50C878, // Emerald - leuchtendes Gruen
        0x4FC3F7, // Diamond - hellblau
        0x8A93A6, // Netherite - schieferblau-grau
        0xC77DFF, // Crystal - violett
        0x2E7D32, // Master - tiefes Gruen
        0xFF8C00  // Legend - Orange
    };

    /** Spieler, die das Season-GUI gerade offen haben. */
    private static final Set<UUID> guiOpenPlayers = new HashSet<>();

    private SeasonGuiManager() {}

    public static void setGuiOpen(ServerPlayer player, boolean open) {
        if (open) {
            guiOpenPlayers.add(player.getUUID());
        } else {
            guiOpenPlayers.remove(player.getUUID());
        }
    }

    public static boolean isGuiOpen(UUID uuid) {
        return guiOpenPlayers.contains(uuid);
    }

    /**
     * Liest die XP des Spielers aus dem NeoForge persistentData.
     */
    public static int getSeasonXp(ServerPlayer player) {
        // The first read migrates the value. Once the key is written, this branch never runs again
        // for that player.
        var pd = player.getPersistentData();
        if (!pd.contains(SEASON_XP_KEY)) {
            int migrated = readFromKubeJsCompound(player);
            // A negative migrated value is stored as 0, so all stored XP starts non-negative.
            pd.putInt(SEASON_XP_KEY, Math.max(0, migrated));
            // Spieler-Namen mitziehen, damit die Hub-Ranglisten-Zeile lesbar
            // bleibt, bevor dieser Spieler seine erste echte XP-Aenderung hat.
            SeasonXpStore.recordXp(player.getUUID(), player.getName().getString(), Math.max(0, migrated));
        }
        return pd.getInt(SEASON_XP_KEY);
    }

    /**
     * Liest season_xp aus dem KubeJS persistentData Compound via Reflection.
     */
    private static int readFromKubeJsCompound(ServerPlayer player) {
        // Any reflection failure other than a missing field ends the search and falls through to
        // 0.
        try {
            Class<?> clazz = player.getClass();
            // Walks up the class hierarchy because the field may be declared on a superclass. When
            // Object's parent (null) is reached without a match, the result is 0.
            while (clazz != null) {
                try {
                    var f = clazz.getDeclaredField("kjs$persistentData");
                    f.setAccessible(true);
                    var tag = (CompoundTag) f.get(player);
                    return tag != null ? tag.getInt(SEASON_XP_KEY) : 0;
                } catch (NoSuchFieldException ignored) {
                    clazz = clazz.getSuperclass();
                }
            }
        } catch (Exception ignored) { }
        return 0;
    }

    /** Server side: override season XP; fires a rank change event when the tier changes. */
    public static void setSeasonXp(ServerPlayer player, int xp) {
        // This read comes before the write, so a first-time player is migrated first. The old rank
        // then reflects the migrated XP rather than 0.
        int alterRang = getRang(getSeasonXp(player));
        int clamped = Math.max(0, xp);
        player.getPersistentData().putInt(SEASON_XP_KEY, clamped);
        SeasonXpStore.recordXp(player.getUUID(), player.getName().getString(), clamped);
        int neuerRang = getRang(clamped);
        // Posted only after the new value is stored and recorded, and only when the tier actually
        // changes. XP changes within one tier fire nothing.
        if (neuerRang != alterRang) {
            NeoForge.EVENT_BUS.post(new SeasonRankChangeEvent(player, alterRang, neuerRang));
        }
    }

    /** Determine player's current tier (1-10). */
    public static int getRang(int xp) {
        // Any xp below every threshold, including negative xp, stays at tier 1.
        int tier = 1;
        // Scans from the highest threshold down, and the first one reached wins. TIER_THRESHOLDS
        // must stay ascending and as long as the name, coin and colour tables. Example: xp 20
        // passes 16 (index 3), giving tier 4; xp 24 gives tier 5.
        for (int i = TIER_THRESHOLDS.length - 1; i >= 0; i--) {
            if (xp >= TIER_THRESHOLDS[i]) { tier = i + 1; break; }
        }
        return tier;
    }

    public static int getRangCount() { return TIER_NAMES.length; }

    public static String getRangName(int rang) {
        // Out-of-range ranks clamp to the first or last entry, for example rank 0 gives "Iron" and
        // rank 99 gives "Legend". The same applies to coins and colours below.
        int i = Math.max(0, Math.min(TIER_NAMES.length - 1, rang - 1));
        return TIER_NAMES[i];
    }

    public static int getRangCoins(int rang) {
        int i = Math.max(0, Math.min(TIER_COINS.length - 1, rang - 1));
        return TIER_COINS[i];
    }

    public static int getRangColor(int rang) {
        int i = Math.max(0, Math.min(TIER_COLORS.length - 1, rang - 1));
        return TIER_COLORS[i];
    }

    /** Build a colored style for a reward tier. */
    public static Style getRangStyle(int rang) {
        return Style.EMPTY.withColor(TextColor.fromRgb(getRangColor(rang)));
    }

    /* ==================== Sync JSON builder ==================== */

    public static String buildSyncJson(ServerPlayer player) {
        JsonObject root = new JsonObject();

        // Own data
        int ownXp   = getSeasonXp(player);
        int ownRang = getRang(ownXp);
        root.addProperty("ownXp", ownXp);
        root.addProperty("ownRang", ownRang);
        root.addProperty("ownRangName", getRangName(ownRang));
        root.addProperty("ownCoinsPerInterval", getRangCoins(ownRang));

        // Progress to next tier (omitted when max tier reached)
        boolean maxTier = ownRang >= TIER_NAMES.length;
        root.addProperty("isMaxRang", maxTier);
        if (!maxTier) {
            // Index = tier - 1, so TIER_THRESHOLDS[ownRang] is the next tier's threshold and
            // [ownRang - 1] is the current one.
            int next      = TIER_THRESHOLDS[ownRang];
            int prev      = TIER_THRESHOLDS[ownRang - 1];
            root.addProperty("xpToNextRang", Math.max(0, next - ownXp));
            root.addProperty("nextRangName", getRangName(ownRang + 1));
            // Example: xp 20 at tier 4 gives prev 16 and next 24, so 4 * 100 / 8 = 50%, with 4 XP
            // to go. Math.max(1, ...) avoids dividing by zero if two thresholds are equal.
            int pct = Math.min(100, Math.max(0, ownXp - prev) * 100 / Math.max(1, next - prev));
            root.addProperty("rangProgressPercent", pct);
        }

        // Season state
        int currentSeason = SeasonState.currentWeek;
        root.addProperty("currentSeason", currentSeason);
        // Kapitel-ID der aktuellen Season; leer, solange keine Season laeuft (currentSeason=0).
        String currentChapterId = currentSeason > 0 ? SeasonRegistry.getChapterId(currentSeason) : null;
        // Sends "" instead of null when no season runs or the registry has no chapter for it.
        root.addProperty("currentSeasonChapterId", currentChapterId != null ? currentChapterId : "");
        // Naechste Rotation (epoch ms, 0 wenn die Automatik nicht laeuft) und anstehende Uebergaenge.
        root.addProperty("nextRotationAtMillis",
            RotationState.running
                ? RotationState.nextRotationAtMillis : 0L);
        root.addProperty("pendingStartSeason",
            RotationState.pendingStartSeason);
        root.addProperty("pendingStop", RotationState.pendingStop);

        // Saison-Leiter: alle registrierten Season-Nummern, die aktuelle markiert.
        JsonArray seasonLadder = new JsonArray();
        for (int number : SeasonRegistry.getAllSeasonNumbers()) {
            JsonObject en = new JsonObject();
            en.addProperty("season", number);
            en.addProperty("isCurrent", number == SeasonState.currentWeek);
            seasonLadder.add(en);
        }
        root.add("seasonLadder", seasonLadder);

        // Leaderboard (all players)
        JsonArray leaderboard = new JsonArray();
        List<PlayerXpEntry> allEntries = collectSortedPlayerXp();

        // Ranks follow list position, so equal XP still gets distinct ranks, ordered by who
        // reached it first.
        int rank = 1;
        for (PlayerXpEntry e : allEntries) {
            JsonObject entry = new JsonObject();
            entry.addProperty("rank", rank++);
            entry.addProperty("name", e.name);
            entry.addProperty("xp", e.xp);
            entry.addProperty("rang", getRang(e.xp));
            entry.addProperty("rangName", getRangName(getRang(e.xp)));
            entry.addProperty("isYou", e.uuid.equals(player.getUUID()));
            leaderboard.add(entry);
        }
        root.add("leaderboard", leaderboard);

        // Admin console
        boolean isAdmin = player.hasPermissions(4);
        root.addProperty("isAdmin", isAdmin);
        if (isAdmin) {
            JsonObject admin = new JsonObject();
            admin.addProperty("cycleRunning", RotationState.running);
            admin.addProperty("intervalDays", RotationState.intervalDays);
            admin.addProperty("intervalHours", RotationState.intervalHours);
            admin.addProperty("startDay", RotationState.startDay.name());
            admin.addProperty("startHour", RotationState.startHour);
            admin.addProperty("startMinute", RotationState.startMinute);
            admin.addProperty("nextRotationAtMillis", RotationState.nextRotationAtMillis);
            admin.addProperty("pendingStartSeason", RotationState.pendingStartSeason);
            admin.addProperty("pendingStop", RotationState.pendingStop);

            JsonArray registeredSeasons = new JsonArray();
            for (var e : SeasonRegistry.getAllEntries().entrySet()) {
                JsonObject en = new JsonObject();
                en.addProperty("season", e.getKey());
                en.addProperty("chapterId", e.getValue());
                registeredSeasons.add(en);
            }
            admin.add("registeredSeasons", registeredSeasons);
            // Returns the last 15 log lines, or "" if the file is missing or unreadable.
            admin.addProperty("recentLog", readRecentLog(15));
            admin.addProperty("maxSeasons", 24);
            root.add("admin", admin);
        }

        return root.toString();
    }

    /* ==================== Season-XP-Rangliste als Hub-Daten ==================== */

    private static final int HUB_TOP_LIMIT = 50;

    /** Snapshot eines SeasonXpStore-Eintrags. */
    private record PlayerXpEntry(UUID uuid, String name, int xp, long reachedAtMillis) {}

    /** Alle Spieler mit XP aus SeasonXpStore als record-Liste (nicht sortiert). */
    private static List<PlayerXpEntry> collectAllPlayerXp() {
        List<PlayerXpEntry> all = new ArrayList<>();
        for (var entry : SeasonXpStore.getAll().entrySet()) {
            var e = entry.getValue();
            all.add(new PlayerXpEntry(entry.getKey(), e.name(), e.xp(), e.reachedAtMillis()));
        }
        return all;
    }

    /** Alle Spieler mit XP (offline und online), absteigend nach XP sortiert, bei Gleichstand
     *  wer die XP frueher erreicht hat. Shared by buildSyncJson and buildHubTopJson. */
    private static List<PlayerXpEntry> collectSortedPlayerXp() {
        List<PlayerXpEntry> all = collectAllPlayerXp();
        // Higher XP first. On equal XP, the smaller reachedAtMillis (earlier) comes first.
        all.sort((a, b) -> {
            int byXp = Integer.compare(b.xp, a.xp);
            if (byXp != 0) return byXp;
            return Long.compare(a.reachedAtMillis, b.reachedAtMillis);
        });
        return all;
    }

    /**
     * Top-Rangliste fuer die Hub-Kachel: Season-XP aller bisher gesehenen
     * Spieler, offline und online.
     */
    public static String buildHubTopJson(ServerPlayer player) {
        List<PlayerXpEntry> sorted = collectSortedPlayerXp();

        JsonArray entries = new JsonArray();
        boolean selfIncluded = false;
        // Example: a player ranked 73 gets the top 50 rows plus their own row with rank 73.
        for (int i = 0; i < sorted.size(); i++) {
            PlayerXpEntry e = sorted.get(i);
            boolean isYou = e.uuid.equals(player.getUUID());
            if (i < HUB_TOP_LIMIT) {
                entries.add(hubEntryJson(i + 1, e, isYou));
                if (isYou) selfIncluded = true;
            } else if (isYou && !selfIncluded) {
                // Spieler außerhalb der Top 50 kriegt noch seine eigene Zeile angehängt.
                entries.add(hubEntryJson(i + 1, e, true));
                // After the player's own row is added, no further entries can be added, so the
                // loop stops.
                break;
            }
        }

        JsonObject root = new JsonObject();
        root.add("entries", entries);
        return root.toString();
    }

    private static JsonObject hubEntryJson(int rank, PlayerXpEntry e, boolean isYou) {
        JsonObject o = new JsonObject();
        o.addProperty("rank", rank);
        o.addProperty("name", e.name);
        o.addProperty("value", formatGroupedNumber(e.xp) + " XP");
        o.addProperty("self", isYou);
        return o;
    }

    /** Tausender-Trenner mit Punkt, z.B. "3.142 XP". */
    private static String formatGroupedNumber(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Inserts a dot before every remaining group of three digits. Example: 1234567 becomes
            // "1.234.567", 3142 becomes "3.142", and 999 is unchanged.
            if (i > 0 && (digits.length() - i) % 3 == 0) sb.append('.');
            sb.append(digits.charAt(i));
        }
        // Groups the absolute value and puts the sign back in front, so -3142 becomes "-3.142".
        return (value < 0 ? "-" : "") + sb;
    }

    private static String readRecentLog(int lines) {
        try {
            // The path is relative to the server's working directory.
            Path logFile = Paths.get("logs/seasonquest.log");
            if (!Files.exists(logFile)) return "";
            List<String> all = Files.readAllLines(logFile);
            int from = Math.max(0, all.size() - lines);
            return String.join("\n", all.subList(from, all.size()));
        } catch (Exception e) { return ""; }
    }
}
