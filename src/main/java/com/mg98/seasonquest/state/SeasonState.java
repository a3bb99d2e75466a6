/*
 * Holds the active season number and provides the JSON helpers every state store uses. All file
 * names resolve under config/seasonquest, relative to the working directory, and one
 * pretty-printing Gson instance handles them. Reads fall back to a default supplied by the caller.
 * Failed reads and writes are logged as warnings instead of thrown.
 */
package com.mg98.seasonquest.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mg98.seasonquest.Log;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serverweiter Season-Zustand: die aktive Season (0 = keine).
 * Alle Zustandsdateien liegen als JSON unter config/seasonquest/ (readJson/writeJson).
 */
public final class SeasonState {

    private static final Path STATE_DIR = Paths.get("config/seasonquest");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "season_state.json";

    /** Aktive Season-Nummer, 0 = keine Season aktiv. */
    public static int currentWeek = 0;

    private record Data(int currentWeek) {}

    private SeasonState() {}

    public static void load() {
        // A missing or unreadable file gives Data(0), so no season is active.
        currentWeek = readJson(FILE, Data.class, new Data(0)).currentWeek();
    }

    public static void save() {
        writeJson(FILE, new Data(currentWeek));
    }

    /** Liest config/seasonquest/&lt;file&gt;; fehlt sie oder ist sie unlesbar, gilt der Fallback. */
    public static <T> T readJson(String file, Type type, T fallback) {
        Path path = STATE_DIR.resolve(file);
        // A missing file is normal on first start and logs nothing; only parse or IO errors warn.
        if (!Files.exists(path)) return fallback;
        try {
            T value = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), type);
            // Gson returns null for empty content, which also yields the fallback.
            return value != null ? value : fallback;
        } catch (Exception e) {
            Log.warn("[SeasonQuest] " + path + " nicht lesbar, Standardwerte: " + e.getMessage());
            return fallback;
        }
    }

    /** Schreibt den Wert als JSON nach config/seasonquest/&lt;file&gt;. */
    public static void writeJson(String file, Object value) {
        try {
            Files.createDirectories(STATE_DIR);
            // Rewrites the whole file each time; the folder is created first, so the first save
            // works on a fresh server.
            Files.writeString(STATE_DIR.resolve(file), GSON.toJson(value), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.warn("[SeasonQuest] " + file + " nicht speicherbar: " + e.getMessage());
        }
    }
}
