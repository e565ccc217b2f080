// Stand-in for Minecraft's ItemStackRenderState: the item stack held this frame, submitted by name.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    /** Stand-in: the stack this state shows (empty when nothing is held). */
    public ItemStack stack = ItemStack.EMPTY;

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlay, int outlineColor) {
        collector.submitItem(stack, pose, lightCoords, overlay, outlineColor);
    }
}
