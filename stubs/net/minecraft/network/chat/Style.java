package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's Style: colour and bold, immutable. */
public record Style(TextColor color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(TextColor color) { return new Style(color, bold); }
    public Style withBold(Boolean bold) { return new Style(color, Boolean.TRUE.equals(bold)); }

    public Style applyFormat(ChatFormatting format) {
        // Any non-colour format sets bold, unlike Minecraft.
        return format.isColor() ? withColor(TextColor.fromRgb(format.getColor())) : withBold(true);
    }
}
