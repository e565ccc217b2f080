/*
 * Shows one centred, fixed-size panel in which a speaker offers a single job, and sends an accept
 * action to the server when the player agrees. Each render pass records the mouse position, clears
 * the hit list and rebuilds it as the buttons are drawn. Clicks are then tested against the boxes
 * from the latest frame. Enter accepts, other keys and non-left clicks go to the base screen, and
 * any click that hits no box falls through to it as well.
 */
package sai.slitmod.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import sai.slitmod.reg.ModData;
import sai.slitmod.rpg.Jobs;
import sai.slitmod.rpg.Talk;

/**
 * "NAME has a job for you."
 *
 * One compact panel, NOT a full-screen card. Buttons are real hit-tested Runnables.
 */
public class JobScreen extends Screen {

    /**
     * Colours are ARGB; INK is slightly translucent so the world behind shows through the panel.
     */
    private static final int INK = 0xF0101018, LINE = 0xFF3A3E4E, RAISED = 0xFF2A2D3A,
            WHITE = 0xFFF0F0F4, DIM = 0xFF9AA0AE, GOLD = 0xFFFFC21A, GREEN = 0xFF5AE08A;

    private final Jobs.Job job;

    /**
     * A button's clickable rectangle, with exclusive right and bottom edges, paired with the
     * action it runs.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable run) {}
    /**
     * Empty until the first frame is drawn, so a click before then hits nothing.
     */
    private final List<Hit> hits = new ArrayList<>();
    private int mx, my;

    public JobScreen(int jobIndex) {
        super(Component.literal("Job"));
        // Clamps the index into the list, so with 5 jobs an index of 7 gives job 4 and -3 gives
        // job 0; Jobs.ALL must not be empty.
        this.job = Jobs.ALL.get(Math.max(0, Math.min(Jobs.ALL.size() - 1, jobIndex)));
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Enter and the Accept button both end here; the payload carries the job id with a trailing 0.
     */
    private void accept() {
        ClientPacketDistributor.sendToServer(
                new ModData.ActionPayload("sq.accept", job.id(), 0));
        onClose();
    }

    private void button(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font,
                        int x, int y, int w, int h, String label, int accent, Runnable action) {
        // Uses the mouse position stored by the last render, not the current event.
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, hot ? accent : RAISED);
        g.outline(x, y, w, h, accent);
        g.centeredText(font, label, x + w / 2, y + (h - 8) / 2, hot ? 0xFF101018 : WHITE);
        // Registering while drawing keeps each hit box identical to the rectangle just painted.
        hits.add(new Hit(x, y, x + w, y + h, action));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
        mx = mouseX; my = mouseY;
        hits.clear();

        Talk.Voice v = Talk.voice(job.who());
        int tint = 0xFF000000 | v.colour();
        final int PAD = 10;
        // Width 200 gives a 184-wide panel; the height stays 132 however long the text is.
        final int pw = Math.min(width - 16, 280), ph = 132;       // compact, fixed -- never grows
        int x = (width - pw) / 2, y = (height - ph) / 2;

        g.fill(x, y, x + pw, y + ph, INK);
        g.outline(x, y, pw, ph, tint);
        g.fill(x, y, x + 3, y + ph, tint);                        // accent bar -- who's asking

        // portrait + who
        Identifier face = Identifier.fromNamespaceAndPath("slitmod",
                "textures/gui/portrait/" + job.who() + ".png");
        // UVs 0 to 1 stretch the whole portrait texture into the 40x40 square.
        g.blit(face, x + 8, y + 8, x + 48, y + 48, 0, 1, 0, 1);
        g.outline(x + 7, y + 7, 42, 42, LINE);

        g.text(font, v.name(), x + 8 + 48, y + 9, tint, true);
        g.text(font, "has a job for you", x + 8 + 48 + font.width(v.name()) + 5, y + 9, DIM, false);
        g.text(font, job.title().toUpperCase(java.util.Locale.ROOT), x + 8 + 48, y + 22, GOLD, true);
        g.text(font, "Pays " + job.scrap() + " Scrap", x + 8 + 48, y + 35, GOLD, false);

        // their line, wrapped to the panel width
        int ty = y + 54;
        for (net.minecraft.util.FormattedCharSequence line :
                font.split(Component.literal(job.text()), pw - PAD * 2)) {
            g.text(font, line, x + PAD, ty, WHITE, false);
            ty += 10;
        }

        // buttons -- always inside the panel, fixed rows
        int by = y + ph - 26;
        // Both 76-wide buttons sit against the right edge with a 6 px gap and a 10 px margin.
        button(g, font, x + pw - 168, by, 76, 18, "Accept", GREEN, this::accept);
        button(g, font, x + pw - 86, by, 76, 18, "Not now", LINE, this::onClose);
        String hint = "Enter: accept   Esc: not now";
        // The full hint is drawn only if it fits left of the buttons; otherwise the shorter form
        // is used.
        if (font.width(hint) < pw - 180) g.text(font, hint, x + PAD, by + 5, DIM, false);
        else g.text(font, "Enter / Esc", x + PAD, by + 5, DIM, false);
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent click, boolean dbl) {
        if (click.button() != 0) return super.mouseClicked(click, dbl);
        // Tries the event position first, then the last rendered mouse position.
        for (double[] p : new double[][]{{click.x(), click.y()}, {mx, my}})
            for (Hit h : hits)
                if (p[0] >= h.x0 && p[0] < h.x1 && p[1] >= h.y0 && p[1] < h.y1) {
                    Minecraft.getInstance().getSoundManager().play(
                            net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                                    net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    h.run.run();
                    return true;
                }
        // no button hit: fall through to the screen
        return super.mouseClicked(click, dbl);
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent key) {
        if (key.isConfirmation()) { accept(); return true; }
        return super.keyPressed(key);
    }
}
