/*
 * Registers this mod's client-to-server and server-to-client payload types with Fabric networking
 * and sends the client's packets, skipping any send when the server cannot receive that payload.
 * Incoming settings syncs run on the client thread: they update local settings, compare the
 * server's icon with the last icon sent to detect corrections, and show a compatibility HUD once
 * per session, which sendHello re-arms. Settings edits are coalesced. queueSettingsSend stores the
 * latest values and a due time, and tickSettingsSend sends them on its first call after that time.
 * sendPlayerSettingsNow sends at once and discards anything queued.
 */
package dev.branotor.streamerconfigs.network;

import dev.branotor.streamerconfigs.StreamerConfigsClient;
import dev.branotor.streamerconfigs.config.LocalPlayerSettings;
import dev.branotor.streamerconfigs.emoji.ClientEmojiRegistry;
import dev.branotor.streamerconfigs.gui.CompatStatusHud;
import dev.branotor.streamerconfigs.gui.StreamerConfigsScreen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ConfigPacketClient {

	/**
	 * Quiet period after the latest queued edit before it may go out.
	 */
	private static final long DEBOUNCE_MS = 750L;
	/**
	 * Minimum gap between settings sends, measured from lastSentAt.
	 */
	private static final long MIN_INTERVAL_MS = 1_000L;

	/**
	 * True while queued values wait for tickSettingsSend. It is cleared just before sending, and
	 * also by sendPlayerSettingsNow.
	 */
	private static volatile boolean settingsDirty = false;
	private static volatile long settingsSendAt = 0L;
	private static volatile long lastSentAt = 0L;
	/** Tracks the last icon we intentionally sent, used to detect server corrections. */
	private static volatile String lastSentIconId = null;

	/**
	 * Latest values from queueSettingsSend. Each call overwrites all seven, so only the most
	 * recent edit is ever sent.
	 */
	private static String pendingIcon;
	private static int pendingColor;
	private static boolean pendingLive;
	private static boolean pendingShortPrefix;
	private static boolean pendingJoinMsg;
	private static String pendingAlertMode;
	private static boolean pendingSeparateFont;

	/**
	 * Lets the HUD appear only on the first settings sync after each hello.
	 */
	private static volatile boolean compatAnnouncedThisSession = false;

	private ConfigPacketClient() {
	}

	public static void register() {
		PayloadTypeRegistry.playC2S().register(Payloads.ClientHelloPayload.ID, Payloads.ClientHelloPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(Payloads.ClientSetupPayload.ID, Payloads.ClientSetupPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(Payloads.StreamStatePayload.ID, Payloads.StreamStatePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(Payloads.FollowAlertPayload.ID, Payloads.FollowAlertPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(Payloads.HighlightRequestPayload.ID, Payloads.HighlightRequestPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(Payloads.FireworkRequestPayload.ID, Payloads.FireworkRequestPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(Payloads.PlayerSettingsPayload.ID, Payloads.PlayerSettingsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(Payloads.SyncSettingsPayload.ID, Payloads.SyncSettingsPayload.CODEC);
		ClientPlayNetworking.registerGlobalReceiver(Payloads.SyncSettingsPayload.ID,
			(payload, context) -> context.client().execute(() -> {
				// Correction is flagged only after something was sent. If nothing has been sent
				// yet (null), no correction is reported. If "a" was sent and the server replies
				// "b", the flag is true.
				boolean iconWasCorrected = lastSentIconId != null && !lastSentIconId.equals(payload.iconId());
				LocalPlayerSettings.applySync(payload.iconId(), payload.colorRgb(), payload.streamerLive(), payload.alertMode(), payload.shortPrefix(), payload.welcomeEnabled(), payload.separateChatFont());
				// Keep tracking current server value so future server corrections are also detectable.
				if (iconWasCorrected) {
					lastSentIconId = payload.iconId();
				}
				// The first sync of a session shows the HUD. Later syncs skip it until sendHello
				// resets the flag.
				if (!compatAnnouncedThisSession) {
					compatAnnouncedThisSession = true;
					CompatStatusHud.show(true);
				}
				// Runs after applySync, so the screen sees local settings already updated. It also
				// receives the correction flag.
				StreamerConfigsScreen.onServerCorrection(payload.iconId(), payload.colorRgb(), payload.streamerLive(), payload.alertMode(), payload.shortPrefix(), payload.welcomeEnabled(), payload.separateChatFont(), iconWasCorrected);
			}));

		// Emoji registry sync
		PayloadTypeRegistry.playS2C().register(Payloads.SyncEmojiRegistryPayload.ID, Payloads.SyncEmojiRegistryPayload.CODEC);
		ClientPlayNetworking.registerGlobalReceiver(Payloads.SyncEmojiRegistryPayload.ID,
			(payload, context) -> context.client().execute(() -> {
				// The registry's handling of the full emoji list happens on the client thread,
				// like the settings sync.
				ClientEmojiRegistry.applySync(payload.emojis());
				StreamerConfigsClient.LOGGER.info("Received emoji registry: {} emojis.", payload.emojis().size());
			}));
	}

	public static boolean canSendToServer() {
		// Availability of the hello channel is used as the test for whether the server supports
		// this mod.
		return ClientPlayNetworking.canSend(Payloads.ClientHelloPayload.ID);
	}

	public static void sendHello() {
		if (!ClientPlayNetworking.canSend(Payloads.ClientHelloPayload.ID)) {
			return;
		}
		// Reset only when the hello is actually sent, so the next sync answering it shows the HUD
		// again.
		compatAnnouncedThisSession = false;
		ClientPlayNetworking.send(new Payloads.ClientHelloPayload());
		StreamerConfigsClient.LOGGER.info("Sent client hello.");
	}

	public static void sendSetupState(boolean configured) {
		if (!ClientPlayNetworking.canSend(Payloads.ClientSetupPayload.ID)) {
			return;
		}
		ClientPlayNetworking.send(new Payloads.ClientSetupPayload(configured));
	}

	public static void sendStreamState(boolean live, long startedAtEpochMs, int viewerCount, String lastFollower) {
		if (!ClientPlayNetworking.canSend(Payloads.StreamStatePayload.ID)) {
			return;
		}
		ClientPlayNetworking.send(new Payloads.StreamStatePayload(live, startedAtEpochMs, viewerCount, lastFollower));
	}

	public static void sendFollowAlert(String followerName) {
		if (!ClientPlayNetworking.canSend(Payloads.FollowAlertPayload.ID)) {
			return;
		}
		ClientPlayNetworking.send(new Payloads.FollowAlertPayload(followerName));
	}

	public static void sendHighlightRequest(String viewerName) {
		if (!ClientPlayNetworking.canSend(Payloads.HighlightRequestPayload.ID)) {
			return;
		}
		ClientPlayNetworking.send(new Payloads.HighlightRequestPayload(viewerName));
	}

	public static void sendFireworkRequest(String viewerName) {
		if (!ClientPlayNetworking.canSend(Payloads.FireworkRequestPayload.ID)) {
			return;
		}
		ClientPlayNetworking.send(new Payloads.FireworkRequestPayload(viewerName));
	}

	public static void queueSettingsSend(String iconId, int colorRgb, boolean live, boolean shortPrefix, boolean joinMsg, String alertMode, boolean separateFont) {
		pendingIcon = iconId;
		pendingColor = colorRgb;
		pendingLive = live;
		pendingShortPrefix = shortPrefix;
		pendingJoinMsg = joinMsg;
		pendingAlertMode = alertMode;
		pendingSeparateFont = separateFont;

		long now = System.currentTimeMillis();
		// Use whichever is longer: DEBOUNCE after last edit, or MIN_INTERVAL since last send.
		settingsSendAt = Math.max(now + DEBOUNCE_MS, lastSentAt + MIN_INTERVAL_MS);
		settingsDirty = true;
	}

	public static void tickSettingsSend() {
		if (!settingsDirty) {
			return;
		}
		// Early calls return with the values still pending, so a later tick sends them.
		if (System.currentTimeMillis() < settingsSendAt) {
			return;
		}
		// Cleared before doSend. If the server cannot receive the payload, the queued values are
		// dropped rather than retried.
		settingsDirty = false;
		doSend(pendingIcon, pendingColor, pendingLive, pendingShortPrefix, pendingJoinMsg, pendingAlertMode, pendingSeparateFont);
	}

	public static void sendPlayerSettingsNow(String iconId, int colorRgb, boolean live, boolean shortPrefix, boolean joinMsg, String alertMode, boolean separateFont) {
		// Clearing the flag stops a pending queued edit from overwriting these values later.
		settingsDirty = false;
		doSend(iconId, colorRgb, live, shortPrefix, joinMsg, alertMode, separateFont);
	}

	private static void doSend(String iconId, int colorRgb, boolean live, boolean shortPrefix, boolean joinMsg, String alertMode, boolean separateFont) {
		if (!ClientPlayNetworking.canSend(Payloads.PlayerSettingsPayload.ID)) {
			return;
		}
		// Updated only when a packet really goes out, so the interval and the correction check
		// refer to actual sends.
		lastSentAt = System.currentTimeMillis();
		lastSentIconId = iconId;
		ClientPlayNetworking.send(new Payloads.PlayerSettingsPayload(iconId, colorRgb, live, shortPrefix, joinMsg, alertMode, separateFont));
		StreamerConfigsClient.LOGGER.debug("Sent player settings to server.");
	}
}
