package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: text that is literal or translated from the loaded language. */
public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
