/*
 * Holds each player's mod state in two layers. Persistent progress lives in the RpgData attached
 * to the player. Session-only combat timers live in a Run object kept in a static map keyed by
 * UUID. login seeds a fresh profile, and tick counts the Run timers down on every server tick.
 * Once a second the attribute modifiers are reapplied, and every fifth tick dirty data and the HUD
 * are sent to the client. Rewards and purchases write into RpgData and message the player. action
 * is the single entry point for player requests: a few work anywhere, and the rest require being
 * in the Lab or in creative.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import sai.slitmod.item.WeaponItem;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;
import sai.slitmod.world.Lab;
import sai.slitmod.world.Raids;
import sai.slitmod.world.Sanctum;

/**
 * Per-player persisted data and per-session run state (ability cooldowns and
 * timers do not survive a relog).
 */
public final class Rpg {
    /**
     * Static holder only; it is never instantiated.
     */
    private Rpg() {}

    /** Fast, session-only timers and combat state. Never saved. */
    public static final class Run {
        /**
         * tick decrements sig, dodge, evading, counter, cap, duoCd, parry, rally, brothers,
         * broadcast and close by one while they are positive, so each is a count of ticks
         * remaining. combo is cleared when comboTimer runs out; meter, duo, crit and downs are not
         * counted down by tick.
         */
        public int sig, dodge, evading, counter, combo, comboTimer, meter, duo, duoCd, cap;
        public int parry;
        public int crit, rally, brothers, broadcast, close;
        public boolean movedLast;
        public Weapon weapon;          // the last weapon this player struck with
        public long weaponTick;
        public Vec3 beacon;            // rally beacon, while it lasts
        public ResourceKey<Level> beaconDim;
        public int beaconTicks, stormTicks, downs;
        public Vec3 storm;             // storm aura centre
        public int downed;             // ticks left in the downed state
        public long lastHud;           // dedupes the HUD packet (values + objective)
        public String lastHudText = "";
    }

    /**
     * Entries are created lazily by run, dropped by forget and all cleared by reset. Nothing here
     * is persisted, so a cleared entry comes back as a Run with every field at its default.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /**
     * Fixed modifier ids let addOrUpdateTransientModifier replace the previous value in place
     * instead of stacking a new modifier each second.
     */
    private static final Identifier HEALTH = Identifier.fromNamespaceAndPath("slitmod", "hero_health");
    private static final Identifier SPEED = Identifier.fromNamespaceAndPath("slitmod", "hero_speed");
    /**
     * action's weapon.buy and weapon.equip checks compare with the literal 3, so they must agree
     * with this value.
     */
    public static final int LOADOUT = 3;

    /**
     * Reads the player's RpgData attachment through ModData.RPG; every persisted read and write in
     * this class goes through it.
     */
    public static RpgData data(ServerPlayer p) {
        return p.getData(ModData.RPG);
    }

    /**
     * Creates the Run on first use, so callers always get an instance, with all timers at zero
     * after a forget or reset.
     */
    public static Run run(ServerPlayer p) {
        return RUNS.computeIfAbsent(p.getUUID(), u -> new Run());
    }

    public static void forget(ServerPlayer p) {
        RUNS.remove(p.getUUID());
    }

    /** Wipes every player's cooldowns and timers. */
    public static void reset() {
        RUNS.clear();
    }

    /** True when the player is home in the ops enclave - where base work is allowed. */
    public static boolean inLab(ServerPlayer p) {
        // Compares the current dimension key with Zone.LAB; action uses this to gate everything
        // except the anywhere-actions.
        return p.level().dimension().equals(Zone.LAB);
    }

    public static void say(ServerPlayer p, String text, int colour) {
        p.sendSystemMessage(Component.literal(text)
                .withStyle(s -> s.withColor(colour)));
    }

    /**
     * The speaker is resolved from who through Talk.idFor, and the line is delivered through Talk
     * rather than as a plain chat message.
     */
    public static void lab(ServerPlayer p, String who, int colour, String line) {
        Talk.say(p, Talk.idFor(who), line);
    }

    public static void note(ServerPlayer p, String text) {
        p.sendSystemMessage(Component.literal(text)
                .withStyle(s -> s.withColor(0x9AA0AE).withItalic(true)));
    }

    /**
     * The title is bold in the given colour and the subtitle is light grey. Besides the on-screen
     * title, a "banner" cue payload is sent so the client can react to it.
     */
    public static void banner(ServerPlayer p, String title, String sub, int colour) {
        Fx.title(p,
                Component.literal(title).withStyle(s -> s.withColor(colour).withBold(true)),
                Component.literal(sub).withStyle(s -> s.withColor(0xE8E8E8)), 6, 50, 14);
        PacketDistributor.sendToPlayer(p, new ModData.CuePayload("banner", 0x42));
    }

