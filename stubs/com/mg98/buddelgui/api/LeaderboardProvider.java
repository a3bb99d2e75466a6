package com.mg98.buddelgui.api;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for BuddelGUI's LeaderboardProvider, written from Season Quest's calls: a mod's
 * leaderboard in the hub. The hub asks for data when it opens; entries() is null until it arrives.
 */
public interface LeaderboardProvider {
    ResourceLocation id();
    Component title();
    ResourceLocation iconTexture();
    int priority();
    void requestData();
    List<LeaderboardEntry> entries();
}
