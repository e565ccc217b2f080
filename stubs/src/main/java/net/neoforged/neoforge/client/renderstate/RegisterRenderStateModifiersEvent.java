// Stand-in for NeoForge's RegisterRenderStateModifiersEvent: the mod adds modifiers run when a render state is built.
package net.neoforged.neoforge.client.renderstate;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private final List<AvatarRenderStateModifier> avatarModifiers = new ArrayList<>();

    public void registerAvatarEntityModifier(AvatarRenderStateModifier modifier) {
        avatarModifiers.add(modifier);
    }

    /** Stand-in: the avatar modifiers, for the client's avatar renderer to run after it fills a state. */
    public List<AvatarRenderStateModifier> avatarModifiers() { return avatarModifiers; }
}
