/*
 * Client entry point. On start it loads the local Twitch config and client settings, then
 * registers the packet client, two command interceptors, the status HUD and an F8 key binding. Key
 * presses and the interceptors never open screens directly. They set volatile static flags, and
 * onTick acts on those flags at the end of a client tick, but only when client.field_1755 is null.
 * A pending welcome request wins over a pending settings request. Joining resets the per-session
 * flag and sends a hello, disconnecting dismisses the HUD and clears the emoji registry, and every
 * tick also calls tickSettingsSend.
 */
package dev.branotor.streamerconfigs;

import dev.branotor.streamerconfigs.client.StreamerCommandInterceptor;
import dev.branotor.streamerconfigs.client.TwitchSetupCommandInterceptor;
import dev.branotor.streamerconfigs.client.TwitchSetupDraft;
import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.config.LocalTwitchConfig;
import dev.branotor.streamerconfigs.emoji.ClientEmojiRegistry;
import dev.branotor.streamerconfigs.gui.CompatStatusHud;
import dev.branotor.streamerconfigs.gui.StreamerConfigsScreen;
import dev.branotor.streamerconfigs.gui.WelcomeScreen;
import dev.branotor.streamerconfigs.network.ConfigPacketClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class StreamerConfigsClient implements ClientModInitializer {
    public static final String MOD_ID = "streamerconfigs";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Category built from the "streamerconfigs" namespace and path; it is passed to the key
     * binding registered in onInitializeClient.
     */
    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(
            class_2960.method_60655("streamerconfigs", "streamerconfigs")
    );
    private static class_304 openMenuKey;

    // Set by the command interceptors and the key handler; consumed on the next client tick.
    private static volatile TwitchSetupDraft pendingDraft = null;
    private static volatile boolean pendingOpen = false;
    private static volatile boolean pendingWelcome = false;

    /**
     * Set in onInitializeClient so the static openSettingsGui can reach the per-instance session
     * flag; while it is null, ON_JOIN mode always takes the settings-GUI branch.
     */
    private static StreamerConfigsClient INSTANCE;

    // Tracks whether the welcome screen has already been shown for ON_JOIN mode this session.
    private boolean hasOpenedMenuThisSession = false;

    /**
     * Only records the request; if it is called twice before a tick, the second draft replaces the
     * first and a single screen opens.
     */
    public static void requestOpenGui(TwitchSetupDraft draft) {
        pendingDraft = draft;
        pendingOpen = true;
    }

    /**
     * Opens the settings GUI, or the welcome screen, depending on the configured WelcomeMode.
     */
    public static void openSettingsGui() {
        LocalClientSettings cs = LocalClientSettings.get();
        // FIRST_TIME shows the welcome once, then saves hasSeenWelcome so later calls go to the
        // settings GUI. ON_JOIN shows it once per join. ALWAYS shows it on every call. Any other
        // mode does nothing.
        switch (cs.welcomeMode) {
            case FIRST_TIME -> {
                if (!cs.hasSeenWelcome) {
                    cs.hasSeenWelcome = true;
                    LocalClientSettings.save();
                    pendingWelcome = true;
                } else {
                    requestOpenGui(TwitchSetupDraft.empty("Opened from menu."));
                }
            }
            case ON_JOIN -> {
                if (INSTANCE != null && !INSTANCE.hasOpenedMenuThisSession) {
                    INSTANCE.hasOpenedMenuThisSession = true;
                    pendingWelcome = true;
                } else {
                    requestOpenGui(TwitchSetupDraft.empty("Opened from menu."));
                }
            }
            case ALWAYS -> pendingWelcome = true;
            default -> { }
        }
    }

    @Override
    public void onInitializeClient() {
        INSTANCE = this;
        LocalTwitchConfig.load();
        LocalClientSettings.load();
        ConfigPacketClient.register();
        TwitchSetupCommandInterceptor.register();
        StreamerCommandInterceptor.register();
        CompatStatusHud.register();

        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.streamerconfigs.open_menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F8,
                CATEGORY
        ));

        // Runs on each join, so ON_JOIN mode can show the welcome screen again after reconnecting.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            CompatStatusHud.show(false);
            ConfigPacketClient.sendHello();
            hasOpenedMenuThisSession = false; // reset per-join flag for ON_JOIN mode
        });
        // Clears per-server state so icons and the HUD from one server do not carry over to the
        // next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            CompatStatusHud.dismiss();
            ClientEmojiRegistry.clear();
        });

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
        LOGGER.info("StreamerConfigs client loaded.");
    }

    /**
     * The key handler runs first, so a press made during this tick is already turned into a
     * request by the time the flags are checked.
     */
    private void onTick(class_310 client) {
        if (client == null) return;

        // Drain every queued press of the menu key.
        while (openMenuKey.method_1436()) {
            openSettingsGui();
        }

        // While pendingWelcome is being shown, pendingOpen stays set; it is acted on in a later
        // tick once field_1755 is null again.
        if (client.field_1755 == null) {
            if (pendingWelcome) {
                pendingWelcome = false;
                client.method_1507(new WelcomeScreen());
            } else if (pendingOpen) {
                // The draft is read and cleared before the screen is built, so each request opens
                // exactly one screen.
                TwitchSetupDraft d = pendingDraft;
                pendingDraft = null;
                pendingOpen  = false;
                client.method_1507(new StreamerConfigsScreen(d));
            }
        }

        // Runs on every tick, whether or not a screen is open.
        ConfigPacketClient.tickSettingsSend();
    }
}
