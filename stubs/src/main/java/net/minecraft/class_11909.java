package net.minecraft;

/** Stand-in for Minecraft's Click: a mouse position and button. */
public record class_11909(double comp_4798, double comp_4799, class_11910 input) {
    public int method_74245() {
        return input.button();
    }
}
