package dev.branotor.streamerconfigs.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.branotor.streamerconfigs.StreamerConfigsClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stores the client's own Twitch credentials.
 * Saved to config/streamerconfigs/twitch_local.json on the client's machine.
 */
public class LocalTwitchConfig {

    public String twitchChannelName = "";
    public String botUsername = "";
    public String oauthToken = "";
    public String clientId = "";      // Twitch app client_id
    public boolean enabled = false;
    /** True once the welcome screen has been shown. */
    public boolean shownWelcome = false;

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("streamerconfigs")
            .resolve("twitch_local.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Not final, because load() swaps in a new object. Call get() again after load instead of
     * keeping an older reference.
     */
    private static LocalTwitchConfig INSTANCE = new LocalTwitchConfig();

    public static LocalTwitchConfig get() { return INSTANCE; }

    public static void load() {
        // With no file, in-memory values are reset to defaults, and any unsaved edits are dropped.
        if (!Files.exists(CONFIG_PATH)) {
            INSTANCE = new LocalTwitchConfig();
            return;
        }
        try {
            String json = Files.readString(CONFIG_PATH);
            LocalTwitchConfig loaded = GSON.fromJson(json, LocalTwitchConfig.class);
            // A null parse, such as an empty file, keeps the current instance, as does malformed
            // JSON. Keys absent from the file keep their field defaults.
            if (loaded != null) INSTANCE = loaded;
        } catch (IOException | JsonParseException e) {
            StreamerConfigsClient.LOGGER.error("Failed to load local Twitch config", e);
        }
    }

    public static void save() {
        try {
            // Creates the streamerconfigs folder first, since writeString does not create parent
            // directories.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            StreamerConfigsClient.LOGGER.error("Failed to save local Twitch config", e);
        }
    }

    public boolean isConfigured() {
        // Only channel name, OAuth token and client id are required. botUsername and enabled are
        // not checked.
        return !twitchChannelName.isBlank() && !oauthToken.isBlank() && !clientId.isBlank();
    }
}
