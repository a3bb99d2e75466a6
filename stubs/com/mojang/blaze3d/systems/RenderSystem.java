package com.mojang.blaze3d.systems;

/** Stand-in for Mojang's RenderSystem. There is no renderer here: blend and shader state are not kept. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
}
