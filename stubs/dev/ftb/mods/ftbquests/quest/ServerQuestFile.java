package dev.ftb.mods.ftbquests.quest;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for FTB Quests' server quest file: its chapters and every team's progress. */
public class ServerQuestFile {
    public static ServerQuestFile INSTANCE;

    private final Map<Long, Chapter> chapters = new LinkedHashMap<>();
    private final Map<UUID, TeamData> teams = new LinkedHashMap<>();

    public Chapter getChapter(long id) { return chapters.get(id); }

    public Collection<TeamData> getAllTeamData() { return teams.values(); }

    /** Host: the quest book's content. */
    public void addChapter(Chapter chapter) { chapters.put(chapter.id, chapter); }

    /** Host: every player gets a team of their own when they first join, as FTB Teams does. */
    public TeamData getOrCreateTeamData(UUID owner, String name) {
        return teams.computeIfAbsent(owner, u -> new TeamData(name));
    }
}
