/*
 * Drives a walking boss through a tick-by-tick state machine: fight reads the shared state and
 * timer fields, runs one case, and calls next to move on once a timer threshold is reached. WALK
 * picks the next attack by distance, TONGUE and SPORES return straight to WALK, and CHARGE and the
 * jump landing pass through RECOVER (the default case) first. The enraged flag is read again each
 * tick and changes speeds, volley sizes, spike arm counts and how long WALK and RECOVER last.
 */
package sai.slitmod.entity.boss;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;

/**
 * OCULASPORA — a walking eye-pod boss.
 *
 * <ul>
 *   <li>WALK — lumbers toward you, hurting on contact.</li>
 *   <li>CHARGE — a wind-up, then a straight charge that stops at walls.</li>
 *   <li>TONGUE — flicks a tongue that drags you close.</li>
 *   <li>SPORES — a burst of spores lobbed in random directions.</li>
 *   <li>JUMP — leaps toward you, then slams down raising lines of spore spikes.</li>
 * </ul>
 * <em>Enraged:</em> the iris turns red, it moves faster, more spores and spike lines.
 */
public class Oculaspora extends BossEntity {
    private static final int WALK = 0, CHARGE_WIND = 1, CHARGE = 2, TONGUE = 3, SPORES = 4, JUMP_WIND = 5, AIR = 6, RECOVER = 7;

    /**
     * Fixed when the wind-up ends, so the charge keeps going straight even if the target moves.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    /**
     * One-shot flag so the enrage roar and chat message happen only on the first enraged tick.
     */
    private boolean announced;

