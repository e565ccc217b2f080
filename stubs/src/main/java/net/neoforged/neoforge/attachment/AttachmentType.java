// Stand-in for NeoForge's AttachmentType: default value supplier, saved MapCodec, copy-on-death flag, sync codec.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import java.util.function.Supplier;
import net.minecraft.network.codec.StreamCodec;

public final class AttachmentType<T> {
    private final Supplier<T> defaults;
    private final MapCodec<T> codec;
    private final boolean copyOnDeath;
    private final StreamCodec<? super ByteBuf, T> sync;

    private AttachmentType(Builder<T> b) {
        this.defaults = b.defaults;
        this.codec = b.codec;
        this.copyOnDeath = b.copyOnDeath;
        this.sync = b.sync;
    }

    public static <T> Builder<T> builder(Supplier<T> defaults) {
        return new Builder<>(defaults);
    }

    /** Stand-in: a fresh default value, for a holder that has none yet. */
    public T defaultValue() { return defaults.get(); }

    /** Stand-in: how the value is saved, or null if it is not saved. */
    public MapCodec<T> codec() { return codec; }

    /** Stand-in: whether a player's value carries over to the respawned player. */
    public boolean copyOnDeath() { return copyOnDeath; }

    public static final class Builder<T> {
        private final Supplier<T> defaults;
        private MapCodec<T> codec;
        private boolean copyOnDeath;
        private StreamCodec<? super ByteBuf, T> sync;

        private Builder(Supplier<T> defaults) { this.defaults = defaults; }

        public Builder<T> serialize(MapCodec<T> codec) { this.codec = codec; return this; }

        public Builder<T> copyOnDeath() { this.copyOnDeath = true; return this; }

        public Builder<T> sync(StreamCodec<? super ByteBuf, T> codec) { this.sync = codec; return this; }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
