package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for Minecraft's KeyMapping: counts presses until the mod consumes them. */
public class KeyMapping {
    private int clickCount;

    /**
     * Ignores every argument, unlike Minecraft, which keeps the name, key and category.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: the player presses the key. */
    public void press() { clickCount++; }
}
