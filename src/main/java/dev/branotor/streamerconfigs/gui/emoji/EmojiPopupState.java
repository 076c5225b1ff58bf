/*
 * Holds the one open picker overlay and an open flag in static fields, which open sets together
 * and close clears together.
 */
package dev.branotor.streamerconfigs.gui.emoji;

public final class EmojiPopupState {
    public static boolean OPEN = false;

    public static EmojiPickerOverlay INSTANCE = null;

    private EmojiPopupState() {
    }

    public static void open(EmojiPickerOverlay overlay) {
        INSTANCE = overlay;
        OPEN = true;
    }

    public static void close() {
        INSTANCE = null;
        OPEN = false;
    }
}
