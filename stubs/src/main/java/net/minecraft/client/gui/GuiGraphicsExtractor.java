// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen or HUD draws (text with its x, y; fills; blits by texture) instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One recorded draw: kind (text, fill, outline, blit, item, tooltip), what, its box in GUI px, colour. */
    public record Drawn(String kind, String what, int x0, int y0, int x1, int y1, int colour) {
        @Override
        public String toString() {
            String box = kind.equals("text") || kind.equals("item") || kind.equals("tooltip")
                    ? x0 + "," + y0 : x0 + "," + y0 + ".." + x1 + "," + y1;
            return String.format("%-7s %-12s #%08x %s", kind, box, colour, what);
        }
    }

    /** Stand-in: everything drawn so far, in order. */
    public final List<Drawn> drawn = new ArrayList<>();
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    /** Stand-in: a frame of the given GUI size. */
    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    private void add(String kind, String what, float x0, float y0, float x1, float y1, int colour) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        drawn.add(new Drawn(kind, what, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), colour));
    }

    public void fill(int x0, int y0, int x1, int y1, int colour) {
        add("fill", "", x0, y0, x1, y1, colour);
    }

    public void outline(int x, int y, int width, int height, int colour) {
        add("outline", "", x, y, x + width, y + height, colour);
    }

    public void text(Font font, String text, int x, int y, int colour, boolean shadow) {
        add("text", text, x, y, x + font.width(text), y + 9, colour);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        text(font, Font.text(text), x, y, colour, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int colour) {
        text(font, text, x - font.width(text) / 2, y, colour, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int colour) {
        centeredText(font, Font.text(text), x, y, colour);
    }

    /** A texture stretched over the box x0,y0..x1,y1 (u, v in 0..1). */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        add("blit", texture.toString(), x0, y0, x1, y1, -1);
    }

    /** A width x height piece of a texture at x, y, tinted by colour. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int colour) {
        add("blit", texture.toString(), x, y, x + width, y + height, colour);
    }

    public void item(ItemStack stack, int x, int y) {
        add("item", BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount(), x, y, x + 16, y + 16, -1);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        List<String> text = new ArrayList<>();
        for (Component line : lines) text.add(line.getString());
        add("tooltip", String.join(" / ", text), x, y, x, y, -1);
    }

    /** Scissor boxes only clip real drawing; the record keeps everything. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }
}
