/*
 * Bbk is a flying boss. It steers itself each tick and runs a state machine on the inherited state
 * and timer. BossEntity calls fight every tick with a valid foe. HOVER circles that foe and then
 * picks an attack. CLAW, CARDS and BOX each strike and return to HOVER. TANK calls startTank and
 * moves to WATCH. The fields decoys, tank, tanked and post are set by startTank and cleared by
 * endTank. endTank is reached from WATCH, from a player's hit, on death, or when the boss leaves.
 */
package sai.slitmod.entity.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.BbkDecoy;
import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * BBK — a flying boss that circles the player and attacks with a claw, thrown cards and a lobbed box.
 *
 * <h3>The tank</h3>
 * He drops a Fish Tank on a player and appears at one of three spots around them; the other two get
 * decoys. A player's hit on him shatters the tank; otherwise it ends when the effect wears off.
 */
public class Bbk extends BossEntity {

    /**
     * The state values double as attack ids for pick, so lastAttack is compared against them;
     * WATCH is handled by the default branch.
     */
    private static final int HOVER = 0;
    private static final int CLAW = 1;
    private static final int CARDS = 2;
    private static final int BOX = 3;
    private static final int TANK = 4;
    private static final int WATCH = 5;

    /**
     * Filled by startTank; endTank poofs each decoy and empties the list.
     */
    private final List<BbkDecoy> decoys = new ArrayList<>();
    private FxEntity tank;
    /**
     * Non-null while a tank is running; HOVER checks it to forbid a second TANK, and hurtServer
     * checks it before shattering.
     */
    private ServerPlayer tanked;
    /**
     * The spot taken in startTank, which WATCH hovers around.
     */
    private Vec3 post = Vec3.ZERO;

    public Bbk(EntityType<? extends Bbk> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE, 0x5AA0FF);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributes() {
        // 340 health, 8 armour, 0.3 movement speed.
        return BossEntity.attrs(340, 8, 0.3);
    }

    @Override
    protected void begin(ServerLevel level, ServerPlayer foe) {
        setNoGravity(true);
        say("...");
    }

    /** Custom flight: steer toward a spot at a capped speed, coasting with momentum. */
    private void drift(Vec3 spot, double speed) {
        Vec3 want = spot.subtract(position());
        double d = want.length();
        // Speed is capped at 15% of the distance, so he slows on arrival: at d=2 with speed 0.32,
        // min(0.32, 0.3) gives a wanted velocity of 0.3; closer than 0.05 he wants none.
        Vec3 v = d < 0.05 ? Vec3.ZERO : want.scale(Math.min(speed, d * 0.15) / d);
        // Keeps 80% of the old motion and adds 20% of the wanted one, so velocity settles at the
        // wanted value; a wanted zero makes motion decay by 0.8 per tick.
        setDeltaMovement(getDeltaMovement().scale(0.8).add(v.scale(0.2)));
    }

    /** A spot on a circle around the player at the given angle and distance. */
    private Vec3 beside(ServerPlayer p, double angle, double distance) {
        // Angle in radians from +x toward +z; the spot sits 1.1 above the player's feet.
        return new Vec3(p.getX() + Math.cos(angle) * distance,
                p.getY() + 1.1, p.getZ() + Math.sin(angle) * distance);
    }

