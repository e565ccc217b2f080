/*
 * Runs a time-themed boss as a tick-driven state machine whose fight method records a 100-tick
 * ring of positions and health every tick before dispatching on state. STALK reads that ring to
 * trigger REWIND, which teleports back to the oldest snapshot and heals part of the loss unless
 * hurtServer tallies enough damage meanwhile to force STAGGER. The other attacks are a repeated
 * thrust combo, a STOP freeze that punishes players who move, a teleport behind the player, a
 * slowing cloud and a ring of bolts; most end in the default REST pause that returns to STALK.
 * Cooldown, combo and STOP bookkeeping persist in fields across states.
 */
package sai.slitmod.entity.boss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.ModProjectile;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;

/**
 * Keeps a per-tick ring of its own positions and health. After losing more than
 * 7% of its health over that history it rewinds to the oldest snapshot; taking
 * more than 14 damage during the rewind makes it stagger instead.
 */
public class Haxbe extends BossEntity {

    /**
     * State codes; REST has no case of its own and is served by the default branch.
     */
    private static final int STALK = 0, THRUST_WIND = 1, THRUST = 2, STOP = 3,
            REWIND = 4, SKIP = 5, FIELD = 6, BOLTS = 7, REST = 8, STAGGER = 9;

    private static final int GREEN = 0x2AF06A;
    private static final int HISTORY = 100; // 5s of ticks

    // rewind ring
    private final Vec3[] pastPos = new Vec3[HISTORY];
    /**
     * Filled in step with pastPos, one slot per fight tick.
     */
    private final float[] pastHealth = new float[HISTORY];
    /**
     * cursor is the next slot to overwrite, which is also the oldest snapshot once the ring is
     * full; filled counts valid slots up to HISTORY and is reset to 0 after a rewind.
     */
    private int cursor, filled;
    /**
     * Player positions captured at STOP tick 14, keyed by UUID; an entry is removed once that
     * player is caught, so each is punished at most once per STOP.
     */
    private final Map<UUID, Vec3> stood = new HashMap<>();
    /**
     * Thrust direction fixed at the end of windup, so the dash does not track the player.
     */
    private Vec3 dir = Vec3.ZERO;
    /**
     * Thrusts done in the current combo; reset before each attack pick and before the SKIP that
     * follows a caught STOP.
     */
    private int combo;
    /**
     * Ticks until a rewind may start: 300 at first, 500 after a rewind, 400 after a stagger.
     */
    private int rewindCooldown = 300;
    /**
     * Damage taken since REWIND began, compared against 14.
     */
    private float rewindDamage;
    /**
     * caught records whether anyone moved during the current STOP; announced makes the enrage line
     * and speed buff happen once.
     */
    private boolean caught, announced;

    public Haxbe(EntityType<? extends Haxbe> t, Level l) {
        super(t, l, BossEvent.BossBarColor.GREEN, GREEN);
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(860, 12.0, 0.30);
    }

    @Override
    protected void begin(ServerLevel level, ServerPlayer foe) {
        say("No need to hurry. I have all the time in the world. You have rather less.");
    }

    @Override
    protected String lastWords() {
        return "...out of... time...";
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource src, float amount) {
        boolean hurt = super.hurtServer(level, src, amount);
        // Counts only damage the superclass reports as applied, and only while rewinding.
        if (hurt && state == REWIND) {
            rewindDamage += amount;
        }
        return hurt;
    }

