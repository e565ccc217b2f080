/*
 * Runs the smoke forms for a server player, with all per-player state kept in the SmokeData
 * reached through data. toggle sets the form and the switch cooldown. tick counts down the four
 * cooldowns, refreshes the charm flag, pulses passive effects and draws the HUD. ability sends a
 * slot to one of ten private actives and sets that slot's cooldown only when the active reports
 * success. tryDodge reads the same form, charm flag and dodge cooldown. Delayed and repeated parts
 * of actives go to Later as lambdas that capture positions and small mutable holders.
 */
package sai.slitmod.smoke;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;

/**
 * The Perfected Smoke forms: switching, the per-tick passives and HUD in {@link #tick},
 * dodging, and each form's two actives.
 */
public final class Smoke {

    private Smoke() {}

    /**
     * Every method here changes the fields of the object returned, with no write-back call
     * afterwards.
     */
    public static SmokeData data(ServerPlayer p) {
        return p.getData(ModData.SMOKE);
    }

    /** Switches into the given form, or back out of it if already in it. Returns false if blocked. */
    public static boolean toggle(ServerPlayer p, SmokeForm target) {
        ServerLevel level = p.level();
        SmokeData d = data(p);
        // This is checked before anything else, so a blocked call leaves the form and all
        // cooldowns untouched.
        if (d.switchCd > 0) {
            p.sendOverlayMessage(Component.literal("The smoke hasn't settled yet."));
            return false;
        }
        // It is set before the same-form check, so leaving a form also starts the 40-tick (2 s)
        // lockout.
        d.switchCd = 40;

        // Choosing the current form again drops to NONE (ordinal 0), while the active cooldowns
        // keep counting down.
        if (d.form == target.ordinal()) {
            d.form = 0;
            p.sendOverlayMessage(Component.literal("The smoke clears."));
            Fx.burst(level, Fx.PUFF, p.position().add(0, 1, 0), 30, 0.5, 0.05);
            Fx.sound(level, p.position(), SoundEvents.FIRE_EXTINGUISH, 0.8f, 1.2f);
            return true;
        }

        d.form = target.ordinal();
        // Entering a form puts both actives on a 20-tick delay, so neither can fire in the first
        // second.
        d.cd1 = 20;
        d.cd2 = 20;

        Fx.title(p,
                Component.literal("PERFECTED SMOKE FORM").withStyle(s -> s.withColor(0xE8E8E8).withBold(true)),
                Component.literal(target.title + "!").withStyle(s -> s.withColor(target.colour).withBold(true)),
                4, 40, 12);
        for (ServerPlayer other : level.players()) {
            // Comparing squared distance with 48 * 48 = 2304 means within 48 blocks, without a
            // square root.
            if (other != p && other.distanceToSqr(p) < 48 * 48) {
                other.sendSystemMessage(Component.literal(p.getName().getString()
                        + ": PERFECTED SMOKE FORM: " + target.title + "!")
                        .withStyle(s -> s.withColor(target.colour)));
            }
        }

        Fx.burst(level, Fx.dust(target.colour, 2.5f), p.position().add(0, 1, 0), 90, 0.9, 0.02);
        Fx.burst(level, Fx.SMOKE, p.position().add(0, 1, 0), 30, 0.6, 0.06);
        Fx.sound(level, p.position(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.2f,
                target == SmokeForm.BLUE ? 0.6f : 1.0f);

        if (target == SmokeForm.BLUE) {
            Fx.lightning(level, p.position());
            Fx.sound(level, p.position(), SoundEvents.LIGHTNING_BOLT_THUNDER, 1.5f, 1.0f);
        }
        return true;
    }

    /** Per-tick form logic: cooldowns, the charm check, passive pulses, form particles and the HUD. */
    public static void tick(ServerPlayer p) {
        SmokeData d = data(p);
        // Counting down before the NONE return keeps cooldowns running out after a form is left.
        if (d.cd1 > 0) d.cd1--;
        if (d.cd2 > 0) d.cd2--;
        if (d.dodgeCd > 0) d.dodgeCd--;
        if (d.switchCd > 0) d.switchCd--;

        // the blue smoke charm counts in any form, even with none active
        if (p.tickCount % 20 == 0) {
            d.charm = false;
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                if (p.getInventory().getItem(i).is(ModItems.BLUE_SMOKE_CHARM.get())) {
                    d.charm = true;
                    break;
                }
            }
            // Speed lasts 50 ticks and is renewed every 20, so it never lapses while the charm is
            // held. The flags make it ambient, with no particles and no icon.
            if (d.charm) p.addEffect(new MobEffectInstance(MobEffects.SPEED, 50, 0, true, false, false));
        }

        SmokeForm f = d.current();
        if (f == SmokeForm.NONE) return;

        ServerLevel level = p.level();

        // form particles in the form's colour
        if (p.tickCount % 3 == 0) {
            Fx.burst(level, Fx.dust(f.colour, 1.3f), p.position().add(0, 0.9, 0), 2, 0.35, 0.0);
        }
        if (f == SmokeForm.BLUE && p.tickCount % 11 == 0) {
            Fx.burst(level, Fx.SPARK, p.position().add(0, 1.2, 0), 2, 0.4, 0.05);
        }

        // passive extras, pulsed every 2s
        if (p.tickCount % 40 == 0) {
            // Each 70-tick effect from give is renewed every 40 ticks, leaving 30 ticks of
            // overlap. Amplifier 1 is level II, 0 is level I.
            switch (f) {
                case GREY -> give(p, MobEffects.SLOW_FALLING, 0);
                case YELLOW -> {
                    give(p, MobEffects.SPEED, 1);
                    give(p, MobEffects.HASTE, 1);
                    give(p, MobEffects.JUMP_BOOST, 0);
                }
                case GREEN -> {
                    give(p, MobEffects.REGENERATION, 0);
                    p.removeEffect(MobEffects.POISON);
                }
                case RED -> {
                    give(p, MobEffects.STRENGTH, 0);
                    give(p, MobEffects.FIRE_RESISTANCE, 0);
                }
                case BLUE -> {
                    give(p, MobEffects.SPEED, 1);
                    give(p, MobEffects.STRENGTH, 0);
                }
                default -> { }
            }
        }

        // The HUD is refreshed twice a second and shows each active's remaining time through
        // ready.
        if (p.tickCount % 10 == 0) {
            p.sendOverlayMessage(
                    Component.empty()
                            .append(Component.literal(f.title)
                                    .withStyle(s -> s.withColor(f.colour).withBold(true)))
                            .append(Component.literal("   " + f.ability1 + ": " + ready(d.cd1)
                                    + "   " + f.ability2 + ": " + ready(d.cd2))
                                    .withStyle(s -> s.withColor(0xD0D0D0))));
        }
    }

