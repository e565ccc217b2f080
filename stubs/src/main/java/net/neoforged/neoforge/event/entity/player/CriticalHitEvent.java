// Stand-in for NeoForge's CriticalHitEvent: a player's melee attack, telling whether it is a critical hit.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final boolean critical;

    public CriticalHitEvent(Player player, Entity target, boolean critical) {
        super(player);
        this.target = target;
        this.critical = critical;
    }

    public Entity getTarget() { return target; }

    public boolean isCriticalHit() { return critical; }
}
