// Stand-in for Minecraft's Component: a piece of chat text with a Style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text, siblings included. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** No language files in the stand-in: the text is the key itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
