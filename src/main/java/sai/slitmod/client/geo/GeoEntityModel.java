package sai.slitmod.client.geo;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * Animates a baked GeoModel every frame. Poses here are DELTAS over the rest pose.
 *
 * Blending is applied in this order each frame:
 *   1. the delta accumulators are zeroed -- except scale, which blends as a *factor* around 1
 *   2. idle is sampled at weight 1, yielding wherever an interrupt clip owns a bone
 *   3. the walk clip is sampled at a phase locked to walk position, weighted by limb-swing speed
 *      and masked the same way
 *   4. the OUTGOING clip is sampled and weighted by 1 - fade
 *   5. the INCOMING clip is sampled and weighted by fade
 *
 * Look-at and per-bone code-side motion (sway, spin, bob) are added on top.
 */
public class GeoEntityModel extends EntityModel<GeoRenderState> {

    /**
     * π/180, converting the degree accumulators to the radians that ModelPart uses.
     */
    private static final float RAD = 0.017453292F;
    /** Walk clip cycles per unit of walk-animation position. */
    private static final float CYCLES_PER_STEP = 0.106F;

    public final GeoModel geo;
    private final ModelPart[] parts;
    private final boolean fxOnly;
    private final float[][] rot, pos, scl;
    private final float[] mask; // per-bone: how much the interrupt clips own it
    private final float[] tmp = new float[3];
    private final int head, eye;

    public GeoEntityModel(GeoModel geo, boolean fxOnly) {
        this(geo, fxOnly, new ModelPart[geo.bones.length]);
    }

    private GeoEntityModel(GeoModel geo, boolean fxOnly, ModelPart[] parts) {
        super(geo.bake(parts), fxOnly ? RenderTypes::entityTranslucentEmissive : RenderTypes::entityCutout);
        this.geo = geo;
        this.parts = parts;
        this.fxOnly = fxOnly;
        int n = geo.bones.length;
        rot = new float[n][3];
        pos = new float[n][3];
        scl = new float[n][3];
        mask = new float[n];
        // Look-at bones are optional: a miss leaves -1 and that turn is skipped.
        head = geo.boneIndex.getOrDefault("head", -1);
        // Without a head, an eye bone follows the look instead, at half strength.
        eye = geo.boneIndex.getOrDefault("eye", -1);
    }

    @Override
    public void setupAnim(GeoRenderState s) {
        super.setupAnim(s);
        int n = parts.length;
        for (int i = 0; i < n; i++) {
            rot[i][0] = rot[i][1] = rot[i][2] = 0;
            pos[i][0] = pos[i][1] = pos[i][2] = 0;
            // Scale resets to 1, the identity for the multiplicative blend in apply.
            scl[i][0] = scl[i][1] = scl[i][2] = 1;
            mask[i] = 0;
        }
        float t = s.ageInTicks;

        // Weights of the incoming and outgoing clips, split by the crossfade.
        GeoModel.Anim curA = geo.anims.get(s.anim);
        GeoModel.Anim outA = geo.anims.get(s.prevAnim);
        float curW = curA != null ? s.fade : 0;
        float outW = outA != null ? 1 - s.fade : 0;

        // Mark the bones the interrupt clips touch BEFORE the base pass, so idle and walk yield there.
        if (curA != null) for (int i = 0; i < n; i++) if (curA.touches[i]) mask[i] = curW;
        if (outA != null && outW > 0) for (int i = 0; i < n; i++) if (outA.touches[i]) mask[i] = Math.max(mask[i], outW);

        // 2. the base: idle, at weight 1 wherever the interrupt is not standing. Guarded so a
        //    missing idle degrades to nothing.
        GeoModel.Anim idle = geo.anims.get("idle");
        // Idle is skipped when it is itself the incoming clip, so it is not applied twice.
        // Dividing t by 20 turns ticks into seconds.
        if (idle != null && idle != curA) apply(idle, idle.clampTime(t / 20f), 1f, true);

        // 3. walk, blended by how fast the mob is actually swinging its limbs rather than
        //    by a state name
        float speed = Mth.clamp(s.walkAnimationSpeed * 1.6f, 0, 1);
        // speed is walkAnimationSpeed times 1.6, clamped to 0..1. For example, 0.5 gives 0.8, and
        // 0.625 or more gives full weight.
        GeoModel.Anim walk = geo.anims.get("walk");
        if (walk != null && speed > 0.001f && walk != curA) {
            // Drive the loop from walk position, never raw ageInTicks, so the phase only
            // advances while moving.
            float cycle = s.walkAnimationPos * CYCLES_PER_STEP;
            // Only the fractional part of the cycle is used. For example, pos 20 gives cycle 2.12,
            // which samples at 0.12 × length.
            apply(walk, (cycle - Mth.floor(cycle)) * walk.length, speed, true);
        }
        // 4. and 5. the outgoing and incoming clips.
        if (outA != null && outW > 0) apply(outA, outA.clampTime(s.prevTime), outW, false);
        if (curA != null) apply(curA, curA.clampTime(s.animTime), curW, false);

        // Look-at goes on top.
        if (head >= 0) {
            // Head turns are limited to ±70° of yaw and ±50° of pitch. The eye fallback is clamped
            // to ±25° and then halved.
            rot[head][1] += Mth.clamp(s.yRot, -70, 70);
            rot[head][0] += Mth.clamp(s.xRot, -50, 50);
        } else if (eye >= 0) {
            rot[eye][1] += Mth.clamp(s.yRot, -25, 25) * 0.5f;
            rot[eye][0] += Mth.clamp(s.xRot, -25, 25) * 0.5f;
        }

        // Code-side motion, then the final pose is written to each part.
        for (int i = 0; i < n; i++) {
            GeoModel.Bone b = geo.bones[i];
            ModelPart p = parts[i];
            // Sway on one axis: amplitude, speed and phase, plus a lean scaled by walk weight.
            if (b.sway != null) {
                // sway[0] and spin[0] pick the axis and must be 0, 1 or 2.
                rot[i][(int) b.sway[0]] += b.sway[1] * Mth.sin(t * b.sway[2] + b.sway[3])
                        + b.sway[4] * speed;
            }
            // Spin in degrees per tick on one axis, wrapped at a full turn.
            if (b.spin != null) rot[i][(int) b.spin[0]] += t * b.spin[1] % 360f;
            // Vertical bob: amplitude, speed and phase.
            if (b.bob != null) pos[i][1] -= b.bob[0] * Mth.sin(t * b.bob[1] + b.bob[2]);
            PartPose rest = p.getInitialPose();
            p.x = rest.x() + pos[i][0];
            p.y = rest.y() + pos[i][1];
            p.z = rest.z() + pos[i][2];
            p.xRot = rest.xRot() + rot[i][0] * RAD;
            p.yRot = rest.yRot() + rot[i][1] * RAD;
            p.zRot = rest.zRot() + rot[i][2] * RAD;
            // Scale is a factor, not an offset.
            p.xScale = scl[i][0];
            p.yScale = scl[i][1];
            p.zScale = scl[i][2];
            // A grouped bone shows only when the state's group mask has its bit; fx bones draw
            // only in the fx model, and the rest only in the normal one.
            p.visible = b.group < 0 || (s.groupMask & 1 << b.group) != 0;
            // Each bone is drawn by exactly one of the two models: fx bones by the fx model, the
            // rest by the normal one.
            p.skipDraw = b.fx != fxOnly;
        }
    }

