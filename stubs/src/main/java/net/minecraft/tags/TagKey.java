// Stand-in for Minecraft's TagKey: the name of a tag in one registry (membership is decided by the tested type).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    static <T> TagKey<T> vanilla(ResourceKey<? extends Registry<T>> registry, String name) {
        return create(registry, Identifier.fromNamespaceAndPath("minecraft", name));
    }
}
