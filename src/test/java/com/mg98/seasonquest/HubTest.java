/*
 * Checks the hub leaderboard of season XP: ordering, dot thousands grouping and the "<" marker on
 * the viewer's own line. It also checks the season screen's back button, which opens the hub and
 * marks the season GUI closed. Only the top fifty are listed, plus the viewer's own line with its
 * true rank when the viewer falls outside them.
 */
package com.mg98.seasonquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg98.buddelgui.client.HubScreen;
import com.mg98.seasonquest.gui.SeasonGuiManager;
import com.mg98.seasonquest.state.SeasonXpStore;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** BuddelGUI-Hub-Rangliste und die Top-50-Regel. */
class HubTest extends SeasonTestBase {

    @Test
    void hubShowsSeasonXpRankingAndBackButtonOpensIt() {
        run("join Bob", "claim season_xp");
        SeasonGuiManager.setSeasonXp(player("Bob"), 3142);
        run("hub");
        String hub = screen();
        assertTrue(hub.contains("Season XP\n"), hub);
        // Bob's 3142 XP shows as "3.142"; Dev's single claim gives 1 XP, and "<" marks the viewing
        // player.
        assertTrue(hub.contains("#1 Bob  3.142 XP\n") && hub.contains("#2 Dev  1 XP  <\n"), hub);

        run("/season", "clickat 126 65");
        assertInstanceOf(HubScreen.class, openScreen());
        assertFalse(SeasonGuiManager.isGuiOpen(player("Dev").getUUID()));
    }

    @Test
    void ownLineIsAppendedWithTrueRankOutsideTopFifty() {
        // Fifty-five others hold 10 to 64 XP, and Dev's one claim ranks 56th. P54 to P5 fill the
        // top fifty, 64 down to 15, so P5 is #50 and the 51st line is Dev's own.
        for (int i = 0; i < 55; i++) SeasonXpStore.recordXp(UUID.randomUUID(), "P" + i, 10 + i);
        run("claim season_xp", "hub");
        String hub = screen();
        assertEquals(51, hub.lines().filter(l -> l.contains(" #")).count(), hub);
        assertTrue(hub.contains("#50 P5  15 XP\n") && hub.contains("#56 Dev  1 XP  <\n"), hub);

        // Once Dev leads, the own line is already among the fifty, so no extra line is added.
        SeasonGuiManager.setSeasonXp(player("Dev"), 1000);
        run("hub");
        assertEquals(50, screen().lines().filter(l -> l.contains(" #")).count());
        assertFalse(screen().contains("#51"));
        assertTrue(screen().contains("#1 Dev  1.000 XP  <\n"));
    }
}
