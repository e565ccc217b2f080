package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import sai.slitmod.rpg.Hero;

/** J24: Mason's weapons used on the training dummies, the capstone learned and used, mastery and kill counts. */
class J24ArsenalTest {
    /**
     * The order here is checked below: indices 2 (shield) and 5 (claymore kit) are expected to
     * deal no damage.
     */
    private static final String[] KINDS = {"mason_combat_knife", "mason_frag_launcher", "mason_riot_shield",
        "mason_breaching_shotgun", "mason_sledgehammer", "mason_claymore_kit", "mason_marksman_rifle"};
    private static final int BURSTS = 8;             // Assault Rifle bursts before the unlock

    @Test
    void arsenal() {
        List<String> in = new ArrayList<>(List.of("press ENTER", "/slit lab", "/tp 15 64 15", "look -90 0",
                "give mason_combat_knife", "use", "give mason_assault_rifle"));
        in.addAll(Collections.nCopies(BURSTS, "use\ntick 40"));
        in.addAll(List.of("/slit unlock", "tick 20"));
        in.addAll(J21SignatureTest.pick(Hero.SLIT.ordinal()));
        in.addAll(List.of("tick 5", "give mason_combat_knife", "use", "attack training_dummy"));
        // The first five lines keep the menu open after "Play as", because the trailing ESCAPE is
        // dropped.
        in.addAll(J21SignatureTest.pick(Hero.MASON.ordinal()).subList(0, 5));
        // the Weapons page: the Assault Rifle's spine, its Offence branch, then its capstone
        in.addAll(List.of("tick 5", "screen", "click 120 14", "screen"));
        for (String node : new String[]{"250 155", "250 137", "250 119", "185 137", "185 119", "270 101"})
            in.addAll(List.of("click " + node, "tick 5", "screen"));
        in.addAll(List.of("press ESCAPE", "/tp 15 64 15", "look -90 0"));
        for (String w : KINDS) in.addAll(List.of("give " + w, "use", "tick 40"));
        // This inserts a dummy hit right after the knife's use in the loop, so the second dummy
        // hit comes from Mason holding his own knife.
        in.add(in.indexOf("give mason_frag_launcher"), "attack training_dummy");
        in.addAll(List.of("give mason_assault_rifle", "sneak on", "use", "tick 40", "use", "give mason_combat_knife", "use",
                "sneak off", "give mason_sledgehammer", "/slit raid", "tick 100"));
        // Sixty rounds of 20 ticks make 1200 ticks, one minute of raid.
        in.addAll(Collections.nCopies(60, "use\nattack nemek_grunt\nattack nemek_gunner\ntick 20"));
        in.addAll(List.of("key J", "screen", "click 230 14", "screen", "quit"));
        Console c = Console.run(String.join("\n", in).split("\n"));
        String all = String.join("\n", c.out);
        // Only output before the raid is held to having no errors.
        assertFalse(all.substring(0, all.indexOf("> /slit raid")).contains("[error]"), all);
        assertTrue(c.reply("use", 1).contains("[overlay] You have not built that one yet."), c.reply("use", 1));
        assertTrue(all.contains("[chat] Assault Rifle mastery 1. One point to spend at the workshop."));
        // Use 1 is the unbuilt knife and uses 2-9 are the bursts, so use BURSTS + 2 is Slit
        // holding Mason's knife.
        assertTrue(c.reply("use", BURSTS + 2).contains("[overlay] That is Mason Rook's. It does not answer to you."), c.reply("use", BURSTS + 2));
        // someone else's weapon hits for a quarter; Mason's own drills add a tenth
        assertEquals(0.25 / 1.1, J23DodgeTest.dealt(c.reply("attack training_dummy", 1))
                / J23DodgeTest.dealt(c.reply("attack training_dummy", 2)), 0.01);
        assertTrue(all.contains("[title] Sneak and use the Assault Rifle"));
        // each weapon's technique lands on the dummies (the shield only wards, the mines wait to be stepped on)
        for (int i = 0; i < KINDS.length; i++) {
            // Uses from BURSTS + 3 and their following ticks from BURSTS + 1 line up with KINDS.
            // The tick reply is included because mines and delayed hits report later.
            String hit = c.reply("use", BURSTS + 3 + i) + c.reply("tick 40", BURSTS + 1 + i);
            assertEquals(i != 2 && i != 5, hit.contains(" damage"), KINDS[i] + ": " + hit);
        }
        assertTrue(c.reply("use", BURSTS + 10).contains("[title] FULL AUTO"), c.reply("use", BURSTS + 10));
        // The second sneak use comes 40 ticks, two seconds, after Full Auto began, so its timer
        // reads 53s.
        assertTrue(c.reply("use", BURSTS + 11).contains("[overlay] Full Auto: 53s"), c.reply("use", BURSTS + 11));
        // sneaking with a weapon whose capstone is not learned: its plain technique, no capstone timer
        assertFalse(c.reply("use", BURSTS + 12).contains("55s") || c.reply("use", BURSTS + 12).contains("KNIFE WORK"), c.reply("use", BURSTS + 12));
        Matcher kills = Pattern.compile("Kills (\\d+) ").matcher(all);       // the Storage page, after the raid
        assertTrue(kills.find() && Integer.parseInt(kills.group(1)) > 0, all);
    }
}
