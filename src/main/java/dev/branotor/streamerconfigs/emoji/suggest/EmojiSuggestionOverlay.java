package dev.branotor.streamerconfigs.emoji.suggest;

import dev.branotor.streamerconfigs.emoji.EmojiFont;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Stateless renderer + hit-tester for the emoji autocomplete popup.
 * Reads all state from {@link EmojiSuggestionState#INSTANCE}.
 *
 * The overlay floats above the chat input field, anchored at the trigger's screen X.
 */
public final class EmojiSuggestionOverlay {

    private EmojiSuggestionOverlay() {}

    // ---- Layout constants ----
    public static final int POPUP_WIDTH  = 230;
    public static final int ROW_HEIGHT   = 16;
    private static final int PADDING_X   = 5;
    private static final int PADDING_Y   = 4;
    private static final int GAP         = 3;   // gap above the input field's top edge
    private static final int GLYPH_COL   = 14;  // fixed-width column so glyphs align

    // ---- Colors ----
    private static final int COL_BORDER    = 0xFF555555;
    private static final int COL_BG        = 0xFF1E1E1E;
    private static final int COL_SELECTED  = 0xFF3A3A50;
    private static final int COL_ALIAS     = 0xFFAAAAAA;
    private static final int COL_CANONICAL = 0xFF666666;

    // ---- Rendering ----

    public static void render(class_332 context, class_342 chatField) {
        EmojiSuggestionState state = EmojiSuggestionState.INSTANCE;
        if (!state.isActive()) return;

        class_310  client  = class_310.method_1551();
        class_327 font = client.field_1772;

        List<SuggestionEntry> list        = state.getSuggestions();
        int   count        = list.size();
        // Height is rows plus top and bottom padding, for example 10 rows gives 10 × 16 + 2 × 4 =
        // 168.
        int   popupH       = count * ROW_HEIGHT + PADDING_Y * 2;
        int   screenW      = client.method_22683().method_4486();
        // Keeps the popup inside the screen width, for example screen 300 with trigger 200 gives x
        // 70. On screens narrower than 230, x stays 0.
        int   popupX       = Math.max(0, Math.min(state.getTriggerScreenX(), screenW - POPUP_WIDTH));
        // The popup grows upward, with its bottom edge GAP pixels above the chat field's
        // method_46427() value.
        int   popupY       = chatField.method_46427() - popupH - GAP;
        int   selected     = state.getSelectedIndex();

        // ---- Border + background ----
        context.method_25294(popupX - 1, popupY - 1,
                popupX + POPUP_WIDTH + 1, popupY + popupH + 1, COL_BORDER);
        context.method_25294(popupX, popupY,
                popupX + POPUP_WIDTH, popupY + popupH, COL_BG);

        // ---- Rows ----
        for (int i = 0; i < count; i++) {
            SuggestionEntry entry = list.get(i);
            int rowY = popupY + PADDING_Y + i * ROW_HEIGHT;

            if (i == selected) {
                context.method_25294(popupX, rowY, popupX + POPUP_WIDTH, rowY + ROW_HEIGHT, COL_SELECTED);
            }

            // Vertically centres text in the row. The division rounds down when the leftover
            // height is odd.
            int textY = rowY + (ROW_HEIGHT - font.field_2000) / 2;
            int curX  = popupX + PADDING_X;

            // Glyph — fixed-width column so glyph starts at the same x for every row
            context.method_27535(font,
                    class_2561.method_43470(entry.glyph()).method_10862(EmojiFont.EMOJI_STYLE),
                    curX, textY, 0xFFFFFFFF);
            // Advancing by a fixed GLYPH_COL, not by glyph width, keeps every alias label starting
            // at the same x.
            curX += GLYPH_COL;

            // Alias (:code:)
            String label = ":" + entry.displayAlias() + ":";
            context.method_27535(font,
                    class_2561.method_43470(label), curX, textY, COL_ALIAS);

            // Canonical name right-aligned (hidden if there's not enough room)
            if (!entry.canonicalName().equals(entry.displayAlias())) {
                int canonW  = font.method_1727(entry.canonicalName());
                int rightX  = popupX + POPUP_WIDTH - PADDING_X - canonW;
                int minGapX = curX + font.method_1727(label) + 6;
                if (rightX >= minGapX) {
                    context.method_51433(font, entry.canonicalName(), rightX, textY, COL_CANONICAL, false);
                }
            }
        }
    }

    // ---- Hit-testing ----

    /** Returns the row index under (mouseX, mouseY), or -1 if outside the popup. */
    public static int hitTestRow(double mouseX, double mouseY, class_342 chatField) {
        EmojiSuggestionState state = EmojiSuggestionState.INSTANCE;
        if (!state.isActive()) return -1;

        List<SuggestionEntry> list    = state.getSuggestions();
        int   count   = list.size();
        int   popupH  = count * ROW_HEIGHT + PADDING_Y * 2;

        class_310 client = class_310.method_1551();
        int screenW      = client.method_22683().method_4486();
        int popupX       = Math.max(0, Math.min(state.getTriggerScreenX(), screenW - POPUP_WIDTH));
        int popupY       = chatField.method_46427() - popupH - GAP;

        // Far edges are inclusive. A y in the bottom padding computes to row == count and is
        // rejected below.
        if (mouseX < popupX || mouseX > popupX + POPUP_WIDTH) return -1;
        if (mouseY < popupY || mouseY > popupY + popupH)       return -1;

        int row = ((int) mouseY - popupY - PADDING_Y) / ROW_HEIGHT;
        return (row >= 0 && row < count) ? row : -1;
    }

    /** Returns true if (mouseX, mouseY) is over a popup row. */
    public static boolean contains(double mouseX, double mouseY, class_342 chatField) {
        return hitTestRow(mouseX, mouseY, chatField) >= 0;
    }
}
