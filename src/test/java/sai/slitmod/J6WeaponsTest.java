package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import sai.slitmod.rpg.Rpg;

/** J6: weapons built (hero level, Scrap), equipped (3 slots, the inventory follows), upgraded, skills learned and reset. */
class J6WeaponsTest {
    /** Test-only: /xp N gives the current hero N experience, as a fight would (level 4 is out of reach in the Lab). */
    static void xpCommand() {
        // This adds a listener for the next command registration, so it must run before
        // Console.run starts the server. n is bounded to 1..100000.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(
            Commands.literal("xp").then(Commands.argument("n", IntegerArgumentType.integer(1, 100000))
                .executes(c -> {
                    // The source is cast to ServerPlayer, so only a player can run /xp.
                    Rpg.xp((ServerPlayer) c.getSource().getEntity(), IntegerArgumentType.getInteger(c, "n"));
                    return 1;
                }))));
    }

    @Test
    void weapons() {
        xpCommand();
        // rows: rifle 61, knife 81, frag 101, shield 121; Build 228 111; Equip 185 206; Upgrade 290 206; Unlearn 390 206
        Console c = Console.run("press ENTER", "/slit lab", "/slit grant 300", "tick 10", "interact lab_trendy", "screen",
            "click 60 81", "screen", "/xp 600", "tick 10", "click 60 61", "screen",
            "click 290 206", "click 290 206", "click 290 206", "click 60 81", "screen", "click 228 111",
            "/slit grant 200", "tick 10", "screen", "click 228 111", "tick 10", "where", "click 60 101", "screen",
            "/slit unlock", "/slit grant 2000", "tick 10", "screen", "click 185 206", "click 60 121", "screen", "click 185 206",
            "tick 10", "where", "click 60 61", "screen", "click 185 206", "tick 10", "where",
            "click 290 206", "click 290 206", "click 290 206", "click 290 206", "tick 10", "screen",
            "click 252 155", "click 252 155", "tick 10", "screen", "click 390 206", "tick 10", "screen", "quit");
        // level 1: the knife needs Mason at level 4
        assertTrue(c.reply("screen", 2).contains("#ff5a5e6e Needs Mason Rook level 4"), c.reply("screen", 2));
        // +1 and +2 are paid, +3 also wants Weapon Components
        assertTrue(c.reply("screen", 3).contains("Upgrade +1: 80"), c.reply("screen", 3));
        // The third click asks for +3. 300 less 80 for +1 and 160 for +2 leaves 60 Scrap, short of
        // 240.
        assertTrue(c.reply("click 290 206", 3).contains("[chat] That upgrade is 240 Scrap, 2 Weapon Components."), c.reply("click 290 206", 3));
        // the view still shows 300 Scrap; the server has 60
        assertTrue(c.reply("screen", 4).contains("Build: 250 Scrap"), c.reply("screen", 4));
        assertTrue(c.reply("click 228 111", 1).contains("[chat] Not enough Scrap. The Combat Knife is 250."), c.reply("click 228 111", 1));
        // The 60 left plus the 200 granted makes 260, enough for the 250 knife.
        assertTrue(c.reply("screen", 5).contains("260 Scrap"), c.reply("screen", 5));
        // built, and it goes straight into the loadout and the inventory
        assertFalse(c.reply("click 228 111", 2).contains("[chat]"), c.reply("click 228 111", 2));
        assertTrue(c.reply("where", 1).contains("slitmod:mason_combat_knife"), c.reply("where", 1));
        // The Frag Launcher row, selected next, wants level 7; after /slit unlock, screen 7 offers
        // Equip.
        assertTrue(c.reply("screen", 6).contains("Needs Mason Rook level 7"), c.reply("screen", 6));
        // a third weapon fits, a fourth is refused
        assertTrue(c.reply("screen", 7).contains("Frag Launcher") && c.reply("screen", 7).contains("Equip"), c.reply("screen", 7));
        // Rifle, knife and frag already fill the three slots, so the shield is refused.
        assertTrue(c.reply("click 185 206", 2).contains("[chat] A loadout is 3 weapons. Put one back first."), c.reply("click 185 206", 2));
        String three = c.reply("where", 2);
        assertTrue(three.contains("mason_assault_rifle") && three.contains("mason_combat_knife") && three.contains("mason_frag_launcher")
            && !three.contains("mason_riot_shield"), three);
        // putting the rifle back takes it out of the inventory
        assertTrue(c.reply("screen", 9).contains("Put back"), c.reply("screen", 9));
        assertFalse(c.reply("where", 3).contains("mason_assault_rifle"), c.reply("where", 3));
        // +3 .. +5, then no more
        assertTrue(c.reply("screen", 9).contains("Upgrade +3: 240 +2c"), c.reply("screen", 9));
        assertTrue(c.reply("click 290 206", 6).contains("[chat] Trophy: Fully Tuned"), c.reply("click 290 206", 6));
        // The click after +5 hits the button but buys nothing: the reply is only "click true",
        // with no chat line.
        assertEquals("[screen] click true", c.reply("click 290 206", 7));
        assertTrue(c.reply("screen", 10).contains("Fully upgraded (+5)") && c.reply("screen", 10).contains("points: 10"), c.reply("screen", 10));
        // a node is learned once; unlearning costs 150 and gives the point back
        assertTrue(c.reply("click 252 155", 2).contains("[chat] Already learned."), c.reply("click 252 155", 2));
        String learned = c.reply("screen", 11);
        assertTrue(learned.contains("points: 9") && learned.contains("#ff101018 Honed") && learned.contains("#fff0f0f4 Practised"), learned);
        String reset = c.reply("screen", 12);
        assertTrue(reset.contains("points: 10") && reset.contains("#fff0f0f4 Honed"), reset);
    }
}
