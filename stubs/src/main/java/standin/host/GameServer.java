package standin.host;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

/**
 * Stand-in for the game server, with or without the streamerutils server mod. With it, the server
 * registers the mod's channels; on ClientHello it answers SyncSettings (its stored copy of the
 * player's settings) and SyncEmojiRegistry (the emoji list in standin/server.json); on
 * PlayerSettings it stores them, an icon id it does not know becoming "none", and answers
 * SyncSettings. It writes its answers in the wire format itself and prints every payload, command
 * and chat message it gets.
 */
public final class GameServer {
    private record Emoji(String name, String glyph, List<String> aliases) {}

    private record Data(Set<String> icons, List<Emoji> emojis) {}

    private record Settings(String iconId, int colorRgb, boolean live, String alertMode,
                            boolean shortPrefix, boolean welcome, boolean separateFont) {}

    private static final Data DATA = load();

    public final boolean modded;
    public final boolean secureChat;
    private Settings stored = new Settings("none", 0xFFFFFF, false, "BOTH", false, true, true);

    public GameServer(boolean modded, boolean secureChat) {
        this.modded = modded;
        this.secureChat = secureChat;
    }

    private static Data load() {
        try (InputStreamReader r = new InputStreamReader(GameServer.class.getResourceAsStream("/standin/server.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("standin/server.json", e);
        }
    }

    public Set<class_2960> channels() {
        if (!modded) return Set.of();
        return PayloadTypeRegistry.playC2S().ids().stream()
                .filter(id -> id.namespace().equals("streamerutils"))
                .collect(Collectors.toSet());
    }

    public synchronized void receive(class_8710 payload) {
        Host.log("[server] got " + payload);
        switch (payload.method_56479().comp_2242().path()) {
            case "client_hello" -> {
                sendSettings();
                send("sync_emoji_registry", buf -> buf.method_34062(DATA.emojis(), (b, e) -> {
                    b.method_10814(e.name()).method_10814(e.glyph());
                    b.method_34062(e.aliases(), class_2540::method_10814);
                }));
            }
            case "player_settings" -> {
                Object[] v = fields(payload);
                String icon = DATA.icons().contains((String) v[0]) ? (String) v[0] : "none";
                stored = new Settings(icon, (int) v[1], (boolean) v[2], (String) v[5], (boolean) v[3], (boolean) v[4], (boolean) v[6]);
                sendSettings();
            }
            default -> { }
        }
    }

    private void sendSettings() {
        Settings s = stored;
        send("sync_settings", buf -> {
            buf.method_10814(s.iconId()).writeInt(s.colorRgb()).writeBoolean(s.live());
            buf.method_10814(s.alertMode()).writeBoolean(s.shortPrefix()).writeBoolean(s.welcome()).writeBoolean(s.separateFont());
        });
    }

    private static void send(String channel, Consumer<class_9129> writer) {
        class_9129 buf = new class_9129();
        writer.accept(buf);
        ClientPlayNetworking.receive(class_2960.method_60655("streamerutils", channel), buf);
    }

    private static Object[] fields(class_8710 payload) {
        try {
            RecordComponent[] components = payload.getClass().getRecordComponents();
            Object[] values = new Object[components.length];
            for (int i = 0; i < components.length; i++) values[i] = components[i].getAccessor().invoke(payload);
            return values;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Commands are only printed; a Minecraft server runs them and may reply, but nothing goes back
     * to the client from here.
     */
    public void command(String command) {
        Host.log("[server] command /" + command);
    }

    /**
     * Chat is only printed; a Minecraft server broadcasts it to all players, sender included, so
     * typed chat is not echoed back into this client's chat HUD.
     */
    public void chat(String message) {
        Host.log("[server] chat " + message);
    }

    @Override
    public String toString() {
        return (modded ? "a server with streamerutils" : "a vanilla server") + (secureChat ? "" : " without secure chat");
    }
}
