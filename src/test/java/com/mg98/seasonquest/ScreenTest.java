/*
 * Checks the season tab's content and its button into the FTB quest book, and scrolling of the
 * rank track. It also checks that picking a colour theme repaints the main panel and closes the
 * picker. Finally it walks every tab through four cycle states, asserting that no raw translation
 * keys or missing textures appear.
 */
package com.mg98.seasonquest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.gui.SeasonGuiManager;
import com.mg98.seasonquest.gui.SeasonGuiScreen;
import com.mg98.seasonquest.rotation.RotationState;
import com.mg98.seasonquest.rotation.SeasonRotation;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.time.DayOfWeek;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** Season-Tab, Farbschemata und jeder Tab ohne rohe Uebersetzungsschluessel. */
class ScreenTest extends SeasonTestBase {

    /**
     * Season 1 points at the example chapter and season 2 at an id with no chapter; season 1 is
     * then made active.
     */
    private void activeSeasonWithExampleChapter() {
        SeasonRegistry.addOrUpdate(1, QuestObjectBase.getCodeString(Launcher.EXAMPLE_CHAPTER_ID));
        SeasonRegistry.addOrUpdate(2, "BBBB");
        SeasonRotation.setActiveWeek(1, server);
    }

    @Test
    void seasonTabShowsStatusOpensQuestBookAndScrollsRankTrack() {
        activeSeasonWithExampleChapter();
        SeasonGuiManager.setSeasonXp(player("Dev"), 5);
        run("/season", "click Season");
        String tab = screen();
        // 5 XP is Bronze, 4 short of Gold at 9. Bronze pays 2 coins every 7200 ticks, which is
        // every six minutes at 20 ticks per second, giving 20 coins an hour.
        assertTrue(tab.contains("Bronze 5 XP") && tab.contains("20 coins/h") && tab.contains("4 XP to Gold"), tab);
        assertTrue(tab.contains(" Iron\n") && !tab.contains(" Diamond\n"), tab);

        Matcher seasonButton = Pattern.compile("(\\d+),(\\d+) +Season 1\n").matcher(tab);
        assertTrue(seasonButton.find(), tab);
        // Reads the Season 1 button's position from the screen dump and clicks 5 and 4 pixels
        // inside it, so no fixed coordinates are assumed.
        String out = run("clickat " + (Integer.parseInt(seasonButton.group(1)) + 5) + " " + (Integer.parseInt(seasonButton.group(2)) + 4));
        assertTrue(out.contains("[FTB Quests] quest book opened at 1A2B3C4D5E6F7081"), out);

        // Scrolling the rank track moves Iron out of view and brings Diamond in.
        run("scroll 300 230 -4");
        String scrolled = screen();
        assertTrue(!scrolled.contains(" Iron\n") && scrolled.contains(" Diamond\n"), scrolled);
    }

    private static boolean panelFilled(int color) {
        GuiGraphics graphics = new GuiGraphics();
        // Renders once into a fresh GuiGraphics with the mouse outside the screen, then looks for
        // the panel rectangle among the recorded fills.
        Minecraft.getInstance().screen.render(graphics, -1, -1, 0f);
        return graphics.getFills().contains(new GuiGraphics.Fill(110, 46, 530, 316, color));
    }

    @Test
    void themeSwatchRecoloursPanelAndClosesPicker() {
        Minecraft.getInstance().setScreen(new SeasonGuiScreen(null));
        run("/season");
        assertTrue(screen().contains("Season leaderboard"));
        // The default panel colour; choosing Green repaints the panel and removes the picker's
        // "{Green}" swatch label.
        assertTrue(panelFilled(0xFF2F3A4A));
        run("click Choose colour theme");
        assertTrue(screen().contains("{Green}"));
        run("click Green");
        assertTrue(panelFilled(0xFF2A3A2E));
        assertFalse(screen().contains("{Green}"));
    }

    @Test
    void everyTabReadsWithoutRawKeysOrMissingTextures() {
        activeSeasonWithExampleChapter();
        run("join Alex", "claim season_xp", "/season");
        // The four states build on one another in order: season 2 waiting to start, then due so
        // the tick starts it, then a soft stop pending, then the season ended.
        Runnable[] states = {
            () -> RotationState.start(2, DayOfWeek.MONDAY, 10, 0, 7, 0),
            () -> RotationState.nextRotationAtMillis = System.currentTimeMillis() - 1,
            RotationState::requestSoftStop,
            () -> SeasonRotation.endCurrentSeasonWithoutRestart(server),
        };
        for (Runnable state : states) {
            state.run();
            // Ticks so the open screen resyncs before each view is read.
            run("tick 20");
            for (String view : new String[] { "click Leaderboard", "click Season", "click Admin", "scroll 300 200 -30", "click Choose colour theme" }) {
                run(view);
                String frame = screen();
                // The mod id begins with this text, so finding it on screen means an untranslated
                // key.
                assertFalse(frame.contains("seasonquestby"), frame);
                assertFalse(frame.contains("missing texture"), frame);
                // A second click closes the theme picker so the next view starts without it.
                if (view.contains("theme")) run("click Choose colour theme");
            }
        }
        assertFalse(run("hub").isEmpty());
        assertFalse(screen().contains("seasonquestby"), screen());
    }
}
