// Stand-in for DataFixerUpper's MapCodec: writes a value as fields of a plain Map<String,Object> tree and reads it back.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Stand-in: puts the value's fields into {@code into}. */
    public abstract void write(A value, Map<String, Object> into);

    /** Stand-in: reads the value from the fields in {@code from}. */
    public abstract A read(Map<String, Object> from);

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public void write(B value, Map<String, Object> into) { self.write(from.apply(value), into); }
            @Override public B read(Map<String, Object> tree) { return to.apply(self.read(tree)); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The codec of the whole object: a map tree holding these fields. */
    @SuppressWarnings("unchecked")
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public Object write(A value) {
                Map<String, Object> out = new LinkedHashMap<>();
                self.write(value, out);
                return out;
            }
            // A non-map tree throws ClassCastException; real codecs return an error result.
            @Override public A read(Object tree) { return self.read((Map<String, Object>) tree); }
        };
    }
}
