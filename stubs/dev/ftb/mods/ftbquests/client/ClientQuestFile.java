package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

/** Stand-in for FTB Quests' client quest file. There is no quest book screen here: opening it prints where. */
public final class ClientQuestFile {
    private ClientQuestFile() {}

    public static void openBookToQuestObject(long id) {
        System.out.println("[FTB Quests] quest book opened at " + QuestObjectBase.getCodeString(id));
    }
}
