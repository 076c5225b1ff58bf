/*
 * Extends the chat screen with an emoji picker button beside the input field and a suggestion list
 * triggered by ':'. On init it installs EmojiFormatter and, if the picker is enabled, narrows the
 * input and adds the button. Each frame first compares text and cursor with the last frame and
 * recomputes suggestions only on change; after vanilla drawing it paints the picker popup and
 * suggestion list on top. Key, click and scroll hooks consult the shared EmojiSuggestionState and
 * EmojiPopupState singletons and cancel vanilla handling when they consume input. Closing the
 * screen dismisses both.
 */
package dev.branotor.streamerconfigs.mixin;

import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.emoji.EmojiFormatter;
import dev.branotor.streamerconfigs.emoji.suggest.ClientSuggester;
import dev.branotor.streamerconfigs.emoji.suggest.ClientUsageTracker;
import dev.branotor.streamerconfigs.emoji.suggest.EmojiSuggestionOverlay;
import dev.branotor.streamerconfigs.emoji.suggest.EmojiSuggestionState;
import dev.branotor.streamerconfigs.emoji.suggest.SuggestionEntry;
import dev.branotor.streamerconfigs.gui.emoji.EmojiPickerOverlay;
import dev.branotor.streamerconfigs.gui.emoji.EmojiPickerWidget;
import dev.branotor.streamerconfigs.gui.emoji.EmojiPopupState;

import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the emoji picker button to the chat screen and manages suggestions.
 */
@Mixin(class_408.class)
public abstract class ChatScreenMixin {

    /**
     * The chat input field read and written by every hook here, from layout to text replacement.
     */
    @Shadow @Final protected class_342 field_2382;

    /**
     * Assigned only when the picker setting is on at init, otherwise left null.
     */
    @Unique
    private EmojiPickerWidget streamerConfigs$emojiButton;

    // Install the message formatter neutrally on the chat screen creation
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void streamerConfigs$addEmojiButton(CallbackInfo ci) {
        // Installed before the enabled check, so formatting applies even with the picker button
        // turned off.
        field_2382.method_73210(new EmojiFormatter());

        if (!LocalClientSettings.get().emojiPickerEnabled) return;

        // Example: a field at x=4, width 300, with size plus gap of 14, moves to x=18, width 286,
        // and the button takes x=4.
        int totalShift = EmojiPickerWidget.BUTTON_SIZE + EmojiPickerWidget.BUTTON_GAP;
        int originalX = field_2382.method_46426();

        // Shift the box right to make room for the button
        field_2382.method_46421(originalX + totalShift);
        // Width shrinks by exactly the shift, so the field's right edge stays put.
        field_2382.method_25358(field_2382.method_25368() - totalShift);

        // Centres the button on the field's height, then lifts it a further 4 pixels.
        int btnY = field_2382.method_46427() + (field_2382.method_25364() - EmojiPickerWidget.BUTTON_SIZE) / 2 - 4;
        streamerConfigs$emojiButton = new EmojiPickerWidget(originalX, btnY, field_2382);
        ((ScreenInvoker) this).streamerConfigs$invokeAddDrawableChild(streamerConfigs$emojiButton);
    }

    /**
     * Starting the cursor at -1 makes the first frame differ from any real position, so
     * suggestions are computed even for empty text.
     */
    @Unique private String streamerConfigs$lastText = "";
    @Unique private int streamerConfigs$lastCursor = -1;

    // Re-compute suggestions whenever the text or cursor changes
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void streamerConfigs$renderHead(class_332 context, int mouseX, int mouseY,
                                            float delta, CallbackInfo ci) {
        String text = field_2382.method_1882();
        int cursor = field_2382.method_1881();
        // Skips the trigger scan and suggestion lookup on frames where nothing changed.
        if (!text.equals(streamerConfigs$lastText) || cursor != streamerConfigs$lastCursor) {
            streamerConfigs$lastText = text;
            streamerConfigs$lastCursor = cursor;
            streamerConfigs$recomputeSuggestions(text, cursor);
        }
    }

