/*
 * Keeps the season-number-to-chapter-id map in memory and persists it to season_registry.json
 * through SeasonState's JSON helpers. Every effective change is saved at once, and load replaces
 * the whole map. The TreeMap keeps keys ascending, which rotation relies on when it picks the next
 * higher season and wraps to the lowest.
 */
package com.mg98.seasonquest.ftb;

import com.google.gson.reflect.TypeToken;
import com.mg98.seasonquest.Log;
import com.mg98.seasonquest.state.SeasonState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Registrierte Seasons: Season-Nummer → FTB-Kapitel-ID (hex), nach Nummer sortiert. */
public final class SeasonRegistry {

    private static final String FILE = "season_registry.json";

    private static final TreeMap<Integer, String> CHAPTERS = new TreeMap<>();

    private SeasonRegistry() {}

    /** Kapitel-ID der Season oder null, wenn sie nicht registriert ist. */
    public static String getChapterId(int season) {
        return CHAPTERS.get(season);
    }

    /**
     * Returns an ascending copy, so callers can keep the list while the registry changes.
     */
    public static List<Integer> getAllSeasonNumbers() {
        return new ArrayList<>(CHAPTERS.keySet());
    }

    /**
     * A read-only view rather than a copy: later additions and removals show through it.
     */
    public static Map<Integer, String> getAllEntries() {
        return Collections.unmodifiableMap(CHAPTERS);
    }

    /**
     * An existing season is overwritten. The id isn't checked against FTB here, so an unknown id
     * only shows up when a chapter reset is attempted.
     */
    public static void addOrUpdate(int season, String chapterId) {
        CHAPTERS.put(season, chapterId);
        save();
        Log.info("[SeasonQuest] Season " + season + " registriert mit Kapitel " + chapterId + ".");
    }

    public static void remove(int season) {
        // Removing an unregistered season writes no file and logs nothing.
        if (CHAPTERS.remove(season) == null) return;
        save();
        Log.info("[SeasonQuest] Season " + season + " entfernt.");
    }

    public static void load() {
        CHAPTERS.clear();
        // Clearing first means a missing or unreadable file leaves an empty registry, not stale
        // entries. The TypeToken keeps the Integer key type through Gson.
        CHAPTERS.putAll(SeasonState.readJson(FILE, new TypeToken<Map<Integer, String>>() {}.getType(), Map.<Integer, String>of()));
    }

    private static void save() {
        SeasonState.writeJson(FILE, CHAPTERS);
    }
}
