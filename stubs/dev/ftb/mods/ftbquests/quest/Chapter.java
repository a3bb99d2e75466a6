package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.util.ProgressChange;

/** Stand-in for FTB Quests' Chapter; its progress is one completed flag per team. */
public class Chapter extends QuestObjectBase {
    public Chapter(long id, String title) { super(id, title); }

    @Override
    public void forceProgress(TeamData team, ProgressChange change) {
        if (change.isReset()) {
            team.completed.remove(id);
            System.out.println("[FTB Quests] progress of chapter '" + title + "' (" + getCodeString(id) + ") reset for team " + team.name);
        } else {
            team.completed.add(id);
        }
    }
}
