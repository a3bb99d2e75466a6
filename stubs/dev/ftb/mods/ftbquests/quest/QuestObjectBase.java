package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.Optional;

/** Stand-in for FTB Quests' QuestObjectBase: an object with a 64-bit id, written as 16 hex digits. */
public abstract class QuestObjectBase {
    public final long id;
    public final String title;

    protected QuestObjectBase(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public static Optional<Long> parseHexId(String id) {
        try {
            return Optional.of(Long.parseUnsignedLong(id, 16));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    public static String getCodeString(long id) { return String.format("%016X", id); }

    /** Sets (or with a reset, clears) this object's progress for a team. */
    public abstract void forceProgress(TeamData team, ProgressChange change);
}
