// Stand-in for Minecraft's ValueOutput: where an entity saves its named values (a plain map).
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }

    /** Stand-in: what was saved (read back with {@code new ValueInput(values())}). */
    public Map<String, Object> values() { return values; }
}
