/*
 * Loads a JSON rig from the mod's classpath assets and parses its texture size, scale, named
 * visibility groups, a flat list of bones with cubes, and named animations made of per-bone
 * keyframe tracks. load first maps a missing name to a fallback through resolve, then builds each
 * model once and keeps it in a static cache keyed by the resolved name. Bones are stored in file
 * order and referred to by index from parents, tracks and the parts array that bake fills. bake
 * turns the bones into a ModelPart tree under a shifted, scaled root. groupMask turns a
 * space-separated list of group names into bits over the groups list.
 */
package sai.slitmod.client.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.Direction;

import sai.slitmod.SlitMod;

/**
 * A geo model read from {@code assets/slitmod/geo/<name>.json}: texture size, scale, visibility
 * groups, a bone rig with cubes, and keyframed animations. Loaded models are cached by name.
 */
public final class GeoModel {

    /**
     * One rig node as read from the file; parent and group hold indices resolved at load time, and
     * sway, spin and bob stay null unless the bone's entry has those keys, in which case they hold
     * whatever floats the file lists.
     */
    public static final class Bone {
        public String name;
        public int parent = -1;                    // index into bones, -1 = root
        public float ox, oy, oz;                   // rotation pivot (model px)
        public float rx, ry, rz;                   // rest rotation (degrees)
        public int group = -1;                     // index into groups, -1 = none
        public boolean fx;                         // marks an fx bone
        public float[] sway;
        public float[] spin;
        public float[] bob;
        public float[][] cubes = new float[0][];   // [u,v, x,y,z, dx,dy,dz, grow]
    }

    /**
     * Keyframes for one bone: times[i] pairs with values[i], a three-float vector taken from a key
     * laid out as [time, x, y, z]; sample stops at the first key past t, so it relies on times
     * rising.
     */
    public static final class Track {
        public int bone;
        public float[] times;
        public float[][] values;
        /** Smoothstep interpolation between keyframes; clamps to the first and last key. */
        public void sample(float t, float[] out) {
            int n = times.length;
            if (t <= times[0]) { System.arraycopy(values[0], 0, out, 0, 3); return; }
            for (int i = 0; i < n - 1; i++) {
                if (t <= times[i + 1]) {
                    // Fraction through the current segment; the 1e-6 floor keeps two keys with
                    // equal times from dividing by zero. Example: keys at 0.5 and 1.0 with t =
                    // 0.75 give f = 0.5.
                    float f = (t - times[i]) / Math.max(1e-6f, times[i + 1] - times[i]);
                    // Smoothstep eases f: 0.5 stays 0.5, but 0.25 becomes 0.0625 * 2.5 = 0.15625,
                    // so motion starts and ends slowly at each key.
                    f = f * f * (3f - 2f * f);
                    float[] a = values[i], b = values[i + 1];
                    out[0] = a[0] + (b[0] - a[0]) * f;
                    out[1] = a[1] + (b[1] - a[1]) * f;
                    out[2] = a[2] + (b[2] - a[2]) * f;
                    return;
                }
            }
            // t lies past the last key, so the final value is held.
            System.arraycopy(values[n - 1], 0, out, 0, 3);
        }
    }

    public static final class Anim {
        public String name;
        public float length;
        public boolean loop;
        /** Rotation, position and scale tracks; empty where the animation has none. */
        public Track[] rot, pos, scl;
        /** Per bone: whether any track of this animation targets it. */
        public boolean[] touches;

        /**
         * Looping animations wrap t by their length (t = 2.5 with length 1 gives 0.5), and a
         * non-positive length yields 0 because float modulo by zero would give NaN; one-shot
         * animations stop at length.
         */
        public float clampTime(float t) {
            return loop ? (length <= 0 ? 0 : t % length) : Math.min(t, length);
        }
    }

    // ---- file metadata -------------------------------------------------------------------------
    public final String name;
    /**
     * Texture size in pixels, passed to every baked cube so UVs map against it.
     */
    public final int texW, texH;
    /**
     * Applied to the root part in bake.
     */
    public final float scale;
    /**
     * Group names in file order; a name's position is its bit in groupMask and is what Bone.group
     * indexes.
     */
    public final List<String> groups = new ArrayList<>();

