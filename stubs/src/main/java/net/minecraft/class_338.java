package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.host.Host;

/** Stand-in for Minecraft's ChatHud: the last ten lines at the bottom left, each printed as it arrives. */
public class class_338 {
    private static final int SHOWN = 10;
    private final List<class_2561> lines = new CopyOnWriteArrayList<>();

    public void add(class_2561 message) {
        lines.add(message);
        Host.log("[chat] " + message.getString());
    }

    private int bottom(int screenHeight) {
        return screenHeight - 40;
    }

    public void render(class_332 context, class_327 renderer, int screenHeight) {
        List<class_2561> shown = lines.subList(Math.max(0, lines.size() - SHOWN), lines.size());
        for (int i = 0; i < shown.size(); i++) {
            int y = bottom(screenHeight) - (shown.size() - i) * 9;
            // Each message is one unwrapped row of fixed width; the game wraps messages to the
            // configured chat width.
            context.method_25294(2, y, 322, y + 9, 0x80000000);
            context.method_27535(renderer, shown.get(i), 4, y + 1, 0xFFFFFFFF);
        }
    }

    /** The line drawn at the given point, or null. */
    public String lineAt(int x, int y) {
        int screenHeight = class_310.method_1551().method_22683().method_4502();
        int row = (bottom(screenHeight) - 1 - y) / 9;
        if (x < 2 || x >= 322 || y >= bottom(screenHeight) || row >= Math.min(SHOWN, lines.size())) return null;
        return lines.get(lines.size() - 1 - row).getString();
    }
}
