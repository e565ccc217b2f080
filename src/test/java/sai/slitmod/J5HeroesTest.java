package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J5: heroes bought for Scrap (not outside the Lab, not without the Scrap, story heroes not at all), picked, re-skinned. */
class J5HeroesTest {
    @Test
    void heroes() {
        // Slit's cell, Felix's, True Pierce's; the Unlock / Play button; the look button
        Console c = Console.run("press ENTER", "/slit grant 2000", "tick 10", "key key.slitmod.menu", "screen",
            "click 121 51", "screen", "click 280 206", "click 369 206", "tick 10", "screen",
            "/slit lab", "tick 10", "screen", "click 280 206", "click 166 51", "screen", "click 280 206",
            "click 166 186", "screen", "click 280 206", "tick 10",
            "click 121 51", "screen", "click 250 206", "tick 10", "where", "screen", "hud", "quit");
        // With Slit's cell selected the price is 1000 Scrap, out of the 2000 granted.
        assertTrue(c.reply("screen", 2).contains("#fff0f0f4 Unlock: 1000 Scrap"), c.reply("screen", 2));
        // away from the Lab the purchase is refused, the look toggle is not
        assertTrue(c.reply("click 280 206", 1).contains("[chat] That is done at the Lab. Use the Lab Pager to go there."));
        assertTrue(c.reply("screen", 3).contains("Look: my own skin"), c.reply("screen", 3));
        // In the Lab the same button buys Slit, leaving 1000 Scrap.
        assertTrue(c.reply("click 280 206", 2).contains("[title] SLIT"), c.reply("click 280 206", 2));
        // a second purchase before the view caught up: the server counts the Scrap
        assertTrue(c.reply("screen", 5).contains("#fff0f0f4 Unlock: 1500 Scrap"), c.reply("screen", 5));
        // 1000 is short of Felix's 1500; the refusal comes from the server's count, not the
        // view's.
        assertTrue(c.reply("click 280 206", 3).contains("[chat] Not enough Scrap. Felix wants 1500."), c.reply("click 280 206", 3));
        // True Pierce is not for sale until the Virus is done
        assertTrue(c.reply("screen", 6).contains("#ff5a5e6e Finish the Colored Virus to unlock"), c.reply("screen", 6));
        // The story hero's button is drawn, but a click on it does nothing.
        assertEquals("[screen] click false", c.reply("click 280 206", 4));
        // picking Slit swaps the loadout in the inventory and the HUD
        assertTrue(c.reply("screen", 7).contains("1000 Scrap") && c.reply("screen", 7).contains("Play as Slit"), c.reply("screen", 7));
        assertTrue(c.reply("click 250 206").contains("[title] SLIT"), c.reply("click 250 206"));
        String where = c.reply("where");
        assertTrue(where.contains("slitmod:slit_katana") && !where.contains("mason_assault_rifle"), where);
        assertTrue(c.reply("screen", 8).contains("You are playing Slit."), c.reply("screen", 8));
        assertTrue(c.reply("hud").contains("Slit") && !c.reply("hud").contains("Mason Rook"), c.reply("hud"));
    }
}
