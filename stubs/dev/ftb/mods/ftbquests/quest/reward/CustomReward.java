package dev.ftb.mods.ftbquests.quest.reward;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.CustomRewardEvent;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for FTB Quests' CustomReward: a reward with tags that only fires CustomRewardEvent when claimed. */
public class CustomReward {
    private final Set<String> tags;

    public CustomReward(Set<String> tags) { this.tags = Set.copyOf(tags); }

    public Set<String> getTags() { return tags; }

    public void claim(ServerPlayer player, boolean notify) {
        CustomRewardEvent event = new CustomRewardEvent(this, player);
        for (Function<CustomRewardEvent, EventResult> listener : CustomRewardEvent.EVENT.listeners()) {
            if (listener.apply(event).interruptsFurtherEvaluation()) return;
        }
    }
}
