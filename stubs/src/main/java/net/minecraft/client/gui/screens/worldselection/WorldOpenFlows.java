// Stand-in for Minecraft's WorldOpenFlows: creating a world hands over to the host, which starts the integrated server and joins the player.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    /** Stand-in: what opening a fresh world does, by world name (set by the host's main). */
    public static Consumer<String> opener = name -> {
        throw new IllegalStateException("No host to open world " + name);
    };

    /** Opens a fresh world; the settings, options and dimensions are the host's own (survival, normal). */
    public void createFreshLevel(String worldName, LevelSettings settings, WorldOptions options,
            Function<RegistryAccess, ?> dimensions, Screen lastScreen) {
        opener.accept(worldName);
    }
}
