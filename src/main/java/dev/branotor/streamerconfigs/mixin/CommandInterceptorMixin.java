package dev.branotor.streamerconfigs.mixin;

import dev.branotor.streamerconfigs.StreamerConfigsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the /su_open click-event command before vanilla processes it.
 * Cancelling here prevents the command from being sent and opens our settings GUI instead.
 */
@Mixin(class_634.class)
@Environment(EnvType.CLIENT)
public abstract class CommandInterceptorMixin {
    /**
     * This runs at the head of method_71927, so a match is cancelled before vanilla sees it.
     * Whitespace and at most one leading '/' are stripped, so " /su_open " matches but "//su_open"
     * does not.
     */
    @Inject(
            method = "method_71927",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onRunClickEventCommand(String command, class_437 afterActionScreen, CallbackInfo ci) {
        // Strip leading '/' then check if it is our command
        String normalized = command.trim();
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        // Cancel before vanilla so the command never hits the server.
        if ("su_open".equals(normalized)) {
            ci.cancel();
            class_310 client = class_310.method_1551();
            client.method_1507(null);
            StreamerConfigsClient.openSettingsGui();
        }
    }
}
