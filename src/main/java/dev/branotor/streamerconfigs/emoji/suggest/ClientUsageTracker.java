package dev.branotor.streamerconfigs.emoji.suggest;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory usage tracker — counts how many times each emoji canonical name has been recorded.
 * Not persisted. Used to boost commonly-used emojis in autocomplete.
 */
public final class ClientUsageTracker {

    private ClientUsageTracker() {}

    private static final Map<String, Integer> USAGE = new HashMap<>();

    public static void record(String canonicalName) {
        // Keys are used exactly as passed. They must equal entry.name() for ClientSuggester to
        // find the count.
        USAGE.merge(canonicalName, 1, Integer::sum);
    }

    public static int getUsage(String canonicalName) {
        return USAGE.getOrDefault(canonicalName, 0);
    }

    public static void clear() {
        USAGE.clear();
    }
}
