/*
 * Changes the active season in SeasonState and runs the cycle from the server tick. Once
 * RotationState's due time is reached, a tick does one of three things: it starts the pending
 * season, ends the season and the cycle for a soft stop, or moves to the next registered season.
 * Except when it ends the cycle, it then schedules the next step one interval from now.
 */
package com.mg98.seasonquest.rotation;

import com.mg98.seasonquest.Log;
import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.state.SeasonState;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Wechselt die aktive Season (setzen, weiterdrehen, beenden) und fuehrt den Zyklus-Zeitplan aus. */
public final class SeasonRotation {

    private SeasonRotation() {}

    /**
     * Saves at once. Week 0 means no active season and is logged as the end of the previous one.
     */
    public static void setActiveWeek(int week, MinecraftServer server) {
        int old = SeasonState.currentWeek;
        SeasonState.currentWeek = week;
        SeasonState.save();
        Log.info(week > 0
            ? "[SeasonQuest] Season " + week + " aktiv (vorher " + old + ")."
            : "[SeasonQuest] Season " + old + " beendet, keine Season aktiv.");
    }

    /** Naechste registrierte Season nach der aktuellen, nach der letzten wieder die erste. */
    public static void rotateToNextSeason(MinecraftServer server) {
        List<Integer> seasons = SeasonRegistry.getAllSeasonNumbers();
        if (seasons.isEmpty()) {
            Log.warn("[SeasonQuest] Rotation uebersprungen: keine Season registriert.");
            return;
        }
        // Takes the smallest registered number above the current one, or wraps to the lowest.
        // Example: with [1, 2] and current 2 nothing is higher, so season 1 is chosen; with
        // current 0, season 1 is chosen too.
        int next = seasons.stream().filter(n -> n > SeasonState.currentWeek).findFirst().orElse(seasons.get(0));
        setActiveWeek(next, server);
    }

    public static void endCurrentSeasonWithoutRestart(MinecraftServer server) {
        setActiveWeek(0, server);
    }

    /** Zyklus-Scheduler: sobald nextRotationAtMillis erreicht ist, Start, Ende (sanfter Stopp) oder Rotation. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // This cheap check comes first, so nearly every tick returns right away while the cycle is
        // stopped or not yet due.
        if (!RotationState.running || System.currentTimeMillis() < RotationState.nextRotationAtMillis) return;
        MinecraftServer server = event.getServer();
        // A pending start takes priority over a soft stop and over rotation, and it is cleared, so
        // the following due step rotates.
        if (RotationState.pendingStartSeason > 0) {
            setActiveWeek(RotationState.pendingStartSeason, server);
            RotationState.pendingStartSeason = 0;
        } else if (RotationState.pendingStop) {
            endCurrentSeasonWithoutRestart(server);
            // The season ends first, then running and the soft-stop flag are cleared, then the due
            // time is zeroed and saved. The return skips resetNextRotationFromNow, so nothing
            // further is scheduled.
            RotationState.requestStop();
            RotationState.nextRotationAtMillis = 0L;
            RotationState.save();
            return;
        } else {
            rotateToNextSeason(server);
        }
        // This also persists the cleared pendingStartSeason. After a skipped rotation with an
        // empty registry, the due time still moves one interval ahead.
        RotationState.resetNextRotationFromNow();
    }
}
