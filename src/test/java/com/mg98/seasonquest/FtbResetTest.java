/*
 * Drives the admin tab through scripted input to check that the chapter reset clears the example
 * chapter for every team and logs it. A missing season or an unknown chapter must abort with the
 * matching warning and leave progress untouched. The admin log must show only the most recent
 * fifteen lines.
 */
package com.mg98.seasonquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.rotation.SeasonRotation;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import launcher.Launcher;

import org.junit.jupiter.api.Test;

/** Kapitel-Reset und Log im Admin-Tab. */
class FtbResetTest extends SeasonTestBase {

    /**
     * True only if every team has the example chapter completed; the second test shows this holds
     * before any reset.
     */
    private static boolean everyTeamHasChapter() {
        return ServerQuestFile.INSTANCE.getAllTeamData().stream()
            .allMatch(t -> t.completed.contains(Launcher.EXAMPLE_CHAPTER_ID));
    }

    private static String resetAndShowLog() {
        // Opens the GUI, switches to Admin, scrolls down to reach the button and clicks it, then
        // ticks 20 so the screen resyncs; command output and screen text are joined for the
        // checks.
        String out = run("/season", "click Admin", "scroll 300 200 -30", "click Reset season chapters", "tick 20");
        return out + screen();
    }

    @Test
    void resetClearsSeasonChapterForEveryTeamAndLogsIt() {
        SeasonRegistry.addOrUpdate(1, QuestObjectBase.getCodeString(Launcher.EXAMPLE_CHAPTER_ID));
        SeasonRotation.setActiveWeek(1, server);
        run("join Alex");
        assertTrue(everyTeamHasChapter());

        String out = resetAndShowLog();
        // Two teams exist once Alex has joined, matching the count of 2 in the expected log line.
        assertEquals(2, ServerQuestFile.INSTANCE.getAllTeamData().size());
        for (TeamData team : ServerQuestFile.INSTANCE.getAllTeamData()) {
            assertFalse(team.completed.contains(Launcher.EXAMPLE_CHAPTER_ID));
            assertTrue(out.contains("reset for team " + team.name), out);
        }
        // Expects the admin log entry, after its screen position and bracketed timestamp, with the
        // chapter id, season 1, the count of 2 and the requesting player Dev.
        assertTrue(out.matches("(?s).*\\d+,\\d+ +\\[[^\\]]+\\] \\[SeasonQuest\\] Kapitel 1A2B3C4D5E6F7081 \\(Season 1\\) fuer 2 Teams zurueckgesetzt von Dev\\..*"), out);
    }

    @Test
    void resetWithoutSeasonOrWithUnknownChapterResetsNothing() {
        assertTrue(resetAndShowLog().contains("Kapitel-Reset abgebrochen: keine Season aktiv."));
        assertTrue(everyTeamHasChapter());
        run("close");

        // The id has no matching chapter in the quest file, so the second abort path is taken.
        SeasonRegistry.addOrUpdate(2, "FFFF");
        SeasonRotation.setActiveWeek(2, server);
        assertTrue(resetAndShowLog().contains("Kapitel FFFF von Season 2 nicht in FTB Quests."));
        assertTrue(everyTeamHasChapter());
    }

    @Test
    void adminLogShowsTheLastFifteenLines() {
        for (int i = 1; i <= 20; i++) Log.info("Zeile " + i);
        run("/season", "click Admin", "scroll 300 200 -30");
        String admin = screen();
        assertFalse(admin.contains("Zeile 5\n"), admin);
        assertTrue(admin.contains("Zeile 6\n") && admin.contains("Zeile 20\n"), admin);
    }
}
