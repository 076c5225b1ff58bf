package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's TextFieldWidget: an editable line with a cursor, a length limit, a
 * change listener and formatters that style what is drawn.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> changedListener;
    private final List<class_11734> formatters = new ArrayList<>();

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return text; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    /**
     * The insert goes in unfiltered and no selection is replaced; the game's write strips invalid
     * characters and overwrites the selected text.
     */
    public void method_1867(String insert) {
        String s = insert.substring(0, Math.min(insert.length(), maxLength - text.length()));
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
        changed();
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1863(Consumer<String> listener) { changedListener = listener; }

    public int method_1881() { return cursor; }

    /**
     * The shift flag is ignored, so no selection is ever made; the game extends the selection when
     * it is true.
     */
    public void method_1883(int cursor, boolean shiftKeyPressed) { this.cursor = Math.max(0, Math.min(text.length(), cursor)); }

    public void method_1872(boolean shiftKeyPressed) { cursor = text.length(); }

    public void method_73210(class_11734 formatter) { formatters.add(formatter); }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        switch (input.comp_4795()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> method_1883(cursor - 1, false);
            case GLFW.GLFW_KEY_RIGHT -> method_1883(cursor + 1, false);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Every typed character is written and reported as handled; the game's charTyped refuses
        // invalid characters and does nothing when the field is inactive.
        method_1867(input.method_74226());
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, 0xFF000000);
        int textY = y + (method_25364() - 8) / 2;
        // Shows the part of the text that fits, ending at the cursor when the text is longer.
        int fits = Math.max(1, (method_25368() - 8) / class_327.CHAR_W);
        int first = Math.max(0, Math.min(cursor, text.length()) - fits);
        String shown = text.substring(first, Math.min(text.length(), first + fits));
        context.draw(textRenderer, format(shown, first), x + 4, textY, 0xFFE0E0E0);
        if (method_25370()) {
            int cx = x + 4 + textRenderer.width(format(shown.substring(0, Math.min(shown.length(), cursor - first)), first));
            context.method_25294(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    private class_5481 format(String shown, int first) {
        for (class_11734 formatter : formatters) {
            class_5481 formatted = formatter.format(shown, first);
            if (formatted != null) return formatted;
        }
        return class_2561.method_43470(shown).method_30937();
    }

    @Override
    protected void method_47399(class_6382 builder) {
        builder.method_37034(class_6381.field_33788, message);
    }

    public interface class_11734 {
        class_5481 format(String string, int firstCharacterIndex);
    }
}
