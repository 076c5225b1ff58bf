package dev.branotor.streamerconfigs.emoji.suggest;

/**
 * A single hit from the :query fuzzy suggestion engine.
 *
 * @param displayAlias  the name or alias that best matched the query
 * @param canonicalName the canonical emoji name
 * @param glyph         the rendered emoji codepoint string
 * @param score         higher = better match
 */
public record SuggestionEntry(String displayAlias, String canonicalName, String glyph, int score) {}
