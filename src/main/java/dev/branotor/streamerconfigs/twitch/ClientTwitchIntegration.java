/*
 * Runs a client-side Twitch connection for one configured channel and reports what it sees to the
 * server through ConfigPacketClient. startIfConfigured builds the client, joins chat, registers
 * chat, follow and go-live handlers, and starts a 30-second poll of Helix streams; shutdown resets
 * all stream state and tears the client and poller down. Chat commands become highlight or
 * firework requests and follows become alerts. Live status comes from both the go-live event and
 * polling, and a stream must stay offline for a 15-minute grace period before it is marked
 * offline. The volatile static fields are shared by the handlers, the poller and the public
 * getters, and syncStateNow pushes them to the server.
 */
package dev.branotor.streamerconfigs.twitch;

import com.github.philippheuer.credentialmanager.domain.OAuth2Credential;
import com.github.twitch4j.TwitchClient;
import com.github.twitch4j.TwitchClientBuilder;
import com.github.twitch4j.chat.events.channel.ChannelMessageEvent;
import com.github.twitch4j.events.ChannelGoLiveEvent;
import com.github.twitch4j.eventsub.condition.ChannelFollowV2Condition;
import com.github.twitch4j.eventsub.events.ChannelFollowEvent;
import com.github.twitch4j.eventsub.subscriptions.SubscriptionTypes;
import com.github.twitch4j.helix.domain.Moderator;
import com.github.twitch4j.helix.domain.ModeratorList;
import com.github.twitch4j.helix.domain.Stream;
import com.github.twitch4j.helix.domain.StreamList;
import com.github.twitch4j.helix.domain.User;
import com.github.twitch4j.helix.domain.UserList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.branotor.streamerconfigs.StreamerConfigsClient;
import dev.branotor.streamerconfigs.config.LocalPlayerSettings;
import dev.branotor.streamerconfigs.config.LocalTwitchConfig;
import dev.branotor.streamerconfigs.network.ConfigPacketClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientTwitchIntegration {
    /**
     * Set only after setup has fully succeeded; pollState and refreshLiveStatusAsync do nothing
     * while it is false.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean(false);

    /** Settings (system properties) for Twitch's addresses; unset, Twitch's real ones are used. */
    private static final String CHAT_SERVER_PROPERTY = "streamerconfigs.twitch.chatServer";
    private static final String HELIX_URL_PROPERTY = "streamerconfigs.twitch.helixUrl";
    private static final String VALIDATE_URL_PROPERTY = "streamerconfigs.twitch.validateUrl";

    /**
     * Assigned only inside the synchronized startIfConfigured and shutdown, but pollState reads
     * client from the scheduler thread without that lock.
     */
    private static TwitchClient client;
    private static ScheduledExecutorService scheduler;

    /**
     * live is the reported status, while wasOnline records whether the last poll or go-live event
     * saw the stream online, so a single offline poll does not clear live.
     */
    private static volatile boolean live = false;
    private static volatile long streamStartedAt = 0L;
    private static volatile int viewerCount = 0;
    private static volatile String lastFollower = "";
    private static volatile long lastStateSyncMs = 0L;
    /**
     * With the 30-second poll, state is pushed to the server about every second poll.
     */
    private static final long STATE_SYNC_PERIOD_MS = 60_000L;
    private static volatile boolean wasOnline = false;
    /**
     * Zero means no offline grace timer is running.
     */
    private static volatile long offlineSince = 0L;
    private static final long OFFLINE_GRACE_PERIOD_MS = TimeUnit.MINUTES.toMillis(15);

    /** Per-command enabled flags; commands missing from the map count as enabled. */
    private static final Map<String, Boolean> COMMAND_ENABLED =
            new ConcurrentHashMap<>(Map.of("highlight", true, "firework", true));

    private ClientTwitchIntegration() {
    }

    /**
     * Keys absent from the map, such as "foo", return true.
     */
    public static boolean isCommandEnabled(String key) {
        return COMMAND_ENABLED.getOrDefault(key, true);
    }

    public static void setCommandEnabled(String key, boolean enabled) {
        COMMAND_ENABLED.put(key, enabled);
    }

    public static boolean isStarted() {
        return STARTED.get();
    }

    /**
     * Synchronized with shutdown so a start and its failure cleanup cannot interleave with another
     * start or stop; returns early when already started or when the config is incomplete or
     * disabled.
     */
    public static synchronized void startIfConfigured() {
        if (STARTED.get()) {
            return;
        }

        LocalTwitchConfig cfg = LocalTwitchConfig.get();
        if (!cfg.isConfigured() || !cfg.enabled) {
            StreamerConfigsClient.LOGGER.info("Local Twitch config is not ready; client Twitch not started.");
            return;
        }

        try {
            TwitchClientBuilder builder = TwitchClientBuilder.builder();
            // The system properties override the chat server and Helix base URL, falling back to
            // the builder's own defaults; the same token serves as both the Helix default token
            // and the chat account.
            client = builder
                .withChatServer(System.getProperty(CHAT_SERVER_PROPERTY, builder.getChatServer()))
                .withHelixBaseUrl(System.getProperty(HELIX_URL_PROPERTY, builder.getHelixBaseUrl()))
                .withClientId(cfg.clientId)
                .withEnableChat(true)
                .withEnableHelix(true)
                .withEnableEventSocket(true)
                .withDefaultAuthToken(new OAuth2Credential("twitch", cfg.oauthToken))
                .withChatAccount(new OAuth2Credential("twitch", cfg.oauthToken))
                .build();

            client.getChat().joinChannel(cfg.twitchChannelName);
            // Publishes the ChannelGoLiveEvent that registerEvents listens for.
            client.getClientHelper().enableStreamEventListener(cfg.twitchChannelName);
            registerEvents(client, cfg);

            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0 runs the first poll at once, but it returns early because STARTED is
            // still false at that point.
            scheduler.scheduleAtFixedRate(ClientTwitchIntegration::pollState, 0L, 30L, TimeUnit.SECONDS);

            // Set before the hello and sync packets so that later polls proceed.
            STARTED.set(true);
            ConfigPacketClient.sendHello();
            ConfigPacketClient.sendSetupState(true);
            syncStateNow();
            StreamerConfigsClient.LOGGER.info("Client-side Twitch started for {}", cfg.twitchChannelName);
        } catch (Exception e) {
            StreamerConfigsClient.LOGGER.error("Failed to start client-side Twitch integration", e);
            // Closes any partly built client or scheduler and resets state, so a later call can
            // try again.
            shutdown();
        }
    }

    public static synchronized void shutdown() {
        // Cleared first so that a poll already waiting on Helix drops its result instead of
        // writing state back after the reset.
        STARTED.set(false);
        live = false;
        streamStartedAt = 0L;
        viewerCount = 0;
        lastFollower = "";
        wasOnline = false;
        offlineSince = 0L;

        if (scheduler != null) {
            // shutdownNow also interrupts a poll that is currently running.
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private static void registerEvents(TwitchClient twitchClient, LocalTwitchConfig cfg) {
        twitchClient.getEventManager().onEvent(ChannelMessageEvent.class, event -> {
            // Trimmed, case-insensitive whole-message match: " !Highlight " triggers, "!highlight
            // please" does not.
            String message = event.getMessage().trim();
            String viewer = event.getUser().getName();

            if (message.equalsIgnoreCase("!highlight") && isCommandEnabled("highlight")) {
                ConfigPacketClient.sendHighlightRequest(viewer);
            } else if (message.equalsIgnoreCase("!firework") && isCommandEnabled("firework")) {
                ConfigPacketClient.sendFireworkRequest(viewer);
            }
        });

        twitchClient.getEventManager().onEvent(ChannelFollowEvent.class, event -> {
            // Stored before the alert so that syncStateNow reports the new follower.
            lastFollower = event.getUserName();
            ConfigPacketClient.sendFollowAlert(lastFollower);
            syncStateNow();
        });

        twitchClient.getEventManager().onEvent(ChannelGoLiveEvent.class, event -> {
            live = true;
            streamStartedAt = event.getStream().getStartedAtInstant().toEpochMilli();
            // Setting wasOnline here keeps the next poll that sees the stream online from calling
            // setStreamMode a second time.
            wasOnline = true;
            offlineSince = 0L;
            setStreamMode(true, "Stream detected as live — Stream Mode turned on.");
            syncStateNow();
        });

        // The follow subscription names a moderator user id, resolved here from the bot's login;
        // if the lookup fails or finds nobody, follows are simply not subscribed, and chat and
        // live tracking still run.
        String botUserId = null;
        try {
            List<User> botUsers = twitchClient.getHelix().getUsers(null, null, List.of(cfg.botUsername))
                .execute().getUsers();
            if (!botUsers.isEmpty()) {
                botUserId = botUsers.get(0).getId();
            }
        } catch (Exception e) {
            StreamerConfigsClient.LOGGER.warn("Could not resolve bot user for follow subscription", e);
        }

        if (botUserId != null) {
            // resolveBroadcasterId yields null on failure; any exception from building the
            // condition or registering it is logged, and startup continues without follows.
            try {
                ChannelFollowV2Condition condition = ChannelFollowV2Condition.builder()
                    .broadcasterUserId(resolveBroadcasterId(twitchClient, cfg.twitchChannelName))
                    .moderatorUserId(botUserId)
                    .build();
                twitchClient.getEventSocket().register(SubscriptionTypes.CHANNEL_FOLLOW_V2, condition);
            } catch (Exception e) {
                StreamerConfigsClient.LOGGER.warn("Failed to register follow EventSub subscription", e);
            }
        }
    }

    /**
     * Calls Twitch's /oauth2/validate to confirm the token is real and not revoked.
     * Completes with the authorized login on success, null on any failure. Runs asynchronously.
     */
    public static CompletableFuture<String> validateOAuthToken(String oauthToken) {
        // Strips an optional "oauth:" prefix, so "oauth:abc" and "abc" both send the header "OAuth
        // abc".
        String bare = oauthToken.startsWith("oauth:") ? oauthToken.substring("oauth:".length()) : oauthToken;
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection)
                        new URL(System.getProperty(VALIDATE_URL_PROPERTY, "https://id.twitch.tv/oauth2/validate")).openConnection();
                con.setRequestProperty("Authorization", "OAuth " + bare);
                con.setConnectTimeout(5_000);
                con.setReadTimeout(5_000);
                // Any status other than 200, such as a revoked token, completes with null.
                if (con.getResponseCode() != 200) {
                    con.disconnect();
                    return null;
                }
                String body;
                try (InputStream in = con.getInputStream()) {
                    // Decoded with the platform default charset.
                    body = new String(in.readAllBytes());
                }
                JsonObject obj = new JsonParser().parse(body).getAsJsonObject();
                // A 200 body without a "login" field also completes with null.
                return obj.has("login") ? obj.get("login").getAsString() : null;
            } catch (Exception e) {
                StreamerConfigsClient.LOGGER.warn("OAuth validate request failed", e);
                return null;
            }
        });
    }

    /** Completes with true if the given bot user is a moderator of the broadcaster's channel. Runs asynchronously. */
    public static CompletableFuture<Boolean> isModerator(
            TwitchClient tc,
            String broadcasterId,
            String botUserId
    ) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Filtered to the bot's id, so a non-empty result means the bot is a moderator;
                // any error counts as not a moderator.
                List<Moderator> mods =
                        tc.getHelix().getModerators(null, broadcasterId, List.of(botUserId), null, null)
                                .execute().getModerators();
                return !mods.isEmpty();
            } catch (Exception e) {
                StreamerConfigsClient.LOGGER.warn("Moderator check failed", e);
                return false;
            }
        });
    }

    /**
     * Looks the channel up by login and returns the first user's id, or null when none is found or
     * the request throws; the error is not logged.
     */
    private static String resolveBroadcasterId(TwitchClient twitchClient, String channelName) {
        try {
            List<User> users = twitchClient.getHelix().getUsers(null, null, List.of(channelName)).execute().getUsers();
            if (users.isEmpty()) return null;
            return users.get(0).getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the scheduler thread, or on the common pool via refreshLiveStatusAsync, so two polls
     * can overlap.
     */
    private static void pollState() {
        if (!STARTED.get() || client == null) {
            return;
        }

        try {
            LocalTwitchConfig cfg = LocalTwitchConfig.get();
            if (!cfg.isConfigured()) {
                return;
            }

            boolean onlineNow = false;
            long startedAt = 0L;
            int viewers = 0;
            // Looked up by login name; an empty list means the channel is offline.
            List<Stream> streams = client.getHelix()
                .getStreams(null, null, null, null, null, null, null, List.of(cfg.twitchChannelName))
                .execute()
                .getStreams();
            // A shutdown during the request has already reset the state; its result is dropped.
            if (!STARTED.get()) {
                return;
            }

            if (!streams.isEmpty()) {
                Stream stream = streams.get(0);
                onlineNow = true;
                startedAt = stream.getStartedAtInstant().toEpochMilli();
                viewers = stream.getViewerCount();
            }

            long now = System.currentTimeMillis();
            if (onlineNow) {
                offlineSince = 0L;
                live = true;
                streamStartedAt = startedAt;
                viewerCount = viewers;
                // Only the offline-to-online transition turns Stream Mode on; later online polls
                // just refresh the start time and viewer count.
                if (!wasOnline) {
                    wasOnline = true;
                    setStreamMode(true, "Stream detected as live — Stream Mode turned on.");
                }
            } else {
                viewerCount = 0;
                // The first offline poll after being online starts the timer, and live stays true.
                // For example, offline seen at now = 0 sets offlineSince to 0... rather, to the
                // current time T; polls keep live true until now - T >= 900000 ms, roughly the
                // thirtieth poll, when live is cleared and Stream Mode turns off.
                if (wasOnline) {
                    wasOnline = false;
                    offlineSince = now;
                } else if (offlineSince > 0 && (now - offlineSince) >= OFFLINE_GRACE_PERIOD_MS) {
                    live = false;
                    streamStartedAt = 0L;
                    offlineSince = 0L;
                    setStreamMode(false, "Your stream appears to be offline. Stream Mode has been turned off.");
                }
            }

            // lastStateSyncMs starts at 0, so the first successful poll syncs immediately.
            if (now - lastStateSyncMs >= STATE_SYNC_PERIOD_MS) {
                syncStateNow();
                lastStateSyncMs = now;
            }
        } catch (Exception e) {
            // Logged at debug level because a failing network makes this repeat every poll.
            StreamerConfigsClient.LOGGER.debug("Twitch poll failed", e);
        }
    }

    /**
     * Work is posted to the Minecraft client via execute; when the setting already equals liveNow,
     * it does nothing, so no duplicate packet or chat notice is sent.
     */
    private static void setStreamMode(boolean liveNow, String chatNotice) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            LocalPlayerSettings s = LocalPlayerSettings.get();
            if (s.streamerLive == liveNow) {
                return;
            }
            s.streamerLive = liveNow;
            // Sends the full settings with the new streamerLive value rather than just the changed
            // flag.
            ConfigPacketClient.sendPlayerSettingsNow(
                    s.iconId,
                    s.colorRgb,
                    s.streamerLive,
                    s.shortPrefix,
                    s.joinMessageEnabled,
                    s.followAlertMode,
                    s.separateChatIconFont
            );
            // The notice is shown only when mc.field_1724 is non-null; the settings packet is sent
            // either way.
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(
                        class_2561.method_43470(chatNotice).method_27692(class_124.field_1080),
                        false
                );
            }
        });
    }

    /**
     * Sends the setup flag as true each time, followed by the current stream snapshot.
     */
    public static void syncStateNow() {
        ConfigPacketClient.sendSetupState(true);
        ConfigPacketClient.sendStreamState(live, streamStartedAt, viewerCount, lastFollower);
    }

    /**
     * No-op until started; otherwise one extra poll runs on the common pool, which may overlap a
     * scheduled one.
     */
    public static void refreshLiveStatusAsync() {
        if (!STARTED.get()) {
            return;
        }
        CompletableFuture.runAsync(ClientTwitchIntegration::pollState);
    }

    public static boolean isLive() {
        return live;
    }

    public static long getStreamStartedAt() {
        return streamStartedAt;
    }

    public static int getViewerCount() {
        return viewerCount;
    }

    public static String getLastFollower() {
        return lastFollower;
    }
}
