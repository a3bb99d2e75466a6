/*
 * Writes each log line with a timestamp to standard output and appends it to logs/seasonquest.log,
 * relative to the working directory. Warnings get a "WARN " prefix between the timestamp and the
 * message. Both public methods go through one synchronized writer, so lines from different threads
 * in this process don't interleave in the file.
 */
package com.mg98.seasonquest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Mod-Log: haengt jede Zeile mit Zeitstempel an logs/seasonquest.log an (der Admin-Tab zeigt
 * die letzten Zeilen, siehe SeasonGuiManager.readRecentLog) und gibt sie auf der Konsole aus.
 */
public final class Log {

    private static final Path LOG_FILE = Paths.get("logs/seasonquest.log");
    /**
     * Day and month with no year, then hour, minute and second; the admin tab shows these lines as
     * written.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM. HH:mm:ss");

    private Log() {}

    public static void info(String message) {
        write("", message);
    }

    public static void warn(String message) {
        write("WARN ", message);
    }

    private static synchronized void write(String level, String message) {
        String line = "[" + LocalDateTime.now().format(TIME) + "] " + level + message;
        System.out.println(line);
        try {
            // The logs folder is created on every write, so a deleted folder doesn't stop logging;
            // any IO failure goes only to standard error, and the line has already reached the
            // console.
            Files.createDirectories(LOG_FILE.getParent());
            Files.writeString(LOG_FILE, line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[SeasonQuest] Log nicht schreibbar: " + e.getMessage());
        }
    }
}
