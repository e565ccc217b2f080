// Stand-in for Minecraft's AvatarRenderState: a player's frame: who, stance, swing, and the items in hand.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class AvatarRenderState extends LivingEntityRenderState {
    public int id;
    public boolean isSpectator;
    public boolean isCrouching, isVisuallySwimming, isFallFlying;
    public boolean isUsingItem;
    public float swingAnimation;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();
}
