package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's EditBox: a text field that takes typing and backspace while focused, up to its max length. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() { return value; }

    public void setHint(Component hint) { this.hint = hint; }

    /**
     * Appends at the end; the real box inserts at its cursor and filters characters.
     */
    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused()) return false;
        if (value.length() < maxLength) value += c;
        return true;
    }

    /**
     * Handles only backspace on the last character; the real box also moves the cursor and
     * selects.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Component shown = value.isEmpty() && hint != null && !isFocused() ? hint : Component.literal(value);
        graphics.drawString(font, shown, getX() + 4, getY() + (getHeight() - 8) / 2, 0xE0E0E0);
    }
}
