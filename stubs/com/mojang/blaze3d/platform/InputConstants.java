package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's InputConstants: the kind of input a key mapping listens to. */
public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
