// Stand-in for NeoForge's FinalizeSpawnEvent: a mob about to spawn in a level; the spawn may be cancelled.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;

public class FinalizeSpawnEvent extends Event {
    private final Mob entity;
    private final ServerLevel level;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevel level) {
        this.entity = entity;
        this.level = level;
    }

    public Mob getEntity() { return entity; }

    public ServerLevel getLevel() { return level; }

    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

}
