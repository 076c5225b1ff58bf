package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity: its messages go to the chat HUD. */
public class class_746 {
    public void method_7353(class_2561 message, boolean overlay) {
        class_310.method_1551().chatHud.add(message);
    }
}
