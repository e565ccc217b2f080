package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J38: SelectMusicEvent answered by MusicDirector by place and mood; the alarm cue sounds the Lab alarm. */
class J38MusicTest {
    @Test
    void music() {
        // The first "sounds" comes before ENTER, while the intro is still up. The second launch
        // names nemek_foundry, the zone that reply 7 checks for the deep track.
        Console c = Console.run("tick 1", "sounds", "press ENTER", "tick 1", "sounds", "/slit lab", "tick 1", "sounds",
                "/slit raid", "tick 5", "sounds", "interact prop_teleporter", "tick 5", "sounds",
                "/slit launch", "tick 5", "sounds", "/kill", "tick 5", "/slit unlock", "/slit launch nemek_foundry", "tick 5", "sounds",
                "quit");
        // the intro plays its own track; the director keeps the music quiet meanwhile, and vanilla decides outside the mod's places
        assertTrue(c.reply("sounds", 1).contains("[sound] music slitmod:music.intro") && c.reply("sounds", 1).contains("[music] none"),
                c.reply("sounds", 1));
        // After ENTER the player is still in the overworld; the director picks nothing and leaves
        // the music to vanilla.
        assertTrue(c.reply("sounds", 2).contains("[music] none"), c.reply("sounds", 2));
        assertTrue(c.reply("sounds", 3).contains("[music] slitmod:music.lab"), c.reply("sounds", 3));
        // a raid: the alarm cue sounds once, and the raid mood turns the Lab track into the raid track
        assertTrue(c.reply("sounds", 4).contains("[sound] slitmod:lab.alarm pitch 1.00 volume 0.80")
                && c.reply("sounds", 4).contains("[music] slitmod:music.raid"), c.reply("sounds", 4));
        assertTrue(c.reply("sounds", 5).contains("[music] slitmod:music.sanctum"), c.reply("sounds", 5));
        // a zone: the field track on tier 1, the deep one from tier 3
        assertTrue(c.reply("sounds", 6).contains("[music] slitmod:music.field"), c.reply("sounds", 6));
        assertTrue(c.reply("sounds", 7).contains("[music] slitmod:music.deep"), c.reply("sounds", 7));
    }
}
