// Stand-in for DataFixerUpper's RecordCodecBuilder: one field of a record (its MapCodec + getter); groups build a MapCodec.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    /** Stand-in: normally made by {@code mapCodec.forGetter(getter)}. */
    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(O value, Map<String, Object> into) { field.write(getter.apply(value), into); }

    private F read(Map<String, Object> from) { return field.read(from); }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    /**
     * Only groups of two or three fields exist here, while DataFixerUpper's Instance offers groups
     * of up to sixteen.
     */
    public static final class Instance<O> {
        public <A, B> Group2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new Group2<>(a, b);
        }

        public <A, B, C> Group3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                  RecordCodecBuilder<O, C> c) {
            return new Group3<>(a, b, c);
        }
    }

    public record Group2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public MapCodec<O> apply(Instance<O> i, BiFunction<A, B, O> ctor) {
            return new MapCodec<>() {
                @Override public void write(O value, Map<String, Object> into) { a.write(value, into); b.write(value, into); }
                // The object is returned directly, where DataFixerUpper's decoding gives a
                // DataResult that can carry an error instead.
                @Override public O read(Map<String, Object> from) { return ctor.apply(a.read(from), b.read(from)); }
            };
        }
    }

    public record Group3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public MapCodec<O> apply(Instance<O> i, Function3<A, B, C, O> ctor) {
            return new MapCodec<>() {
                @Override public void write(O value, Map<String, Object> into) {
                    a.write(value, into);
                    b.write(value, into);
                    c.write(value, into);
                }
                @Override public O read(Map<String, Object> from) { return ctor.apply(a.read(from), b.read(from), c.read(from)); }
            };
        }
    }
}
