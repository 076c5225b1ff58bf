package dev.branotor.streamerconfigs.emoji;

import dev.branotor.streamerconfigs.network.Payloads;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Client-side emoji registry built from synced entries.
 * Provides name → glyph and alias → canonical name lookups for the renderer.
 */
public final class ClientEmojiRegistry {

    private ClientEmojiRegistry() {}

    /** canonical name → compact entry (name, glyph, aliases). */
    private static final Map<String, Payloads.EmojiEntry> BY_NAME = new LinkedHashMap<>();
    /** alias → canonical name (first-seen wins for alias collisions). */
    private static final Map<String, String>               ALIAS_MAP  = new HashMap<>();

    /** Replaces the registry with the contents of a full sync packet. */
    public static void applySync(List<Payloads.EmojiEntry> entries) {
        // Full replacement: both maps are emptied first, so entries missing from the packet
        // disappear.
        BY_NAME.clear();
        ALIAS_MAP.clear();
        for (Payloads.EmojiEntry e : entries) {
            // A repeated name overwrites the earlier entry but keeps its original position in
            // iteration order.
            BY_NAME.put(e.name(), e);
            for (String alias : e.aliases()) {
                // The first entry to claim an alias keeps it. Keys are stored as sent, while
                // lookups are trimmed and lower-cased, so only lower-case untrimmed-free keys can
                // match.
                ALIAS_MAP.putIfAbsent(alias, e.name());
            }
        }
    }

    /** Clears all entries. */
    public static void clear() {
        BY_NAME.clear();
        ALIAS_MAP.clear();
    }

    /**
     * Resolves a token name or alias to the corresponding glyph string, or {@code null}
     * if neither matches.
     */
    public static String resolve(String nameOrAlias) {
        // Null input normalizes to "", which matches only an entry registered under the empty
        // name.
        String key = normalize(nameOrAlias);
        Payloads.EmojiEntry direct = BY_NAME.get(key);
        // A canonical name beats an alias: if "x" is one entry's name and another entry's alias,
        // the first entry's glyph wins.
        if (direct != null) return direct.glyph();
        String canonical = ALIAS_MAP.get(key);
        if (canonical != null) {
            Payloads.EmojiEntry via = BY_NAME.get(canonical);
            if (via != null) return via.glyph();
        }
        return null;
    }

    /**
     * Returns entries whose canonical name or any alias starts with the normalized
     * {@code prefix}, in match order. Returns all entries when prefix is empty.
     */
    public static List<Payloads.EmojiEntry> getSuggestions(String prefix) {
        String norm = normalize(prefix);
        // Returns a snapshot in registration order, unaffected by later syncs.
        if (norm.isEmpty()) return List.copyOf(BY_NAME.values());
        // Collect names whose canonical name or any alias matches
        Set<String> seen = new LinkedHashSet<>();
        // Name matches come first in registration order. Alias matches follow in HashMap order.
        // The set keeps an entry matched both ways only at its first position.
        for (String name : BY_NAME.keySet()) {
            if (name.startsWith(norm)) seen.add(name);
        }
        for (Map.Entry<String, String> entry : ALIAS_MAP.entrySet()) {
            if (entry.getKey().startsWith(norm)) seen.add(entry.getValue());
        }
        return seen.stream()
                .map(BY_NAME::get)
                .filter(Objects::nonNull)
                .toList();
    }

    /** Returns all registered entries for use by the fuzzy suggestion engine. */
    public static Collection<Payloads.EmojiEntry> all() {
        // A live read-only view that reflects later applySync or clear calls.
        return Collections.unmodifiableCollection(BY_NAME.values());
    }

    public static boolean isEmpty() { return BY_NAME.isEmpty(); }

    private static String normalize(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
