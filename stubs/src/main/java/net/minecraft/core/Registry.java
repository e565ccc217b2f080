// Stand-in for Minecraft's Registry: entries by Identifier, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Stand-in: adds an entry; a name may be registered only once. */
    public T register(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate " + id + " in " + key.identifier());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T getValue(Identifier id) { return byId.get(id); }

    public Identifier getKey(T value) { return byValue.get(value); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Holder<T> getOrThrow(ResourceKey<T> entry) {
        T value = byId.get(entry.identifier());
        if (value == null) throw new IllegalStateException("Missing " + entry.identifier() + " in " + key.identifier());
        // This stub wraps the value in a direct holder, unlike Minecraft, which returns the
        // registry's reference holder for that key.
        return Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
