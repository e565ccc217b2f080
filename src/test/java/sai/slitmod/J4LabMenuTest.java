package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J4: the menu key and each prop's click open LabScreen at its tab; every tab draws; Tab/arrows/Enter/wheel work. */
class J4LabMenuTest {
    /**
     * Each prop is paired with text its tab draws. The order fixes which "screen" reply, from 3
     * on, each pair is checked against.
     */
    private static final String[][] PROPS = {{"prop_terminal", "#ff101018 Missions"}, {"prop_pod", "#ff101018 Heroes"},
        {"lab_trendy", "#ff101018 Weapons"}, {"lab_vesper", "#ff101018 Upgrades"}, {"lab_morrow", "#ff101018 Storage"},
        {"prop_trophy", "#ff101018 Trophies"}, {"lab_felix", "#ff101018 Help"}, {"prop_vending", "SNACK MACHINE"},
        {"lab_mason", "MASON'S RATIONS"}, {"prop_archive", "STATIC'S ARCHIVE"}, {"lab_relay", "#ff101018 Missions"}, {"blade", "BLADE'S STALL"}};

    private static String[] join(String[]... parts) {
        return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
    }

    @Test
    void labMenu() {
        // Two lines per prop: the interaction, then the screen it opened.
        String[] lines = new String[PROPS.length * 2];
        for (int i = 0; i < PROPS.length; i++) {
            lines[2 * i] = "interact " + PROPS[i][0];
            lines[2 * i + 1] = "screen";
        }
        // Screen 1 comes from the menu key and screen 2 follows ESCAPE; the prop screens come
        // after.
        Console c = Console.run(join(new String[]{"press ENTER", "/slit lab", "/slit blade", "tick 10",
            "key key.slitmod.menu", "screen", "press ESCAPE", "screen"}, lines, new String[]{
            "click 340 15", "screen", "scroll -1", "screen", "scroll 5", "screen",
            "press RIGHT", "screen", "press RIGHT", "screen", "press LEFT", "press LEFT", "screen",
            "interact prop_vending", "press RIGHT", "screen", "interact prop_vending", "press LEFT", "screen",
            "click 2 2", "press ENTER", "press TAB", "press TAB", "press TAB", "press ENTER", "screen", "quit"}));
        assertTrue(c.reply("screen", 1).contains("#ff101018 Heroes"), c.reply("screen", 1));
        assertEquals("[screen none]", c.reply("screen", 2));
        // each prop opens its own tab, and that tab draws its content
        for (int i = 0; i < PROPS.length; i++) {
            String s = c.reply("screen", 3 + i);
            assertTrue(s.startsWith("[screen LabScreen]") && s.contains(PROPS[i][1]) && s.lines().count() > 40, PROPS[i][0] + "\n" + s);
        }
        assertTrue(c.reply("screen", 3).contains("Drowned Outskirts") && c.reply("screen", 3).contains("LAUNCH"));
        assertTrue(c.reply("screen", 6).contains("Not enough to work with."), c.reply("screen", 6));
        // the Stratagems tab has no prop: its tab button; the wheel scrolls its list and stops at the top
        int n = 3 + PROPS.length;
        assertTrue(c.reply("screen", n).contains("LOADOUT 4/4") && c.reply("screen", n).contains("12,90        #ffffc21a ALL STRATAGEMS"), c.reply("screen", n));
        // scroll -1 moves the list's heading from y 90 to 79. scroll 5 brings it back to 90 and no
        // further.
        assertTrue(c.reply("screen", n + 1).contains("12,79        #ffffc21a ALL STRATAGEMS"), c.reply("screen", n + 1));
        assertTrue(c.reply("screen", n + 2).contains("12,90        #ffffc21a ALL STRATAGEMS"), c.reply("screen", n + 2));
        // arrows step the main pages round; from an extra page right goes to the first, left to the last
        assertTrue(c.reply("screen", n + 3).contains("#ff101018 Help"), c.reply("screen", n + 3));
        assertTrue(c.reply("screen", n + 4).contains("#ff101018 Missions"), c.reply("screen", n + 4));
        assertTrue(c.reply("screen", n + 5).contains("#ff101018 Strats"), c.reply("screen", n + 5));
        assertTrue(c.reply("screen", n + 6).contains("#ff101018 Missions"), c.reply("screen", n + 6));
        assertTrue(c.reply("screen", n + 7).contains("#ff101018 Help"), c.reply("screen", n + 7));
        // a click on nothing and Enter with nothing focused do nothing; Tab moves the focus, Enter presses it
        assertEquals("[screen] click false", c.reply("click 2 2"));
        assertEquals("[screen] press false", c.reply("press ENTER", 2));
        String keys = c.reply("screen", n + 8);
        // Three Tabs land on the tab button at x 106..158, and Enter opens Weapons with the gold
        // ring still on that button.
        assertTrue(keys.contains("#ff101018 Weapons") && keys.contains("outline 106,6..158,24 #ffffc21a"), keys);
    }
}
