/*
 * Runs the client's Twitch integration against a TwitchServer: start() launches it, starts the
 * host, joins and fills channel, bot, token and client id on the settings screen before saving.
 * The integration answers after act returns, so checks go through eventually, which advances the
 * host in 100 ms steps and reads the shared Host log or the frame text. Tests share one configured
 * host in any order, so those that change the screen put it back.
 */
package dev.branotor.streamerconfigs.twitch;

import static dev.branotor.streamerconfigs.StandInClient.act;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.philippheuer.credentialmanager.domain.OAuth2Credential;
import com.github.twitch4j.TwitchClient;
import com.github.twitch4j.TwitchClientBuilder;

import dev.branotor.streamerconfigs.StandInClient;
import dev.branotor.streamerconfigs.config.LocalClientSettings;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;
import standin.host.TwitchServer;

/** Job 13: the Twitch integration against the Twitch stand-in, set up from the settings screen. */
class ClientTwitchIntegrationTest {
    static final String CLIENT_ID = "standin0app0client0id000000000";

    @TempDir
    static Path gameDir;
    static TwitchServer twitch;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // The TwitchServer is running and set on Host.twitch before the client starts.
        twitch = Host.twitch = TwitchServer.start();
        host = StandInClient.start(gameDir);
        LocalClientSettings.get().hasSeenWelcome = true;
        act(host, "join", "key F8", "click 100 73", "type streamer", "click 300 73", "type streamer_bot",
                "click 100 111", "type oauth:streamertoken123", "click 300 111", "type " + CLIENT_ID, "click 80 141", "click 70 161");
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops the integration before the server it talks to.
        ClientTwitchIntegration.shutdown();
        twitch.stop();
    }

    static boolean eventually(BooleanSupplier condition) throws Exception {
        // Up to 300 waits of 100 ms, about 30 s of host time; the result is the condition checked
        // once more after the loop.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) host.act("wait 100");
        return condition.getAsBoolean();
    }

    static boolean logged(String line) {
        return Host.log().contains(line);
    }

    static void openSettings() throws Exception {
        // The screen may still be open from an earlier test.
        if (host.client.field_1755 == null) act(host, "key F8");
    }

    @Test
    void savingValidCredentialsStartsTheIntegrationWhichJoinsTheChannel() throws Exception {
        assertTrue(eventually(() -> logged("[twitch] a chat client joined #streamer")));
        assertTrue(eventually(ClientTwitchIntegration::isStarted));
    }

    @Test
    void viewerCommandsReachTheServerUnlessSwitchedOff() throws Exception {
        assertTrue(eventually(() -> logged("[twitch] a chat client joined #streamer")));
        // bob's command has extra spaces and a capital and still counts; carol's has a trailing
        // word and is ignored.
        act(host, "twitch say alice !highlight", "twitch say bob  !Firework ", "twitch say carol !highlight now");
        // Waits for bob's payload, sent after alice's, before checking the other two.
        assertTrue(eventually(() -> logged("[server] got FireworkRequestPayload[viewerName=bob]")));
        assertTrue(logged("[server] got HighlightRequestPayload[viewerName=alice]"));
        assertFalse(logged("[server] got HighlightRequestPayload[viewerName=carol]"));

        openSettings();
        // The toggle at 210, 141 switches highlight requests off while fireworks still pass; the
        // last click switches it back.
        act(host, "click 210 141", "twitch say dave !highlight", "twitch say dave !firework");
        assertTrue(eventually(() -> logged("[server] got FireworkRequestPayload[viewerName=dave]")));
        assertFalse(logged("[server] got HighlightRequestPayload[viewerName=dave]"));
        act(host, "click 210 141");
    }

    @Test
    void goingLiveTurnsStreamModeOnAndReportsTheStream() throws Exception {
        // Live once both the mod's first poll and twitch4j's stream listener saw the channel offline.
        assertTrue(eventually(() -> twitch.streamQueries.get() >= 2));
        List<String> lines = act(host, "twitch live streamer 42");
        assertTrue(eventually(() -> Host.log().stream().anyMatch(l -> l.startsWith("[server] got StreamStatePayload[live=true"))),
                lines.toString());
        assertTrue(logged("[chat] Stream detected as live — Stream Mode turned on."));
        assertTrue(Host.log().stream().anyMatch(l -> l.startsWith("[server] got PlayerSettingsPayload") && l.contains("live=true")));
        // Refresh polls the channel's stream by its login.
        openSettings();
        // The button at 355, 161 refreshes the stream state shown on the screen.
        act(host, "click 355 161");
        assertTrue(eventually(() -> host.frameText().contains("Twitch: live, 42 viewers")), host.frameText());
    }

    @Test
    void checkTokenSaysValidForAKnownTokenAndRejectedOtherwise() throws Exception {
        openSettings();
        act(host, "click 165 161");
        assertTrue(eventually(() -> host.frameText().contains("Token valid for streamer.")), host.frameText());
        // Deleting the token's last character makes it unknown to the server.
        act(host, "click 100 111", "key BACKSPACE", "click 165 161");
        assertTrue(eventually(() -> host.frameText().contains("Token rejected.")), host.frameText());
        // Typing the 3 back restores the token for later tests.
        act(host, "type 3");
    }

    @Test
    void isModeratorAnswersTrueForAModeratorOnly() throws Exception {
        // A separate twitch4j client aimed at the Helix URL from the system property, so
        // isModerator is tested apart from the mod's own client.
        TwitchClient client = TwitchClientBuilder.builder().withEnableHelix(true).withClientId(CLIENT_ID)
                .withHelixBaseUrl(System.getProperty("streamerconfigs.twitch.helixUrl"))
                .withDefaultAuthToken(new OAuth2Credential("twitch", "oauth:bottoken456")).build();
        try {
            // The pair 1001/1002 answers true and 1001/1003 false.
            assertTrue(ClientTwitchIntegration.isModerator(client, "1001", "1002").get());
            assertFalse(ClientTwitchIntegration.isModerator(client, "1001", "1003").get());
        } finally {
            client.close();
        }
    }
}
