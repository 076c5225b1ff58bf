/*
 * Keeps one shared set of client preferences and mirrors it to a pretty-printed JSON file in the
 * loader's config directory. load() parses the file into a separate instance, then copies each
 * field into the shared one, clamping blur and replacing null enums with defaults; save() writes
 * the shared instance back. Both swallow every exception, so a missing, unreadable or unwritable
 * file leaves the in-memory values as they were, and callers reach them through get().
 */
package dev.branotor.streamerconfigs.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-side-only settings file (config/streamerconfigs-client.json).
 */
public final class LocalClientSettings {

    /**
     * Gson stores the constant name, not label, so renaming a constant makes older files load null
     * here and fall back to the default.
     */
    public enum WelcomeMode {
        FIRST_TIME("First Time"),
        ON_JOIN("On Join"),
        ALWAYS("Always");

        public final String label;
        WelcomeMode(String label) { this.label = label; }
    }

    /**
     * Compat HUD mode.
     */
    public enum CompatHudMode {
        PLENARY("Plenary"),
        COMPACT("Compact"),
        NONE("None");

        public final String label;
        CompatHudMode(String label) { this.label = label; }
    }

    public int        blurIntensity      = 5;            // clamped to 0–10 on load
    public WelcomeMode welcomeMode       = WelcomeMode.FIRST_TIME;
    public boolean    hasSeenWelcome     = false;
    public boolean    emojiPickerEnabled      = true;
    public boolean    emojiSuggestionsEnabled = true;
    public boolean    devIconsUnlocked   = false;
    public CompatHudMode compatHudMode   = CompatHudMode.PLENARY;

    // ----------------------------------------------------------------
    // Singleton
    // ----------------------------------------------------------------

    private static final LocalClientSettings INSTANCE = new LocalClientSettings();
    private LocalClientSettings() {}
    public static LocalClientSettings get() { return INSTANCE; }

    // ----------------------------------------------------------------
    // Persistence
    // ----------------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The path is resolved on each call rather than cached.
     */
    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("streamerconfigs-client.json");
    }

    public static void load() {
        try (Reader r = Files.newBufferedReader(configFile())) {
            // Gson builds the result through the private no-arg constructor, so keys absent from
            // the file keep the field defaults declared above.
            LocalClientSettings parsed = GSON.fromJson(r, LocalClientSettings.class);
            // An empty file parses to null; returning keeps every current value.
            if (parsed == null) return;
            // For example 14 becomes 10 and -3 becomes 0.
            INSTANCE.blurIntensity      = Math.max(0, Math.min(10, parsed.blurIntensity));
            INSTANCE.welcomeMode        = parsed.welcomeMode != null ? parsed.welcomeMode : WelcomeMode.FIRST_TIME;
            INSTANCE.hasSeenWelcome     = parsed.hasSeenWelcome;
            INSTANCE.compatHudMode      = parsed.compatHudMode != null ? parsed.compatHudMode : CompatHudMode.PLENARY;
            INSTANCE.emojiPickerEnabled      = parsed.emojiPickerEnabled;
            INSTANCE.emojiSuggestionsEnabled = parsed.emojiSuggestionsEnabled;
            INSTANCE.devIconsUnlocked   = parsed.devIconsUnlocked;
        } catch (Exception ignored) {}
    }

    public static void save() {
        try (Writer w = Files.newBufferedWriter(configFile())) {
            // Static fields such as GSON and INSTANCE are skipped by Gson, so only the preference
            // fields reach the file.
            GSON.toJson(INSTANCE, w);
        } catch (Exception ignored) {}
    }
}
