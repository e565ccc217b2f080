/*
 * Sends radio chatter about an extraction run to the players in a squad. Each public method
 * handles one game moment: the launch briefing, random banter, map events, contract completion,
 * the extraction call, a downed operative, boss arrival and defeat, kill streaks, failure and
 * coming home. Most methods draw their wording through pick from the caller's RandomSource. The
 * wording then goes to Talk, either as one speaker's line through say or as a multi-speaker scene
 * that alternates speaker ids and lines. Apart from the constant BANTER table, the class keeps no
 * state, so calls can come in any order.
 */
package sai.slitmod.rpg;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Felix and Trendy talking to you down the radio. The two of them riff off
 * each other.
 */
public final class Comms
{
    /**
     * Private constructor: all members are static, so nothing creates an instance.
     */
    private Comms() { }

    /**
     * Returns one of the given lines, each equally likely. Every call in this class passes two or
     * three lines, so the bound given to nextInt is never zero.
     */
    static String pick(RandomSource rnd, String... lines)
    {
        // nextInt(n) returns a value from 0 to n-1, so the index is always in range. With three
        // lines, for example, it returns 0, 1 or 2.
        return lines[rnd.nextInt(lines.length)];
    }

    /**
     * A short wrapper so the reaction methods below can post a single line to the whole squad with
     * less text.
     */
    static void say(List<ServerPlayer> to, String who, String line)
    {
        Talk.say(to, who, line);
    }

    /** Before you step through an extraction: what are you getting into. */
    public static void launch(List<ServerPlayer> squad, Zone z, Contract c, RandomSource rnd)
    {
        // The briefing depends on the zone tier. Tiers 1 to 4 each have their own lines. Any other
        // tier, including 0 or anything above 4, takes the default lines.
        String brief = switch (z.tier)
        {
            case 1 -> pick(rnd,
                "Easy one. Probably. I say that every time and I'm right like forty percent of the time.",
                "Nice and gentle. Warm-up map. Stretch your legs, punch some fungus.",
                "Starter map. If you die here I'm putting it in the group chat.");
            case 2 -> pick(rnd,
                "Medium. The Bloom's thicker out here, so's the stuff living in it.",
                "This one bites back. Stay together, check your corners, grab the shiny things.");
            case 3 -> pick(rnd,
                "Nemek ground. Real Nemek. Not the fun kind. There is no fun kind.",
                "Hard map. I've put my chips down. That's how you know.");
            case 4 -> pick(rnd,
                "One of the Dominions. A Zull lives here. I am being so serious right now. " +
                    "Look at my face. You can't, but trust me.",
                "Nightmare tier. If he shows up, run, then come back braver.");
            default -> pick(rnd,
                "...I don't have a joke for this one. Just come back. Okay?",
                "This is past the edge of the map. Like, literally. The map stops. Good luck.");
        };

        // Talk.scene takes speaker and line pairs in order: felix, then trendy, then felix again.
        // The prefix and the zone name are joined onto the front of the first line and passed to
        // Talk unchanged. The contract title goes into Felix's second line.
        Talk.scene(squad, "felix", "+40 " + z.name + ". " + brief,
            "trendy", pick(rnd,
                "Trendy on comms, darling. I'll be in your ear the whole way. Try to look good doing it.",
                "Comms are up. I can hear you, you can hear me, and nobody can hear Felix " +
                    "chewing because I muted him.",
                "Signal's clean. Felix, put the chips down, you're on a live channel.",
                "Darling, the beacon's on your compass and your contract's on the screen. I've done the hard part."),
            "felix", "Contract: " + c.title() + ". " + pick(rnd,
                "Do the thing, find the green dot, come home.",
                "Get it done, get to the beacon, get back here.",
                "You know the drill. If you don't know the drill, the drill is: that."));

        // Only bounty contracts add a second scene, in which the "slit" speaker announces the
        // target and Felix replies. No other contract type sends anything more here.
        if (c.type() == Contract.Type.BOUNTY)
            Talk.scene(squad, "slit", "+420 It's on the map. Glowing, angry, worth a lot. " +
                "Don't let it get away.",
                "felix", "He means 'good luck'. That's how he says good luck.");
    }

