// Stand-in for NeoForge's RegisterGuiLayersEvent: the mod adds HUD layers, drawn above the vanilla ones in order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.put(id, layer);
    }

    /** Stand-in: the layers, bottom first, for the client's Gui to draw. */
    public Map<Identifier, GuiLayer> layers() { return layers; }
}
