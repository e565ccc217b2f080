package sai.slitmod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.reg.ModEntities;
import sai.slitmod.rpg.Arsenal;
import sai.slitmod.rpg.Combat;
import sai.slitmod.rpg.Expedition;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.Talk;
import sai.slitmod.rpg.Weapon;
import sai.slitmod.rpg.Zone;
import sai.slitmod.util.Fx;
import sai.slitmod.world.Sanctum;

/**
 * One entity class for every static thing: caches, the extraction beacon, bloom growths,
 * objective props, lab stations, the NPCs you talk to, and the props a player places
 * (turrets, decoys). All ticks run server-side.
 */
public class Prop extends GeoMob {
    public enum Kind {
        CACHE("prop_cache", "Cache", 0.9f, 0.9f, -1, true),
        EXTRACT("prop_extract", "Extraction Beacon", 0.9f, 2.6f, -1, true),
        BLOOM_NODE("prop_bloom", "Bloom Growth", 0.9f, 1.2f, -1, true),
        DEVICE("prop_device", "Lost Device", 0.7f, 0.8f, -1, true),
        GENERATOR("prop_generator", "Signal Relay", 1.0f, 2.0f, -1, true),
        MARKER("prop_marker", "Survey Point", 0.6f, 2.2f, -1, true),
        TURRET("prop_turret", "Turret", 0.7f, 1.2f, -1, true),
        DECOY("prop_decoy", "Decoy", 0.6f, 1.6f, -1, true),
        PYLON("prop_pylon", "Nemek Pylon", 0.9f, 3.0f, -1, true),
        HIVE("prop_hive", "Bloom Hive", 1.8f, 2.2f, -1, true),
        CAGE("prop_cage", "Scout Cage", 1.2f, 2.2f, -1, true),
        UPLINK("prop_uplink", "Lab Terminal", 0.9f, 1.8f, -1, true),
        SUPPLY("prop_supply", "Supply Pod", 1.0f, 1.6f, -1, true),
        TERMINAL("prop_terminal", "Expedition Terminal", 1.0f, 1.6f, 0, false),
        POD("prop_pod", "Character Station", 1.0f, 2.2f, 1, false),
        TROPHY("prop_trophy", "Trophy Hall", 0.9f, 1.6f, 5, false),
        VENDING("prop_vending", "Snack Machine", 1.0f, 2.0f, 8, false),
        ALARM("prop_alarm", "Mission Alarm", 0.8f, 0.9f, -1, false),
        TELEPORTER("prop_teleporter", "Teleporter: Flower Sanctum", 1.4f, 2.6f, -1, false),
        HOME_GATE("prop_teleporter", "Teleporter: the Lab", 1.4f, 2.6f, -1, false),
        ARCHIVE("prop_archive", "The Archive", 1.0f, 2.0f, 11, false),
        FELIX("h_felix", "Felix", 0.7f, 1.9f, 7, false),
        TRENDY("h_trendy", "Trendy", 0.7f, 1.9f, 2, false),
        VESPER("h_vesper", "Dr. Vesper", 0.7f, 1.9f, 3, false),
        MORROW("h_morrow", "Morrow", 0.7f, 1.9f, 4, false),
        MASON("h_mason", "Mason Rook", 0.7f, 1.9f, 9, false),
        RELAY("h_relay", "Relay", 0.7f, 1.9f, 0, false),
        STATIC("h_static", "Static", 0.7f, 1.9f, 11, false),
        ROSANNE("rosanne", "Rosanne", 0.7f, 1.9f, 11, false),
        ZUPAY("zupay", "Zupay", 0.7f, 1.9f, 11, false),
        CHUCKY("chucky", "Chucky", 0.6f, 1.5f, 11, false),
        BAKER("sanctum_baker", "Bun", 0.7f, 1.9f, 11, false),
        GARDENER("sanctum_gardener", "Petal", 0.7f, 1.9f, 11, false),
        CATLADY("sanctum_catlady", "Old Marrow", 0.7f, 1.9f, 11, false),
        CAT("sanctum_cat", "Biscuit", 0.6f, 0.6f, -1, false),
        PLANTER("sanctum_planter", "Empty Planter", 0.9f, 0.6f, -1, false),
        WHEAT("sanctum_wheat", "Wheat Sheaf", 0.6f, 1.0f, -1, false),
        OVEN("sanctum_oven", "The Big Oven", 1.2f, 1.6f, -1, false),
        BOOK("sanctum_book", "A Lost Book", 0.5f, 0.4f, -1, false),
        JOSIAH("sanctum_josiah", "Josiah Miningtine", 0.7f, 1.9f, 11, false);

