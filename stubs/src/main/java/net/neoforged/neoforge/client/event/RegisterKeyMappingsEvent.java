// Stand-in for NeoForge's RegisterKeyMappingsEvent: the mod adds its key mappings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();
    private final List<KeyMapping.Category> categories = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    /** Stand-in: the registered mappings, for the client's options and key presses. */
    public List<KeyMapping> mappings() { return mappings; }

    /** Stand-in: the registered categories. */
    public List<KeyMapping.Category> categories() { return categories; }
}
