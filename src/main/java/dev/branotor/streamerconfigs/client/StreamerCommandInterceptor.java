/*
 * Handles some "/su" and "/streamerutils" subcommands on the client, but only while
 * ConfigPacketClient.canSendToServer() is true. Each handled form changes the shared
 * LocalPlayerSettings in place, sends all seven fields to the server at once, and prints a chat
 * line. Returning false stops the command from reaching the server. Unknown subcommands, and forms
 * such as "icon set", "color list" or "soundalert status", return true and go to the server
 * unchanged.
 */
package dev.branotor.streamerconfigs.client;

import dev.branotor.streamerconfigs.config.LocalPlayerSettings;
import dev.branotor.streamerconfigs.network.ConfigPacketClient;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class StreamerCommandInterceptor {

    /**
     * Keys are lowercase names, values are 24-bit RGB. Lookups are exact matches after the
     * argument is lowercased.
     */
    private static final Map<String, Integer> COLORS = new HashMap<>();
    /**
     * The only values "soundalert" accepts, compared in upper case.
     */
    private static final String[] ALERT_MODES = {"NONE", "PERSONAL", "GLOBAL", "BOTH"};

    static {
        COLORS.put("black",        0x000000);
        COLORS.put("dark_blue",    0x0000AA);
        COLORS.put("dark_green",   0x00AA00);
        COLORS.put("dark_aqua",    0x00AAAA);
        COLORS.put("dark_red",     0xAA0000);
        COLORS.put("dark_purple",  0xAA00AA);
        COLORS.put("gold",         0xFFAA00);
        COLORS.put("gray",         0xAAAAAA);
        COLORS.put("dark_gray",    0x555555);
        COLORS.put("blue",         0x5555FF);
        COLORS.put("green",        0x55FF55);
        COLORS.put("aqua",         0x55FFFF);
        COLORS.put("red",          0xFF5555);
        COLORS.put("light_purple", 0xFF55FF);
        COLORS.put("yellow",       0xFFFF55);
        COLORS.put("white",        0xFFFFFF);
        // Aliases copy entries that were put above them, so they must stay after those entries or
        // they would map to null.
        COLORS.put("cyan",         COLORS.get("aqua"));
        COLORS.put("magenta",      COLORS.get("light_purple"));
        COLORS.put("lightpurple",  COLORS.get("light_purple"));
        COLORS.put("grey",         COLORS.get("gray"));
        COLORS.put("darkgrey",     COLORS.get("dark_gray"));
        COLORS.put("darkgray",     COLORS.get("dark_gray"));
        COLORS.put("darkred",      COLORS.get("dark_red"));
        COLORS.put("darkblue",     COLORS.get("dark_blue"));
        COLORS.put("darkgreen",    COLORS.get("dark_green"));
        COLORS.put("darkaqua",     COLORS.get("dark_aqua"));
        COLORS.put("darkpurple",   COLORS.get("dark_purple"));
    }

    private StreamerCommandInterceptor() {}

    public static void register() {
        // Example: "/su color gold" becomes ["su", "color", "gold"], goes to handleColor, and
        // returns false, so the command is not sent.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            // When the server cannot receive settings, every command passes through untouched.
            if (!ConfigPacketClient.canSendToServer()) return true;
            String[] parts = normalize(command).split("\\s+");
            // A bare "/su" has nothing to handle and goes to the server.
            if (parts.length < 2) return true;
            String root = parts[0].toLowerCase();
            if (!"su".equals(root) && !"streamerutils".equals(root)) return true;
            return switch (parts[1].toLowerCase()) {
                case "icon" -> handleIcon(parts);
                case "color" -> handleColor(parts);
                case "prefix" -> handlePrefix(parts);
                case "welcome" -> handleWelcome(parts);
                case "stream" -> handleStream(parts);
                case "reset" -> handleReset(parts);
                case "soundalert" -> handleSoundAlert(parts);
                default -> true;
            };
        });
    }

    private static String normalize(String command) {
        String s = command.trim();
        if (s.startsWith("/")) s = s.substring(1);
        return s;
    }

    private static boolean handleIcon(String[] parts) {
        if (parts.length < 3) return true;
        String action = parts[2].toLowerCase();
        if ("set".equals(action)) {
            return true;
        }
        if ("chaticons".equals(action) && parts.length >= 4) {
            // parseBoolean gives true only for "true" in any letter case; "yes" or "1" selects
            // SHARED.
            boolean value = Boolean.parseBoolean(parts[3]);
            applyAndSend(s -> s.separateChatIconFont = value,
                    "Chat icon font: " + (value ? "SEPARATE" : "SHARED") + ".");
            return false;
        }
        return true;
    }

    private static boolean handleColor(String[] parts) {
        if (parts.length < 3) return true;
        String arg = parts[2].toLowerCase();
        if ("list".equals(arg)) {
            return true;
        }
        Integer rgb = parseColor(arg);
        if (rgb == null) {
            feedback("Use #RRGGBB or a color name (red, blue, gold, etc.)", class_124.field_1061);
            return false;
        }
        // Example: "#ff8800" gives 0xFF8800, and the feedback reads "Color set to #FF8800.".
        applyAndSend(s -> s.colorRgb = rgb, String.format("Color set to #%06X.", rgb));
        return false;
    }

    /**
     * Checks the name table first, then strips an optional "#" and requires exactly six hex
     * characters. "gold" gives 0xFFAA00; "abc" and "#12345" give null.
     */
    private static Integer parseColor(String input) {
        if (COLORS.containsKey(input)) {
            return COLORS.get(input);
        }
        String hex = input.startsWith("#") ? input.substring(1) : input;
        if (hex.length() != 6) {
            return null;
        }
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean handlePrefix(String[] parts) {
        // Only the bare "/su prefix" form is handled; any extra word sends the command to the
        // server.
        if (parts.length != 2) return true;
        // Flips the current value instead of setting it, so two calls restore the original mode.
        applyAndSend(s -> s.shortPrefix = !s.shortPrefix, "Prefix mode toggled.");
        return false;
    }

    private static boolean handleWelcome(String[] parts) {
        if (parts.length < 3) return true;
        String mode = parts[2].toLowerCase();
        if (!"on".equals(mode) && !"off".equals(mode)) {
            return true;
        }
        boolean enabled = "on".equals(mode);
        applyAndSend(s -> s.joinMessageEnabled = enabled, "Welcome message turned " + (enabled ? "ON" : "OFF") + ".");
        return false;
    }

    private static boolean handleStream(String[] parts) {
        if (parts.length < 3) return true;
        String action = parts[2].toLowerCase();
        if ("start".equals(action)) {
            applyAndSend(s -> s.streamerLive = true, "Streamer live: true");
            return false;
        } else if ("stop".equals(action)) {
            applyAndSend(s -> s.streamerLive = false, "Streamer live: false");
            return false;
        }
        return true;
    }

    private static boolean handleReset(String[] parts) {
        if (parts.length < 3) return true;
        // Unknown targets return true inside the switch; every handled target falls through to the
        // final return false.
        switch (parts[2].toLowerCase()) {
            case "icon" -> applyAndSend(s -> s.iconId = "none", "Icon reset to default.");
            case "color" -> applyAndSend(s -> s.colorRgb = 0xFFFFFF, "Color reset to default.");
            case "stream" -> applyAndSend(s -> s.streamerLive = false, "Stream status reset to default.");
            case "follow" -> applyAndSend(s -> s.followAlertMode = "BOTH", "Follow alerts reset to default.");
            // Restores all seven sent fields; shortPrefix becomes false, while joinMessageEnabled
            // and separateChatIconFont become true.
            case "all" -> applyAndSend(s -> {
                s.iconId              = "none";
                s.colorRgb            = 0xFFFFFF;
                s.streamerLive        = false;
                s.shortPrefix         = false;
                s.joinMessageEnabled  = true;
                s.followAlertMode     = "BOTH";
                s.separateChatIconFont = true;
            }, "All settings reset to default.");
            default -> { return true; }
        }
        return false;
    }

    private static boolean handleSoundAlert(String[] parts) {
        if (parts.length < 3) return true;
        String arg = parts[2].toLowerCase();
        if ("status".equals(arg)) {
            return true;
        }
        // The argument was lowercased above, so uppercasing it lets "Personal" match "PERSONAL".
        String mode = arg.toUpperCase();
        boolean valid = false;
        for (String m : ALERT_MODES) {
            if (m.equals(mode)) { valid = true; break; }
        }
        // Invalid modes are still blocked, not passed to the server; only the error line is shown.
        if (!valid) {
            feedback("Invalid mode. Use: none, personal, global, or both", class_124.field_1061);
            return false;
        }
        applyAndSend(s -> s.followAlertMode = mode, "Follow alert mode set to: " + mode);
        return false;
    }

    /**
     * The full settings object is sent, not just the changed field, so the server receives a
     * complete snapshot each time.
     */
    private static void applyAndSend(Mutation mutation, String feedbackMsg) {
        LocalPlayerSettings s = LocalPlayerSettings.get();
        mutation.apply(s);
        ConfigPacketClient.sendPlayerSettingsNow(
                s.iconId, s.colorRgb, s.streamerLive, s.shortPrefix,
                s.joinMessageEnabled, s.followAlertMode, s.separateChatIconFont);
        feedback(feedbackMsg, class_124.field_1080);
    }

    private static void feedback(String msg, class_124 color) {
        class_310 mc = class_310.method_1551();
        // When mc.field_1724 is null, the message is dropped without any error.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(msg).method_27692(color), false);
        }
    }

    private interface Mutation { void apply(LocalPlayerSettings settings); }
}
