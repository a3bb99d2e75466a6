/*
 * Client-side key handling for the season screen. The key mapping is registered with the game,
 * each client tick checks for a press and sends the season command to the server, and client setup
 * queues the buddelgui hub integration only when that mod is loaded.
 */
package com.mg98.seasonquest.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stellt den Hotkey zum Öffnen der Season-Quest-GUI bereit.
 *
 * Der Hotkey sendet den Command {@code /season}.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public class SeasonClientHotkey {

    /**
     * Y is only the default binding; players can rebind it under the mod's key category, and it
     * reacts to input only after registerKeyMapping has registered it.
     */
    public static final KeyMapping OPEN_SEASON_GUI = new KeyMapping(
        "key.seasonquestbymg98.open_season_gui",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_Y,
        "key.categories.seasonquestbymg98"
    );

    @SubscribeEvent
    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SEASON_GUI);
    }

    /**
     * Registriert {@link SeasonHubIntegration},
     * sofern buddelgui installiert ist.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("buddelgui")) {
            // enqueueWork defers the registration to run on the main thread after the parallel
            // setup phase.
            event.enqueueWork(SeasonHubIntegration::register);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick takes one pending press per call, so each press triggers one command and
        // several queued presses are handled over successive ticks.
        if (OPEN_SEASON_GUI.consumeClick()) {
            // Immer /season senden
            sendCommand("season");
        }
    }

    private static void sendCommand(String command) {
        // Before joining a world there is no player, so presses then send nothing.
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.connection.sendCommand(command);
        }
    }
}
