// Stand-in for NeoForge's MovementInputUpdateEvent: the local player's movement input, after keys were read.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.ClientInput;
import net.neoforged.bus.api.Event;

public class MovementInputUpdateEvent extends Event {
    private final ClientInput input;

    public MovementInputUpdateEvent(ClientInput input) {
        this.input = input;
    }

    public ClientInput getInput() { return input; }
}
