package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.UUID;

/** Stand-in for FTB Quests' ProgressChange: a change of an object's progress by a player; here only whether it is a reset. */
public class ProgressChange {
    private boolean reset;

    public ProgressChange(QuestObjectBase origin, UUID playerId) {
    }

    public ProgressChange setReset(boolean reset) { this.reset = reset; return this; }

    public boolean isReset() { return reset; }
}