    public Oculaspora(EntityType<? extends Oculaspora> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PINK, 0xD85AD0);
        groups("iris");
    }

    public static AttributeSupplier.Builder attributes() { return attrs(260, 6, 0.26); }

    @Override
    protected void fight(ServerLevel level, ServerPlayer target) {
        boolean r = enraged();
        // Speed multiplier shared by walking and the charge dash, so enraged movement is 30%
        // faster.
        double sp = r ? 1.3 : 1.0;
        if (r && !announced) {
            announced = true;
            Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.4f, 0.6f);
            for (ServerPlayer p : level.players()) {
                // Compared as squared distance, so only players within 64 blocks get the message.
                if (p.distanceToSqr(this) < 64 * 64)
                    p.sendSystemMessage(Component.literal("The Oculaspora's eye burns red!").withStyle(s -> s.withColor(0xAF4BFF)));
            }
        }
        // Rebuilt every tick from enrage and state, so the red iris appears as soon as enrage
        // starts and the tongue group shows only while in TONGUE.
        groups((r ? "iris_red" : "iris") + (state == TONGUE ? " tongue" : ""));

        switch (state) {
            case WALK -> {
                face(target);
                walkTo(target, sp);
                if (timer % 10 == 0) touch(level, 0.5, 7, 0.6, 0.2);
                if (timer > (r ? 50 : 72)) {
                    double d = dist(target);
                    // Beyond 11 blocks the tongue is twice as likely as the jump, since both reach
                    // a distant target; closer in, charge, spores and jump are equally weighted.
                    next(d > 11 ? pick(TONGUE, TONGUE, JUMP_WIND) : pick(CHARGE_WIND, SPORES, JUMP_WIND));
                }
            }
            case CHARGE_WIND -> {
                halt();
                face(target);
                if (timer == 1) { anim("crouch"); Fx.sound(level, position(), SoundEvents.SPIDER_AMBIENT, 1.5f, 0.5f); }
                // The direction is read once here and stored, which is what makes the charge
                // unable to steer.
                if (timer >= 22) { chargeDir = toward(target); next(CHARGE); anim("charge"); }
            }
            case CHARGE -> {
                dash(chargeDir, 0.82 * sp, getDeltaMovement().y);
                touch(level, 0.7, 11, 1.2, 0.4);
                if (timer % 2 == 0) Fx.burst(level, Fx.dust(0xD85AD0, 1.6f), position().add(0, 0.4, 0), 4, 0.8, 0);
                // The timer > 3 guard ignores a wall contact during the first ticks of the charge;
                // otherwise the run ends after 26 ticks.
                if (timer > 26 || (horizontalCollision && timer > 3)) { next(RECOVER); anim(""); }
            }
            case TONGUE -> {
                halt();
                face(target);
                if (timer == 1) { anim("tongue"); Fx.sound(level, position(), SoundEvents.FROG_TONGUE, 2f, 0.5f); }
                // The tongue fires once, on tick 12, and only reaches targets closer than 22
                // blocks.
                if (timer == 12 && dist(target) < 22) {
                    Vec3 mouth = position().add(0, 0.9, 0);
                    Fx.line(level, Fx.dust(0xD85A7A, 1.8f), mouth, target.position().add(0, 1, 0), 0.4);
                    // The pull is applied only when the hit lands: horizontal speed is 1.7 along
                    // the line from target to mouth, and the upward speed is a fixed 0.45.
                    if (target.hurtServer(level, hit(), 6f)) {
                        Vec3 pull = mouth.subtract(target.position()).normalize();
                        Fx.setMotion(target, new Vec3(pull.x * 1.7, 0.45, pull.z * 1.7));
                    }
                }
                if (timer > 34) { next(WALK); anim(""); }
            }
            case SPORES -> {
                halt();
                face(target);
                if (timer == 1) { anim("roar"); Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1f, 1.4f); }
                if (timer == 14) {
                    // Each spore gets a random heading on the horizontal circle, with horizontal
                    // speed 0.3 and upward speed 0.25.
                    int volley = r ? 5 : 3;
                    for (int i = 0; i < volley; i++) {
                        double a = random.nextDouble() * Math.PI * 2;
                        shoot(level, ModProjectile.Kind.SPORE, position().add(0, 2.4, 0),
                                new Vec3(Math.cos(a) * 0.3, 0.25, Math.sin(a) * 0.3), 5f);
                    }
                    Fx.burst(level, Fx.dust(0xD85AD0, 2f), position().add(0, 2.4, 0), 30, 1.2, 0.02);
                }
                if (timer > 36) { next(WALK); anim(""); }
            }
            case JUMP_WIND -> {
                halt();
                face(target);
                if (timer == 1) anim("crouch");
                if (timer >= 16) {
                    // Horizontal distance, measured at the boss's own height.
                    double dd = Math.sqrt(distanceToSqr(target.getX(), getY(), target.getZ()));
                    // Launch speed grows with distance and is capped at 1.5: at 13 blocks it is
                    // 0.3 + 1 = 1.3, and from about 15.6 blocks on it stays at 1.5.
                    dash(toward(target), Math.min(1.5, 0.3 + dd / 13), 0.95);
                    Fx.sound(level, position(), SoundEvents.RAVAGER_STEP, 1.5f, 0.6f);
                    next(AIR); anim("air");
                }
            }
            case AIR -> {
                // Ground contact counts only after tick 6, so the launch tick does not register as
                // a landing; 60 ticks is a fallback if it never lands.
                if ((timer > 6 && onGround()) || timer > 60) {
                    anim("slam");
                    Fx.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 0.6f);
                    Fx.burst(level, Fx.dust(0xD85AD0, 2.4f), position().add(0, 0.3, 0), 40, 2.0, 0.02);
                    FxEntity.ring(level, position(), 4.5, "pink");
                    strike(level, position(), 3.6, 10, 0.9, 0.5);
                    spikes(level, r ? 12 : 8);
                    next(RECOVER);
                }
            }
            default -> {
                halt();
                if (timer > (r ? 14 : 24)) { next(WALK); anim(""); }
            }
        }
    }

    /**
     * Lays out arms evenly spaced rays (8 arms gives 45 degrees apart), each with 8 eruption
     * points from 3.0 to 13.15 blocks out; the fifth erupt argument rises by 2 per step, from 0 to
     * 14.
     */
    private void spikes(ServerLevel level, int arms) {
        Vec3 c = position();
        for (int a = 0; a < arms; a++) {
            double ang = a * Math.PI * 2 / arms;
            for (int d = 0; d < 8; d++) {
                double dist = 3.0 + d * 1.45;
                erupt(level, "fx_spore_spikes", c.x + Math.cos(ang) * dist, c.y, c.z + Math.sin(ang) * dist, d * 2, 6f);
            }
        }
    }

    /**
     * Starts two blocks above ref and walks down at most 7 blocks, returning the Y of the first
     * block with no collision shape that sits on one with a collision shape, or null if none is
     * found. For example, with ref 64.0 and solid ground at 63, it checks 66, then 65, then 64,
     * and returns 64.
     */
    public static Double groundY(ServerLevel level, double x, double ref, double z) {
        BlockPos p = BlockPos.containing(x, ref + 2, z);
        for (int i = 0; i < 7; i++) {
            BlockPos below = p.below();
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && !level.getBlockState(below).getCollisionShape(level, below).isEmpty())
                return (double) p.getY();
            p = below;
        }
        return null;
    }
}