    /** The baked part for a bone, or null if the model has none by that name. */
    public ModelPart part(String bone) {
        Integer i = geo.boneIndex.get(bone);
        return i == null ? null : parts[i];
    }

    /**
     * Moves the pose stack to the hand at the end of the given forearm bone. Walks root to the
     * bone explicitly because the baked ModelParts are not linked to each other. Returns false
     * when the model has no such bone.
     */
    public boolean toHand(PoseStack pose, String forearm) {
        Integer hand = geo.boneIndex.get(forearm);
        if (hand == null) return false;
        ArrayDeque<Integer> chain = new ArrayDeque<>();
        // Pushing while walking up via parent until -1 leaves the root-most bone first, so the
        // transforms are applied parent before child.
        for (int i = hand; i >= 0; i = geo.bones[i].parent) chain.push(i);
        root().translateAndRotate(pose);
        for (int i : chain) parts[i].translateAndRotate(pose);
        // The lowest cube edge of the forearm marks the palm: push the stack into the fist.
        float palm = 0;
        // Math.max starts from 0, so a forearm with no cubes, or with extents only above 0, keeps
        // palm at 0. The offset is in model pixels, converted to blocks by /16.
        for (float[] c : geo.bones[hand].cubes) palm = Math.max(palm, c[3] + c[6]);
        pose.translate(0, (palm - 2.5f) / 16f, 0);
        return true;
    }

    /**
     * Sample one clip and fold it into the accumulators. With {@code base} the per-bone weight
     * is reduced by whatever the interrupt clips own, so the base yields exactly where it is
     * overridden.
     */
    private void apply(GeoModel.Anim a, float time, float weight, boolean base) {
        for (GeoModel.Track tr : a.rot) {
            // Base clips lose weight where the interrupt clips own the bone; at mask 1 the track
            // is skipped entirely.
            float w = base ? weight * (1 - mask[tr.bone]) : weight;
            if (w <= 0) continue;
            tr.sample(time, tmp);
            rot[tr.bone][0] += tmp[0] * w;
            rot[tr.bone][1] += tmp[1] * w;
            rot[tr.bone][2] += tmp[2] * w;
        }
        for (GeoModel.Track tr : a.pos) {
            float w = base ? weight * (1 - mask[tr.bone]) : weight;
            if (w <= 0) continue;
            tr.sample(time, tmp);
            pos[tr.bone][0] += tmp[0] * w;
            pos[tr.bone][1] += tmp[1] * w;
            pos[tr.bone][2] += tmp[2] * w;
        }
        for (GeoModel.Track tr : a.scl) {
            float w = base ? weight * (1 - mask[tr.bone]) : weight;
            if (w <= 0) continue;
            tr.sample(time, tmp);
            // Scale blends as a factor around 1. For example, weight 0.5 on a sampled 2 multiplies
            // by 1.5, and weight 0 leaves it unchanged.
            scl[tr.bone][0] *= 1 + (tmp[0] - 1) * w;
            scl[tr.bone][1] *= 1 + (tmp[1] - 1) * w;
            scl[tr.bone][2] *= 1 + (tmp[2] - 1) * w;
        }
    }
}
