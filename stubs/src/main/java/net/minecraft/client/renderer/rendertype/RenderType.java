// Stand-in for Minecraft's RenderType: how something is drawn, by kind and texture (a name only here).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String kind, Identifier texture) {
    @Override
    public String toString() {
        return kind + "(" + texture + ")";
    }
}
