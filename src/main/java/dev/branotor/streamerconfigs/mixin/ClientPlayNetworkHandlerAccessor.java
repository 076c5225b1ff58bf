/*
 * Gives mixin code a callable handle on the network handler's private check for whether secure
 * chat is enforced.
 */
package dev.branotor.streamerconfigs.mixin;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the method_46529() (isSecureChatEnforced()) private status.
 */
@Mixin(class_634.class)
public interface ClientPlayNetworkHandlerAccessor {
    @Invoker("method_46529")
    boolean streamerconfigs$isSecureChatEnforced();
}
