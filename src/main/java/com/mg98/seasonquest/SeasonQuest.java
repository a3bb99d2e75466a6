/*
 * Mod entry point that wires the season features into the two event buses. Payload registration
 * goes on the mod bus. The coin timer, the rotation scheduler, /season registration and the
 * loading of saved state go on the game bus. The FTB reward bridge is initialised once, during
 * construction. The four loads at server start are what the tick-driven scheduler and the GUI
 * later read.
 */
package com.mg98.seasonquest;

import com.mg98.seasonquest.ftb.SeasonCoinTimer;
import com.mg98.seasonquest.ftb.SeasonQuestBridge;
import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.network.SeasonNetworking;
import com.mg98.seasonquest.rotation.RotationState;
import com.mg98.seasonquest.rotation.SeasonRotation;
import com.mg98.seasonquest.state.SeasonState;
import com.mg98.seasonquest.state.SeasonXpStore;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/** Einstieg der Mod: verbindet Netzwerk, Coin-Timer, FTB-Belohnungen, /season, Zustand und Zyklus. */
@Mod("seasonquestbymg98")
public class SeasonQuest {

    public SeasonQuest(IEventBus modEventBus) {
        modEventBus.addListener(SeasonNetworking::register);
        // Registering the classes rather than instances makes NeoForge use their static
        // @SubscribeEvent methods, such as SeasonRotation.onServerTick.
        NeoForge.EVENT_BUS.register(SeasonCoinTimer.class);
        NeoForge.EVENT_BUS.register(SeasonRotation.class);
        NeoForge.EVENT_BUS.addListener(SeasonQuest::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(SeasonQuest::onServerStarting);
        SeasonQuestBridge.init();
    }

    /** /season oeffnet das Season-GUI. */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("season").executes(ctx -> {
            // getPlayerOrException makes the command fail for non-player sources such as the
            // server console; returning 1 reports success to Brigadier.
            SeasonNetworking.sendSyncAndOpenGui(ctx.getSource().getPlayerOrException());
            return 1;
        }));
    }

    /** Gespeicherten Zustand laden, bevor Spieler joinen. */
    private static void onServerStarting(ServerStartingEvent event) {
        // Each store replaces its in-memory contents from config/seasonquest or falls back to
        // defaults, so the scheduler's first due check and the first syncs already see the saved
        // season, registry, XP and cycle.
        SeasonState.load();
        SeasonRegistry.load();
        SeasonXpStore.load();
        RotationState.load();
    }
}
