/*
 * Runs the season mod end to end through launcher console lines, then checks the screen text and
 * the static fields of SeasonState, SeasonRegistry and RotationState. Each test starts in a fresh
 * world where Dev is op, while players added by join lines get permission level 0, which the last
 * test relies on. The registry test follows each Add or Remove with twenty ticks before asserting.
 * The restart test stops and starts the server so that only what was written under config can
 * carry state across.
 */
package com.mg98.seasonquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.gui.SeasonGuiManager;
import com.mg98.seasonquest.network.SeasonNetworking;
import com.mg98.seasonquest.rotation.RotationState;
import com.mg98.seasonquest.rotation.SeasonRotation;
import com.mg98.seasonquest.state.SeasonState;
import com.mg98.seasonquest.state.SeasonXpStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import launcher.Launcher;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Rangliste, Seasons registrieren und aktivieren, Zustand nach Neustart und Admin-Pakete ohne Rechte. */
class SeasonStateTest extends SeasonTestBase {

    @Test
    void leaderboardGroupsByRankOrdersByXpAndScrollsToOwnGroup() throws Exception {
        // Twenty players who never join, Legend0 to Legend19 with 100 to 119 S-XP, fill the Legend
        // group that the first view must not show.
        for (int i = 0; i < 20; i++) SeasonXpStore.recordXp(UUID.randomUUID(), "Legend" + i, 100 + i);
        run("join Alex", "join Bob", "join Cara");
        SeasonGuiManager.setSeasonXp(player("Alex"), 5);
        // Alex and Bob both end on 5 S-XP; the pause makes Bob reach it later, and the expected
        // board puts Alex, who got there first, above Bob.
        Thread.sleep(5);
        SeasonGuiManager.setSeasonXp(player("Bob"), 5);
        SeasonGuiManager.setSeasonXp(player("Cara"), 8);

        run("/season");
        String board = screen();
        // The board opens at Dev's own group, so the Legend heading stays off screen until the
        // scroll below.
        assertFalse(board.contains("══ Legend ══"), board);
        // (?s) lets the dots cross line ends, so the pattern checks order across screen lines:
        // Cara with 8 before the tied Alex and Bob, all under Bronze, then Dev with 0 under Iron,
        // marked as you.
        assertTrue(board.matches("(?s).*══ Bronze ══.*#1 Cara - 8 S-XP.*#2 Alex - 5 S-XP.*#3 Bob - 5 S-XP.*══ Iron ══.*#1 Dev - 0 S-XP \\(you\\).*"), board);

        // Scrolling by 50 with the pointer at 300,200 brings the Legend group into view, headed by
        // Legend19 with 100 + 19 = 119 S-XP.
        run("scroll 300 200 50");
        assertTrue(screen().matches("(?s).*══ Legend ══.*#1 Legend19 - 119 S-XP.*"), screen());
    }

    @Test
    void adminRegistersUpdatesAndRemovesSeasons() {
        // Before BBBB is typed, Season 1 is clicked and four backspaces are sent, and the new
        // chapter still ends up as season 2.
        run("/season", "click Admin", "click Chapter ID", "type AAAA", "click Add", "tick 20",
            "click Season 1", "click Chapter ID", "type \\b\\b\\b\\bBBBB", "click Add", "tick 20");
        assertEquals(Map.of(1, "AAAA", 2, "BBBB"), SeasonRegistry.getAllEntries());
        assertTrue(screen().contains("Season 2 (chapter BBBB)"), screen());

        // An Add with the box backspaced to nothing leaves the registry as it was.
        run("click Chapter ID", "type \\b\\b\\b\\b", "click Add", "tick 20");
        assertEquals(Map.of(1, "AAAA", 2, "BBBB"), SeasonRegistry.getAllEntries());

        // Only season 1 is left afterwards, so this Remove takes out season 2.
        run("click Season 1", "click Remove", "tick 20");
        assertEquals(Map.of(1, "AAAA"), SeasonRegistry.getAllEntries());
        assertFalse(screen().contains("(chapter BBBB)"), screen());

        // The freed number is reused: the next chapter becomes season 2 again, not 3.
        run("click Chapter ID", "type CCCC", "click Add", "tick 20");
        assertEquals(Map.of(1, "AAAA", 2, "CCCC"), SeasonRegistry.getAllEntries());
    }

