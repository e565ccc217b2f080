/*
 * Runs a visual-novel style dialogue box for lines that arrive from the server: add queues each
 * line, tick reveals the current one character by character with mouth frames and note-block
 * blips, and draw paints it. The static fields hold the state shared by these methods: the current
 * line, how much of it is shown and how long it has lingered. tick must run once per client tick
 * for lines to advance and expire. render draws whatever tick has left in now, and quiet pauses
 * both of them.
 */
package sai.slitmod.client;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import sai.slitmod.reg.ModData;

/** VN comms: a talking-head dialogue box (portrait left, text right),
 *  per-character typewriter blips, and a short queue of incoming lines. */
public final class DialogueHud {

    private record Line(String who, String name, int colour, String text) {}

    /**
     * Holds the lines waiting behind the current one; add keeps at most eight and drops the oldest
     * first.
     */
    private static final ArrayDeque<Line> QUEUE = new ArrayDeque<>();
    /**
     * Caches whether each portrait texture exists, misses included, so the resource manager is
     * asked only once per id.
     */
    private static final Map<Identifier, Boolean> EXISTS = new HashMap<>();

    /**
     * The line on screen, or null when idle; tick takes the next one from QUEUE only when this is
     * null.
     */
    private static Line now;
    /**
     * A float so that fractional speeds such as 1.4 chars per tick add up over several ticks.
     */
    private static float typed;     // chars revealed
    private static int hold;        // ticks after finishing
    private static int age;
    /**
     * Portrait frame index: 0 closed, 1 consonant, 2 vowel, passed straight to face.
     */
    private static int mouth;
    /**
     * Character index of the last blip, which keeps the blips at least three characters apart.
     */
    private static int lastBlip;
    /** Ticks left with comms muted. */
    private static int quiet;

    /** Silence comms for at least this many ticks. */
    public static void quiet(int ticks) { quiet = Math.max(quiet, ticks); }

    private DialogueHud() {}

    /**
     * ClientPrefs is reloaded on every call, so a changed comms setting applies to the next line.
     */
    public static void add(ModData.TalkPayload p) {
        ClientPrefs.load();
        // Radio lines respect the comms option; in-person lines are always heard.
        if (!ClientPrefs.comms && ClientPrefs.radio(p.who())) return;
        // Once the queue passes eight entries the oldest waiting lines are dropped, so a burst
        // cannot build an endless backlog.
        QUEUE.add(new Line(p.who(), p.name(), p.colour(), p.text()));
        while (QUEUE.size() > 8) QUEUE.poll();
    }

    /**
     * Leaves quiet untouched, so a mute in progress outlasts a clear.
     */
    public static void clear() { QUEUE.clear(); now = null; }