    @Override
    protected void fight(ServerLevel level, ServerPlayer p) {
        boolean rage = enraged();
        face(p);

        switch (state) {
            case HOVER -> {
                // Turns 0.012 rad per tick, a full lap in about 524 ticks; the entity id offsets
                // the starting angle.
                double a = tickCount * 0.012 + getId();
                // Bobs ±0.3 blocks while circling at 6.5 blocks.
                drift(beside(p, a, 6.5).add(0, Math.sin(tickCount * 0.08) * 0.3, 0), rage ? 0.42 : 0.32);
                // Since timer is 1 on the first tick after next(), he hovers 67 ticks calm or 47
                // enraged.
                if (timer > (rage ? 46 : 66)) {
                    // No new tank while one is still up.
                    next(tanked == null ? pick(CLAW, CARDS, BOX, TANK) : pick(CLAW, CARDS, BOX));
                }
            }
            case CLAW -> {
                // Passing his own position with speed 0 makes him coast to a halt.
                drift(position(), 0);
                if (timer == 1) {
                    anim("claw");
                    Fx.sound(level, p.position(), SoundEvents.CHAIN_PLACE, 1.5F, 0.6F);
                }
                // The claw drops 8 ticks after the animation starts.
                if (timer == 8) claw(level, p);
                if (timer > 44) next(HOVER);
            }
            case CARDS -> {
                // A fan of three cards every 14 ticks.
                drift(position(), 0);
                // Volleys fire at timer 6, 20, 34 and 48, so he throws three volleys calm (ends at
                // 41) and four enraged (ends at 55).
                int cycle = timer % 14;
                if (cycle == 1) anim("cards");
                if (cycle == 6) {
                    Vec3 from = chest();
                    Vec3 at = aim(p, from, 6);
                    for (int i = -1; i <= 1; i++) {
                        // Offsets of -0.16, 0 and 0.16 rad rotate the aim about the vertical axis,
                        // keeping its y.
                        double s = i * 0.16;
                        Vec3 d = new Vec3(at.x * Math.cos(s) - at.z * Math.sin(s), at.y,
                                at.x * Math.sin(s) + at.z * Math.cos(s));
                        // 1.25 blocks per tick, 6 damage each.
                        shoot(level, ModProjectile.Kind.CARD, from, d.scale(1.25), 6);
                    }
                    Fx.sound(level, position(), SoundEvents.BOOK_PAGE_TURN, 1.2F, 1.5F);
                }
                if (timer >= (rage ? 55 : 41)) next(HOVER);
            }
            case BOX -> {
                // A box lobbed from above his head.
                drift(position(), 0);
                if (timer == 1) anim("box");
                if (timer == 10) {
                    // Launched 3 blocks above his feet, leading the target by 8 ticks, with 0.12
                    // extra lift for an arc; 4 damage.
                    Vec3 from = position().add(0, 3.0, 0);
                    shoot(level, ModProjectile.Kind.BOX, from, aim(p, from, 8).scale(1.15).add(0, 0.12, 0), 4);
                    Fx.sound(level, position(), SoundEvents.SNOWBALL_THROW, 1.0F, 0.5F);
                }
                if (timer > 30) next(HOVER);
            }
            case TANK -> {
                drift(position(), 0);
                if (timer == 1) anim("tank");
                if (timer == 12) {
                    startTank(level, p);
                    // Switching here means TANK never needs its own return to HOVER.
                    next(WATCH);
                }
            }
            default -> {
                // Linger at the post until the tank ends or runs out of time.
                drift(post.add(0, Math.sin(tickCount * 0.08) * 0.3, 0), 0.5);
                // The effect lasts 400 ticks, so it usually ends first; the 420-tick limit is a
                // backstop.
                if (tanked == null || !tanked.isAlive() || !tanked.hasEffect(ModEffects.FISH_TANK) || timer > 420) {
                    // Not smashed, so there is no glass sound or shatter message.
                    endTank(level, false);
                    next(HOVER);
                }
            }
        }
    }

    /**
     * Drops a claw over the player's spot. If they are still under it when it closes, it grabs them,
     * lifts them up, then slams them back down.
     */
    private void claw(ServerLevel level, ServerPlayer p) {
        // The spot is fixed when the claw drops, so moving away dodges it.
        Vec3 spot = p.position();
        FxEntity.spawn(level, "fx_claw", "grab", spot.add(0, 2.3, 0), 0, 42);
        Later.in(level, 8, () -> {
            // The horizontal check uses the player's own Y, so only x and z count (radius 1.7);
            // height is limited separately to 3 blocks.
            if (!isAlive() || !p.isAlive() || p.distanceToSqr(spot.x, p.getY(), spot.z) > 1.7 * 1.7
                    || Math.abs(p.getY() - spot.y) > 3) return;
            p.hurtServer(level, hit(), 5);
            Fx.sound(level, spot, SoundEvents.IRON_GOLEM_ATTACK, 1f, 0.6f);
            Later.every(level, 24, t -> {
                if (!p.isAlive()) return;
                if (t < 20) {
                    // The hold height climbs 0.22 per step up to 3.2, reached near t=15; each step
                    // closes 40% of the horizontal gap and 50% of the vertical one.
                    double hold = spot.y + Math.min(3.2, t * 0.22);
                    Fx.setMotion(p, new Vec3((spot.x - p.getX()) * 0.4, (hold - p.getY()) * 0.5,
                            (spot.z - p.getZ()) * 0.4));
                    // Cleared while held so the lift builds no fall distance.
                    p.fallDistance = 0;
                } else if (t == 20) {
                    Fx.setMotion(p, new Vec3(0, -1.6, 0));
                } else if (t == 23) {
                    // Cleared again before the slam, so the hit is the fixed 10 damage below.
                    p.fallDistance = 0;
                    p.hurtServer(level, hit(), 10);
                    FxEntity.ring(level, p.position(), 3, "blue");
                    Fx.burst(level, Fx.dust(0x9AA0AE, 1.6F), p.position(), 20, 0.8, 0.02);
                    Fx.sound(level, p.position(), SoundEvents.ANVIL_LAND, 0.8F, 0.7F);
                }
            });
        });
    }

