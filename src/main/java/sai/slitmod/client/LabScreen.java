/*
 * Draws a multi-page lab menu from the client's copy of RPG data (View.data) and turns the
 * player's choices into action packets sent to the server. Each frame, extractRenderState clears
 * the list of clickable rectangles and redraws the frame, the tab strip and the bottom bar. It
 * then hands off by page index to one page method, which registers its hits as it draws. Mouse
 * clicks, keyboard focus and the press/center helpers all work off the hit list of the last drawn
 * frame, so a button exists only after it has been drawn once. Selections such as zone, hero,
 * weapon, stratagem, project and lore entry live in fields that survive between frames, and one
 * shared scroll offset is clamped by each list page to its own length.
 */
package sai.slitmod.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

import sai.slitmod.SlitMod;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModItems;
import sai.slitmod.rpg.Callins;
import sai.slitmod.rpg.Contract;
import sai.slitmod.rpg.Hero;
import sai.slitmod.rpg.Lore;
import sai.slitmod.rpg.Mastery;
import sai.slitmod.rpg.Research;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.Shop;
import sai.slitmod.rpg.Story;
import sai.slitmod.rpg.View;
import sai.slitmod.rpg.Virus;
import sai.slitmod.rpg.Weapon;
import sai.slitmod.rpg.Zone;

public class LabScreen extends Screen {
    /**
     * Full tab labels, indexed by page number. These are also the labels that press() and center()
     * look up, even when the SHORT names are the ones drawn.
     */
    private static final String[] TABS =
        {"Missions", "Characters", "Workshop", "Research", "Storage", "Trophies", "Stratagems", "Help"};
    /**
     * Shorter labels in the same order, drawn when the full ones don't fit even with small
     * padding. SHORT[i] must stay the same page as TABS[i].
     */
    private static final String[] SHORT =
        {"Missions", "Heroes", "Weapons", "Upgrades", "Storage", "Trophies", "Strats", "Help"};
    /**
     * Pages past the tab strip, numbered TABS.length + i, so 8 to 11. They have no tab button and
     * are opened only through the constructor argument. The left and right keys lead back out of
     * them to the main pages.
     */
    private static final String[] EXTRA = {"Snack Machine", "Mason's Rations", "Blade's Stall", "Static's Archive"};
    /**
     * ARGB colours with alpha in the top byte; INK's F0 alpha leaves the panel slightly
     * see-through. Plain 0xRRGGBB values passed to buttons are made opaque with solid().
     */
    private static final int INK = 0xF0101018, PANEL = 0xFF1C1E28, RAISED = 0xFF2A2D3A, LINE = 0xFF3A3E4E,
        WHITE = 0xFFF0F0F4, DIM = 0xFF9AA0AE, GOLD = 0xFFFFC21A, RED = 0xFFE86A5A, GREEN = 0xFF5AE08A;

    /**
     * One clickable rectangle with x1 and y1 exclusive, matching the checks in over() and
     * mouseClicked. run holds the action, and tip is shown while the rectangle has keyboard focus.
     * label is what center(), press() and the click log use; it is null for rows and cells
     * registered through click().
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable run, List<Component> tip, String label) {
    }

    /**
     * Rebuilt from scratch in draw order every frame, so later entries sit on top and lookups scan
     * from the end. An index into it, such as focus, keeps its meaning only while the page draws
     * the same hits in the same order.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Hover tooltip picked during the current frame. The last page code to set it wins, and it is
     * reset to null before each frame draws.
     */
    private List<Component> tip;
    /**
     * tab is the page index (0 to 11). left, top, pw and ph are the panel box, computed each
     * frame, and mx and my are the mouse position seen while drawing. scroll is a row offset
     * shared by every list page; it is reset when the page changes.
     */
    private int tab, left, top, pw, ph, mx, my, scroll;
    // Index into hits of the button with the keyboard focus, or -1.
    private int focus = -1;

    /**
     * Selections start at the first entry of each list. virusPick -1 means the missions page shows
     * the selected zone; 0 or more means it shows that Virus level instead.
     */
    private Zone zone = Zone.ALL.get(0);
    private int virusPick = -1;
    private Callins.Callin strat = Callins.ALL.get(0);
    /**
     * Both start null and are filled in on the first frame. hero is the one being looked at on the
     * Characters and Workshop pages, not necessarily the one being played.
     */
    private Hero hero;
    private Weapon weapon;
    private Research project = Research.ALL.get(0);
    private Lore.Entry entry = Lore.ALL.get(0);

    /**
     * Set at the start of every frame. wrap, tabsWidth and the page methods read it, so they only
     * work once a frame has begun.
     */
    private Font f;

    public LabScreen(int tab) {
        super(Component.literal("Color Entity Lab"));
        // Clamps to the 12 pages: 20 becomes 11 and -3 becomes 0, so any page, extra pages
        // included, can be opened directly.
        this.tab = Math.max(0, Math.min(TABS.length + EXTRA.length - 1, tab));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }

    private static int solid(int rgb) {
        // ORs in full alpha, so 0xE86A5A becomes 0xFFE86A5A. A value that already has alpha bits
        // still ends up with an alpha of FF.
        return 0xFF000000 | rgb;
    }

    private void send(String action, String arg, int n) {
        // Every change to the player's state leaves through here; the screen itself only changes
        // its local selection fields. n carries a number such as a contract index, a node ordinal
        // or a Virus level.
        ClientPacketDistributor.sendToServer(new ModData.ActionPayload(action, arg, n));
    }

    private boolean over(int x0, int y0, int x1, int y1) {
        // Half-open test against the mouse position saved at the start of this frame, so it
        // reflects where the pointer was during drawing.
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    private void click(int x0, int y0, int x1, int y1, Runnable run) {
        // Registers a hit with no label and no tooltip. It can be clicked and focused but not
        // found by press().
        click(x0, y0, x1, y1, run, null);
    }

    private void click(int x0, int y0, int x1, int y1, Runnable run, String label) {
        hits.add(new Hit(x0, y0, x1, y1, run, null, label));
    }

    /** The centre of a button this screen is offering, or null. */
    double[] center(String label) {
        // Returns the first match in draw order, so when two buttons share a label the
        // earlier-drawn one is chosen. The point is in GUI coordinates of the last frame.
        for (Hit hit : hits) {
            if (label.equals(hit.label)) {
                return new double[]{(hit.x0 + hit.x1) / 2.0, (hit.y0 + hit.y1) / 2.0};
            }
        }
        return null;
    }

    /**
     * Current page index; values of TABS.length and above are the extra pages.
     */
    int page() {
        return tab;
    }

    /** Presses a button by the text it shows: the same way a player reaches it. */
    boolean press(String label) {
        // Builds a left click at the button's centre and routes it through mouseClicked, so the
        // click sound, the log line and the focus move all happen as for a real click. Returns
        // false when no drawn button carries that label.
        double[] at = center(label);
        return at != null && mouseClicked(new MouseButtonEvent(at[0], at[1], new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0)), false);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int colour, boolean enabled, Runnable run) {
        button(g, x, y, w, h, label, colour, enabled, run, null);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int colour, boolean enabled, Runnable run, List<Component> keyTip) {
        // Disabled buttons are drawn but register no hit, so they can't be clicked, focused or
        // pressed by label. Only enabled buttons react to hover.
        boolean hot = enabled && over(x, y, x + w, y + h);
        // The fill is the button colour when hovered, RAISED when idle, and a darker grey when
        // disabled; the outline also loses its colour when disabled.
        g.fill(x, y, x + w, y + h, enabled ? hot ? solid(colour) : RAISED : 0xFF16171E);
        g.outline(x, y, w, h, enabled ? solid(colour) : LINE);
        // (h - 8) / 2 centres the 8-pixel-high text, so a 16-pixel button puts it 4 pixels down.
        g.centeredText(f, label, x + w / 2, y + (h - 8) / 2, !enabled ? 0xFF5A5E6E : hot ? 0xFF101018 : WHITE);
        if (enabled) {
            hits.add(new Hit(x, y, x + w, y + h, run, keyTip, label));
        }
    }

