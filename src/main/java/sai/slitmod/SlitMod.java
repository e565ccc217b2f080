/*
 * Entry point that registers the mod's content and connects game events to its gameplay helpers.
 * The constructor adds the registries and two setup listeners to the mod bus, then subscribes
 * handlers on the game bus for player ticks, damage, critical hits, deaths, spawns, block
 * breaking, commands, session changes, server ticks and server shutdown. Most handlers only route
 * events. They act only for server-side players and pass the rest to the rpg, smoke and world
 * helpers. The special rules for the mod's own dimensions live mainly in the death, spawn and
 * break handlers.
 */
package sai.slitmod;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

import sai.slitmod.entity.GeoMob;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.reg.ModItems;
import sai.slitmod.reg.ModSounds;
import sai.slitmod.reg.ModWorld;
import sai.slitmod.rpg.Combat;
import sai.slitmod.rpg.Expedition;
import sai.slitmod.rpg.Hero;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.Virus;
import sai.slitmod.rpg.Weapon;
import sai.slitmod.rpg.Zone;
import sai.slitmod.smoke.Smoke;
import sai.slitmod.smoke.SmokeData;
import sai.slitmod.smoke.SmokeForm;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;
import sai.slitmod.world.BladeVisits;
import sai.slitmod.world.LabLife;
import sai.slitmod.world.Raids;
import sai.slitmod.world.Sanctum;
import sai.slitmod.world.VirusArenas;
import sai.slitmod.world.Wanderers;

