package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's GuiGraphics. There is no renderer: it records the strings drawn
 * (in screen coordinates, inside the active scissor) so a frame can be printed as text, the
 * filled rectangles with their colours, and the textures that are missing from the classpath.
 */
public class GuiGraphics {
    /** A string as drawn at (x, y). */
    public record DrawnText(int x, int y, String text) {}
    /** A rectangle filled with an ARGB colour, as passed (before the pose). */
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final Set<String> missingTextures = new LinkedHashSet<>();

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] { x1, y1, x2, y2 }
            : new int[] { Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3]) });
    }

    public void disableScissor() { scissors.pop(); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        int sx = pose.screenX(x), sy = pose.screenY(y);
        int[] clip = scissors.peek();
        int midY = sy + font.lineHeight / 2;
        // Text is kept or dropped whole by its start point and middle line, unlike Minecraft,
        // which clips it to the scissor pixel by pixel.
        if (!text.getString().isEmpty() && (clip == null || (sx >= clip[0] && sx < clip[2] && midY >= clip[1] && midY < clip[3]))) {
            drawn.add(new DrawnText(sx, sy, text.getString()));
        }
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        if (GuiGraphics.class.getResource("/assets/" + texture.getNamespace() + "/" + texture.getPath()) == null) {
            missingTextures.add(texture.toString());
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        drawn.add(new DrawnText(mouseX, mouseY, "[tooltip] " + text.getString()));
    }

    /** Host: what this frame drew. */
    public List<DrawnText> getDrawnTexts() { return drawn; }
    public List<Fill> getFills() { return fills; }
    public Set<String> getMissingTextures() { return missingTextures; }
}
