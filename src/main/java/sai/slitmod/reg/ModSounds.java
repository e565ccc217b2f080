/*
 * Registers sound events in the slitmod namespace: one music event per name in TRACKS, plus an
 * alarm and a clap. Each registry name matches its identifier path, and every event is
 * variable-range.
 */
package sai.slitmod.reg;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Music tracks and one-off sound events. */
public final class ModSounds {

    /**
     * Holds every sound event below. These registrations take effect only once the register is
     * attached to the mod event bus.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "slitmod");

    /**
     * Each name becomes an event called "music." plus the name, so adding a name here adds a track
     * event.
     */
    public static final String[] TRACKS = {
        "lab", "field", "deep", "extract", "boss", "regret", "raid", "intro", "sanctum"
    };

    /** One "music.<track>" sound event per track name, in track order. */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> MUSIC =
            new LinkedHashMap<>();
    static {
        // For example, "lab" registers slitmod:music.lab. The map keeps TRACKS order.
        for (String t : TRACKS)
            MUSIC.put(t, SOUNDS.register("music." + t,
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("slitmod", "music." + t))));
    }

    /** The lab alarm. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ALARM =
            SOUNDS.register("lab.alarm", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("slitmod", "lab.alarm")));

    /** The intro clap. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CLAP =
            SOUNDS.register("intro.clap", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("slitmod", "intro.clap")));

    /**
     * Static registrations only, so the class is never instantiated.
     */
    private ModSounds() {}
}
