/*
 * Runs a walking boss as a tick-driven state machine in fight(): PICK advances mode through the
 * four entries of TOOLS, shows that tool's model group and enters the matching attack, and every
 * attack ends with go(EYES), which fires two lasers and returns to PICK. The go() helper zeroes
 * count before switching, while plain next() keeps it, which lets the chainsaw repeat its wind-up
 * and run. The field dir carries the saw direction from SAW_REV into SAW, and announced limits the
 * enraged line to one use.
 */
package sai.slitmod.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;

/**
 * Wafflebot. Cycles through its tools in turn: chainsaw, laser, mace and laser vacuum,
 * firing eye lasers between each.
 */
public class Wafflebot extends BossEntity {

    private static final int PICK = 0, SAW_REV = 1, SAW = 2, LASER = 3, MACE = 4, VACUUM = 5, EYES = 6;
    /**
     * Indexed by mode, so the order must match the state chosen in PICK: chainsaw, laser, mace,
     * laser vacuum.
     */
    private static final String[] TOOLS = {"chainsaw", "laser", "mace", "laser vacuum"};

    /**
     * mode starts at -1 so the first PICK computes (-1 + 1) % 4 = 0, the chainsaw.
     */
    private int mode = -1, count;
    private Vec3 dir = Vec3.ZERO;
    private boolean announced;

