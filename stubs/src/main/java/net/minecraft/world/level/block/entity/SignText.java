// Stand-in for Minecraft's SignText: the four lines on one face of a sign.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] lines;

    public SignText() { this(new Component[] { Component.empty(), Component.empty(), Component.empty(), Component.empty() }); }

    private SignText(Component[] lines) { this.lines = lines; }

    public Mutable asMutable() { return new Mutable(lines.clone()); }

    @Override public String toString() { return Arrays.stream(lines).map(Component::getString).toList().toString(); }

    /** Lines being edited; asImmutable() gives the finished text. */
    public static final class Mutable {
        private final Component[] lines;

        private Mutable(Component[] lines) { this.lines = lines; }

        public Mutable setLine(int i, Component text) {
            lines[i] = text;
            return this;
        }

        public SignText asImmutable() { return new SignText(lines.clone()); }
    }
}