    public final Bone[] bones;
    /**
     * Name to bone index; filled while bones load, so parent lookups and animation tracks find
     * bones by name.
     */
    public final Map<String, Integer> boneIndex = new HashMap<>();
    /**
     * LinkedHashMap keeps animations in the order the file lists them.
     */
    public final Map<String, Anim> anims = new LinkedHashMap<>();
    /**
     * True when at least one bone has fx set; the renderers build no fx model otherwise.
     */
    public final boolean hasFx;

    /**
     * Keyed by the resolved name, so every missing name that maps to the same fallback shares one
     * instance.
     */
    private static final Map<String, GeoModel> CACHE = new HashMap<>();

    /**
     * The model's own name if its file exists, otherwise the name of a stand-in model, with a warning.
     */
    public static String resolve(String name) {
        // Looks the JSON up as a classpath resource; a null URL means no such file.
        if (SlitMod.class.getResource("/assets/slitmod/geo/" + name + ".json") != null) return name;
        // The fallback is chosen by name pattern: king_sporecula maps to sporecula, fx_ names to
        // fx_ring, prop_ and sanctum_ names to prop_cache, and anything else to rosanne. The
        // fallback's own file is not checked.
        String stand = name.equals("king_sporecula") ? "sporecula"
            : name.startsWith("fx_") ? "fx_ring"
            : (name.startsWith("prop_") || name.startsWith("sanctum_")) ? "prop_cache"
            : "rosanne";
        SlitMod.LOGGER.warn("No model {}; drawing {} in its place", name, stand);
        return stand;
    }

    /**
     * resolve runs on every call, so a missing model logs a warning each time load is called,
     * while the cache returns the fallback's single instance.
     */
    public static GeoModel load(String name) { return CACHE.computeIfAbsent(resolve(name), GeoModel::new); }

    private GeoModel(String name) {
        this.name = name;
        String path = "/assets/slitmod/geo/" + name + ".json";
        JsonObject root;
        // Any failure opening or parsing the resource, including a root that is not an object, is
        // rethrown as an unchecked IllegalStateException naming the path.
        try (Reader in = new InputStreamReader(SlitMod.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not read model " + path, e);
        }

        // texture, scale, groups, bones and anims are read without has() checks, so all are
        // required; a missing one throws out of the constructor.
        JsonArray tex = root.getAsJsonArray("texture");
        texW = tex.get(0).getAsInt();
        texH = tex.get(1).getAsInt();
        scale = root.get("scale").getAsFloat();
        for (JsonElement g : root.getAsJsonArray("groups")) groups.add(g.getAsString());

        JsonArray bs = root.getAsJsonArray("bones");
        bones = new Bone[bs.size()];
        boolean fx = false;
        for (int i = 0; i < bones.length; i++) {
            JsonObject o = bs.get(i).getAsJsonObject();
            Bone b = new Bone();
            b.name = o.get("n").getAsString();
            if (o.has("p")) b.parent = boneIndex.get(o.get("p").getAsString()); // parents precede children
            // The o pivot is required and needs at least three entries; r is optional and leaves
            // the rest rotation at zero.
            float[] off = floats(o.getAsJsonArray("o"));
            b.ox = off[0]; b.oy = off[1]; b.oz = off[2];
            if (o.has("r")) { float[] r = floats(o.getAsJsonArray("r")); b.rx = r[0]; b.ry = r[1]; b.rz = r[2]; }
            // g is stored as an index into groups, not as a name.
            if (o.has("g")) b.group = o.get("g").getAsInt();
            b.fx = o.has("fx") && o.get("fx").getAsBoolean();
            fx |= b.fx;
            if (o.has("sway")) b.sway = floats(o.getAsJsonArray("sway"));
            if (o.has("spin")) b.spin = floats(o.getAsJsonArray("spin"));
            if (o.has("bob")) b.bob = floats(o.getAsJsonArray("bob"));
            // Without c a bone keeps its empty cube array and bakes as an empty part.
            if (o.has("c")) {
                JsonArray cs = o.getAsJsonArray("c");
                b.cubes = new float[cs.size()][];
                for (int j = 0; j < cs.size(); j++) b.cubes[j] = floats(cs.get(j).getAsJsonArray());
            }
            bones[i] = b;
            // Registering the name only after the bone is read is what limits a parent lookup to
            // bones read earlier.
            boneIndex.put(b.name, i);
        }
        this.hasFx = fx;

        // Each animation needs len, loop and all three of the rot, pos and scl objects, though any
        // of those may be empty.
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("anims").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            Anim a = new Anim();
            a.name = e.getKey();
            a.length = o.get("len").getAsFloat();
            a.loop = o.get("loop").getAsBoolean();
            // Sized to the bone count and marked by tracks for each bone that any of the three
            // channels animates.
            a.touches = new boolean[bones.length];
            a.rot = tracks(o.getAsJsonObject("rot"), a.touches);
            a.pos = tracks(o.getAsJsonObject("pos"), a.touches);
            a.scl = tracks(o.getAsJsonObject("scl"), a.touches);
            anims.put(a.name, a);
        }
    }

