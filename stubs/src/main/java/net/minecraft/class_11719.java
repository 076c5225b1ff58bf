package net.minecraft;

/** Stand-in for Minecraft's StyleSpriteSource: where a style's glyphs come from. */
public interface class_11719 {
    record class_11721(class_2960 id) implements class_11719 {}
}
