package net.minecraft;

/** Stand-in for Minecraft's Drawable. */
public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks);
}
