// Stand-in for NeoForge's DeferredRegister: named suppliers, built and put in their Registry when RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean done;

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(BuiltInRegistries.byKey(key), namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static Entities createEntities(String namespace) {
        return new Entities(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return add(new DeferredHolder<>(key(name)), supplier);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> supplier) {
        if (done) throw new IllegalStateException("Registration already fired for " + namespace);
        entries.put(holder, supplier);
        return holder;
    }

    protected ResourceKey<T> key(String name) {
        return ResourceKey.create(registry.key(), Identifier.fromNamespaceAndPath(namespace, name));
    }

    /** Listens on the mod bus for the RegisterEvent, which builds every entry, registers it and binds its holder. */
    public void register(IEventBus bus) {
        // Any RegisterEvent fills this register's registry, unlike NeoForge, which posts one
        // RegisterEvent per registry and adds entries only when the event's registry key matches.
        bus.addListener(RegisterEvent.class, e -> registerAll());
    }

    @SuppressWarnings("unchecked")
    private void registerAll() {
        if (done) return;
        done = true;
        entries.forEach((holder, supplier) -> {
            T value = supplier.get();
            registry.register(holder.key().identifier(), value);
            ((DeferredHolder<T, T>) holder).bind(value);
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            // The factory gets a bare Item.Properties with no item id, whereas NeoForge first sets
            // the id from the entry's key.
            return add(new DeferredItem<>(key(name)), () -> factory.apply(new Item.Properties()));
        }
    }

    public static class Entities extends DeferredRegister<EntityType<?>> {
        protected Entities(String namespace) {
            super(BuiltInRegistries.byKey(Registries.ENTITY_TYPE), namespace);
        }

        public <E extends Entity> DeferredHolder<EntityType<?>, EntityType<E>> registerEntityType(String name,
                EntityType.EntityFactory<E> factory, MobCategory category, UnaryOperator<EntityType.Builder<E>> builder) {
            ResourceKey<EntityType<?>> key = key(name);
            return add(new DeferredHolder<>(key),
                    () -> builder.apply(EntityType.Builder.of(factory, category)).build(key));
        }
    }
}
