package com.mg98.buddelgui.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Stand-in for BuddelGUI's API, written from Season Quest's calls: the registry of hub leaderboards. */
public final class BuddelGuiApi {
    private static final List<LeaderboardProvider> LEADERBOARDS = new ArrayList<>();

    private BuddelGuiApi() {}

    public static void registerLeaderboard(LeaderboardProvider provider) {
        LEADERBOARDS.add(provider);
        LEADERBOARDS.sort(Comparator.comparingInt(LeaderboardProvider::priority).reversed());
    }

    /** The registered leaderboards, highest priority first. */
    public static List<LeaderboardProvider> getLeaderboards() { return List.copyOf(LEADERBOARDS); }
}
