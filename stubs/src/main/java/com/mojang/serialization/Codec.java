// Stand-in for DataFixerUpper's Codec: turns a value into a plain tree (Map/List/String/Number/Boolean) and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Writes and reads plain trees directly, with no DynamicOps or DataResult, so bad input throws
 * instead of coming back as an error result.
 */
public interface Codec<A> {
    /** Stand-in: the value as a plain tree. */
    Object write(A value);

    /** Stand-in: the value read back from a plain tree. */
    A read(Object tree);

    Codec<String> STRING = of(v -> v, t -> (String) t);
    Codec<Integer> INT = of(v -> v, t -> ((Number) t).intValue());

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(String.valueOf(keys.write(k)), values.write(v)));
            return out;
        }, tree -> {
            Map<K, V> out = new LinkedHashMap<>();
            ((Map<?, ?>) tree).forEach((k, v) -> out.put(keys.read(k), values.read(v)));
            return out;
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(write(a));
            return out;
        }, tree -> {
            List<A> out = new ArrayList<>();
            for (Object o : (List<?>) tree) out.add(read(o));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public void write(A value, Map<String, Object> into) { into.put(name, codec.write(value)); }
            @Override public A read(Map<String, Object> from) {
                // The library reports a missing key as an error result, where this throws.
                if (!from.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + from);
                return codec.read(from.get(name));
            }
        };
    }

    private static <A> Codec<A> of(Function<A, Object> write, Function<Object, A> read) {
        return new Codec<>() {
            @Override public Object write(A value) { return write.apply(value); }
            @Override public A read(Object tree) { return read.apply(tree); }
        };
    }
}
