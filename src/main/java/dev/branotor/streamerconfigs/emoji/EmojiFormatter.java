package dev.branotor.streamerconfigs.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_5481;

/**
 * Text field formatter that displays registered custom emoji for :token:.
 *
 * The emoji codepoints are sprites inside the mod's own "streamerutils:emojis" font.
 * EMOJI_STYLE references that font explicitly. Unknown tokens are kept as typed.
 */
public final class EmojiFormatter implements class_342.class_11734 {

    /**
     * A token is letters, digits, '_', '+' or '-' between two colons, so "::" and ":a b:" never
     * match.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile(":([a-zA-Z0-9_+\\-]+):");

    @Override
    public class_5481 format(String string, int firstCharacterIndex) {
        // firstCharacterIndex is not used. The whole given string is formatted.
        Matcher matcher = EMOJI_PATTERN.matcher(string);
        class_2561 result = class_2561.method_43473();
        int last = 0;

        while (matcher.find()) {
            if (matcher.start() > last) {
                result = result.method_27661().method_27693(string.substring(last, matcher.start()));
            }

            String token = matcher.group(1);
            String glyph = ClientEmojiRegistry.resolve(token);

            if (glyph != null) {
                result = result.method_27661()
                        .method_10852(class_2561.method_43470(glyph).method_10862(EmojiFont.EMOJI_STYLE));
            } else {
                // Unknown tokens are appended verbatim, colons included, so the text reads exactly
                // as typed.
                result = result.method_27661().method_27693(matcher.group());
            }

            // Scanning resumes after the closing colon, so in ":a:b:" only ":a:" is a token and
            // "b:" stays plain.
            last = matcher.end();
        }

        if (last < string.length()) {
            result = result.method_27661().method_27693(string.substring(last));
        }

        return result.method_30937();
    }
}
