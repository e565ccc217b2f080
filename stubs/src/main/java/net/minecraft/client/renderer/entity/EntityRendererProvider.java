// Stand-in for Minecraft's EntityRendererProvider: builds an entity's renderer from the renderer context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with; the stand-in has no models, atlases or fonts to hand out. */
    class Context {
    }
}
