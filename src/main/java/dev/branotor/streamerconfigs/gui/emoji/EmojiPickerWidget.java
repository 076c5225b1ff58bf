/*
 * A 16 pixel button that toggles the emoji picker. It draws one of three textures: a pressed
 * image, an idle image, or a frame from an eight-frame strip picked at random when the hover
 * starts. A press either dismisses the open picker through EmojiPopupState.INSTANCE, or snapshots
 * the registry suggestions and opens an EmojiPickerOverlay anchored at the button. The pressed
 * look is set on a press, cleared on release only while no picker is open, and cleared by the
 * overlay through setPressedVisual(false) when it is dismissed.
 */
package dev.branotor.streamerconfigs.gui.emoji;

import dev.branotor.streamerconfigs.emoji.ClientEmojiRegistry;
import dev.branotor.streamerconfigs.network.Payloads;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

public class EmojiPickerWidget extends class_339 {
    private static final class_2960 TEX_BUTTON =
            class_2960.method_60655(
                    "streamerconfigs",
                    "textures/gui/em_button.png"
            );

    // Horizontal strip of animation frames, one picked at random on hover
    private static final class_2960 TEX_HOVER_STRIP =
            class_2960.method_60655(
                    "streamerconfigs",
                    "textures/gui/emoji_factory.png"
            );

    private static final class_2960 TEX_BUTTON_PRESSED =
            class_2960.method_60655(
                    "streamerconfigs",
                    "textures/gui/em_buttoned.png"
            );

    public static final int BUTTON_SIZE = 16;
    public static final int BUTTON_GAP = 2;

    private static final int FRAME_COUNT = 8;
    private static final int FRAME_W = 16;
    private static final int FRAME_H = 16;
    /**
     * The hover strip holds eight 16 pixel frames side by side: 8 * 16 = 128.
     */
    private static final int STRIP_TOTAL_W = 128;

    private int hoverFrame = -1;
    private boolean wasHovered = false;

    private boolean pressedVisual = false;

    private final class_342 chatField;

    public EmojiPickerWidget(
            int x,
            int y,
            class_342 chatField
    ) {
        super(
                x,
                y,
                BUTTON_SIZE,
                BUTTON_SIZE,
                class_2561.method_43473()
        );

        this.chatField = chatField;
    }

    /**
     * Clearing the pressed look also resets the hover tracking, so the next hover picks a fresh
     * frame.
     */
    public void setPressedVisual(boolean pressed) {
        this.pressedVisual = pressed;

        if (!pressed) {
            wasHovered = false;
            hoverFrame = -1;
        }
    }

    @Override
    protected void method_48579(
            class_332 ctx,
            int mouseX,
            int mouseY,
            float delta
    ) {
        boolean hovered = method_49606();

        // The pressed texture takes priority over hover, so the button stays pressed-looking for
        // as long as the picker is open.
        if (pressedVisual) {
            ctx.method_25290(
                    class_10799.field_56883,
                    TEX_BUTTON_PRESSED,
                    method_46426(),
                    method_46427(),
                    0,
                    0,
                    FRAME_W,
                    FRAME_H,
                    FRAME_W,
                    FRAME_H
            );

            return;
        }

        if (hovered) {
            // A frame is chosen only when the hover begins and is then kept. Frame 3, for example,
            // samples u = 48 of the 128 pixel strip.
            if (!wasHovered || hoverFrame < 0) {
                hoverFrame = ThreadLocalRandom.current()
                        .nextInt(FRAME_COUNT);
            }

            wasHovered = true;

            ctx.method_25290(
                    class_10799.field_56883,
                    TEX_HOVER_STRIP,
                    method_46426(),
                    method_46427(),
                    hoverFrame * FRAME_W,
                    0,
                    FRAME_W,
                    FRAME_H,
                    STRIP_TOTAL_W,
                    FRAME_H
            );

        } else {
            wasHovered = false;
            hoverFrame = -1;

            ctx.method_25290(
                    class_10799.field_56883,
                    TEX_BUTTON,
                    method_46426(),
                    method_46427(),
                    0,
                    0,
                    FRAME_W,
                    FRAME_H,
                    FRAME_W,
                    FRAME_H
            );
        }
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        // If the picker is already open, dismiss calls setPressedVisual(false), which undoes this
        // assignment.
        pressedVisual = true;

        // A second click on the button closes an open picker
        if (EmojiPopupState.OPEN &&
                EmojiPopupState.INSTANCE != null) {

            EmojiPopupState.INSTANCE.dismiss();
            return;
        }

        openPickerOverlay();
    }

    @Override
    public void method_25357(class_11909 click) {
        // Releasing the button clears the pressed look unless the picker is open; dismiss() clears
        // it then.
        if (!EmojiPopupState.OPEN) pressedVisual = false;
    }

    private void openPickerOverlay() {
        class_310 client = class_310.method_1551();

        // Nothing opens when the client's field_1755 is null, and pressedVisual stays set in that
        // case.
        if (client.field_1755 == null) {
            return;
        }

        // List.copyOf gives the overlay an unmodifiable copy, so its rows and indexes stay fixed
        // while it is open even if the registry changes.
        List<Payloads.EmojiEntry> snapshot =
                List.copyOf(
                        ClientEmojiRegistry.getSuggestions("")
                );

        EmojiPopupState.OPEN = true;

        EmojiPopupState.open(
                new EmojiPickerOverlay(
                        this.method_46426(),
                        this.method_46427(),
                        chatField,
                        snapshot,
                        this
                )
        );
    }

    /**
     * Supplies the translation key "streamerconfigs.gui.emoji_picker" as this button's narration
     * text.
     */
    @Override
    protected void method_47399(
            class_6382 builder
    ) {
        builder.method_37034(
                class_6381.field_33788,
                class_2561.method_43471(
                        "streamerconfigs.gui.emoji_picker"
                )
        );
    }
}