    private int wrap(GuiGraphicsExtractor g, String text, int x, int y, int width, int colour) {
        for (FormattedCharSequence line : f.split(Component.literal(text), width)) {
            g.text(f, line, x, y, colour, false);
            y += 10;
        }
        return y;
    }

    private void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float fill, int colour) {
        g.fill(x, y, x + w, y + h, 0xFF101018);
        // The fill is clamped to 0..1 and spans w - 2 pixels inside a one-pixel border: w 100 and
        // fill 0.5 give Math.round(98 * 0.5) = 49 pixels. An inner fill is drawn only when that
        // comes to at least one pixel.
        int n = Math.round((w - 2) * Math.max(0f, Math.min(1f, fill)));
        if (n > 0) {
            g.fill(x + 1, y + 1, x + 1 + n, y + h - 1, solid(colour));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // The per-frame state is reset before any page draws: the font, the mouse, the hit list
        // and the hover tip. Pages rely on hits starting empty and on mx and my being current.
        f = Minecraft.getInstance().font;
        mx = mouseX;
        my = mouseY;
        hits.clear();
        tip = null;
        RpgData d = View.data;
        // On the first frame the viewed hero is the one being played. The weapon is reset to the
        // hero's first weapon whenever the viewed hero changes, so the Workshop never shows
        // another hero's weapon.
        if (hero == null) {
            hero = d.hero();
        }
        if (weapon == null || weapon.hero != hero) {
            weapon = hero.weapons().get(0);
        }

        // The panel is at most 460 by 262, shrinks to leave 4 pixels on each side of small
        // screens, and is centred. For example, a width of 400 gives pw 392 and left 4.
        pw = Math.min(width - 8, 460);
        ph = Math.min(height - 8, 262);
        left = (width - pw) / 2;
        top = (height - ph) / 2;
        g.fill(left, top, left + pw, top + ph, INK);
        g.outline(left, top, pw, ph, LINE);

        // Shrink the gaps between the tabs first, and past that use the shorter names.
        String[] names = TABS;
        // The tab strip first tries padding 10, then padding 6, and only after that switches to
        // the SHORT names, still with padding 6.
        int room = pw - 8;
        int pad = 10;
        if (tabsWidth(TABS, pad) > room) {
            pad = 6;
        }
        if (tabsWidth(TABS, pad) > room) {
            names = SHORT;
        }
        int tx = left + 4;
        for (int i = 0; i < names.length; i++) {
            int w = f.width(names[i]) + pad;
            final int at = i;
            boolean on = tab == i;
            boolean hot = over(tx, top + 4, tx + w, top + 18);
            // The selected tab is filled with the colour of the hero being played (d.hero()), not
            // the one being viewed.
            g.fill(tx, top + 4, tx + w, top + 18, on ? solid(d.hero().colour) : hot ? RAISED : PANEL);
            g.text(f, names[i], tx + pad / 2, top + 7, on ? 0xFF101018 : WHITE, false);
            // The TABS name is registered as the label even when a SHORT name is drawn, so
            // press("Characters") works at any width. Switching page also resets the scroll.
            click(tx, top + 4, tx + w, top + 18, () -> {
                tab = at;
                scroll = 0;
            }, TABS[i]);
            tx += w + 2;
        }

        g.fill(left + 4, top + 20, left + pw - 4, top + 21, LINE);
        // The wallet and the key help share the bottom line; the key help is
        // shortened when both don't fit.
        int by = top + ph - 12;
        g.fill(left + 4, by - 2, left + pw - 4, by - 1, LINE);
        String purse = d.n("scrap") + " Scrap";
        g.text(f, purse, left + 6, by + 1, solid(RpgData.CURRENCY_COLOURS[0]), false);
        String keys = "Tab: next   Enter: press   \u2190 \u2192: pages   Esc: close";
        // The short form is used when the long help won't fit beside the wallet text with 24
        // pixels of margins.
        if (f.width(keys) > pw - f.width(purse) - 24) {
            keys = "Tab  Enter  \u2190 \u2192  Esc";
        }
        g.text(f, keys, left + pw - f.width(keys) - 6, by + 1, DIM, false);

        int x = left + 6;
        int y = top + 26;
        int w = pw - 12;
        // Content height leaves room for the tab strip above and the bottom bar below. On an extra
        // page a 13-pixel title line takes space from it.
        int h = ph - 32 - 14;
        if (tab >= TABS.length) {
            g.text(f, EXTRA[tab - TABS.length].toUpperCase(Locale.ROOT), x, y, GOLD, true);
            y += 13;
            h -= 13;
        }
        // Page 7 (Help) and any other value not listed fall through to the briefing.
        switch (tab) {
            case 0 -> expedition(g, d, x, y, w, h);
            case 1 -> characters(g, d, x, y, w, h);
            case 2 -> workshop(g, d, x, y, w, h);
            case 3 -> research(g, d, x, y, w, h);
            case 4 -> storage(g, d, x, y, w, h);
            case 5 -> trophies(g, d, x, y, w, h);
            case 6 -> stratagems(g, d, x, y, w, h);
            case 8 -> shop(g, d, x, y, w, h, "vending");
            case 9 -> shop(g, d, x, y, w, h, "rations");
            case 10 -> shop(g, d, x, y, w, h, "blade");
            case 11 -> archive(g, d, x, y, w, h);
            default -> briefing(g, d, x, y, w, h);
        }

        // A page can draw fewer hits than the last frame, so a focus index past the end is pulled
        // back to the last hit, or to -1 when nothing is clickable. Because focus is an index, it
        // can land on a different button after a page changes.
        if (focus >= hits.size()) {
            focus = hits.isEmpty() ? -1 : hits.size() - 1;
        }
        if (focus >= 0) {
            Hit fh = hits.get(focus);
            // A gold ring 2 pixels outside and a dark ring 1 pixel outside keep the focus mark
            // apart from the button's own outline.
            g.outline(fh.x0 - 2, fh.y0 - 2, fh.x1 - fh.x0 + 4, fh.y1 - fh.y0 + 4, GOLD);
            g.outline(fh.x0 - 1, fh.y0 - 1, fh.x1 - fh.x0 + 2, fh.y1 - fh.y0 + 2, 0xFF101018);
            // The focused button's tooltip, placed below it and 160 pixels to its left, shows only
            // when no hover tip was set this frame, so hovering takes priority over focus.
            if (tip == null && fh.tip != null) {
                g.setComponentTooltipForNextFrame(f, fh.tip, fh.x0 - 160, fh.y1 + 4);
                return;
            }
        }
        if (tip != null) {
            g.setComponentTooltipForNextFrame(f, tip, mouseX, mouseY);
        }
    }

    // The text of a split line without its styling, for tooltip lines.
    private static String plain(FormattedCharSequence seq) {
        // Collects the code points of one split line and drops its style, so wrapped text can be
        // rebuilt as one plain component per tooltip line. Returning true from the visitor keeps
        // it going to the end.
        StringBuilder b = new StringBuilder();
        seq.accept((i, style, cp) -> {
            b.appendCodePoint(cp);
            return true;
        });
        return b.toString();
    }

    private int tabsWidth(String[] names, int pad) {
        int n = 0;
        for (String s : names) {
            // Counts each label's width plus its padding plus the 2-pixel gap drawn after every
            // tab, so the total includes one trailing gap.
            n += f.width(s) + pad + 2;
        }
        return n;
    }

    private void shop(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h, String seller) {
        // "vending" and "rations" have their own intro, and any other seller id gets the Blade
        // text; which wares are listed is decided by Shop.of(seller).
        String intro = switch (seller) {
            case "vending" -> "Snacks for Scrap. Drinks work straight away; chips go in your bag.";
            case "rations" -> "Mason: \"Rations, medkits. Eat before you go out. That's an order.\"";
            default -> "Blade: \"Everything must go! Into my pocket, ideally.\" (Blade only trades while his ship is in the hangar.)";
        };
        int ry = wrap(g, intro, x, y, w, WHITE) + 4;
        for (Shop.Ware ware : Shop.of(seller)) {
            // Each ware takes 24 pixels: a 22-pixel strip and a 2-pixel gap.
            final int rowH = 24;
            g.fill(x, ry, x + w, ry + rowH - 2, PANEL);
            g.fill(x, ry, x + 2, ry + rowH - 2, solid(ware.colour()));
            g.text(f, ware.name(), x + 6, ry + 2, solid(ware.colour()), false);
            // The price needs its space. Let the description use it until that begins.
            g.enableScissor(x + 6, ry + 11, x + w - 110, ry + rowH - 2);
            g.text(f, ware.text(), x + 6, ry + 12, DIM, false);
            g.disableScissor();
            // The button gets the whole right edge, and the price is written in the gap before it.
            String price = ware.price() + " Scrap";
            g.text(f, price, x + w - 104, ry + 7, GOLD, false);
            // Buy is enabled only when the scrap on hand covers the price. The packet carries only
            // the ware id.
            boolean can = d.n("scrap") >= ware.price();
            button(g, x + w - 50, ry + 3, 46, 16, "Buy", ware.colour(), can, () -> send("shop.buy", ware.id(), 0));
            // The tip has what the strip is too tight to show.
            if (over(x, ry, x + w - 52, ry + rowH)) {
                tip = List.of(
                    Component.literal(ware.name()).withStyle(s -> s.withColor(ware.colour())),
                    Component.literal(ware.text()));
            }
            ry += rowH;
        }
        // The carried-buff line is pinned to the bottom of the content area and shown only when at
        // least one buff count is above zero.
        if (d.n("buff.token") > 0 || d.n("buff.flare") > 0) {
            g.text(f, "Carrying: " + (d.n("buff.token") > 0 ? (d.n("buff.token") + " Reinforcement Token  ") : "")
                + (d.n("buff.flare") > 0 ? "a Signal Flare" : ""), x, y + h - 10, GREEN, false);
        }
    }

    private void archive(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        final int lw = 150, row = 11;
        List<Lore.Entry> all = Lore.ALL;
        // The scroll limit is the line total (entries plus 6) minus the rows that fit. For
        // example, 40 entries and h 200 give 46 - 18 = 28.
        int lines = all.size() + 6;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines - h / row)));
        g.enableScissor(x, y, x + lw, y + h);
        // Drawing starts scroll rows above the top, so rows above the view are still drawn but
        // clipped by the scissor.
        int ly = y - scroll * row;
        String section = "";
        int opened = 0;
        for (Lore.Entry e : all) {
            boolean open = Lore.open(d, e);
            if (open) {
                opened++;
            }
            // A heading is drawn whenever an entry's section differs from the one before, so the
            // entries of a section must be adjacent in Lore.ALL or the heading repeats.
            if (!e.section().equals(section)) {
                section = e.section();
                g.text(f, section.toUpperCase(Locale.ROOT), x + 2, ly + 1, GOLD, false);
                ly += row;
            }
            boolean on = e == entry;
            if (on) {
                g.fill(x, ly, x + lw, ly + row, RAISED);
            }
            // The title is hidden, not just unread: a locked file tells you there is
            // something to find out, not what it is called.
            g.text(f, open ? e.title() : "???", x + 8, ly + 1, !open ? 0xFF5A5E6E : on ? WHITE : DIM, false);
            // Only rows fully inside the visible box get a hit, so clipped rows can't be clicked
            // through the scissor edge.
            if (ly >= y && ly + row <= y + h) {
                click(x, ly, x + lw, ly + row, () -> entry = e);
            }
            ly += row;
        }
        g.disableScissor();
        g.fill(x + lw + 3, y, x + lw + 4, y + h, LINE);

        int rx = x + lw + 9, rw = w - lw - 9;
        boolean open = Lore.open(d, entry);
        g.text(f, open ? entry.title() : "???", rx, y, solid(Hero.STATIC.colour), true);
        // opened is counted over the whole list by the loop above, which therefore has to run
        // before this line.
        String count = opened + " / " + all.size();
        g.text(f, count, rx + rw - f.width(count), y, DIM, false);
        // A locked file says what unlocks it.
        String s = open ? entry.text() : switch (entry.section()) {
            case "Dossiers" -> "Take this person on at the Character Station to open their file.";
            case "Broadcasts" -> "Static will file this when you find the broadcast out on a map.";
            case "Bosses" -> "Beat this boss to open its file.";
            default -> "Not yet.";
        };
        wrap(g, s, rx, y + 14, rw, open ? WHITE : DIM);
    }

    private void expedition(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        final int lw = 150, row = 11;
        int rows = h / row;
        // The scroll limit counts the zones, 5 more lines, the one COLORED VIRUS heading and the
        // Virus levels, then subtracts the rows that fit.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, Zone.ALL.size() + 5 + 1 + Virus.LEVELS.length - rows)));

        // Left: the mission list. The zones by tier first, then the Virus levels.
        int ly = y - scroll * row;
        // A tier heading is drawn when the tier changes. Because tier starts at 0, zones of tier 0
        // at the head of the list get no heading.
        int tier = 0;
        g.enableScissor(x, y, x + lw, y + h);
        for (Zone z : Zone.ALL) {
            if (z.tier != tier) {
                tier = z.tier;
                g.text(f, Zone.TIER_NAMES[tier].toUpperCase(Locale.ROOT), x + 2, ly + 1, solid(Zone.TIER_COLOURS[tier]), false);
                ly += row;
            }
            boolean open = z.open(d);
            // A zone row is highlighted only when no Virus level is picked, since both share the
            // right pane.
            boolean on = z == zone && virusPick < 0;
            if (on) {
                g.fill(x, ly, x + lw, ly + row, RAISED);
            }
            // Locked zones can still be selected; they are greyed and marked "x " so their
            // requirement can be read on the right.
            g.text(f, (open ? "" : "x ") + z.name, x + 8, ly + 1, !open ? 0xFF5A5E6E : on ? WHITE : DIM, false);
            if (ly >= y && ly + row <= y + h) {
                click(x, ly, x + lw, ly + row, () -> {
                    zone = z;
                    virusPick = -1;
                });
            }
            ly += row;
        }
        g.text(f, "COLORED VIRUS", x + 2, ly + 1, 0xFFFF3AD8, false);
        ly += row;
        for (int i = 0; i < Virus.LEVELS.length; i++) {
            final int at = i;
            boolean open = Virus.open(d, i);
            boolean on = virusPick == i;
            if (on) {
                g.fill(x, ly, x + lw, ly + row, RAISED);
            }
            // A tick marks a cleared level, "x " a locked one, and an open but uncleared level
            // gets no mark.
            String mark = Virus.done(d, i) ? "\u2713 " : open ? "" : "x ";
            g.text(f, mark + (i + 1) + ". " + Virus.LEVELS[i].name(), x + 8, ly + 1,
                !open ? 0xFF5A5E6E : on ? WHITE : DIM, false);
            if (ly >= y && ly + row <= y + h) {
                click(x, ly, x + lw, ly + row, () -> virusPick = at);
            }
            ly += row;
        }
        g.disableScissor();

        g.fill(x + lw + 3, y, x + lw + 4, y + h, LINE);
        // With a Virus level picked, the right pane belongs to virus() and the zone details are
        // skipped.
        if (virusPick >= 0) {
            virus(g, d, x + lw + 9, y, w - lw - 9, h);
            return;
        }

        int rx = x + lw + 9, rw = w - lw - 9;
        int ry = y;
        g.text(f, zone.name, rx, ry, solid(Zone.TIER_COLOURS[zone.tier]), true);
        String sub = Zone.TIER_NAMES[zone.tier] + "  |  level " + zone.level + "+";
        g.text(f, sub, rx + rw - f.width(sub), ry, DIM, false);
        ry += 12;
        ry = wrap(g, zone.briefing, rx, ry, rw, WHITE) + 2;

        boolean open = zone.open(d);
        if (!open) {
            // p[0] is progress and p[1] the target. The bar divides by at least 1, and the count
            // is capped at the target, so 7 of 5 shows "5 / 5".
            int[] p = zone.progress(d);
            ry = wrap(g, "Locked: " + zone.requirement() + ".", rx, ry + 2, rw, RED);
            bar(g, rx, ry + 2, rw, 6, (float) p[0] / Math.max(1, p[1]), 0xE86A5A);
            g.text(f, Math.min(p[0], p[1]) + " / " + p[1], rx, ry + 11, DIM, false);
            return;
        }
        ry = wrap(g, "Times extracted here: " + d.n("c.extract." + zone.id) + ".  Anyone standing next to you comes along.",
            rx, ry, rw, DIM) + 2;

        List<Contract> offers = Contract.offers(zone, d);
        // Contract cards split the space left (minus 4) evenly, less a 3-pixel gap, but are never
        // shorter than 44. For example, 150 pixels and 3 offers give 47.
        int ch = Math.max(44, ((y + h) - ry - 4) / offers.size() - 3);
        for (int i = 0; i < offers.size(); i++) {
            Contract c = offers.get(i);
            final int n = i;
            g.fill(rx, ry, rx + rw, ry + ch, PANEL);
            g.fill(rx, ry, rx + 2, ry + ch, solid(c.type().colour));
            g.text(f, c.type().title.toUpperCase(Locale.ROOT), rx + 6, ry + 3, solid(c.type().colour), false);
            g.text(f, c.title(), rx + 12 + f.width(c.type().title.toUpperCase(Locale.ROOT)), ry + 3, WHITE, false);
            // The scissor keeps the wrapped text clear of the 62-pixel button column and the
            // 11-pixel pay line at the bottom of the card.
            g.enableScissor(rx, ry, rx + rw - 62, ry + ch - 11);
            wrap(g, c.text(), rx + 6, ry + 14, rw - 70, DIM);
            g.disableScissor();
            String pay = "+" + c.scrap() + " Scrap" + (c.data() > 0 ? "  +" + c.data() + " Data" : "") + "  +" + c.xp() + " XP";
            g.text(f, pay, rx + 6, ry + ch - 10, GOLD, false);
            // The whole contract, because neither the line under the name nor the
            // button can be trusted to hold all of it.
            List<Component> full = new ArrayList<>();
            full.add(Component.literal(c.type().title.toUpperCase(Locale.ROOT) + "  " + c.title())
                .withStyle(s -> s.withColor(c.type().colour)));
            // The tooltip text is wrapped at 200 pixels and flattened with plain(), one component
            // per line.
            for (FormattedCharSequence line : f.split(Component.literal(c.text()), 200)) {
                full.add(Component.literal(plain(line)));
            }
            full.add(Component.literal(pay).withStyle(s -> s.withColor(0xFFC21A)));
            full.add(Component.literal("Enter: launch").withStyle(s -> s.withColor(0x5AE08A)));
            // The card's hover area stops 60 pixels from the right, where the LAUNCH button
            // begins.
            if (over(rx, ry, rx + rw - 60, ry + ch)) {
                tip = full;
            }
            // LAUNCH sends the zone id and the offer's index in the offers list, then closes the
            // screen. The full tooltip is attached so it also shows while the button has keyboard
            // focus.
            button(g, rx + rw - 58, ry + (ch - 16) / 2, 54, 16, "LAUNCH", Zone.TIER_COLOURS[zone.tier], true, () -> {
                send("launch", zone.id, n);
                onClose();
            }, full);
            ry += ch + 3;
        }
    }

    private void virus(GuiGraphicsExtractor g, RpgData d, int rx, int y, int rw, int h) {
        // Called only when virusPick is 0 or more, and indexes LEVELS with it directly.
        Virus.Level lv = Virus.LEVELS[virusPick];
        final int pink = 0xFF3AD8;
        int ry = y;
        g.text(f, (virusPick + 1) + ". " + lv.name(), rx, ry, solid(pink), true);
        String sub = lv.difficulty() + "  |  " + lv.waves() + " waves";
        g.text(f, sub, rx + rw - f.width(sub), ry, DIM, false);
        ry += 12;
        ry = wrap(g, lv.brief(), rx, ry, rw, WHITE) + 4;
        ry = wrap(g, lv.boss().isEmpty() ? "Boss wave: none. Just a lot of them." : "Boss wave: " + lv.bossName() + ".",
            rx, ry, rw, GOLD) + 2;
        ry = wrap(g, "No beacon on these: survive every wave, then everyone gets on the extraction pad. Going down costs one of the squad's reinforcements.",
            rx, ry, rw, DIM) + 4;

        boolean open = Virus.open(d, virusPick);
        boolean done = Virus.done(d, virusPick);
        // A replay pays a third of the first-clear scrap with integer division, so 100 gives 33.
        String pay = done ? "Cleared. Again pays +" + lv.scrap() / 3 + " Scrap"
            : "First clear: +" + lv.scrap() + " Scrap  +" + lv.xp() + " XP";
        g.text(f, pay, rx, ry, done ? GREEN : GOLD, false);
        ry += 12;
        // The extra line shows only on the last level and only until it is cleared.
        if (virusPick == Virus.LEVELS.length - 1 && !done) {
            ry = wrap(g, "Clear this and True Pierce joins you.", rx, ry, rw, solid(Hero.TRUE_PIERCE.colour)) + 2;
        }

        // A locked level names the level before it as the one to clear.
        if (!open) {
            wrap(g, "Locked: clear " + Virus.LEVELS[virusPick - 1].name() + " first.", rx, ry + 2, rw, RED);
            return;
        }
        List<Component> keys = List.of(
            Component.literal(lv.name()).withStyle(s -> s.withColor(pink)),
            Component.literal("Enter: launch").withStyle(s -> s.withColor(0x5AE08A)));
        button(g, rx + rw - 70, y + h - 20, 66, 16, "LAUNCH", pink, true, () -> {
            send("virus.launch", "", virusPick);
            onClose();
        }, keys);
    }

    // Codes are written as W A S D letters and shown as arrows.
    private static String arrows(String code) {
        // W, A and S map to up, left and down, and any other character, lowercase letters
        // included, becomes a right arrow. The arrows are space-separated and trim drops the
        // trailing space, so "WWD" becomes "↑ ↑ →".
        StringBuilder b = new StringBuilder();
        for (char ch : code.toCharArray()) {
            b.append(switch (ch) {
                case 'W' -> "\u2191";
                case 'A' -> "\u2190";
                case 'S' -> "\u2193";
                default -> "\u2192";
            }).append(' ');
        }
        return b.toString().trim();
    }

    private void stratagems(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        List<Callins.Callin> all = Callins.ALL;
        List<Callins.Callin> load = Callins.loadout(d);
        final int lw = 150, row = 11;

        // Left: the loadout that actually goes into a mission, then the full store.
        g.text(f, "LOADOUT " + load.size() + "/4", x + 2, y + 1, GOLD, false);
        // The loadout rows sit above the store list and take one row each, so the store's top
        // moves down as the loadout grows.
        int ly = y + row;
        for (Callins.Callin c : load) {
            g.fill(x, ly, x + 3, ly + row - 1, solid(c.colour()));
            g.text(f, c.name(), x + 7, ly + 1, WHITE, false);
            ly += row;
        }
        ly += 4;
        // The store begins under the loadout. Its scroll limit counts the heading line plus every
        // stratagem, minus the rows that fit.
        int listTop = ly, rows = (y + h - listTop) / row;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, all.size() + 1 - rows)));
        g.enableScissor(x, listTop, x + lw, y + h);
        int iy = listTop - scroll * row;
        g.text(f, "ALL STRATAGEMS", x + 2, iy + 1, GOLD, false);
        iy += row;
        for (Callins.Callin c : all) {
            boolean own = Callins.owned(d, c), on = c == strat, taken = load.contains(c);
            if (on) {
                g.fill(x, iy, x + lw, iy + row, RAISED);
            }
            // A star marks a stratagem in the loadout, a tick one that is owned, and unowned ones
            // also show their price on the right.
            String mark = taken ? "\u2605 " : own ? "\u2713 " : "";
            g.text(f, mark + c.name(), x + 6, iy + 1, own ? (on ? WHITE : DIM) : 0xFF6A6E7E, false);
            if (!own) {
                String pr = "" + c.price();
                // The price is gold when the scrap on hand covers it and dull brown otherwise.
                g.text(f, pr, x + lw - f.width(pr) - 3, iy + 1, d.n("scrap") >= c.price() ? GOLD : 0xFF7A6A3A, false);
            }
            if (iy >= listTop && iy + row <= y + h) {
                click(x, iy, x + lw, iy + row, () -> strat = c);
            }
            iy += row;
        }
        g.disableScissor();

        g.fill(x + lw + 3, y, x + lw + 4, y + h, LINE);
        int rx = x + lw + 9, rw = w - lw - 9;
        int ry = y;
        g.text(f, strat.name(), rx, ry, solid(strat.colour()), true);
        String cd = strat.cooldown() + "s cooldown";
        g.text(f, cd, rx + rw - f.width(cd), ry, DIM, false);
        ry += 14;
        g.text(f, "CODE  (hold Z, then W A S D)", rx, ry, GOLD, false);
        ry += 11;
        // The code is drawn at double size: the pose is moved to the spot and scaled by 2, so the
        // text goes at 0,0. Push and pop keep the scale from reaching later drawing, and ry += 22
        // leaves room for the doubled line.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(rx, ry);
        pose.scale(2.0F, 2.0F);
        g.text(f, arrows(strat.code()), 0, 0, WHITE, true);
        pose.popMatrix();
        ry += 22;
        ry = wrap(g, strat.text(), rx, ry, rw, WHITE) + 6;

        boolean own = Callins.owned(d, strat), taken = load.contains(strat);
        if (strat.free()) {
            ry = wrap(g, "Standard issue: everyone has this one.", rx, ry, rw, DIM) + 2;
        } else if (!own) {
            ry = wrap(g, "Needs level " + strat.level() + " (you are " + d.level() + ").  Price: " + strat.price() + " Scrap.",
                rx, ry, rw, d.level() >= strat.level() ? DIM : RED) + 2;
        }
        ry = wrap(g, "You take 4 stratagems out on a mission: the starred ones. Swap them here.", rx, ry + 2, rw, 0xFF7A7E8E);

        int by = y + h - 18;
        if (!own) {
            // Buying needs both the stratagem's level and its price in scrap.
            boolean can = d.level() >= strat.level() && d.n("scrap") >= strat.price();
            button(g, rx, by, 130, 16, "Buy: " + strat.price() + " Scrap", strat.colour(), can, () -> send("cl.buy", strat.id(), 0));
        } else {
            // One action, "cl.equip", both adds and removes. Removing is always allowed, while
            // adding needs a free slot, that is fewer than 4 in the loadout.
            button(g, rx, by, 130, 16, taken ? "Take it out of loadout" : "Put in loadout", strat.colour(),
                taken || load.size() < 4, () -> send("cl.equip", strat.id(), 0));
        }
    }

    private void characters(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        // Cells are at most 46 pixels square and shrink so four rows fit in h. Hero i goes to
        // column i % 4, row i / 4.
        int cell = Math.min(46, (h - 4) / 4), gw = cell * 4;
        for (int i = 0; i < Hero.values().length; i++) {
            Hero hh = Hero.values()[i];
            int cx = x + (i % 4) * cell, cy = y + (i / 4) * cell;
            boolean owned = d.owns(hh), on = hh == hero;
            g.fill(cx, cy, cx + cell - 2, cy + cell - 2, on ? RAISED : PANEL);
            // UVs 0 to 1 draw the whole portrait texture into the cell, leaving 12 pixels at the
            // bottom for the name.
            g.blit(RpgHud.portrait(hh), cx + 3, cy + 2, cx + cell - 5, cy + cell - 12, 0.0F, 1.0F, 0.0F, 1.0F);
            if (!owned) {
                // A translucent dark overlay greys out the portraits of heroes not owned.
                g.fill(cx + 3, cy + 2, cx + cell - 5, cy + cell - 12, 0xB0101018);
            }
            // The outline uses the hero's colour for the one being played, white for the one being
            // viewed, and LINE otherwise.
            g.outline(cx, cy, cell - 2, cell - 2, d.hero() == hh ? solid(hh.colour) : on ? WHITE : LINE);
            // Titles longer than 8 characters are cut to 7 plus a dot, so "ABCDEFGHIJ" shows as
            // "ABCDEFG.".
            String shortName = hh.title.length() > 8 ? hh.title.substring(0, 7) + "." : hh.title;
            g.centeredText(f, shortName, cx + cell / 2 - 1, cy + cell - 11, owned ? solid(hh.colour) : 0xFF6A6E7E);
            click(cx, cy, cx + cell - 2, cy + cell - 2, () -> hero = hh);
        }

        int rx = x + gw + 6, rw = w - gw - 6;
        int ry = y;
        g.text(f, hero.title, rx, ry, solid(hero.colour), true);
        g.text(f, hero.role, rx, ry + 11, DIM, false);
        if (d.owns(hero)) {
            String lv = "Level " + d.level(hero);
            g.text(f, lv, rx + rw - f.width(lv), ry, WHITE, false);
        }
        ry += 26;
        g.text(f, "PASSIVE  " + hero.passive, rx, ry, GOLD, false);
        ry = wrap(g, hero.passiveText, rx, ry + 11, rw, WHITE) + 4;
        // The cooldown is in ticks and divided by 20 with integer division, so 90 shows as 4s.
        g.text(f, "SIGNATURE  " + hero.signature + "  (" + (hero.cooldown / 20) + "s)", rx, ry, GOLD, false);
        ry = wrap(g, hero.signatureText, rx, ry + 11, rw, WHITE) + 4;
        Hero.Duo duo = Hero.Duo.with(hero);
        if (duo != null) {
            g.text(f, "DUO  " + duo.title + "  (with " + duo.partner(hero).title + ")", rx, ry, solid(duo.colour), false);
            ry = wrap(g, duo.text, rx, ry + 11, rw, DIM) + 4;
        }
        StringBuilder kit = new StringBuilder("Weapons: ");
        for (Weapon wp : hero.weapons()) {
            // A comma goes before every weapon with slot above 0, so the list reads right only
            // when the slot-0 weapon comes first.
            kit.append(wp.slot > 0 ? ", " : "").append(wp.name);
        }
        wrap(g, kit.toString(), rx, ry, rw, 0xFF7A7E8E);

        int by = y + h - 18;
        if (!d.owns(hero)) {
            // A hero that needs the story can't be bought until the Colored Virus is finished,
            // however much scrap is on hand.
            boolean story = hero.needsStory() && !Virus.finished(d);
            boolean can = !story && d.n("scrap") >= hero.price;
            button(g, rx, by, 170, 16, story ? "Finish the Colored Virus to unlock" : "Unlock: " + hero.price + " Scrap", hero.colour, can, () -> send("hero.buy", hero.id, 0));
        } else if (d.hero() != hero) {
            button(g, rx, by, 110, 16, "Play as " + hero.title, hero.colour, true, () -> send("hero.pick", hero.id, 0));
        } else {
            g.text(f, "You are playing " + hero.title + ".", rx, by + 4, GREEN, false);
        }
        // Switches between the character's look and the player's own skin.
        button(g, rx + rw - 96, by, 96, 16,
            d.has("opt.skin") ? "Look: my own skin" : "Look: character", 0x6AD4FF,
            true, () -> send("skin", "", 0));
    }

    private void workshop(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        // Whose weapons these are: one portrait per owned hero.
        int hx = x;
        // Only owned heroes get a portrait, 20 pixels apart. Clicking one changes the viewed hero,
        // and the next frame resets the weapon to match.
        for (Hero hh : Hero.values()) {
            if (d.owns(hh)) {
                boolean on = hh == hero;
                g.fill(hx, y, hx + 18, y + 18, on ? solid(hh.colour) : PANEL);
                g.blit(RpgHud.portrait(hh), hx + 1, y + 1, hx + 17, y + 17, 0.0F, 1.0F, 0.0F, 1.0F);
                if (over(hx, y, hx + 18, y + 18)) {
                    tip = List.of(Component.literal(hh.title));
                }
                click(hx, y, hx + 18, y + 18, () -> hero = hh);
                hx += 20;
            }
        }
        // The viewed hero can be one that isn't owned, picked on the Characters page, and then
        // nothing below is drawn.
        if (!d.owns(hero)) {
            g.text(f, "Unlock " + hero.title + " at the Character Station first.", x, y + 26, RED, false);
            return;
        }

        int lw = 138;
        int ly = y + 22;
        List<Weapon> load = Rpg.loadout(d, hero);
        for (Weapon wp : hero.weapons()) {
            // Every weapon of this hero is listed, owned or not.
            boolean owned = d.owns(wp);
            boolean on = wp == weapon;
            g.fill(x, ly, x + lw, ly + 19, on ? RAISED : PANEL);
            g.item(new ItemStack(ModItems.weapon(wp)), x + 1, ly + 1);
            g.text(f, wp.name, x + 20, ly + 2, owned ? WHITE : 0xFF6A6E7E, false);
            // An unowned weapon shows its price; an owned one shows its mastery level, plus
            // "equipped" when it is in the hero's loadout.
            String state = !owned ? wp.price() + " Scrap"
                : "M" + Mastery.level(d, wp) + (load.contains(wp) ? "  equipped" : "");
            g.text(f, state, x + 20, ly + 11, !owned ? GOLD : load.contains(wp) ? GREEN : DIM, false);
            // Unspent mastery points show as "+n" on the right of the row.
            if (owned && Mastery.points(d, wp) > 0) {
                g.text(f, "+" + Mastery.points(d, wp), x + lw - 14, ly + 6, GOLD, false);
            }
            click(x, ly, x + lw, ly + 19, () -> weapon = wp);
            ly += 20;
        }

        int rx = x + lw + 6, rw = w - lw - 6;
        int ry = y + 22;
        final Weapon wp = weapon;
        g.text(f, wp.name, rx, ry, solid(wp.colour()), true);
        // Damage is shown only when above zero. The cooldown in ticks becomes seconds with one
        // decimal, so 30 is "1.5s", and Locale.ROOT keeps the decimal point a dot.
        String stats = wp.damage > 0.0F ? wp.damage + " dmg  " + String.format(Locale.ROOT, "%.1fs", wp.cooldown / 20.0F)
            : String.format(Locale.ROOT, "%.1fs", wp.cooldown / 20.0F);
        g.text(f, stats, rx + rw - f.width(stats), ry, DIM, false);
        ry = wrap(g, wp.technique + ": " + wp.kind.does + (wp.elem == Weapon.Elem.NONE ? "." : ". " + wp.elem.does + "."),
            rx, ry + 11, rw, DIM);

        // Not owned yet: its quote and the build button.
        if (!d.owns(wp)) {
            // Building needs the hero's level and the price in scrap. The label names the level
            // when that is missing, and otherwise shows the price, greyed out when scrap is short.
            boolean lvl = d.level(hero) >= wp.levelNeeded();
            ry = wrap(g, "'" + wp.quote + "'", rx, ry + 4, rw, 0xFF7A7E8E) + 6;
            button(g, rx, ry, 150, 16,
                lvl ? "Build: " + wp.price() + " Scrap" : "Needs " + hero.title + " level " + wp.levelNeeded(),
                wp.colour(), lvl && d.n("scrap") >= wp.price(), () -> send("weapon.buy", wp.id, 0));
            return;
        }

        int ml = Mastery.level(d, wp);
        int xp = d.n("m." + wp.id);
        g.text(f, "Mastery " + ml + " / 10    points: " + Mastery.points(d, wp), rx, ry + 2, GOLD, false);
        // The bar shows progress inside the current mastery level: with xpFor(2) = 100, xpFor(3) =
        // 250 and xp 175 at level 2, it is (175 - 100) / 150 = 0.5. At level 10 it is full.
        bar(g, rx, ry + 12, rw, 5, ml >= 10 ? 1f : (float) (xp - Mastery.xpFor(ml)) / Math.max(1, Mastery.xpFor(ml + 1) - Mastery.xpFor(ml)), wp.colour());
        ry += 21;

        // Four columns with 3-pixel gaps split rw - 9. Row 0 sits at baseY and each higher row is
        // 18 pixels up, so row 4, the capstone, lands back at ry and the tree grows upward.
        int nw = (rw - 9) / 4, nh = 15, rowH = 18;
        int baseY = ry + rowH * 4;
        // Column and row of each node by ordinal; the capstone spans two columns.
        int[][] at = {
            {1, 0},
            {1, 1},
            {1, 2},
            {1, 3},
            {0, 2},
            {0, 3},
            {2, 2},
            {2, 3},
            {3, 2},
            {3, 3},
            {1, 4}
        };
        String[] heads = {"OFFENCE", "CORE", "MOBILITY", "DEFENCE"};
        // Positions are looked up by ordinal, so the order and number of Mastery.Node values must
        // match the 11 entries of at.
        for (Mastery.Node node : Mastery.Node.values()) {
            int col = at[node.ordinal()][0], row = at[node.ordinal()][1];
            int nx = rx + col * (nw + 3), ny = baseY - row * rowH;
            int nwide = node == Mastery.Node.CAPSTONE ? nw * 2 + 3 : nw;
            boolean has = Mastery.has(d, wp, node);
            String why = Mastery.blocked(d, wp, node);
            boolean can = why == null;
            boolean hot = over(nx, ny, nx + nwide, ny + nh);
            g.fill(nx, ny, nx + nwide, ny + nh, has ? solid(wp.colour()) : can ? hot ? RAISED : PANEL : 0xFF14151B);
            g.outline(nx, ny, nwide, nh, has ? WHITE : can ? GOLD : LINE);
            String title = node.title(wp);
            // The title is trimmed one character at a time until it fits in nwide - 4, but never
            // below 3 characters.
            while (f.width(title) > nwide - 4 && title.length() > 3) {
                title = title.substring(0, title.length() - 1);
            }
            g.centeredText(f, title, nx + nwide / 2, ny + 4, has ? 0xFF101018 : can ? WHITE : 0xFF6A6E7E);
            // The hover tip uses the untrimmed title, and a blocked node shows the reason
            // Mastery.blocked returned.
            if (hot) {
                tip = new ArrayList<>();
                tip.add(Component.literal(node.title(wp)).withStyle(s -> s.withColor(wp.colour())));
                tip.add(Component.literal(node.does));
                tip.add(Component.literal(has ? "Learned" : can ? "Click to learn (1 point)" : why)
                    .withStyle(s -> s.withColor(has ? 0x5AE08A : can ? 0xFFC21A : 0xE86A5A)));
            }
            // Only learnable nodes get a hit, so learned or blocked nodes can't be clicked or
            // focused.
            if (can) {
                click(nx, ny, nx + nwide, ny + nh, () -> send("skill.learn", wp.id, node.ordinal()));
            }
        }
        // Columns 0, 2 and 3 start at row 2, which leaves row 1 free for their headings. Column 1
        // has a node in every row, so it gets no heading.
        for (int c = 0; c < 4; c++) {
            if (c != 1) {
                g.centeredText(f, heads[c], rx + c * (nw + 3) + nw / 2, baseY - rowH + 4, 0xFF5A5E6E);
            }
        }

        int by = y + h - 18;
        boolean equipped = load.contains(wp);
        // One always-enabled button that toggles equipping, with its label and colour following
        // the current state.
        button(g, rx, by, 62, 16, equipped ? "Put back" : "Equip", equipped ? 0x9AA0AE : 0x5AE08A, true,
            () -> send("weapon.equip", wp.id, 0));

        // The upgrade level runs from 0 to 5. cost holds scrap, parts and cores, and the label
        // abbreviates the last two as c and z, which the hover tip spells out.
        int up = Mastery.upgrade(d, wp);
        if (up < 5) {
            int[] cost = Mastery.upgradeCost(wp, up + 1);
            boolean can = d.n("scrap") >= cost[0] && d.n("parts") >= cost[1] && d.n("cores") >= cost[2];
            String label = "Upgrade +" + (up + 1) + ": " + cost[0]
                + (cost[1] > 0 ? " +" + cost[1] + "c" : "") + (cost[2] > 0 ? " +" + cost[2] + "z" : "");
            button(g, rx + 66, by, rw - 66 - 58, 16, label, 0xFFC21A, can, () -> send("weapon.upgrade", wp.id, 0));
            if (over(rx + 66, by, rx + rw - 58, by + 16)) {
                tip = List.of(Component.literal("+6% damage. Costs " + cost[0] + " Scrap"
                    + (cost[1] > 0 ? ", " + cost[1] + " Weapon Components" : "")
                    + (cost[2] > 0 ? ", " + cost[2] + " Zull Core" : "")));
            }
        } else {
            g.text(f, "Fully upgraded (+" + up + ")", rx + 70, by + 4, GOLD, false);
        }
        button(g, rx + rw - 54, by, 54, 16, "Unlearn", 0xE86A5A,
            d.n("sk." + wp.id) != 0 && d.n("scrap") >= 150, () -> send("skill.reset", wp.id, 0));
        if (over(rx + rw - 54, by, rx + rw, by + 16)) {
            tip = List.of(Component.literal("Give every point on this weapon back: 150 Scrap"));
        }
    }

    private void research(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        int lw = 170;
        int ly = y;
        // Project rows are 17 pixels tall and 18 apart, with no scrolling. The side stripe is
        // green when done, gold when the project can begin and grey when blocked.
        for (Research r : Research.ALL) {
            boolean done = r.done(d);
            boolean can = r.blocked(d) == null;
            boolean on = r == project;
            g.fill(x, ly, x + lw, ly + 17, on ? RAISED : PANEL);
            g.fill(x, ly, x + 2, ly + 17, done ? GREEN : can ? GOLD : LINE);
            g.text(f, r.title(), x + 6, ly + 1, done ? GREEN : can ? WHITE : 0xFF7A7E8E, false);
            String cost = done ? "done"
                : r.data() + " data" + (r.samples() > 0 ? ", " + r.samples() + " samples" : "")
                + (r.cores() > 0 ? ", " + r.cores() + " cores" : "");
            g.text(f, cost, x + 6, ly + 9, DIM, false);
            click(x, ly, x + lw, ly + 17, () -> project = r);
            ly += 18;
        }

        int rx = x + lw + 8, rw = w - lw - 8;
        int ry = y;
        g.text(f, project.title(), rx, ry, solid(Hero.VESPER.colour), true);
        ry += 12;
        ry = wrap(g, "Gives: " + project.gives() + ".", rx, ry, rw, GOLD) + 4;
        String have = "You have " + d.n("data") + " Research Data, " + d.n("samples") + " Bloom Samples, " + d.n("cores") + " Zull Cores.";
        ry = wrap(g, have, rx, ry, rw, DIM) + 4;
        // A finished project shows its finding. Otherwise any block reason is shown above a Begin
        // button that stays disabled until there is no reason.
        if (project.done(d)) {
            wrap(g, project.finding(), rx, ry, rw, WHITE);
        } else {
            String why = project.blocked(d);
            if (why != null) {
                ry = wrap(g, why + ".", rx, ry, rw, RED) + 4;
            }
            button(g, rx, ry, 120, 16, "Begin research", Hero.VESPER.colour, why == null, () -> send("research", project.id(), 0));
        }
    }

    private void storage(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        // what[i] describes CURRENCIES[i], so the two arrays must line up and what must be at
        // least as long.
        String[] what = {"Unlocks characters, builds and upgrades weapons.",
            "The Research Wing runs on it.",
            "From elite Zull-kind. The last upgrades and the deepest research.",
            "Cut from Bloom growths. Research, and the cure.",
            "The higher weapon upgrades."};
        g.text(f, "SECURED: home, and yours whatever happens next", x, y, GREEN, false);
        int ry = y + 14;
        for (int i = 0; i < RpgData.CURRENCIES.length; i++) {
            g.fill(x, ry, x + w, ry + 19, PANEL);
            g.fill(x, ry, x + 2, ry + 19, solid(RpgData.CURRENCY_COLOURS[i]));
            String n = String.valueOf(d.n(RpgData.CURRENCIES[i]));
            g.text(f, n, x + 8, ry + 6, solid(RpgData.CURRENCY_COLOURS[i]), true);
            g.text(f, RpgData.CURRENCY_NAMES[i], x + 52, ry + 2, WHITE, false);
            g.text(f, what[i], x + 52, ry + 11, DIM, false);
            ry += 21;
        }
        ry += 4;
        // The character total is fixed at 16 here, while the weapon total comes from Weapon.ALL.
        g.text(f, "Extractions " + d.n("n.extractions") + "    Contracts " + d.n("n.contracts")
            + "    Kills " + d.n("n.kills") + "    Characters " + d.count("own.h.") + "/16"
            + "    Weapons " + d.count("own.w.") + "/" + Weapon.ALL.size(), x, ry, DIM, false);
        ry += 14;
        ry = wrap(g, "Out on an expedition everything you pick up is only carried. Reach the extraction beacon, call it, hold the pad, and it comes home with you. Go down and it stays out there.", x, ry, w, 0xFF7A7E8E);
        // Leaving sends "lab.leave" and closes the screen right away.
        button(g, x + w - 110, y + h - 18, 110, 16, "Leave the Lab", 0x6AD4FF, true, () -> {
            send("lab.leave", "", 0);
            onClose();
        });
    }

    private void trophies(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        List<String[]> all = Story.trophies();
        final int cols = 2;
        int cw = w / cols;
        final int row = 12;
        int rows = h / row;
        // Trophies fill 2 columns of 12-pixel rows. The scroll limit is the row count, rounded up,
        // minus the rows that fit, plus 1: 25 trophies give 13 rows, and h 120 fits 10, so the
        // limit is 4.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, (all.size() + cols - 1) / cols - rows + 1)));
        int won = 0;
        for (String[] t : all) {
            // t[0] is the trophy id, checked as the flag "t." + id; t[1] is the name and t[2] the
            // description.
            if (d.has("t." + t[0])) {
                won++;
            }
        }
        String count = won + " / " + all.size();
        g.text(f, count, x + w - f.width(count), y - 0, GOLD, false);
        g.enableScissor(x, y + 10, x + w, y + h);
        for (int i = 0; i < all.size(); i++) {
            String[] t = all.get(i);
            // Rows start 12 pixels below the count line and shift up by the scroll offset.
            int cx = x + (i % cols) * cw, cy = y + 12 + (i / cols - scroll) * row;
            boolean has = d.has("t." + t[0]);
            g.fill(cx, cy + 1, cx + 6, cy + 9, has ? GOLD : LINE);
            g.text(f, t[1], cx + 10, cy + 1, has ? WHITE : 0xFF6A6E7E, false);
            // The hover tip is given only to rows at or below the clip top, since rows scrolled
            // above it are hidden.
            if (over(cx, cy, cx + cw, cy + row) && cy >= y + 10) {
                tip = List.of(Component.literal(t[1]).withStyle(s -> s.withColor(0xFFC21A)),
                    Component.literal(t[2]));
            }
        }
        g.disableScissor();
    }

    // The briefing: where the story is at, what is locked and how far off it is,
    // and how combat works.
    private void briefing(GuiGraphicsExtractor g, RpgData d, int x, int y, int w, int h) {
        int ch = d.chapter();
        // The preferences are loaded every time the briefing draws, before the comms setting is
        // read.
        ClientPrefs.load();
        // The comms toggle; the label shows the current setting.
        button(g, x + w - 92, y - 2, 92, 14,
            ClientPrefs.comms ? "Comms: ON" : "Comms: OFF",
            ClientPrefs.comms ? 0x5AE08A : 0xE86A5A, true, ClientPrefs::toggleComms);
        g.text(f, Story.CHAPTERS[ch], x, y, solid(Hero.FELIX.colour), true);
        int ry = wrap(g, Story.CHAPTER_TEXT[ch], x, y + 13, w, WHITE) + 8;

        g.text(f, "WHAT OPENS NEXT", x, ry, GOLD, false);
        ry += 12;
        // Up to three locked zones are listed, in list order, each with its capped progress count
        // and its requirement.
        int shown = 0;
        for (Zone z : Zone.ALL) {
            if (!z.open(d) && shown < 3) {
                int[] p = z.progress(d);
                g.text(f, z.name, x, ry, solid(Zone.TIER_COLOURS[z.tier]), false);
                g.text(f, Math.min(p[0], p[1]) + "/" + p[1], x + w - 30, ry, DIM, false);
                ry = wrap(g, z.requirement(), x + 8, ry + 10, w - 46, DIM) + 3;
                shown++;
            }
        }
        if (shown == 0) {
            ry = wrap(g, "Everything is open. Go and look at the throne.", x, ry, w, DIM) + 3;
        }

        ry += 4;
        g.text(f, "HOW A FIGHT WORKS", x, ry, GOLD, false);
        // The key names come from the current bindings, so the text follows any rebinding.
        ry = wrap(g, "Right-click a weapon for its technique. "
            + ClientSetup.DODGE.getTranslatedKeyMessage().getString()
            + " dodges: nothing touches you for a moment, and a late dodge makes your next blow count for more. "
            + ClientSetup.SIGNATURE.getTranslatedKeyMessage().getString()
            + " is your signature. Hit a thing enough and its guard breaks: it staggers, and everything hurts it more. "
            + "Marked and analyzed targets take more from the whole squad.", x, ry + 11, w, DIM);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left clicks are tested against the hits of the last drawn frame, using the event's own
        // coordinates.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // The last thing drawn on top is the one you see. Look for hits front to back.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit hit = hits.get(i);
                if (event.x() >= hit.x0 && event.x() < hit.x1 && event.y() >= hit.y0 && event.y() < hit.y1) {
                    if (hit.label != null) {
                        SlitMod.LOGGER.info("Lab menu: pressed {} (page {})", hit.label, tab);
                    }
                    // Focus follows the click, so Tab and Enter carry on from the button just
                    // pressed.
                    focus = i;
                    Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    hit.run.run();
                    return true;
                }
            }
        }
        // A click that hit nothing: log the coordinates, then fall back to whatever
        // is under the drawn mouse.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // When the event's coordinates hit nothing, the mouse position seen while drawing is
            // tried instead, topmost first. The loop stops at the first match, and everything is
            // logged either way.
            int under = -1;
            for (int i = hits.size() - 1; i >= 0 && under < 0; i--) {
                Hit hit = hits.get(i);
                if (mx >= hit.x0 && mx < hit.x1 && my >= hit.y0 && my < hit.y1) {
                    under = i;
                }
            }
            Window win = Minecraft.getInstance().getWindow();
            SlitMod.LOGGER.info(
                "Lab menu: click at {}, {} missed; drawn mouse {}, {}; screen {}x{}, gui {}x{}, window {}x{}; {}",
                (int) event.x(), (int) event.y(), mx, my, width, height,
                win.getGuiScaledWidth(), win.getGuiScaledHeight(),
                win.getScreenWidth(), win.getScreenHeight(),
                under < 0 ? "nothing under it either" : "pressing what is under the mouse");
            if (under >= 0) {
                focus = under;
                Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                hits.get(under).run.run();
                return true;
            }
        }
        // Other buttons, and left clicks that hit nothing by either position, go to the base
        // screen.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Tab and the up/down keys move the focus round the buttons, Enter presses it.
        if ((event.isCycleFocus() || event.isUp() || event.isDown()) && !hits.isEmpty()) {
            // Shift+Tab and Up step back; Tab and Down step forward. Both wrap around: forward
            // from -1 goes to 0, and back from 0 or -1 goes to the last hit.
            boolean back = event.isCycleFocus() ? event.hasShiftDown() : event.isUp();
            focus = back ? (focus <= 0 ? hits.size() - 1 : focus - 1) : (focus + 1) % hits.size();
            return true;
        }
        // Enter presses the focused hit with the same sound as a click, but without a log line.
        if ((event.isSelection() || event.isConfirmation()) && focus >= 0 && focus < hits.size()) {
            Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            hits.get(focus).run.run();
            return true;
        }
        // Left and right step through the main pages; from an extra page they go
        // to the first or the last one.
        if (event.isLeft() || event.isRight()) {
            // On a main page, right gives (t + 1) mod 8 and left (t - 1) mod 8. From an extra
            // page, right gives floorMod(-1 + 1) = 0 and left gives floorMod(0 - 1) = 7, the last
            // main page. Focus is cleared because the hit list will change.
            tab = Math.floorMod((tab >= TABS.length ? (event.isRight() ? -1 : 0) : tab) + (event.isRight() ? 1 : -1),
                TABS.length);
            scroll = 0;
            focus = -1;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves one row, by sign only, and scrolling up lowers the offset. Only
        // the bottom is bounded here; the page clamps the upper end on its next frame.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        return true;
    }
}
