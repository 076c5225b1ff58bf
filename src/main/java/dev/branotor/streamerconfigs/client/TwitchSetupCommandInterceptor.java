/*
 * Catches "/su twitch" or "/streamerutils twitch" commands whose action is setup, set or reset,
 * regardless of server state, and always blocks them. Each is turned into a TwitchSetupDraft
 * passed to StreamerConfigsClient.requestOpenGui, so the values open in the local settings screen
 * and are never sent. Set and reset drafts start from the current LocalTwitchConfig values;
 * malformed setup gives blank fields. A banner explains the outcome, and any other command returns
 * null and passes through.
 */
package dev.branotor.streamerconfigs.client;

import dev.branotor.streamerconfigs.StreamerConfigsClient;
import dev.branotor.streamerconfigs.config.LocalTwitchConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

@Environment(EnvType.CLIENT)
public final class TwitchSetupCommandInterceptor {
    private TwitchSetupCommandInterceptor() {
    }

    public static void register() {
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            String normalized = normalize(command);
            TwitchSetupDraft draft = parseAndBuildDraft(normalized);
            // Null means the command is not one of the Twitch forms, so it goes to the server.
            if (draft == null) {
                return true;
            }

            StreamerConfigsClient.requestOpenGui(draft);
            return false;
        });
    }

    private static String normalize(String command) {
        String s = command.trim();
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }

    private static TwitchSetupDraft parseAndBuildDraft(String command) {
        // The limit of 7 keeps any text after the sixth piece, spaces included, in parts[6].
        String[] parts = command.split("\\s+", 7);
        if (parts.length < 3) {
            return null;
        }

        String root   = parts[0].toLowerCase();
        String section = parts[1].toLowerCase();
        String action = parts[2].toLowerCase();

        if (!"su".equals(root) && !"streamerutils".equals(root)) {
            return null;
        }
        if (!"twitch".equals(section)) {
            return null;
        }

        return switch (action) {
            case "setup" -> parseSetup(parts);
            case "set"   -> parseSet(parts);
            // Reset clears nothing; the draft just shows the current values with a banner saying
            // it was blocked.
            case "reset" -> new TwitchSetupDraft(
                    LocalTwitchConfig.get().twitchChannelName,
                    LocalTwitchConfig.get().botUsername,
                    LocalTwitchConfig.get().oauthToken,
                    LocalTwitchConfig.get().clientId,
                    "Twitch reset was blocked locally. Use the GUI to clear credentials."
            );
            default -> null;
        };
    }

    private static TwitchSetupDraft parseSetup(String[] parts) {
        // Setup needs four values after the action; with fewer, the draft has empty fields but the
        // command is still blocked.
        if (parts.length < 7) {
            return new TwitchSetupDraft("", "", "", "", "Malformed /twitch setup command. Open the GUI and fill the fields manually.");
        }
        return new TwitchSetupDraft(
                parts[3],
                parts[4],
                parts[5],
                parts[6],
                "Imported from a blocked server-side setup command. Review locally, then save."
        );
    }

    private static TwitchSetupDraft parseSet(String[] parts) {
        if (parts.length < 5) {
            return new TwitchSetupDraft(
                    LocalTwitchConfig.get().twitchChannelName,
                    LocalTwitchConfig.get().botUsername,
                    LocalTwitchConfig.get().oauthToken,
                    LocalTwitchConfig.get().clientId,
                    "Malformed /twitch set command. Open the GUI and edit the field manually."
            );
        }

        String field = parts[3].toLowerCase();
        String value = parts[4];
        // Extra pieces are joined with single spaces. Example: "set channel my chan" gives the
        // value "my chan".
        if (parts.length > 5) {
            StringBuilder sb = new StringBuilder(value);
            for (int i = 5; i < parts.length; i++) {
                sb.append(' ').append(parts[i]);
            }
            value = sb.toString();
        }

        LocalTwitchConfig cfg = LocalTwitchConfig.get();
        String channel = cfg.twitchChannelName;
        String bot     = cfg.botUsername;
        String oauth   = cfg.oauthToken;
        String clientId = cfg.clientId;

        // Only the named field is replaced. An unknown field keeps all current values and only
        // changes the banner.
        switch (field) {
            case "channel"      -> channel  = value;
            case "bot_username" -> bot      = value;
            case "oauth"        -> oauth    = value;
            case "client_id"    -> clientId = value;
            default -> {
                return new TwitchSetupDraft(channel, bot, oauth, clientId,
                        "Unknown Twitch field in /twitch set. Open the GUI and edit it there.");
            }
        }

        return new TwitchSetupDraft(channel, bot, oauth, clientId,
                "Imported from a blocked server-side field update. Review locally, then save.");
    }
}
