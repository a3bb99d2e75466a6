package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the colour and format codes the mod uses. */
public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), GREEN(0x55FF55), RED(0xFF5555), YELLOW(0xFFFF55), GOLD(0xFFAA00), BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }
}
