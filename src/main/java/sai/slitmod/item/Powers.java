/*
 * Static server-side handlers for item powers, in two shapes: use handlers take the level, the
 * player and the held stack and return whether the use went through, while on-hit handlers take
 * the level, a target and an attacker and return nothing. Most use handlers fire a ModProjectile
 * from the point given by hand, sometimes through throwIt, which also plays a throw sound. Melee
 * powers search spheres with Fx.around and damage with playerAttack sources. The ones that keep
 * working over several ticks hand a callback to Later and keep a per-use set of entity ids so each
 * entity is hit only once. Use handlers return false only when they refuse: nothing to curse, out
 * of chips, Blade unavailable, or a summon already present or not created.
 */
package sai.slitmod.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.ModProjectile;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;

/**
 * The on-use powers and on-hit effects of the mod's items.
 */
public final class Powers {
    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private Powers() {}

    // ------------------------------------------------------------------ helpers

    private static Vec3 hand(ServerPlayer p) {
        // Start point for projectiles and lashes: 0.6 blocks along the look vector from the eyes,
        // then 0.2 down. With the eyes at y 65.62 and the player looking level, it is 0.6 blocks
        // ahead at y 65.42.
        return p.getEyePosition().add(p.getLookAngle().scale(0.6)).subtract(0.0, 0.2, 0.0);
    }

    /**
     * Launch velocity is the look vector times speed. This helper always returns true, so any
     * power that returns its result always reports a successful use.
     */
    private static boolean throwIt(ServerLevel level, ServerPlayer p, ModProjectile.Kind kind, double speed, float damage) {
        ModProjectile.fire(level, p, kind, hand(p), p.getLookAngle().scale(speed), damage);
        Fx.sound(level, p.position(), SoundEvents.SNOWBALL_THROW, 0.7f, 0.6f);
        return true;
    }

    // ------------------------------------------------------------------ blades

    /** A rush of forward speed; anything in the path over the next few ticks is cut, once each. */
    public static boolean chargeSlice(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // dir is captured once, so later ticks keep the heading from the moment of use even if the
        // player turns.
        Vec3 dir = Fx.flat(p.getLookAngle());
        // The vertical push is fixed at 0.1 whatever the pitch; slaughterDash instead follows the
        // look's vertical part.
        Fx.setMotion(p, new Vec3(dir.x * 1.5, 0.1, dir.z * 1.5));
        Fx.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.3f);

