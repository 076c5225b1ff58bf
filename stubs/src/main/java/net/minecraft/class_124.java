package net.minecraft;

/** Stand-in for Minecraft's Formatting, with the colours the mod uses. */
public enum class_124 {
    field_1061(0xFF5555),
    field_1080(0xAAAAAA);

    final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
