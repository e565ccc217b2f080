// Stand-in for Minecraft's DamageSource: a damage type plus the direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity that caused the damage (the shooter of a projectile, the attacker). */
    public Entity getEntity() { return causingEntity; }

    /** The entity that touched the victim (the projectile itself, or the attacker). */
    public Entity getDirectEntity() { return directEntity; }

    public boolean is(ResourceKey<DamageType> key) { return type.value().key().equals(key); }

    /** Tag membership as vanilla's data pack lists it, for the tags the mod tests. */
    public boolean is(TagKey<DamageType> tag) {
        if (tag.equals(DamageTypeTags.BYPASSES_INVULNERABILITY)) return is(DamageTypes.GENERIC_KILL);
        if (tag.equals(DamageTypeTags.IS_PROJECTILE)) return is(DamageTypes.THROWN);
        return false;
    }

    @Override public String toString() { return "DamageSource(" + type.value().key().identifier() + ")"; }
}
