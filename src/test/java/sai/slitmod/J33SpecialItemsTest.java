package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J33: on-hit bleeding and the Dirty Glove, the Blade-o-Lisa on a wall, and item powers at the Lab's dummies. */
class J33SpecialItemsTest {
    @Test
    void specialItems() {
        // Bob cuts the Player, the glove gets 10 ticks to act, two paintings are given so one is
        // left after a hang, and the Player faces along +x (yaw -90) toward the dummies before the
        // katana.
        Console c = Console.run("press ENTER", "join Bob", "as Bob", "give kitchen_knife", "attack Player", "as Player",
                "where", "give dirty_glove", "tick 10", "where",
                "/slit lab", "give blade_o_lisa 2", "useon 28 65 0", "useon 28 65 0 west", "useon 28 65 0 west",
                "entities 40", "/tp 20 64 15", "look -90 10",
                "give slits_katana", "use", "tick 10", "where", "/tp 20 64 15",
                "give explosive_shuriken", "use", "tick 20",
                "give chip_launcher", "use", "give chip_bag", "use", "give chip_launcher", "use", "tick 20", "where",
                "give voodoo_doll", "look -90 -80", "use", "quit");
        // a kitchen knife's cut bleeds; carrying the Dirty Glove stops it
        assertTrue(c.reply("where").contains("slitmod:bleeding"), c.reply("where"));
        assertFalse(c.reply("where", 2).contains("slitmod:bleeding"), c.reply("where", 2));
        // the painting needs a wall: not the floor, and not where it already hangs
        assertTrue(c.reply("useon 28 65 0").contains("[use] FAIL"), c.reply("useon 28 65 0"));
        assertTrue(c.reply("useon 28 65 0 west").contains("[use] SUCCESS"), c.reply("useon 28 65 0 west"));
        // The third click hits the spot where the painting now hangs.
        assertTrue(c.reply("useon 28 65 0 west", 2).contains("Not enough wall. It needs room: 1 wide, 2 tall."));
        // The painting hangs one block west of the clicked block, at its centre.
        assertTrue(c.reply("entities 40").contains("minecraft:painting \"entity.minecraft.painting\" at 27.5 65.0 0.5"),
                c.reply("entities 40"));
        // the katana's charge carries the player into the dummies and cuts one
        assertTrue(c.reply("tick 10", 2).contains("damage"), c.reply("tick 10", 2));
        // The charge must carry the Player away from the spot it started at.
        assertFalse(c.reply("where", 3).contains("at 20.5 64.0 15.5"), c.reply("where", 3));
        assertTrue(c.reply("where", 3).contains("1 slitmod:blade_o_lisa"), c.reply("where", 3));
        // a shuriken is spent and hits; the launcher fires chips only once there are chips
        assertTrue(c.reply("tick 20").contains("damage"), c.reply("tick 20"));
        // The third use is the launcher before any bag, the fifth the launcher after one.
        assertTrue(c.reply("use", 3).contains("Out of chips. Blade sells more."), c.reply("use", 3));
        assertTrue(c.reply("tick 20", 2).contains("damage"), c.reply("tick 20", 2));
        String where = c.reply("where", 4);
        assertTrue(where.contains("19 slitmod:blade_a_thon_chip") && !where.contains("explosive_shuriken")
                && !where.contains("chip_bag"), where);
        // the voodoo doll needs something to curse
        assertTrue(c.reply("use", 6).contains("Nothing there to curse."), c.reply("use", 6));
    }
}
