package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Stand-in for Minecraft's MutableText: content, style and siblings. */
public final class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_5250> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_10852(class_2561 text) {
        // Only class_5250 siblings fit this cast; Minecraft's append takes any Text.
        siblings.add((class_5250) text);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        // Only the color is applied; Minecraft's formatted also applies bold, italic and the other
        // modifiers.
        style = style.withColor(formatting.rgb);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> visit(visitor, class_2583.field_24360);
    }

    private void visit(BiConsumer<class_2583, String> visitor, class_2583 parent) {
        class_2583 resolved = style.inherit(parent);
        if (!content.isEmpty()) visitor.accept(resolved, content);
        for (class_5250 sibling : siblings) sibling.visit(visitor, resolved);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        method_30937().accept((s, text) -> sb.append(text));
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
