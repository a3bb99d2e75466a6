/*
 * Holds the cycle's schedule and flags as static fields, seeded from DEFAULTS when the class loads
 * and persisted together as one Data record in rotation_state.json. start works out the first run
 * time in the Berlin zone and arms the cycle. SeasonRotation's tick handler then reads these
 * fields, and after each step it moves the due time on via resetNextRotationFromNow. Code that
 * writes fields directly, as the scheduler does, calls save itself to persist them.
 */
package com.mg98.seasonquest.rotation;

import com.mg98.seasonquest.Log;
import com.mg98.seasonquest.state.SeasonState;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

/**
 * Zeitplan und Zustand des Season-Zyklus (config/seasonquest/rotation_state.json).
 * Wochentag und Uhrzeit gelten in Europe/Berlin, wie der Admin-Tab sie anzeigt.
 */
public final class RotationState {

    private static final String FILE = "rotation_state.json";
    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");

    /**
     * While false the tick handler returns at once, whatever the due time.
     */
    public static boolean running;
    /** Season, die zum naechsten Zeitpunkt startet (0 = keine). */
    public static int pendingStartSeason;
    /** Sanfter Stopp: die Season laeuft bis zur naechsten Rotation, dann endet der Zyklus. */
    public static boolean pendingStop;
    /**
     * Epoch milliseconds of the next step; set to 0 when a soft stop has ended the cycle.
     */
    public static long nextRotationAtMillis;
    public static int intervalDays;
    public static int intervalHours;
    public static DayOfWeek startDay;
    public static int startHour;
    public static int startMinute;

    /**
     * Mirrors every public field so Gson reads and writes the whole state as one JSON object.
     */
    private record Data(boolean running, int pendingStartSeason, boolean pendingStop, long nextRotationAtMillis,
                        int intervalDays, int intervalHours, DayOfWeek startDay, int startHour, int startMinute) {}

    // Standardwerte wie SeasonGuiData: 7 Tage, 0 Stunden, Freitag 18:00
    private static final Data DEFAULTS = new Data(false, 0, false, 0L, 7, 0, DayOfWeek.FRIDAY, 18, 0);

    static {
        // Defaults are applied at class load, so the fields hold usable values before load runs or
        // when no file exists.
        apply(DEFAULTS);
    }

    private RotationState() {}

    /** Startet den Zyklus: startSeason beginnt zum naechsten Wochentag/Uhrzeit, danach alle interval. */
    public static void start(int startSeason, DayOfWeek day, int hour, int minute, int days, int hours) {
        // Computed before any field changes. Example: called on a Friday at 19:00 for Friday
        // 18:00, it gives next week's Friday 18:00, while called at 17:00 it gives today's 18:00.
        long firstStart = nextOccurrence(day, hour, minute, ZonedDateTime.now(ZONE));
        startDay = day;
        startHour = hour;
        startMinute = minute;
        intervalDays = days;
        intervalHours = hours;
        // Clears an earlier soft stop, so the first due step starts this season instead of
        // rotating or ending.
        pendingStartSeason = startSeason;
        pendingStop = false;
        running = true;
        nextRotationAtMillis = firstStart;
        save();
        Log.info("[SeasonQuest] Zyklus gestartet: Season " + startSeason + " beginnt " + day + " " + hour + ":"
            + String.format("%02d", minute) + " (Europe/Berlin), Intervall " + days + " d " + hours + " h.");
    }

    /** Naechster Zeitpunkt von Wochentag und Uhrzeit nach now (nie now selbst). */
    private static long nextOccurrence(DayOfWeek day, int hour, int minute, ZonedDateTime now) {
        // nextOrSame keeps today when today is already the target day, and the clock time is then
        // replaced; a result that is not after now moves one week ahead. Hour must be 0–23 and
        // minute 0–59, or withHour/withMinute throw DateTimeException.
        ZonedDateTime next = now.with(TemporalAdjusters.nextOrSame(day))
            .withHour(hour).withMinute(minute).withSecond(0).withNano(0);
        if (!next.isAfter(now)) next = next.plusWeeks(1);
        return next.toInstant().toEpochMilli();
    }

    /** Haelt den Scheduler an. */
    public static void requestStop() {
        // Stops the scheduler and clears a pending soft stop. It saves nothing itself, which is
        // why the scheduler's soft-stop branch calls save afterwards.
        running = false;
        pendingStop = false;
        Log.info("[SeasonQuest] Zyklus gestoppt.");
    }

    /**
     * The cycle keeps running. The next due step ends the season instead of rotating, unless a
     * pending start exists, because the scheduler checks that first.
     */
    public static void requestSoftStop() {
        pendingStop = true;
        save();
        Log.info("[SeasonQuest] Zyklus endet mit der naechsten Rotation.");
    }

    /** Naechste Rotation = jetzt + Intervall. */
    public static void resetNextRotationFromNow() {
        // Measured from now, not from the old due time. Example: 2 days and 6 hours is 54 h =
        // 194,400,000 ms added to the current time.
        nextRotationAtMillis = System.currentTimeMillis() + Duration.ofDays(intervalDays).plusHours(intervalHours).toMillis();
        save();
    }

    public static void load() {
        // A missing or unreadable file keeps DEFAULTS.
        apply(SeasonState.readJson(FILE, Data.class, DEFAULTS));
    }

    public static void save() {
        SeasonState.writeJson(FILE, new Data(running, pendingStartSeason, pendingStop, nextRotationAtMillis,
            intervalDays, intervalHours, startDay, startHour, startMinute));
    }

    private static void apply(Data d) {
        running = d.running();
        pendingStartSeason = d.pendingStartSeason();
        pendingStop = d.pendingStop();
        nextRotationAtMillis = d.nextRotationAtMillis();
        intervalDays = d.intervalDays();
        intervalHours = d.intervalHours();
        startDay = d.startDay();
        startHour = d.startHour();
        startMinute = d.startMinute();
    }
}