    /**
     * Turns one channel object (bone name to key list) into tracks in the object's key order.
     * Names that match no bone are skipped silently, so they neither make a track nor mark
     * touches. Each key needs at least four floats, time then x, y, z; extra entries are ignored.
     */
    private Track[] tracks(JsonObject o, boolean[] touches) {
        List<Track> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            Integer bone = boneIndex.get(e.getKey());
            if (bone == null) continue;
            JsonArray keys = e.getValue().getAsJsonArray();
            Track t = new Track();
            t.bone = bone;
            t.times = new float[keys.size()];
            t.values = new float[keys.size()][];
            for (int i = 0; i < keys.size(); i++) {
                float[] k = floats(keys.get(i).getAsJsonArray());
                t.times[i] = k[0];
                // Only the three values are kept, so the time is not part of what sample
                // interpolates.
                t.values[i] = new float[]{k[1], k[2], k[3]};
            }
            touches[bone] = true;
            out.add(t);
        }
        return out.toArray(new Track[0]);
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }

    /** Bitmask of the groups named in a space-separated list; unknown names are ignored. */
    public int groupMask(String names) {
        int mask = 0;
        if (names.isEmpty()) return 0; // empty string: no groups
        // Splitting on single spaces means doubled spaces give empty tokens that match no group.
        // Example: groups [body, wings, tail] and "tail body" give 1<<2 | 1<<0 = 5; a repeated
        // name sets the same bit again.
        for (String n : names.split(" ")) {
            int i = groups.indexOf(n);
            if (i >= 0) mask |= 1 << i;
        }
        return mask;
    }

    /**
     * Builds the rig as a {@link ModelPart} tree in its rest pose. {@code parts} receives the part
     * of every bone, by bone index.
     */
    public ModelPart bake(ModelPart[] parts) {
        // kids[i] is the child map of bone i's part, filled in the second pass once every part
        // exists.
        List<Map<String, ModelPart>> kids = new ArrayList<>();
        for (int i = 0; i < bones.length; i++) {
            Bone b = bones[i];
            List<ModelPart.Cube> cubes = new ArrayList<>();
            for (float[] c : b.cubes) {
                // UV comes from c[0] and c[1] cast to int, the origin from c[2..4], the size from
                // c[5..7], and c[8] grows the cube equally on all three axes; cubes are unmirrored
                // with every face drawn.
                cubes.add(new ModelPart.Cube((int) c[0], (int) c[1],
                    c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[8], c[8],
                    false, texW, texH, ALL_FACES));
            }
            Map<String, ModelPart> children = new LinkedHashMap<>();
            kids.add(children);
            ModelPart p = new ModelPart(cubes, children);
            // Rest rotations are stored in degrees but PartPose takes radians; 90 degrees becomes
            // about 1.5708.
            float d = (float) Math.PI / 180f;
            p.setInitialPose(PartPose.offsetAndRotation(b.ox, b.oy, b.oz, b.rx * d, b.ry * d, b.rz * d));
            // resetPose copies the initial pose into the live transform, so the part starts at
            // rest.
            p.resetPose();
            parts[i] = p;
        }
        Map<String, ModelPart> top = new LinkedHashMap<>();
        // Children are keyed by bone name, so two bones with the same name under one parent leave
        // only the later one in the tree.
        for (int i = 0; i < bones.length; i++) {
            if (bones[i].parent >= 0) kids.get(bones[i].parent).put(bones[i].name, parts[i]);
            else top.put(bones[i].name, parts[i]);
        }
        ModelPart root = new ModelPart(List.of(), top);
        // The root is shifted 24 px along y and scaled by the file's scale, and both apply above
        // every bone.
        root.setInitialPose(PartPose.offset(0f, 24f, 0f).withScale(scale));
        root.resetPose();
        return root;
    }

    /**
     * Given to every cube so all six faces get quads.
     */
    private static final Set<Direction> ALL_FACES = EnumSet.allOf(Direction.class);
}