    @Test
    void adminActivatesAndDeactivatesSeason() {
        SeasonRegistry.addOrUpdate(1, "AAAA");
        SeasonRegistry.addOrUpdate(2, "BBBB");
        // With two seasons registered and none active, Activate makes season 1 current, as week 1.
        run("/season", "click Admin", "click Activate");
        assertEquals(1, SeasonState.currentWeek);
        assertTrue(screen().contains("Season 1/2"), screen());
        assertTrue(screen().contains("▶ Season 1 (chapter AAAA)"), screen());
        run("click Season");
        // screenText prints each drawn string after its x,y position, so this matches a string
        // that is exactly Season 1, such as "  10,20   Season 1".
        assertTrue(screen().matches("(?s).*\\d+,\\d+ +Season 1\n.*"), screen());

        run("click Admin", "click Deactivate");
        // Deactivate sets the current week back to 0, which the screen shows as No active season.
        assertEquals(0, SeasonState.currentWeek);
        assertTrue(screen().contains("No active season"), screen());
    }

    @Test
    void stateSurvivesServerRestart() throws Exception {
        SeasonRegistry.addOrUpdate(1, "AAAA");
        SeasonRotation.setActiveWeek(1, server);
        // After the restart the test checks the first, second and last arguments: pending start
        // season 1, Monday and a 12-hour interval.
        RotationState.start(1, DayOfWeek.MONDAY, 8, 30, 3, 12);
        // Each season_xp claim is worth one S-XP: Alex claims once and Dev twice, which the
        // restart checks as 1 and 2.
        run("join Alex", "claim Alex season_xp", "claim season_xp", "claim season_xp");
        Launcher.stopServer();

        // Ohne die Dateien startet alles leer: der Zustand kommt wirklich von der Platte.
        Files.move(Path.of("config"), Path.of("config-saved"));
        Launcher.startServer();
        assertEquals(0, SeasonState.currentWeek);
        assertTrue(SeasonRegistry.getAllEntries().isEmpty());
        assertFalse(RotationState.running);
        // The empty start wrote a new config folder; it must be deleted before the move back,
        // since Files.move fails when the target exists.
        Launcher.stopServer();
        deleteTree(Path.of("config"));
        Files.move(Path.of("config-saved"), Path.of("config"));

        // Reassigned so player() looks up Dev on the new server.
        server = Launcher.startServer();
        assertEquals(1, SeasonState.currentWeek);
        assertEquals(Map.of(1, "AAAA"), SeasonRegistry.getAllEntries());
        assertTrue(RotationState.running);
        assertEquals(1, RotationState.pendingStartSeason);
        assertEquals(DayOfWeek.MONDAY, RotationState.startDay);
        assertEquals(12, RotationState.intervalHours);
        assertEquals(2, SeasonGuiManager.getSeasonXp(player("Dev")));
        run("/season");
        assertTrue(screen().contains("#1 Dev - 2 S-XP (you)"), screen());
        assertTrue(screen().contains("#2 Alex - 1 S-XP"), screen());
    }

    @Test
    void adminPayloadsFromNonOpChangeNothing() {
        SeasonRegistry.addOrUpdate(1, "AAAA");
        SeasonRegistry.addOrUpdate(2, "BBBB");
        SeasonRotation.setActiveWeek(1, server);
        RotationState.start(2, DayOfWeek.FRIDAY, 18, 0, 7, 0);
        // Kept to prove afterwards that no payload moved the next rotation time.
        long next = RotationState.nextRotationAtMillis;
        // Alex joins with permission level 0, so he is not op.
        run("join Alex");

        List<CustomPacketPayload> payloads = List.of(new SeasonNetworking.AdminSetSeasonPayload(2),
            new SeasonNetworking.AdminRotateNowPayload(), new SeasonNetworking.AdminResetChaptersPayload(),
            new SeasonNetworking.AdminStartCyclePayload(1, "MONDAY", 1, 1, 1, 1), new SeasonNetworking.AdminStopCyclePayload(),
            new SeasonNetworking.AdminSoftStopCyclePayload(), new SeasonNetworking.AdminAddSeasonPayload(3, "CCCC"),
            new SeasonNetworking.AdminRemoveSeasonPayload(1), new SeasonNetworking.AdminDeactivateSeasonPayload());
        // Each payload goes straight to the server handler registered for its type, as if Alex had
        // sent it, without the admin screen; every assertion below expects the setup values
        // unchanged.
        for (CustomPacketPayload p : payloads) PayloadRegistrar.TO_SERVER.get(p.type()).receive(p, player("Alex"));

        assertEquals(1, SeasonState.currentWeek);
        assertEquals(Map.of(1, "AAAA", 2, "BBBB"), SeasonRegistry.getAllEntries());
        assertTrue(RotationState.running);
        assertFalse(RotationState.pendingStop);
        assertEquals(2, RotationState.pendingStartSeason);
        assertEquals(next, RotationState.nextRotationAtMillis);
    }
}
