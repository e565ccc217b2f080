// Stand-in for FML's ModContainer: handed to the mod's constructor as FML would (the mod reads nothing from it).
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    public ModContainer(String modId, IEventBus eventBus) {
    }
}