        // The set outlives each scheduled callback, and Set.add returns false for an id already
        // present, so an entity caught on several ticks takes the 8 damage only once.
        Set<Integer> cut = new HashSet<>();
        Later.every(level, 6, t -> {
            // Recomputed from the player's current position on every callback, so the cutting zone
            // travels 1.2 blocks ahead of the dashing player, one block up.
            Vec3 front = p.position().add(dir.scale(1.2)).add(0, 1.0, 0);
            Fx.burst(level, Fx.CUT, front, 1, 0.2, 0.0);
            for (LivingEntity e : Fx.around(level, front, 2.2, Hazards.directHit(p))) {
                if (cut.add(e.getId())) e.hurtServer(level, level.damageSources().playerAttack(p), 8.0f);
            }
        });
        // Runs at the moment of use, not inside the scheduled callbacks.
        p.fallDistance = 0.0f;
        return true;
    }

    /**
     * Fires directly rather than through throwIt because it plays a sweep sound instead of the
     * throw sound.
     */
    public static boolean smokeSlash(ServerLevel level, ServerPlayer p, ItemStack stack) {
        ModProjectile.fire(level, p, ModProjectile.Kind.SLASH, hand(p), p.getLookAngle().scale(1.4), 9.0f);
        Fx.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.7f);
        return true;
    }

    public static boolean shuriken(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return throwIt(level, p, ModProjectile.Kind.SHURIKEN, 1.3, 6.0f);
    }

    /** Three shurikens at once, in a narrow fan. */
    public static boolean perfectedShurikens(ServerLevel level, ServerPlayer p, ItemStack stack) {
        Vec3 look = p.getLookAngle();
        for (int i = -1; i <= 1; i++) {
            // Rotates the look vector about the vertical axis by -0.14, 0 and 0.14 radians,
            // leaving y alone. Looking along (0,0,1), i = 1 gives about (-0.1395, 0, 0.9902). The
            // horizontal length is kept, so all three shurikens fly at the same speed.
            double a = i * 0.14; // radians
            Vec3 v = new Vec3(look.x * Math.cos(a) - look.z * Math.sin(a), look.y,
                              look.x * Math.sin(a) + look.z * Math.cos(a));
            ModProjectile.fire(level, p, ModProjectile.Kind.BLUE_SHURIKEN, hand(p), v.scale(1.4), 8.0f);
        }
        Fx.sound(level, p.position(), SoundEvents.SNOWBALL_THROW, 0.8f, 0.5f);
        return true;
    }

    // --------------------------------------------------------- poison / parasite

    public static void sporeHit(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        // nextInt(3) yields 0, 1 or 2 and only 0 continues, so the spores take effect on one hit
        // in three.
        if (attacker.getRandom().nextInt(3) != 0) return;
        // Amplifier 0 is Poison I; 100 ticks is five seconds at 20 ticks per second.
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        Fx.burst(level, Fx.dust(0xD85AD0, 1.6f), target.position().add(0, 1, 0), 20, 0.8, 0.0);
        // Spreads a weaker poison to those standing nearby.
        for (LivingEntity e : Fx.around(level, target.position(), 2.5, Hazards.victims(attacker))) {
            // Three seconds of Poison I, against five for the struck target.
            e.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        }
    }

    // ---------------------------------------------------------------- bleeding

    public static void bleedHit(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        // Applied on every hit with no chance roll, unlike sporeHit.
        target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 100, 0));
    }

    /** A dash that cuts and bleeds everything it passes. Fall distance is reset. */
    public static boolean slaughterDash(ServerLevel level, ServerPlayer p, ItemStack stack) {
        Vec3 dir = p.getLookAngle();
        // Uses the raw look vector, so pitch matters, but the vertical part never drops below 0.1.
        // Looking down with dir.y -0.5 gives -0.6, clamped to 0.1; looking up with 0.5 gives 0.6.
        Fx.setMotion(p, new Vec3(dir.x * 2.0, Math.max(0.1, dir.y * 1.2), dir.z * 2.0));
        Fx.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.6f);
        Set<Integer> cut = new HashSet<>();
        Later.every(level, 8, t -> {
            Fx.burst(level, Fx.dust(0xFF2828, 1.4f), p.position().add(0, 1, 0), 5, 0.3, 0.0);
            // Unlike chargeSlice, the zone is centred on the player's body rather than ahead of
            // it.
            for (LivingEntity e : Fx.around(level, p.position().add(0, 1, 0), 2.0, Hazards.directHit(p))) {
                if (cut.add(e.getId())) {
                    e.hurtServer(level, level.damageSources().playerAttack(p), 9.0f);
                    // 140 ticks, longer than the 100 that bleedHit gives.
                    e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 140, 0));
                }
            }
        });
        p.fallDistance = 0.0f;
        return true;
    }

    // ------------------------------------------------------------------ throws

    public static boolean throwBlade(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return throwIt(level, p, ModProjectile.Kind.BLADE, 1.3, 9.0f);
    }

    public static boolean throwSpear(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // The throw sound plays before the spear is spawned.
        Fx.sound(level, p.position(), SoundEvents.TRIDENT_THROW.value(), 1.0f, 1.0f);
        ModProjectile.fire(level, p, ModProjectile.Kind.SPEAR, hand(p), p.getLookAngle().scale(1.7), 12.0f);
        return true;
    }

    public static boolean throwFlail(ServerLevel level, ServerPlayer p, ItemStack stack) {
        Fx.sound(level, p.position(), SoundEvents.CHAIN_BREAK, 1.0f, 0.6f);
        ModProjectile.fire(level, p, ModProjectile.Kind.FLAIL, hand(p), p.getLookAngle().scale(1.25), 11.0f);
        return true;
    }

    public static boolean throwHotRod(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // Thrown as a boomerang.
        return throwIt(level, p, ModProjectile.Kind.BOOMERANG, 1.2, 7.0f);
    }

    /** Three cards at once, in a narrow fan. */
    public static boolean throwCards(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // Same fan rotation as perfectedShurikens with a narrower 0.12-radian step. Three cards of
        // 5 damage each deal up to 15 if all land.
        Vec3 look = p.getLookAngle();
        for (int i = -1; i <= 1; i++) {
            double a = i * 0.12;
            Vec3 v = new Vec3(look.x * Math.cos(a) - look.z * Math.sin(a), look.y,
                              look.x * Math.sin(a) + look.z * Math.cos(a));
            ModProjectile.fire(level, p, ModProjectile.Kind.CARD, hand(p), v.scale(1.5), 5.0f);
        }
        Fx.sound(level, p.position(), SoundEvents.BOOK_PAGE_TURN, 1.0f, 1.6f);
        return true;
    }

    // ------------------------------------------------------------------ mallet

    /** Slams the ground ahead: anything at the impact is hit and thrown up, then a wider
     *  shockwave spreads from the same point. */
    public static boolean malletSlam(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // Impact point is 2.2 blocks along the flattened look from the player's feet.
        Vec3 impact = p.position().add(Fx.flat(p.getLookAngle()).scale(2.2));
        Fx.sound(level, impact, SoundEvents.ANVIL_LAND, 0.9f, 0.6f);
        Fx.burst(level, Fx.BOOM, impact.add(0, 0.4, 0), 2, 0.5, 0.0);
        for (LivingEntity e : Fx.around(level, impact, 3.0, Hazards.directHit(p))) {
            e.hurtServer(level, level.damageSources().playerAttack(p), 10.0f);
            // Setting rather than adding motion wipes horizontal velocity, so struck entities go
            // straight up.
            Fx.setMotion(e, new Vec3(0, 0.8, 0));
        }
        // Called after the direct hits, centred on the same impact point.
        Hazards.shockwave(level, p, impact, 6.0, 6.0f, 0.6, Fx.PUFF);
        return true;
    }

    /** Takes one of the item from the inventory. Creative skips the bookkeeping. */
    private static boolean takeOne(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Creative players pass without any stack being touched.
        if (p.isCreative()) return true;
        // Scans slots in index order and shrinks the first matching stack in place. Returns false
        // when no slot holds the item.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(item)) { s.shrink(1); return true; }
        }
        return false;
    }

    // -------------------------------------------------------- whips / chainsaw

    /** The shared whip strike: a lash along the look line, a crack at the tip, and every
     *  target in the line hit once, with the whip's own extra effect. */
    private static boolean whip(ServerLevel level, ServerPlayer p, String skin, int colour, float damage,
            ModItem.Hit each) {
        // from and look are captured once, so the visual, the delayed crack and the hit samples
        // all use the same line.
        Vec3 from = hand(p);
        Vec3 look = p.getLookAngle();
        sai.slitmod.entity.FxEntity.aimed(level, "fx_whip", "crack", from, look, 11).groups(skin).size(1.25f);
        Fx.sound(level, p.position(), SoundEvents.FISHING_BOBBER_THROW, 1.0f, 0.4f);
        // The crack at the tip sounds a few ticks after the lash.
        sai.slitmod.util.Later.in(level, 3, () -> Fx.sound(level, from.add(look.scale(7.0)),
                SoundEvents.FIREWORK_ROCKET_BLAST, 0.5f, 2.0f));

        // The 1.2-radius spheres at 1-block spacing overlap, so without this set an entity between
        // two samples would be struck twice. Seven samples (d = 1 to 7) give a reach of up to 8.2
        // blocks from the hand.
        Set<Integer> hit = new HashSet<>();
        for (double d = 1.0; d <= 7.0; d += 1.0) {
            for (LivingEntity e : Fx.around(level, from.add(look.scale(d)), 1.2, Hazards.directHit(p))) {
                if (!hit.add(e.getId())) continue;
                e.hurtServer(level, level.damageSources().playerAttack(p), damage);
                Fx.burst(level, Fx.dust(colour, 1.3f), e.position().add(0, 1, 0), 6, 0.3, 0.0);
                // Runs after the damage, with the player passed as attacker.
                each.run(level, e, p);
            }
        }
        return true;
    }

    public static boolean whipLash(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return whip(level, p, "purple", 0x6A2AB0, 9.0f, (l, e, a) -> {
            // Amplifier 1 is Wither II for four seconds; Weakness II follows on a one-in-three
            // roll from the attacker's random.
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1));
            if (a.getRandom().nextInt(3) == 0) e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
        });
    }

    public static boolean chibbieWhip(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return whip(level, p, "vine", 0xF070C8, 7.0f, (l, e, a) -> {
            // Glowing for six seconds and Slowness II for three.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
        });
    }

    public static boolean tapeWhip(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return whip(level, p, "tape", 0xFFD21A, 6.0f,
                (l, e, a) -> e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 3)));
    }

    /** Bleeds the target and pulls it in toward the attacker. */
    public static boolean vertebreaker(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return whip(level, p, "bone", 0xC8142A, 10.0f, (l, e, a) -> {
            e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 140, 0));
            // Points from the target to the attacker. A squared length of 6 is about 2.45 blocks,
            // so closer targets are not moved. A target 5 blocks away gets 0.9 along the pull plus
            // 0.25 upward.
            Vec3 pull = a.position().subtract(e.position());
            if (pull.lengthSqr() > 6) Fx.setMotion(e, pull.normalize().scale(0.9).add(0, 0.25, 0));
        });
    }

    /** Revs for a short while, cutting in front of the player at intervals. Stops if the
     *  player dies. */
    public static boolean chainsaw(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // t chooses what runs: damage and bleeding only when t is a multiple of 11, sparks on even
        // t, and the rev sound on multiples of 4. There is no once-only set here, so an entity can
        // be hurt on each damage tick.
        Later.every(level, 24, t -> {
            // Returns early for this callback only; it does not cancel the schedule.
            if (!p.isAlive()) return;
            Vec3 front = p.position().add(Fx.flat(p.getLookAngle()).scale(1.4)).add(0, 1, 0);
            if (t % 11 == 0) {
                for (LivingEntity e : Fx.around(level, front, 2.0, Hazards.directHit(p))) {
                    e.hurtServer(level, level.damageSources().playerAttack(p), 6.0f);
                    e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 80, 0));
                }
            }
            if (t % 2 == 0) Fx.burst(level, Fx.SPARK, front, 3, 0.4, 0.0);
            if (t % 4 == 0) Fx.sound(level, p.position(), SoundEvents.RAVAGER_STEP, 0.8f, 2.0f);
        });
        return true;
    }

    // ------------------------------------------------------------------ more throws

    public static boolean throwWaffle(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return throwIt(level, p, ModProjectile.Kind.WAFFLE, 1.3, 9.0f);
    }

    public static boolean flickButt(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // Two damage, the weakest throw here.
        return throwIt(level, p, ModProjectile.Kind.BUTT, 1.2, 2.0f);
    }

    public static boolean throwBlossom(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return throwIt(level, p, ModProjectile.Kind.BLOSSOM, 1.0, 9.0f);
    }

    /** Into the inventory when there is room, onto the floor when there is not. */
    private static void give(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // The isEmpty check keeps an emptied stack from being dropped when addItem reports false.
        if (!p.addItem(stack) && !stack.isEmpty()) p.spawnAtLocation(level, stack);
    }

    /** Gives a few emeralds and one random find. */
    public static boolean openShoppingBag(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // nextInt(3) yields 0 to 2, so the bag holds 2 to 4 emeralds.
        give(level, p, new ItemStack(Items.EMERALD, 2 + p.getRandom().nextInt(3)));

        // Built fresh on each call, so the chosen stack is a new object that give may hand over or
        // drop. nextInt(finds.length) makes each of the nine entries equally likely.
        ItemStack[] finds = {
            new ItemStack(ModItems.BLADE_A_THON_CHIP.get(), 12),
            new ItemStack(ModItems.POT_OF_GOLD.get(), 2),
            new ItemStack(ModItems.BLOSSOM_GRENADE.get(), 2),
            new ItemStack(ModItems.WAFFLES.get(), 3),
            new ItemStack(ModItems.EXPLOSIVE_SHURIKEN.get(), 8),
            new ItemStack(ModItems.ESSENCE_OF_WEIRDCORE.get(), 2),
            new ItemStack(ModItems.CIGARETTE_BUTT.get(), 16),
            new ItemStack(Items.LEATHER_BOOTS),
            new ItemStack(Items.SLIME_BALL, 4)
        };
        give(level, p, finds[p.getRandom().nextInt(finds.length)]);

        Fx.sound(level, p.position(), SoundEvents.WOOL_BREAK, 1.0f, 1.4f);
        Fx.burst(level, Fx.dust(0xF070C8, 1.2f), p.getEyePosition().add(p.getLookAngle().scale(0.6)), 12, 0.25, 0.0);
        return true;
    }

    // --------------------------------------------------------------- Voodoo Doll

    /** Curses whatever stands where the player is looking. */
    public static boolean voodoo(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // Searches a 1.8 radius around a point half a block above the look target, up to 24 blocks
        // away.
        Vec3 at = Fx.lookTarget(p, 24.0);
        boolean any = false;
        for (LivingEntity e : Fx.around(level, at.add(0, 0.5, 0), 1.8, Hazards.directHit(p))) {
            any = true;
            // The magic source carries no entity, so this damage is not attributed to the player.
            e.hurtServer(level, level.damageSources().magic(), 4.0f);
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
            Fx.burst(level, Fx.dust(0x6A2AB0, 1.6f), e.position().add(0, 1, 0), 20, 0.5, 0.0);
        }
        // When nothing is in range, the use is refused and no sound plays.
        if (!any) {
            p.sendOverlayMessage(Component.literal("Nothing there to curse."));
            return false;
        }
        Fx.sound(level, p.position(), SoundEvents.WITCH_CELEBRATE, 0.8f, 0.6f);
        return true;
    }

    // ----------------------------------------------------------------- STOP signs

    /** Freezes everything around the player instead of hurting it, and holds other
     *  people's projectiles in the air for the same four seconds. */
    public static boolean stopSign(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // The centre is one block above the player's feet.
        Vec3 at = p.position().add(0, 1, 0);
        Fx.sound(level, at, SoundEvents.BELL_BLOCK, 1.5f, 0.6f);
        Fx.ring(level, Fx.dust(0x2AF06A, 2.0f), p.position().add(0, 0.2, 0), 10.0, 60);
        Fx.title(p, Component.literal("STOP.").withStyle(s -> s.withColor(0x2AF06A).withBold(true)),
                Component.empty(), 2, 20, 8);

        // Both effects last 80 ticks, the four seconds in the comment above; amplifier 6 is
        // Slowness VII.
        for (LivingEntity e : Fx.around(level, at, 10.0, Hazards.victims(p))) {
            e.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, 80, 0));
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 6));
            if (e instanceof net.minecraft.world.entity.Mob m) {
                // Stops the current path so a mob does not keep walking on its navigation alone.
                m.getNavigation().stop();
            }
            Fx.burst(level, Fx.dust(0x2AF06A, 1.5f), e.position().add(0, 1, 0), 12, 0.4, 0.0);
        }
        // Projectiles not fired by the player stop mid-flight and get their gravity back later.
        AABB box = new AABB(at.x - 10, at.y - 10, at.z - 10, at.x + 10, at.y + 10, at.z + 10);
        // The box reaches 10 blocks along each axis, so its corners go further than the 10-block
        // radius above. Projectiles with no owner also pass this test, since a null owner is not
        // p.
        for (Projectile pr : level.getEntitiesOfClass(Projectile.class, box, x -> x.getOwner() != p)) {
            pr.setDeltaMovement(Vec3.ZERO);
            pr.setNoGravity(true);
            // Only gravity is restored after 80 ticks; velocity stays zero until gravity moves the
            // projectile again.
            Later.in(level, 80, () -> { if (pr.isAlive()) pr.setNoGravity(false); });
        }
        return true;
    }

    // ------------------------------------------------------------------ chips

    /** Fires one chip taken from the inventory. */
    public static boolean fireChips(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // The chip is taken before firing, so the shot only happens once the cost is paid.
        if (!takeOne(p, ModItems.BLADE_A_THON_CHIP.get())) {
            p.sendOverlayMessage(Component.literal("Out of chips. Blade sells more. Of course he does."));
            return false;
        }
        Vec3 look = p.getLookAngle();
        // A little spread.
        Vec3 wobble = new Vec3((p.getRandom().nextDouble() - 0.5) * 0.06,
                               (p.getRandom().nextDouble() - 0.5) * 0.06,
                               (p.getRandom().nextDouble() - 0.5) * 0.06);
        ModProjectile.fire(level, p, ModProjectile.Kind.CHIP, hand(p), look.add(wobble).scale(1.9), 5.0f);
        Fx.sound(level, p.position(), SoundEvents.DISPENSER_LAUNCH, 0.7f, 1.6f);
        return true;
    }

    /** Gives the whole bag, 20 chips. */
    public static boolean openChipBag(ServerLevel level, ServerPlayer p, ItemStack stack) {
        ItemStack chips = new ItemStack(ModItems.BLADE_A_THON_CHIP.get(), 20);
        // Same fallback as give: whatever does not fit is dropped at the player.
        if (!p.addItem(chips) && !chips.isEmpty()) p.spawnAtLocation(level, chips);
        Fx.sound(level, p.position(), SoundEvents.WOOL_BREAK, 1.0f, 1.6f);
        Fx.burst(level, Fx.dust(0xF0B040, 0.9f), p.getEyePosition().add(p.getLookAngle().scale(0.6)), 10, 0.2, 0.0);
        return true;
    }

    public static boolean throwHook(ServerLevel level, ServerPlayer p, ItemStack stack) {
        ModProjectile.fire(level, p, ModProjectile.Kind.HOOK, hand(p), p.getLookAngle().scale(1.9), 7.0f);
        Fx.sound(level, p.position(), SoundEvents.CHAIN_PLACE, 1.0f, 1.3f);
        return true;
    }

    public static boolean throwGoldenKnife(ServerLevel level, ServerPlayer p, ItemStack stack) {
        ModProjectile.fire(level, p, ModProjectile.Kind.GOLD_KNIFE, hand(p), p.getLookAngle().scale(1.7), 8.0f);
        Fx.sound(level, p.position(), SoundEvents.SNOWBALL_THROW, 0.7f, 1.4f);
        return true;
    }

    public static boolean throwPot(ServerLevel level, ServerPlayer p, ItemStack stack) {
        return throwIt(level, p, ModProjectile.Kind.POT, 1.1, 12.0f);
    }

    /** Calls Blade over, at night only and only if he is not already visiting. */
    public static boolean callBlade(ServerLevel level, ServerPlayer p, ItemStack stack) {
        // The night check comes first; arrive is asked only at night, and its false result is
        // reported as a visit already under way.
        if (!sai.slitmod.world.BladeVisits.isNight(level)) {
            p.sendOverlayMessage(Component.literal("Blade only comes out at night. Better lighting for counting money."));
            return false;
        }
        if (!sai.slitmod.world.BladeVisits.arrive(level, p)) {
            p.sendOverlayMessage(Component.literal("He's already here. Check your wallet."));
            return false;
        }
        return true;
    }

    /** Drops three eye rocks from the sky around the spot the player is looking at. */
    public static boolean eyeStaff(ServerLevel level, ServerPlayer p, ItemStack stack) {
        Vec3 at = Fx.lookTarget(p, 32.0);
        Fx.sound(level, p.position(), SoundEvents.PHANTOM_FLAP, 1.0f, 1.5f);
        // Three rocks land at delays of 0, 5 and 10 ticks. Each is offset by up to 1.5 blocks on x
        // and z and starts 13 blocks up. dx and dz are new locals on each pass, so each scheduled
        // callback keeps its own offset.
        for (int i = 0; i < 3; i++) {
            double dx = (p.getRandom().nextDouble() - 0.5) * 3.0;
            double dz = (p.getRandom().nextDouble() - 0.5) * 3.0;
            Later.in(level, i * 5, () -> ModProjectile.fire(level, p, ModProjectile.Kind.EYE_ROCK,
                    at.add(dx, 13.0, dz), new Vec3(-dx * 0.02, -1.1, -dz * 0.02), 11.0f));
        }
        return true;
    }

    public static void dreamHit(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        // Slowness II for three seconds and Nausea for six.
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
        target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0));
        if (target instanceof net.minecraft.world.entity.Mob m) {
            // The mob forgets its target.
            m.setTarget(null);
            m.getNavigation().stop();
        }
        // Particles sit 0.3 above the target's bounding-box height, so they appear over the head
        // whatever the mob's size.
        Fx.burst(level, Fx.dust(0xF070C8, 1.4f), target.position().add(0, target.getBbHeight() + 0.3, 0), 10, 0.3, 0.0);
    }

    // ------------------------------------------------------------------ summons

    /** Summons one mob of the given type, unless one is already alive nearby. Every summon
     *  behaves the same way and only the entity differs. */
    public static sai.slitmod.item.ModItem.Use summon(java.util.function.Supplier<? extends net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob>> type,
                                                      String arrives, int colour) {
        // type.get() runs on each use, not when summon is called, so the supplier is resolved only
        // once the item is used.
        return (level, p, stack) -> {
            var t = type.get();
            // inflate(80) grows the box 80 blocks on every side of the player.
            net.minecraft.world.phys.AABB near = p.getBoundingBox().inflate(80.0);
            if (!level.getEntities(t, near, net.minecraft.world.entity.Entity::isAlive).isEmpty()) {
                p.sendOverlayMessage(Component.literal("It is already here."));
                return false;
            }
            // Seven blocks ahead, set on the ground where one is found.
            Vec3 dir = Fx.flat(p.getLookAngle());
            Vec3 at = p.position().add(dir.scale(7.0));
            // Ground is searched from one block above the player's y; when none is found, the mob
            // is placed at the player's own height.
            Double y = sai.slitmod.entity.boss.Oculaspora.groundY(level, at.x, p.getY() + 1, at.z);
            net.minecraft.world.entity.Mob mob = t.create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
            // If create yields null, the use is refused and nothing is spawned.
            if (mob == null) return false;
            // Yaw is the player's plus 180 degrees, so the mob faces back toward the player.
            mob.snapTo(at.x, y != null ? y : p.getY(), at.z, p.getYRot() + 180f, 0f);
            // setAtCamp runs before addFreshEntity, so the stranger enters the level already set
            // up.
            if (mob instanceof sai.slitmod.entity.HoodedStranger stranger) stranger.setAtCamp();
            level.addFreshEntity(mob);

            Fx.lightning(level, mob.position());
            Fx.burst(level, Fx.SMOKE, mob.position().add(0, 1, 0), 40, 0.6, 0.05);
            Component msg = Component.literal(arrives).withStyle(s -> s.withColor(colour));
            // Announced to every player within 64 blocks.
            for (ServerPlayer sp : level.players()) {
                // 4096 is 64 squared, so players within 64 blocks of the user get the message, the
                // user included.
                if (sp.distanceToSqr(p) < 4096.0) sp.sendSystemMessage(msg);
            }
            return true;
        };
    }
}
