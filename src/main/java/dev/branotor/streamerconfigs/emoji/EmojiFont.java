/*
 * Holds emoji rendering constants: an identifier from "streamerutils" and "emojis", an object
 * wrapping it, and a style derived from that object.
 */
package dev.branotor.streamerconfigs.emoji;

import net.minecraft.class_11719;
import net.minecraft.class_2583;
import net.minecraft.class_2960;

public final class EmojiFont {
    private EmojiFont() {}

    public static final class_2960 EMOJI_FONT_ID         = class_2960.method_60655("streamerutils", "emojis");
    /**
     * Must stay below EMOJI_FONT_ID, since static fields initialize in textual order.
     */
    public static final class_11719 EMOJI_SPRITE_SOURCE   = new class_11719.class_11721(EMOJI_FONT_ID);
    /**
     * The style applied to every emoji glyph, using the "streamerutils:emojis" font.
     */
    public static final class_2583 EMOJI_STYLE = class_2583.field_24360.method_27704(EMOJI_SPRITE_SOURCE);
}
