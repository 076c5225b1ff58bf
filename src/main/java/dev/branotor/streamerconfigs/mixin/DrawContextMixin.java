/*
 * Keeps chat hover tooltips from showing through the emoji picker popup. At the start of
 * method_73199, if the popup is open and the stored mouse position lies inside it, the pending
 * class_2583 value and the queued Runnable are cleared so nothing from the chat underneath is
 * drawn.
 */
package dev.branotor.streamerconfigs.mixin;

import dev.branotor.streamerconfigs.gui.emoji.EmojiPopupState;

import net.minecraft.class_2583;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents stale chat component tooltips from showing while the local
 * emoji popup is open.
 */
@Mixin(class_332.class)
public abstract class DrawContextMixin {
    /**
     * Stored mouse coordinates, tested against the popup's bounds.
     */
    @Shadow @Final private int field_63846;
    @Shadow @Final private int field_63847;
    @Shadow @Nullable private class_2583 field_63848;
    @Shadow @Nullable private Runnable field_60305;

    /**
     * Runs at HEAD so the cleared fields are in place before the method body reads them.
     */
    @Inject(method = "method_73199", at = @At("HEAD"))
    private void streamerConfigs$hideChatTooltips(CallbackInfo ci) {
        // With the popup closed, missing, or the mouse outside it, both fields are left untouched.
        if (!EmojiPopupState.OPEN || EmojiPopupState.INSTANCE == null
                || !EmojiPopupState.INSTANCE.contains(field_63846, field_63847)) return;

        field_63848 = null;
        field_60305 = null;
    }
}
