package dev.branotor.streamerconfigs.emoji.suggest;

import java.util.List;

/**
 * Singleton holding the current autocomplete popup state.
 * Read by EmojiSuggestionOverlay when rendering.
 */
public final class EmojiSuggestionState {

    public static final EmojiSuggestionState INSTANCE = new EmojiSuggestionState();

    private EmojiSuggestionState() {}

    private boolean              active          = false;
    private List<SuggestionEntry> suggestions    = List.of();
    private int                  selectedIndex   = 0;
    /** Cursor position of the ':' that triggered the current query. */
    private int                  triggerCursorPos = -1;
    /** Screen X where the current query started; anchors the popup. */
    private int                  triggerScreenX   = 0;

    /**
     * Active needs both the flag and a non-empty list, so an empty update hides the popup.
     */
    public boolean               isActive()            { return active && !suggestions.isEmpty(); }
    public List<SuggestionEntry> getSuggestions()      { return suggestions; }
    public int                   getSelectedIndex()    { return selectedIndex; }
    public int                   getTriggerCursorPos() { return triggerCursorPos; }
    public int                   getTriggerScreenX()   { return triggerScreenX; }

    public SuggestionEntry getSelected() {
        // update, setSelectedIndex and the select methods keep selectedIndex inside the list while
        // active, so this get stays in bounds.
        return isActive() ? suggestions.get(selectedIndex) : null;
    }

    /**
     * Update the popup with a fresh list of suggestions.
     *
     * @param triggerPos  cursor position of the ':' trigger character
     * @param screenX     screen X of the trigger position, used to anchor the popup
     */
    public void update(List<SuggestionEntry> newSuggestions, int triggerPos, int screenX) {
        boolean wasActive    = active;
        // The list is stored as given, not copied.
        suggestions          = newSuggestions;
        triggerCursorPos     = triggerPos;
        triggerScreenX       = screenX;
        active               = !newSuggestions.isEmpty();

        // Reset selection when the popup first appears or count shrinks below current pos
        if (!wasActive || selectedIndex >= newSuggestions.size()) {
            selectedIndex = 0;
        }
    }

    public void setSelectedIndex(int idx) {
        // Out-of-range indices are ignored rather than clamped.
        if (idx >= 0 && idx < suggestions.size()) selectedIndex = idx;
    }

    public void dismiss() {
        active          = false;
        suggestions     = List.of();
        selectedIndex   = 0;
        triggerCursorPos = -1;
        triggerScreenX  = 0;
    }

    /** Cycle up through the list (wraps). */
    public void selectUp() {
        if (suggestions.isEmpty()) return;
        // Adding size before the modulo keeps the result non-negative, so from 0 with 5 items it
        // goes to 4.
        selectedIndex = (selectedIndex - 1 + suggestions.size()) % suggestions.size();
    }

    /** Cycle down through the list (wraps). */
    public void selectDown() {
        if (suggestions.isEmpty()) return;
        selectedIndex = (selectedIndex + 1) % suggestions.size();
    }
}
