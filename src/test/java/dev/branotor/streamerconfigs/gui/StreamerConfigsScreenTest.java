/*
 * Drives the settings screen opened by F8 and the /su twitch commands on one shared, joined host,
 * checking drawn text, the JSON files saved under the game directory, the mod log and the [server]
 * lines act returns. Widgets are hit by fixed coordinates, with tabs on the row at y 21. Each test
 * starts with closeScreen pressing ESCAPE if field_1755 is set.
 */
package dev.branotor.streamerconfigs.gui;

import static dev.branotor.streamerconfigs.StandInClient.act;
import static dev.branotor.streamerconfigs.StandInClient.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branotor.streamerconfigs.StandInClient;
import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.config.LocalPlayerSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** Job 4 (the settings screen), job 5 (/su twitch commands) and the server's corrections. */
class StreamerConfigsScreenTest {
    /**
     * Thirty characters; the second save in twitchTabSavesOnlyValidCredentials accepts it.
     */
    static final String CLIENT_ID = "abcdefghij0123456789abcdefghij";

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInClient.start(gameDir);
        LocalClientSettings.get().hasSeenWelcome = true;
        act(host, "join");
    }

    @BeforeEach
    void closeScreen() throws Exception {
        // One ESCAPE is enough to close a screen left open by an earlier test, as
        // clientChangesAreSavedAndEscCloses shows.
        if (host.client.field_1755 != null) act(host, "key ESCAPE");
    }

    @Test
    void twitchTabSavesOnlyValidCredentials() throws Exception {
        Path saved = gameDir.resolve("config/streamerconfigs/twitch_local.json");
        // The space and ! make the channel invalid, so the save click at 70, 161 shows an error
        // and writes no file.
        act(host, "key F8", "click 100 73", "type bad name!", "click 100 111", "type oauth:abc123",
                "click 300 111", "type " + CLIENT_ID, "click 70 161");
        assertTrue(host.frameText().contains("Channel — Letters, numbers and underscores only"), host.frameText());
        assertFalse(Files.exists(saved));

        act(host, "click 260 161", "click 100 73", "type good_chan", "click 100 111", "type oauth:abc123",
                "click 300 111", "type " + CLIENT_ID, "click 70 161");
        assertTrue(host.frameText().contains("Saved."), host.frameText());
        assertTrue(Files.readString(saved).contains("\"twitchChannelName\": \"good_chan\""));
        // Polls up to 40 times, 50 ms apart (2 s), since the line can appear after act returns.
        for (int i = 0; i < 40 && !StandInClient.modLog().contains("client Twitch not started"); i++) Thread.sleep(50);
        // A successful save alone does not start client Twitch with these fields.
        assertTrue(StandInClient.modLog().contains("Local Twitch config is not ready; client Twitch not started."));
    }

    @Test
    void playerChangesReachTheServerOnceAfterTheDebounce() throws Exception {
        List<String> lines = act(host, "key F8", "click 310 21", "click 100 85", "click 300 85", "wait 300");
        // 300 ms after the two clicks nothing has been sent yet.
        assertEquals(0, count(lines, "[server] got PlayerSettings"));
        lines = act(host, "wait 1000");
        // Within the next second exactly one payload arrives for both clicks.
        assertEquals(List.of("[server] got PlayerSettingsPayload[iconId=none, colorRgb=16777215, live=true, shortPrefix=true,"
                + " joinMsg=true, alertMode=BOTH, separateFont=true]"), lines.stream().filter(l -> l.startsWith("[server]")).toList());
    }

    @Test
    void serverCorrectionUpdatesTheOpenScreen() throws Exception {
        // END moves to the end of the icon field, so x is appended, giving nonex.
        List<String> lines = act(host, "key F8", "click 310 21", "click 100 53", "key END", "type x", "wait 1200");
        assertEquals(1, count(lines, "[server] got PlayerSettingsPayload[iconId=nonex"), lines.toString());
        // The server's correction to none reaches both the local settings and the open screen.
        assertEquals("none", LocalPlayerSettings.get().iconId);
        assertTrue(host.frameText().contains("Icon id | Colour") && host.frameText().contains(" | none | #FFFFFF"), host.frameText());
        assertTrue(host.frameText().contains("The server changed your icon to \"none\"."), host.frameText());
    }

    @Test
    void clientChangesAreSavedAndEscCloses() throws Exception {
        act(host, "key F8", "click 372 21", "click 100 89");
        // The change is applied and written to the client JSON without a separate save.
        assertEquals(LocalClientSettings.CompatHudMode.COMPACT, LocalClientSettings.get().compatHudMode);
        assertTrue(Files.readString(gameDir.resolve("config/streamerconfigs-client.json")).contains("\"compatHudMode\": \"COMPACT\""));
        act(host, "key ESCAPE");
        assertNull(host.client.field_1755);
    }

    @Test
    void twitchCommandsOpenTheScreenWithTheDraft() throws Exception {
        List<String> lines = act(host, "chat /su twitch set channel foo");
        // Handled on the client: it opens the screen and forwards nothing to the server.
        assertInstanceOf(StreamerConfigsScreen.class, host.client.field_1755);
        assertEquals(0, count(lines, "[server]"));
        assertTrue(host.frameText().contains("Imported from a blocked server-side field update.") && host.frameText().contains(" | foo | "),
                host.frameText());

        act(host, "key ESCAPE", "chat /su twitch setup chanA botB oauth:tokC clientD");
        // setup fills channel, bot, token and client id in that order.
        assertTrue(host.frameText().contains(" | chanA | botB | oauth:tokC | clientD"), host.frameText());
    }
}
