package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's StringWidget: one line of text, aligned in its box. */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private float alignX = 0.5f;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public StringWidget alignLeft() { alignX = 0f; return this; }
    public StringWidget alignCenter() { alignX = 0.5f; return this; }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + Math.round(alignX * (getWidth() - font.width(getMessage())));
        graphics.drawString(font, getMessage(), x, getY() + (getHeight() - font.lineHeight) / 2, 0xFFFFFF);
    }
}
