// Stand-in for Minecraft's ResourceManager: finds assets/<namespace>/<path> on the class path (the mod's resources).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    /** The resource's location, empty when no pack has it. */
    public Optional<URL> getResource(Identifier id) {
        String path = "/assets/" + id.getNamespace() + "/" + id.getPath();
        return Optional.ofNullable(ResourceManager.class.getResource(path));
    }
}
