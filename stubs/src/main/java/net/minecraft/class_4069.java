package net.minecraft;

/**
 * Stand-in for Minecraft's ParentElement: an element with children, whose drags and releases go to
 * the focused child.
 */
public interface class_4069 extends class_364 {
    class_364 method_25399();

    @Override
    default boolean method_25406(class_11909 click) {
        return method_25399() != null && method_25399().method_25406(click);
    }

    @Override
    default boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return method_25399() != null && method_25399().method_25403(click, offsetX, offsetY);
    }
}
