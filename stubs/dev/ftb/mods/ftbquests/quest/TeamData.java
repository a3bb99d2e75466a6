package dev.ftb.mods.ftbquests.quest;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for FTB Quests' TeamData: a team's name and the ids of the objects it has completed. */
public class TeamData {
    public final String name;
    public final Set<Long> completed = new HashSet<>();

    public TeamData(String name) { this.name = name; }
}
