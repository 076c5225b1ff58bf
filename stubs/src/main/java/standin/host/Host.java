package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * The stand-in client's driver (the host's part, not the mod): starts the mod through the Fabric
 * Loader stand-in, then runs one action a line from standard input or the file named as the first
 * argument, each followed by a client tick and a rendered frame, and prints what changed: the open
 * screen, chat lines, what the server got. The start command also starts the Twitch stand-in. The
 * actions are listed in the README.
 */
public final class Host {
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), Map.entry("ENTER", GLFW.GLFW_KEY_ENTER),
            Map.entry("TAB", GLFW.GLFW_KEY_TAB), Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("LEFT", GLFW.GLFW_KEY_LEFT), Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT),
            Map.entry("UP", GLFW.GLFW_KEY_UP), Map.entry("DOWN", GLFW.GLFW_KEY_DOWN),
            Map.entry("HOME", GLFW.GLFW_KEY_HOME), Map.entry("END", GLFW.GLFW_KEY_END),
            Map.entry("F8", GLFW.GLFW_KEY_F8));
    private static final long TICK_MS = 50;

    /** The Twitch stand-in, when one was started. */
    public static TwitchServer twitch;

    public final class_310 client = new class_310();
    public class_332 frame;
    private int mouseX;
    private int mouseY;
    private String shownScreen = "none";

    public static void log(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    public static List<String> log() {
        return LOG;
    }

    public static Host start(Path gameDir) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        Host host = new Host();
        FabricLoader.getInstance().startClient();
        log("[host] key bindings: " + KeyBindingHelper.BINDINGS);
        host.frame();
        return host;
    }

    /** Ends the program when the script ends, with status 1 and the error printed when an action throws. */
    public static void main(String[] args) throws Exception {
        twitch = TwitchServer.start();
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            Host host = start(FabricLoader.getInstance().getGameDir());
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line.trim());
                host.act(line.trim());
            }
            host.leave();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Runs one action, then a client tick and a frame, and prints the screen if it changed.
     * Returns the lines printed meanwhile.
     */
    public List<String> act(String line) throws Exception {
        int logged = LOG.size();
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        int[] n = arg.matches("-?\\d+( -?\\d+)*") ? java.util.Arrays.stream(arg.split(" ")).mapToInt(Integer::parseInt).toArray() : new int[0];
        class_437 screen = client.field_1755;
        switch (screen == null && words[0].matches("click|scroll|drag") ? "no screen"
                : client.field_1687 == null && words[0].matches(screen == null ? "type|chat|clickevent" : "clickevent") ? "no world"
                : words[0]) {
            case "join" -> join(!arg.contains("vanilla"), !arg.contains("unsecure"));
            case "leave" -> leave();
            case "key" -> key(KEYS.getOrDefault(arg.toUpperCase(), GLFW.GLFW_KEY_UNKNOWN));
            case "type", "chat" -> {
                if (screen == null) client.method_1507(new class_408(""));
                arg.codePoints().forEach(cp -> client.field_1755.method_25400(new class_11905(cp, 0)));
                if (words[0].equals("chat")) key(GLFW.GLFW_KEY_ENTER);
            }
            case "move" -> { mouseX = n[0]; mouseY = n[1]; }
            case "click" -> {
                mouseX = n[0];
                mouseY = n[1];
                screen.method_25402(click(mouseX, mouseY), false);
                // Minecraft sends the release to whatever screen is open at release time; here the
                // release is dropped if the press changed the screen.
                if (client.field_1755 == screen) screen.method_25406(click(mouseX, mouseY));
            }
            case "scroll" -> screen.method_25401(n[0], n[1], 0, n[2]);
            case "drag" -> {
                screen.method_25402(click(n[0], n[1]), false);
                // One drag event covers the whole move; Minecraft sends one for each mouse
                // movement while the button is held.
                screen.method_25403(click(n[2], n[3]), n[2] - n[0], n[3] - n[1]);
                screen.method_25406(click(n[2], n[3]));
                mouseX = n[2];
                mouseY = n[3];
            }
            case "clickevent" -> client.method_1562().method_71927(arg, screen);
            case "wait" -> {
                for (long end = System.currentTimeMillis() + n[0]; System.currentTimeMillis() < end; ) {
                    Thread.sleep(TICK_MS);
                    tick();
                }
            }
            case "twitch" -> {
                String[] t = arg.split(" ", 3);
                if (t[0].equals("say")) twitch.say(t[1], t[2]);
                else twitch.setLive(t[1], t[0].equals("live") ? Integer.parseInt(t[2]) : -1);
            }
            case "shot" -> ImageIO.write(frame.image(), "png", Path.of(arg).toFile());
            case "look" -> log("[frame] " + frameText());
            case "no screen" -> log("[host] no screen is open");
            case "no world" -> log("[host] not in a world");
            default -> log("[host] unknown action: " + line);
        }
        // One tick per action, however much time passed; Minecraft's client ticks twenty times a
        // second on its own, and here only wait ties ticks to elapsed time.
        tick();
        frame();
        return List.copyOf(LOG.subList(logged, LOG.size()));
    }

    /** The texts drawn in the last frame. */
    public String frameText() {
        return frame.texts.stream().map(class_332.Drawn::text).collect(Collectors.joining(" | "));
    }

    private static class_11909 click(int x, int y) {
        return new class_11909(x, y, new class_11910(0, 0));
    }

    private void key(int code) {
        if (client.field_1755 != null) {
            client.field_1755.method_25404(new class_11908(code, 0, 0));
        } else {
            for (class_304 binding : KeyBindingHelper.BINDINGS) binding.press(code);
        }
    }

    public void join(boolean modded, boolean secureChat) {
        if (client.networkHandler != null) leave();
        client.method_1507(null);
        GameServer server = new GameServer(modded, secureChat);
        client.networkHandler = new class_634(server);
        client.field_1687 = new class_638();
        client.field_1724 = new class_746();
        log("[host] joined " + server);
        // Only JOIN listeners run; Fabric API also fires INIT before JOIN, which this host skips.
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(client.networkHandler, ClientPlayNetworking::send, client);
        }
    }

    public void leave() {
        if (client.networkHandler == null) return;
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(client.networkHandler, client);
        }
        client.networkHandler = null;
        client.field_1687 = null;
        client.field_1724 = null;
        client.method_1507(null);
        log("[host] left the server");
    }

    public void tick() {
        client.runTasks();
        if (client.field_1755 != null) client.field_1755.method_25393();
        // Only END_CLIENT_TICK listeners run; Fabric API also fires START_CLIENT_TICK at the start
        // of each tick, which this host does not.
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(client);
    }

    public void frame() {
        int w = client.method_22683().method_4486(), h = client.method_22683().method_4502();
        class_332 context = new class_332(w, h, mouseX, mouseY);
        if (client.field_1687 != null) {
            client.chatHud.render(context, client.field_1772, h);
            // Fabric API hands HUD callbacks the render tick counter; this host passes null.
            for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) callback.onHudRender(context, null);
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25420(context, mouseX, mouseY, 0f);
            screen.method_25394(context, mouseX, mouseY, 0f);
        }
        context.method_73199();
        frame = context;
        String name = screen == null ? "none" : screen instanceof class_408 ? "ChatScreen" : screen.getClass().getSimpleName();
        if (!name.equals(shownScreen)) log("[screen] " + (shownScreen = name));
    }
}