    private void startTank(ServerLevel level, ServerPlayer p) {
        tanked = p;
        // 20 * 20 = 400 ticks at amplifier 0.
        p.addEffect(new MobEffectInstance(ModEffects.FISH_TANK, 20 * 20, 0));
        // Its 400-tick life matches the effect; it follows the player at the same 1.3 offset.
        tank = FxEntity.spawn(level, "fx_tank", "", p.position().add(0, 1.3, 0), 0, 400).follow(p, 1.3);
        Fx.sound(level, p.position(), SoundEvents.GENERIC_SPLASH, 1.2F, 1.2F);

        // Tell every player nearby.
        for (ServerPlayer sp : level.players()) if (sp.distanceToSqr(this) < 64 * 64) {
            sp.sendSystemMessage(Component.literal("Three of them... which one is real?")
                    .withStyle(s -> s.withColor(0x5AA0FF)));
        }

        // Three spots around the player: he takes one at random, decoys fill the others.
        double start = random.nextDouble() * Math.PI * 2;
        int real = random.nextInt(3);
        for (int i = 0; i < 3; i++) {
            Vec3 at = beside(p, start + i * Math.PI * 2 / 3, 6);
            Fx.burst(level, Fx.dust(0x5AA0FF, 1.6F), at.add(0, 1, 0), 20, 0.5, 0.02);
            if (i == real) {
                post = at;
                teleportTo(at.x, at.y, at.z);
                setDeltaMovement(Vec3.ZERO);
            } else {
                BbkDecoy d = ModEntities.BBK_DECOY.get().create(level, EntitySpawnReason.TRIGGERED);
                // create can return null; that decoy is then skipped.
                if (d != null) {
                    d.snapTo(at.x, at.y, at.z, 0, 0);
                    d.watch(p, this);
                    level.addFreshEntity(d);
                    decoys.add(d);
                }
            }
        }
    }

    private void endTank(ServerLevel level, boolean smashed) {
        if (tanked != null) {
            // Removed even when ending unsmashed, so a timed-out WATCH also strips the effect.
            tanked.removeEffect(ModEffects.FISH_TANK);
            if (smashed) {
                Fx.sound(level, tanked.position(), SoundEvents.GLASS_BREAK, 1.5F, 0.8F);
                Fx.burst(level, Fx.dust(0x9AD4FF, 1.4F), tanked.position().add(0, 1.6, 0), 30, 0.5, 0.1);
                for (ServerPlayer sp : level.players()) if (sp.distanceToSqr(this) < 64 * 64) {
                    sp.sendSystemMessage(Component.literal("The tank shatters!")
                            .withStyle(s -> s.withColor(0x5AA0FF)));
                }
            }
        }
        if (tank != null) tank.discard();
        for (BbkDecoy d : decoys) d.poof();
        decoys.clear();
        tank = null;
        // With the fields nulled and the list empty, a repeat call does nothing.
        tanked = null;
    }

    // ---- Damage and removal ----------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // super runs first, so the base invulnerability window can reject the hit before it
        // shatters anything.
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && tanked != null && source.getEntity() instanceof ServerPlayer) {
            // A player landing a hit on him shatters the tank.
            endTank(level, true);
            // Leaves WATCH at once and resets the timer.
            next(HOVER);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Dying counts as smashed, so nearby players see the shatter message.
        if (level() instanceof ServerLevel level) endTank(level, true);
    }

    @Override
    protected void leave(ServerLevel level) { endTank(level, false); super.leave(level); }

    @Override
    protected String lastWords() { return "...smile."; }
}
