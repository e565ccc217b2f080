package sai.slitmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The intro scene. Illustrated frames carry the visuals, the dialogue HUD does the talking,
 * and everything runs off one tick clock. Art missing on disk simply isn't drawn (the
 * timeline never depends on it).
 */
public class IntroScreen extends Screen {

    /**
     * Every art-pixel offset below (dx, dy, sx, sy) is measured in this 480x270 frame and scaled
     * with it.
     */
    private static final int AW = 480, AH = 270;             // art logical size

    private static Identifier art(String name) {
        return Identifier.fromNamespaceAndPath("slitmod", "textures/gui/intro/" + name + ".png");
    }

    private static final String[] HEROES = {"slit", "paneer", "felix", "prowler",
            "trendy", "static", "mason", "june"};

    /**
     * 62 seconds at 20 ticks per second, so 1240 ticks. The title card finishes fading at 1220 +
     * 20, exactly here.
     */
    private static final int END = 20 * 62;

    /**
     * t counts ticks since the screen opened. held is 0 while no key is held; otherwise it counts
     * the ticks of the current hold.
     */
    private int t, held;
    private int lastLine = -1;
    private net.minecraft.client.resources.sounds.SoundInstance music;

    public IntroScreen() { super(Component.literal("SLIT")); }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        // init runs again whenever the screen is re-laid out, for example on a resize, so the null
        // check starts the track only once.
        if (music == null) {
            Minecraft mc = Minecraft.getInstance();
            mc.getMusicManager().stopPlaying();        // our own track owns the moment
            music = net.minecraft.client.resources.sounds.SimpleSoundInstance.forMusic(
                    sai.slitmod.reg.ModSounds.MUSIC.get("intro").get());
            mc.getSoundManager().play(music);
        }
    }

    @Override
    public void tick() {
        t++;
        Minecraft mc = Minecraft.getInstance();
        // A press arms held at 1 and each tick adds one. The skip fires when held reaches 17,
        // which is 16 ticks into the hold. Releasing the key resets held to 0 first.
        if (held > 0 && ++held > 16) { finish(); return; }                // ~0.8s of a held key
        // LINES must stay in ascending tick order. Once a later entry fires, lastLine passes every
        // earlier index, so an out-of-order earlier entry would never fire.
        for (int i = 0; i < LINES.length; i++) {
            if (i > lastLine && t >= (int) LINES[i][0]) {
                lastLine = i;
                DialogueHud.add(new sai.slitmod.reg.ModData.TalkPayload(
                        (String) LINES[i][1], (String) LINES[i][2], (int) LINES[i][3], (String) LINES[i][4]));
            }
        }
        // -- sound beats (music carries the rest) --
        if (t >= 1010 && t < 1110 && (t - 1010) % 22 == 0)                // the ovation
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(sai.slitmod.reg.ModSounds.CLAP.get(), 1.0f, 0.9f + (t % 3) * 0.05f));
        if (t == 210 || t == 260)                                          // sky tears + the caption
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER, 0.7f, 0.3f));
        if (t == 330)                                                      // the ships arrive
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(net.minecraft.sounds.SoundEvents.WITHER_SPAWN, 0.6f, 0.5f));
        if (t == 880)                                                      // the roster fades out
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 0.5f, 0.4f));
        if (t >= END) finish();
    }

    /** { tick, speakerId, name, colour, text } */
    private static final Object[][] LINES = {
            {650, "felix", "Felix", 0x9A5AE8, "Uh. Is this thing on? Hi. Okay. Hi."},
            {715, "felix", "Felix", 0x9A5AE8,
                    "Welcome to the Color Entity Lab, operative. Try not to die. It makes paperwork."},
            {790, "trendy", "Trendy", 0xE85A3A, "Darling, tell them about the snacks."},
            {840, "felix", "Felix", 0x9A5AE8, "There are no snacks. ...There are some snacks. They're mine."},
            {1050, "regret", "Regret", 0xB0141C, "Come mousey mousey..."},
            {1125, "regret", "Regret", 0xB0141C, "...the Nemek needs entertainment."},
    };

    /**
     * Stops the intro track before closing. Otherwise the track would keep playing into the game,
     * because the director stays silent only while this screen is open.
     */
    private void finish() {
        Minecraft mc = Minecraft.getInstance();
        if (music != null) mc.getSoundManager().stop(music);
        mc.gui.setScreen(null);
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent ev) {
        // selection, confirmation and escape skip at once; any other key has to be held
        if (ev.isSelection() || ev.isConfirmation() || ev.isEscape()) { finish(); return true; }
        // Auto-repeat sends further presses while a key is down. Arming only at zero keeps those
        // presses from restarting the count.
        if (held == 0) held = 1;                       // arm a hold timer at zero
        return true;
    }

    @Override
    public boolean keyReleased(net.minecraft.client.input.KeyEvent ev) { held = 0; return true; }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent click, boolean dbl) {
        // This 60x22 corner holds the skip hint drawn in the bottom bar.
        if (click.x() >= width - 60 && click.y() >= height - 22) finish();   // visible [skip]
        return true;                                   // ...and absolutely nothing else clicks
    }

    /**
     * Escape already skips through keyPressed, which also stops the intro track.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    // ── art helpers ──────────────────────────────────────────────────────────

    /** Draw a full 480x270 frame, letterboxed-filled (cover), scaled by {@code zoom}. */
    private void image(GuiGraphicsExtractor g, String name, float dx, float dy, float zoom, float alpha) {
        Identifier id = art(name);
        if (!DialogueHud.exists(id)) return;
        int a = Mth.clamp((int) (alpha * 255), 0, 255);
        if (a == 0) return;
        // COVER, not fit. zoom>1 is the Ken Burns glide.
        float s = Math.max(width / (float) AW, height / (float) AH) * zoom;
        // Example: an 854x480 window gives a cover scale of max(1.779, 1.778) = 1.779. At zoom
        // 1.08 the frame is drawn about 922x519, and the overflow is cropped on every side.
        int w = Math.round(AW * s), h = Math.round(AH * s);
        // dx and dy are in art pixels, so they are multiplied by the same scale before offsetting
        // from the centred position.
        int x = Math.round((width - w) / 2f + dx * s);
        int y = Math.round((height - h) / 2f + dy * s);
        // The whole 480x270 texture is stretched to w by h. Alpha travels in the top byte of the
        // tint.
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, w, h, AW, AH, AW, AH, (a << 24) | 0xFFFFFF);
    }

    /** A small sprite, art-pixel positioned, at its native size times the art scale. */
    private void sprite(GuiGraphicsExtractor g, String name, float sx, float sy, int w, int h, float alpha) {
        Identifier id = art(name);
        if (!DialogueHud.exists(id)) return;
        // No zoom here, so sprites don't follow the 1.08 glide of the frame drawn beneath them.
        float s = Math.max(width / (float) AW, height / (float) AH);      // same cover scale as image()
        // (240, 135) is the art centre. This maps art position sx, sy onto the centred frame and
        // puts the sprite's top-left corner there.
        int x = Math.round(width / 2f + (sx - 240f) * s);                 // centred, not left-edge
        int y = Math.round(height / 2f + (sy - 135f) * s);
        int a = Mth.clamp((int) (alpha * 255), 0, 255);
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, Math.round(w * s), Math.round(h * s),
                w, h, w, h, (a << 24) | 0xFFFFFF);
    }

    /**
     * b is a duration, not an end tick. For example, ramp(t, 90, 60) climbs from 0 at t=90 to 1 at
     * t=150.
     */
    private static float ramp(int t, int a, int b) { return Mth.clamp((t - a) / (float) b, 0f, 1f); }

    /** Cinematic caption: typewriters in, fades out, centred near the bottom. */
    private void caption(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, String text, int from, int to) {
        // The window is inclusive at both ends, and at t == to the fade-out has reached zero
        // alpha.
        if (t < from || t > to) return;
        // Two characters per tick, so a 35-character caption is fully typed after 18 ticks.
        int shown = Math.min(text.length(), (t - from) * 2);
        // Fades in over the first 10 ticks and out over the last 12, whichever is lower.
        float a = Math.min(ramp(t, from, 10), 1f - ramp(t, to - 12, 12));
        int col = (Mth.clamp((int) (a * 255), 4, 255) << 24) | 0xE8E8EC;
        java.util.List<net.minecraft.util.FormattedCharSequence> l = font.split(
                net.minecraft.network.chat.Component.literal(text.substring(0, shown)), Math.min(360, width - 40));
        // The block's bottom edge stays near height - 40 however many lines it wraps to. Two lines
        // start at height - 62.
        int y = height - 40 - l.size() * 11;
        for (net.minecraft.util.FormattedCharSequence ln : l) { g.centeredText(font, ln, width / 2, y, col); y += 11; }
    }

    /**
     * Scaling after translating keeps the text centred on width/2 at any scale, with y as its top.
     */
    private void big(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, String text, int y, float scale, int col) {
        var m = g.pose();
        m.pushMatrix();
        m.translate(width / 2f, y);
        m.scale(scale, scale);
        g.centeredText(font, text, 0, 0, col);
        m.popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.gui.Font font = mc.font;
        // Motion uses the partial-tick time for smooth movement between ticks, while scene gates
        // use the whole tick t.
        float pft = t + pt;
        g.fill(0, 0, width, height, 0xFF000000);

        // the tremors (~t 330 and ~t 880)
        int shake = (t > 330 && t < 360) || (t > 880 && t < 900) ? ((t % 3) - 1) * 2 : 0;
        // shake is -2, 0 or +2 px on the 3-tick cycle. The pushed pose wraps only the scenes.
        var m = g.pose();
        m.pushMatrix();
        m.translate(shake, 0);

        float ca;
        // ── scene 1: the city (t 90-600) ──
        if (t >= 90 && t < 600) {
            // Fades in over t 90-150 and out over t 570-600.
            ca = ramp(t, 90, 60) * (1f - ramp(t, 570, 30));
            float city = ca, glow = ca * ramp(t, 200, 120);
            // At a 16:9 window the 1.08 zoom leaves about 19 art px of slack per side. The pan
            // runs from dx 16.4 at t=90 to -4 at t=600, inside that slack.
            image(g, "city", -pft * 0.04f + 20, 0, 1.08f, city);
            image(g, "city_red", -pft * 0.04f + 20, 0, 1.08f, glow);
            if (t >= 300) {                                   // ENEMY vessels cross; the Nemek bloom
                for (int i = 0; i < 5; i++) {                 // follows them on the world behind
                    // Columns fall at 60, 165, 230, 335 and 400 art px.
                    float sx = 60 + i * 85 + (i % 2) * 20;
                    // Each ship leaves sy -60 18 ticks after the one before, each a little faster
                    // (0.55 to 0.79 art px per tick).
                    float sy = -60 + (pft - 300 - i * 18) * (0.55f + i * 0.06f);
                    // Ships fade with the city. Ship 0 is only at sy 105 when the scene ends at
                    // t=600.
                    if (sy > -60 && sy < 170) sprite(g, "ship", sx, sy, 64, 48, city);
                }
            }
            if (t >= 420) {                                   // the Nemek is on Earth
                // The bloom starts 140 art px low at t=420 and rises 0.9 per tick until it settles
                // at 0 around t=576.
                float grow = Math.max(0, 140 - (pft - 420) * 0.9f);
                image(g, "bloom", 0, grow, 1.08f, glow * ramp(t, 420, 40));
            }
        }

        // ── scene 2: the roster (t 590-900), character art over a dark wash ──
        if (t >= 590 && t < 900) {
            // This scene overlaps scene 1 from t 590 to 600, so the two crossfade.
            ca = ramp(t, 590, 30) * (1f - ramp(t, 870, 30));
            g.fill(0, 0, width, height, ((int) (ca * 200) << 24) | 0x0C0A14);
            // the hero heads marching in, one after another
            int n = HEROES.length, size = Math.min(56, (width - 40) / n - 4);
            // Centres the row. A 480-wide screen gives size 51 and x0 20. Wide screens cap size at
            // 56.
            int x0 = (width - n * (size + 4)) / 2;
            for (int i = 0; i < n; i++) {
                // Heads start 12 ticks apart and each settles over 20 ticks. The last one lands at
                // t=704.
                float p = ramp(t, 600 + i * 12, 20);
                int y = height / 2 - size / 2 - 20 + Math.round((1 - p) * 40);
                Identifier id = DialogueHud.face(HEROES[i], 0);
                int al = Mth.clamp((int) (p * ca * 255), 0, 255);
                // Nearly invisible heads are skipped.
                if (al > 3) {
                    // face textures are 96x96 at the source
                    g.blit(RenderPipelines.GUI_TEXTURED, id, x0 + i * (size + 4), y, 0, 0,
                            size, size, 96, 96, 96, 96, (al << 24) | 0xFFFFFF);
                }
            }
        }

        // ── scene 3: Regret (t 900-1240) ──
        if (t >= 900) {
            float ga = ramp(t, 920, 50);
            // By t=1240 this reaches 1 + 320 * 0.0006 = 1.192.
            float rzoom = 1.0f + Math.max(0, pft - 920) * 0.0006f;            // the one zoom
            image(g, "throne", 0, 0, rzoom, ga);
            // Frame 1 shows for the first 6 ticks of each 22-tick cycle that starts at t=1010, the
            // same cycle the claps use. From t=1170, frame 2 holds.
            int frame = t < 1010 ? 0 : (t < 1170 ? ((t - 1010) % 22 < 6 ? 1 : 0) : 2);
            image(g, "regret_" + frame, 0, 0, rzoom, ga);
            // The flash alpha falls from 200 at t=900 to 16 at t=911.
            if (t >= 900 && t < 912)                          // short red flash as the scene cuts in
                g.fill(0, 0, width, height, (((int) ((1 - (t - 900) / 12f) * 200)) << 24) | 0xB0141C);
        }

        // Popped before captions, the title, the bars and the hint, so none of them shake.
        m.popMatrix();

        // ── captions (over whichever scene holds) ──
        caption(g, font, "Before the Lab, there was the city.", 20, 150);
        caption(g, font, "And one night, something opened in the sky.", 170, 310);
        caption(g, font, "The Nemek came down.", 330, 420);
        caption(g, font, "They brought the Bloom with them. It grew in patterns. It grew on purpose.", 430, 570);
        caption(g, font, "Some of us were made for this. Some of us just never left.", 615, 760);

        // ── title card (t 1170-1240) ──
        if (t >= 1170) {
            // Fades in over t 1170-1190 and out over t 1220-1240.
            float ta = ramp(t, 1170, 20) * (1f - ramp(t, 1220, 20));
            int al = Mth.clamp((int) (ta * 255), 4, 255);
            g.fill(0, 0, width, height, ((int) (ta * 150) << 24));
            big(g, font, "SLIT", height / 2 - 30, 6.0f, (al << 24) | 0xE8343A);
            big(g, font, "SEMPITERNAL SMOKE", height / 2 + 26, 2.0f, (al << 24) | 0xE8E8EC);
        }

        // ── cinematic bars + the talk plate (resident dialogue layer) + skip hint ──
        int bar = Math.max(14, height / 9);
        // Drawn after the scenes so the bars crop them. A 480-high screen gives 53-px bars.
        g.fill(0, 0, width, bar, 0xFF000000);
        g.fill(0, height - bar, width, height, 0xFF000000);
        // Drawn after the bars and above the bottom one, so the bars never cover it.
        DialogueHud.draw(g, font, width, height - bar - 6);
        String skip = held > 0 ? "Skipping..." : "Enter: skip";
        // Sits inside the bottom bar, whose height is at least 14, and inside the 60x22 click
        // corner.
        g.text(font, skip, width - font.width(skip) - 6, height - 14, 0xFF6A6E7E, false);
    }
}
