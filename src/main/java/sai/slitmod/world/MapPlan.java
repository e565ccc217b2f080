package sai.slitmod.world;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import sai.slitmod.SlitMod;

/**
 * The map plan, in code.
 *
 * Every landmark on every map is a line in landmarks.txt, grouped here by map.
 */
public final class MapPlan {
    private MapPlan() {}

    public static final int HALF = 225;
    /**
     * Play stays 9 blocks inside the map's half-width: 225 - 9 = 216.
     */
    public static final int SAFE = HALF - 9;

    /** One line of the plan, with its position and rotation. */
    public record Mark(String map, int index, String kind, String style, int x, int z, int turn, String name) {
        /** World coordinates for a spot drawn along the landmark's own axis. */
        public int[] at(int a, int b) {
            // turn & 3 maps any integer, negatives included, to 0..3 quarter turns, so turn -1
            // acts as 3. Example: x=10, z=10, turn 1, a=2, b=0 gives (10, 12).
            int ax = switch (turn & 3) {
                case 1  -> x - b;
                case 2  -> x - a;
                case 3  -> x + b;
                default -> x + a;
            };
            int az = switch (turn & 3) {
                case 1  -> z + a;
                case 2  -> z - b;
                case 3  -> z - a;
                default -> z + b;
            };
            return new int[] { ax, az };
        }

        public String id() {
            return "lm_" + map + "_" + index;
        }

        /** Everything except drops and extracts counts as big. */
        public boolean big() {
            return !kind.equals("drop") && !kind.equals("extract");
        }
    }

    private static final Map<String, List<Mark>> BY_MAP = new HashMap<>();

    static {
        String path = "/rpg/landmarks.txt";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SlitMod.class.getResourceAsStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Whitespace around each pipe is dropped. The columns are map, kind, style, x, z,
                // turn, name, and any columns past the seventh are ignored.
                String[] p = line.split("\\s*\\|\\s*");
                if (p.length < 7) {
                    throw new IllegalStateException("landmarks.txt: wanted seven columns in [" + line + "]");
                }
                List<Mark> list = BY_MAP.computeIfAbsent(p[0], k -> new ArrayList<>());
                // The index is the line's position among its map's lines at load time. Structures
                // and saved pieces find their mark by it, so inserting or reordering lines shifts
                // later landmarks.
                list.add(new Mark(p[0], list.size(), p[1], p[2],
                        Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]), p[6]));
            }
        } catch (Exception e) {
            // A missing file, a short line or a bad number fails class loading with this one
            // exception.
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    public static List<Mark> of(String map) {
        return BY_MAP.getOrDefault(map, List.of());
    }

    /** Every landmark of one kind - "arena", "drop", and so on. Empty if there are none. */
    public static List<Mark> of(String map, String kind) {
        List<Mark> out = new ArrayList<>();
        for (Mark m : of(map)) if (m.kind.equals(kind)) out.add(m);
        return out;
    }

    /** The landmark at this position in the map's list from the file, or null if out of range. */
    public static Mark get(String map, int index) {
        List<Mark> list = of(map);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** The first arena landmark on the map, or null if it has none. */
    public static Mark arena(String map) {
        List<Mark> arenas = of(map, "arena");
        return arenas.isEmpty() ? null : arenas.get(0);
    }

    /** The landmark nearest to this spot within the given range, or null. */
    public static Mark near(String map, BlockPos pos, double within) {
        Mark best = null;
        // Compared squared, so there is no square root. The test is strict, so a mark exactly at
        // the range is excluded, and on a tie the first mark in file order wins.
        double bd = within * within;
        for (Mark m : of(map)) {
            // Casting to double before multiplying keeps large coordinate differences from
            // overflowing int.
            double d = (double) (m.x - pos.getX()) * (m.x - pos.getX())
                    + (double) (m.z - pos.getZ()) * (m.z - pos.getZ());
            if (d < bd) {
                bd = d;
                best = m;
            }
        }
        return best;
    }

    public static boolean inside(double x, double z) {
        // Strict on both axes: x = 215.9 is inside, while x = 216 is not.
        return Math.abs(x) < SAFE && Math.abs(z) < SAFE;
    }
}