        public final String id, model, title; // id = registry id; model = model name
        public final float width, height;
        public final int tab;      // screen tab a click opens; -1 = none
        public final boolean field; // owned by an expedition

        /**
         * Worked ids: "h_felix" gives lab_felix, HOME_GATE gives prop_home_gate while TELEPORTER
         * keeps prop_teleporter, "rosanne" gives npc_rosanne, and "sanctum_baker" stays
         * sanctum_baker.
         */
        Kind(String model, String title, float width, float height, int tab, boolean field) {
            // Lab crew (h_*) become lab_*, the Lab-bound teleporter gets its own id, props and
            // sanctum things keep their model name, everything else is npc_<model>.
            String id = model.startsWith("h_") ? "lab_" + model.substring(2)
                    : model.equals("prop_teleporter") && title.endsWith("Lab") ? "prop_home_gate"
                    : !model.startsWith("prop_") && !model.startsWith("sanctum_") ? "npc_" + model
                    : model;
            this.id = id;
            this.model = model;
            this.title = title;
            this.width = width;
            this.height = height;
            this.tab = tab;
            this.field = field;
        }

        /** Folks you talk to - the lab crew and the named NPCs. */
        public boolean person() {
            return model.startsWith("h_") || this == ROSANNE || this == ZUPAY || this == CHUCKY
                    || this == BAKER || this == GARDENER || this == CATLADY || this == JOSIAH;
        }
        /** The id this person speaks as in Talk. */
        public String voice() {
            // Both the lab-crew "h_" and the "sanctum_" prefix drop
            return model.startsWith("h_") ? model.substring(2)
                    : model.startsWith("sanctum_") ? model.substring(8) : model;
        }
        /** Props that count as expedition objectives. */
        public boolean objective() {
            return this == Kind.PYLON || this == Kind.HIVE || this == Kind.CAGE || this == Kind.UPLINK
                    || this == Kind.SUPPLY || this == Kind.MARKER || this == Kind.DEVICE
                    || this == Kind.GENERATOR;
        }
    }

    private final Kind kind;
    private long run;  // owning expedition id (0 = none)
    public int site = -1; // which expedition site it stands at
    private java.util.UUID owner; // turrets/decoys answer to who placed them
    private Weapon weapon; // turret/decoy source weapon
    private float damage;
    private int life = -1, every = 14, overcharge;
    private int chat, hp, bubble;       // NPC chat count + world-event bubble timer + hive HP
    private double blast;               // decoy blast radius
    private boolean spent;              // cache looted / beacon lit / hive dropped
    private BlockPos post;              // where this one stands by default
    private float postYaw;
    private net.minecraft.world.phys.Vec3 goal; // wander target
    private int idle = 60;
    private net.minecraft.network.chat.Component title; // the nameplate behind the world-event bubble

