package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.quest.reward.CustomReward;

import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for FTB Quests' CustomRewardEvent: fired when a player claims a custom reward. */
public class CustomRewardEvent {
    public static final Event<Function<CustomRewardEvent, EventResult>> EVENT = new Event<>();

    private final CustomReward reward;
    private final ServerPlayer player;

    public CustomRewardEvent(CustomReward reward, ServerPlayer player) {
        this.reward = reward;
        this.player = player;
    }

    public CustomReward getReward() { return reward; }
    public ServerPlayer getPlayer() { return player; }
}
