package net.minecraft;

/** Stand-in for Minecraft's ClickableWidget: a box that is drawn, hovered and clicked. */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    private int x;
    /**
     * y and height are fixed here; the game's widget can move and resize on both axes.
     */
    private final int y;
    private int width;
    private final int height;
    protected class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (!field_22764) return;
        hovered = isOver(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, deltaTicks);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks);

    protected abstract void method_47399(class_6382 builder);

    private boolean isOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0 || !isOver(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        // No click sound plays here; the game's widget plays one before calling onClick.
        method_25348(click, doubled);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() != 0) return false;
        method_25357(click);
        return true;
    }

    public void method_25348(class_11909 click, boolean doubled) {}

    public void method_25357(class_11909 click) {}

    public boolean method_49606() { return hovered; }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return width; }

    public int method_25364() { return height; }

    public void method_46421(int x) { this.x = x; }

    public void method_25358(int width) { this.width = width; }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }
}
