package com.mg98.buddelgui.api;

/**
 * Stand-in for BuddelGUI's LeaderboardEntry (the same maker's other mod, not to be had here),
 * written from Season Quest's calls: one line of a hub leaderboard.
 */
public record LeaderboardEntry(int rank, String name, String value, boolean self) {}
