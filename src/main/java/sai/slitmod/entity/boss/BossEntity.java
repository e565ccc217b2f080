package sai.slitmod.entity.boss;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.GeoMob;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * Shared machinery for the mod's bosses.
 *
 * <p>Handles the boss bar, picking the nearest valid player as the foe and the state timer; a subclass
 * overrides {@link #fight(ServerLevel, ServerPlayer)} with its attacks.
 *
 * <p>The foe is re-picked every 10 ticks, or at once when the current one is no longer valid.
 */
public abstract class BossEntity extends GeoMob implements Enemy {

    /**
     * Shown to each player as they start tracking the boss and hidden as they stop.
     */
    protected final ServerBossEvent bar;
    /**
     * What each value means is up to the subclass. next() sets it and resets timer.
     */
    protected int state;
    /**
     * Counts ticks that had a foe. It goes up before fight(), so a state's first tick sees 1.
     */
    protected int timer;
    /**
     * The only field that is saved. state, timer, foe and begun start over on reload, so begin()
     * runs again.
     */
    protected int phase = 1;
    /** The last attack picked, so the next pick isn't the same one again. */
    protected int lastAttack = -1;
    /** Ticks during which damage is ignored unless it bypasses invulnerability. */
    protected int invul;
    protected ServerPlayer foe;
    /** Ticks without a foe; after 500 the boss leaves. */
    private int lonely;

    private final int voice;
    private boolean begun;

    protected BossEntity(EntityType<? extends BossEntity> type, Level level, BossEvent.BossBarColor colour, int voiceColour) {
        super(type, level);
        bar = new ServerBossEvent(UUID.randomUUID(), getDisplayName(), colour, BossEvent.BossBarOverlay.PROGRESS);
        voice = voiceColour;
        xpReward = 150;
        // Never despawns, and removeWhenFarAway below agrees.
        setPersistenceRequired();
    }

    /** Base attributes for a boss with the given health, armour and speed. */
    public static AttributeSupplier.Builder attrs(
            double health, double armour, double speed) {
        // Knockback resistance 1.0 cancels knockback entirely.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.ARMOR, armour)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48)
                .add(Attributes.ATTACK_DAMAGE, 8)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    /** The fight. {@code foe} is always a live, in-range player. */
    protected abstract void fight(ServerLevel level, ServerPlayer foe);

    /** Called once, the first time a foe is found, before the first {@code fight()} call. */
    protected void begin(ServerLevel level, ServerPlayer foe) {}

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        bar.setProgress(getHealth() / getMaxHealth());
        if (invul > 0) invul--;

        // Re-picking every 10 ticks switches to a closer player even while the current foe is
        // still valid.
        if (tickCount % 10 == 0 || foe == null || !valid(foe)) foe = nearestFoe(level);
        if (foe == null) {
            getNavigation().stop();
            // Returns before timer and fight, so the fight is frozen while no foe is found. After
            // 501 lonely ticks in a row the boss leaves.
            if (++lonely > 500) leave(level);
            return;
        }
        // Any foe resets the count, so the 500 ticks must be in a row.
        lonely = 0;

        if (!begun) {
            begun = true;
            begin(level, foe);
        }
        timer++;
        fight(level, foe);
    }

    private boolean valid(ServerPlayer p) {
        // Range 56 here, but nearestFoe only picks within 44: a foe is taken within 44 blocks and
        // kept out to 56.
        return p.isAlive() && !p.isCreative() && !p.isSpectator()
                && p.level() == level() && p.distanceToSqr(this) < 56 * 56;
    }

    private ServerPlayer nearestFoe(ServerLevel level) {
        ServerPlayer best = null;
        // Squared distances throughout. Starting at 44 squared means players beyond 44 blocks are
        // never picked.
        double bestD = 44 * 44;
        for (ServerPlayer p : level.players()) {
            double d = p.distanceToSqr(this);
            // `< bestD`, not `<=`: ties go to whoever the list hands over first.
            if (valid(p) && d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /** Vanish in a puff of smoke. */
    protected void leave(ServerLevel level) {
        Fx.burst(level, Fx.SMOKE, position().add(0, 1, 0), 40, 0.5, 0.05);
        discard();
    }

    protected void next(int newState) { state = newState; timer = 0; }

    /** Pick an attack, never repeating the last one unless it is the only option. */
    protected int pick(int... options) {
        // Needs at least one option. lastAttack is set even when the only option forces a repeat.
        int choice;
        do {
            choice = options[random.nextInt(options.length)];
        } while (choice == lastAttack && options.length > 1);
        lastAttack = choice;
        return choice;
    }

    // ---- Helpers -----------------------------------------------------------------------

    public boolean enraged() { return getHealth() < getMaxHealth() * 0.5F; }

    /** Turn body and head straight at a target. */
    protected void face(LivingEntity target) {
        getLookControl().setLookAt(target, 60, 60);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // atan2 measures from +X. Subtracting 90 turns it into yaw, where 0 faces +Z: a target
        // along +Z gives 90 - 90 = 0, and one along +X gives -90.
        float yaw = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /** Step toward a target while hunting. */
    protected void walkTo(LivingEntity target, double speed) {
        getNavigation().moveTo(target, speed);
    }

    /** Stop walking and halve horizontal momentum, keeping vertical. */
    protected void halt() {
        getNavigation().stop();
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * 0.5, v.y, v.z * 0.5);
    }

    /** Horizontal heading toward a target. */
    protected Vec3 toward(LivingEntity target) {
        return Fx.flat(target.position().subtract(position()));
    }

    /** Launch: horizontal along {@code dir} at {@code speed}, {@code up} vertical. Replaces whatever
     * momentum existed. */
    protected void dash(Vec3 dir, double speed, double up) {
        setDeltaMovement(dir.x * speed, up, dir.z * speed);
        // Flags the velocity for sending to clients, so the launch shows at once.
        needsSync = true;
    }

    protected double dist(LivingEntity target) { return distanceTo(target); }

    protected DamageSource hit() { return damageSources().mobAttack(this); }

    /** A melee swing: damage players within {@code reach} of the body. */
    protected boolean touch(ServerLevel level, double reach, float damage, double knock, double up) {
        // Measured from mid-height, with half the body width added so reach counts from the body's
        // edge.
        return strike(level, position().add(0, getBbHeight() * 0.5, 0), reach + getBbWidth() * 0.5,
                damage, knock, up);
    }

    /** A blow landing at a point, hurting players in the radius; knockback only if knock or up is set. */
    protected boolean strike(ServerLevel level, Vec3 at, double radius, float damage, double knock, double up) {
        boolean any = false;
        for (LivingEntity e : Fx.around(level, at, radius,
                x -> x instanceof Player p && !p.isCreative() && !p.isSpectator())) {
            if (e.hurtServer(level, hit(), damage)) {
                any = true;
                // Knockback is given only to those the hit actually hurt.
                if (knock != 0 || up != 0) Fx.knock(e, position(), knock, up);
            }
        }
        return any;
    }

    /** Fire a projectile from {@code from} with velocity {@code velocity}, owned by this boss. */
    protected ModProjectile shoot(ServerLevel level, ModProjectile.Kind kind, Vec3 from, Vec3 velocity, float damage) {
        return ModProjectile.fire(level, this, kind, from, velocity, damage);
    }

    /**
     * After {@code delay} ticks, raises a model from the ground found near {@code nearY} at (x, z), lasting
     * 24 ticks, and deals {@code damage} to players on it 3 ticks later.
     */
    protected void erupt(ServerLevel level, String model, double x, double nearY, double z, int delay, float damage) {
        Later.in(level, delay, () -> {
            Double y = Oculaspora.groundY(level, x, nearY, z);
            // No ground found, or the boss is dead by then: nothing spawns.
            if (y == null || !isAlive()) return;
            Vec3 at = new Vec3(x, y, z);
            FxEntity.spawn(level, model, "erupt", at, random.nextFloat() * 360, 24);
            Fx.sound(level, at, SoundEvents.STONE_BREAK, 0.7F, 1.5F);
            // Checks again that the boss is alive before the delayed hit.
            Later.in(level, 3, () -> { if (isAlive()) strike(level, at.add(0, 0.6, 0), 1.2, damage, 0.2, 0.55); });
        });
    }

    /** The chest, for projectiles to leave from. */
    protected Vec3 chest() { return position().add(0, getBbHeight() * 0.65, 0); }

    /** Aim from {@code from} at a target's torso with a touch of lead, normalised — a projectile wants
     * a direction, not a speed. */
    protected Vec3 aim(LivingEntity target, Vec3 from, double lead) {
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0)
                .add(target.getDeltaMovement().scale(lead));
        // Lead is a number of ticks of the target's motion added to its torso.
        return to.subtract(from).normalize();
    }

    /** Send a chat line from this boss to players within 64 blocks. */
    public void say(String text) {
        if (!(level() instanceof ServerLevel level)) return;
        Component msg = Component.empty()
                .append(Component.literal(getName().getString() + ": ")
                        .withStyle(s -> s.withColor(voice).withBold(true)))
                .append(Component.literal(text).withStyle(s -> s.withColor(0xE8E8E8)));
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(this) < 64 * 64) p.sendSystemMessage(msg);
    }

    /** Show a title and subtitle to players within 64 blocks. */
    protected void banner(String title, String subtitle, int colour) {
        if (!(level() instanceof ServerLevel level)) return;
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(this) < 64 * 64) {
            Fx.title(p, Component.literal(title).withStyle(s -> s.withColor(colour).withBold(true)),
                    Component.literal(subtitle).withStyle(s -> s.withColor(colour)), 5, 50, 15);
        }
    }

    /** A particle puff at the body's centre. */
    protected void puff(ServerLevel level, ParticleOptions p, int count) {
        Fx.burst(level, p, position().add(0, getBbHeight() * 0.5, 0), count, getBbWidth() * 0.6, 0.05);
    }

    /** Teleport to a random open spot on a ring around the target, trying up to 8 times. */
    protected void stepNear(ServerLevel level, LivingEntity target, double distance) {
        for (int i = 0; i < 8; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double x = target.getX() + Math.cos(a) * distance;
            double z = target.getZ() + Math.sin(a) * distance;
            BlockPos at = BlockPos.containing(x, target.getY(), z);
            // Feet and head blocks must both be air, checked only at the target's Y.
            if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()) {
                teleportTo(x, target.getY(), z);
                setDeltaMovement(Vec3.ZERO);
                return;
            }
        }
        teleportTo(target.getX(), target.getY(), target.getZ()); // fall back to on top of them
    }

    // ---- Plumbing ----------------------------------------------------------------------

    /** Ignore damage while {@code invul} runs, unless it bypasses invulnerability. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // invul is counted down in customServerAiStep.
        if (invul > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, damage);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel level) {
            Fx.sound(level, position(), SoundEvents.WITHER_DEATH, 0.6F, 1.3F);
            Fx.burst(level, Fx.BOOM, position().add(0, 1, 0), 6, 0.6, 0);
            String last = lastWords();
            // null is allowed and means the boss says nothing.
            if (last != null) say(last);
        }
    }

    /** What the boss says on death, or null to say nothing. */
    protected String lastWords() { return null; }

    public boolean removeWhenFarAway(double d) { return false; }

    /** Bosses take no fall damage. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    /** Bosses can't be pushed. */
    @Override
    public boolean isPushable() { return false; }

    /** Bosses never use portals. */
    @Override
    public boolean canUsePortal(boolean ignorePassenger) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only phase is saved.
        output.putInt("BossPhase", phase);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        phase = input.getIntOr("BossPhase", 1);
    }
}
