// Stand-in for NeoForge's RenderArmEvent: the first-person arm about to be drawn; cancelling skips the vanilla arm.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries the pose stack, node collector, packed light value, arm side and arm model part, each
 * fixed when the event is constructed.
 */
public class RenderArmEvent extends Event implements ICancellableEvent {
    private final PoseStack poseStack;
    private final SubmitNodeCollector collector;
    private final int lightCoords;
    private final HumanoidArm arm;
    private final ModelPart armPart;

    public RenderArmEvent(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
            HumanoidArm arm, ModelPart armPart) {
        this.poseStack = poseStack;
        this.collector = collector;
        this.lightCoords = lightCoords;
        this.arm = arm;
        this.armPart = armPart;
    }

    public PoseStack getPoseStack() { return poseStack; }

    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }

    public int getLightCoords() { return lightCoords; }

    public HumanoidArm getArm() { return arm; }

    public ModelPart getArmPart() { return armPart; }
}
