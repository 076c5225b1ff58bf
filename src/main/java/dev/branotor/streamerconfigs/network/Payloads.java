/*
 * Declares the network payload records exchanged with the server mod; each one gets a type id
 * under the streamerutils namespace from the id helper and a codec that class_8710.method_56484
 * builds from a writer lambda and a reader lambda. The buffer carries no field names, so each
 * reader must consume values in exactly the order its writer emits them; a mismatch shifts every
 * later field. Client-to-server records come first and server-to-client ones after, and the emoji
 * registry nests a list of EmojiEntry values, each with its own alias list.
 */
package dev.branotor.streamerconfigs.network;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payloads shared with the streamerutils server mod. Each one is written field by field in
 * declaration order.
 */
public final class Payloads {

	private Payloads() {
	}

	/**
	 * Generic so that each record's ID constant gets a type of its own; every payload here uses a
	 * distinct path.
	 */
	private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
		return new class_8710.class_9154<>(class_2960.method_60655("streamerutils", path));
	}

	// ---- Client to server ----

	public record ClientHelloPayload() implements class_8710 {
		public static final class_8710.class_9154<ClientHelloPayload> ID = id("client_hello");
		public static final class_9139<class_2540, ClientHelloPayload> CODEC =
			class_8710.method_56484((p, buf) -> { }, buf -> new ClientHelloPayload());

		@Override
		public class_8710.class_9154<ClientHelloPayload> method_56479() {
			return ID;
		}
	}

	public record ClientSetupPayload(boolean configured) implements class_8710 {
		public static final class_8710.class_9154<ClientSetupPayload> ID = id("client_setup");
		public static final class_9139<class_2540, ClientSetupPayload> CODEC = class_8710.method_56484(
			(p, buf) -> buf.writeBoolean(p.configured),
			buf -> new ClientSetupPayload(buf.readBoolean()));

		@Override
		public class_8710.class_9154<ClientSetupPayload> method_56479() {
			return ID;
		}
	}

	public record StreamStatePayload(boolean live, long startedAtEpochMs, int viewerCount, String lastFollower) implements class_8710 {
		public static final class_8710.class_9154<StreamStatePayload> ID = id("stream_state");
		public static final class_9139<class_2540, StreamStatePayload> CODEC = class_8710.method_56484(
			(p, buf) -> buf.writeBoolean(p.live).writeLong(p.startedAtEpochMs).writeInt(p.viewerCount).method_10814(p.lastFollower),
			buf -> new StreamStatePayload(buf.readBoolean(), buf.readLong(), buf.readInt(), buf.method_19772()));

		@Override
		public class_8710.class_9154<StreamStatePayload> method_56479() {
			return ID;
		}
	}

	public record FollowAlertPayload(String followerName) implements class_8710 {
		public static final class_8710.class_9154<FollowAlertPayload> ID = id("follow_alert");
		public static final class_9139<class_2540, FollowAlertPayload> CODEC = class_8710.method_56484(
			(p, buf) -> buf.method_10814(p.followerName),
			buf -> new FollowAlertPayload(buf.method_19772()));

		@Override
		public class_8710.class_9154<FollowAlertPayload> method_56479() {
			return ID;
		}
	}

	public record HighlightRequestPayload(String viewerName) implements class_8710 {
		public static final class_8710.class_9154<HighlightRequestPayload> ID = id("highlight_request");
		public static final class_9139<class_2540, HighlightRequestPayload> CODEC = class_8710.method_56484(
			(p, buf) -> buf.method_10814(p.viewerName),
			buf -> new HighlightRequestPayload(buf.method_19772()));

		@Override
		public class_8710.class_9154<HighlightRequestPayload> method_56479() {
			return ID;
		}
	}

	public record FireworkRequestPayload(String viewerName) implements class_8710 {
		public static final class_8710.class_9154<FireworkRequestPayload> ID = id("firework_request");
		public static final class_9139<class_2540, FireworkRequestPayload> CODEC = class_8710.method_56484(
			(p, buf) -> buf.method_10814(p.viewerName),
			buf -> new FireworkRequestPayload(buf.method_19772()));

		@Override
		public class_8710.class_9154<FireworkRequestPayload> method_56479() {
			return ID;
		}
	}

	public record PlayerSettingsPayload(String iconId, int colorRgb, boolean live, boolean shortPrefix,
										boolean joinMsg, String alertMode, boolean separateFont) implements class_8710 {
		public static final class_8710.class_9154<PlayerSettingsPayload> ID = id("player_settings");
		public static final class_9139<class_2540, PlayerSettingsPayload> CODEC = class_8710.method_56484(
			(p, buf) -> {
				// Both statements write to the same buffer, so the wire order is iconId, colorRgb,
				// live, shortPrefix, joinMsg, alertMode, separateFont, which the reader below
				// follows.
				buf.method_10814(p.iconId).writeInt(p.colorRgb).writeBoolean(p.live).writeBoolean(p.shortPrefix).writeBoolean(p.joinMsg);
				buf.method_10814(p.alertMode).writeBoolean(p.separateFont);
			},
			buf -> new PlayerSettingsPayload(buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.readBoolean(),
				buf.readBoolean(), buf.method_19772(), buf.readBoolean()));

		@Override
		public class_8710.class_9154<PlayerSettingsPayload> method_56479() {
			return ID;
		}
	}

	// ---- Server to client ----

	public record SyncSettingsPayload(String iconId, int colorRgb, boolean streamerLive, String alertMode,
									  boolean shortPrefix, boolean welcomeEnabled, boolean separateChatFont) implements class_8710 {
		public static final class_8710.class_9154<SyncSettingsPayload> ID = id("sync_settings");
		public static final class_9139<class_2540, SyncSettingsPayload> CODEC = class_8710.method_56484(
			(p, buf) -> {
				// Here alertMode follows streamerLive and precedes the remaining three booleans,
				// unlike PlayerSettingsPayload; this order matches the parameters of
				// StreamerConfigsScreen.onServerCorrection.
				buf.method_10814(p.iconId).writeInt(p.colorRgb).writeBoolean(p.streamerLive);
				buf.method_10814(p.alertMode).writeBoolean(p.shortPrefix).writeBoolean(p.welcomeEnabled).writeBoolean(p.separateChatFont);
			},
			buf -> new SyncSettingsPayload(buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.method_19772(),
				buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

		@Override
		public class_8710.class_9154<SyncSettingsPayload> method_56479() {
			return ID;
		}
	}

	public record SyncEmojiRegistryPayload(List<EmojiEntry> emojis) implements class_8710 {
		public static final class_8710.class_9154<SyncEmojiRegistryPayload> ID = id("sync_emoji_registry");
		public static final class_9139<class_2540, SyncEmojiRegistryPayload> CODEC = class_8710.method_56484(
			(p, buf) -> buf.method_34062(p.emojis, EmojiEntry::write),
			buf -> new SyncEmojiRegistryPayload(buf.method_34066(EmojiEntry::read)));

		@Override
		public class_8710.class_9154<SyncEmojiRegistryPayload> method_56479() {
			return ID;
		}
	}

	/** One emoji: its canonical name, the glyph in the streamerutils:emojis font, and its aliases. */
	public record EmojiEntry(String name, String glyph, List<String> aliases) {
		private static void write(class_2540 buf, EmojiEntry e) {
			// Name, glyph, then the alias list with its own size prefix.
			buf.method_10814(e.name).method_10814(e.glyph);
			buf.method_34062(e.aliases, class_2540::method_10814);
		}

		private static EmojiEntry read(class_2540 buf) {
			// Java evaluates constructor arguments left to right, so the two string reads fill
			// name and then glyph in wire order.
			return new EmojiEntry(buf.method_19772(), buf.method_19772(), buf.method_34066(class_2540::method_19772));
		}
	}
}
