package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's client: the local player, the open screen (640 x 360 GUI pixels) and the integrated server. */
public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * The screen always gets a fixed 640 x 360 here, unlike Minecraft, which sizes it from the
     * scaled window.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** Host: the world the client has joined, or null. */
    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }
}
