// Stand-in for Minecraft's Style: colour (0xRRGGBB), bold and italic of a piece of text; immutable.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer getColor, Boolean bold, Boolean italic) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic);
    }

    public Style withBold(Boolean bold) {
        return new Style(getColor, bold, italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(getColor, bold, italic);
    }

    public Style applyFormat(ChatFormatting format) {
        Integer rgb = format.getColor();
        return rgb != null ? new Style(rgb, bold, italic) : this;
    }

}
