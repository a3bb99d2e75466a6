/*
 * Pays every online player silver coins on a fixed server-tick interval, with the amount set by
 * their season rank. On each matching tick it reads each player's season XP, converts it through
 * SeasonGuiManager into a rank and a coin count, hands over the coins, and shows an action-bar
 * message with the amount and the styled rank name.
 */
package com.mg98.seasonquest.ftb;

import com.mg98.seasonquest.gui.SeasonGuiManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class SeasonCoinTimer {

    private static final ResourceLocation SILVER_COIN = ResourceLocation.parse("magic_coins:silver_coin");
    // 6 Minuten in Ticks
    private static final int INTERVAL_TICKS = 7200;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Uses the server's total tick count, so payouts happen only when that count is a multiple
        // of 7200 and line up for all players no matter when they joined.
        if (event.getServer().getTickCount() % INTERVAL_TICKS != 0) return;

        // Looked up once per payout and shared by every player's stack.
        Item coinItem = BuiltInRegistries.ITEM.get(SILVER_COIN);

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            int xp = SeasonGuiManager.getSeasonXp(player);
            int rang = SeasonGuiManager.getRang(xp);
            int coins = SeasonGuiManager.getRangCoins(rang);

            ItemStack stack = new ItemStack(coinItem, coins);
            // Inventory.add returns false when the stack does not fully fit; whatever remains in
            // the stack is then dropped into the world rather than lost.
            if (!player.getInventory().add(stack)) player.drop(stack, false);

            MutableComponent rangName = Component.translatable("rank.seasonquestbymg98." + rang)
                .withStyle(SeasonGuiManager.getRangStyle(rang));
            // Passing true sends the text to the action bar instead of chat.
            player.displayClientMessage(
                Component.translatable("popup.seasonquestbymg98.coin_tick",
                    Component.literal(String.valueOf(coins)).withStyle(ChatFormatting.YELLOW),
                    rangName),
                true
            );
        }
    }
}
