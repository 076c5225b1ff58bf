/*
 * Starts the host once for the whole class against a temporary game directory holding a client
 * settings file and a Twitch config, then checks loading, the F8 key under each welcome mode, the
 * welcome screen's button and the /su_open click event. All tests share that host and the static
 * LocalClientSettings, so each test sets the welcome mode it needs before acting. Actions go in as
 * text commands through act, and results are read from host.client.field_1755, the frame text and
 * the printed lines.
 */
package dev.branotor.streamerconfigs;

import static dev.branotor.streamerconfigs.StandInClient.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.config.LocalTwitchConfig;
import dev.branotor.streamerconfigs.gui.StreamerConfigsScreen;
import dev.branotor.streamerconfigs.gui.WelcomeScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** Jobs 1, 2, 3 and 12: loading, the menu key, the welcome screen, the /su_open click event. */
class StreamerConfigsClientTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config/streamerconfigs"));
        // The client file sits in config itself and the Twitch file in config/streamerconfigs;
        // blurIntensity 15 lies outside 0 to 10, and the first test expects it loaded as 10.
        Files.writeString(config.getParent().resolve("streamerconfigs-client.json"), "{\"welcomeMode\":\"ALWAYS\",\"blurIntensity\":15}");
        Files.writeString(config.resolve("twitch_local.json"), "{\"twitchChannelName\":\"chan\"}");
        host = StandInClient.start(gameDir);
    }

    @Test
    void loadReadsConfigsAndRegistersKeyAndLogs() throws Exception {
        assertEquals(LocalClientSettings.WelcomeMode.ALWAYS, LocalClientSettings.get().welcomeMode);
        assertEquals(10, LocalClientSettings.get().blurIntensity);
        assertEquals("chan", LocalTwitchConfig.get().twitchChannelName);
        assertTrue(Host.log().contains("[host] key bindings: [Open StreamerConfigs (StreamerConfigs)]"));
        assertTrue(StandInClient.modLog().contains("StreamerConfigs client loaded."));

        // JSON without its closing brace; after the reload the name is still "chan", so a failed
        // parse keeps the config already loaded.
        Files.writeString(gameDir.resolve("config/streamerconfigs/twitch_local.json"), "{\"twitchChannelName\": \"other\"");
        LocalTwitchConfig.load();
        assertEquals("chan", LocalTwitchConfig.get().twitchChannelName);
    }

    @Test
    void menuKeyFollowsWelcomeMode() throws Exception {
        LocalClientSettings cs = LocalClientSettings.get();
        cs.welcomeMode = LocalClientSettings.WelcomeMode.ALWAYS;
        // With ALWAYS, F8 opens the welcome screen every time.
        act(host, "key F8");
        assertInstanceOf(WelcomeScreen.class, host.client.field_1755);
        act(host, "key ESCAPE", "key F8");
        assertInstanceOf(WelcomeScreen.class, host.client.field_1755);

        cs.welcomeMode = LocalClientSettings.WelcomeMode.FIRST_TIME;
        cs.hasSeenWelcome = false;
        act(host, "key ESCAPE", "key F8");
        assertInstanceOf(WelcomeScreen.class, host.client.field_1755);
        // FIRST_TIME shows the welcome once and writes hasSeenWelcome to disk at once, so the next
        // F8 opens settings.
        assertTrue(Files.readString(gameDir.resolve("config/streamerconfigs-client.json")).contains("\"hasSeenWelcome\": true"));
        act(host, "key ESCAPE", "key F8");
        assertInstanceOf(StreamerConfigsScreen.class, host.client.field_1755);

        cs.welcomeMode = LocalClientSettings.WelcomeMode.ON_JOIN;
        // ON_JOIN shows the welcome on the first F8 after each join and settings after that, until
        // the next join.
        act(host, "key ESCAPE", "join", "key F8");
        assertInstanceOf(WelcomeScreen.class, host.client.field_1755);
        act(host, "key ESCAPE", "key F8");
        assertInstanceOf(StreamerConfigsScreen.class, host.client.field_1755);
        act(host, "key ESCAPE", "join", "key F8");
        assertInstanceOf(WelcomeScreen.class, host.client.field_1755);
        act(host, "key ESCAPE", "leave");
    }

    @Test
    void welcomeScreenGetStartedOpensSettings() throws Exception {
        LocalClientSettings.get().welcomeMode = LocalClientSettings.WelcomeMode.ALWAYS;
        act(host, "key F8");
        String text = host.frameText();
        assertTrue(text.contains("Get Started") && text.contains("Credentials stored locally"), text);
        // A click at 100,100 leaves the welcome screen open, while 213,199 opens settings.
        act(host, "click 100 100");
        assertInstanceOf(WelcomeScreen.class, host.client.field_1755);
        act(host, "click 213 199");
        assertInstanceOf(StreamerConfigsScreen.class, host.client.field_1755);
        act(host, "key ESCAPE");
        // Escape from settings closes to no screen rather than back to the welcome screen.
        assertNull(host.client.field_1755);
    }

    @Test
    void suOpenClickEventOpensSettingsWithoutReachingTheServer() throws Exception {
        LocalClientSettings.get().welcomeMode = LocalClientSettings.WelcomeMode.FIRST_TIME;
        LocalClientSettings.get().hasSeenWelcome = true;
        // /su_open is handled on the client: settings open and no "[server] command" line is
        // printed, while /su help still reaches the server.
        List<String> lines = act(host, "join", "clickevent /su_open");
        assertInstanceOf(StreamerConfigsScreen.class, host.client.field_1755);
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("[server] command")), lines.toString());
        lines = act(host, "key ESCAPE", "clickevent /su help");
        assertTrue(lines.contains("[server] command /su help"), lines.toString());
        act(host, "leave");
    }
}
