package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Screen: children that are drawn and get input, one focused child that
 * gets keys, Esc closing the screen.
 */
public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    /** Host side: called by setScreen with the window's scaled size. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (field_22787.field_1687 != null) {
            context.method_71278();
            context.method_25294(0, 0, field_22789, field_22790, 0x80000000);
        } else {
            context.method_25296(0, 0, field_22789, field_22790, 0xFF202830, 0xFF101014);
        }
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : children) {
            if (child.method_25402(click, doubled)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    /**
     * Always false here; in Minecraft the scroll goes to the child under the mouse.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Minecraft's Screen closes on Esc only if shouldCloseOnEsc allows it, and moves focus on
        // Tab and the arrow keys; here Esc always closes and focus never moves.
        if (input.method_74231()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25432() {}

    public void method_25393() {}

    @Override
    public void method_25365(boolean focused) {}

    @Override
    public boolean method_25370() {
        return true;
    }
}
