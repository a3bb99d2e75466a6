package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft's MutableComponent: own text (literal, or key plus args), a style and appended siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final Object[] args; // null = literal
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(Style style) { this.style = style; return this; }

    public MutableComponent withStyle(UnaryOperator<Style> change) { return withStyle(change.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(args == null ? text : Language.getInstance().format(text, args));
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /**
     * Gives the plain text, unlike Minecraft, whose toString shows contents, siblings and style
     * for debugging.
     */
    @Override public String toString() { return getString(); }
}