@Mod(SlitMod.MODID)
public class SlitMod {
    public static final String MODID = "slitmod";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once when the mod loads. Content registries are added to the mod bus before any
     * listener, and gameplay hooks go on the global NeoForge bus.
     */
    public SlitMod(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        ModItems.TABS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModData.ATTACHMENTS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModWorld.STRUCTURE_TYPES.register(modBus);
        ModWorld.PIECE_TYPES.register(modBus);
        ModWorld.PLACEMENTS.register(modBus);

        // Entity attributes and network payloads are registered through mod-bus setup events
        // rather than at construction.
        modBus.addListener(ModEntities::attributes);
        modBus.addListener(ModData::payloads);

        NeoForge.EVENT_BUS.addListener(SlitMod::playerTick);
        NeoForge.EVENT_BUS.addListener(SlitMod::incomingDamage);
        NeoForge.EVENT_BUS.addListener(SlitMod::criticalHit);
        NeoForge.EVENT_BUS.addListener(SlitMod::death);
        NeoForge.EVENT_BUS.addListener(SlitMod::spawn);
        NeoForge.EVENT_BUS.addListener(SlitMod::breakBlock);
        NeoForge.EVENT_BUS.addListener(SlitMod::commands);
        // Login and logout hand the player to Rpg so its per-player state is set up on join and
        // dropped on leave.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) Rpg.login(p);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) Rpg.forget(p);
        });
        // Respawning or changing dimension sets the player's RPG data dirty flag; a dimension
        // change also re-sends the loadout at once.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) Rpg.data(p).dirty = true;
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) { Rpg.data(p).dirty = true; Rpg.syncLoadout(p); }
        });
        // Runs after every server tick. Scheduled tasks from Later run first, then the global
        // helpers. The lab helpers run only while the lab level exists, so nothing in the lab is
        // ticked if it is missing.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            Later.tick();
            BladeVisits.tick(e.getServer());
            Wanderers.tick(e.getServer());
            Expedition.tickAll(e.getServer());
            Virus.tickAll(e.getServer());
            ServerLevel lab = e.getServer().getLevel(Zone.LAB);
            if (lab != null) {
                LabLife.tick(lab);
                Raids.tick(lab);
            }
        });
        // Runs after the server has stopped and calls each global helper's clear or reset.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            Later.clear(); BladeVisits.reset(); Expedition.reset(); Virus.reset();
            Rpg.reset();
        });
    }

    private static void playerTick(PlayerTickEvent.Post event) {
        // Client-side players are ignored, so smoke and RPG state only advance on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Smoke.tick(player);
        Rpg.tick(player);
        // Carrying the dirty glove stops bleeding
        if (player.tickCount % 10 == 0 && player.hasEffect(ModEffects.BLEEDING)
            && player.getInventory().contains(new ItemStack(ModItems.DIRTY_GLOVE.get()))) {
            player.removeEffect(ModEffects.BLEEDING);
        }
        // Dropping below y=40 in the lab brings you back to the lab arrival point
        if (player.tickCount % 10 == 0 && Rpg.inLab(player) && player.getY() < 40) {
            Rpg.arriveLab(player, player.level());
        }
    }

    private static void incomingDamage(LivingIncomingDamageEvent event) {
        // Combat gets the first say; if it reports the event handled, no dodge, smoke effect or
        // charm bonus applies.
        if (Combat.incoming(event)) return;
        // A player hit by a different living attacker may dodge through Smoke; a successful dodge
        // cancels all of the damage.
        if (event.getEntity() instanceof ServerPlayer victim
            && event.getSource().getEntity() instanceof LivingEntity attacker
            && attacker != victim && Smoke.tryDodge(victim, attacker)) {
            event.setCanceled(true);
            return;
        }
        // Requiring the direct entity to be the player limits these bonuses to hits the player
        // deals in person, so projectiles and other indirect damage are excluded.
        if (event.getSource().getEntity() instanceof ServerPlayer player
            && event.getSource().getDirectEntity() == player) {
            SmokeData d = Smoke.data(player);
            LivingEntity target = event.getEntity();
            switch (d.current()) {
                case RED -> target.igniteForSeconds(4);
                case GREEN -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
                default -> {}
            }
            // The charm bonus applies whatever the form, after the form's effect: a 10-damage hit
            // becomes 11.
            if (d.charm) event.setAmount(event.getAmount() * 1.1f);
        }
    }

    private static void criticalHit(CriticalHitEvent event) {
        // Critical hits with blue smoke or the katana call a bolt; both together hit harder
        if (!event.isCriticalHit() || !(event.getEntity() instanceof ServerPlayer player)
            || !(event.getTarget() instanceof LivingEntity target)) return;
        boolean blue = Smoke.data(player).current() == SmokeForm.BLUE;
        boolean katana = player.getMainHandItem().is(ModItems.SMOKEFORM_KATANA.get());
        // Needs at least one source, blue smoke or the katana, and a server level. Blue alone or
        // the katana alone gives 6 damage.
        if ((!blue && !katana) || !(player.level() instanceof ServerLevel level)) return;
        Hazards.bolt(level, player, target.position(), 2, blue && katana ? 10f : 6f);
    }

    private static void death(LivingDeathEvent event) {
        // Player deaths are checked in a fixed order: virus, expedition, lab, sanctum. The first
        // match cancels the death. A player in none of these dies normally, and Combat.death is
        // never called for players.
        if (event.getEntity() instanceof ServerPlayer p) {
            if (Virus.down(p)) { event.setCanceled(true); return; }
            // Falling on an expedition downs the player instead of killing them
            if (Expedition.fallen(p)) {
                event.setCanceled(true);
                // Health is only reset when it has reached zero: to 2 if the run's downed count is
                // above zero, otherwise to full health.
                if (p.getHealth() <= 0) p.setHealth(Rpg.run(p).downed > 0 ? 2 : p.getMaxHealth());
                return;
            }
            // Dying in the lab restores the player and sends them back to the arrival point
            if (Rpg.inLab(p)) { event.setCanceled(true); Rpg.restore(p);
                // The return to the arrival point is scheduled one tick later through Later rather
                // than done inside the death event.
                ServerLevel lab = p.level(); Later.in(lab, 1, () -> Rpg.arriveLab(p, lab)); return; }
            // Dying in the sanctum restores the player and returns them to its arrival point
            if (Sanctum.isSanctum(p.level())) {
                event.setCanceled(true); Rpg.restore(p);
                ServerLevel s = p.level(); Vec3 at = Sanctum.ARRIVE;
                // An empty relative set makes the coordinates absolute; the player keeps their yaw
                // and has pitch reset to 0.
                Later.in(s, 1, () -> p.teleportTo(s, at.x, at.y, at.z, Set.of(), p.getYRot(), 0, false));
                return;
            }
            return;
        }
        Combat.death(event);
    }

    private static void spawn(FinalizeSpawnEvent event) {
        // Only the mod's own mobs may spawn as enemies in the mod's dimensions
        ResourceKey<Level> key = event.getLevel().getLevel().dimension();
        // Covers the lab, sanctum and virus arena dimensions plus any dimension Zone.of
        // recognises. Mobs that are not Enemy are never blocked.
        if ((key.equals(Zone.LAB) || key.equals(Sanctum.KEY) || key.equals(VirusArenas.KEY) || Zone.of(key) != null)
            && event.getEntity() instanceof Enemy
            && !(event.getEntity() instanceof GeoMob)) event.setSpawnCancelled(true);
    }

    private static void breakBlock(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) return;
        // The same three areas are guarded. Creative players can break anything there, and other
        // players only break blocks that Sanctum.dig accepts.
        if (Rpg.inLab(p) || Sanctum.isSanctum(p.level()) || VirusArenas.isVirus(p.level())) {
            if (!p.isCreative()) {
                if (!Sanctum.dig(p, event.getPos(), event.getState())) event.setCanceled(true);
            }
        }
    }

    private static void commands(RegisterCommandsEvent event) {
        // Builds /slit. The lab, leave, launch and intro branches are open to everyone; raid,
        // blade, grant and unlock need gamemaster permission. Branches that need a player do
        // nothing for other sources but still return 1.
        event.getDispatcher().register(Commands.literal("slit")
            .then(Commands.literal("lab")
                .executes(c -> {
                    if (c.getSource().getEntity() instanceof ServerPlayer p) Rpg.toLab(p);
                    return 1;
                }))
            .then(Commands.literal("leave")
                .executes(c -> {
                    if (c.getSource().getEntity() instanceof ServerPlayer p) Rpg.leaveLab(p);
                    return 1;
                }))
            .then(Commands.literal("launch")
                .executes(c -> launchCommand(c.getSource(), null, 1))
                .then(Commands.argument("map", StringArgumentType.word())
                    .suggests((c, b) -> SharedSuggestionProvider.suggest(Zone.ALL.stream().map(z -> z.id), b))
                    .executes(c -> launchCommand(c.getSource(), StringArgumentType.getString(c, "map"), 1))
                    .then(Commands.argument("contract", IntegerArgumentType.integer(1, 3))
                        .executes(c -> launchCommand(c.getSource(), StringArgumentType.getString(c, "map"),
                            IntegerArgumentType.getInteger(c, "contract"))))))
            .then(Commands.literal("raid").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> {
                    ServerLevel lab = c.getSource().getServer().getLevel(Zone.LAB);
                    if (lab != null) Raids.start(lab);
                    return 1;
                }))
            .then(Commands.literal("blade").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> {
                    ServerLevel lab = c.getSource().getServer().getLevel(Zone.LAB);
                    if (lab != null) BladeVisits.toLab(lab, true);
                    return 1;
                }))
            .then(Commands.literal("intro")
                .executes(c -> {
                    if (c.getSource().getEntity() instanceof ServerPlayer p) PacketDistributor.sendToPlayer(p, new ModData.CuePayload("intro", 0));
                    return 1;
                }))
            .then(Commands.literal("grant").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 1_000_000))
                    .executes(c -> {
                        if (c.getSource().getEntity() instanceof ServerPlayer p) {
                            int amount = IntegerArgumentType.getInteger(c, "amount");
                            // Other currencies are integer shares of the amount: 1000 grants 1000
                            // scrap, 250 data, 50 samples, 10 parts and 2 cores, while 50 grants
                            // no parts or cores.
                            RpgData d = Rpg.data(p);
                            d.add("scrap", amount);
                            d.add("data", amount / 4);
                            d.add("samples", amount / 20);
                            d.add("parts", amount / 100);
                            d.add("cores", amount / 500);
                            Rpg.say(p, "Granted " + amount + " Scrap and a share of everything else.", 0xFFC21A);
                        }
                        return 1;
                    })))
            .then(Commands.literal("unlock").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> {
                    if (c.getSource().getEntity() instanceof ServerPlayer p) {
                        // Ownership flags and weapon values are overwritten, while the Math.max
                        // calls below only raise progress. That way, values already above the
                        // floor are kept.
                        RpgData d = Rpg.data(p);
                        for (Hero h : Hero.values()) d.set("own.h." + h.id, 1);
                        for (Weapon w : Weapon.ALL) {
                            d.set("own.w." + w.id, 1);
                            d.set("m." + w.id, 3000);
                        }
                        // Every hero gets at least the XP that RpgData.xpFor returns for 20.
                        for (Hero h : Hero.values()) d.set("xp." + h.id, Math.max(d.n("xp." + h.id), RpgData.xpFor(20)));
                        for (Zone z : Zone.ALL) d.set("c.extract." + z.id, Math.max(1, d.n("c.extract." + z.id)));
                        // Contract tiers 1 to 5 are set to 6 whatever their earlier value.
                        for (int t = 1; t <= 5; t++) d.set("c.contracts." + t, 6);
                        for (String f : new String[]{"c.challenge.1", "flag.blueprints", "flag.elite_contract",
                            "flag.creator", "r.origin_signal", "c.boss.regrets_dominion",
                            "c.boss.haxbes_dominion", "c.boss.baines_dominion", "c.boss.joas_dominion",
                            "c.samples.paneers_fallen_district"}) d.set(f, Math.max(5, d.n(f)));
                        Rpg.say(p, "Everything is unlocked: every character, weapon and map.", 0xFFC21A);
                    }
                    return 1;
                })));
    }

    private static int launchCommand(CommandSourceStack source, String map, int contract) {
        if (source.getEntity() instanceof ServerPlayer p) {
            // Expedition.unstick runs before the zone is chosen, so it runs on every launch by a
            // player.
            Expedition.unstick(p);
            // A given map name is looked up by id; otherwise the zone comes from the player's
            // current dimension.
            Zone z = map != null ? Zone.of(map) : Zone.of(p.level().dimension());
            // Outside any zone with no map given, pick the first zone the player has opened
            if (z == null && map == null) {
                // Zones are tried in Zone.ALL order and the first one open for this player wins.
                // If the map name matched nothing, or no zone is open, z stays null when passed
                // on.
                for (Zone zone : Zone.ALL) if (zone.open(Rpg.data(p))) { z = zone; break; }
            }
            // The command's contract is 1-based and Expedition takes a 0-based value: contract 3
            // passes 2.
            Expedition.launch(p, z, contract - 1);
            return 1;
        }
        // Unlike the other subcommands, a launch from a non-player source returns 0.
        return 0;
    }
}
