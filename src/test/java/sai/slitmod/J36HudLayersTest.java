package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import sai.slitmod.rpg.Expedition;

/** J36: RpgHud, DialogueHud and CallinHud draw from View and the talk queue in the Lab, the Sanctum and the field. */
class J36HudLayersTest {
    @Test
    void layers() {
        // test-only /blackout: the world event Expedition.event rolls 3 times in 100
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(
                Commands.literal("blackout").executes(c -> {
                    try {
                        // The field is private and looked up by name, so renaming it in Expedition
                        // fails here only when the command runs.
                        Field f = Expedition.class.getDeclaredField("blackout");
                        f.setAccessible(true);
                        // This starts 1200 ticks of blackout at once instead of waiting on the
                        // 3-in-100 roll. The source entity is cast to ServerPlayer, so only a
                        // player can run the command.
                        f.setInt(Expedition.of((ServerPlayer) c.getSource().getEntity()), 1200);
                    } catch (ReflectiveOperationException x) {
                        // Brigadier's command lambda cannot throw the checked reflection
                        // exception, so it is wrapped in an unchecked one.
                        throw new IllegalStateException(x);
                    }
                    return 1;
                })));
        // Each "hud" reply is picked below by its place in this script (1 to 7), so adding or
        // moving a "hud" shifts every later number.
        Console c = Console.run("press ENTER", "/slit lab", "hud", "tick 5", "hud",
                "sneak on", "interact lab_felix", "sneak off", "tick 80", "hud",
                "hold Z", "tick 1", "hud", "release Z",
                "interact prop_teleporter", "tick 5", "interact sanctum_catlady", "press ENTER", "tick 5", "hud",
                "/slit launch", "tick 40", "hud", "/blackout", "tick 10", "hud", "quit");
        // nothing until the server's first sync (every 5 ticks) says the RPG has started
        assertEquals("[hud]", c.reply("hud", 1));
        String lab = c.reply("hud", 2);
        assertTrue(lab.contains("Mason Rook") && lab.contains("[V] Rally Call") && lab.contains("[C] Dodge"), lab);
        // The Lab card names the hero and both ability keys but shows no carried loot and no
        // call-in hint.
        assertFalse(lab.contains("CARRYING") || lab.contains("Call-ins"), lab);
        // staff talk in person in the Lab: the dialogue box, without the COMMS tag
        String talk = c.reply("hud", 3);
        assertTrue(talk.contains("#ff101018 Felix") && !talk.contains("COMMS"), talk);
        // Holding Z in the Lab opens no menu; the HUD only says why.
        assertTrue(c.reply("hud", 4).contains("Call-ins only work on an expedition"), c.reply("hud", 4));
        // the Sanctum: the contract card instead of the field card
        String sanctum = c.reply("hud", 5);
        assertTrue(sanctum.contains("Find Biscuit  0/1") && !sanctum.contains("CARRYING"), sanctum);
        String field = c.reply("hud", 6);
        assertTrue(field.contains("CARRYING (unsecured)") && field.contains("Salvage: open caches 0/5")
                && field.contains("[Z] Call-ins") && !field.contains("Find Biscuit"), field);
        // a blackout keeps the field card, with SIGNAL LOST for the compass
        String blackout = c.reply("hud", 7);
        assertTrue(blackout.contains("SIGNAL LOST") && blackout.contains("CARRYING (unsecured)")
                && blackout.contains("Salvage: open caches 0/5") && !blackout.contains("Find Biscuit"), blackout);
    }
}
