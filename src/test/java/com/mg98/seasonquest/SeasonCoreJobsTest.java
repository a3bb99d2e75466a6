/*
 * Covers the season core: XP from FTB rewards tagged season_xp, rank-up broadcasts and the rank
 * change event. It also covers the rank API's names and colours, and the coin timer paying each
 * online player by rank. The last checks are /season opening a screen that resyncs every 20 ticks
 * until closed, and the hotkey sending /season.
 */
package com.mg98.seasonquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg98.seasonquest.api.SeasonRankAPI;
import com.mg98.seasonquest.api.event.SeasonRankChangeEvent;
import com.mg98.seasonquest.gui.SeasonGuiManager;
import com.mg98.seasonquest.gui.SeasonGuiScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/** XP aus FTB-Belohnungen, Rang-Event, API, Coin-Timer, /season mit Sync, Hotkey. */
class SeasonCoreJobsTest extends SeasonTestBase {

    @Test
    void seasonXpRewardGivesXpAndRankUpBroadcast() {
        run("join Alex");
        // Only season_xp rewards count: three give 3 XP, still Iron, while other_tag gives
        // nothing.
        String xp = run("claim season_xp", "claim other_tag", "claim season_xp", "claim season_xp");
        assertTrue(xp.contains("[chat -> Dev] +1 Season XP (total: 3, rank Iron)"), xp);
        assertEquals(3, SeasonGuiManager.getSeasonXp(player("Dev")));

        // The fourth XP reaches Bronze, rank 2 of 10. The announcement goes to every player, but
        // the coin notice goes only to Dev.
        String rankUp = run("claim season_xp");
        assertTrue(rankUp.contains("[chat -> Dev] Dev reached rank Bronze (2/10)!"), rankUp);
        assertTrue(rankUp.contains("[chat -> Alex] Dev reached rank Bronze (2/10)!"), rankUp);
        assertTrue(rankUp.contains("[chat -> Dev] You now receive 2 silver coins"), rankUp);
        assertFalse(rankUp.contains("[chat -> Alex] You now receive"), rankUp);

        // Claiming as Alex raises Alex's own counter, separate from Dev's.
        assertTrue(run("claim Alex season_xp").contains("[chat -> Alex] +1 Season XP (total: 1, rank Iron)"));
    }

    @Test
    void rankChangeEventIsPostedOnlyWhenTheRankChanges() {
        List<SeasonRankChangeEvent> events = new ArrayList<>();
        Consumer<SeasonRankChangeEvent> listener = events::add;
        NeoForge.EVENT_BUS.addListener(SeasonRankChangeEvent.class, listener);
        try {
            // Three XP keep rank 1, Iron, so no event fires; the fourth moves to rank 2 and posts
            // exactly one event.
            run("claim season_xp", "claim season_xp", "claim season_xp");
            assertTrue(events.isEmpty());
            run("claim season_xp");
            assertEquals(1, events.size());
            assertEquals(1, events.get(0).getOldRang());
            assertEquals(2, events.get(0).getNewRang());
            assertEquals("Dev", events.get(0).getPlayer().getName().getString());
        } finally {
            // Unregistering in finally stops the listener from collecting events in later tests on
            // the shared bus.
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void rankApiAnswersRankNameAndColour() {
        SeasonGuiManager.setSeasonXp(player("Dev"), 95);
        // 95 XP gives the top rank 10, Legend; asking for rank 0 still names Iron.
        assertEquals(10, SeasonRankAPI.getRang(player("Dev")));
        assertEquals("Legend", SeasonRankAPI.getRangName(10));
        assertEquals(0xFF8C00, SeasonRankAPI.getRangColorRgb(10));
        assertEquals("Iron", SeasonRankAPI.getRangName(0));
    }

    @Test
    void coinTimerPaysEveryOnlinePlayerForTheirRank() {
        run("join Alex");
        SeasonGuiManager.setSeasonXp(player("Dev"), 9);
        var coin = BuiltInRegistries.ITEM.get(ResourceLocation.parse("magic_coins:silver_coin"));
        // 7199 ticks pay nothing, and the 7200th pays: Dev, at 9 XP Gold, gets 3 silver coins and
        // Alex, with no XP, gets 1.
        run("tick 7199");
        assertEquals(0, player("Dev").getInventory().countItem(coin));

        String out = run("tick 1");
        assertEquals(3, player("Dev").getInventory().countItem(coin));
        assertEquals(1, player("Alex").getInventory().countItem(coin));
        assertTrue(out.contains("[action bar -> Dev] +3 silver coins for rank Gold"), out);
    }

    @Test
    void seasonCommandOpensScreenThatResyncsUntilClosed() {
        run("/season");
        assertInstanceOf(SeasonGuiScreen.class, openScreen());
        assertTrue(SeasonGuiManager.isGuiOpen(player("Dev").getUUID()));

        // The XP is claimed, but the screen keeps showing the old value until the resync on the
        // twentieth tick.
        run("claim season_xp", "tick 19");
        assertTrue(screen().contains("Iron 0 XP"));
        run("tick 1");
        assertTrue(screen().contains("Iron 1 XP"));

        assertTrue(run("close").contains("[screen closed]"));
        assertFalse(SeasonGuiManager.isGuiOpen(player("Dev").getUUID()));
        // After closing, no resync reopens the screen, even over 40 ticks.
        run("tick 40");
        assertNull(openScreen());
    }

    @Test
    void hotkeySendsSeasonCommand() {
        // The key sends /season and opens the screen; an unknown command still fails as usual.
        run("key");
        assertInstanceOf(SeasonGuiScreen.class, openScreen());
        assertTrue(run("/nosuchcommand").contains("Unknown or incomplete command"));
    }
}