    @Override
    protected void fight(ServerLevel level, ServerPlayer p) {
        boolean rage = enraged();
        if (rage && !announced) {
            announced = true;
            say("Tick. Tock. Faster, then.");
            addEffect(new MobEffectInstance(MobEffects.SPEED, 12000, 0));
        }

        // Record a snapshot every tick so any rewind has history to undo.
        pastPos[cursor] = position();
        pastHealth[cursor] = getHealth();
        // Writing then advancing leaves cursor on the slot holding the sample from 100 ticks ago
        // once the ring is full.
        cursor = (cursor + 1) % HISTORY;
        filled = Math.min(HISTORY, filled + 1);
        if (rewindCooldown > 0) {
            rewindCooldown--;
        }

        // Computed before the switch, so a state change made this tick shows the clock group from
        // the next tick.
        groups(state == STOP || state == REWIND || state == BOLTS || state == FIELD ? "clock" : "");

        switch (state) {
            case STALK -> {
                face(p);
                walkTo(p, rage ? 1.2 : 1.0);
                if (timer % 10 == 0) {
                    touch(level, 0.4, 6, 0.4, 0.2);
                }

                // rewinds once it has lost over 7% of its health within the recorded history
                if (rewindCooldown == 0 && filled == HISTORY
                        && pastHealth[cursor] - getHealth() > getMaxHealth() * 0.07f) {
                    next(REWIND);
                    // Returns so the attack pick below cannot override the rewind this tick.
                    return;
                }
                if (timer > (rage ? 34 : 54)) {
                    combo = 0;
                    next(pick(THRUST_WIND, STOP, SKIP, FIELD, BOLTS));
                }
            }
            case THRUST_WIND -> {
                halt();
                face(p);
                if (timer == 1) anim("thrust_wind");
                if (timer >= (rage ? 8 : 11)) {
                    dir = toward(p);
                    Fx.sound(level, position(), SoundEvents.TRIDENT_THROW.value(), 1, 1.4f);
                    next(THRUST);
                    anim("thrust");
                }
            }
            case THRUST -> {
                if (timer <= 7) {
                    // Dashes for 7 ticks keeping the current vertical speed, then waits until tick
                    // 14.
                    dash(dir, 1.15, getDeltaMovement().y);
                    touch(level, 1.0, 11, 1.0, 0.3);
                    Fx.burst(level, Fx.dust(GREEN, 1.2f), chest(), 2, 0.3, 0);
                }
                if (timer > 13) {
                    // Chains 2 thrusts, 3 enraged; SKIP enters with combo 0, so its thrust is
                    // followed by another windup.
                    if (++combo < (rage ? 3 : 2)) {
                        next(THRUST_WIND);
                    } else {
                        next(REST);
                        anim("");
                    }
                }
            }
            case STOP -> {
                halt();
                face(p);
                if (timer == 1) {
                    anim("stop");
                    say("STOP.");
                    banner("STOP.", "Don't move.", GREEN);
                    Fx.sound(level, position(), SoundEvents.BELL_BLOCK, 2, 0.6f);
                    stood.clear();
                    caught = false;
                }
                // at tick 14, remember where everyone within 28 blocks is standing
                if (timer == 14) {
                    for (ServerPlayer sp : level.players()) {
                        // Only players within 28 blocks who are neither creative nor spectating
                        // are tracked; players absent at tick 14 are never checked.
                        if (sp.distanceToSqr(this) < 28 * 28 && !sp.isCreative() && !sp.isSpectator()) {
                            stood.put(sp.getUUID(), sp.position());
                        }
                    }
                }
                // anyone who moves before tick 50 is frozen and hurt
                if (timer > 14 && timer < 50) {
                    for (ServerPlayer sp : level.players()) {
                        Vec3 was = stood.get(sp.getUUID());
                        if (was == null) continue;
                        // Moving more than about 0.45 blocks (0.2 squared) from the recorded spot
                        // counts as moving.
                        if (sp.position().distanceToSqr(was) > 0.2) {
                            stood.remove(sp.getUUID());
                            caught = true;
                            sp.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, 70, 0));
                            sp.hurtServer(level, hit(), 8);
                            Fx.sound(level, sp.position(), SoundEvents.BELL_RESONATE, 1.5f, 1.6f);
                            Fx.burst(level, Fx.dust(GREEN, 2.0f), sp.position().add(0, 1, 0), 30, 0.5, 0);
                        } else if (timer % 4 == 0) {
                            Fx.ring(level, Fx.dust(GREEN, 1.0f), was.add(0, 0.1, 0), 0.8, 8);
                        }
                    }
                    // While anyone is caught, the taunt repeats at ticks 15 and 35.
                    if (caught && timer % 20 == 15) {
                        say("YOU MOVED.");
                    }
                }
                if (timer >= 50) {
                    if (caught) {
                        combo = 0;
                        // A caught player is followed at once by a teleport-and-thrust.
                        next(SKIP);
                    } else {
                        say("...Go.");
                        next(REST);
                        anim("");
                    }
                }
            }
            case REWIND -> {
                halt();
                if (timer == 1) {
                    anim("rewind");
                    say("Let's try that again.");
                    rewindDamage = 0;
                    Fx.sound(level, position(), SoundEvents.BEACON_ACTIVATE, 1.5f, 1.8f);
                }
                // shrinking green ring while the rewind charges
                Fx.ring(level, Fx.dust(GREEN, 1.4f), chest(), 2.6 - timer * 0.07, 12);
                if (timer % 5 == 0) {
                    Fx.sound(level, position(), SoundEvents.NOTE_BLOCK_HAT.value(), 1.5f, 2.0f - timer * 0.04f);
                }
                // More than 14 damage before the rewind completes cancels it with the shorter
                // 400-tick cooldown.
                if (rewindDamage > 14) {
                    say("No, no, that's not how this goes!");
                    Fx.sound(level, position(), SoundEvents.GLASS_BREAK, 1.5f, 0.7f);
                    rewindCooldown = 400;
                    next(STAGGER);
                    anim("stagger");
                    return;
                }
                if (timer >= 30) {
                    // Reads the oldest snapshot at cursor, falling back to the current position if
                    // that slot is empty.
                    Vec3 back = pastPos[cursor] != null ? pastPos[cursor] : position();
                    float lost = Math.max(0, pastHealth[cursor] - getHealth());
                    puff(level, Fx.dust(GREEN, 2.5f), 50);
                    teleportTo(back.x, back.y, back.z);
                    // Heals what was lost since the snapshot, capped at 12% of max: with 860 max,
                    // 80 lost heals 80, but 150 lost heals only 103.2.
                    heal(Math.min(lost, getMaxHealth() * 0.12f));
                    puff(level, Fx.dust(GREEN, 2.5f), 50);
                    Fx.sound(level, position(), SoundEvents.BEACON_DEACTIVATE, 1.5f, 1.8f);
                    rewindCooldown = 500;
                    // The next rewind also waits for 100 fresh snapshots, not just the cooldown.
                    filled = 0;
                    next(REST);
                    anim("");
                }
            }
            case SKIP -> {
                if (timer == 1) {
                    puff(level, Fx.dust(GREEN, 2.0f), 30);
                    // Lands 2.6 blocks behind the player along their look direction flattened to
                    // the horizontal, at the player's Y.
                    Vec3 behind = p.position().subtract(
                            p.getLookAngle().multiply(1, 0, 1).normalize().scale(2.6));
                    teleportTo(behind.x, p.getY(), behind.z);
                    puff(level, Fx.dust(GREEN, 2.0f), 30);
                    Fx.sound(level, position(), SoundEvents.ENDERMAN_TELEPORT, 1, 1.6f);
                    face(p);
                    anim("thrust_wind");
                }
                halt();
                if (timer >= 7) {
                    dir = toward(p);
                    next(THRUST);
                    anim("thrust");
                }
            }
            case FIELD -> {
                halt();
                face(p);
                if (timer == 1) {
                    anim("snap");
                }
                if (timer == 8) {
                    Vec3 at = p.position();
                    Fx.sound(level, at, SoundEvents.BEACON_AMBIENT, 2, 0.5f);
                    // Drops a cloud on the player's position carrying Slowness IV for 40 ticks,
                    // and grants itself Speed II for 110 ticks.
                    Hazards.cloud(level, this, at, 5, 110, Fx.dust(GREEN, 1.6f),
                            new MobEffectInstance(MobEffects.SLOWNESS, 40, 3), 0);
                    addEffect(new MobEffectInstance(MobEffects.SPEED, 110, 1));
                }
                if (timer > 22) {
                    next(REST);
                    anim("");
                }
            }
            case BOLTS -> {
                halt();
                face(p);
                if (timer == 1) {
                    anim("bolts");
                    say("Hold that thought.");
                }
                if (timer == 6) {
                    int n = rage ? 12 : 8;
                    for (int i = 0; i < n; i++) {
                        // Spaces n bolts evenly on a 6-block circle around the player's eyes,
                        // raised 0.5, 1.3 or 2.1 by i%3, each aimed at the eyes at speed 1.25.
                        double a = i * Math.PI * 2 / n;
                        Vec3 from = p.getEyePosition().add(Math.cos(a) * 6, 0.5 + (i % 3) * 0.8, Math.sin(a) * 6);
                        Fx.burst(level, Fx.GLINT, from, 4, 0.1, 0);
                        shoot(level, ModProjectile.Kind.TIME_BOLT, from,
                                p.getEyePosition().subtract(from).normalize().scale(1.25), 8).holdFor(24 + i * 2);
                    }
                    Fx.sound(level, p.position(), SoundEvents.BEACON_POWER_SELECT, 1.5f, 1.9f);
                }
                if (timer > 46) {
                    next(REST);
                    anim("");
                }
            }
            case STAGGER -> {
                halt();
                if (timer > 44) {
                    next(STALK);
                    anim("");
                }
            }
            default -> {
                halt();
                // REST pause of 14 ticks (10 enraged) before returning to STALK.
                if (timer > (rage ? 10 : 14)) {
                    next(STALK);
                }
            }
        }
    }
}
