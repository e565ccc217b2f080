package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import sai.slitmod.reg.ModData;
import sai.slitmod.util.Later;

/**
 * Dialogue: lines spoken in a character's voice, sent to the client's talk panel, and timed
 * scenes of several lines.
 */
public final class Talk {
    private Talk() {}

    /** Who is speaking. */
    public record Voice(String id, String name, int colour) {}

    /** The non-hero voices. Heroes use their own title and colour from `Hero`. */
    private static final List<Voice> OTHERS = List.of(
            new Voice("regret", "Regret", 0xB0141C),
            new Voice("haxbe", "Haxbe", 0x2AF06A),
            new Voice("baine", "Baine", 0x6AB8FF),
            new Voice("joa", "Joa", 0xFFD21A),
            new Voice("blade", "Blade", 0xFFC21A),
            new Voice("narrator", "???", 0xE8E8E8),
            new Voice("nemek", "THE NEMEK", 0xB0141C),
            new Voice("awn", "AWN", 0xFFFFFF),
            new Voice("dav", "Dav", 0xC8C8D7),
            new Voice("rosanne", "Rosanne", 0xF070C8),
            new Voice("zupay", "Zupay", 0xD8A020),
            new Voice("chucky", "Chucky", 0xE8642A),
            new Voice("baker", "Bun", 0xF0C890),
            new Voice("gardener", "Petal", 0x7AD47A),
            new Voice("catlady", "Old Marrow", 0xB8A8D8),
            new Voice("king_sporecula", "King Sporecula", 0xD85AD0),
            new Voice("josiah", "Josiah", 0xF0C81A)
    );

    /** Resolve a speaker id to a voice; an unknown id speaks under its own name. */
    public static Voice voice(String who) {
        // Heroes are checked first, so a hero id hides any OTHERS voice with the same id.
        for (Hero h : Hero.values()) if (h.id.equals(who)) return new Voice(h.id, h.title, h.colour);
        for (Voice v : OTHERS) if (v.id.equals(who)) return v;
        // An unknown id is used as its own name, in light grey.
        return new Voice(who, who, 0xE8E8E8);
    }

    /** A display name → the speaker id; an unknown name is just lowercased. */
    public static String idFor(String name) {
        // An unknown name comes back lowercased, so voice(idFor(name)) returns the same name only
        // when the name is already lowercase.
        for (Hero h : Hero.values()) if (h.title.equals(name)) return h.id;
        for (Voice v : OTHERS) if (v.name.equals(name)) return v.id;
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * Say a line to one player, in a voice.
     */
    public static void say(ServerPlayer p, String who, String text) {
        Voice v = voice(who);
        PacketDistributor.sendToPlayer(p, new ModData.TalkPayload(v.id, v.name, v.colour, text));
    }

    public static void say(Collection<ServerPlayer> to, String who, String text) {
        for (ServerPlayer p : to) say(p, who, text);
    }

    // ── scenes ──────────────────────────────────────────────────────────────────────────────────────

    /**
     * Play out a conversation, given as alternating speaker and line. Each line follows the
     * previous one after its reading time ({@link #beat}); a line with a leading "+30 " waits that
     * many extra ticks first.
     * <p>Delayed lines only go to listeners who are still alive and connected when they come up.</p>
     */
    public static void scene(Collection<ServerPlayer> to, String... whoThenLine) {
        // A snapshot: delayed lines go only to these players, never to players who join later.
        List<ServerPlayer> list = new ArrayList<>(to);
        if (list.isEmpty()) return;
        // Every delayed line is scheduled on the first listener's level.
        ServerLevel level = list.get(0).level();
        int at = 0;
        // A trailing speaker with no line is ignored.
        for (int i = 0; i + 1 < whoThenLine.length; i += 2) {
            String who = whoThenLine[i];
            String line = whoThenLine[i + 1];
            // The delay prefix must be "+", digits, then a space; without a space or with
            // non-digits, this throws.
            if (line.startsWith("+")) {
                int sp = line.indexOf(' ');
                at += Integer.parseInt(line.substring(1, sp));
                line = line.substring(sp + 1);
            }
            final String said = line;
            // Only lines whose time is still 0 go out straight away, with no alive or connected
            // check.
            if (at == 0) say(list, who, said);
            else Later.in(level, at, () -> {
                for (ServerPlayer p : list) if (p.isAlive() && !p.hasDisconnected()) say(p, who, said);
            });
            // The next line is timed after this one's reading time, e.g. a 50-character line adds
            // 30 + 60 = 90 ticks.
            at += beat(said);
        }
    }

    /** How long a line takes to be read once heard, in ticks. */
    public static int beat(String text) { return 30 + (int) (text.length() * 1.2); }
}
