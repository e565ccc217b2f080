// Stand-in for Minecraft's EntityType: a factory plus size and flags for one kind of entity.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Players and paintings are built by their own constructors, never through the type. */
    public static final EntityType<Player> PLAYER = vanilla("player",
            Builder.<Player>of((t, l) -> { throw new UnsupportedOperationException(); }, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f));
    public static final EntityType<Painting> PAINTING = vanilla("painting",
            Builder.<Painting>of((t, l) -> { throw new UnsupportedOperationException(); }, MobCategory.MISC).sized(0.5f, 0.5f));

    public static final EntityType<ItemEntity> ITEM = vanilla("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).clientTrackingRange(6));

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", name);
        EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id));
        BuiltInRegistries.byKey(Registries.ENTITY_TYPE).register(id, type);
        return type;
    }

    private final EntityFactory<T> factory;
    private final float width, height, eyeHeight;
    private final boolean fireImmune;
    private final int trackingRange;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        this.factory = b.factory;
        this.width = b.width;
        this.height = b.height;
        this.eyeHeight = Float.isNaN(b.eyeHeight) ? b.height * 0.85f : b.eyeHeight;
        this.fireImmune = b.fireImmune;
        this.trackingRange = b.trackingRange;
        this.key = key;
    }

    /** A new entity of this type in {@code level} (not yet added to it). */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    public boolean fireImmune() { return fireImmune; }
    /** Stand-in: blocks within which players start seeing (tracking) entities of this type. */
    public int trackingRange() { return trackingRange; }
    public String getDescriptionId() { return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath(); }

    @Override public String toString() { return key.identifier().toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f, height = 1.8f, eyeHeight = Float.NaN;
        private boolean fireImmune;
        private int trackingRange = 5 * 16;

        /**
         * The category is dropped here, while Minecraft keeps it and returns it from the type.
         */
        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        /**
         * Stored as blocks here, while Minecraft keeps the chunk count and its clientTrackingRange
         * returns chunks.
         */
        public Builder<T> clientTrackingRange(int chunks) { trackingRange = chunks * 16; return this; }
        /** Saving, update rate, peaceful and loot settings only matter to the real game's server. */
        public Builder<T> noSave() { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }
        public Builder<T> notInPeaceful() { return this; }
        public Builder<T> noLootTable() { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(this, key); }
    }
}
