// Stand-in for Minecraft's GameEvent: a named happening that vibration listeners would hear (none in the stand-in).
package net.minecraft.world.level.gameevent;

public final class GameEvent {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");

    private final String name;

    private GameEvent(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
