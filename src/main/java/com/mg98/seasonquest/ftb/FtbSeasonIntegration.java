/*
 * Resets the FTB Quests chapter linked to the active season, for every team. The season number
 * comes from SeasonState, its hex chapter id from SeasonRegistry, and the Chapter from the server
 * quest file. FTB's own forced progress change, flagged as a reset and attributed to the
 * requesting player, is then applied per team. Both abort paths log a warning and change no
 * progress.
 */
package com.mg98.seasonquest.ftb;

import com.mg98.seasonquest.Log;
import com.mg98.seasonquest.state.SeasonState;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Anbindung an FTB Quests: Kapitel-Fortschritt der aktuellen Season zuruecksetzen. */
public final class FtbSeasonIntegration {

    private FtbSeasonIntegration() {}

    /** Setzt das Kapitel der aktuellen Season fuer alle Teams zurueck, ueber FTBs eigenen Fortschritts-Reset. */
    public static void resetSeasonChapters(ServerPlayer player, MinecraftServer server) {
        // Season 0 means none is active, so there is no chapter to look up.
        int season = SeasonState.currentWeek;
        if (season <= 0) {
            Log.warn("[SeasonQuest] Kapitel-Reset abgebrochen: keine Season aktiv.");
            return;
        }
        String chapterId = SeasonRegistry.getChapterId(season);
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        // Every missing link ends in null: an unregistered season gives a null id, an id that
        // parseHexId rejects gives an empty Optional, and map turns a null from getChapter into
        // empty.
        Chapter chapter = Optional.ofNullable(chapterId).flatMap(QuestObjectBase::parseHexId).map(file::getChapter).orElse(null);
        if (chapter == null) {
            Log.warn("[SeasonQuest] Kapitel-Reset abgebrochen: Kapitel " + chapterId + " von Season " + season + " nicht in FTB Quests.");
            return;
        }
        for (TeamData team : file.getAllTeamData()) {
            // A new ProgressChange is built per team, each carrying the player's UUID and the
            // reset flag.
            chapter.forceProgress(team, new ProgressChange(chapter, player.getUUID()).setReset(true));
        }
        Log.info("[SeasonQuest] Kapitel " + chapterId + " (Season " + season + ") fuer " + file.getAllTeamData().size()
            + " Teams zurueckgesetzt von " + player.getName().getString() + ".");
    }
}
