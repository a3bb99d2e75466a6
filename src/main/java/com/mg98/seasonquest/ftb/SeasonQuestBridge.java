/*
 * Turns FTB Quests custom rewards tagged season_xp into one season XP point each. init registers a
 * listener that, for a tagged reward, raises the player's stored XP by one and compares the rank
 * before and after. On a rank-up it broadcasts to all online players and tells the recipient their
 * coin rate; otherwise it only tells the recipient their new XP total and rank.
 */
package com.mg98.seasonquest.ftb;

import com.mg98.seasonquest.gui.SeasonGuiManager;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.CustomRewardEvent;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public class SeasonQuestBridge {

    // Tag auf FTB-Belohnungen setzen um XP zu vergeben: season_xp
    private static final String TRIGGER_TAG  = "season_xp";

    /**
     * Wraps any value as literal text in the given formatting, used for the numbers and the player
     * name inserted into translated messages.
     */
    private static Component colored(Object value, ChatFormatting... styles) {
        return Component.literal(String.valueOf(value)).withStyle(styles);
    }

    public static void init() {
        CustomRewardEvent.EVENT.register(rewardEvent -> {
            ServerPlayer player = rewardEvent.getPlayer();
            if (player == null) return EventResult.pass();

            var reward = rewardEvent.getReward();
            Set<String> tags = reward.getTags();

            // Untagged custom rewards are left alone so other listeners can handle them.
            if (!tags.contains(TRIGGER_TAG)) return EventResult.pass();

            int altePunkte = SeasonGuiManager.getSeasonXp(player);
            // Each tagged reward grants exactly one point, e.g. 41 becomes 42.
            int neuePunkte = altePunkte + 1;
            SeasonGuiManager.setSeasonXp(player, neuePunkte);

            // A rank-up is detected only when the rank derived from the new total is strictly
            // higher than the one from the old total.
            int alterRang = SeasonGuiManager.getRang(altePunkte);
            int neuerRang = SeasonGuiManager.getRang(neuePunkte);

            if (neuerRang > alterRang) {
                // Rangaufstieg: Broadcast an alle, Coin-Hinweis an Spieler
                MutableComponent rangName = Component.translatable("rank.seasonquestbymg98." + neuerRang)
                    .withStyle(SeasonGuiManager.getRangStyle(neuerRang));
                Component broadcast = Component.translatable("popup.seasonquestbymg98.rank_up_broadcast",
                    colored(player.getName().getString(), ChatFormatting.YELLOW),
                    rangName,
                    colored(neuerRang, ChatFormatting.YELLOW),
                    colored(SeasonGuiManager.getRangCount(), ChatFormatting.YELLOW));
                // The broadcast also reaches the recipient, who then additionally gets the
                // separate coin message.
                for (ServerPlayer p : player.getServer().getPlayerList().getPlayers())
                    p.sendSystemMessage(broadcast);
                player.sendSystemMessage(
                    Component.translatable("popup.seasonquestbymg98.rank_up_coins",
                        colored(SeasonGuiManager.getRangCoins(neuerRang), ChatFormatting.YELLOW)));
            } else {
                // Normale XP: nur Hinweis an den Spieler
                MutableComponent rangName = Component.translatable("rank.seasonquestbymg98." + neuerRang)
                    .withStyle(SeasonGuiManager.getRangStyle(neuerRang));
                player.sendSystemMessage(
                    Component.translatable("popup.seasonquestbymg98.xp_gained",
                        colored(neuePunkte, ChatFormatting.YELLOW),
                        rangName));
            }

            // Every path returns pass, so the event keeps flowing to other listeners after XP is
            // granted.
            return EventResult.pass();
        });
    }
}