    /**
     * Each row is one complete scene written as speaker-id and line pairs, so every row has an
     * even length. Rows run from two to five exchanges. A row is passed whole to Talk.scene as its
     * varargs array.
     */
    private static final String[][] BANTER =
    {
        {"felix", "Trend. Trend. Is it weird that the Bloom kinda smells like popcorn?",
         "trendy", "Yes. Stop sniffing the monitors.", "felix", "I'm not SNIFFING them. I'm assessing them. With my nose."},
        {"trendy", "Felix, there are crumbs in the comms console.",
         "felix", "Those are load-bearing crumbs.", "trendy", "They are cheese dust, darling. The console is orange now. ORANGE."},
        {"felix", "Okay real talk, who's the better leader. Me or Trendy.",
         "trendy", "Me.", "felix", "I was asking them.", "trendy", "And they were going to say me."},
        {"trendy", "If anybody out there finds a spool of copper wire, I will love you forever.",
         "felix", "He says that about everybody.", "trendy", "And I MEAN it every time."},
        {"felix", "Fun fact: the Nemek have never once had a snack break. That's why they're like that.",
         "trendy", "That is not a fact.", "felix", "It's a fun fact. They don't have to be true."},
        {"trendy", "Felix, why is my soldering iron in the freezer?",
         "felix", "I needed somewhere cold for my soda.", "trendy", "The FREEZER is somewhere cold!", "felix", "It was full of soldering irons."},
        {"felix", "Does anyone else hear that? Kind of a... crunching?",
         "trendy", "That's you. You're eating. On the channel.", "felix", "...crunching's stopped. Mystery solved."},
        {"trendy", "Darling, your outfit is filthy. When you get back I'm hosing you down.",
         "felix", "He hosed me down once.", "trendy", "You fell in the sample tank, Felix."},
        {"felix", "If I don't make it, tell Prowler he can have my bean bag.",
         "trendy", "You are sitting in the Lab. In a chair. Eating.", "felix", "Danger is everywhere, Trend."},
        {"trendy", "Static says there's a broadcast on every frequency right now. Just someone humming.",
         "felix", "Is it a good song?", "trendy", "...It's actually quite catchy.", "felix", "Okay that's terrifying."},
        {"felix", "Mason says I'm 'distracting the operatives.'",
         "trendy", "You ARE distracting the operatives.", "felix", "I am PROVIDING MORALE."},
        {"trendy", "Felix, did you rename the channel 'Felix and Friends'?",
         "felix", "...Maybe.", "trendy", "Change it back.", "felix", "It's 'Felix and Friends (and Trendy)' now. Compromise."},
        {"felix", "I'm gonna be honest, I don't know what half these buttons do.",
         "trendy", "You've run ops for two years!", "felix", "And I've never pressed the red one. That's leadership."},
        {"trendy", "Vesper wants to know if anyone's touched the purple stuff with their bare hands.",
         "felix", "Define 'touched'.", "trendy", "Felix.", "felix", "Define 'hands'."},
        {"felix", "Okay new rule. Every time someone gets hit, I eat a chip.",
         "trendy", "You'll be out of chips in a minute.", "felix", "That's on them, honestly. Dodge more."},
        {"trendy", "Blade called the Lab again. He wants to sell us 'premium oxygen.'",
         "felix", "Is it good oxygen?", "trendy", "It's a jar, darling. It's an empty jar."},
        {"felix", "You know, Regret sends us a message every week. Same one. 'Come mousey mousey.'",
         "trendy", "Ugh. The man has no range.", "felix", "...Should we be worried?", "trendy", "About his range? Deeply."},
        {"trendy", "Felix, stop putting your feet on the map table.",
         "felix", "It's comfy.", "trendy", "It's a strategic asset!", "felix", "My feet are also a strategic asset."},
        {"felix", "Prowler texted. He says 'hit things.' Just that.",
         "trendy", "Your brother is a poet.", "felix", "He gets it from me."},
        {"trendy", "I've redesigned the extraction beacon. It's teal now.",
         "felix", "It's supposed to be green so people can see it.", "trendy", "Teal is a type of green, darling.", "felix", "It is NOT."},
        {"felix", "...hey. Real quick. I know I joke around. But you're doing good out there. Okay. Moment over.",
         "trendy", "Felix, that was lovely.", "felix", "I SAID moment over."},
        {"trendy", "The Workshop's out of tape.",
         "felix", "I used it to tape the chip bag shut.", "trendy", "ALL OF IT?", "felix", "It's a really big chip bag."},
    };

    public static void banter(List<ServerPlayer> squad, RandomSource rnd)
    {
        // Chooses a row uniformly by index and passes the String[] straight through as the scene's
        // speaker and line arguments.
        Talk.scene(squad, BANTER[rnd.nextInt(BANTER.length)]);
    }

