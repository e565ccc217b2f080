// Stand-in for Minecraft's Attributes: the vanilla attributes the mod uses, as holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = of("armor", 0, 0, 30);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4, 0, 1024);
    public static final Holder<Attribute> FOLLOW_RANGE = of("follow_range", 32, 0, 2048);
    public static final Holder<Attribute> JUMP_STRENGTH = of("jump_strength", 0.42, 0, 32);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0, 0, 1);
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20, 1, 1024);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7, 0, 1024);
    public static final Holder<Attribute> SCALE = of("scale", 1, 0.0625, 16);
    public static final Holder<Attribute> STEP_HEIGHT = of("step_height", 0.6, 0, 10);

    private static Holder<Attribute> of(String name, double def, double min, double max) {
        // Each is a direct holder with no registry entry, whereas Minecraft's attributes are
        // registered entries.
        return Holder.direct(new Attribute(name, def, min, max));
    }

    private Attributes() {}
}
