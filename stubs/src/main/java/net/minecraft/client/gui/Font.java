// Stand-in for Minecraft's Font: a fixed-pitch font (6 GUI px per character) that measures and word-wraps.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Stand-in: every character is this wide. */
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Splits the text into rows no wider than maxWidth, breaking at spaces where it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perRow = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> rows = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (rest.length() > perRow) {
                int cut = rest.lastIndexOf(' ', perRow);
                if (cut <= 0) cut = perRow;
                rows.add(sequence(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            rows.add(sequence(rest));
        }
        return rows;
    }

    /** Stand-in: a sequence that feeds the text's code points with no style. */
    public static FormattedCharSequence sequence(String text) {
        return sink -> {
            int i = 0;
            for (int cp : text.codePoints().toArray()) {
                if (!sink.accept(i++, Style.EMPTY, cp)) return false;
            }
            return true;
        };
    }

    /** Stand-in: the plain text of a sequence. */
    public static String text(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((index, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
