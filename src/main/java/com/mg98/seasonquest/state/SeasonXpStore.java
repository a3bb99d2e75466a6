package com.mg98.seasonquest.state;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Season-XP aller bisher gesehenen Spieler, online und offline, fuer Rangliste und Hub.
 * reachedAtMillis = wann der Spieler diesen XP-Stand erreicht hat (Gleichstand: frueher zuerst).
 */
public final class SeasonXpStore {

    private static final String FILE = "season_xp.json";

    public record Entry(String name, int xp, long reachedAtMillis) {}

    private static final Map<UUID, Entry> ENTRIES = new HashMap<>();

    private SeasonXpStore() {}

    /** Merkt Name und XP; der Zeitstempel bleibt, solange sich die XP nicht aendern. */
    public static void recordXp(UUID uuid, String name, int xp) {
        Entry old = ENTRIES.get(uuid);
        // Example: 5 XP recorded at t1 followed by 5 again keeps t1, while 6 takes the current
        // time. The name is always replaced.
        long reachedAt = old != null && old.xp() == xp ? old.reachedAtMillis() : System.currentTimeMillis();
        ENTRIES.put(uuid, new Entry(name, xp, reachedAt));
        // Every call rewrites the whole file.
        save();
    }

    public static Map<UUID, Entry> getAll() {
        // A read-only live view.
        return Collections.unmodifiableMap(ENTRIES);
    }

    public static void load() {
        ENTRIES.clear();
        ENTRIES.putAll(SeasonState.readJson(FILE, new TypeToken<Map<UUID, Entry>>() {}.getType(), Map.<UUID, Entry>of()));
    }

    private static void save() {
        SeasonState.writeJson(FILE, ENTRIES);
    }
}