    /** Per-event reaction from the squad. */
    public static void eventLine(List<ServerPlayer> squad, String kind, String where, RandomSource rnd)
    {
        // The kind string must match exactly. Only convoy, signal, corrupted, contaminated,
        // transmission, dropship and barrage splice `where` into their text; the other kinds
        // ignore it. rnd is not used, so each kind always produces the same wording.
        switch (kind)
        {
            case "convoy" -> say(squad, "trendy", "Convoy " + where +
                " of you, darling. Three crates, lots of friends guarding them. Shopping trip!");
            case "surge" -> Talk.scene(squad, "felix", "Uh. Bloom surge. Everything's waking up at once.",
                "trendy", "More of them, more samples. Vesper's going to be insufferable.");
            case "signal" -> say(squad, "felix", "Distress signal " + where +
                ". One of ours. Go grab them? No pressure. Some pressure. Medium pressure.");
            case "recon" -> Talk.scene(squad, "trendy", "Zull scouts, darling. Glowing. Rude.",
                "felix", "If none of them get home, nobody upstairs hears about this. Make it quiet. Make it quick.");
            case "corrupted" -> say(squad, "felix", "There's a cache " + where +
                " that's reading wrong. Fat, though. Real fat. Your call. (Open it.)");
            case "window" -> say(squad, "trendy", "Extraction window, darling! Call it in the next two " +
                "minutes and it gets there twice as fast.");
            case "contaminated" -> Talk.scene(squad, "felix", "Contaminated zone " + where +
                ". Thick with it. Vesper says the growths in there are the good kind.",
                "trendy", "Hold your breath. Or don't, and come home purple. It's a look.");
            case "transmission" -> say(squad, "static", "...there's a broadcast out there. " + where +
                ". It shouldn't exist. Go and stand next to it for me.");
            case "dropship" -> Talk.scene(squad, "trendy", "DROPSHIP! Nemek dropship coming in " + where + "!",
                "felix", "Okay okay okay. Don't stand where it lands. That's the whole tip.");
            case "storm" -> Talk.scene(squad, "felix", "Spore storm rolling in. You're gonna lose sight of each other.",
                "trendy", "Stay close and follow the beacon. And for heaven's sake, darling, cover your mouth.");
            case "hunter" -> Talk.scene(squad, "trendy", "Something big just started tracking you. Very big. Very fast.",
                "felix", "It's a Zull hunter. Don't run in a straight line. Actually, don't run in any line. Fight it.");
            case "barrage" -> say(squad, "felix", "The Nemek are shelling the area " + where +
                ". Red circles on the ground mean MOVE.");
            case "blackout" -> Talk.scene(squad, "trendy", "I'm losing you, darl-- ...signal's going...",
                "felix", "Comms blackout! Your compass is down for a bit. Use your eyes! The old-fashioned way!");
            case "uprising" -> say(squad, "trendy", "The Vessels in that field are standing up. All of them. " +
                "Who taught them to do that?");
            // An unrecognised kind sends nothing and raises no error, so a misspelled kind from a
            // caller is silently dropped.
            default -> { }
        }
    }

    /** You finished the contract but not the map. */
    public static void contractDone(List<ServerPlayer> squad, RandomSource rnd)
    {
        // One coin flip chooses both the speaker and the pool of lines, so Felix's lines never
        // come out under Trendy's name. pick then draws a second value from the same source.
        boolean felix = rnd.nextBoolean();
        say(squad, felix ? "felix" : "trendy", felix
            ? pick(rnd, "Contract's done! Okay, you're legally allowed to go home now. Find the beacon.",
                "That's the job. Green dot. Go go go.",
                "Done and done. I'd high-five you but you're very far away.")
            : pick(rnd, "Beautiful work, darling. Now get to the beacon before something ruins your hair.",
                "The contract's paid, sweetie. Extraction, please. Chop chop.",
                "Lovely. Now let's go home, I've got a dress on the stand."));
    }

    /** The extraction has been called; hold the pad. */
    public static void extractionCalled(List<ServerPlayer> squad, RandomSource rnd)
    {
        // The two picks are independent, giving 3 × 3 = 9 possible Felix-and-Trendy pairings.
        Talk.scene(squad, "felix", pick(rnd,
            "Extraction's coming. Hold the pad. HOLD the pad.",
            "Beacon's lit! Everything within a mile just heard that. Hold the pad!",
            "Ride's on the way. Stand on the green bit and don't die."),
            "trendy", pick(rnd,
            "And keep your feet ON the pad, the clock stops when you step off.",
            "Darling, they're coming. Lots of them. Look fabulous and shoot.",
            "Ninety seconds of chaos and then tea. I'm putting the kettle on."));
    }

