package net.minecraft;

/**
 * Stand-in for Minecraft's ChatScreen: the chat field at the bottom gets every key and character;
 * Enter sends the text (a /command through the network handler's command path) and closes the
 * screen. The chat lines above it show a tooltip under the mouse.
 */
public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalText;

    public class_408(String originalText) {
        super(class_2561.method_43470("Chat"));
        this.originalText = originalText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalText);
        method_25429(field_2382);
        method_25395(field_2382);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, deltaTicks);
        String line = field_22787.chatHud.lineAt(mouseX, mouseY);
        if (line != null) {
            context.hoverTooltip(class_2583.field_24360, "Message: " + line);
        }
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Minecraft's ChatScreen also gives Tab to command suggestions, walks sent-message history
        // on Up and Down, and scrolls chat on Page Up and Down; here those keys go to the field.
        if (input.method_74230()) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        if (input.method_74231()) {
            return super.method_25404(input);
        }
        return field_2382.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return field_2382.method_25400(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25432() {
    }

    /**
     * addToHistory is ignored; Minecraft's sendMessage also records the message in the chat
     * history.
     */
    public void method_44056(String chatText, boolean addToHistory) {
        String text = chatText.trim();
        if (text.isEmpty()) return;
        if (text.startsWith("/")) {
            field_22787.method_1562().method_45730(text.substring(1));
        } else {
            field_22787.method_1562().method_45729(text);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
