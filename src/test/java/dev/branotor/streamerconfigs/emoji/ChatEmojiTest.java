/*
 * Checks emoji in chat by scripting one shared host with act (typing, keys, clicks, scrolls,
 * drags, pointer moves) and reading its drawn frame text, and checks ClientSuggester ranking by
 * direct calls. The host starts once for the class, joins and sends two /su color commands whose
 * chat lines the tooltip test hovers later. Because the host is shared, closeChat after each test
 * leaves no field_1755, no recorded usage and suggestions switched on. Expected rows come from
 * ClientSuggester.suggest at run time, so the UI tests follow the ranking instead of fixed names.
 */
package dev.branotor.streamerconfigs.emoji;

import static dev.branotor.streamerconfigs.StandInClient.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branotor.streamerconfigs.StandInClient;
import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.emoji.suggest.ClientSuggester;
import dev.branotor.streamerconfigs.emoji.suggest.ClientUsageTracker;
import dev.branotor.streamerconfigs.emoji.suggest.SuggestionEntry;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** Jobs 9, 10 and 11: emoji in the chat field, the autocomplete popup and the emoji picker. */
class ChatEmojiTest {
    /**
     * Static, so JUnit gives the whole class one directory, matching the single host started in
     * start().
     */
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInClient.start(gameDir);
        // The color commands leave chat lines such as "Color set to #FF5555." for
        // buttonClosesThePickerAndChatTooltipsUnderItAreHidden to hover.
        act(host, "join", "chat /su color red", "chat /su color blue");
    }

    @AfterEach
    void closeChat() throws Exception {
        while (host.client.field_1755 != null) act(host, "key ESCAPE");
        // Usage counts change the ranking (smirk overtakes smiley after four uses), so they must
        // not carry into the next test.
        ClientUsageTracker.clear();
        LocalClientSettings.get().emojiSuggestionsEnabled = true;
    }

    /**
     * Formats only the first char of the resolved string, the form the frame text is matched in;
     * smile resolves to the char U+E000, giving "U+E000".
     */
    static String glyph(String name) {
        return String.format("U+%04X", (int) ClientEmojiRegistry.resolve(name).charAt(0));
    }

    /** The glyphs of the registry's entries from..to-1, as the picker lists them. */
    static String cells(int from, int to) {
        // Entry i is taken to sit at code point 0xE000 + i, so cells(0, 3) gives "U+E000 | U+E001
        // | U+E002", joined the way frameText separates drawn texts.
        return IntStream.range(from, to).mapToObj(i -> String.format("U+%04X", 0xE000 + i)).collect(Collectors.joining(" | "));
    }

    @Test
    void chatFieldDrawsKnownTokensAsGlyphs() throws Exception {
        act(host, "type hello :smile: and :nope:");
        assertTrue(host.frameText().contains("hello " + glyph("smile") + " and :nope:"), host.frameText());
    }

    @Test
    void typedQueryShowsSuggestionsAndTabInsertsTheSelectedOne() throws Exception {
        // Taken before typing, so the use recorded by the TAB below cannot reorder this list.
        List<SuggestionEntry> expected = ClientSuggester.suggest("sm");
        act(host, "type hi :sm");
        assertTrue(host.frameText().contains(":" + expected.get(0).displayAlias() + ":"), host.frameText());
        // DOWN selects the second row and TAB replaces ":sm" with that glyph plus a trailing
        // space.
        act(host, "key DOWN", "key TAB");
        assertTrue(host.frameText().endsWith("hi " + glyph(expected.get(1).canonicalName()) + " "), host.frameText());
        assertEquals(1, ClientUsageTracker.getUsage(expected.get(1).canonicalName()));

        // UP from the top row wraps to the last one, and ENTER inserts it instead of sending chat,
        // so no [server] line appears.
        List<String> lines = act(host, "type :sm", "key UP", "key ENTER");
        assertEquals(List.of(), lines.stream().filter(l -> l.startsWith("[server]")).toList());
        assertTrue(host.frameText().endsWith(glyph(expected.get(expected.size() - 1).canonicalName()) + " "), host.frameText());
    }

    @Test
    void escDismissesAndAClickOnARowInserts() throws Exception {
        act(host, "type :sm", "key ESCAPE");
        assertFalse(host.frameText().contains(":smiley:"));
        assertTrue(host.client.field_1755 != null);

        act(host, "key BACKSPACE", "type m");
        SuggestionEntry third = ClientSuggester.suggest("sm").get(2);
        // Ten rows grow upward from the chat field (y 228): the popup starts at 228 - 168 - 3.
        act(host, "click 60 " + (57 + 4 + 2 * 16 + 8));
        assertTrue(host.frameText().endsWith(glyph(third.canonicalName()) + " "), host.frameText());
    }

    @Test
    void triggerNeedsAColonAfterANonWordCharacterAndTheSetting() throws Exception {
        act(host, "type a:sm");
        assertFalse(host.frameText().contains(":smiley:"));
        // The leading space in the typed text puts a non-word character before the colon, which
        // triggers the popup.
        act(host, "type  :sm");
        assertTrue(host.frameText().contains(":smiley:"));
        LocalClientSettings.get().emojiSuggestionsEnabled = false;
        act(host, "type i");
        assertFalse(host.frameText().contains(":smiley:"));
    }

    @Test
    void suggestionsRankExactThenPrefixThenUsageAndDropDistantQueries() {
        assertEquals(new SuggestionEntry("smile", "smile", "\uE000", 1000), ClientSuggester.suggest("smile").get(0));
        // Case and the trailing space are ignored.
        assertEquals("happy", ClientSuggester.suggest("Happy ").get(0).displayAlias());
        // "smiley" (an alias, +20) beats the shorter name "smirk" until smirk has been used.
        assertEquals(List.of("smiley", "smirk"), ClientSuggester.suggest("sm").subList(0, 2).stream().map(SuggestionEntry::displayAlias).toList());
        // Swapped letters still find smile, so matching tolerates small misspellings.
        assertEquals("smile", ClientSuggester.suggest("smlie").get(0).canonicalName());
        // A query far from every name gives an empty list, not the nearest entries.
        assertEquals(List.of(), ClientSuggester.suggest("qqqqqqqq"));
        assertEquals(ClientSuggester.MAX_RESULTS, ClientSuggester.suggest("").size());
        for (int i = 0; i < 4; i++) ClientUsageTracker.record("smirk");
        assertEquals("smirk", ClientSuggester.suggest("sm").get(0).displayAlias());
    }

    @Test
    void pickerOpensScrollsAndInsertsTheClickedCell() throws Exception {
        act(host, "type hi", "click 12 230");
        assertTrue(host.frameText().endsWith("Emojis | " + cells(0, 40)), host.frameText());
        // One notch down starts the grid at entry 8; one notch up returns it to entry 0.
        act(host, "scroll 60 150 -1");
        assertTrue(host.frameText().contains(cells(8, 44)), host.frameText());
        act(host, "scroll 60 150 1");
        assertTrue(host.frameText().contains(cells(0, 40)), host.frameText());
        // The 75 px thumb starts at y 124 and has 15 px to travel.
        act(host, "drag 160 130 160 150");
        assertTrue(host.frameText().contains(cells(8, 44)), host.frameText());
        // The thumb now begins at 139, so 128 is on the track above it and the click sends it back
        // to the top.
        act(host, "click 160 128");
        assertTrue(host.frameText().contains(cells(0, 40)), host.frameText());

        // Clicks on the header at y 110 and on an empty cell past the last entry must leave the
        // picker open.
        act(host, "click 30 110", "scroll 60 150 -1", "click 122 201");
        assertTrue(host.frameText().contains("Emojis"), "header and empty cells insert nothing");
        // After the scroll the second cell of the first row is entry 9; it goes right after "hi"
        // with no space and the picker closes.
        act(host, "click 30 130");
        assertFalse(host.frameText().contains("Emojis"));
        assertTrue(host.frameText().contains("hi" + cells(9, 10)), host.frameText());
    }

    @Test
    void buttonClosesThePickerAndChatTooltipsUnderItAreHidden() throws Exception {
        act(host, "type hi", "move 100 185");
        assertTrue(host.frameText().contains("Message: Color set to #FF5555."), host.frameText());
        // With the picker open the same point lies over it, so the chat tooltip is suppressed
        // until the pointer moves off it.
        act(host, "click 12 230", "move 100 185");
        assertFalse(host.frameText().contains("Message:"), host.frameText());
        act(host, "move 250 185");
        assertTrue(host.frameText().contains("Message: Color set to #FF5555."), host.frameText());
        act(host, "click 12 230");
        assertFalse(host.frameText().contains("Emojis"));
        assertNull(dev.branotor.streamerconfigs.gui.emoji.EmojiPopupState.INSTANCE);
    }
}