    /** Sneak revive: someone is down. */
    public static void down(List<ServerPlayer> squad, String who, RandomSource rnd)
    {
        // The speaker is chosen separately from the line, so any of the three lines can come from
        // either voice. All three lines contain `who`.
        say(squad, rnd.nextBoolean() ? "trendy" : "felix", pick(rnd,
            who + "'s down! Somebody get them up, sneak next to them!",
            "Operative down! " + who + "! Go get them!",
            "Oh no, oh no, " + who + " is DOWN. Revive! Sneak beside them!"));
    }

    /** A boss just walked in. */
    public static void bossArrives(List<ServerPlayer> squad, String boss, RandomSource rnd)
    {
        // The three boss ids with their own case open with a line spoken under that boss's id,
        // followed by the lab's reaction. Any other id gets a generic Felix line that quotes the
        // id as given. rnd is not used here.
        switch (boss)
        {
            case "regret" -> Talk.scene(squad, "regret", "+10 There you are. Come mousey mousey...",
                "felix", "Nope. Nope nope nope. Okay. It's him. Hit him with everything.",
                "trendy", "Darling, I've seen his cape. Do NOT let him win, he'll never shut up about it.");
            case "haxbe" -> Talk.scene(squad, "haxbe", "+10 You're late. You were always going to be late.",
                "felix", "He stops time. Like, actually. Keep moving or you're a statue.");
            case "baine" -> Talk.scene(squad, "baine", "+10 Breathe in. Deeper. There.",
                "trendy", "That mist is HIM. Get out of it, darling!");
            default -> Talk.scene(squad, "felix", "+10 That's the big one. " + boss + ". Okay. " +
                "Deep breaths. Then punch it.",
                "trendy", "Bosses hit hard, darling. Dodge on the wind-up. You've practised this.");
        }
    }

    public static void bossDown(List<ServerPlayer> squad, RandomSource rnd)
    {
        // There are two independent picks of two lines each, so four combinations are possible.
        Talk.scene(squad, "felix", pick(rnd,
            "YOU GOT IT! Oh my gosh. Okay. Okay! Get to the beacon, I'm calling everyone.",
            "IT'S DOWN! I dropped my chips! I don't even care!"),
            "trendy", pick(rnd,
            "Magnificent, darling. Absolutely devastating. Now come home.",
            "I'm going to make you a little medal. Out of scrap. It will be the best medal."));
    }

    /**
     * The first two options put n into the text. The third names the player but not the count. The
     * player's display name is read through getName().getString().
     */
    public static void streak(List<ServerPlayer> squad, ServerPlayer who, int n, RandomSource rnd)
    {
        // The speaker is drawn independently of the line, as in down.
        say(squad, rnd.nextBoolean() ? "felix" : "trendy", pick(rnd,
            "Okay " + who.getName().getString() + ", that was sick. " + n + " in a row!",
            "Did everyone see that?? " + n + "!",
            who.getName().getString() + " is on FIRE. Not literally. Hopefully."));
    }

    /**
     * Unlike most methods here, this one is sent only to the single player p, through Talk's
     * per-player overload, not to a squad list.
     */
    public static void failed(ServerPlayer p, RandomSource rnd)
    {
        Talk.say(p, "felix", pick(rnd,
            "Hey. That one went bad. It happens. Come get a snack.",
            "Okay, that was rough. You're home, you're fine, the stuff's still out there. We'll get it.",
            "We lost that one. Shake it off. The Nemek don't get to keep you."));
    }

    /** You're back. */
    public static void home(ServerPlayer p, RandomSource rnd)
    {
        // Uses the same single-flip pattern as contractDone: one boolean sets both the voice and
        // its matching pool. The line goes to p alone.
        boolean felix = rnd.nextBoolean();
        Talk.say(p, felix ? "felix" : "trendy", felix
            ? pick(rnd,
                "Welcome back! You smell like the Bloom. Go stand somewhere else.",
                "And they're home! Nice. Spend your scrap, it's burning a hole.",
                "You made it! I saved you one chip. I ate it. But I saved it first.")
            : pick(rnd,
                "Welcome home, darling. Workshop's open if your weapons need love.",
                "Look at you, back in one piece. Mostly.",
                "Darling! You're filthy. I'm so proud."));
    }
}
