package net.minecraft;

import java.util.function.BiConsumer;

/** Stand-in for Minecraft's OrderedText: visits its runs of text with their resolved style. */
public interface class_5481 {
    void accept(BiConsumer<class_2583, String> visitor);
}
