package net.minecraft;

/** Stand-in for Minecraft's Style: a colour and a font, each unset by default. */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);

    /**
     * Only colour and font; the game's Style also has formatting flags.
     */
    public final Integer color;
    public final class_11719 font;

    private class_2583(Integer color, class_11719 font) {
        this.color = color;
        this.font = font;
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(color, font);
    }

    class_2583 withColor(int rgb) {
        return new class_2583(rgb, font);
    }

    class_2583 inherit(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, font != null ? font : parent.font);
    }
}