    /** Is a line on screen right now. */
    public static boolean talking() { return now != null; }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no player, as after leaving a world, all queued and current lines are thrown away.
        if (mc.player == null) { clear(); return; }
        // While muted, the current line freezes where it is rather than skipping ahead, and render
        // hides it.
        if (quiet > 0) { quiet--; return; }
        // A fresh line resets the reveal, dwell, age and blip counters so its timing starts from
        // zero.
        if (now == null) {
            now = QUEUE.poll();
            if (now == null) return;
            typed = 0;
            hold = 0;
            age = 0;
            lastBlip = 0;
        }
        age++;
        int len = now.text.length();
        if (typed < len) {
            // Each waiting line adds 0.6 chars per tick; with three queued the speed is 1.4 + 1.8
            // = 3.2.
            float speed = 1.4f + QUEUE.size() * 0.6f;     // catch up a pile-up
            typed = Math.min(len, typed + speed);
            int at = (int) typed;
            // The last revealed character sets the mouth and the blip; Math.max keeps the index
            // from going negative.
            char c = now.text.charAt(Math.max(0, at - 1));
            // Mouth shape from vowels / consonants.
            if (age % 2 == 0) {
                mouth = "aeiouyAEIOUY".indexOf(c) >= 0 ? 2 : Character.isLetter(c) ? 1 : 0;
            }
            // Spaces and punctuation never blip, and a blip needs at least three new characters
            // since the last one.
            if (at - lastBlip >= 3 && Character.isLetter(c)) {
                lastBlip = at;
                blip(now.who, c);
            }
        } else {
            mouth = 0;
            hold++;
            // Dwell by length; a backlog shortens it so comms lines don't stack.
            int wait = Math.max(36, len) + 20 - Math.min(40, QUEUE.size() * 12);
            if (hold > wait) now = null;
        }
    }

    private static void blip(String who, char c) {
        // Each speaker id maps to a base pitch; any id not listed gets 1.1.
        float base = switch (who) {
            case "felix" -> 1.45f;     // bright
            case "trendy" -> 1.75f;
            case "regret", "nemek" -> 0.55f;   // deep
            case "haxbe" -> 0.8f;      // low
            case "blade" -> 1.25f;     // bell
            case "vesper" -> 1.05f;
            case "awn" -> 0.5f;
            case "baine" -> 0.7f;
            case "mason" -> 0.85f;
            case "morrow" -> 0.9f;
            case "static" -> 1.3f;     // bright
            default -> 1.1f;           // narrator and anyone else
        };
        // (c * 7) % 5 - 2 lies between -2 and 2, so the pitch moves at most 0.08 either way; for
        // 'a' (97) it is 679 % 5 - 2 = 2, or +0.08.
        float pitch = base + ((c * 7) % 5 - 2) * 0.04f;   // a touch of per-letter variation
        SoundEvent event = switch (who) {
            case "regret", "nemek", "awn", "baine" -> SoundEvents.NOTE_BLOCK_BASS.value();
            case "trendy" -> SoundEvents.NOTE_BLOCK_FLUTE.value();
            case "blade" -> SoundEvents.NOTE_BLOCK_BELL.value();
            default -> SoundEvents.NOTE_BLOCK_BIT.value();
        };
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, 0.18f));
    }

    /**
     * Frame 0 is the plain portrait; frames 1 and 2 use who plus _talk1 or _talk2 and fall back to
     * the plain one when that file is missing.
     */
    static Identifier face(String who, int frame) {
        Identifier talk = Identifier.fromNamespaceAndPath("slitmod",
                "textures/gui/portrait/" + who + (frame == 0 ? "" : "_talk" + frame) + ".png");
        if (frame == 0 || exists(talk)) return talk;
        return Identifier.fromNamespaceAndPath("slitmod", "textures/gui/portrait/" + who + ".png");
    }

    static boolean exists(Identifier id) {
        return EXISTS.computeIfAbsent(id, i -> Minecraft.getInstance().getResourceManager().getResource(i).isPresent());
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden while any screen is open or comms are muted; the box's bottom sits 56 pixels
        // above the bottom of the screen.
        if (now == null || mc.player == null || mc.gui.screen() != null || quiet > 0) return;
        draw(g, mc.font, g.guiWidth(), g.guiHeight() - 56);
    }

    /** Centred horizontally, its bottom edge at {@code bottom}. */
    public static void draw(GuiGraphicsExtractor g, Font font, int width, int bottom) {
        Line l = now;
        if (l == null) return;
        // The box is at most 310 wide and leaves 70 on each side; at width 400 it is 260, starting
        // at x 70.
        int bw = Math.min(310, width - 140);
        int bh = 48;
        int x0 = (width - bw) / 2;
        int y0 = bottom - bh;
        // On the first tick the box sits 15 pixels low and rises 3 each tick until age 6.
        int lift = Math.max(0, 6 - age) * 3;                  // little springy open
        y0 += lift;

        int col = 0xFF000000 | l.colour;
        g.fill(x0, y0, x0 + bw, y0 + bh, 0xE00C0D12);
        g.fill(x0, y0, x0 + bw, y0 + 1, col);
        g.fill(x0, y0 + bh - 1, x0 + bw, y0 + bh, 0xFF2A2D3A);

        // Portrait, a character colour inset.
        int ps = 40;
        int px = x0 + 4;
        int py = y0 + 4;
        g.fill(px - 1, py - 1, px + ps + 1, py + ps + 1, col);
        g.fill(px, py, px + ps, py + ps, 0xFF1A1C24);
        // While text is still typing, the portrait rises one pixel for 4 of every 8 ticks.
        int bob = (now != null && typed < l.text.length() && age % 8 < 4) ? 1 : 0;
        g.blit(face(l.who, mouth), px, py - bob, px + ps, py + ps - bob, 0, 1, 0, 1);

        // Name tag on the upper edge.
        int nw = font.width(l.name) + 8;
        g.fill(px + ps + 6, y0 - 6, px + ps + 6 + nw, y0 + 5, col);
        g.text(font, l.name, px + ps + 10, y0 - 4, 0xFF101018, false);

        // Blinking COMMS tag: outside the lab, and never for the narrator.
        Minecraft mc = Minecraft.getInstance();
        // The tag shows only in a level whose dimension path is not lab and for speakers other
        // than narrator, blinking on and off every 10 ticks.
        boolean comms = mc.level != null
                && !mc.level.dimension().identifier().getPath().equals("lab")
                && !l.who.equals("narrator");
        if (comms && (age / 10) % 2 == 0)
            g.text(font, "COMMS", x0 + bw - font.width("COMMS") - 5, y0 + 4, 0xFFE86A5A, false);

        String shown = l.text.substring(0, Math.min(l.text.length(), (int) typed));
        // Only the revealed part is wrapped, to the width left beside the portrait, so the rows
        // grow as typing goes on.
        List<FormattedCharSequence> rows = font.split(Component.literal(shown), bw - ps - 16);
        int ty = y0 + 10;
        // Only the last four rows are drawn, 9 pixels apart, so long text scrolls and the newest
        // words stay in view.
        for (int i = Math.max(0, rows.size() - 4); i < rows.size(); i++) {
            g.text(font, rows.get(i), px + ps + 8, ty, 0xFFE8E8EC, false);
            ty += 9;
        }
        // Queue hint.
        if (typed >= l.text.length() && !QUEUE.isEmpty() && (age / 6) % 2 == 0)
            g.text(font, "...", x0 + bw - 14, y0 + bh - 10, 0xFF9AA0AE, false);
    }
}
