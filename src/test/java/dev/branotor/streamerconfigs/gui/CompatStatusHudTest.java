/*
 * Checks where the compatibility HUD draws in each LocalClientSettings mode by rejoining one
 * shared host and reading the positions of drawn texts; joinInMode sets the mode between leave and
 * join so each join sees it.
 */
package dev.branotor.streamerconfigs.gui;

import static dev.branotor.streamerconfigs.StandInClient.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branotor.streamerconfigs.StandInClient;
import dev.branotor.streamerconfigs.config.LocalClientSettings;

import java.nio.file.Path;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** Job 8: the compat HUD in each mode. */
class CompatStatusHudTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInClient.start(gameDir);
    }

    class_332.Drawn drawn(String text) {
        // Gives the first drawn text equal to the string, or null, so a missing text fails at the
        // x() or y() call.
        return host.frame.texts.stream().filter(d -> d.text().equals(text)).findFirst().orElse(null);
    }

    void joinInMode(LocalClientSettings.CompatHudMode mode, String join) throws Exception {
        act(host, "leave");
        LocalClientSettings.get().compatHudMode = mode;
        act(host, join);
    }

    @Test
    void plenaryToastSlidesInAtTheBottomCentre() throws Exception {
        joinInMode(LocalClientSettings.CompatHudMode.PLENARY, "join");
        assertTrue(drawn("Compatible server detected").y() > 200, "still sliding in");
        act(host, "wait 400");
        class_332.Drawn line = drawn("Compatible server detected");
        // 240 - 30 - 38 + 5 = 177 once the slide has finished.
        assertEquals(240 - 30 - 38 + 5, line.y());
        // The 45-character message at 6 px each is 270, plus 36 px of margins, so toastW is 306.
        int toastW = 1 + 3 + 9 + 6 + 4 + "StreamerConfigs features are fully available.".length() * 6 + 12 + 1;
        // (427 - 306) / 2 = 60 centres the toast; the text starts 23 px in, at 83.
        assertEquals((427 - toastW) / 2 + 1 + 3 + 9 + 6 + 4, line.x());
    }

    @Test
    void compactBadgeSitsTopRightAndLowerWithoutSecureChat() throws Exception {
        joinInMode(LocalClientSettings.CompatHudMode.COMPACT, "join");
        act(host, "wait 400");
        // 427 - 160 + 19 = 286.
        assertEquals(427 - 160 + 3 + 6 + 6 + 4, drawn("Server compatible").x());
        assertEquals(36 + 11, drawn("Server compatible").y());

        joinInMode(LocalClientSettings.CompatHudMode.COMPACT, "join unsecure");
        act(host, "wait 400");
        // Without secure chat the badge text is at 68, 21 px lower than 47.
        assertEquals(57 + 11, drawn("Server compatible").y());
    }

    @Test
    void noneDrawsNothing() throws Exception {
        joinInMode(LocalClientSettings.CompatHudMode.NONE, "join");
        act(host, "wait 400");
        // The status stays COMPATIBLE; NONE only stops drawing, so the frame text is empty.
        assertEquals(CompatStatusHud.Status.COMPATIBLE, CompatStatusHud.getStatus());
        assertEquals("", host.frameText());
    }
}
