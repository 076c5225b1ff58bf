package dev.branotor.streamerconfigs.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validation for Twitch connection fields.
 * Twitch name rules: letters, numbers, underscores only · 1–25 chars.
 * OAuth: must start with "oauth:" followed by alphanumeric chars.
 * Client ID: exactly 30 alphanumeric chars.
 */
public final class TwitchInputValidator {

    // Twitch usernames: 1–25 chars, letters/numbers/underscore only
    private static final Pattern USERNAME   = Pattern.compile("^[a-zA-Z0-9_]{1,25}$");
    // OAuth tokens: "oauth:" prefix followed by at least one alphanumeric char
    private static final Pattern OAUTH      = Pattern.compile("^oauth:[a-zA-Z0-9]+$", Pattern.CASE_INSENSITIVE);
    // Twitch app client IDs: exactly 30 alphanumeric chars
    private static final Pattern CLIENT_ID  = Pattern.compile("^[a-zA-Z0-9]{30}$");

    private TwitchInputValidator() {}

    /**
     * error is "" on pass, never null.
     */
    public record Result(boolean ok, String error) {
        public static Result pass()               { return new Result(true,  ""); }
        public static Result fail(String msg)     { return new Result(false, msg); }
    }

    public static Result channel(String v) {
        // v must not be null, because trim is called on it. The caller's string is left untouched.
        v = v.trim();
        if (v.isEmpty()) return Result.fail("Required.");
        if (!USERNAME.matcher(v).matches())
            return Result.fail("Letters, numbers and underscores only · max 25 characters.");
        return Result.pass();
    }

    /** Bot name is optional — empty is valid. */
    public static Result bot(String v) {
        v = v.trim();
        if (v.isEmpty()) return Result.pass();
        if (!USERNAME.matcher(v).matches())
            return Result.fail("Letters, numbers and underscores only · max 25 characters.");
        return Result.pass();
    }

    public static Result oauth(String v) {
        v = v.trim();
        if (v.isEmpty()) return Result.fail("Required.");
        // This check runs first and is case-sensitive. An upper-case prefix fails here and never
        // reaches the case-insensitive pattern.
        if (!v.startsWith("oauth:"))
            return Result.fail("Must begin with oauth:");
        if (!OAUTH.matcher(v).matches())
            return Result.fail("Unexpected characters after oauth:");
        return Result.pass();
    }

    public static Result clientId(String v) {
        v = v.trim();
        if (v.isEmpty()) return Result.fail("Required.");
        if (!CLIENT_ID.matcher(v).matches())
            return Result.fail("Must be exactly 30 alphanumeric characters.");
        return Result.pass();
    }

    /**
     * Validates all fields at once.
     * @return list of human-readable error strings (empty = all valid)
     */
    public static List<String> all(String channel, String bot, String oauth, String clientId) {
        // Every field is checked, not just up to the first failure. Errors keep the order channel,
        // bot, OAuth, client ID.
        List<String> errors = new ArrayList<>();
        Result r;
        r = channel(channel);
        if (!r.ok()) errors.add("Channel — " + r.error());
        // An empty bot name adds no error.
        r = bot(bot);
        if (!r.ok()) errors.add("Bot — " + r.error());
        r = oauth(oauth);
        if (!r.ok()) errors.add("OAuth — " + r.error());
        r = clientId(clientId);
        if (!r.ok()) errors.add("Client ID — " + r.error());
        return errors;
    }
}
