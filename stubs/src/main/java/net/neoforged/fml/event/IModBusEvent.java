// Stand-in for FML's IModBusEvent: marks events posted on the mod's own bus rather than NeoForge.EVENT_BUS.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