    // ------------------------------------------------------------- lifecycle

    public static void login(ServerPlayer p) {
        // The "started" flag makes the starter grant run only on a player's first login; later
        // logins skip straight to the checks below.
        RpgData d = data(p);
        if (!d.has("started")) {
            d.set("started", 1);
            d.set("own.h.mason", 1);
            d.set("own.h.june", 1);
            // Each starter hero gets its first weapon owned and written as its whole loadout
            // string, so loadout() returns exactly that weapon for both heroes.
            for (Hero h : new Hero[] {Hero.MASON, Hero.JUNE}) {
                Weapon first = h.weapons().get(0);
                d.set("own.w." + first.id, 1);
                d.set("load." + h.id, first.id);
            }
            d.set("hero", Hero.MASON.id);
            give(p, new ItemStack(ModItems.LAB_PAGER.get()));
            // Runs after the hero is set to Mason, so the inventory is filled with Mason's starter
            // weapon.
            syncLoadout(p);
            PacketDistributor.sendToPlayer(p, new ModData.CuePayload("intro", 0));
            ServerLevel here = p.level();
            // 20 * 64 = 1280 ticks, which is 64 seconds at 20 ticks per second.
            Later.in(here, 20 * 64, () -> {
                // Skip if they left the world in that minute - firing a conversation
                // at someone's empty skin reads like a bug.
                if (p.hasDisconnected()) return;
                Talk.scene(java.util.List.of(p),
                        "felix", "Yo. New operative? Cool. Felix. I run ops, I eat chips, I am very good at one of those.",
                        "felix", "That pager in your bag gets you into the Color Entity Lab. Use it. I'll be at the desk. Probably awake.",
                        "trendy", "He will be asleep, darling. Knock loudly.");
            });
            // This onboarding hint is shown only on the first login, together with the pager.
            note(p, "SLIT: Sempiternal Smoke. Use the Lab Pager to go to the Lab. V: signature ability. C: dodge. Sneak and right-click a weapon: its capstone, once mastered.");
        }
        // A player who logs in inside a zone dimension but has no expedition is handed to
        // Expedition.strand instead of being left there as is.
        if (Zone.of(p.level().dimension()) != null && Expedition.of(p) == null) Expedition.strand(p);
        // Forces a full SyncPayload at the next five-tick boundary in tick, so the client gets the
        // whole profile after every login.
        d.dirty = true;
        look(p);

        // The slitmod.autolaunch system property launches an expedition 100 ticks after login. It
        // uses the named zone, or else the first zone in Zone.ALL that is open for this player.
        String auto = System.getProperty("slitmod.autolaunch", "");
        if (!auto.isEmpty() && !autoLaunched) {
            autoLaunched = true;
            Later.in(p.level(), 100, () -> {
                Zone z = Zone.of(auto);
                if (z == null) for (Zone o : Zone.ALL) if (o.open(data(p))) { z = o; break; }
                Expedition.launch(p, z, 0);
            });
        }
    }

    /**
     * Static, so the autolaunch fires once per server process for whichever player logs in first,
     * not once per player.
     */
    private static boolean autoLaunched;

    /** Keeps the client's idea of its own appearance correct. */
    public static void look(ServerPlayer p) {
        RpgData d = data(p);
        // With opt.skin present, LOOK holds the empty string; otherwise it holds the current
        // hero's id. It is only written when it differs from the stored value.
        String want = d.has("opt.skin") ? "" : d.hero().id;
        if (!want.equals(p.getData(ModData.LOOK))) {
            p.setData(ModData.LOOK, want);
        }
    }

