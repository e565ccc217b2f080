// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod tests (members decided by DamageSource.is).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_PROJECTILE = TagKey.vanilla(Registries.DAMAGE_TYPE, "is_projectile");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            TagKey.vanilla(Registries.DAMAGE_TYPE, "bypasses_invulnerability");

    private DamageTypeTags() {}
}