    private static String ready(int cd) {
        // Rounds ticks up to whole seconds: cd 21 gives (21 + 19) / 20 = 2, so "2s", and cd 20
        // gives "1s". Zero or below reads "ready".
        return cd <= 0 ? "ready" : ((cd + 19) / 20) + "s";
    }

    private static void give(ServerPlayer p, Holder<MobEffect> e, int amp) {
        // These effects are ambient with no particles but do show an icon, unlike the charm's
        // hidden speed.
        p.addEffect(new MobEffectInstance(e, 70, amp, true, false, true));
    }

    /**
     * Tries to dodge an incoming blow in a burst of smoke. Grey and blue forms, or the
     * charm, give a chance; in blue form or with the charm a bolt strikes the attacker.
     * Returns true if the hit was dodged.
     */
    public static boolean tryDodge(ServerPlayer p, LivingEntity attacker) {
        SmokeData d = data(p);
        SmokeForm f = d.current();
        // The base chance is 0.25 in grey, 0.12 in blue and 0 in every other form.
        double chance = f == SmokeForm.GREY ? 0.25 : f == SmokeForm.BLUE ? 0.12 : 0.0;
        // the blue smoke charm also gives any form a slice of the dodge
        if (d.charm) chance = Math.max(chance, 0.12) + (chance > 0 ? 0.05 : 0.0);
        // The dodge succeeds when the roll is at most chance. With the charm: grey is max(0.25,
        // 0.12) + 0.05 = 0.30, blue is 0.12 + 0.05 = 0.17, and any other form is 0.12. Without the
        // charm, forms other than grey and blue always return here.
        if (chance <= 0 || d.dodgeCd > 0 || p.getRandom().nextDouble() > chance) return false;

        ServerLevel level = p.level();
        // The 30-tick dodge cooldown starts only on a successful dodge.
        d.dodgeCd = 30;

        // With no form, only the charm can have given a chance, so the effect takes the blue
        // colour.
        int colour = f == SmokeForm.NONE ? SmokeForm.BLUE.colour : f.colour;
        Fx.burst(level, Fx.dust(colour, 2.0f), p.position().add(0, 1, 0), 30, 0.4, 0.02);
        Fx.burst(level, Fx.PUFF, p.position().add(0, 1, 0), 10, 0.3, 0.03);
        Fx.sound(level, p.position(), SoundEvents.ENDERMAN_TELEPORT, 0.6f, 1.6f);

        // step sideways and away from the attacker, if there's room
        Vec3 away = attacker != null
                ? Fx.flat(p.position().subtract(attacker.position()))
                : Fx.flat(p.getLookAngle()).scale(-1);
        // (-z, 0, x) is away turned a quarter turn in the horizontal plane, and a coin flip picks
        // either side at 2.5 times its length.
        Vec3 side = new Vec3(-away.z, 0, away.x).scale(p.getRandom().nextBoolean() ? 2.5 : -2.5);
        // For away = (1, 0, 0), the offset comes to (1, 0, 2.5) or (1, 0, -2.5).
        Vec3 to = p.position().add(side).add(away.scale(1.0));
        BlockPos feet = BlockPos.containing(to);
        // The player moves only when both the feet and head blocks are air; otherwise the dodge
        // still counts but the player stays put.
        if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()) {
            p.teleportTo(to.x, to.y, to.z);
        }