    /** Server tick, 20/sec. */
    public static void tick(ServerPlayer p) {
        RpgData d = data(p);
        Run r = run(p);
        if (r.sig > 0) r.sig--;
        if (r.dodge > 0) r.dodge--;
        if (r.evading > 0) r.evading--;
        if (r.counter > 0) r.counter--;
        if (r.cap > 0) r.cap--;
        if (r.duoCd > 0) r.duoCd--;
        if (r.parry > 0) r.parry--;
        if (r.rally > 0) r.rally--;
        if (r.brothers > 0) r.brothers--;
        if (r.broadcast > 0) r.broadcast--;
        if (r.close > 0) r.close--;
        // The beacon position is dropped on the same tick its countdown reaches zero. A beacon set
        // with beaconTicks already at 0 is never cleared here.
        if (r.beaconTicks > 0 && --r.beaconTicks == 0) r.beacon = null;
        // When the combo window closes, the combo count resets; a combo with no running timer is
        // left untouched.
        if (r.comboTimer > 0 && --r.comboTimer == 0) r.combo = 0;

        Heroes.tick(p, d, r);

        // Once a second, based on the player's own tickCount.
        if (p.tickCount % 20 == 0) upkeep(p, d);

        if (p.tickCount % 5 == 0) {
            // The flag is cleared before sending, so a change made during the send marks the data
            // dirty again for the next pass.
            if (d.dirty) {
                d.dirty = false;
                PacketDistributor.sendToPlayer(p, new ModData.SyncPayload(d));
            }
            hud(p, d, r);
        }
    }

