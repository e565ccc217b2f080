// Stand-in for NeoForge's event bus: a list of (event type, listener), dispatched by assignability.
package net.neoforged.bus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

public class EventBus implements IEventBus {
    private record Entry(Class<?> type, Consumer<Object> listener) {}

    private final List<Entry> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Listener<T> listener) {
        add(eventType(listener), listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        add(type, listener);
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> type, Consumer<?> listener) {
        listeners.add(new Entry(type, (Consumer<Object>) listener));
    }

    @Override
    public void register(Object target) {
        subscribe(target, t -> true);
    }

    /** Stand-in: what FML does for an @EventBusSubscriber class: mod-bus events to modBus, the rest to NeoForge.EVENT_BUS. */
    public static void registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        ((EventBus) modBus).subscribe(subscriber, IModBusEvent.class::isAssignableFrom);
        ((EventBus) NeoForge.EVENT_BUS).subscribe(subscriber, t -> !IModBusEvent.class.isAssignableFrom(t));
    }

    private void subscribe(Object target, Predicate<Class<?>> wanted) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        Object receiver = statics ? null : target;
        for (Method m : owner.getDeclaredMethods()) {
            // Methods that don't match the static or instance registration, or that don't take
            // exactly one parameter, are silently skipped here; NeoForge rejects such
            // @SubscribeEvent methods with an exception.
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics
                    || m.getParameterCount() != 1 || !wanted.test(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            add(m.getParameterTypes()[0], (Consumer<Object>) e -> invoke(m, receiver, e));
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        // Listeners run only in the order they were added, with no priorities, unlike NeoForge,
        // which orders them by EventPriority; once a cancellable event is cancelled, no later
        // listener runs, whereas NeoForge still calls listeners that receive cancelled events.
        for (Entry entry : List.copyOf(listeners)) {
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (!entry.type.isInstance(event)) continue;
            try {
                entry.listener.accept(event);
            } catch (ClassCastException e) {
                if (entry.type != Event.class) throw e;   // event type unknown: not this listener's event
            }
        }
        return event;
    }

    /** The event type a lambda or method reference takes, read from its SerializedLambda; Event if unknown. */
    private static Class<?> eventType(Object lambda) {
        try {
            Method replace = lambda.getClass().getDeclaredMethod("writeReplace");
            replace.setAccessible(true);
            String sig = ((SerializedLambda) replace.invoke(lambda)).getInstantiatedMethodType();
            String name = sig.substring(2, sig.indexOf(';')).replace('/', '.');
            return Class.forName(name, false, lambda.getClass().getClassLoader());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Event.class;
        }
    }
}
