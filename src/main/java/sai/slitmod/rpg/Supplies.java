package sai.slitmod.rpg;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Field supplies. You start with nothing; supply boxes out there hand out one random treat.
 */
public final class Supplies {
    private Supplies() {}

    public static void loadout(ServerPlayer p) {}

    /**
     * A supply box was broken open in the field: heal, speed or a meal, at random.
     */
    public static void find(ServerPlayer p, RandomSource rnd) {
        // Three equal outcomes.
        switch (rnd.nextInt(3)) {
            // 160 ticks is 8 s of Regeneration II; 600 ticks is 30 s of Speed I.
            case 0 -> { p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 160, 1));
                Rpg.note(p, "A Lab stim in the box. You feel better already."); }
            case 1 -> { p.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 0));
                Rpg.note(p, "A can of Fizzy Purple. You feel fast."); }
            // Eight hunger points, four drumsticks, with saturation modifier 0.8.
            default -> { p.getFoodData().eat(8, 0.8f);
                Rpg.note(p, "A military ration. Mason would be proud."); }
        }
    }
}