        p.sendOverlayMessage(Component.literal("DODGED!").withStyle(s -> s.withColor(colour).withBold(true)));

        // With a null attacker the hit is still dodged, but no bolt is cast.
        if ((f == SmokeForm.BLUE || d.charm) && attacker != null) {
            // lightning strikes back at the attacker
            Hazards.bolt(level, p, attacker.position(), 2, 8f);
        }
        return true;
    }

    public static void ability(ServerPlayer p, int slot) {
        SmokeData d = data(p);
        SmokeForm f = d.current();
        if (f == SmokeForm.NONE) {
            p.sendOverlayMessage(Component.literal("You aren't in a smoke form."));
            return;
        }
        // Slot 0 picks the first active, and any other slot value picks the second.
        int cd = slot == 0 ? d.cd1 : d.cd2;
        if (cd > 0) return;

        ServerLevel level = p.level();
        boolean ok = switch (f) {
            case GREY -> slot == 0 ? smokeStep(level, p) : smokeClaw(level, p);
            case YELLOW -> slot == 0 ? flashDash(level, p) : flashbang(level, p);
            case GREEN -> slot == 0 ? chokingCloud(level, p) : siphon(level, p);
            case RED -> slot == 0 ? emberBurst(level, p) : headbutt(level, p);
            case BLUE -> slot == 0 ? lightning(level, p) : swordRain(level, p);
            default -> false;
        };
        // Cooldowns start only on success, so a Siphon that fails with nobody near costs nothing.
        if (ok) {
            if (slot == 0) d.cd1 = f.cooldown1;
            else d.cd2 = f.cooldown2;
        }
    }

    /* ===================== Grey Smoke ===================== */

    private static boolean smokeStep(ServerLevel level, ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        // Aims up to 13 blocks from the eyes. The clip stops at the first colliding block and
        // ignores fluids.
        Vec3 end = eye.add(p.getLookAngle().scale(13));
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 to = hit.getType() == HitResult.Type.MISS
                ? end
                : hit.getLocation().subtract(p.getLookAngle().scale(0.8));
        // Turns the eye-level point into a feet position.
        to = to.subtract(0, p.getEyeHeight(), 0);
        BlockPos feet = BlockPos.containing(to);
        // If the block at the feet has collision, the target is lifted one block so the teleport
        // doesn't end in a solid.
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) {
            to = to.add(0, 1, 0);
        }

        Fx.burst(level, Fx.dust(SmokeForm.GREY.colour, 2f), p.position().add(0, 1, 0), 40, 0.4, 0.02);
        Fx.burst(level, Fx.SMOKE, p.position().add(0, 1, 0), 12, 0.3, 0.02);
        p.teleportTo(to.x, to.y, to.z);
        // Clears fall distance so the jump doesn't add to fall damage.
        p.fallDistance = 0;
        p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 30, 0, true, false, false));

        Fx.burst(level, Fx.dust(SmokeForm.GREY.colour, 2f), to.add(0, 1, 0), 40, 0.4, 0.02);
        Fx.sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 0.6f);
        return true;
    }

    private static boolean smokeClaw(ServerLevel level, ServerPlayer p) {
        // Kept final so the delayed lambdas below share the aim point taken at cast time, even if
        // the player turns.
        final Vec3 at = Fx.lookTarget(p, 24);
        Fx.sound(level, at, SoundEvents.ILLUSIONER_CAST_SPELL, 1.2f, 0.6f);

        // a column that drops out of the sky where you were aiming, then the hit lands
        Later.every(level, 12, t -> Fx.burst(level, Fx.dust(SmokeForm.GREY.colour, 2.5f),
                at.add(0, 6 - t * 0.3, 0), 10, 0.8, 0.0));

        // The strike lands 12 ticks after the cast and hits victims within 4 blocks of the aim
        // point. Amplifier 2 makes the slowness level III.
        Later.in(level, 12, () -> {
            Fx.burst(level, Fx.SMOKE, at.add(0, 0.5, 0), 40, 1.2, 0.06);
            Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 0.7f);
            for (LivingEntity e : Fx.around(level, at, 4.0, Hazards.victims(p))) {
                e.hurtServer(level, level.damageSources().playerAttack(p), 12f);
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2));
                Fx.setMotion(e, new Vec3(0, 0.7, 0));
            }
            Hazards.shockwave(level, p, at, 7, 5f, 0.45, Fx.dust(SmokeForm.GREY.colour, 2f));
        });
        return true;
    }

    /* ===================== Yellow Smoke ===================== */

    private static boolean flashDash(ServerLevel level, ServerPlayer p) {
        Vec3 dir = Fx.flat(p.getLookAngle());
        // The launch is 2.3 times the flattened look horizontally, plus a small lift of 0.12.
        Fx.setMotion(p, new Vec3(dir.x * 2.3, 0.12, dir.z * 2.3));
        Fx.sound(level, p.position(), SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.8f, 1.6f);

        // Holds the ids of entities already struck. HashSet.add returns false for a repeat, so
        // across the repeated checks each target takes the 9 damage only once.
        final Set<Integer> hit = new HashSet<>();
        Later.every(level, 7, t -> {
            Fx.burst(level, Fx.dust(SmokeForm.YELLOW.colour, 1.8f), p.position().add(0, 1, 0), 8, 0.3, 0.0);
            for (LivingEntity e : Fx.around(level, p.position(), 2.2, Hazards.victims(p))) {
                if (hit.add(e.getId())) {
                    e.hurtServer(level, level.damageSources().playerAttack(p), 9f);
                    Fx.burst(level, Fx.SHARD, e.position().add(0, 1, 0), 8, 0.3, 0.2);
                }
            }
        });
        // Clears fall distance so the dash doesn't add to fall damage.
        p.fallDistance = 0;
        return true;
    }

    private static boolean flashbang(ServerLevel level, ServerPlayer p) {
        Vec3 at = p.position().add(0, 1, 0);
        Fx.burst(level, Fx.GLARE, at, 2, 0.1, 0);
        FxEntity.ring(level, p.position(), 8, "gold");
        Fx.burst(level, Fx.dust(SmokeForm.YELLOW.colour, 3f), at, 80, 2.5, 0.0);
        Fx.sound(level, at, SoundEvents.FIREWORK_ROCKET_BLAST, 1.5f, 1.4f);

        for (LivingEntity e : Fx.around(level, at, 8.0, Hazards.victims(p))) {
            e.hurtServer(level, level.damageSources().playerAttack(p), 4f);
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 140, 0));
            // Amplifier 3 is Slowness IV, and the next line's 1 is Weakness II.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 70, 3));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 70, 1));
        }
        return true;
    }

    /* ===================== Green Smoke ===================== */

    private static boolean chokingCloud(ServerLevel level, ServerPlayer p) {
        Vec3 at = Fx.lookTarget(p, 20);
        Fx.sound(level, at, SoundEvents.FIRE_EXTINGUISH, 1.0f, 0.5f);
        Hazards.cloud(level, p, at, 4, 160, Fx.dust(SmokeForm.GREEN.colour, 2.4f),
                new MobEffectInstance(MobEffects.POISON, 60, 1), 2f);
        return true;
    }

    private static boolean siphon(ServerLevel level, ServerPlayer p) {
        List<LivingEntity> near = Fx.around(level, p.position(), 7.0, Hazards.victims(p));
        // Returning false here leaves the cooldown unset, so the player can try again at once.
        if (near.isEmpty()) {
            p.sendOverlayMessage(Component.literal("Nothing close enough to drain."));
            return false;
        }
        float healed = 0f;
        for (LivingEntity e : near) {
            // Only hits that hurtServer reports as landing add 2 health, and the heal below is
            // capped at 10: 3 landed hits heal 6, while 7 heal 10.
            if (e.hurtServer(level, level.damageSources().magic(), 6f)) healed += 2f;
            Fx.line(level, Fx.dust(SmokeForm.GREEN.colour, 1.4f), e.position().add(0, 1, 0),
                    p.position().add(0, 1, 0), 0.5);
        }
        p.heal(Math.min(10f, healed));
        Fx.sound(level, p.position(), SoundEvents.WITHER_SHOOT, 0.5f, 1.8f);
        return true;
    }

    /* ===================== Red Smoke ===================== */

    private static boolean emberBurst(ServerLevel level, ServerPlayer p) {
        // ten shuriken fired in an even ring
        Vec3 from = p.position().add(0, 1.2, 0);
        for (int i = 0; i < 10; i++) {
            // The angle steps by 2π / 10, or 36 degrees, starting along +x, giving an even ring at
            // 0.8 horizontal speed.
            double a = i * Math.PI * 2.0 / 10.0;
            ModProjectile.fire(level, p, ModProjectile.Kind.SHURIKEN, from,
                    new Vec3(Math.cos(a) * 0.8, 0.12, Math.sin(a) * 0.8), 7f);
        }
        Fx.burst(level, Fx.EMBER, from, 40, 0.5, 0.1);
        Fx.sound(level, from, SoundEvents.FIRECHARGE_USE, 1.2f, 0.8f);
        return true;
    }

    private static boolean headbutt(ServerLevel level, ServerPlayer p) {
        Vec3 dir = Fx.flat(p.getLookAngle());
        Fx.setMotion(p, new Vec3(dir.x * 1.7, 0.2, dir.z * 1.7));
        Fx.sound(level, p.position(), SoundEvents.RAVAGER_ATTACK, 1.0f, 1.3f);
        p.sendOverlayMessage(Component.literal("HEADBUTT!")
                .withStyle(s -> s.withColor(SmokeForm.RED.colour).withBold(true)));

        // A one-element array lets the lambda set a flag it captured. Once it is true, later
        // callbacks return at once, so the blow lands only on one call.
        final boolean[] landed = {false};
        Later.every(level, 10, t -> {
            if (landed[0]) return;
            Fx.burst(level, Fx.dust(SmokeForm.RED.colour, 1.8f), p.position().add(0, 1.2, 0), 5, 0.3, 0.0);
            // The hit zone is a ball of radius 1.9, placed 0.8 ahead along the cast-time facing
            // from the player's current position. Every victim in it on the landing call is
            // struck.
            for (LivingEntity e : Fx.around(level, p.position().add(dir.scale(0.8)).add(0, 1, 0), 1.9,
                    Hazards.victims(p))) {
                landed[0] = true;
                e.hurtServer(level, level.damageSources().playerAttack(p), 16f);
                Fx.knock(e, p.position(), 2.2, 0.6);
                e.igniteForSeconds(4);
                Fx.burst(level, Fx.BOOM, e.position().add(0, 1, 0), 1, 0, 0);
                Fx.sound(level, e.position(), SoundEvents.ANVIL_LAND, 0.7f, 1.2f);
            }
            // After a hit, the player is sent back against the dash and up.
            if (landed[0]) Fx.setMotion(p, new Vec3(-dir.x * 0.3, 0.25, -dir.z * 0.3));
        });
        p.fallDistance = 0;
        return true;
    }

    /* ===================== Blue Smoke ===================== */

    private static boolean lightning(ServerLevel level, ServerPlayer p) {
        Vec3 at = Fx.lookTarget(p, 32);
        Hazards.bolt(level, p, at, 3, 14f);
        int jumps = 0;
        for (LivingEntity e : Fx.around(level, at, 7.0, Hazards.victims(p))) {
            // Skips victims within 3 blocks (squared 9) of the main strike, and skips everything
            // once two jumps are used.
            if (e.position().distanceToSqr(at) < 9 || jumps >= 2) continue;
            jumps++;
            final Vec3 to = e.position();
            // The two jumps land 4 and 8 ticks after the cast, each as a smaller bolt.
            Later.in(level, 4 * jumps, () -> {
                Fx.line(level, Fx.SPARK, at.add(0, 1, 0), to.add(0, 1, 0), 0.4);
                Hazards.bolt(level, p, to, 2, 8f);
            });
        }
        return true;
    }

    private static boolean swordRain(ServerLevel level, ServerPlayer p) {
        Vec3 centre = Fx.lookTarget(p, 16);
        Fx.sound(level, p.position(), SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 0.5f);
        Fx.ring(level, Fx.dust(SmokeForm.BLUE.colour, 2f), p.position().add(0, 0.2, 0), 2, 20);

        for (int i = 0; i < 16; i++) {
            // Each blade starts 13 blocks above a random point within 6 blocks of the aim point
            // and falls straight down at 1.25.
            double a = p.getRandom().nextDouble() * Math.PI * 2;
            double r = p.getRandom().nextDouble() * 6.0;
            final Vec3 from = centre.add(Math.cos(a) * r, 13, Math.sin(a) * r);
            // staggered, so it's a rain rather than one wall of blades
            Later.in(level, 4 + i * 2, () -> ModProjectile.fire(level, p,
                    ModProjectile.Kind.ENERGY_SWORD, from, new Vec3(0, -1.25, 0), 9f));
        }
        return true;
    }
}
