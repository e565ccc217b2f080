// Stand-in for Minecraft's FormattedCharSequence: a styled line that feeds its code points to a sink.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds each code point to the sink; stops (returning false) when the sink returns false. */
    boolean accept(FormattedCharSink sink);
}
