/*
 * Injects at the head of two ParentElement methods and forwards the event to the emoji picker held
 * in EmojiPopupState, but only when the receiver is the chat screen (class_408). A drag goes only
 * to an open picker, and a drag it reports as handled cancels the parent's own handling with true.
 * A release is passed on whenever a picker instance exists and never cancels.
 */
package dev.branotor.streamerconfigs.mixin;

import dev.branotor.streamerconfigs.gui.emoji.EmojiPickerOverlay;
import dev.branotor.streamerconfigs.gui.emoji.EmojiPopupState;

import net.minecraft.class_11909;
import net.minecraft.class_4069;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The chat screen inherits its drag and release from ParentElement, so a scrollbar drag and its
 * release reach the open emoji picker from here.
 */
@Mixin(class_4069.class)
public interface ParentElementMixin {

    @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true)
    private void streamerConfigs$mouseDragged(class_11909 click, double offsetX, double offsetY,
                                              CallbackInfoReturnable<Boolean> cir) {
        // The interface is shared by many screens, so this check limits the hook to the chat
        // screen.
        if (!((Object) this instanceof class_408)) return;
        EmojiPickerOverlay pickerOverlay = EmojiPopupState.INSTANCE;
        if (EmojiPopupState.OPEN && pickerOverlay != null && pickerOverlay.mouseDragged(
                click.comp_4798(), click.comp_4799(), click.method_74245(), offsetX, offsetY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25406", at = @At("HEAD"))
    private void streamerConfigs$mouseReleased(class_11909 click, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof class_408)) return;
        EmojiPickerOverlay pickerOverlay = EmojiPopupState.INSTANCE;
        // Unlike the drag, this does not check OPEN, so the picker still receives a release after
        // it has closed.
        if (pickerOverlay != null) {
            pickerOverlay.mouseReleased(click.comp_4798(), click.comp_4799(), click.method_74245());
        }
    }
}
