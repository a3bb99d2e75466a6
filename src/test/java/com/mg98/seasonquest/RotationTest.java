/*
 * Tests the rotation cycle through the admin tab and directly through RotationState. The form path
 * covers a failed start payload and a valid start with clamped form values. The tests check the
 * waiting display, the pending start, alternation between two registered seasons and the
 * one-interval rescheduling. They also cover rotate now, soft and hard stops, and scheduler
 * guards: a stopped cycle, a future due time and an empty registry.
 */
package com.mg98.seasonquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.network.SeasonNetworking;
import com.mg98.seasonquest.rotation.RotationState;
import com.mg98.seasonquest.rotation.SeasonRotation;
import com.mg98.seasonquest.state.SeasonState;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Zyklus starten, harter und sanfter Stopp, Jetzt-Rotieren und die Zweige des Zyklus-Schedulers. */
class RotationTest extends SeasonTestBase {

    @BeforeEach
    void twoSeasons() {
        // Every test starts with seasons 1 and 2 registered, so rotation alternates between them.
        SeasonRegistry.addOrUpdate(1, "AAAA");
        SeasonRegistry.addOrUpdate(2, "BBBB");
    }

    /** Die Zeit ist gekommen: ein Tick loest den faelligen Schritt aus. */
    private static void timeComes() {
        // Setting the due time 1 ms in the past makes the next tick act exactly once, whatever the
        // planned time.
        RotationState.nextRotationAtMillis = System.currentTimeMillis() - 1;
        run("tick 1");
    }

    private static void assertNextRotationInAbout(Duration interval) {
        long expected = System.currentTimeMillis() + interval.toMillis();
        // Allows five seconds of slack for time passing between the step and the check.
        assertTrue(Math.abs(RotationState.nextRotationAtMillis - expected) < 5_000, "next rotation " + RotationState.nextRotationAtMillis);
    }

    @Test
    void startCyclePlansStartSeasonThenRotatesThroughRegisteredSeasons() {
        run("/season", "click Admin", "scroll 300 200 -30");
        // Sends the start payload straight to the server handler. The lowercase day name has no
        // DayOfWeek constant, so the cycle stays stopped and the admin screen shows the error.
        PayloadRegistrar.TO_SERVER.get(SeasonNetworking.AdminStartCyclePayload.TYPE)
            .receive(new SeasonNetworking.AdminStartCyclePayload(1, "friday", 18, 0, 7, 0), player("Dev"));
        assertFalse(RotationState.running);
        assertTrue(screen().contains("Zyklus nicht gestartet: No enum constant java.time.DayOfWeek.friday"), screen());

        // Erases the form defaults and types hour 99, minute 15, 2 days and 6 hours; the day stays
        // at the Friday default.
        run("/season", "click Admin", "scroll 300 200 -20", "click Hour", "type \\b\\b99", "click Min", "type \\b15",
            "click Days", "type \\b2", "click Hours", "type \\b6", "click Start", "tick 20");
        assertTrue(RotationState.running);
        assertEquals(1, RotationState.pendingStartSeason);
        assertEquals(0, SeasonState.currentWeek);
        ZonedDateTime start = Instant.ofEpochMilli(RotationState.nextRotationAtMillis).atZone(ZoneId.of("Europe/Berlin"));
        assertEquals(DayOfWeek.FRIDAY, start.getDayOfWeek());
        assertEquals(23, start.getHour()); // 99 vom Formular auf 23 begrenzt
        assertEquals(15, start.getMinute());
        // The first start is the next Friday occurrence, so it lies after now and within a week.
        assertTrue(start.toInstant().isAfter(Instant.now()) && start.toInstant().isBefore(Instant.now().plus(Duration.ofDays(7))));
        run("scroll 300 200 3");
        String admin = screen();
        assertTrue(admin.contains("Cycle: Waiting for start"), admin);
        // The display uses day and month with hour and minute in the Berlin zone, the same instant
        // as the stored due time.
        assertTrue(admin.contains("Season 1 starts on " + start.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM. HH:mm"))), admin);
        assertTrue(admin.contains("Season 1 starts in"), admin);

        Duration interval = Duration.ofDays(2).plusHours(6);
        // The first due step starts pending season 1 and clears it; the next steps rotate 1 to 2,
        // then wrap 2 to 1, each rescheduled 2 d 6 h from now.
        timeComes();
        assertEquals(1, SeasonState.currentWeek);
        assertEquals(0, RotationState.pendingStartSeason);
        assertNextRotationInAbout(interval);
        timeComes();
        assertEquals(2, SeasonState.currentWeek);
        timeComes();
        assertEquals(1, SeasonState.currentWeek);
        assertNextRotationInAbout(interval);
    }

    @Test
    void rotateNowSoftStopAndHardStop() {
        RotationState.start(1, DayOfWeek.MONDAY, 10, 0, 7, 0);
        timeComes();
        // Rotate now moves from season 1 to 2 and restarts the seven-day interval from the moment
        // of the click.
        run("/season", "click Admin", "scroll 300 200 -20", "click Rotate now");
        assertEquals(2, SeasonState.currentWeek);
        assertNextRotationInAbout(Duration.ofDays(7));

        // The soft stop keeps season 2 running until the next due step, which ends it and stops
        // the cycle.
        run("click Stop after season", "tick 20");
        assertTrue(RotationState.pendingStop);
        assertTrue(screen().contains("Season 2 runs until"), screen());
        timeComes();
        assertEquals(0, SeasonState.currentWeek);
        assertFalse(RotationState.running);

        // Harter Stopp mit anstehendem Start: nur der Start entfaellt
        SeasonRotation.setActiveWeek(1, server);
        RotationState.start(2, DayOfWeek.MONDAY, 10, 0, 7, 0);
        run("tick 20", "click Stop cycle");
        assertFalse(RotationState.running);
        assertEquals(0, RotationState.pendingStartSeason);
        assertEquals(1, SeasonState.currentWeek);

        // Harter Stopp im laufenden Zyklus: die Season endet sofort
        RotationState.start(2, DayOfWeek.MONDAY, 10, 0, 7, 0);
        timeComes();
        run("tick 20", "click Stop cycle");
        assertEquals(0, SeasonState.currentWeek);
        assertFalse(RotationState.running);
        // The hard stop also zeroes the due time, as the scheduler's soft-stop branch does.
        assertEquals(0L, RotationState.nextRotationAtMillis);
    }

    @Test
    void schedulerWaitsForRunningAndDueTimeAndSkipsEmptyRegistry() {
        SeasonRotation.setActiveWeek(1, server);
        // The cycle isn't running here, so a past due time changes nothing.
        RotationState.nextRotationAtMillis = System.currentTimeMillis() - 1;
        run("tick 1");
        assertEquals(1, SeasonState.currentWeek);

        // The start is set for the next Monday 10:00, in the future, so a tick keeps season 2
        // pending.
        RotationState.start(2, DayOfWeek.MONDAY, 10, 0, 7, 0);
        run("tick 1");
        assertEquals(1, SeasonState.currentWeek);
        assertEquals(2, RotationState.pendingStartSeason);

        // The first due step starts season 2. With both registrations removed, the next step logs
        // a skip and season 2 stays active.
        timeComes();
        SeasonRegistry.remove(1);
        SeasonRegistry.remove(2);
        timeComes();
        assertEquals(2, SeasonState.currentWeek);
    }
}
