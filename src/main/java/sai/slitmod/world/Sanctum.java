/*
 * Builds and runs a hub dimension whose townsfolk hand out repeatable jobs paid in scrap. enter
 * looks up the level and calls ensure, which carves the dome, houses, fields and props once,
 * records that with a marker block, and then always calls mine; mine builds the side cave once and
 * refills its ore on every call. Talking to a person runs talk, which either pays out a finished
 * job, shows progress or a cooldown, or offers a job by sending a cue to the client; accept then
 * starts the job and stages its props, and use, dummyHit and dig advance counters kept in the
 * player's RpgData. The builder helpers all write through the static level field, so ensure and
 * mine set it before building and clear it afterwards.
 */
package sai.slitmod.world;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import sai.slitmod.SlitMod;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.Prop;
import sai.slitmod.reg.ModData;
import sai.slitmod.rpg.Foe;
import sai.slitmod.rpg.Jobs;
import sai.slitmod.rpg.Lore;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.Shop;
import sai.slitmod.rpg.Talk;
import sai.slitmod.rpg.Zone;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * The Flower Sanctum: Rosanne's city under the city. Everyone down here has a
 * little job that needs doing, and pays in Scrap for the help.
 */
public final class Sanctum {
    private Sanctum() {}

    /**
     * The dimension key that isSanctum compares against and that enter, leave and accept use to
     * look up the level; when the server has no level for it, enter tells the player the way is
     * closed.
     */
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("slitmod", "sanctum"));
    /** Where the player lands on arrival. */
    public static final Vec3 ARRIVE = new Vec3(0.5, 64.0, 34.5);

    public static boolean isSanctum(ServerLevel level) {
        return level.dimension().equals(KEY);
    }

    // --- The marker block that shows the Sanctum has been built, and the dome's size.
    private static final Block VERSION = Blocks.CHISELED_TUFF_BRICKS;
    /**
     * ensure treats the dome as built only when VERSION stands here. It sits below y 56, the
     * lowest layer the dome loop rewrites, so a rebuild never overwrites it.
     */
    private static final BlockPos MARK = new BlockPos(0, 52, 0);
    /**
     * The floor and shell tests divide distances by this radius, so a column 46 blocks from the
     * centre still gets grass and one 47 blocks out falls into the shell.
     */
    private static final int R = 46;         // cavern floor radius
    /**
     * Height of the dome above y 63: at the centre air reaches y 93, and the shell runs from 94 up
     * to the loop top at 96.
     */
    private static final int H = 30;         // cavern rise above the floor
    /** Where people wander: grass and paths on the flat of the dome. */
    private static final List<Vec3> SPOTS = List.of(
            new Vec3(0.5, 64, 9.5), new Vec3(-11.5, 64, 3.5),
            new Vec3(12.5, 64, -4.5), new Vec3(-14.5, 64, -11.5),
            new Vec3(8.5, 64, 20.5), new Vec3(2.5, 64, -19.5),
            new Vec3(-13.5, 64, 18.5), new Vec3(17.5, 64, -9.5));

    /** Step out of the Lab cell into the cavern. */
    public static void enter(ServerPlayer p) {
        // The level is looked up by key, and a world made without this dimension returns null, so
        // the player gets a message and stays where they are.
        ServerLevel s = p.level().getServer().getLevel(KEY);
        if (s == null) {
            Talk.say(p, "rosanne", "Oh! The way down isn't open in this world, I'm afraid. "
                    + "(Start a new world with this version to get the Sanctum.)");
            return;
        }
        // Builds the dome and mine if needed, and refills the mine's ore, before the teleport, so
        // the player never lands in an unbuilt space.
        ensure(s);
        // The burst plays at the player's old position in the old level, because it runs before
        // the teleport.
        Fx.burst(p.level(), Fx.dust(0xFF8AD8, 1.6f), p.position().add(0, 1, 0), 40, 0.5, 0.05);
        p.teleportTo(s, ARRIVE.x, ARRIVE.y, ARRIVE.z, Set.of(), 180f, 0f, false);
        // Clears the fall distance gathered before the jump so the player takes no fall damage on
        // landing.
        p.fallDistance = 0;
        Fx.sound(s, ARRIVE, SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 1.2f);
        RpgData d = Rpg.data(p);
        // The sq.met flag makes the welcome scene play once per player; every later arrival gets
        // only the banner.
        if (!d.has("sq.met")) {
            d.set("sq.met", 1);
            Talk.scene(List.of(p), "rosanne",
                    "Oh, hello! Welcome to the Flower Sanctum! Mind the daisies, they're shy.",
                    "rosanne", "Everyone down here has a little job that needs doing. "
                            + "Talk to them, help out, and they'll pay you in Scrap.",
                    "rosanne", "The training field is past the bakery, if you want to hit something. "
                            + "Chucky will tell you all about it. At length.");
        } else {
            Rpg.banner(p, "THE FLOWER SANCTUM", "Rosanne's city under the city", 0xF070C8);
        }
    }

    /** Home: back to wherever your Lab stands. */
    public static void leave(ServerPlayer p) {
        // Leaving needs the LAB level; if the server has none, the call does nothing and the
        // player stays.
        ServerLevel lab = p.level().getServer().getLevel(Zone.LAB);
        if (lab != null) Rpg.arriveLab(p, lab);
    }

    /** True for the people you can talk to here. */
    public static boolean isPerson(Prop.Kind kind) {
        // Only these seven kinds count as people. Job props such as CAT or PLANTER are handled by
        // use instead.
        return kind == Prop.Kind.ROSANNE || kind == Prop.Kind.ZUPAY
                || kind == Prop.Kind.CHUCKY || kind == Prop.Kind.BAKER
                || kind == Prop.Kind.GARDENER || kind == Prop.Kind.CATLADY
                || kind == Prop.Kind.JOSIAH;
    }

    // --- Jobs ---

    private static long now(ServerPlayer p) { return p.level().getGameTime(); }

    /**
     * A job is off cooldown once game time reaches the deadline stored under sq.cd.<job>. It also
     * counts as ready when that deadline lies more than 12000 ticks ahead, which happens only if
     * game time is now lower than when paid stored it: a deadline of 52000 at time 30000 gives
     * 42000 < 52000, so ready.
     */
    private static boolean ready(RpgData d, ServerPlayer p, String job) {
        return now(p) >= d.n("sq.cd." + job) || now(p) + 12000L < d.n("sq.cd." + job);
    }

    /**
     * Pays a finished job: adds the scrap, sets the cooldown deadline 12000 ticks past now, bumps
     * the lifetime job count and marks the data dirty. The cap at Integer.MAX_VALUE stops the int
     * cast from wrapping at very large game times.
     */
    private static void paid(ServerPlayer p, String job, int scrap, String who, String line) {
        RpgData d = Rpg.data(p);
        d.add("scrap", scrap);
        d.set("sq.cd." + job, (int) Math.min(Integer.MAX_VALUE, now(p) + 12000L));
        // add returns the new total, so the trophy fires only when the fifth job is paid and never
        // again on later ones.
        int jobs = d.add("sq.jobs", 1);
        d.dirty = true;
        Talk.say(p, who, line);
        Rpg.say(p, "+" + scrap + " Scrap", 0xFFC21A);
        Fx.sound(p.level(), p.position(), SoundEvents.PLAYER_LEVELUP, 0.6f, 1.5f);
        if (jobs == 5) {
            Rpg.trophy(p, "sanctum", "Good Neighbour", "Do five jobs for the people of the Sanctum");
        }
    }

    /**
     * Picks one of three lines: the reminder with progress while the job is taken but unfinished,
     * the resting line while its cooldown runs, and otherwise the offer. Only the offer sends the
     * job cue carrying Jobs.index(j) to the client.
     */
    private static void job(ServerPlayer p, RpgData d, Jobs.Job j,
            String ask, String resting, String remind) {
        if (Jobs.on(d, j) && !Jobs.ready(d, j)) {
            // Shows progress against the goal, for example "(7/30)" on the dummy job after seven
            // hits.
            Talk.say(p, j.who(), remind + " (" + Jobs.progress(d, j) + "/" + j.goal() + ")");
        } else if (!ready(d, p, j.id())) {
            Talk.say(p, j.who(), resting);
        } else {
            Talk.say(p, j.who(), ask);
            PacketDistributor.sendToPlayer(p, new ModData.CuePayload("job", Jobs.index(j)));
        }
    }

    /** Talk to a Sanctum person. Returns true if they had something for you. */
    public static boolean talk(ServerPlayer p, Prop who) {
        RpgData d = Rpg.data(p);
        // The speaker's level, not the player's, is used when scheduling the bed reset below.
        ServerLevel level = (ServerLevel) who.level();
        // Each job case first checks whether the job is on and Jobs.ready holds; if so it zeroes
        // the job's own counter and the job key, which turns the job off, then pays. Any other
        // state goes to job for an offer, reminder or resting line.
        switch (who.kind()) {
            case ROSANNE -> {
                // The last line is settled when the array is built, from the lifetime job count,
                // so it changes once five jobs have been paid.
                String[] lines = {
                        "The Bloom can't grow where things are loved. That's my theory. I'm testing it with daisies.",
                        "Felix sends me snacks. I send him flowers. He eats the flowers. We're working on it.",
                        "Before the Nemek, this was a train tunnel. Now it's a garden. Things can change, you know.",
                        "Zupay's lost his book again. Old Marrow's lost Biscuit again. Bun has lost nothing, Bun is perfect.",
                        d.n("sq.jobs") >= 5
                                ? "You've done so much for everyone down here. You're one of us now, you know."
                                : "Everyone has a job going. Go and say hello!"};
                // Picks one of the five lines uniformly.
                Talk.say(p, "rosanne", lines[p.getRandom().nextInt(lines.length)]);
            }
            case CATLADY -> {
                Jobs.Job j = Jobs.of("cat");
                if (Jobs.on(d, j) && Jobs.ready(d, j)) {
                    // sq.cat returns to 0, so a CAT prop cannot be picked up again until the job
                    // is accepted once more.
                    d.set("sq.cat", 0);
                    d.set(j.key(), 0);
                    paid(p, "cat", j.scrap(), "catlady",
                            "BISCUIT! Oh, you found her! Here, take this, and don't argue with an old woman.");
                } else {
                    job(p, d, j,
                            "Have you seen Biscuit? Orange, fat, judgemental? She's hiding somewhere in the Sanctum again. Bring her home?",
                            "Biscuit's asleep on my feet. Thank you again, dear.",
                            "Any sign of Biscuit? She likes it warm. And high up. And wherever I'm not.");
                }
            }
            case GARDENER -> {
                Jobs.Job j = Jobs.of("flowers");
                if (Jobs.on(d, j) && Jobs.ready(d, j)) {
                    d.set("sq.flowers", 0);
                    d.set(j.key(), 0);
                    paid(p, "flowers", j.scrap(), "gardener",
                            "Look at them! All five beds! You've got green thumbs. Well, Scrap-coloured now.");
                    // The beds are emptied 12000 ticks after payment, the same span as the
                    // cooldown; accept also empties them directly when the job is taken again.
                    later(level, 12000, () -> resetPlanters(level)); // beds empty again for the next helper
                } else {
                    job(p, d, j,
                            "The garden beds are empty! Plant all five for me? Just use each one.",
                            "The beds are full for now. Come back when they've been picked.",
                            "The beds by the plaza, love. Use each one.");
                }
            }
            case BAKER -> {
                Jobs.Job j = Jobs.of("bread");
                if (Jobs.on(d, j) && Jobs.ready(d, j)) {
                    d.set("sq.bread", 0);
                    d.set(j.key(), 0);
                    // The loaves are handed over before paid runs, so they arrive together with
                    // the payout line.
                    Rpg.give(p, Shop.namedItem(new ItemStack(Items.BREAD, 3),
                            "Sanctum Bread", 0xF0C890));
                    paid(p, "bread", j.scrap(), "baker",
                            "Perfect crust! Keep a few loaves. You look like you skip lunch.");
                } else {
                    // The reminder depends on the wheat count: at three or more it points to the
                    // oven instead of the field.
                    job(p, d, j,
                            "Help me bake? Bring three wheat sheaves from the field to the big oven, then come tell me.",
                            "The oven's cooling down. Come back in a bit for another batch!",
                            d.n("sq.wheat") >= 3
                                    ? "That's plenty of wheat! Into the big oven with it."
                                    : "Wheat's in the field past the training ground. Three sheaves!");
                }
            }
            case ZUPAY -> {
                Jobs.Job j = Jobs.of("book");
                if (Jobs.on(d, j) && Jobs.ready(d, j)) {
                    d.set("sq.book", 0);
                    d.set(j.key(), 0);
                    // Unlocks the lore entry before the payout.
                    Lore.found(p, "sanctum.book");
                    paid(p, "book", j.scrap(), "zupay",
                            "My book! 'A History of Things That Were Here Before'. Read it if you like. "
                                    + "I've put a copy in Static's Archive.");
                } else {
                    job(p, d, j,
                            "Psst. Whisper. I've lost my book again. Red cover, gold on the front. "
                                    + "Could be anywhere down here. Could be in the bakery. Don't tell Bun.",
                            "Psst. Whisper. I'm reading. Very quietly. Come back later.",
                            "Psst. Still no book. Red cover. Gold. Whisper.");
                }
            }
            case CHUCKY -> {
                Jobs.Job j = Jobs.of("dummy");
                if (Jobs.on(d, j) && Jobs.ready(d, j)) {
                    d.set("sq.dummy", 0);
                    d.set(j.key(), 0);
                    paid(p, "dummy", j.scrap(), "chucky",
                            "THIRTY HITS! Ha! The dummies are crying. Dummies can't cry. But if they could!");
                } else {
                    job(p, d, j,
                            "Hi-de-ho! Wanna play? Hit the dummies in the field thirty times! "
                                    + "Hit 'em harder! Hit 'em funnier!",
                            "The dummies need a rest. Even dummies. Especially dummies.",
                            "Keep hitting! The dummies are in the field!");
                }
            }
            case JOSIAH -> {
                Jobs.Job j = Jobs.of("ore");
                // sq.pick is set first, so the first talk only hands over the pick and explains
                // the trade; selling and jobs begin on the next talk.
                if (!d.has("sq.pick")) { // his spare pick, given once
                    d.set("sq.pick", 1);
                    Rpg.give(p, Shop.namedItem(new ItemStack(Items.IRON_PICKAXE),
                            "Josiah's Spare Pick", 0xF0C81A));
                    Talk.say(p, "josiah", "Josiah Miningtine. This is my mine. Here, my spare pick. "
                            + "The ore's in the walls; dig it, bring it here, and I pay Scrap for "
                            + "anything worth having. Not coal.");
                } else if (Jobs.on(d, j) && Jobs.ready(d, j)) {
                    d.set("sq.ore", 0);
                    d.set(j.key(), 0);
                    paid(p, "ore", j.scrap(), "josiah",
                            "Twelve good lumps. That's a proper shift. Here's your cut, and keep the pick.");
                } else if (!sell(p)) {
                    job(p, d, j,
                            "Got an order in and nobody to dig it. Twelve ores, any kind. You in?",
                            "Order's filled for today. Come back later, I'll have another.",
                            "Twelve ores, any kind. They're in the walls. Hit 'em with the pick.");
                }
            }
            // Anyone who is not one of these people returns false here and skips the wave below.
            default -> { return false; }
        }
        // Every person case reaches this point, so each conversation ends with a wave.
        who.anim("wave");
        return true;
    }

    /** Take on a job the player agreed to. */
    public static void accept(ServerPlayer p, String id) {
        // Returns with no message for an unknown id, a missing level, or a job already on, so a
        // repeated accept cannot reset progress.
        Jobs.Job j = Jobs.of(id);
        RpgData d = Rpg.data(p);
        ServerLevel s = p.level().getServer().getLevel(KEY);
        if (j == null || s == null || Jobs.on(d, j)) return;
        // The cooldown is checked again here because the offer and the acceptance are separate
        // steps.
        if (!ready(d, p, j.id())) {
            Talk.say(p, j.who(), "Not just now. Come back in a little while.");
            return;
        }
        // Setting the job key to 1 is what turns the job on; the switch below then resets the
        // job's counter and stages its props in the dimension level s.
        d.set(j.key(), 1);
        switch (j.id()) {
            // sq.cat at 1 means the cat is hidden and can be found; use moves it to 2 once it is
            // picked up.
            case "cat" -> { d.set("sq.cat", 1); hideCat(s);
                Talk.say(p, "catlady", "Oh, thank you, dear. She'll be somewhere warm, "
                        + "looking pleased with herself."); }
            // Clears both the count and the beds' planted marks, so marks left from an earlier run
            // cannot be counted.
            case "flowers" -> { d.set("sq.flowers", 0); resetPlanters(s);
                Talk.say(p, "gardener", "Wonderful! The beds are right by the plaza. "
                        + "Use each one and something lovely comes up."); }
            case "bread" -> { d.set("sq.wheat", 0); regrowWheat(s);
                Talk.say(p, "baker", "Brilliant! The wheat's in the field past the training "
                        + "ground. Three sheaves, then the big oven!"); }
            // Same scheme as the cat: 1 means hidden, 2 means carried.
            case "book" -> { d.set("sq.book", 1); hideBook(s);
                Talk.say(p, "zupay", "Psst. Thank you. Red cover, gold on the front. Whisper."); }
            case "dummy" -> { d.set("sq.dummy", 0);
                Talk.say(p, "chucky", "YES! The dummies are in the field. Thirty hits! Count out loud!"); }
            case "ore" -> { d.set("sq.ore", 0);
                Talk.say(p, "josiah", "Good. Twelve, any kind. Mind your head in the tunnel."); }
            default -> { }
        }
        Rpg.note(p, "Job taken: " + j.title() + ". How far along you are is at the top of your screen.");
        Fx.sound(p.level(), p.position(), SoundEvents.NOTE_BLOCK_CHIME.value(), 0.8f, 1.4f);
        // Marked dirty last, after every key for the job has been written.
        d.dirty = true;
    }

    /** Using a job prop: Biscuit, the beds, the wheat, the oven, the book. */
    public static void use(ServerPlayer p, Prop prop) {
        // Each case checks the player's own job state, so two players working the same shared
        // props keep separate counts.
        RpgData d = Rpg.data(p);
        ServerLevel level = (ServerLevel) prop.level();
        switch (prop.kind()) {
            case CAT -> {
                // Only a hidden cat, state 1, can be picked up; before acceptance or after pickup
                // the player only gets the refusal.
                if (d.n("sq.cat") != 1) { Rpg.note(p, "Biscuit looks at you. Biscuit is not impressed."); return; }
                d.set("sq.cat", 2);
                // The prop leaves the world; the payout in talk looks at the job state, not at the
                // prop.
                prop.discard();
                Fx.sound(level, prop.position(), SoundEvents.ALLAY_ITEM_TAKEN, 1f, 1f);
                Rpg.say(p, "You pick up Biscuit. She purrs, angrily. Take her back to Old Marrow.", 0xF0C890);
            }
            case PLANTER -> {
                if (!Jobs.on(d, Jobs.of("flowers"))) {
                    Rpg.note(p, "Petal looks after these beds. Ask her first."); return;
                }
                // A bed already tagged with the flowers group has been used, so it cannot count
                // twice, and once the job is ready further beds are ignored. The tag stays on the
                // shared prop until resetPlanters clears it.
                if (prop.geoGroups().contains("flowers") || Jobs.ready(d, Jobs.of("flowers"))) return;
                prop.groups("flowers");
                d.add("sq.flowers", 1);
                Fx.burst(level, Fx.dust(0xFF8AD8, 1.4f), prop.position().add(0, 0.8, 0), 16, 0.4, 0.04);
                Fx.sound(level, prop.position(), SoundEvents.FLOWERING_AZALEA_PLACE, 1f, 1.2f);
                // The shown count is capped at 5.
                Rpg.note(p, "Planted. " + Math.min(5, d.n("sq.flowers")) + " of 5.");
            }
            case WHEAT -> {
                if (!Jobs.on(d, Jobs.of("bread"))) {
                    Rpg.note(p, "Bun's wheat. Ask Bun at the bakery first."); return;
                }
                // Stops collecting at three sheaves, or once an sq.bread entry exists.
                if (d.n("sq.wheat") >= 3 || d.has("sq.bread")) return;
                d.add("sq.wheat", 1);
                prop.discard(); // the field regrows on its own, later
                Fx.sound(level, prop.position(), SoundEvents.CROP_BREAK, 1f, 1f);
                Rpg.note(p, "A sheaf of wheat. " + d.n("sq.wheat") + " of 3.");
                // Each cut schedules a regrow check 2400 ticks later; regrowWheat does nothing
                // while six sheaves still stand.
                later(level, 2400, () -> regrowWheat(level));
            }
            case OVEN -> {
                // Needs three sheaves; the oven trades them for sq.bread = 1 and sets the wheat
                // count back to 0.
                if (d.n("sq.wheat") < 3) {
                    Rpg.note(p, "The oven's hot, but you need three sheaves of wheat from the field."); return;
                }
                d.set("sq.wheat", 0);
                d.set("sq.bread", 1);
                Fx.burst(level, Fx.dust(0xF0C890, 1.6f), prop.position().add(0, 1.4, 0), 24, 0.5, 0.04);
                Fx.sound(level, prop.position(), SoundEvents.FURNACE_FIRE_CRACKLE, 1f, 1f);
                Rpg.say(p, "Something smells amazing. Go and tell Bun.", 0xF0C890);
            }
            case BOOK -> {
                // Only a hidden book, state 1, can be taken.
                if (d.n("sq.book") != 1) return;
                d.set("sq.book", 2);
                prop.discard();
                Fx.sound(level, prop.position(), SoundEvents.BOOK_PAGE_TURN, 1f, 1f);
                Rpg.say(p, "Found it: a red book with a gold cover. Take it back to Zupay.", 0xD8A020);
            }
            default -> { }
        }
        // The early returns leave the method, so only a case that completes, or the default,
        // reaches this line.
        d.dirty = true;
    }

    /** A dummy was struck: count the hits. */
    public static void dummyHit(ServerPlayer p) {
        RpgData d = Rpg.data(p);
        // Hits count only while the job is on and stop at 30, so the message below fires once.
        if (!Jobs.on(d, Jobs.of("dummy")) || d.n("sq.dummy") >= 30) return;
        int n = d.add("sq.dummy", 1);
        if (n == 30) Rpg.say(p, "Thirty hits! Go and tell Chucky.", 0xE8642A);
    }

    /** Somewhere for a person to wander to. */
    public static Vec3 spot(Prop who, net.minecraft.util.RandomSource rnd) {
        // JOSIAH wanders only inside the mine; every other person picks among the dome SPOTS.
        if (who.kind() == Prop.Kind.JOSIAH) return MINE_SPOTS.get(rnd.nextInt(MINE_SPOTS.size()));
        return SPOTS.get(rnd.nextInt(SPOTS.size()));
    }

    // --- Josiah's mine: a cave west of the Sanctum, reached by a railed
    // tunnel (x -60 to -45), with ore in its walls.
    private static final Block MINE_VERSION = Blocks.CHISELED_RESIN_BRICKS;
    /**
     * Marks the mine as built. It sits one block below MARK, so both flags share the same column.
     */
    private static final BlockPos MINE_MARK = new BlockPos(0, 51, 0);
    private static final List<Vec3> MINE_SPOTS = List.of(
            new Vec3(-60.5, 64, 2.5), new Vec3(-66.5, 64, -4.5),
            new Vec3(-72.5, 64, 4.5), new Vec3(-64.5, 64, 6.5));
    /**
     * Filled on the first call to oreSpots; being static, the list is then reused on every later
     * call and for every level.
     */
    private static List<BlockPos> ores; // the chosen ore spots, picked once
    // mine cave centre x and its half-sizes along x, y and z
    private static final int CX = -70;
    private static final int MA = 13;
    private static final int MB = 7;
    private static final int MC = 11;

    /** The mine cave: an ellipsoid above y 64 centred on x CX, z 0. */
    private static boolean cave(int x, int y, int z) {
        // Only the upper half of the ellipsoid is open, so the cave floor is flat at y 64.
        if (y < 64) return false; // the tunnel floor is laid separately
        // The test is strict: (-70, 64, 0) gives 0 and is open, while (-83, 64, 0) gives a = -1
        // and a sum of exactly 1.0, so it is not; along its axis the cave spans x -82 to -58.
        double a = (x - CX) / (double) MA, b = (y - 64) / (double) MB, c = z / (double) MC;
        return a * a + b * b + c * c < 1.0;
    }

    private static boolean tunnel(int x, int y, int z) {
        // A box 16 long, 3 high and 5 wide: x -60 to -45, y 64 to 66, z -2 to 2.
        return x >= -60 && x <= -45 && y >= 64 && y <= 66 && Math.abs(z) <= 2;
    }

    private static boolean open(int x, int y, int z) {
        return cave(x, y, z) || tunnel(x, y, z);
    }

    /** The ore spots: rock touching the cave, picked once. */
    private static List<BlockPos> oreSpots() {
        // Scans a box around the cave for solid cells, neither cave nor tunnel, that share a face
        // with the cave.
        if (ores == null) {
            List<BlockPos> all = new java.util.ArrayList<>();
            for (int x = -84; x <= -56; x++) {
                for (int y = 64; y <= 72; y++) {
                    for (int z = -12; z <= 12; z++) {
                        if (open(x, y, z)) continue; // ore grows on the rock, not in the air
                        if (cave(x + 1, y, z) || cave(x - 1, y, z) || cave(x, y + 1, z)
                                || cave(x, y - 1, z) || cave(x, y, z + 1) || cave(x, y, z - 1)) {
                            all.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
            // The fixed seed gives the same shuffle on every start, so the same spots are chosen
            // each run and match the ore placed in earlier runs.
            java.util.Collections.shuffle(all, new java.util.Random(9001L));
            // Keeps at most 90 spots, or all of them if there are fewer, as an unmodifiable copy.
            ores = List.copyOf(all.subList(0, Math.min(90, all.size())));
        }
        return ores;
    }

    /** The ores that grow in the mine walls, with their weights. */
    private static final Block[] ORE = {Blocks.COAL_ORE, Blocks.COPPER_ORE, Blocks.IRON_ORE,
            Blocks.REDSTONE_ORE, Blocks.GOLD_ORE, Blocks.DIAMOND_ORE, Blocks.EMERALD_ORE};
    /**
     * The weights line up with ORE by index and sum to 100, so coal comes up 30 times in 100 and
     * emerald 3.
     */
    private static final int[] ORE_WEIGHT = {30, 22, 22, 10, 9, 4, 3};

    private static Block anOre(RandomSource rnd) {
        int total = 0;
        for (int w : ORE_WEIGHT) total += w;
        int roll = rnd.nextInt(total);
        // Subtracts each weight in turn until the roll goes negative: a roll of 55 goes to 25,
        // then 3, then -19, landing on IRON_ORE. Because the roll is always below the total, the
        // loop returns before the fallback line.
        for (int i = 0; i < ORE.length; i++) if ((roll -= ORE_WEIGHT[i]) < 0) return ORE[i];
        return ORE[0];
    }

    private static boolean isOre(BlockState s) {
        for (Block b : ORE) if (s.is(b)) return true;
        return false;
    }

    private static void mine(ServerLevel s) {
        // The one-time build runs only while the mine mark is missing; the refill after it runs on
        // every call.
        if (!s.getBlockState(MINE_MARK).is(MINE_VERSION)) {
            // Sets the shared builder field so put and person write to this level; it is cleared
            // at the end of the build.
            level = s;
            // Chunks x -6 to -2 and z -2 to 1 span blocks -96 to -17 and -32 to 31, covering the
            // cave and the tunnel.
            for (int cx = -6; cx <= -2; cx++) // load the mine's chunks
                for (int cz = -2; cz <= 1; cz++) {
                    s.getChunk(cx, cz);
                }
            // The loop spans x -85 to -47, y 60 to 73 and z -13 to 13, leaving a two-block margin
            // round the cave.
            for (int x = CX - MA - 2; x <= -47; x++)
                for (int y = 60; y <= 64 + MB + 2; y++)
                    for (int z = -MC - 2; z <= MC + 2; z++) {
                        // carve the tunnel and cave, leave the rest solid
                        boolean nearTunnel = Math.abs(z) <= 4 && y <= 68 && x >= -61;
                        boolean nearCave = x <= -55;
                        if (nearTunnel || nearCave)
                            put(x, y, z, open(x, y, z) ? Blocks.AIR
                                    : y == 63 ? Blocks.GRAVEL : Blocks.STONE);
                    }
            // the tunnel mouth, opened through the Sanctum's rock wall...
            for (int x = -50; x <= -44; x++)
                for (int y = 64; y <= 66; y++)
                    for (int z = -2; z <= 2; z++)
                        put(x, y, z, Blocks.AIR);
            // ...the floor, the track, a line of lanterns
            for (int x = -60; x <= -45; x++) {
                // Spruce planks replace the gravel floor along the tunnel.
                for (int z = -2; z <= 2; z++) put(x, 63, z, Blocks.SPRUCE_PLANKS);
                put(x, 64, 0, Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, RailShape.EAST_WEST));
                // Java's % keeps the sign, but multiples of 4 still give 0, so frames stand at x
                // -60, -56, -52 and -48.
                if (x % 4 == 0) {
                    for (int y = 64; y <= 66; y++) { put(x, y, -2, Blocks.SPRUCE_LOG); put(x, y, 2, Blocks.SPRUCE_LOG); }
                    for (int z = -2; z <= 2; z++) put(x, 67, z, Blocks.SPRUCE_PLANKS);
                    // The lantern hangs from the plank lintel at y 67 directly above it.
                    put(x, 66, 0, HANGING);
                }
            }
            // lanterns hanging from the cave roof
            for (int[] at : new int[][] {{-70, 0}, {-76, 5}, {-65, -5}, {-75, -6}, {-64, 6}}) {
                int top = 64;
                while (top < 71 && cave(at[0], top + 1, at[1])) top++;
                put(at[0], top, at[1], Blocks.IRON_CHAIN);
                put(at[0], top - 1, at[1], HANGING);
            }
            // the mine itself: barrel, workbench, chest, a bit of track, and Josiah
            put(-61, 64, 3, Blocks.BARREL);
            put(-61, 64, 4, Blocks.CRAFTING_TABLE);
            put(-62, 64, -4, Blocks.CHEST);
            BlockState rail = Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, RailShape.EAST_WEST);
            put(-69, 64, -1, rail);
            put(-68, 64, -1, rail);
            // Removes any JOSIAH prop inside this box before a fresh one is spawned, so a rebuild
            // does not leave two.
            for (Prop old : s.getEntitiesOfClass(Prop.class, new net.minecraft.world.phys.AABB(
                    -110, 50, -40, -20, 110, 40),
                    x -> x.kind() == Prop.Kind.JOSIAH)) {
                old.discard();
            }
            // Spawned at the first mine spot with yaw -90.
            Prop josiah = person(Prop.Kind.JOSIAH, MINE_SPOTS.get(0).x, MINE_SPOTS.get(0).z, -90f);
            // A failed spawn is only logged; the build carries on and the mark is still written.
            if (josiah == null) SlitMod.LOGGER.warn("Sanctum: Josiah did not turn up in his mine");
            // The mark goes down after every block and the person, so it is present only once the
            // build has run through.
            put(MINE_MARK.getX(), MINE_MARK.getY(), MINE_MARK.getZ(), MINE_VERSION);
            // Clears the shared builder field; any helper that uses it needs it set again first.
            level = null;
        }
        // Refill every ore spot that is stone or air.
        for (BlockPos at : oreSpots()) {
            // Only spots that are stone or air get refilled, so ore already in place, or any other
            // block now there, is left alone; a spot left as air gets a fresh ore on the next
            // visit.
            if (!s.getBlockState(at).is(Blocks.STONE) && !s.getBlockState(at).isAir()) continue;
            // Each refill rolls a new weighted ore.
            s.setBlock(at, anOre(s.getRandom()).defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The lantern state that hangs from the block above, used for the tunnel and cave lights.
     */
    private static final BlockState HANGING = Blocks.LANTERN.defaultBlockState()
            .setValue(LanternBlock.HANGING, true);

    /** Dig an ore: count it if Josiah wanted one, and let the rock regrow. */
    public static boolean dig(ServerPlayer p, BlockPos pos, BlockState state) {
        ServerLevel s = p.level();
        // Does nothing and returns false outside this dimension, for blocks that are not one of
        // the ORE kinds, or east of x -46, which keeps the dome's own blocks out.
        if (!isSanctum(s) || !isOre(state) || pos.getX() > -46) return false;
        RpgData d = Rpg.data(p);
        // Counts toward the job only while it is on and below 12, so the prompt below shows once.
        if (Jobs.on(d, Jobs.of("ore")) && d.n("sq.ore") < 12) {
            int n = d.add("sq.ore", 1);
            if (n == 12) Rpg.say(p, "That's twelve. Go and tell Josiah.", 0xF0C81A);
        }
        // Kept as an unchanging copy, because the scheduled tasks read the position later.
        BlockPos at = pos.immutable();
        // Two ticks later any air at the spot becomes stone, so the wall is not left open.
        later(s, 2, () -> { // put stone back where the ore was
            if (s.getBlockState(at).isAir()) s.setBlock(at, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        });
        // 2400 ticks later the stone turns into a fresh random ore, but only if it is still stone.
        later(s, 2400, () -> { // the rock holds ore again after a couple of minutes
            if (s.getBlockState(at).is(Blocks.STONE)) {
                s.setBlock(at, anOre(s.getRandom()).defaultBlockState(), Block.UPDATE_ALL);
            }
        });
        return true;
    }

    /** Sell every ore in the pack to Josiah. Coal is not on his shelf. */
    private static boolean sell(ServerPlayer p) {
        // Walks every slot, selling whole stacks of any item that Jobs.orePrice prices above zero
        // and tallying coal separately.
        int scrap = 0, pieces = 0, coal = 0;
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack st = inv.getItem(i);
            if (st.isEmpty()) continue;
            // Prices are looked up by the item's registry path alone, without its namespace.
            String id = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(st.getItem()).getPath();
            // Coal is only tallied here; unless orePrice gives it a price, it stays in the
            // inventory.
            if (id.equals("coal")) coal += st.getCount();
            int price = Jobs.orePrice(id);
            if (price > 0) {
                scrap += price * st.getCount();
                pieces += st.getCount();
                // The whole sold stack is removed from its slot.
                inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        if (pieces == 0) {
            if (coal > 0) Talk.say(p, "josiah", "Coal? Keep it, kid. Worth nothing down here. "
                    + "Diamonds, emeralds, gold, that's what I buy.");
            // With nothing sold, returns true only when coal was seen and turned down; false lets
            // talk fall through to the job lines.
            return coal > 0;
        }
        RpgData d = Rpg.data(p);
        d.add("scrap", scrap);
        d.dirty = true;
        // Example: six priced pieces at 5 each read "6 pieces. Let me weigh it... 30 Scrap."; a
        // single piece uses the singular word.
        Talk.say(p, "josiah", pieces + (pieces == 1 ? " piece" : " pieces") + ". Let me weigh it... "
                + scrap + " Scrap. Pleasure doing business." + (coal > 0 ? " You can keep the coal." : ""));
        Rpg.say(p, "+" + scrap + " Scrap", 0xFFC21A);
        Fx.sound(p.level(), p.position(), SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8f, 0.8f);
        return true;
    }

    /** The box around the main dome where the props live. */
    private static net.minecraft.world.phys.AABB area() {
        // A box 100 wide and 50 tall round the dome, used for every prop search; ensure grows it
        // by 4 on each side when clearing.
        return new net.minecraft.world.phys.AABB(-50, 50, -50, 50, 100, 50);
    }

    // --- Hiding and resetting the job props.
    private static void later(ServerLevel level, int ticks, Runnable r) {
        // Runs r after the given number of ticks through Later.in.
        Later.in(level, ticks, r);
    }

    /** Where Biscuit and the book may hide. */
    private static final List<Vec3> HIDES = List.of(new Vec3(-16.5, 64, 4.5),
            new Vec3(16.5, 64, -6.5), new Vec3(-18.5, 64, 24.5),
            new Vec3(38.5, 64, 8.5), new Vec3(-40.5, 64, 4.5),
            new Vec3(16.5, 64, -36.5), new Vec3(-4.5, 64, -40.5));

    /**
     * Removes every CAT prop in the dome first, so there is only one to find, then spawns one at a
     * random hiding place with a random yaw.
     */
    private static void hideCat(ServerLevel level) {
        for (Prop c : level.getEntitiesOfClass(Prop.class, area(), x -> x.kind() == Prop.Kind.CAT)) {
            c.discard();
        }
        Prop.spawn(level, Prop.Kind.CAT, HIDES.get(level.getRandom().nextInt(HIDES.size())),
                level.getRandom().nextFloat() * 360f);
    }

    /**
     * Same pattern as hideCat, for the BOOK prop.
     */
    private static void hideBook(ServerLevel level) {
        for (Prop c : level.getEntitiesOfClass(Prop.class, area(), x -> x.kind() == Prop.Kind.BOOK)) {
            c.discard();
        }
        Prop.spawn(level, Prop.Kind.BOOK, HIDES.get(level.getRandom().nextInt(HIDES.size())),
                level.getRandom().nextFloat() * 360f);
    }

    /** Empty all the beds. */
    private static void resetPlanters(ServerLevel level) {
        // Clears each bed's group tag, which is what use checks to tell whether a bed is planted.
        for (Prop pl : level.getEntitiesOfClass(Prop.class, area(), x -> x.kind() == Prop.Kind.PLANTER)) {
            pl.groups("");
        }
    }

    /** Replant the field unless six sheaves are already standing. */
    private static void regrowWheat(ServerLevel level) {
        // Does nothing while six or more sheaves stand in the dome; otherwise it spawns six on a 3
        // by 2 grid with 3 blocks between rows and columns.
        if (level.getEntitiesOfClass(Prop.class, area(), x -> x.kind() == Prop.Kind.WHEAT).size() >= 6) return;
        for (int i = 0; i < 6; i++) {
            // i % 3 picks the column and i / 3 the row, so i = 4 lands at x 27.5, z 28.5.
            Prop.spawn(level, Prop.Kind.WHEAT,
                    new Vec3(24.5 + (i % 3) * 3, 64, 25.5 + (i / 3) * 3),
                    level.getRandom().nextFloat() * 360f);
        }
    }

    // --- World building: the whole Sanctum, made once. ---
    private static ServerLevel level;

    /**
     * Writes through the static level field, so it works only between a builder setting level and
     * clearing it. UPDATE_CLIENTS sends the change to clients but, unlike the UPDATE_ALL used in
     * dig, skips neighbour updates.
     */
    private static void put(int x, int y, int z, BlockState s) {
        level.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_CLIENTS);
    }

    private static void put(int x, int y, int z, Block b) {
        put(x, y, z, b.defaultBlockState());
    }

    /**
     * Takes the corners in either order, using min and max on each axis; the box is inclusive.
     */
    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block b) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    put(x, y, z, b);
    }

    /**
     * Spawns the person standing at y 64 and, if the spawn worked, calls post with its block
     * position and yaw; a null result passes through to the caller.
     */
    private static Prop person(Prop.Kind kind, double x, double z, float yaw) {
        Prop p = Prop.spawn(level, kind, new Vec3(x, 64, z), yaw);
        if (p != null) p.post(BlockPos.containing(x, 64, z), yaw);
        return p;
    }

    /**
     * Builds the whole dome once, guarded by the VERSION block at MARK; if the block is already
     * there, only mine runs, which still refills the ore.
     */
    public static void ensure(ServerLevel s) {
        if (s.getBlockState(MARK).is(VERSION)) {
            mine(s);
            return;
        }
        // Set for the builder helpers, and kept set until the mark is written below.
        level = s;
        // Chunks -4 to 3 on both axes span blocks -64 to 63, enough for the dome's -48 to 48
        // square.
        for (int cx = -4; cx <= 3; cx++) // load the whole dome as we build it
            for (int cz = -4; cz <= 3; cz++) {
                s.getChunk(cx, cz);
            }
        // Clear out old props and infected before rebuilding.
        for (net.minecraft.world.entity.Entity e : s.getEntitiesOfClass(
                net.minecraft.world.entity.Entity.class, area().inflate(4),
                x -> x instanceof Prop || x instanceof Infected)) {
            // Discards every Prop and Infected in the enlarged area before building, so a rebuild
            // starts with no people, props or dummies left over.
            e.discard();
        }
        RandomSource rnd = s.getRandom();
        // Light blocks shared by the shell and the chain ends.
        Block[] glows = {Blocks.PEARLESCENT_FROGLIGHT, Blocks.OCHRE_FROGLIGHT,
                Blocks.VERDANT_FROGLIGHT, Blocks.SHROOMLIGHT};

        // --- The dome: dirt under the flat, stone around it, and air inside.
        for (int x = -R - 2; x <= R + 2; x++)
            for (int z = -R - 2; z <= R + 2; z++) {
                // d is the column's horizontal distance as a fraction of R; d <= 1 is inside the
                // floor circle.
                double d = Math.sqrt(x * x + z * z) / R;
                // Covers y 56 to 96 in each column.
                for (int y = 56; y <= 64 + H + 2; y++) {
                    double dy = (y - 63) / (double) H;
                    // Height counts only above y 63, so below the floor the test reduces to d and
                    // the walls rise straight; above it the space is a half-ellipsoid of radius R
                    // and height H.
                    double r = Math.sqrt(d * d + Math.max(0, dy) * Math.max(0, dy)); // dome drum below the flat
                    BlockPos pos = new BlockPos(x, y, z);
                    // Below y 63 the whole square is solid, dirt at 62 and stone beneath, at any
                    // distance.
                    if (y < 63) {
                        level.setBlock(pos, (y == 62 ? Blocks.DIRT : Blocks.STONE)
                                .defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else if (y == 63 && d <= 1.0) {
                        level.setBlock(pos, (rnd.nextInt(12) == 0 ? Blocks.MOSS_BLOCK
                                : Blocks.GRASS_BLOCK).defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else if (r > 1.0 && r < 1.12) { // the shell of the dome
                        level.setBlock(pos, (rnd.nextInt(26) == 0
                                ? glows[rnd.nextInt(glows.length)]
                                : rnd.nextInt(5) == 0 ? Blocks.MOSS_BLOCK
                                : rnd.nextInt(7) == 0 ? Blocks.ROOTED_DIRT : Blocks.STONE)
                                .defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else if (r <= 1.0) {
                        // Everything inside becomes air, clearing any earlier build; cells beyond
                        // the shell are left untouched.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        // Chains hanging from the roof, each with a light on the end
        for (int i = 0; i < 90; i++) {
            // Each chain starts 4 to 40 blocks from the centre at a random angle.
            double a = rnd.nextDouble() * Math.PI * 2, r = 4 + rnd.nextDouble() * (R - 10);
            int x = (int) (Math.cos(a) * r), z = (int) (Math.sin(a) * r);
            // top sits just under the roof at that distance: at r = 23, r/R is 0.5 and 30 × 0.866
            // truncates to 25, so top is 87.
            int top = 63 + (int) (H * Math.sqrt(Math.max(0, 1 - (r / R) * (r / R)))) - 1;
            // Chain length is 3 to 9, with a light one block below the last link, cycling through
            // glows by index.
            int len = 3 + rnd.nextInt(7);
            for (int y = top; y > top - len; y--) put(x, y, z, Blocks.IRON_CHAIN);
            put(x, top - len, z, glows[i % glows.length]);
        }

        // --- The plaza under the tree
        for (int x = -6; x <= 6; x++)
            for (int z = -6; z <= 6; z++)
                if (x * x + z * z <= 36)
                    put(x, 63, z, x * x + z * z > 25 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS);
        // A cherry tree in the middle of the plaza
        fill(-1, 64, -1, 1, 78, 1, Blocks.CHERRY_LOG);
        // The canopy is an ellipsoid 8 wide and 3 tall centred at y 78 round the trunk top; about
        // one cell in six is skipped to leave gaps.
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                for (int y = 75; y <= 82; y++) {
                    // For example, (4, 79, 0) gives 16/64 + 1/9 ≈ 0.36, which is inside.
                    double dd = (x * x + z * z) / 64.0 + (y - 78) * (y - 78) / 9.0;
                    if (dd < 1.0 && rnd.nextInt(6) != 0)
                        put(x, y, z, rnd.nextInt(5) == 0 ? Blocks.FLOWERING_AZALEA_LEAVES : Blocks.CHERRY_LEAVES);
                }
        // Lanterns around the plaza
        for (int[] c : new int[][] {{4, 4}, {-4, 4}, {4, -4}, {-4, -4}}) put(c[0], 64, c[1], Blocks.LANTERN);

        // --- The houses
        house(-27, -20, 7, 6, Blocks.CHERRY_PLANKS, Blocks.WOOL.pick(DyeColor.PINK), "Rosanne's Hall");
        // The arguments are centre x and z, half-width, half-depth, wall block, accent block and a
        // label.
        house(26, -22, 6, 5, Blocks.BRICKS, Blocks.BRICKS, "the bakery");
        house(-31, 14, 6, 5, Blocks.DARK_OAK_PLANKS, Blocks.BOOKSHELF, "the library");
        house(6, -33, 5, 4, Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_PLANKS, "a home");
        house(-9, 30, 5, 4, Blocks.BIRCH_PLANKS, Blocks.BIRCH_PLANKS, "a home");

        // --- The training field, ringed with hay
        for (int x = 12; x <= 40; x++)
            for (int z = 2; z <= 18; z++) {
                // Hay along the border and coarse dirt inside, only within radius 44 of the
                // centre; the corner (40, 18) gives 1924 < 1936, so it stays in.
                if (x * x + z * z < 44 * 44) put(x, 63, z, x == 12 || x == 40 || z == 2 || z == 18 ? Blocks.HAY_BLOCK : Blocks.COARSE_DIRT);
            }
        // the wheat field; the wheat itself is made of Props
        for (int x = 22; x <= 31; x++)
            for (int z = 24; z <= 31; z++) {
                // Farmland under the wheat props, with the same radius guard.
                if (x * x + z * z < 44 * 44) put(x, 63, z, Blocks.FARMLAND);
            }
        // --- Paths from the plaza to everything
        int[][] to = {{-27, -13}, {26, -16}, {-31, 8}, {6, -28}, {-9, 25}, {12, 10}, {26, 23}, {0, 36}, {-45, 0}};
        // Paths go down before the flowers, so flower later finds dirt path rather than grass
        // there and leaves it bare; the last target, (-45, 0), leads west to the tunnel mouth.
        for (int[] t : to) path(t[0], t[1]);

        // --- Flowers: a ring round the plaza, rows beside the houses, and wild patches.
        Block[] flowers = {Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER, Blocks.ALLIUM,
                Blocks.AZURE_BLUET, Blocks.OXEYE_DAISY, Blocks.PINK_TULIP, Blocks.LILY_OF_THE_VALLEY};
        for (int x = -R + 4; x <= R - 4; x++)
            for (int z = -R + 4; z <= R - 4; z++) {
                int d2 = x * x + z * z;
                // A ring between radii 7 and 10 round the plaza, with the flower picked from x and
                // z by a fixed pattern, so every build gives the same ring; floorMod keeps the
                // index non-negative for negative coordinates.
                if (d2 > 7 * 7 && d2 <= 10 * 10) flower(x, z, flowers[Math.floorMod(x * 7 + z * 3, flowers.length)]);
            }
        // The same centres and half-sizes as the house calls, placing a row one block outside each
        // north and south wall.
        for (int[] h : new int[][] {{-27, -20, 7, 6}, {26, -22, 6, 5}, {-31, 14, 6, 5}, {6, -33, 5, 4}, {-9, 30, 5, 4}}) {
            for (int x = h[0] - h[2] + 1; x <= h[0] + h[2] - 1; x++) {
                // Skips the five columns round the centre, keeping the door approaches clear.
                if (Math.abs(x - h[0]) > 2) {
                    flower(x, h[1] + h[3] + 1, flowers[Math.floorMod(x, flowers.length)]);
                    flower(x, h[1] - h[3] - 1, flowers[Math.floorMod(x + 3, flowers.length)]);
                }
            }
        }
        // Fourteen patches 12 to 40 blocks out, each with up to seven flowers of one kind in a 5
        // by 5 spread; flower skips any spot that is not grass with air above.
        for (int i = 0; i < 14; i++) { // wildflower patches in the grass between the homes
            double a = rnd.nextDouble() * Math.PI * 2, r = 12 + rnd.nextDouble() * 28;
            int px = (int) (Math.cos(a) * r), pz = (int) (Math.sin(a) * r);
            Block f = flowers[rnd.nextInt(flowers.length)];
            for (int j = 0; j < 7; j++) flower(px + rnd.nextInt(5) - 2, pz + rnd.nextInt(5) - 2, f);
        }

        // --- The beds: five of them, empty, lined up for Petal.
        for (int i = 0; i < 5; i++) {
            // Five beds 5 blocks apart along z -7.5, from x -18.5 to 1.5.
            Prop.spawn(level, Prop.Kind.PLANTER, new Vec3(-18.5 + i * 5, 64, -7.5), 0f);
        }
        // --- The wheat: six sheaves standing in the field.
        regrowWheat(level);

        // --- Her people. ---
        person(Prop.Kind.ROSANNE, -22.5, -11.5, 0f);   // at her hall
        person(Prop.Kind.BAKER, 24.5, -14.5, 0f);      // at the bakery door
        // The oven is a plain prop, so it gets no post call as the people do.
        Prop.spawn(level, Prop.Kind.OVEN, new Vec3(28.5, 64, -14.5), 0f);
        person(Prop.Kind.ZUPAY, -23.5, 14.5, -90f);    // by the library
        person(Prop.Kind.GARDENER, -8.5, -4.5, 180f);  // by the beds
        person(Prop.Kind.CATLADY, -8.5, 24.5, 180f);   // by her home
        person(Prop.Kind.CHUCKY, 9.5, 10.5, 90f);      // at the edge of the training field

        // --- The field: four dummies, ready for honest hitting.
        Foe dummy = Foe.of("training_dummy");
        if (dummy != null) {
            for (double[] at : new double[][] {{20.5, 6.5}, {26.5, 12.5}, {32.5, 6.5}, {30.5, 15.5}}) {
                // The dummies are Infected, so a later rebuild discards them along with the props.
                Infected.spawn(level, dummy, new Vec3(at[0], 64, at[1]), null, 1.0);
            }
        }
        // --- The way home: a glowing pad at the south edge and the gate on it.
        for (int x = -2; x <= 2; x++)
            for (int z = 37; z <= 41; z++) put(x, 63, z, Blocks.PEARLESCENT_FROGLIGHT);
        // The gate stands in the middle of the 5 by 5 frog-light pad at the south edge.
        Prop.spawn(level, Prop.Kind.HOME_GATE, new Vec3(0.5, 64, 40.5), 0f);

        // Written last, so a build that stopped earlier leaves no mark and runs again on the next
        // entry.
        put(MARK.getX(), MARK.getY(), MARK.getZ(), VERSION);
        level = null;
        // Runs after level is cleared; mine sets the field again itself.
        mine(s); // then build the mine
    }

    /** A path from the plaza edge toward (tx, tz). */
    private static void path(int tx, int tz) {
        // Walks the straight line from the origin toward (tx, tz) in half-block steps, starting at
        // 6.5 so the plaza bricks within radius 6 are left alone.
        double len = Math.sqrt(tx * tx + tz * tz);
        for (double t = 6.5; t <= len; t += 0.5) {
            // Toward (12, 10), len ≈ 15.6, and t = 6.5 gives the cell (5, 4).
            int x = (int) Math.round(tx * t / len), z = (int) Math.round(tz * t / len);
            // Each step also takes the block to the east and the block to the south, making the
            // path wider.
            for (int[] o : new int[][] {{0, 0}, {1, 0}, {0, 1}}) {
                BlockPos at = new BlockPos(x + o[0], 63, z + o[1]);
                BlockState here = level.getBlockState(at);
                // Only grass or moss turns into path, so the plaza, fields and house floors stay;
                // the block above is cleared, removing anything standing on it.
                if (here.is(Blocks.GRASS_BLOCK) || here.is(Blocks.MOSS_BLOCK)) {
                    level.setBlock(at, Blocks.DIRT_PATH.defaultBlockState(), Block.UPDATE_CLIENTS);
                    level.setBlock(at.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Places a flower only on grass with air above, which keeps flowers off paths, the plaza,
     * fields, floors and spots already filled.
     */
    private static void flower(int x, int z, Block f) {
        if (level.getBlockState(new BlockPos(x, 63, z)).is(Blocks.GRASS_BLOCK)
                && level.getBlockState(new BlockPos(x, 64, z)).isAir()) {
            put(x, 64, z, f);
        }
    }

    /** A small house with a stepped roof, a lantern and an accent block. */
    private static void house(int cx, int cz, int hw, int hd, Block wall, Block accent, String name) {
        // Rebuilds the footprint from scratch: a spruce floor at y 63 and air from 64 to 70 on
        // every cell, with walls only round the rim.
        for (int x = cx - hw; x <= cx + hw; x++)
            for (int z = cz - hd; z <= cz + hd; z++) {
                put(x, 63, z, Blocks.SPRUCE_PLANKS); // floor
                for (int y = 64; y <= 70; y++) put(x, y, z, Blocks.AIR);
                boolean edge = Math.abs(x - cx) == hw || Math.abs(z - cz) == hd;
                if (edge) {
                    // Door gaps are three blocks wide, centred in the north and south walls, and
                    // three blocks high.
                    boolean door = (z == cz + hd || z == cz - hd) && Math.abs(x - cx) <= 1;
                    for (int y = 64; y <= 67; y++) {
                        if (door && y <= 66) continue;
                        // Corners are stripped logs; other wall cells at y 66 become glass when (x
                        // + z) % 3 is 0, which also holds for negative sums, giving a window every
                        // third block.
                        put(x, y, z, Math.abs(x - cx) == hw && Math.abs(z - cz) == hd ? Blocks.STRIPPED_SPRUCE_LOG
                                : (y == 66 && (x + z) % 3 == 0) ? Blocks.GLASS : wall);
                    }
                }
            }
        // Rings one block beyond the walls step in by one and up by one per level from y 68; for
        // hw 5 and hd 4 the top ring at y 72 spans 5 by 3.
        for (int r = 0; r <= Math.min(hw, hd); r++) { // a terracotta roof, stepping in
            for (int x = cx - hw - 1 + r; x <= cx + hw + 1 - r; x++)
                for (int z = cz - hd - 1 + r; z <= cz + hd + 1 - r; z++)
                    if (x == cx - hw - 1 + r || x == cx + hw + 1 - r || z == cz - hd - 1 + r || z == cz + hd + 1 - r)
                        put(x, 68 + r, z, Blocks.DYED_TERRACOTTA.pick(DyeColor.PINK));
        }
        // A lantern at the centre, one block below the lowest roof ring.
        put(cx, 67, cz, Blocks.LANTERN);
        // The accent block goes in the inside corner at the low-x, low-z walls.
        put(cx - hw + 1, 64, cz - hd + 1, accent);
    }
}
