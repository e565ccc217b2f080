package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import sai.slitmod.entity.Infected;
import sai.slitmod.rpg.Rpg;

/** J15: a guard: boss contract puts out its four named guards and ends with them; a mega: boss rises in its arena. */
class J15BossContractsTest {
    @Test
    void bossContracts() {
        // test-only: /paid MAP counts three paid contracts there; /slay kills the named ones as the player's hits would
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(Commands.literal("paid")
                .then(Commands.argument("map", StringArgumentType.word()).executes(c -> {
                    // The key "c.map.<map>" set to 3 stands for three paid contracts there, which
                    // posts the map's boss contract.
                    Rpg.data((ServerPlayer) c.getSource().getEntity()).set("c.map." + StringArgumentType.getString(c, "map"), 3);
                    return 1;
                }))));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(Commands.literal("slay")
                .executes(c -> {
                    ServerPlayer p = (ServerPlayer) c.getSource().getEntity();
                    // Kills every Infected tagged "named" within 600 blocks, with player-attack
                    // damage, so kills count as the player's.
                    for (Infected m : p.level().getEntitiesOfClass(Infected.class, p.getBoundingBox().inflate(600), m -> m.tag.equals("named")))
                        m.hurtServer(p.level(), p.damageSources().playerAttack(p), 100000);
                    return 1;
                })));
        // The tour below visits a 6 by 6 grid: x = i / 6 * 80 - 200 and z = i % 6 * 80 - 200, from
        // -200 to 200 in steps of 80; i = 7 gives (-120, -120).
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit unlock", "/paid joas_dominion", "/slit launch joas_dominion 3"));
        // tour the map so every site is made
        for (int i = 0; i < 36; i++) lines.addAll(List.of("/tp " + (i / 6 * 80 - 200) + " 66 " + (i % 6 * 80 - 200), "tick 11", "entities 600"));
        // a second player (sent to the Lab on joining) takes the boss contract of the Coreworks
        lines.addAll(List.of("/slay", "join B", "op B", "as B", "/slit unlock", "/paid the_coreworks", "/slit launch the_coreworks 3",
                "/tp -140 66 -60", "tick 20", "/tp -140 66 -104", "tick 2", "entities 30"));
        Console c = Console.run(lines.toArray(String[]::new));
        assertTrue(c.reply("/slit launch joas_dominion 3").contains("Boss Contract: Rematch: Joa's Guard"), c.reply("/slit launch joas_dominion 3"));
        // the four are named for the contract (one falls off a stone and is renamed by its health bar)
        assertEquals(4, c.out.stream().filter(l -> l.matches("\\[entity] \\d+ slitmod:golden_guard \"Rematch: Joa's Guard\" .*"))
                .map(l -> l.split(" ")[1]).distinct().count());
        // The reply carries the count after the third guard and the completion title after the
        // fourth.
        assertTrue(c.reply("/slay").contains("[overlay] Rematch: Joa's Guard: 3 / 4") && c.reply("/slay").contains(
                "[title] Rematch: Joa's Guard. Now get to the extraction.\n[title] CONTRACT COMPLETE"), c.reply("/slay"));
        assertTrue(c.reply("/slit launch the_coreworks 3").contains("Boss Contract: The Foundry Heart"), c.reply("/slit launch the_coreworks 3"));
        // The arena is reached by the /tp to -104; "tick 2" is the first tick after it.
        assertTrue(c.reply("tick 2").contains("[title] THE FOUNDRY HEART\n[bossbar] The Foundry Heart 100% (red)"), c.reply("tick 2"));
        // The boss must stand between x -130 and -149 and z -110 and -129.
        assertTrue(c.reply("entities 30").matches("(?s).*slitmod:rotbound_brute \"The Foundry Heart\" at -1[34]\\d\\.\\d \\S+ -1[12]\\d\\.\\d .*"),
                c.reply("entities 30"));
    }
}
