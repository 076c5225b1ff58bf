/*
 * Checks the client side of the server link on one shared host: joining sends a hello and brings
 * back synced settings and emoji, /su player commands are parsed locally on a modded server and
 * become PlayerSettings payloads, and a vanilla server gets them unchanged. Results come from the
 * [server] lines act returns and the colour of drawn chat lines. leave runs after each test, so
 * every test joins again. The last test passes each payload type through its codec.
 */
package dev.branotor.streamerconfigs.network;

import static dev.branotor.streamerconfigs.StandInClient.act;
import static dev.branotor.streamerconfigs.StandInClient.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branotor.streamerconfigs.StandInClient;
import dev.branotor.streamerconfigs.config.LocalPlayerSettings;
import dev.branotor.streamerconfigs.emoji.ClientEmojiRegistry;
import dev.branotor.streamerconfigs.gui.CompatStatusHud;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** Job 6 (the /su player-setting commands), job 7 (the server link) and the payloads' wire format. */
class ServerLinkTest {
    /**
     * Colour of local confirmations; RED marks error replies.
     */
    static final String GREY = "AAAAAA";
    static final String RED = "FF5555";

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInClient.start(gameDir);
    }

    @AfterEach
    void leave() throws Exception {
        act(host, "leave");
    }

    /** The settings each PlayerSettings payload in the lines carries, as the server printed them. */
    static List<String> sent(List<String> lines) {
        // For "[server] got PlayerSettingsPayload[iconId=none, ...]" the search from index 1 skips
        // the leading bracket and the cut drops the final one, leaving "iconId=none, ...".
        return lines.stream().filter(l -> l.startsWith("[server] got PlayerSettingsPayload"))
                .map(l -> l.substring(l.indexOf('[', 1) + 1, l.length() - 1)).toList();
    }

    String chatColor(String line) {
        // Masks the colour to 24 bits as six hex digits and keeps the last matching text; "not
        // drawn" if none matches.
        return host.frame.texts.stream().filter(d -> d.text().equals(line)).map(d -> String.format("%06X", d.color() & 0xFFFFFF))
                .reduce((a, b) -> b).orElse("not drawn");
    }

    @Test
    void joinSyncsSettingsAndEmojiThenLeaveClearsThem() throws Exception {
        List<String> lines = act(host, "join");
        assertEquals(1, count(lines, "[server] got ClientHelloPayload"));
        assertEquals("\uE000", ClientEmojiRegistry.resolve("smile"));
        assertEquals(CompatStatusHud.Status.COMPATIBLE, CompatStatusHud.getStatus());

        // Clears the toast of the first sync, so the NONE check below shows the next sync does not
        // bring it back.
        CompatStatusHud.dismiss();
        ConfigPacketClient.sendPlayerSettingsNow("crown", 0x123456, true, false, true, "GLOBAL", false);
        // Gives the server time to answer with a sync that updates LocalPlayerSettings.
        act(host, "wait 50");
        LocalPlayerSettings s = LocalPlayerSettings.get();
        assertEquals(List.of("crown", 0x123456, true, "GLOBAL", false), List.of(s.iconId, s.colorRgb, s.streamerLive, s.followAlertMode, s.separateChatIconFont));
        // The compatible toast is shown on the first sync only.
        assertEquals(CompatStatusHud.Status.NONE, CompatStatusHud.getStatus());

        act(host, "leave");
        // Leaving empties the emoji registry and resets the HUD status.
        assertTrue(ClientEmojiRegistry.isEmpty());
        assertEquals(CompatStatusHud.Status.NONE, CompatStatusHud.getStatus());
    }

    @Test
    void colorCommandIsHandledLocallyOnAModdedServer() throws Exception {
        List<String> lines = act(host, "join", "chat /su color red");
        // On a modded server the command becomes one payload and is not forwarded.
        assertEquals(1, sent(lines).size());
        assertTrue(sent(lines).get(0).contains("colorRgb=" + 0xFF5555), lines.toString());
        assertEquals(GREY, chatColor("Color set to #FF5555."));
        assertEquals(0, count(lines, "[server] command"));

        // An unknown colour sends nothing and shows the usage hint in red.
        lines = act(host, "chat /su color nope");
        assertEquals(List.of(), sent(lines));
        assertEquals(RED, chatColor("Use #RRGGBB or a color name (red, blue, gold, etc.)"));
    }

    @Test
    void commandsGoToAVanillaServerUnchanged() throws Exception {
        List<String> lines = act(host, "join vanilla", "chat /su color red");
        // On a vanilla server the command passes through as typed and the mod prints no chat line.
        assertEquals(List.of("[server] command /su color red"), lines.stream().filter(l -> l.startsWith("[server]")).toList());
        assertEquals(0, count(lines, "[chat]"));
    }

    @Test
    void colorParsingAcceptsNamesAliasesAndSixHexDigits() throws Exception {
        act(host, "join");
        // A hash with lowercase digits, bare digits, the name grey and the alias darkaqua are all
        // accepted.
        assertTrue(sent(act(host, "chat /su color #00ff7f")).get(0).contains("colorRgb=" + 0x00FF7F));
        assertTrue(sent(act(host, "chat /su color 00FF7E")).get(0).contains("colorRgb=" + 0x00FF7E));
        assertTrue(sent(act(host, "chat /su color grey")).get(0).contains("colorRgb=" + 0xAAAAAA));
        assertTrue(sent(act(host, "chat /su color darkaqua")).get(0).contains("colorRgb=" + 0x00AAAA));
        // Five digits, seven digits and non-hex letters send no payload.
        for (String bad : new String[] {"#00ff7", "00ff7f0", "gggggg"}) {
            assertEquals(List.of(), sent(act(host, "chat /su color " + bad)), bad);
        }
        // list is not handled locally and reaches the server as a command.
        assertTrue(act(host, "chat /su color list").contains("[server] command /su color list"));
    }

    @Test
    void resetAndSoundAlertBranches() throws Exception {
        act(host, "join", "chat /su color red", "chat /su soundalert global", "chat /su prefix", "chat /su welcome off");
        // reset color returns only the colour to 16777215 (0xFFFFFF); alertMode stays GLOBAL.
        assertEquals(List.of("iconId=none, colorRgb=16777215, live=false, shortPrefix=true, joinMsg=false, alertMode=GLOBAL, separateFont=true"),
                sent(act(host, "chat /su reset color")));
        // reset follow returns only alertMode to BOTH.
        assertEquals(List.of("iconId=none, colorRgb=16777215, live=false, shortPrefix=true, joinMsg=false, alertMode=BOTH, separateFont=true"),
                sent(act(host, "chat /su reset follow")));
        act(host, "chat /su stream start", "chat /su icon chaticons false");
        // reset all also undoes the earlier prefix, welcome and stream commands, giving
        // shortPrefix=false and joinMsg=true.
        assertEquals(List.of("iconId=none, colorRgb=16777215, live=false, shortPrefix=false, joinMsg=true, alertMode=BOTH, separateFont=true"),
                sent(act(host, "chat /su reset all")));
        // An unknown reset target is forwarded to the server.
        assertTrue(act(host, "chat /su reset everything").contains("[server] command /su reset everything"));

        // status is forwarded, an unknown mode is refused in red and personal is sent as PERSONAL.
        assertTrue(act(host, "chat /su soundalert status").contains("[server] command /su soundalert status"));
        List<String> lines = act(host, "chat /su soundalert loud");
        assertEquals(List.of(), sent(lines));
        assertEquals(RED, chatColor("Invalid mode. Use: none, personal, global, or both"));
        assertTrue(sent(act(host, "chat /su soundalert personal")).get(0).contains("alertMode=PERSONAL"));
    }

    @Test
    void everyPayloadComesBackFieldForFieldThroughItsCodec() {
        roundTrip(Payloads.ClientHelloPayload.CODEC, new Payloads.ClientHelloPayload());
        roundTrip(Payloads.ClientSetupPayload.CODEC, new Payloads.ClientSetupPayload(true));
        roundTrip(Payloads.StreamStatePayload.CODEC, new Payloads.StreamStatePayload(true, 1714564800000L, 42, "alice"));
        roundTrip(Payloads.FollowAlertPayload.CODEC, new Payloads.FollowAlertPayload("bob"));
        roundTrip(Payloads.HighlightRequestPayload.CODEC, new Payloads.HighlightRequestPayload("carol"));
        roundTrip(Payloads.FireworkRequestPayload.CODEC, new Payloads.FireworkRequestPayload("dave"));
        roundTrip(Payloads.PlayerSettingsPayload.CODEC, new Payloads.PlayerSettingsPayload("crown", 0xABCDEF, true, false, true, "GLOBAL", false));
        roundTrip(Payloads.SyncSettingsPayload.CODEC, new Payloads.SyncSettingsPayload("star", 0x010203, false, "NONE", true, false, true));
        // Covers one alias list with two names and one empty list.
        roundTrip(Payloads.SyncEmojiRegistryPayload.CODEC, new Payloads.SyncEmojiRegistryPayload(List.of(
                new Payloads.EmojiEntry("smile", "\uE000", List.of("happy", "smiley")), new Payloads.EmojiEntry("gg", "\uE013", List.of()))));
    }

    static <T> void roundTrip(class_9139<? super class_9129, T> codec, T value) {
        // A fresh buffer per round trip, so leftover bytes can only come from this value.
        class_9129 buf = new class_9129();
        codec.encode(buf, value);
        assertEquals(value, codec.decode(buf));
        // Nothing left unread shows decode reads exactly the bytes encode wrote.
        assertFalse(buf.isReadable());
    }
}
