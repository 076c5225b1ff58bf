package net.minecraft;

/** Stand-in for Minecraft's ClientWorld: present while joined, holds nothing. */
public class class_638 {
}
