package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Font: every character is 6 pixels wide, a line 9 high. */
public class Font {
    public final int lineHeight = 9;

    public int width(Component text) {
        // A fixed 6 pixels per character, unlike Minecraft, which measures each glyph.
        return text.getString().length() * 6;
    }
}
