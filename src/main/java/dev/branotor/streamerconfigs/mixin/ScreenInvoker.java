/*
 * Lets mixins on screen subclasses call the protected method_37063 to register a drawable child;
 * ChatScreenMixin casts itself to this interface to add the emoji button.
 */
package dev.branotor.streamerconfigs.mixin;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the protected method_37063 utility for adding drawable children.
 */
@Mixin(class_437.class)
public interface ScreenInvoker {
    @Invoker("method_37063")
    <T extends class_364 & class_4068 & class_6379> T streamerConfigs$invokeAddDrawableChild(T child);
}
