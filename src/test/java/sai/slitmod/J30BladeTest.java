package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J30: Blade's stall in the hangar (tab 10), then a night visit called with his Business Card, and his trades. */
class J30BladeTest {
    /**
     * Click points of the three stall rows on Blade's screen.
     */
    private static final String STIM = "click 390 78", KNIFE = "click 390 198", JAR = "click 390 174";

    @Test
    void blade() {
        // "/slit blade" is called twice on purpose; 300 Scrap are granted between the refused and
        // the paid Stim Shot; 12000 ticks are the full stay; three cards are given so the count
        // can show only one was spent.
        Console c = Console.run("press ENTER", "/slit lab", "/slit blade", "/slit blade", "entities 60",
                "interact blade", "tick 5", "screen", STIM, "/slit grant 300", "tick 5", "screen", STIM, KNIFE,
                "tick 5", "screen", "where", "tick 12000", "entities 60", "screen", JAR, "press ESCAPE", "tick 60", "hud",
                "/slit leave", "give blades_business_card 3", "use", "tick 1000", "/tp 300 65 300", "tick 5",
                "use", "tick 40", "use", "interact blade", "sneak on", "interact blade", "sneak off", "attack blade",
                "tick 10000", "where", "quit");
        // one Blade lands in the hangar, however often he is called
        assertEquals(1, c.reply("entities 60").lines().filter(l -> l.contains("slitmod:blade ")).count());
        assertTrue(c.reply("entities 60").contains("slitmod:blade \"Blade\" at 22.5 64.0 -13.5"));
        // his stall: nothing to buy without Scrap, then a Stim Shot and his Golden Knife
        assertTrue(c.reply("screen").contains("BLADE'S STALL"), c.reply("screen"));
        // The first Stim Shot click comes before any Scrap, so it must fail.
        assertTrue(c.reply(STIM).contains("click false"), c.reply(STIM));
        // The second Stim Shot click follows the 300 Scrap grant.
        assertTrue(c.reply(STIM, 2).contains("click true") && c.reply(KNIFE).contains("click true"));
        assertTrue(c.reply("screen", 3).contains("35 Scrap"), c.reply("screen", 3));
        assertTrue(c.reply("where").contains("minecraft:strength x1") && c.reply("where").contains("blades_golden_knife"),
                c.reply("where"));
        // a full stay later he has gone, and so has his stock
        assertTrue(c.reply("entities 60", 2).lines().noneMatch(l -> l.contains("slitmod:blade ")));
        assertTrue(c.reply("hud").contains("Business is business"), c.reply("hud"));
        // The jar click comes after his stay, on a stall whose owner has left.
        assertTrue(c.reply(JAR).contains("Blade isn't here right now."), c.reply(JAR));
        // the card calls him at night only, and only one of him
        assertTrue(c.reply("use").contains("Blade only comes out at night."), c.reply("use"));
        assertTrue(c.reply("use", 2).contains("Blade has arrived! Grab your wallet..."), c.reply("use", 2));
        assertTrue(c.reply("use", 3).contains("He's already here."), c.reply("use", 3));
        // five wares always, three of four more, sometimes his hook
        String trade = c.reply("interact blade", 2);
        // One " -> " per offer, so the pieces minus one are the offers: 5 fixed, 3 more, and 1 for
        // the hook when it shows up.
        long offers = trade.split(" -> ").length - 1;
        assertTrue(offers == 8 || offers == 9, trade);
        assertTrue(trade.contains("10 minecraft:emerald -> 1 slitmod:blade_o_lisa"), trade);
        // The third interact is made while sneaking, which gives his chatter instead of trades.
        assertTrue(c.reply("interact blade", 3).contains("[chat] Blade: "), c.reply("interact blade", 3));
        assertTrue(c.reply("attack blade").contains("Assault! On a businessman!"), c.reply("attack blade"));
        // at sunrise he leaves; the card was spent once
        assertTrue(c.reply("tick 10000").contains("Blade has departed!"), c.reply("tick 10000"));
        // Three cards given, and only the use where he arrived spent one; the two refused uses
        // kept theirs.
        assertTrue(c.reply("where", 2).contains("2 slitmod:blades_business_card"), c.reply("where", 2));
    }
}