    public Prop(EntityType<? extends Prop> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        setNoAi(true);
        setPersistenceRequired();
        setSilent(true);
        // Non-field props, the beacon and objectives get a coloured title; it's shown as a
        // nameplate except on the cat, planter, wheat and book
        if (!kind.field || kind == Kind.EXTRACT || kind.objective()) {
            // Objectives share the amber of their beam, other titled props are blue, and people
            // use their Talk colour.
            int col = kind.person() ? Talk.voice(kind.voice()).colour()
                    : kind.objective() ? 0xFFD21A : 0x6AD4FF;
            this.title = Component.literal(kind.title).withStyle(s -> s.withColor(col));
            // These four still keep the title so bubble() has one to restore.
            if (kind != Kind.CAT && kind != Kind.PLANTER && kind != Kind.WHEAT && kind != Kind.BOOK) {
                setCustomName(title);
                setCustomNameVisible(true);
            }
        }
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributes() {
        // Knockback resistance 1 keeps hits from shoving them, and STEP_HEIGHT 1 lets walk() climb
        // single blocks.
        return net.minecraft.world.entity.Mob.createMobAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 20)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, 1)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT, 1);
    }

    public Kind kind() { return kind; }
    public long run() { return run; }

    /** Drop a prop into the world; its spawn spot becomes its post. */
    public static Prop spawn(ServerLevel level, Kind kind, Vec3 at, float yaw) {
        // create can give null, and then spawn returns null and turret() does nothing.
        Prop prop = ModEntities.PROPS.get(kind).get().create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        if (prop == null) return null;
        prop.snapTo(at.x, at.y, at.z, yaw, 0);
        prop.yHeadRot = prop.yBodyRot = yaw;
        // The spawn spot is the post until post() moves it.
        prop.post = net.minecraft.core.BlockPos.containing(at);
        prop.postYaw = yaw;
        level.addFreshEntity(prop);
        return prop;
    }

    /** Tie this prop to an expedition and site. */
    public Prop of(Expedition e, int site) {
        this.run = e.id;
        this.site = site;
        return this;
    }

    public Prop hp(int hp) {
        this.hp = hp;
        return this;
    }

    /** A turret that shoots at its owner's foes until its life runs out. */
    public static void turret(ServerLevel level, ServerPlayer owner, Weapon weapon, Vec3 at,
                              float damage, int life, int every) {
        Prop t = spawn(level, Kind.TURRET, at, owner.getYRot());
        if (t == null) return;
        t.owner = owner.getUUID();
        t.weapon = weapon;
        t.damage = damage;
        t.life = life;      // ticks until it goes away
        t.every = every;    // ticks between shots
        Expedition run = Expedition.of(owner);
        // Outside an expedition run stays 0, so only its life ends it.
        t.run = run == null ? 0 : run.id;
        Fx.burst(level, Fx.SPARK, at.add(0, 0.6, 0), 12, 0.3, 0.05);
    }

    /** A decoy draws nearby enemies, then blows up when its life runs out. */
    public static Prop decoy(ServerLevel level, ServerPlayer owner, Weapon weapon, Vec3 at, int ticks, float damage, double blast) {
        Prop d = spawn(level, Kind.DECOY, at, owner.getYRot());
        if (d == null) return null;
        d.owner = owner.getUUID();
        d.weapon = weapon;
        d.damage = damage;
        d.blast = blast;
        d.life = ticks;     // ticks before it blows
        Expedition run = Expedition.of(owner);
        d.run = run == null ? 0 : run.id;
        Fx.burst(level, Fx.PUFF, at.add(0, 1.0, 0), 16, 0.3, 0.03);
        return d;
    }

    /** An overcharged turret fires faster and draws a spark line to its target. */
    public void overcharge(int ticks) {
        this.overcharge = ticks;
    }

    /**
     * Only these kinds count as findable, and only until spent or dead. The beacon, hive, pylon,
     * relay and terminal never do.
     */
    public boolean worthFinding() {
        return !spent && isAlive() && (kind == Kind.CACHE || kind == Kind.BLOOM_NODE
                || kind == Kind.DEVICE || kind == Kind.MARKER || kind == Kind.SUPPLY
                || kind == Kind.CAGE);
    }

    public boolean spent() {
        return spent;
    }

    /**
     * This runs once per prop. The prop is removed the given number of ticks later through the
     * life countdown in tick; an after of 0 or less leaves it standing.
     */
    public void spend(String anim, int after) {
        if (spent) return;
        spent = true;
        anim(anim);
        this.life = after;
    }

    /** Main-hand clicks are handled server-side by use(). */
    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Interaction fires once per hand, and ignoring the off hand keeps one click from being
        // handled twice.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND) return net.minecraft.world.InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) use(sp);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    public void use(ServerPlayer player) {
        // A spent prop ignores clicks of every kind.
        if (spent || !(level() instanceof ServerLevel sl)) return;
        if (kind.field) {
            Expedition run = Expedition.byId(this.run);
            // A field prop whose expedition no longer exists does nothing on click.
            if (run != null) run.interact(player, this);
            return;
        }
        switch (kind) {
            case ALARM -> {
                sai.slitmod.world.LabLife.alarm(sl, player);
                anim("ring");
            }
            case TELEPORTER -> Sanctum.enter(player);
            case HOME_GATE -> Sanctum.leave(player);
            case CAT, PLANTER, WHEAT, OVEN, BOOK -> Sanctum.use(player, this);
            default -> {
                // Any talk stops the wander and they turn to you.
                if (kind.person()) { goal = null; idle = 100; face(player); }
                // Sanctum folk may have a story to tell first
                if (kind.person() && Sanctum.isPerson(kind) && Sanctum.talk(player, this)) return;
                // Shift-click, or a person with no tab, just chatters.
                if (kind.person() && (player.isShiftKeyDown() || kind.tab < 0)) {
                    // chat counts lines said and picks the next chatter line. It isn't saved, so
                    // it starts at 0 again after a reload.
                    Talk.say(player, kind.voice(), sai.slitmod.rpg.Story.chatter(kind, Rpg.data(player), chat++));
                    anim("wave");
                    playSound(net.minecraft.sounds.SoundEvents.VILLAGER_AMBIENT, 1f, 1.2f);
                    return;
                }
                if (kind.tab >= 0) {
                    // Only the first visit greets before opening the tab; later clicks just open
                    // it.
                    if (kind.person() && chat == 0) Talk.say(player, kind.voice(), sai.slitmod.rpg.Story.chatter(kind, Rpg.data(player), chat++));
                    Rpg.data(player).dirty = true;
                    // Sync the player's data, then open the tab
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                            new sai.slitmod.reg.ModData.SyncPayload(Rpg.data(player)),
                            new sai.slitmod.reg.ModData.OpenPayload(kind.tab));
                }
            }
        }
    }

    private void face(net.minecraft.world.phys.Vec3 target) {
        // atan2 gives the angle from +X, and subtracting 90 turns it into Minecraft yaw, where 0
        // faces +Z. A target due south (+Z) gives 0; one due east (+X) gives -90.
        float yaw = (float) (Math.atan2(target.z - getZ(), target.x - getX()) * 180 / Math.PI) - 90;
        setYRot(yaw);
        yHeadRot = yBodyRot = yaw;
    }

    private void face(net.minecraft.world.entity.LivingEntity who) { face(who.position()); }

    /** Say something above their head for a while, then show the title again. */
    public void bubble(String text, int ticks) {
        int col = Talk.voice(kind.voice()).colour();
        setCustomName(Component.literal("\"" + text + "\"")
                .withStyle(s -> s.withColor(0xF0F0F4).withItalic(true)));
        setCustomNameVisible(true);
        bubble = ticks;
        // Props without a title get one here, so the end of the bubble has a nameplate to return
        // to.
        if (this.title == null)
            this.title = Component.literal(kind.title).withStyle(s -> s.withColor(col));
    }

    /** Set the spot this one returns to and the way it faces there. */
    public void post(net.minecraft.core.BlockPos at, float yaw) {
        this.post = at;
        this.postYaw = yaw;
    }

    public net.minecraft.core.BlockPos post() {
        return post;
    }

    /** Send them walking. */
    public void walkTo(net.minecraft.world.phys.Vec3 to) {
        this.goal = to;
    }

    /**
     * Idle means not walking and not showing a bubble.
     */
    public boolean idle() {
        return goal == null && bubble == 0;
    }

    /** Turn to face another prop. */
    public void lookAt(Prop other) {
        face(other.position());
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel sl)) return;
        // Life counts down only while positive, so -1 never expires. Reaching 0 calls finish,
        // which removes the prop, so nothing else runs this tick.
        if (life > 0 && --life == 0) { finish(sl); return; }
        if (overcharge > 0) overcharge--;
        if (bubble > 0 && --bubble == 0 && this.title != null) setCustomName(this.title);
        // Field props go once their expedition is gone (checked every 40 ticks)
        if (kind.field && run != 0 && tickCount % 40 == 7 && Expedition.byId(run) == null) {
            // This is reached only on ticks 7, 47, 87 and so on. Props with run 0, like a turret
            // placed outside an expedition, are never removed here.
            discard();
            return;
        }
        // Objective targets wear a thin amber beam so they can be spotted from afar
        if (kind.objective() && !spent && tickCount % 10 == 0) {
            // For the 3.0-high pylon this puts dust at 3.5, 5.1, 6.7, 8.3, 9.9 and 11.5 above its
            // feet.
            for (double y = kind.height + 0.5; y < 12; y += 1.6)
                sl.sendParticles(Fx.dust(0xFFD21A, 1.4f),
                        getX(), getY() + y, getZ(), 1, 0.05, 0.3, 0.05, 0);
        }
        switch (kind) {
            case EXTRACT -> { // the extraction beam
                // The beam starts just above the beacon's 2.6 height, with eight motes from 2.8 to
                // 12.6 every 8 ticks.
                if (tickCount % 8 == 0)
                    for (double y = 2.8; y < 14; y += 1.4)
                        sl.sendParticles(Fx.dust(0x5AE08A, 1.6f),
                                getX(), getY() + y, getZ(), 1, 0.05, 0.3, 0.05, 0);
            }
            case BLOOM_NODE -> {
                if (!spent && tickCount % 20 == 0)
                    Fx.burst(sl, Fx.dust(0xD85AD0, 1.2f), position().add(0, kind.height + 0.3, 0), 2, 0.15, 0);
            }
            case TURRET -> turretTick(sl);
            case DECOY -> {
                // Every 10 ticks, all live enemies within 14 blocks of its box are retargeted onto
                // it.
                if (tickCount % 10 == 0) // pull nearby enemies onto the decoy
                    for (net.minecraft.world.entity.Mob m : sl.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                            getBoundingBox().inflate(14), m -> m instanceof net.minecraft.world.entity.monster.Enemy && m.isAlive()))
                        m.setTarget(this);
                if (tickCount % 5 == 0)
                    Fx.burst(sl, Fx.dust(0xFFE46A, 1.0f), position().add(0, 1.9, 0), 1, 0.15, 0);
            }
            case HIVE -> { // calls reinforcements while a player is close
                if (!spent && tickCount % 100 == 30
                        && sl.getNearestPlayer(this, 18) != null) {
                    Expedition run = Expedition.byId(this.run);
                    if (run != null) run.hiveCalls(this);
                    anim("pulse");
                }
            }
            case ALARM -> { // flashes while the Lab's alarm is on
                if (sai.slitmod.world.LabLife.alarmOn() && tickCount % 6 == 0)
                    Fx.burst(sl, Fx.dust(0xFF2A2A, 1.6f), position().add(0, 0.5, 0), 3, 0.3, 0.02);
            }
            default -> { if (kind.person()) personTick(sl); }
        }
    }

    /** In the Lab and the sanctum, people wander between spots; during an alarm the
     * Lab's people head back to their post. Otherwise they face a nearby player. */
    private void personTick(ServerLevel sl) {
        boolean onStreet = sl.dimension().equals(Zone.LAB);
        boolean inSanctum = sai.slitmod.world.Sanctum.isSanctum(sl);
        if (onStreet || inSanctum) {
            // During an alarm the goal is reset to the post every tick, overriding any wander
            // target.
            if (onStreet && sai.slitmod.world.LabLife.alarmOn() && post != null)
                goal = net.minecraft.world.phys.Vec3.atBottomCenterOf(post); // back to your post
            else if (goal == null && bubble == 0 && --idle <= 0) {
                idle = 120 + random.nextInt(240);
                net.minecraft.world.phys.Vec3 spot = onStreet
                        ? sai.slitmod.world.LabLife.spot(this, random)
                        : sai.slitmod.world.Sanctum.spot(this, random);
                // With no spot found they stay put until idle runs out again.
                if (spot != null) goal = spot;
            }
            if (goal != null) walk(sl);
        }
        if (goal == null && tickCount % 4 == 0) {
            Player near = sl.getNearestPlayer(this, 6);
            // With a bubble up a nearby player isn't faced, and the post yaw may be restored
            // instead. That check can pass because 40 is a multiple of 4.
            if (near != null && bubble == 0) face(near);
            // Back at their post: face the way it was set
            else if (post != null && blockPosition().distManhattan(post) <= 1
                    && tickCount % 40 == 0) { setYRot(postYaw); yBodyRot = yHeadRot = postYaw; }
        }
    }

    /** Step toward the goal; hop when blocked, and now and then give up on it. */
    private void walk(ServerLevel sl) {
        var to = goal.subtract(position());
        double flat = Math.sqrt(to.x * to.x + to.z * to.z);
        // Within 0.4 blocks horizontally counts as arrived, whatever the height.
        if (flat < 0.4) { goal = null; setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO); return; }
        // These speeds are blocks per tick fed straight to move(), not the MOVEMENT_SPEED
        // attribute, which is 0.
        double speed = sai.slitmod.world.LabLife.alarmOn() ? 0.2 : 0.11;
        // While airborne it also drops 0.15 per tick.
        var step = new net.minecraft.world.phys.Vec3(to.x / flat * speed, onGround() ? 0 : -0.15, to.z / flat * speed);
        move(net.minecraft.world.entity.MoverType.SELF, step);
        face(goal);
        if (horizontalCollision) {
            // 0.42 is the vanilla jump velocity, so a blocked walker hops when on the ground.
            if (onGround()) setDeltaMovement(0, 0.42, 0);
            // Each blocked tick has a 1 in 30 chance to drop the goal.
            if (random.nextInt(30) == 0) goal = null; // stuck - give up on that spot
        }
    }

    private void turretTick(ServerLevel sl) {
        // Overcharge halves the interval with a floor of 3: every 14 fires each 7 ticks, every 5
        // fires each 3.
        int rate = overcharge > 0 ? Math.max(3, every / 2) : every;
        if (tickCount % rate != 0 || owner == null) return;
        // Nothing fires unless the owner is online in this same level, because the owner is needed
        // to pick foes and to fire the bullet.
        if (!(sl.getPlayerByUUID(owner) instanceof ServerPlayer sp)) return;
        Vec3 muzzle = position().add(0, 1.0, 0);
        // Nearest foe within 15 blocks that it can see
        net.minecraft.world.entity.LivingEntity target = null;
        // This starts at 15 squared, so only foes within 15 blocks of the turret's feet can win,
        // while Combat.foes measures from the muzzle.
        double best = 15 * 15;
        for (net.minecraft.world.entity.LivingEntity e : Combat.foes(sl, sp, muzzle, 15)) {
            double d = e.distanceToSqr(this);
            if (d < best && hasLineOfSight(e)) { best = d; target = e; }
        }
        if (target == null) return;
        // It aims at 60% of the target's height. The bullet starts 0.5 blocks out from the muzzle
        // with the direction scaled to 2.4.
        Vec3 dir = target.position().add(0, target.getBbHeight() * 0.6, 0).subtract(muzzle).normalize();
        face(target);
        anim("fire");
        if (weapon != null) sai.slitmod.rpg.Rpg.used(sp, weapon);
        ModProjectile.fire(sl, sp, ModProjectile.Kind.BULLET, muzzle.add(dir.scale(0.5)), dir.scale(2.4), damage);
        Fx.sound(sl, muzzle, SoundEvents.FIREWORK_ROCKET_BLAST, 0.35f, 1.9f);
        if (overcharge > 0) // overcharged shots leave a spark trail
            Fx.line(sl, Fx.SPARK, muzzle, target.position().add(0, 1, 0), 0.6);
    }

    private void finish(ServerLevel sl) {
        Vec3 at = position();
        // The blast needs the owner online in this level. Otherwise the decoy just puffs like any
        // other ending prop.
        if (kind == Kind.DECOY && owner != null && sl.getPlayerByUUID(owner) instanceof ServerPlayer sp) {
            Fx.burst(sl, Fx.BOOM, at.add(0, 0.8, 0), 2, 0.5, 0);
            FxEntity.ring(sl, at, blast, "gold");
            Fx.sound(sl, at, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 0.9f, 1.3f);
            if (weapon != null) Rpg.used(sp, weapon);
            for (net.minecraft.world.entity.LivingEntity e : Combat.foes(sl, sp, at, blast)) {
                Arsenal.hit(sl, sp, e, damage);
                if (weapon != null) Combat.afflict(sl, sp, e, weapon.elem, 2);
                Fx.knock(e, at, 0.8, 0.35);
            }
        } else {
            Fx.burst(sl, Fx.PUFF, at.add(0, 0.6, 0), 12, 0.3, 0.03);
        }
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Only a hive with hp left, hit by a player, takes damage. A hive whose hp was never set
        // through hp() has 0 and can't be hurt.
        if (kind == Kind.HIVE && !spent && hp > 0
                && source.getEntity() instanceof ServerPlayer sp) {
            // Every hit costs at least 1 hp and fractions are dropped: 3.7 damage takes 3, and 0.5
            // takes 1.
            hp -= (int) Math.max(1, amount);
            anim("hurt");
            Fx.burst(level, Fx.dust(0xD85AD0, 1.4f), position().add(0, 1.2, 0), 8, 0.6, 0.03);
            Fx.sound(level, position(), net.minecraft.sounds.SoundEvents.SLIME_SQUISH, 1, 0.6f);
            sp.sendOverlayMessage(Component.literal("Hive: " + Math.max(0, hp))
                    .withStyle(s -> s.withColor(0xD85AD0)));
            if (hp <= 0) {
                // The hive stays 20 more ticks for its burst, then finish removes it.
                spend("burst", 20);
                Expedition run = Expedition.byId(this.run);
                if (run != null) run.hiveDown(sp, this);
            }
            return true;
        }
        // Returning false refuses the hit, so every other prop, and a spent hive, take no damage.
        return false; // props otherwise take no damage
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Props never despawn by distance.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false; // NPCs and props hold their ground
    }

    @Override
    protected void doPush(Entity entity) {
        // Props don't push others either.
    }

    @Override
    public boolean canUsePortal(boolean allowVehicles) {
        // Props stay in their dimension.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putLong("Run", run);
        out.putInt("Site", site);
        out.putInt("Life", life);
        out.putBoolean("Spent", spent);
        out.putInt("Hp", hp);
        // The post is written only when set, and the loader checks PostY to tell.
        if (post != null) {
            out.putInt("PostX", post.getX());
            out.putInt("PostY", post.getY());
            out.putInt("PostZ", post.getZ());
            out.putFloat("PostYaw", postYaw);
        }
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput in) {
        super.readAdditionalSaveData(in);
        run = in.getLongOr("Run", 0L);
        site = in.getIntOr("Site", -1);
        life = in.getIntOr("Life", -1);
        spent = in.getBooleanOr("Spent", false);
        hp = in.getIntOr("Hp", 0);
        // PostY doubles as the flag that a post was saved. Integer.MIN_VALUE means none, and post
        // stays null.
        int py = in.getIntOr("PostY", Integer.MIN_VALUE);
        if (py != Integer.MIN_VALUE) {
            post = new net.minecraft.core.BlockPos(in.getIntOr("PostX", 0),
                    py, in.getIntOr("PostZ", 0));
            postYaw = in.getFloatOr("PostYaw", 0);
        }
        // Owner, weapon, damage and blast are never written to the save, so after a reload a
        // turret or decoy ends on its next tick, and a decoy with no owner only puffs away.
        if (kind == Kind.TURRET || kind == Kind.DECOY)
            life = 1; // turrets and decoys end on the next tick after a reload
    }

    /** Idle people within range. */
    public java.util.List<Prop> neighbours(double range) {
        // Only idle people are returned, never itself.
        return level().getEntitiesOfClass(Prop.class, getBoundingBox().inflate(range),
                o -> o != this && o.kind.person() && o.idle());
    }
}
