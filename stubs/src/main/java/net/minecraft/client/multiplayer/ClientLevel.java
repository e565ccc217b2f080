// Stand-in for Minecraft's ClientLevel: the client's view of the level the player is in (the server's own level, same JVM).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel {
    /** Stand-in: the level this view shows. */
    public final Level level;

    public ClientLevel(Level level) {
        this.level = level;
    }

    public ResourceKey<Level> dimension() { return level.dimension(); }

    /** The entity with this id; the client's own player shows as Minecraft.player. */
    public Entity getEntity(int id) { return local(level.getEntity(id)); }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : level.entities()) all.add(local(e));
        return all;
    }

    private static Entity local(Entity e) {
        var player = Minecraft.getInstance().player;
        return player != null && e == player.server ? player : e;
    }
}