    /**
     * Recomputes the max-health and speed modifiers from the current hero, level and held weapon,
     * so switching hero or weapon is picked up within a second.
     */
    private static void upkeep(ServerPlayer p, RpgData d) {
        Hero h = d.hero();
        // Hearts scale with level; Masons are born tougher.
        double hearts = (d.level() / 4) * 2.0 + (h == Hero.MASON ? 4.0 : 0.0);
        AttributeInstance health = p.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            AttributeModifier now = health.getModifier(HEALTH);
            // The modifier is only rewritten when its amount changed, so a steady state costs a
            // lookup per second.
            if (now == null || now.amount() != hearts) {
                health.addOrUpdateTransientModifier(
                        new AttributeModifier(HEALTH, hearts, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // Holding one of the hero's own weapons with the first mobility node learned moves faster.
        Weapon held = held(p);
        // 0.1 with ADD_MULTIPLIED_TOTAL multiplies final movement speed by 1.1. Another hero's
        // weapon, a non-mod item, or a weapon without MOBILITY_1 all give 0.0.
        double speed = (held != null && held.hero == h
                && Mastery.has(d, held, Mastery.Node.MOBILITY_1)) ? 0.1 : 0.0;
        AttributeInstance move = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null) {
            AttributeModifier now = move.getModifier(SPEED);
            if (now == null || now.amount() != speed) {
                move.addOrUpdateTransientModifier(
                        new AttributeModifier(SPEED, speed, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        look(p); // cheap, and it heals itself if anything ever clears it
    }

    // ---------------------------------------------------------------- combat-ish

    /** The held weapon, if the player is actually holding one of ours. */
    public static Weapon held(ServerPlayer p) {
        // Returns null for an empty hand or any item that is not a WeaponItem.
        return p.getMainHandItem().getItem() instanceof WeaponItem w ? w.weapon : null;
    }

    /**
     * The weapon currently in play: the one that last struck, for 200 ticks
     * after it was used, otherwise the one held.
     */
    public static Weapon active(ServerPlayer p) {
        Run r = run(p);
        // 200 ticks is 10 seconds of game time since used() last stamped the weapon. After that,
        // or if nothing has struck yet, the held weapon decides.
        if (r.weapon != null && p.level().getGameTime() - r.weaponTick < 200) return r.weapon;
        return held(p);
    }

    /** Records the weapon that last struck, and when. */
    public static void used(ServerPlayer p, Weapon w) {
        Run r = run(p);
        r.weapon = w;
        r.weaponTick = p.level().getGameTime();
    }

    /**
     * Builds a positional int list the client reads by index. Indices 0 to 6 are the run timers
     * plus hero cooldown; 7 to 10 are expedition timer, distance, bearing and phase, with -1 or 0
     * when there is no expedition; 11 is downed, 12 is the held-weapon cooldown flag, 13 is mood,
     * and 14 is the marker pair count.
     */
    private static void hud(ServerPlayer p, RpgData d, Run r) {
        Expedition e = Expedition.of(p);
        Weapon w = held(p);
        java.util.List<Integer> n = new java.util.ArrayList<>(16);
        n.add(r.sig);
        n.add(Heroes.cooldown(d));
        n.add(r.dodge);
        n.add(r.combo);
        n.add(r.meter);
        n.add(r.cap);
        n.add(r.duo);
        n.add(e == null ? -1 : e.timer());
        n.add(e == null ? -1 : e.distance(p));
        n.add(e == null ? 0 : e.bearing(p));
        n.add(e == null ? 0 : e.phase());
        n.add(r.downed);
        // 1 only when the main hand holds one of the mod's weapons and that stack is on item
        // cooldown.
        n.add(w == null ? 0 : (p.getCooldowns().isOnCooldown(p.getMainHandItem()) ? 1 : 0));
        n.add(e == null ? Raids.mood(p) : e.mood());
        // Compass markers: a count of pairs, then the pairs themselves.
        // Empty when nothing is known.
        java.util.List<Integer> marks = e == null ? java.util.List.of() : e.markers(p);
        // The fixed block plus the count is 15 entries, so up to 8 marker values (4 pairs) fit
        // before the list is padded with zeros to 23. The call-in cooldowns then start at index
        // 23; more markers would push them further along.
        n.add(marks.size() / 2);
        n.addAll(marks);
        while (n.size() < 23) n.add(0);
        // Call-in cooldowns, one per call-in.
        for (int i = 0; i < Callins.ALL.size(); i++) n.add(Callins.cooldown(p, i));

        // An unchanged payload is skipped, but it is still resent every 10 ticks.
        String text = (e == null) ? "" : e.objective(p);
        long now = p.level().getGameTime();
        // The list's hashCode stands in for its contents. An equal hash and unchanged objective
        // text skip the send, except on game ticks divisible by 10.
        int hash = n.hashCode();
        if (hash != r.lastHud || !text.equals(r.lastHudText) || (now % 10) == 0) {
            r.lastHud = hash;
            r.lastHudText = text;
            PacketDistributor.sendToPlayer(p, new ModData.HudPayload(n, text));
        }
    }

    // ------------------------------------------------------------- rewards

    /** Adds currency, applying hero bonuses, and celebrates it. */
    public static void gain(ServerPlayer p, int currency, int amount) {
        // Zero or negative amounts are ignored, so this can never be used to take currency away.
        if (amount <= 0) return;
        RpgData d = data(p);
        Hero h = d.hero();
        // June and Vesper earn more of some currencies. Keeps "being the right character" mattering.
        if (currency == 0 && h == Hero.JUNE) amount = Math.round(amount * 1.25f);
        if (currency == 1 && h == Hero.VESPER) amount = Math.round(amount * 1.30f);
        if (currency == 3 && h == Hero.VESPER) amount = Math.round(amount * 1.5f);
        // Out there, a pocketful is still a pocketful - until the extraction point.
        boolean field = Expedition.of(p) != null;
        d.add((field ? "u." : "") + RpgData.CURRENCIES[currency], amount);
        int c = RpgData.CURRENCY_COLOURS[currency];
        p.sendOverlayMessage(Component.literal("+" + amount + " " + RpgData.CURRENCY_NAMES[currency]
                        + (field ? "  (unsecured)" : ""))
                .withStyle(s -> s.withColor(c)));
    }

    /** Spends, if affordable. Creative players pay nothing. */
    public static boolean pay(ServerPlayer p, int scrap, int comps, int cores) {
        RpgData d = data(p);
        // Creative returns true before any check, so nothing is deducted.
        if (p.isCreative()) return true;
        // All three balances are checked before any is deducted, so a failed payment never takes a
        // partial amount. The comps argument is charged against the "parts" key.
        if (d.n("scrap") < scrap || d.n("parts") < comps || d.n("cores") < cores) return false;
        d.add("scrap", -scrap);
        d.add("parts", -comps);
        d.add("cores", -cores);
        return true;
    }

    public static void xp(ServerPlayer p, int amount) {
        if (amount <= 0) return;
        RpgData d = data(p);
        Hero h = d.hero();
        // XP goes to the current hero's own key, and level is compared before and after. A call
        // that crosses several levels shows one banner for the final level, and the heart note and
        // weapon hints look only at that final level.
        int before = d.level();
        d.add("xp." + h.id, amount);
        int after = d.level();
        if (after > before) {
            banner(p, "LEVEL " + after, h.title, h.colour);
            Fx.sound(p.level(), p.position(), SoundEvents.PLAYER_LEVELUP, 0.9f, 1f);
            Fx.burst(p.level(), Fx.dust(h.colour, 1.6f), p.position().add(0, 1, 0), 40, 0.6, 0.02);
            if (after % 4 == 0) note(p, "+1 heart.");
            for (Weapon w : h.weapons()) {
                // Only weapons whose requirement equals the new level exactly and that are not yet
                // owned get the hint, so each is announced once, on the level that unlocks it.
                if (w.levelNeeded() == after && !d.owns(w)) {
                    note(p, "Trendy's Workshop can build the " + w.name + " now.");
                }
            }
            // trophy() ignores repeats, so calling it on every level-up past 10 awards it only
            // once.
            if (after >= 10) trophy(p, "veteran", "Veteran", "Reach level 10 with any character");
        }
    }

    /** Mastery for the weapon used: progress, and the prompt to spend it. */
    public static void mastery(ServerPlayer p, Weapon w, int amount) {
        RpgData d = data(p);
        // Progress is only recorded for weapons the player owns; null weapons and non-positive
        // amounts are dropped too.
        if (w == null || amount <= 0 || !d.owns(w)) return;
        int before = Mastery.level(d, w);
        d.add("m." + w.id, amount);
        int after = Mastery.level(d, w);
        if (after > before) {
            p.sendSystemMessage(Component.empty()
                    .append(Component.literal(w.name).withStyle(s -> s.withColor(w.colour()).withBold(true)))
                    .append(Component.literal(" mastery " + after + ". One point to spend at the workshop.")
                            .withStyle(s -> s.withColor(0xE8E8E8))));
            Fx.sound(p.level(), p.position(), SoundEvents.EXPERIENCE_ORB_PICKUP, 0.9f, 0.6f);
            // Only the exact step onto mastery 10 triggers it, and trophy() itself prevents
            // duplicates.
            if (after == 10) trophy(p, "mastered", "Mastered", "Take any weapon to mastery 10");
        }
    }

    public static void trophy(ServerPlayer p, String id, String title, String how) {
        RpgData d = data(p);
        // The "t." flag makes each trophy announce once per player, whatever calls it.
        if (d.has("t." + id)) return;
        d.set("t." + id, 1);
        p.sendSystemMessage(Component.empty()
                .append(Component.literal("Trophy: ").withStyle(s -> s.withColor(0xFFC21A).withBold(true)))
                .append(Component.literal(title).withStyle(s -> s.withColor(0xFFF0A0)))
                .append(Component.literal("  " + how).withStyle(s -> s.withColor(0x9AA0AE))));
        Fx.sound(p.level(), p.position(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.6f, 1.2f);
    }

    // --------------------------------------------------------------- loadout

    public static void give(ServerPlayer p, ItemStack stack) {
        // addItem shrinks the stack by what it managed to insert. Whatever is left, whether a full
        // stack or a remainder, is dropped at the player's position.
        if (!p.addItem(stack) && !stack.isEmpty()) {
            p.spawnAtLocation(p.level(), stack);
        }
    }

    /** 3 weapons. Persisted as a comma string. */
    public static List<Weapon> loadout(RpgData d, Hero h) {
        List<Weapon> out = new ArrayList<>();
        // Entries are skipped when the id is unknown, the weapon belongs to another hero, it is
        // not owned, or it is already in the list. Stale or tampered strings therefore shrink the
        // loadout rather than granting anything; no cap of 3 is applied here.
        for (String id : d.s("load." + h.id).split(",")) {
            Weapon w = Weapon.of(id);
            if (w != null && w.hero == h && d.owns(w) && !out.contains(w)) out.add(w);
        }
        return out;
    }

    private static void saveLoadout(RpgData d, Hero h, List<Weapon> list) {
        StringBuilder s = new StringBuilder();
        // Joins ids with commas and no trailing separator, the format loadout() splits.
        for (Weapon w : list) s.append(s.length() > 0 ? "," : "").append(w.id);
        d.set("load." + h.id, s.toString());
    }

    /** Makes the inventory match the equipped loadout. */
    public static void syncLoadout(ServerPlayer p) {
        RpgData d = data(p);
        List<Weapon> want = loadout(d, d.hero());
        List<Weapon> have = new ArrayList<>();

        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof WeaponItem wi) {
                if (want.contains(wi.weapon) && !have.contains(wi.weapon)) {
                    have.add(wi.weapon);
                } else if (!p.isCreative()) {
                    inv.setItem(i, ItemStack.EMPTY);
                }
            }
        }
        for (Weapon w : want) {
            if (!have.contains(w)) give(p, new ItemStack(ModItems.weapon(w)));
        }
    }

    // -------------------------------------------------------------- the Lab

    /** Out of the field and home. Remembers where. */
    public static void toLab(ServerPlayer p) {
        // During an expedition the Lab is refused; extraction is the only way home.
        if (Expedition.of(p) != null) {
            p.sendOverlayMessage(Component.literal("Not from out here. Reach the extraction point."));
            return;
        }
        MinecraftServer server = p.level().getServer();
        ServerLevel lab = server.getLevel(Zone.LAB);
        // getLevel returns null when the dimension is not registered in this world, so nothing is
        // changed and the player stays put.
        if (lab == null) {
            say(p, "The Lab dimension is missing from this world. (It is added when a world is created with the mod installed.)",
                    0xE82A3A);
            return;
        }

        RpgData d = data(p);
        // The return point is only saved from outside the Lab and outside virus arenas. A repeat
        // trip from inside the Lab, or a trip from an arena, keeps the previously saved location.
        if (!inLab(p) && !sai.slitmod.world.VirusArenas.isVirus(p.level())) {
            d.set("ret.dim", p.level().dimension().identifier().toString());
            // Coordinates are stored floored to block positions; leaveLab adds 0.5 to land in the
            // middle of the block.
            d.set("ret.x", (int) Math.floor(p.getX()));
            d.set("ret.y", (int) Math.floor(p.getY()));
            d.set("ret.z", (int) Math.floor(p.getZ()));
            d.set("ret.set", 1);
        }
        arriveLab(p, lab);
        banner(p, "COLOR ENTITY LAB", "Home. Everything out there stays out there.", 0x6AD4FF);
    }

    public static void arriveLab(ServerPlayer p, ServerLevel lab) {
        // The Lab is prepared before teleporting, and the puff is spawned at the old position
        // because the teleport has not happened yet.
        Lab.ensure(lab);
        Fx.burst(p.level(), Fx.PUFF, p.position().add(0, 1, 0), 30, 0.4, 0.03);
        p.teleportTo(lab, Lab.ARRIVE.x, Lab.ARRIVE.y,
                Lab.ARRIVE.z, Set.of(), 180f, 0f, false);
        // Clears fall distance picked up before the jump so the arrival does not deal fall damage.
        p.fallDistance = 0;
        Fx.sound(lab, Lab.ARRIVE,
                SoundEvents.BEACON_ACTIVATE, 0.8f, 1.4f);
    }

    /** Out into the world and wherever it left them. */
    public static void leaveLab(ServerPlayer p) {
        if (!inLab(p)) return;
        RpgData d = data(p);
        MinecraftServer server = p.level().getServer();
        ServerLevel to = null;
        // Only a saved return point is used. A malformed dimension string makes tryParse return
        // null, and an unloaded dimension makes getLevel return null; either falls through to the
        // overworld spawn.
        if (d.has("ret.set")) {
            Identifier id = Identifier.tryParse(d.s("ret.dim"));
            if (id != null) to = server.getLevel(ResourceKey.create(
                    Registries.DIMENSION, id));
        }
        if (to != null) {
            p.teleportTo(to, d.n("ret.x") + 0.5, d.n("ret.y") + 0.2, d.n("ret.z") + 0.5,
                    Set.of(), p.getYRot(), 0f, false);
        } else {
            // Nowhere to send them back to - never strand a player in another world's dimension.
            ServerLevel over = server.overworld();
            // Uses the overworld respawn position, centred on the block and 0.2 above it.
            BlockPos spawn = over.getRespawnData().pos();
            p.teleportTo(over, spawn.getX() + 0.5, spawn.getY() + 0.2, spawn.getZ() + 0.5,
                    Set.of(), p.getYRot(), 0f, false);
        }
        p.fallDistance = 0;
        // Runs after the teleport, so the puff appears at the destination.
        Fx.burst(p.level(), Fx.PUFF, p.position().add(0, 1, 0), 30, 0.4, 0.03);
    }

    /** Every action the player can take calls this. */
    public static void action(ServerPlayer p, String action, String arg, int n) {
        // Actions run in two passes. The first switch handles the anywhere-actions and returns.
        // Anything not matched there must pass the Lab-or-creative gate before the second switch.
        RpgData d = data(p);

    // The few things that work anywhere live here. Everything else requires being
    // home, which forces an extraction before progressing. (Creative can always.)
    switch (action) {
            case "sig" -> { Heroes.signature(p); return; }
            case "duo" -> { Heroes.duo(p); return; }
            case "dodge" -> { Combat.dodge(p, n); return; }
            case "callin" -> { Callins.use(p, arg); return; }
        case "lab.leave" -> { leaveLab(p); return; }
        // The cosmetic toggle is allowed anywhere - it is how you tell costumes apart
        // while you are still out in the run, not just in the workshop.
        case "skin" -> { d.set("opt.skin", d.has("opt.skin") ? 0 : 1); look(p); return; }
        case "launch" -> { Expedition.launch(p, Zone.of(arg), n); return; }
        case "virus.launch" -> { Virus.launch(p, n); return; }
        case "sq.accept" -> { Sanctum.accept(p, arg); return; }
    }
    // Creative players skip the gate, so every Lab action also works in the field for them.
    if (!inLab(p) && !p.isCreative()) {
        say(p, "That is done at the Lab. Use the Lab Pager to go there.", 0xE86A5A);
        return;
    }
    switch (action) {
            case "hero.buy" -> {
                Hero h = Hero.of(arg);
                // The id comparison rejects any arg that Hero.of resolves to a hero with a
                // different id. Already-owned heroes are silently ignored.
                if (h.id.equals(arg) && !d.owns(h)) {
                    // Story heroes are not for sale. The campaign earns them.
                    if (h.needsStory() && !Virus.finished(d) && !p.isCreative()) {
                        deny(p, "He does not work for Scrap. Finish the Colored Virus campaign (Missions page) and he joins you.");
                        return;
                    }
                    // A purchase grants the hero and its first weapon, and makes that weapon the
                    // whole loadout, mirroring the starter setup in login.
                    if (pay(p, h.price, 0, 0)) {
                        d.set("own.h." + h.id, 1);
                        Weapon first = h.weapons().get(0);
                        d.set("own.w." + first.id, 1);
                        d.set("load." + h.id, first.id);
                        banner(p, h.title.toUpperCase(Locale.ROOT), h.role, h.colour);
                        Fx.sound(p.level(), p.position(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.7f, 1f);
                        // Both trophies count every "own.h." key, starter heroes included.
                        if (d.count("own.h.") >= 8) trophy(p, "squad", "A Proper Squad", "Unlock eight characters");
                        if (d.count("own.h.") >= Hero.values().length) trophy(p, "everyone", "Everyone", "Unlock every character");
                    } else deny(p, "Not enough Scrap. " + h.title + " wants " + h.price + ".");
                }
            }
            case "hero.pick" -> {
                Hero h = Hero.of(arg);
                // Picking an unowned hero or the current one does nothing.
                if (h.id.equals(arg) && d.owns(h) && d.hero() != h) {
                    d.set("hero", h.id);
                    Run r = run(p);
                    r.meter = 0;
                    r.combo = 0;
                    r.sig = Math.max(r.sig, 100); // you do not swap from behind your own guns
                    syncLoadout(p);
                    look(p); // push the new armour, or you run around as the old hero
                    // Current health is capped at the current max; the hero-specific max-health
                    // modifier is refreshed by the next upkeep.
                    p.setHealth(Math.min(p.getHealth(), p.getMaxHealth()));
                    banner(p, h.title.toUpperCase(Locale.ROOT), h.passive + "  |  " + h.signature, h.colour);
                    Fx.burst(p.level(), Fx.dust(h.colour, 2f), p.position().add(0, 1, 0), 50, 0.6, 0.02);
                    Fx.sound(p.level(), p.position(), SoundEvents.ILLUSIONER_MIRROR_MOVE, 0.8f, 1.2f);
                }
            }
            case "weapon.buy" -> {
                Weapon w = Weapon.of(arg);
                if (w != null && !d.owns(w)) {
                    if (!d.owns(w.hero)) { deny(p, "That is " + w.hero.title + "'s. Unlock them first."); return; }
                    // The level check uses the weapon's own hero's level, not the active hero's,
                    // and creative skips it.
                    if (d.level(w.hero) < w.levelNeeded() && !p.isCreative()) {
                        deny(p, w.hero.title + " needs to be level " + w.levelNeeded() + " for that.");
                        return;
                    }
                    if (pay(p, w.price(), 0, 0)) {
                        d.set("own.w." + w.id, 1);
                        lab(p, "Trendy", Hero.TRENDY.colour, "One " + w.name + ", darling. Try not to scratch it.");
                        Fx.sound(p.level(), p.position(), SoundEvents.ANVIL_USE, 0.6f, 1.4f);
                        int owned = d.count("own.w.");
                        if (owned >= 16) trophy(p, "armoury", "Armoury", "Own sixteen weapons");
                        // Bought weapons go straight into a free loadout slot.
                        List<Weapon> load = loadout(d, w.hero);
                        // Auto-equip only happens when the weapon's hero has fewer than three
                        // weapons equipped; otherwise the weapon is owned but stays out of the
                        // loadout.
                        if (load.size() < 3) {
                            load.add(w);
                            saveLoadout(d, w.hero, load);
                            syncLoadout(p);
                        }
                    } else deny(p, "Not enough Scrap. The " + w.name + " is " + w.price() + ".");
                }
            }
            case "weapon.equip" -> {
                Weapon w = Weapon.of(arg);
                if (w != null && d.owns(w)) {
                    List<Weapon> load = loadout(d, w.hero);
                    // Equip toggles: a weapon already in the loadout is removed, even if that
                    // leaves the loadout empty; a new one is added only below three.
                    if (load.contains(w)) load.remove(w);
                    else if (load.size() >= 3) { deny(p, "A loadout is 3 weapons. Put one back first."); return; }
                    else load.add(w);
                    saveLoadout(d, w.hero, load);
                    syncLoadout(p);
                    Fx.sound(p.level(), p.position(), SoundEvents.ARMOR_EQUIP_IRON.value(), 0.7f, 1.2f);
                }
            }
            case "weapon.upgrade" -> {
                Weapon w = Weapon.of(arg);
                if (w == null || !d.owns(w)) return;
                // next is the tier being bought. At tier 5 next is 6 and the request is ignored
                // without charging.
                int next = Mastery.upgrade(d, w) + 1;
                if (next > 5) return;
                // The cost array is read as Scrap, Weapon Components, Zull Cores, matching pay's
                // arguments and the message below.
                int[] cost = Mastery.upgradeCost(w, next);
                if (!pay(p, cost[0], cost[1], cost[2])) {
                    deny(p, "That upgrade is " + cost[0] + " Scrap"
                            + (cost[1] > 0 ? ", " + cost[1] + " Weapon Components" : "")
                            + (cost[2] > 0 ? ", " + cost[2] + " Zull Core" : "") + ".");
                    return;
                }
                d.set("up." + w.id, next);
                // Pitch rises with the tier: tier 1 plays at 1.0 and tier 5 at 1.4.
                Fx.sound(p.level(), p.position(), SoundEvents.ANVIL_USE, 0.7f, 0.9f + next * 0.1f);
                if (next == 5) trophy(p, "tuned", "Fully Tuned", "Upgrade a weapon all the way");
            }
            case "skill.learn" -> {
                Weapon w = Weapon.of(arg);
                // n indexes Mastery.Node directly; out-of-range values are ignored rather than
                // clamped.
                if (w == null || !d.owns(w) || n < 0 || n >= Mastery.Node.values().length) return;
                Mastery.Node node = Mastery.Node.values()[n];
                // A non-null reason blocks learning and is shown to the player with a full stop
                // appended.
                String why = Mastery.blocked(d, w, node);
                if (why != null) { deny(p, why + "."); return; }
                Mastery.learn(d, w, node);
                Fx.sound(p.level(), p.position(), SoundEvents.ENCHANTMENT_TABLE_USE, 0.8f, 1.2f);
                if (node == Mastery.Node.CAPSTONE) {
                    banner(p, w.capstone.toUpperCase(Locale.ROOT), "Sneak and use the " + w.name, w.colour());
                    trophy(p, "capstone", "Capstone", "Learn any weapon's capstone");
                }
            }
            case "skill.reset" -> {
                Weapon w = Weapon.of(arg);
                // The fee is only charged when "sk." for this weapon is non-zero, so resetting an
                // empty tree costs nothing.
                if (w == null || !d.owns(w) || d.n("sk." + w.id) == 0) return;
                if (!pay(p, 150, 0, 0)) { deny(p, "Unlearning costs 150 Scrap."); return; }
                d.set("sk." + w.id, 0);
                Fx.sound(p.level(), p.position(), SoundEvents.GRINDSTONE_USE, 0.8f, 1.0f);
            }
            case "research" -> Research.start(p, arg);
            case "cl.buy" -> Callins.buy(p, arg);
            case "cl.equip" -> Callins.equip(p, arg);
            case "shop.buy" -> Shop.buy(p, arg);
            // Unknown action names fall through silently.
            default -> {}
        }
    }

    private static void deny(ServerPlayer p, String why) {
        // Shown as a red chat line together with a villager "no" sound.
        MutableComponent c = Component.literal(why).withStyle(s -> s.withColor(0xE86A5A));
        p.sendSystemMessage(c);
        Fx.sound(p.level(), p.position(), SoundEvents.VILLAGER_NO, 0.7f, 1.0f);
    }

    /** Death and respawn get a clean slate: full health, no statuses, fresh timers. */
    public static void restore(ServerPlayer p) {
        // Full health, full food, and no effects or fire. downed and combo are cleared, while the
        // other Run timers keep their values.
        p.setHealth(p.getMaxHealth());
        p.getFoodData().setFoodLevel(20);
        p.removeAllEffects();
        p.clearFire();
        p.fallDistance = 0;
        Run r = run(p);
        r.downed = 0;
        r.combo = 0;
        // Resistance amplifier 4 is level V, which blocks all ordinary damage, for 60 ticks (3
        // seconds). It is ambient with no particles and no icon.
        p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 4, true, false, false));
    }
}
