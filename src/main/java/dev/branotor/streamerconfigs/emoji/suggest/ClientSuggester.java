package dev.branotor.streamerconfigs.emoji.suggest;

import dev.branotor.streamerconfigs.emoji.ClientEmojiRegistry;
import dev.branotor.streamerconfigs.network.Payloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fuzzy, prefix-aware suggestion engine for emoji autocomplete.
 *
 * Each entry is scored by its best-matching canonical name or alias:
 *   1000  exact match (+10 when the candidate is an alias)
 *   +300  candidate begins with query, plus up to (60 - candidate.length) so shorter
 *         candidates win, plus +20 when the candidate is an alias
 *   +180  any '_'-separated word starts with query
 *   +120  query is a subsequence of the candidate
 *    +80  query appears as a substring anywhere in the candidate
 *
 * Penalty   -10 × Levenshtein edit distance
 * Usage bonus: +3 per recorded use, capped at +30
 *
 * Minimum inclusion score: -30  (filters distractors while keeping close typos)
 */
public final class ClientSuggester {

    public static final int MAX_RESULTS = 10;
    private static final int MIN_SCORE  = -30;

    private ClientSuggester() {}

    /**
     * Scores every registry entry by its best name or alias, drops those under MIN_SCORE, adds the
     * usage bonus, sorts, and keeps at most MAX_RESULTS.
     */
    public static List<SuggestionEntry> suggest(String input) {
        String norm = input.toLowerCase(Locale.ROOT).trim();

        List<Scored> results = new ArrayList<>();
        for (Payloads.EmojiEntry entry : ClientEmojiRegistry.all()) {

            BestMatch match = bestMatch(norm, entry);
            if (match == null || match.score() < MIN_SCORE) continue;

            int usage      = ClientUsageTracker.getUsage(entry.name());
            // Adds 3 per use, capped at 30: 4 uses add 12 and 15 uses add 30. This runs after the
            // MIN_SCORE filter, so usage never rescues a dropped entry.
            int finalScore = match.score() + Math.min(usage * 3, 30);

            results.add(new Scored(match.display(), entry.name(), entry.glyph(), finalScore));
        }

        // Sorts by score descending, then by shorter display text, then alphabetically, so equal
        // scores still give a fixed order.
        results.sort(
                Comparator.comparingInt((Scored s) -> s.score).reversed()
                        .thenComparingInt(s -> s.displayAlias.length())
                        .thenComparing(s -> s.displayAlias)
        );

        return results.stream()
                .limit(MAX_RESULTS)
                .map(s -> new SuggestionEntry(s.displayAlias, s.canonicalName, s.glyph, s.score))
                .toList();
    }

    private static BestMatch bestMatch(String input, Payloads.EmojiEntry entry) {
        // For an empty query every entry scores 50 under its canonical name, so order comes from
        // usage, then length, then alphabet.
        if (input.isEmpty()) return new BestMatch(entry.name(), 50);

        String  bestDisplay = null;
        int     bestScore   = Integer.MIN_VALUE;

        int nameScore = scoreCandidate(input, entry.name(), /* isAlias= */ false);
        // Any real score beats Integer.MIN_VALUE, so bestDisplay is always set from here on.
        if (nameScore > bestScore) { bestScore = nameScore; bestDisplay = entry.name(); }

        for (String alias : entry.aliases()) {
            int aliasScore = scoreCandidate(input, alias, /* isAlias= */ true);
            boolean betterScore  = aliasScore > bestScore;
            // On equal scores an alias replaces the current pick only if it is strictly shorter,
            // so the name keeps equal-length ties.
            boolean tiedShorter  = aliasScore == bestScore
                    && bestDisplay != null
                    && alias.length() < bestDisplay.length();
            if (betterScore || tiedShorter) {
                bestScore = aliasScore; bestDisplay = alias;
            }
        }

        return bestDisplay != null ? new BestMatch(bestDisplay, bestScore) : null;
    }

    private static int scoreCandidate(String input, String candidate, boolean isAlias) {
        // An exact match skips every other bonus and penalty. The +10 lets an exact alias edge out
        // an exact name elsewhere.
        if (candidate.equals(input)) return 1000 + (isAlias ? 10 : 0);

        int s = 0;

        // Example: query "sm" on "smile" gives 300 + 55 + 180 (segment) + 120 (subsequence) + 80
        // (substring) - 30 (distance 3) = 705.
        if (candidate.startsWith(input)) {
            s += 300;
            // Shorter names beat longer when the typed query matches them all.
            s += Math.max(0, 60 - candidate.length());
            if (isAlias) s += 20;
        }

        for (String seg : candidate.split("_")) {
            if (seg.startsWith(input)) { s += 180; break; }
        }

        if (isSubsequence(input, candidate)) s += 120;

        if (candidate.contains(input)) s += 80;

        // This penalty has no floor. For example "xyz" against "cat" earns no bonus and scores
        // -30, exactly MIN_SCORE, so it is still kept.
        s -= levenshtein(input, candidate) * 10;

        return s;
    }

    private static boolean isSubsequence(String input, String target) {
        int i = 0;
        // Greedy scan that matches each query character to its earliest later occurrence. An empty
        // query always counts as a subsequence.
        for (int j = 0; i < input.length() && j < target.length(); j++) {
            if (input.charAt(i) == target.charAt(j)) i++;
        }
        return i == input.length();
    }

    /**
     * Single-row edit distance. dp[j] holds the distance from a's first i characters to b's first
     * j, and prev carries the previous row's diagonal.
     */
    private static int levenshtein(String a, String b) {
        int[] dp = new int[b.length() + 1];
        for (int j = 0; j < dp.length; j++) dp[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            dp[0] = i;
            int prev = i - 1;
            for (int j = 1; j <= b.length(); j++) {
                int tmp = dp[j];
                dp[j] = a.charAt(i - 1) == b.charAt(j - 1)
                        ? prev
                        : 1 + Math.min(prev, Math.min(dp[j], dp[j - 1]));
                prev = tmp;
            }
        }
        return dp[b.length()];
    }

    private record BestMatch(String display, int score) {}
    private record Scored(String displayAlias, String canonicalName, String glyph, int score) {}
}
