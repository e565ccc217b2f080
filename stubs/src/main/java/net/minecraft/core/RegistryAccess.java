// Stand-in for Minecraft's RegistryAccess: every lookup goes to the one set of registries in BuiltInRegistries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        // Never throws here; Minecraft throws for a registry it lacks.
        return BuiltInRegistries.byKey(key);
    }
}
