// Stand-in for NeoForge's AttachmentHolder: the data attachments an entity or a level carries, made on first read.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), t -> ((AttachmentType<T>) t).defaultValue());
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) attachments.put(type.get(), value);
        return old;
    }
}
