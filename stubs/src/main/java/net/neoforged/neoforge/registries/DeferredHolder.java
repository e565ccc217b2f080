// Stand-in for NeoForge's DeferredHolder: a named registry entry, bound to its value when registration fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present: " + key.identifier());
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    ResourceKey<R> key() {
        return key;
    }

    /** Stand-in: called by DeferredRegister when the RegisterEvent fires. */
    void bind(T value) {
        this.value = value;
    }
}
