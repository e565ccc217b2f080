/*
 * Shows the call-in panel and reads a directional code typed while the call-in key is held. Each
 * client tick, tick() tracks the hold and takes one W/A/S/D tap into the shared typed string.
 * Every tap is checked against the loadout held in View.data: a full match is sent to the server,
 * and a code that is no longer a prefix of any call-in is cleared. movement() keeps the player
 * still while held is set, and render() draws the list with the typed part lit.
 */
package sai.slitmod.client;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import sai.slitmod.reg.ModData;
import sai.slitmod.rpg.Callins;
import sai.slitmod.rpg.View;

/** Call-ins: hold the call-in key and tap a direction code with W/A/S/D.
 *  A complete code is sent to the server; a code that matches nothing in
 *  the loadout resets. The player stands still while the key is held.
 */
public final class CallinHud {
    /**
     * Letters typed since the last reset; emptied on release, after a code is sent and after a
     * mismatch.
     */
    private static String typed = "";
    private static boolean held;
    /**
     * Ticks left for the "BEACON THROWN" banner; set to 20 on a sent code and lowered once per
     * tick.
     */
    private static int flash;

    private CallinHud() {}

    /** True while the call-in key is held and the movement keys type a code. */
    public static boolean typing() {
        return held;
    }

    static void tick(Minecraft mc) {
        if (flash > 0) flash--;
        // An open screen counts as a release, so opening a menu mid-code throws away the typed
        // letters.
        boolean down = ClientSetup.CALLIN.isDown() && mc.player != null && mc.gui.screen() == null;
        if (!down) {
            held = false;
            typed = "";
            return;
        }
        // First tick of a new hold: start from an empty code.
        if (!held) {
            held = true;
            typed = "";
            // Drop movement clicks queued before the key went down
            while (mc.options.keyUp.consumeClick() || mc.options.keyDown.consumeClick()
                    || mc.options.keyLeft.consumeClick() || mc.options.keyRight.consumeClick()) { }
        }
        // At most one tap is read per tick, checked in the order W, S, A, D; further taps stay
        // queued in their key mappings for later ticks.
        char c = 0;
        if (mc.options.keyUp.consumeClick()) c = 'W';
        else if (mc.options.keyDown.consumeClick()) c = 'S';
        else if (mc.options.keyLeft.consumeClick()) c = 'A';
        else if (mc.options.keyRight.consumeClick()) c = 'D';
        if (c == 0) return;
        typed += c;
        // Pitch rises with code length: the first tap plays at 1.5, the third at 1.7.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_HAT.value(),
                1.4f + typed.length() * 0.1f, 0.6f));

        // The loadout is read again on every tap, so a new sync payload takes effect at once.
        List<Callins.Callin> load = Callins.loadout(View.data);
        var done = Callins.exact(typed, load);
        if (done != null) {
            // Only the call-in id is sent; the number field is always 0 here.
            ClientPacketDistributor.sendToServer(new ModData.ActionPayload("callin", done.id(), 0));
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME.value(), 1.2f, 0.8f));
            typed = "";
            flash = 20;
        } else if (!Callins.prefix(typed, load)) {
            // No call-in code starts with these letters, so a low note plays and typing starts
            // over.
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.8f));
            typed = "";
        }
    }

    /** Stand still while a code is typed: the movement keys are cleared
     *  (jump and shift are kept) and the move vector is zeroed through
     *  reflection. */
    static void movement(MovementInputUpdateEvent event) {
        // held is updated in tick(), so movement returns to normal on the first input update after
        // the key is released.
        if (!held) return;
        ClientInput input = event.getInput();
        Input old = input.keyPresses;
        input.keyPresses = new Input(false, false, false, false, old.jump(), old.shift(), false);
        try {
            // The field lookup runs once and is then cached; if it throws, the field stays null
            // and the lookup is tried again next time.
            if (moveVector == null) {
                moveVector = ClientInput.class
                        .getDeclaredField("moveVector");
                moveVector.setAccessible(true);
            }
            // A reflection failure is swallowed, but the movement keys have already been cleared
            // above.
            moveVector.set(input, Vec2.ZERO);
        } catch (ReflectiveOperationException ignored) { }
    }

    private static Field moveVector;

    /**
     * Any character other than W, S or A becomes a right arrow, and the trailing space is trimmed,
     * so "WSD" gives "↑ ↓ →".
     */
    private static String arrows(String code) {
        StringBuilder sb = new StringBuilder();
        for (char ch : code.toCharArray()) {
            String arrow = switch (ch) {
                case 'W' -> "↑";
                case 'S' -> "↓";
                case 'A' -> "←";
                default -> "→";
            };
            sb.append(arrow).append(' ');
        }
        return sb.toString().trim();
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.screen() != null) return;
        // The player counts as in the field while View reports a timer of 0 or more, a distance of
        // 0 or more, or a distance of -2; this choice sets the hint and the panel header.
        boolean field = View.timer() >= 0 || View.distance() >= 0 || View.distance() == -2;

        if (!held) {
            // Key hint, shown only in the field
            if (field) {
                g.text(mc.font, "[" + ClientSetup.CALLIN.getTranslatedKeyMessage().getString()
                        + "] Call-ins", 4, g.guiHeight() / 2 + 40, 0xFF9AA0AE, true);
            }
            return;
        }

        Font font = mc.font;
        int x = 4;
        int y = g.guiHeight() / 2 - 60;
        int w = 168;
        List<Callins.Callin> load = Callins.loadout(View.data);
        // The panel grows by 18 per call-in under a 14-pixel header: four call-ins give a height
        // of 86.
        g.fill(x, y, x + w, y + 14 + load.size() * 18, 0xD0101018);
        g.text(font, field ? "CALL-INS: tap the code with W A S D" : "Call-ins only work on an expedition", x + 4, y + 3,
                field ? 0xFFFFC21A : 0xFFE86A5A, false);
        y += 14;

        for (Callins.Callin c : load) {
            // A cooldown of zero means the call-in can be used; anything else greys out its
            // stripe, name and arrows.
            int cd = View.callin(Callins.index(c));
            boolean ready = cd == 0;
            boolean match = !typed.isEmpty() && c.code().startsWith(typed);
            // The OR forces full opacity onto the stored RGB colour, so 0x5AE08A becomes
            // 0xFF5AE08A.
            int col = 0xFF000000 | c.colour();
            g.fill(x + 2, y, x + 4, y + 16, ready ? col : 0xFF3A3E4E);
            g.text(font, c.name(), x + 8, y + 1, ready ? (match ? 0xFFFFFFFF : col) : 0xFF6A6E7E, false);
            if (!ready) {
                // Ticks are rounded up to whole seconds: 21 shows "2s", 20 shows "1s".
                g.text(font, ((cd + 19) / 20) + "s", x + w - 26, y + 1, 0xFF6A6E7E, false);
            }
            // The code, as arrows; the typed part is lit
            String code = c.code();
            int ax = x + 8;
            for (int j = 0; j < code.length(); j++) {
                String arrow = arrows(String.valueOf(code.charAt(j)));
                // Only rows whose code starts with the typed letters are lit, and only as far as
                // the typed length.
                boolean lit = match && j < typed.length();
                g.text(font, arrow, ax, y + 9, lit ? 0xFFFFE46A : (ready ? 0xFFC8CCD8 : 0xFF4A4E5E), false);
                ax += 9;
            }
            y += 18;
        }

        // The banner is centred on the screen and is independent of the panel, but render()
        // returns early when the key is not held, so it only shows during a hold.
        if (flash > 0) {
            g.centeredText(font, "BEACON THROWN", g.guiWidth() / 2, g.guiHeight() / 2 + 20, 0xFF5AE08A);
        }
    }
}
