package sai.slitmod.client;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import sai.slitmod.item.WeaponItem;
import sai.slitmod.rpg.Hero;
import sai.slitmod.rpg.Jobs;
import sai.slitmod.rpg.Mastery;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.Talk;
import sai.slitmod.rpg.View;
import sai.slitmod.rpg.Weapon;

/**
 * The operator HUD. Everything draws in GUI units.
 *
 * Everything shown comes from {@link View} (and the synced RPG data); nothing here rolls
 * anything.
 */
public final class RpgHud {

    private static final int INK = 0xd0101018;   // translucent panel backing
    private static final int DIM = 0xff9aa0ae;
    private static final int WHITE = 0xfff0f0f4;

    private RpgHud() {}

    /** The hero's portrait texture. */
    static Identifier portrait(Hero h) {
        return Identifier.fromNamespaceAndPath("slitmod", "textures/gui/portrait/" + h.id + ".png");
    }

    static int solid(int rgb) {
        // Forces full alpha onto a 0xRRGGBB colour.
        return 0xff000000 | rgb;
    }

    private static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float fill, int colour) {
        g.fill(x, y, x + w, y + h, 0xc0101018);
        // The fill is clamped to 0..1 and spans the inner w - 2 pixels, leaving a 1px frame. For
        // example, w = 62 and fill 0.5 give f = 30.
        int f = Math.round((w - 2) * Math.max(0f, Math.min(1f, fill)));
        if (f > 0) g.fill(x + 1, y + 1, x + 1 + f, y + h - 1, solid(colour));
    }

    /**
     * The active contracts, stacked downward from the top of the screen around the given centre.
     */
    private static void jobs(GuiGraphicsExtractor g, Font font, RpgData d, int cx) {
        int y = 4;
        for (Jobs.Job j : Jobs.ALL) {
            if (!Jobs.on(d, j)) continue;
            Talk.Voice v = Talk.voice(j.who());
            int done = Jobs.progress(d, j);
            boolean ready = Jobs.ready(d, j);
            String title = j.title() + "  " + Math.min(done, j.goal()) + "/" + j.goal();
            String step = Jobs.step(d, j);
            int tw = Math.max(170, Math.max(font.width(title), font.width(step)) + 16);
            // cx only grows, so once a wide card is pushed right, every later card keeps at least
            // that centre. 136 is twice 68, a little past the top-left panel's right edge at 132.
            cx = Math.max(cx, 68 * 2 + tw / 2); // keep clear of the top-left panel
            g.fill(cx - tw / 2, y, cx + tw / 2, y + 26, INK);
            g.fill(cx - tw / 2, y, cx - tw / 2 + 2, y + 26, solid(v.colour()));
            g.centeredText(font, title, cx, y + 3, ready ? 0xff5ae08a : 0xffffc21a);
            g.centeredText(font, step, cx, y + 13, ready ? 0xff5ae08a : WHITE);
            bar(g, cx - tw / 2 + 4, y + 23, tw - 8, 2, (float) done / Math.max(1, j.goal()),
                    ready ? 0x5ae08a : v.colour());
            // Each card is 26px tall plus a 3px gap.
            y += 29;
        }
    }

    /** The heads-up overlay stack: who you are, what you carry, what is ready, where to go. */
    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // No overlay for spectators, or before a player exists.
        if (mc.player == null || mc.player.isSpectator()) return;
        RpgData d = View.data;
        // The RPG is off: no overlay at all.
        if (!d.has("started")) return;

        Font font = mc.font;
        Hero h = d.hero();
        int w = g.guiWidth(), ht = g.guiHeight();

        // ---- top-left: the commander -------------------------------------------------------
        g.fill(4, 4, 4 + 128, 4 + 30, INK);
        g.fill(4, 4, 6, 34, solid(h.colour));
        g.blit(portrait(h), 8, 6, 34, 32, 0f, 1f, 0f, 1f);
        g.text(font, h.title, 38, 7, solid(h.colour), true);
        // Level + a thin XP bar toward the next level.
        int level = d.level();
        int xp = d.xp(h);
        int from = RpgData.xpFor(level);
        int to = RpgData.xpFor(level + 1);
        g.text(font, "Lv " + level, 38, 17, WHITE, false);
        // At level 40 and above the bar is drawn full. Math.max(1, ...) keeps a zero-width level
        // span from dividing by zero.
        bar(g, 66, 18, 62, 6, level >= 40 ? 1f : (float) (xp - from) / Math.max(1, to - from),
                0x5ae08a);
        // Secured scrap.
        g.text(font, d.n("scrap") + " Scrap", 38, 26, solid(RpgData.CURRENCY_COLOURS[0]), false);

        // ---- unsecured currency: shown only while in the field -----------------------------
        boolean field = View.timer() >= 0 || View.distance() >= 0 || View.distance() == -2;
        // The field counts as active while a timer runs, a distance is known, or the distance is
        // -2 (signal lost); -2 is the only negative distance that keeps the card.
        if (field) {
            int y = 38;
            g.fill(4, y, 4 + 128, y + 10, INK);
            g.text(font, "CARRYING (unsecured)", 8, y + 1, 0xffe86a5a, false);
            y += 11;
            for (int i = 0; i < RpgData.CURRENCIES.length; i++) {
                int n = d.n("u." + RpgData.CURRENCIES[i]);
                // Zero amounts are hidden, except for the first currency, which always shows.
                if (n == 0 && i > 0) continue; // only the first currency always shows
                g.fill(4, y, 4 + 128, y + 10, INK);
                g.text(font, n + " " + RpgData.CURRENCY_NAMES[i], 8, y + 1, solid(RpgData.CURRENCY_COLOURS[i]), false);
                y += 10;
            }
        }

        // ---- bottom-right: signature + ability charges -------------------------------------
        int x = w - 132, y = ht - 62;
        g.fill(x, y, w - 4, ht - 4, INK);
        // Signature ability, in the hero's colour while ready.
        int sig = View.signature();
        g.text(font, "[" + ClientSetup.SIGNATURE.getTranslatedKeyMessage().getString() + "] " + h.signature,
                x + 4, y + 3, sig == 0 ? solid(h.colour) : DIM, false);
        // sig counts down to 0 when ready, so the bar fills as the ability recharges.
        bar(g, x + 4, y + 13, 120, 5, 1f - (float) sig / View.signatureMax(), sig == 0 ? h.colour : 0x6a6e7e);
        // Dodge
        int dodge = View.dodge();
        g.text(font, "[" + ClientSetup.DODGE.getTranslatedKeyMessage().getString() + "] Dodge",
                x + 4, y + 21, dodge == 0 ? WHITE : DIM, false);
        // The dodge cooldown is read against a fixed 30, so the bar is full at 0 and empty at 30.
        bar(g, x + 70, y + 22, 54, 5, 1f - dodge / 30f, dodge == 0 ? 0xf0f0f4 : 0x6a6e7e);
        // The hero's own resource meter, if it has one.
        String meter = View.meterName(h);
        if (!meter.isEmpty()) {
            g.text(font, meter, x + 4, y + 30, solid(h.colour), false);
            bar(g, x + 70, y + 31, 54, 5, View.meter() / 100f, h.colour);
        }
        // Duo ability charge, once it has started filling.
        Hero.Duo duo = Hero.Duo.with(h);
        if (duo != null && View.duo() > 0) {
            g.text(font, "[" + ClientSetup.DUO.getTranslatedKeyMessage().getString() + "] " + duo.title,
                    x + 4, y + 39, View.duo() >= 100 ? solid(duo.colour) : DIM, false);
            bar(g, x + 4, y + 49, 120, 4, View.duo() / 100f, duo.colour);
        }

        // ---- held weapon: what you hold, its mastery, and its capstone ---------------------
        ItemStack held = mc.player.getMainHandItem();
        if (held.getItem() instanceof WeaponItem wi) {
            Weapon wp = wi.weapon;
            int wx = w / 2, wy = ht - 58;
            int ml = Mastery.level(d, wp);
            int mx = d.n("m." + wp.id);
            String line = wp.name + "  M" + ml;
            g.centeredText(font, line, wx, wy, solid(wp.colour()));
            // Mastery progress underneath.
            if (d.owns(wp) && ml < 10) {
                bar(g, wx - 40, wy + 10, 80, 4, (float) (mx - Mastery.xpFor(ml))
                        / Math.max(1, Mastery.xpFor(ml + 1) - Mastery.xpFor(ml)), wp.colour());
            }
            if (View.capstone() > 0 && Mastery.has(d, wp, Mastery.Node.CAPSTONE)) {
                // Ticks are rounded up to whole seconds, so a running capstone never reads 0s. For
                // example, 21 ticks shows 2s and 20 ticks shows 1s.
                g.centeredText(font, wp.capstone + " " + (View.capstone() + 19) / 20 + "s", wx, wy - 10, DIM);
            } else if (Mastery.has(d, wp, Mastery.Node.CAPSTONE)) {
                g.centeredText(font, "Sneak + use: " + wp.capstone, wx, wy - 10, 0xffe0a0ff);
            }
        }

        // Combo counter beside the crosshair.
        if (View.combo() > 1) {
            g.text(font, "x" + View.combo(), w / 2 + 14, ht / 2 - 4, 0xffffe46a, true);
        }

        // ---- the field: one live card, top-middle -------------------------------------------
        if (field) {
            int cx = w / 2;
            String obj = View.objective;
            int tw = Math.max(150, font.width(obj) + 16);
            g.fill(cx - tw / 2, 4, cx + tw / 2, 30, INK);
            // Only the low three bits hold the phase value; bits 8 and 16 are separate flags
            // tested below.
            int phase = View.phase() & 7;
            g.centeredText(font, obj, cx, 7, phase == 2 ? 0xff5ae08a : WHITE);
            // A compass strip: bearings are relative to where you look.
            int sx = cx - 60, sy = 19;
            g.fill(sx, sy + 3, sx + 120, sy + 4, 0xff6a6e7e);
            g.fill(cx, sy + 1, cx + 1, sy + 6, DIM);
            int bearing = View.bearing();
            if (View.distance() == -2) {
                g.centeredText(font, "SIGNAL LOST", cx, sy,
                        mc.player.tickCount / 8 % 2 == 0 ? 0xffe86a5a : DIM);
            } else {
                // The bearing is in degrees at 60px per 90°, clamped to ±58 to stay inside the
                // 120px strip. For example, 45° gives +30px, and 180° would give 120 but is held
                // at 58.
                int bx = cx + Math.max(-58, Math.min(58, bearing * 60 / 90));
                g.fill(bx - 2, sy, bx + 2, sy + 7, 0xff5ae08a);
                // Past 135° either way the marker sits pinned at the strip's end, so the distance
                // is replaced by a direction hint.
                String way = Math.abs(bearing) > 135 ? "behind you" : View.distance() + "m";
                g.text(font, way, sx + 124, sy, 0xff5ae08a, false);
                // Other marks; ones behind you are dimmed. The first also shows its distance
                // on the left of the strip.
                for (int i = View.marks() - 1; i >= 0; i--) {
                    // The loop runs from the last mark to the first, so mark 0 is drawn last and
                    // ends up on top of any overlap.
                    int mb = View.markBearing(i);
                    int mxp = cx + Math.max(-58, Math.min(58, mb * 60 / 90));
                    boolean behind = Math.abs(mb) > 120;
                    g.text(font, "!", mxp - 1, sy - 9, behind ? 0xff9a8a3a : 0xffffd21a, true);
                    if (i == 0) {
                        g.text(font, View.markDistance(0) + "m", sx - 4 - font.width(View.markDistance(0) + "m"),
                                sy, 0xffffd21a, false);
                    }
                }
            }
            // The clock sits just under the card while a timer runs.
            int timer = View.timer();
            if (timer >= 0) {
                // The timer is in ticks at 20 per second, so 1200 ticks make a minute. For
                // example, 2500 gives 2:05.
                String clock = String.format(Locale.ROOT, "%d:%02d", timer / 1200, (timer / 20) % 60);
                g.fill(cx - 22, 32, cx + 22, 46, INK);
                // The clock turns red under 200 ticks (10s), but not while the phase is 2.
                g.centeredText(font, clock, cx, 35, timer < 200 && phase != 2 ? 0xffe86a5a : 0xffffe46a);
            }
            // Phase flags: extraction window and bloom surge.
            if ((View.phase() & 8) != 0)
                g.centeredText(font, "Extraction window open: half the wait", cx, 50, 0xff5ae08a);
            if ((View.phase() & 16) != 0)
                g.centeredText(font, "BLOOM SURGE", cx, 60, 0xffd85ad0);
        }

        // Contracts show only outside the field.
        if (!field) {
            jobs(g, font, d, w / 2);
        }

        // ---- downed banner -----------------------------------------------------------------
        if (View.downed() > 0) {
            g.fill(0, ht / 2 - 24, w, ht / 2 + 24, 0x80200408);
            g.centeredText(font, "DOWN", w / 2, ht / 2 - 14, 0xffe82a3a);
            g.centeredText(font, "A squadmate can get you up: " + (View.downed() + 19) / 20 + "s",
                    w / 2, ht / 2 + 2, WHITE);
        }
    }
}
