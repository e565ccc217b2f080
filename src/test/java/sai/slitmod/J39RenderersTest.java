package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J39: the registered renderers run on their entities; HeroRender draws the chosen hero for the player, and its arm. */
class J39RenderersTest {
    @Test
    void renderers() {
        List<String> kinds = List.of("king_sporecula", "sporecula", "infected_crawler", "bowler", "prop_cache", "projectile");
        // click 250 206 plays the selected hero and click 369 206 toggles the look, as in
        // J5HeroesTest.
        Console c = Console.run("press ENTER", "/tp 300 64 300", "/summon slitmod:king_sporecula ~ ~ ~",
                "/summon slitmod:sporecula ~ ~ ~", "/summon slitmod:infected_crawler ~ ~ ~", "/summon slitmod:bowler ~ ~ ~",
                "/summon slitmod:prop_cache ~ ~ ~", "/summon slitmod:projectile ~ ~ ~", "give mason_assault_rifle", "render",
                "/slit lab", "tick 5", "key J", "screen", "click 76 50", "screen", "click 250 206", "press ESCAPE", "tick 5",
                "render", "key J", "screen", "click 369 206", "press ESCAPE", "tick 5", "render", "quit");
        // The empty command's reply is the startup report. The counts are exact, so registering
        // another renderer or HUD layer changes this line.
        assertTrue(c.reply("").contains(" 112 renderers, 3 HUD layers"), c.reply(""));
        // a boss, a creep, a foe, a resident, a prop (GeoRenderer) and a projectile (GeoThingRenderer) submit their models
        List<String> out = c.reply("render", 1).lines().toList();
        for (String kind : kinds) {
            // This finds the header line of the first entity of this kind; the line after it must
            // be that entity's first model submission.
            int at = out.indexOf(out.stream().filter(l -> l.matches("\\[render\\] \\d+ slitmod:" + kind + " .*")).findFirst().orElse(""));
            assertTrue(at >= 0 && out.get(at + 1).startsWith("  order 0 model GeoEntityModel entity_cutout("), kind + "\n" + out);
        }
        // Mason: his model, the rifle on the hand bone, and his own arm in first person
        String mason = c.reply("render", 1).substring(c.reply("render", 1).indexOf("minecraft:player"));
        assertTrue(mason.contains("h_mason.png) cubes 5") && mason.contains("item slitmod:mason_assault_rifle")
                && mason.contains("part entity_cutout(slitmod:textures/entity/h_mason.png) cubes 2") && !mason.contains("vanilla"), mason);
        // June (played now): her model; it has no arm bone, so the vanilla arm draws
        String june = c.reply("render", 2).substring(c.reply("render", 2).indexOf("minecraft:player"));
        assertTrue(june.contains("h_june.png") && june.contains("vanilla arm") && !june.contains("vanilla player model"), june);
        // "Look: own skin": the player's own skin and arm
        String skin = c.reply("render", 3).substring(c.reply("render", 3).indexOf("minecraft:player"));
        assertTrue(skin.contains("vanilla player model") && skin.contains("vanilla arm") && !skin.contains("GeoEntityModel"), skin);
    }
}
