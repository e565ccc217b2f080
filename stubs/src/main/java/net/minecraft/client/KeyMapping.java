// Stand-in for Minecraft's KeyMapping: a named key (GLFW key code) that counts presses and knows if it is held.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every mapping made, in order (stand-in: the console finds keys here by name or code). */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    public record Category(Identifier id) {
    }

    private final String name;
    private final int key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        ALL.add(this);
    }

    public String getName() { return name; }

    /** Stand-in: the GLFW key code this mapping is bound to. */
    public int keyCode() { return key; }

    /** Presses (true) or releases (false) the key; a press counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The key's name as a player reads it: a letter or digit, else the GLFW code. */
    public Component getTranslatedKeyMessage() {
        boolean plain = (key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9');
        return Component.literal(plain ? String.valueOf((char) key) : "Key " + key);
    }
}
