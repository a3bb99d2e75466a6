package com.mg98.buddelgui.client;

import com.mg98.buddelgui.api.BuddelGuiApi;
import com.mg98.buddelgui.api.LeaderboardEntry;
import com.mg98.buddelgui.api.LeaderboardProvider;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for BuddelGUI's hub screen, written from Season Quest's calls: asks every registered
 * leaderboard for its data when it opens, then draws each one's title and entries, or a loading
 * line while entries() is still null.
 */
public class HubScreen extends Screen {
    public HubScreen() {
        super(Component.literal("Hub"));
    }

    @Override
    protected void init() {
        BuddelGuiApi.getLeaderboards().forEach(LeaderboardProvider::requestData);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = 10;
        graphics.drawString(font, title, 10, y, 0xFFFFFF);
        for (LeaderboardProvider board : BuddelGuiApi.getLeaderboards()) {
            y += 14;
            graphics.drawString(font, board.title(), 10, y, 0xFFD700);
            List<LeaderboardEntry> entries = board.entries();
            if (entries == null) {
                y += 10;
                graphics.drawString(font, Component.literal("Loading..."), 16, y, 0xAAAAAA);
                continue;
            }
            for (LeaderboardEntry e : entries) {
                y += 10;
                String line = "#" + e.rank() + " " + e.name() + "  " + e.value() + (e.self() ? "  <" : "");
                graphics.drawString(font, Component.literal(line), 16, y, e.self() ? 0x55FF55 : 0xFFFFFF);
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