    // Draw picker and suggestions after vanilla rendering for z-order
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void streamerConfigs$renderTail(class_332 context, int mouseX, int mouseY,
                                            float delta, CallbackInfo ci) {
        // Drawn at TAIL so the popup lies over vanilla content; it needs both the OPEN flag and an
        // instance.
        EmojiPickerOverlay pickerOverlay = EmojiPopupState.INSTANCE;
        if (EmojiPopupState.OPEN && pickerOverlay != null) {
            pickerOverlay.render(context, mouseX, mouseY, delta);
        }
        EmojiSuggestionOverlay.render(context, field_2382);
    }

    // Route keyboard events to the suggestion box when it is active.
    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void streamerConfigs$keyPressed(class_11908 input, CallbackInfoReturnable<Boolean> cir) {
        EmojiSuggestionState state = EmojiSuggestionState.INSTANCE;
        // With no active list every key falls through to vanilla, so normal typing and sending are
        // unchanged.
        if (!state.isActive()) return;
        // Setting a return value cancels vanilla handling for the keys matched below.
        switch (input.comp_4795()) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> {
                state.selectUp();
                cir.setReturnValue(true);
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> {
                state.selectDown();
                cir.setReturnValue(true);
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_TAB,
                 org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER,
                 org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER -> {
                // Tab and Enter insert the suggestion instead of completing or sending the
                // message.
                streamerConfigs$applySelection();
                cir.setReturnValue(true);
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> {
                // Escape closes only the list; the chat screen stays open.
                state.dismiss();
                cir.setReturnValue(true);
            }
            default -> {}
        }
    }

    // Intercept clicks on the suggestion popup before vanilla processes them.
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void streamerConfigs$mouseClicked(class_11909 click, boolean doubled,
                                              CallbackInfoReturnable<Boolean> cir) {
        double mx = click.comp_4798();
        double my = click.comp_4799();
        EmojiSuggestionState sugState = EmojiSuggestionState.INSTANCE;
        if (sugState.isActive()) {
            // A negative row means the click missed every suggestion row.
            int row = EmojiSuggestionOverlay.hitTestRow(mx, my, field_2382);
            if (row >= 0) {
                // A row click selects and applies that entry and consumes the click.
                sugState.setSelectedIndex(row);
                streamerConfigs$applySelection();
                cir.setReturnValue(true);
                return;
            }
            // Any other click closes the list but still reaches the picker and vanilla.
            sugState.dismiss();
        }
        EmojiPickerOverlay pickerOverlay = EmojiPopupState.INSTANCE;
        if (EmojiPopupState.OPEN && pickerOverlay != null) {
            if (pickerOverlay.contains(mx, my)) {
                // Clicks inside the popup are consumed only when it reports handling them;
                // unhandled ones reach vanilla.
                boolean handled = pickerOverlay.mouseClicked(mx, my, click.method_74245());
                if (handled) cir.setReturnValue(true);
            }
            // Let vanilla handle clicks outside the popup.
        }
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void streamerConfigs$mouseScrolled(double mouseX, double mouseY, double h, double v,
                                               CallbackInfoReturnable<Boolean> cir) {
        EmojiPickerOverlay pickerOverlay = EmojiPopupState.INSTANCE;
        // Scrolling counts only inside the open popup; elsewhere vanilla gets the wheel.
        if (EmojiPopupState.OPEN && pickerOverlay != null && pickerOverlay.contains(mouseX, mouseY)) {
            boolean handled = pickerOverlay.mouseScrolled(mouseX, mouseY, h, v);
            if (handled) cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void streamerConfigs$removed(CallbackInfo ci) {
        EmojiPickerOverlay pickerOverlay = EmojiPopupState.INSTANCE;
        // Both popups live in static state, so they are closed here to avoid reappearing when chat
        // next opens.
        if (pickerOverlay != null) pickerOverlay.dismiss();
        EmojiSuggestionState.INSTANCE.dismiss();
    }

    @Inject(method = "method_44056", at = @At("HEAD"))
    private void streamerConfigs$sendRawMessage(String chatText, boolean addToHistory, CallbackInfo ci) {
    }

    // Suggestion helpers.
    // Scan backwards from the cursor to find an open ':' then compute
    // the prefix and update the suggestion overlay accordingly
    @Unique
    private void streamerConfigs$recomputeSuggestions(String text, int cursor) {
        // Turning the setting off also hides a list that was already showing.
        if (!LocalClientSettings.get().emojiSuggestionsEnabled) {
            EmojiSuggestionState.INSTANCE.dismiss();
            return;
        }
        // Clamped so substring cannot run past the end of the text.
        int safeCursor = Math.min(cursor, text.length());
        String beforeCursor = text.substring(0, safeCursor);
        int triggerPos = streamerConfigs$findTriggerPos(beforeCursor);
        if (triggerPos < 0) {
            EmojiSuggestionState.INSTANCE.dismiss();
            return;
        }
        // Example: "hi :smi" with the cursor at 7 gives trigger 3 and prefix "smi"; a cursor just
        // after ':' gives an empty prefix.
        String prefix = beforeCursor.substring(triggerPos + 1); // everything after ':'
        List<SuggestionEntry> suggestions = ClientSuggester.suggest(prefix);
        // Screen x of the ':' is the field's left plus 4 pixels plus the font width of the text
        // before it.
        int triggerScreenX = field_2382.method_46426() + 4
                + class_310.method_1551().field_1772.method_1727(text.substring(0, triggerPos));

        EmojiSuggestionState.INSTANCE.update(suggestions, triggerPos, triggerScreenX);
    }

    // When the user applies a suggestion. Replace the trigger prefix
    // with the display alias notation and record the usage
    @Unique
    private void streamerConfigs$applySelection() {
        EmojiSuggestionState state = EmojiSuggestionState.INSTANCE;
        SuggestionEntry selected = state.getSelected();
        if (selected == null) return;

        String text = field_2382.method_1882();
        // Saved at the last recompute, so it is range-checked against the current text before use.
        int triggerPos = state.getTriggerCursorPos();
        int cursor = Math.min(field_2382.method_1881(), text.length());
        if (triggerPos < 0 || triggerPos > text.length()) {
            state.dismiss();
            return;
        }

        // Build the replacement.
        String replacement = ":" + selected.displayAlias() + ": ";
        // Replaces the ':' and prefix up to the cursor and keeps the rest. Example: "hi :smi
        // there", cursor 7, alias "smile" gives "hi :smile:  there".
        String newText = text.substring(0, triggerPos) + replacement + text.substring(cursor);
        field_2382.method_1852(newText);
        // Cursor lands right after the inserted trailing space (3 + 8 = 11 in that example).
        field_2382.method_1883(triggerPos + replacement.length(), false);
        // Usage is recorded under the canonical name, not the alias shown.
        ClientUsageTracker.record(selected.canonicalName());
        // The next frame recomputes, finds a space before the cursor and so keeps the list closed.
        state.dismiss();
    }

    @Unique
    private int streamerConfigs$findTriggerPos(String beforeCursor) {
        // Walks left over word characters; the first ':' decides. "a :sm" gives 2, "a:sm" gives -1
        // because 'a' precedes the colon, and "hi :smile:" gives -1, so a finished alias does not
        // retrigger.
        for (int i = beforeCursor.length() - 1; i >= 0; i--) {
            char c = beforeCursor.charAt(i);
            if (c == ':') {
                // The char before ':' must be a non-word char or start-of-string
                boolean atStart = (i == 0);
                boolean precededByWS = !atStart && !streamerConfigs$isWordChar(beforeCursor.charAt(i - 1));
                if (atStart || precededByWS) return i;
                return -1; // ':' is inside a word so not a trigger
            }
            // A space or other symbol between the cursor and any ':' means no trigger.
            if (!streamerConfigs$isWordChar(c)) return -1; // non-word char before any ':'
        }
        return -1;
    }

    @Unique
    private static boolean streamerConfigs$isWordChar(char c) {
        // '+' counts as a word character, so prefixes containing it keep the scan going.
        return Character.isLetterOrDigit(c) || c == '_' || c == '+';
    }
}
