package net.minecraft;

/** Stand-in for Minecraft's KeyBinding: counts presses of its key until they are consumed. */
public class class_304 {
    private final String translationKey;
    private final int code;
    private final class_11900 category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Host side: a key press; true if it is this binding's key. */
    public boolean press(int key) {
        if (key != code) return false;
        timesPressed++;
        return true;
    }

    @Override
    public String toString() {
        return class_2561.method_43471(translationKey).getString() + " ("
                + class_2561.method_43471("key.category." + category.id().namespace() + "." + category.id().path()).getString() + ")";
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
