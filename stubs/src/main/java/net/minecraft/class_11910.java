package net.minecraft;

/** Stand-in for Minecraft's MouseInput. */
public record class_11910(int button, int modifiers) {}