    public Wafflebot(EntityType<? extends Wafflebot> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW, 0xFFC21A);
        groups("chainsaw");
    }

    public static AttributeSupplier.Builder attributes() {
        return BossEntity.attrs(440, 10, 0.28);
    }

    @Override
    protected void begin(ServerLevel sl, ServerPlayer tgt) {
        say("H-H-HELLO, FRIEND. I AM. HAVING. A PROBLEM.");
    }

    /**
     * Use this, not next(), when starting a new attack so its counter starts at zero.
     */
    private void go(int s) { count = 0; next(s); }

    private void laser(ServerLevel sl, ServerPlayer tgt, Vec3 from, float dmg) {
        shoot(sl, ModProjectile.Kind.LASER, from, aim(tgt, from, 3).scale(2.2), dmg);
        Fx.sound(sl, from, SoundEvents.FIREWORK_ROCKET_BLAST, 0.7f, 1.9f);
    }

    @Override
    protected void fight(ServerLevel sl, ServerPlayer tgt) {
        boolean rage = enraged();
        // Speed multiplier applied only to the saw dash and the mace walk.
        double sp = rage ? 1.3 : 1.0;
        Vec3 v = getDeltaMovement();

        if (rage && !announced) {
            announced = true;
            say("ERROR. ERROR. I LOVE YOU. ERROR.");
            Fx.burst(sl, Fx.SPARK, chest(), 30, 0.6, 0);
        }
        if (rage && tickCount % 5 == 0)
            Fx.burst(sl, Fx.SPARK, position().add(0, 2, 0), 1, 0.3, 0);

        switch (state) {
            case PICK -> {
                face(tgt);
                walkTo(tgt, 0.9);
                if (timer > (rage ? 18 : 30)) {
                    mode = (mode + 1) % 4;
                    groups(TOOLS[mode]);
                    go(mode == 0 ? SAW_REV : mode == 1 ? LASER : mode == 2 ? MACE : VACUUM);
                }
            }
            case SAW_REV -> {
                halt();
                face(tgt);
                animKeep("saw");
                if (timer % 4 == 0) Fx.sound(sl, position(), SoundEvents.RAVAGER_STEP, 1f, 2f);
                // The charge direction is fixed here from the wind-up and only slowly adjusted
                // during SAW.
                if (timer >= 18) { dir = toward(tgt); next(SAW); }
            }
            case SAW -> {
                // Charges in, but bends toward the player
                Vec3 want = toward(tgt);
                // Each tick keeps 94% of the old direction and adds 6% of the direction to the
                // target, flattened and renormalized, so the run turns in a wide arc.
                dir = new Vec3(dir.x * 0.94 + want.x * 0.06, 0, dir.z * 0.94 + want.z * 0.06).normalize();
                // Against a wall on the ground the last argument is 0.5 instead of the current
                // vertical velocity.
                dash(dir, 0.8 * sp, horizontalCollision && onGround() ? 0.5 : v.y);
                if (timer % 3 == 0) {
                    touch(sl, 0.8, 6, 0.4, 0.1);
                    Fx.burst(sl, Fx.SPARK, position().add(dir.scale(1)).add(0, 1, 0), 3, 0.3, 0);
                }
                if (timer > 36) {
                    // SAW_REV is entered with next(), so count survives: the first run makes it 1
                    // and revs again, the second makes it 2 and moves to EYES.
                    if (++count < 2) next(SAW_REV);
                    else { anim(""); go(EYES); }
                }
            }
            case LASER -> {
                animKeep("aim");
                face(tgt);
                Vec3 to = toward(tgt);
                // Backs off while the player is close, otherwise stands still
                double want = dist(tgt) < 8 ? -0.2 : 0;
                setDeltaMovement(v.x + (to.x * want - v.x) * 0.3, v.y, v.z + (to.z * want - v.z) * 0.3);
                // Calm, six shots land at ticks 13, 26 and on to 78; enraged at 18, 27 and on to
                // 63, and the sixth shot triggers EYES.
                if (timer >= 10 && timer % (rage ? 9 : 13) == 0) {
                    laser(sl, tgt, chest(), 6);
                    count++;
                }
                if (count >= 6) { anim(""); go(EYES); }
            }
            case MACE -> {
                animKeep("swing");
                walkTo(tgt, 1.1 * sp);
                if (timer % 5 == 0) {
                    touch(sl, 1.6, 8, 1.1, 0.35);
                    Fx.burst(sl, Fx.dust(0x9AA0AE, 1.4f), position().add(0, 1.2, 0), 4, 1.4, 0);
                }
                if (rage && timer == 30) // throws a flail
                    shoot(sl, ModProjectile.Kind.FLAIL, chest(), aim(tgt, chest(), 4).scale(1.2), 9);
                if (timer > 60) { anim(""); go(EYES); }
            }
            case VACUUM -> {
                halt();
                face(tgt);
                animKeep("suck");
                if (timer == 1) Fx.sound(sl, position(), SoundEvents.BEACON_ACTIVATE, 1.5f, 1.6f);
                boolean caught = false;
                for (LivingEntity e : Fx.around(sl, position(), 14,
                        x -> x instanceof Player pl && !pl.isCreative() && !pl.isSpectator())) {
                    // Only x and z of this pull are applied, so players are dragged along the
                    // ground without being lifted.
                    Vec3 pull = position().subtract(e.position());
                    double d = pull.length();
                    // Players within 2.3 blocks are counted as caught and no longer pulled.
                    if (d < 2.3) { caught = true; continue; }
                    Vec3 m = e.getDeltaMovement();
                    // Damps the player's horizontal velocity to 60% and adds 0.3 toward the boss
                    // along the unit direction.
                    Fx.setMotion(e, new Vec3(m.x * 0.6 + pull.x / d * 0.3, m.y, m.z * 0.6 + pull.z / d * 0.3));
                    if (timer % 3 == 0)
                        Fx.line(sl, Fx.dust(0x7AD4FF, 0.8f), e.position().add(0, 1, 0), chest(), 1.2);
                }
                // Ends early once someone is caught after tick 10, or after tick 70; the strike
                // and ring happen only if someone was caught.
                if (caught && timer > 10 || timer > 70) {
                    if (caught) {
                        strike(sl, chest(), 2.8, 12, 1.8, 0.6);
                        FxEntity.ring(sl, position(), 3.5, "blue");
                        Fx.sound(sl, position(), SoundEvents.IRON_GOLEM_ATTACK, 1.2f, 0.7f);
                    }
                    // Leaves the laser group showing after the vacuum; the next PICK replaces it
                    // with the chainsaw.
                    groups("laser");
                    anim("");
                    go(EYES);
                }
            }
            default -> { // EYES: stands still and fires two lasers
                halt();
                face(tgt);
                // Fires from 90% of the hitbox height, an eye level, with 5 damage instead of the
                // 6 the laser tool uses.
                if (timer == 6 || timer == 12) laser(sl, tgt, position().add(0, getBbHeight() * 0.9, 0), 5);
                if (timer > 22) go(PICK);
            }
        }
    }

    @Override
    protected String lastWords() {
        return "THANK. YOU. FRIEND. I WILL. REST. NOW.";
    }
}
