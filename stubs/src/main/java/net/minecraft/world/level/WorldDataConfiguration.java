// Stand-in for Minecraft's WorldDataConfiguration: which data packs and features a world uses (always the defaults).
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() {}
}
