package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's TextRenderer: a monospaced font, 6 px a character and 9 px a line;
 * a glyph from a font other than the default one is 9 px wide.
 */
public class class_327 {
    public static final int CHAR_W = 6;
    public static final int GLYPH_W = 9;

    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * CHAR_W;
    }

    public int method_27525(class_5348 text) {
        return text instanceof class_2561 t ? width(t.method_30937()) : method_1727(text.getString());
    }

    public int width(class_5481 text) {
        int[] w = {0};
        text.accept((style, s) -> w[0] += s.codePointCount(0, s.length()) * (style.font != null ? GLYPH_W : CHAR_W));
        return w[0];
    }

    /** Greedy word wrap; the lines lose the text's style. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && method_1727(line + " " + word) > width) {
                lines.add(class_2561.method_43470(line.toString()).method_30937());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(class_2561.method_43470(line.toString()).method_30937());
        return lines;
    }
}
