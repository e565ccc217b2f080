// Stand-in for NeoForge's Dist: which side a class or subscriber belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
