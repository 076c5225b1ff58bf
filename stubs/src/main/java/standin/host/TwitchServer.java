/*
 * Serves chat as IRC lines over a local WebSocket and a few Helix and token-check endpoints over
 * HTTP on 127.0.0.1. Answers come from the bundled JSON data plus the live state and chat lines
 * set through setLive and say.
 */
package standin.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for Twitch, an outside service, on 127.0.0.1: chat as IRC over ws://, and over HTTP the
 * Helix users, streams and moderators endpoints and the token check. Users, tokens and moderators
 * come from standin/twitch.json; live state and viewers' chat lines come from the start's actions.
 * start() takes free ports and points the mod's address settings at them.
 */
public final class TwitchServer {
    private record User(String id, String login) {}

    private record Data(String clientId, List<User> users, Map<String, String> tokens, Map<String, List<String>> moderators) {}

    private record Live(Instant startedAt, int viewers) {}

    private static final Gson GSON = new Gson();

    private final Data data;
    private final Map<String, Live> live = new ConcurrentHashMap<>();
    /** How often the streams endpoint was asked. */
    public final AtomicInteger streamQueries = new AtomicInteger();
    private final Map<WebSocket, Set<String>> joined = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Chat chat = new Chat();

    private TwitchServer() throws IOException {
        try (InputStreamReader r = new InputStreamReader(getClass().getResourceAsStream("/standin/twitch.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Data.class);
        }
        System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/helix/users", ex -> helix(ex, q -> users(q, "login", "id")));
        http.createContext("/helix/streams", ex -> helix(ex, this::streams));
        http.createContext("/helix/moderation/moderators", ex -> helix(ex, this::moderators));
        http.createContext("/oauth2/validate", this::validate);
    }

    public static TwitchServer start() throws Exception {
        TwitchServer server = new TwitchServer();
        server.http.start();
        server.chat.start();
        for (int i = 0; i < 100 && server.chat.getPort() == 0; i++) Thread.sleep(20);
        String base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        System.setProperty("streamerconfigs.twitch.chatServer", "ws://127.0.0.1:" + server.chat.getPort());
        System.setProperty("streamerconfigs.twitch.helixUrl", base + "/helix");
        System.setProperty("streamerconfigs.twitch.validateUrl", base + "/oauth2/validate");
        return server;
    }

    public void stop() throws InterruptedException {
        chat.stop(1000);
        http.stop(0);
    }

    // ---- Actions ----

    /** A viewer's chat line, to every connection that joined a channel. */
    public void say(String viewer, String message) {
        joined.forEach((connection, channels) -> channels.stream().filter(c -> connection.isOpen()).forEach(channel -> {
            Host.log("[twitch] #" + channel + " " + viewer + ": " + message);
            connection.send(":" + viewer + "!" + viewer + "@" + viewer + ".tmi.twitch.tv PRIVMSG #" + channel + " :" + message);
        }));
    }

    /** The channel goes live with the given viewer count, or offline with -1. */
    public void setLive(String channel, int viewers) {
        if (viewers < 0) live.remove(channel);
        else live.put(channel, new Live(live.containsKey(channel) ? live.get(channel).startedAt() : Instant.now(), viewers));
        Host.log("[twitch] #" + channel + (viewers < 0 ? " is offline" : " is live with " + viewers + " viewers"));
    }

    // ---- Chat ----

    private final class Chat extends WebSocketServer {
        Chat() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override public void onStart() { }
        @Override public void onOpen(WebSocket connection, ClientHandshake handshake) { }
        @Override public void onError(WebSocket connection, Exception e) { }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            joined.remove(connection);
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            for (String line : message.split("\r?\n")) command(connection, line.trim());
        }
    }

    private void command(WebSocket connection, String line) {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0].toUpperCase()) {
            // NICK is welcomed without any PASS, and PASS and CAP lines fall to the empty default,
            // so no login is checked and no CAP ACK is sent, unlike Twitch chat.
            case "NICK" -> connection.send(":tmi.twitch.tv 001 " + arg + " :Welcome, GLHF!");
            case "JOIN" -> {
                for (String channel : arg.split(",")) {
                    String name = channel.trim().substring(1).toLowerCase();
                    joined.computeIfAbsent(connection, c -> ConcurrentHashMap.newKeySet()).add(name);
                    User user = user("login", name);
                    // The room-id tag is sent whether or not tags were requested, whereas Twitch
                    // sends tags only after a CAP REQ for them.
                    connection.send((user != null ? "@room-id=" + user.id() + " " : "") + ":tmi.twitch.tv ROOMSTATE #" + name);
                    Host.log("[twitch] a chat client joined #" + name);
                }
            }
            case "PART" -> joined.getOrDefault(connection, Set.of()).remove(arg.substring(1).toLowerCase());
            case "PING" -> connection.send("PONG :tmi.twitch.tv");
            default -> { }
        }
    }

    // ---- HTTP ----

    /** The login a token (with or without the "oauth:" prefix) belongs to, or null. */
    private String login(String token) {
        return token == null ? null : data.tokens().get(token.replaceFirst("(?i)^(bearer|oauth) ", "").replaceFirst("^oauth:", ""));
    }

    private User user(String key, String value) {
        return data.users().stream().filter(u -> value.equals(key.equals("id") ? u.id() : u.login())).findFirst().orElse(null);
    }

    private void helix(HttpExchange ex, Function<Map<String, List<String>>, List<Map<String, Object>>> answer) throws IOException {
        // Only the Authorization token is checked and no Client-Id header is required, unlike
        // Twitch's Helix, which rejects a request without a Client-Id matching the token.
        if (login(ex.getRequestHeaders().getFirst("Authorization")) == null) {
            send(ex, 401, Map.of("error", "Unauthorized", "status", 401, "message", "Invalid OAuth token"));
            return;
        }
        send(ex, 200, Map.of("data", answer.apply(query(ex)), "pagination", Map.of()));
    }

    /** The users the query names by login (loginKey) or by id (idKey). */
    private List<Map<String, Object>> users(Map<String, List<String>> q, String loginKey, String idKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String key : List.of(loginKey, idKey)) {
            for (String value : q.getOrDefault(key, List.of())) {
                User u = user(key.equals(idKey) ? "id" : "login", value.toLowerCase());
                if (u != null) out.add(Map.of("id", u.id(), "login", u.login(), "display_name", u.login()));
            }
        }
        return out;
    }

    private List<Map<String, Object>> streams(Map<String, List<String>> q) {
        streamQueries.incrementAndGet();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : users(q, "user_login", "user_id")) {
            Live l = live.get(u.get("login"));
            if (l == null) continue;
            out.add(Map.of("id", "s" + u.get("id"), "user_id", u.get("id"), "user_login", u.get("login"), "user_name", u.get("login"),
                    "title", "", "game_id", "", "type", "live", "viewer_count", l.viewers(), "started_at", l.startedAt().toString()));
        }
        return out;
    }

    private List<Map<String, Object>> moderators(Map<String, List<String>> q) {
        // A missing broadcaster_id gives an empty list and any valid token is accepted, whereas
        // Twitch answers 400 for a missing broadcaster_id and requires the broadcaster's own
        // token.
        User broadcaster = user("id", q.getOrDefault("broadcaster_id", List.of("")).get(0));
        List<Map<String, Object>> out = new ArrayList<>();
        if (broadcaster == null) return out;
        for (String login : data.moderators().getOrDefault(broadcaster.login(), List.of())) {
            User mod = user("login", login);
            if (q.containsKey("user_id") && !q.get("user_id").contains(mod.id())) continue;
            out.add(Map.of("user_id", mod.id(), "user_login", mod.login(), "user_name", mod.login()));
        }
        return out;
    }

    private void validate(HttpExchange ex) throws IOException {
        String login = login(ex.getRequestHeaders().getFirst("Authorization"));
        if (login == null) {
            send(ex, 401, Map.of("status", 401, "message", "invalid access token"));
            return;
        }
        // Scopes and expires_in are fixed for every token, whereas Twitch reports each token's own
        // scopes and remaining lifetime.
        send(ex, 200, Map.of("client_id", data.clientId(), "login", login, "user_id", user("login", login).id(),
                "scopes", List.of("chat:read", "chat:edit"), "expires_in", 5000000));
    }

    private static Map<String, List<String>> query(HttpExchange ex) {
        Map<String, List<String>> q = new ConcurrentHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
