// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    /** The RGB colour (null for formats that are not colours). */
    public Integer getColor() { return color; }
}
