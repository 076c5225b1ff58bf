package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's KeyInput: a GLFW key code. */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
    public boolean method_74231() {
        return comp_4795 == GLFW.GLFW_KEY_ESCAPE;
    }

    public boolean method_74230() {
        return comp_4795 == GLFW.GLFW_KEY_ENTER || comp_4795 == GLFW.GLFW_KEY_KP_ENTER;
    }
}
