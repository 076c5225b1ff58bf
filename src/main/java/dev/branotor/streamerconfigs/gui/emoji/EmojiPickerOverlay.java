/*
 * Draws an eight-column emoji grid in a popup anchored near the trigger button, with a header, a
 * hover highlight, a ":name:" tooltip and a scrollbar once there are more than five rows. layout()
 * recomputes the popup geometry on every call from the entry count, the anchor and the last known
 * screen size, so render and the mouse handlers always agree on where the cells are. render also
 * records the scrollbar geometry that the click and drag handlers hit-test against. A cell click
 * stores ":name:" text, and commitAndClose hands it to the chat field before dismiss resets the
 * button and clears EmojiPopupState.
 */
package dev.branotor.streamerconfigs.gui.emoji;

import dev.branotor.streamerconfigs.emoji.EmojiFont;
import dev.branotor.streamerconfigs.network.Payloads;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

public final class EmojiPickerOverlay {
    private static final int EMOJIS_PER_ROW = 8;
    private static final int CELL_SIZE = 18;
    private static final int PICKER_PAD = 5;
    private static final int PICKER_MAX_ROWS = 5;
    private static final int PICKER_GAP = 3;
    private static final int HEADER_H = 14;

    private static final int SB_W = 6;

    /**
     * The width leaves room for the grid and the scrollbar: the grid spans 5 + 8*18 = 149 pixels
     * from the left edge, and the scrollbar starts at 164 - 5 - 6 = 153, leaving a 4 pixel gap
     * between them.
     */
    private static final int PICKER_W = 164;

    private final EmojiPickerWidget triggerButton;
    private final class_342 chatField;
    private final List<Payloads.EmojiEntry> emojis;
    private final int anchorX;
    private final int anchorY;
    private int screenW;
    private int screenH;

    /**
     * Index of the first visible row. The scroll handlers keep it in the range 0 to totalRows -
     * visibleRows, and render starts drawing at entry scrollRow * 8.
     */
    private int scrollRow = 0;

    // Text chosen by a cell click, written into the chat field on commit
    private String pendingEmojiInsert = null;

    /**
     * A drag moves the thumb by the mouse's vertical travel since the press, applied to the thumb
     * top saved at the press.
     */
    private boolean scrollBarDragging = false;
    private int scrollBarDragStartY = 0;
    private int scrollBarDragStartMouseY = 0;

    // Scrollbar geometry from the last render, used for hit testing
    private int sbTrackX;
    private int sbTrackY;
    private int sbTrackH;
    private int sbThumbY;
    private int sbThumbH;

    public EmojiPickerOverlay(
            int anchorX,
            int anchorY,
            class_342 chatField,
            List<Payloads.EmojiEntry> emojis,
            EmojiPickerWidget triggerButton
    ) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.chatField = chatField;
        this.emojis = emojis;
        this.triggerButton = triggerButton;

        // Uses the client window size until the first render replaces it with the draw context's
        // width and height.
        class_310 client = class_310.method_1551();

        this.screenW = client.method_22683().method_4486();
        this.screenH = client.method_22683().method_4502();
    }

    public void render(
            class_332 ctx,
            int mouseX,
            int mouseY,
            float delta
    ) {
        screenW = ctx.method_51421();
        screenH = ctx.method_51443();

        PopupLayout layout = layout();

        // The border rectangle extends one pixel past the body on every side, so the body drawn
        // next leaves a one-pixel outline.
        ctx.method_25294(
                layout.x - 1,
                layout.y - 1,
                layout.x + layout.width + 1,
                layout.y + layout.height + 1,
                0xFF555555
        );

        ctx.method_25294(
                layout.x,
                layout.y,
                layout.x + layout.width,
                layout.y + layout.height,
                0xFF1E1E1E
        );

        ctx.method_27535(
                class_310.method_1551().field_1772,
                class_2561.method_43470("Emojis"),
                layout.x + PICKER_PAD,
                layout.y + 2,
                0xFFFFFFFF
        );

        // With no entries only the placeholder is drawn, so the grid, scrollbar and tooltip are
        // skipped and the scrollbar fields are left unchanged.
        if (emojis.isEmpty()) {
            ctx.method_27535(
                    class_310.method_1551().field_1772,
                    class_2561.method_43470("No entries"),
                    layout.x + PICKER_PAD,
                    layout.y + HEADER_H + PICKER_PAD + 2,
                    0xFFAAAAAA
            );

            return;
        }

        int totalRows = layout.totalRows();
        int visibleRows = layout.visibleRows();

        // Example: with 60 entries and scrollRow 2, drawing starts at entry 16 and stops before
        // min(60, 16 + 5*8) = 56.
        int startIdx = scrollRow * EMOJIS_PER_ROW;

        int endIdx = Math.min(
                emojis.size(),
                startIdx + visibleRows * EMOJIS_PER_ROW
        );

        // The hovered cell is only remembered here, so its tooltip can be drawn after the grid and
        // the scrollbar and end up on top of them.
        int hoveredIndex = -1;
        int hoveredEX = 0;
        int hoveredEY = 0;

        class_327 textRenderer =
                class_310.method_1551().field_1772;

        for (int i = startIdx; i < endIdx; i++) {
            int local = i - startIdx;

            int col = local % EMOJIS_PER_ROW;
            int row = local / EMOJIS_PER_ROW;

            int ex = layout.x + PICKER_PAD + (col * CELL_SIZE);

            int ey =
                    layout.y +
                            HEADER_H +
                            PICKER_PAD +
                            (row * CELL_SIZE);

            boolean hovered =
                    mouseX >= ex &&
                            mouseX < ex + CELL_SIZE &&
                            mouseY >= ey &&
                            mouseY < ey + CELL_SIZE;

            if (hovered) {
                ctx.method_25294(
                        ex,
                        ey,
                        ex + CELL_SIZE,
                        ey + CELL_SIZE,
                        0xFF3A3A50
                );

                hoveredIndex = i;
                hoveredEX = ex;
                hoveredEY = ey;
            }

            Payloads.EmojiEntry entry = emojis.get(i);

            class_2561 emojiText =
                    class_2561.method_43470(entry.glyph())
                            .method_10862(EmojiFont.EMOJI_STYLE);

            int textW = textRenderer.method_27525(emojiText);

            int textH = textRenderer.field_2000;

            // Centres the glyph in its 18 pixel cell. Integer division rounds odd leftovers down,
            // so a 9 pixel wide glyph starts 4 pixels in.
            ctx.method_27535(
                    textRenderer,
                    emojiText,
                    ex + (CELL_SIZE - textW) / 2,
                    ey + (CELL_SIZE - textH) / 2,
                    0xFFFFFFFF
            );
        }

        // This matches maxScroll > 0, because visibleRows is min(totalRows, 5).
        if (totalRows > PICKER_MAX_ROWS) {
            drawScrollBar(
                    ctx,
                    layout,
                    totalRows,
                    visibleRows,
                    mouseX,
                    mouseY
            );
        }

        if (hoveredIndex >= 0 &&
                hoveredIndex < emojis.size()) {

            drawCellTooltip(
                    ctx,
                    layout,
                    hoveredEX,
                    hoveredEY,
                    ":"
                            + emojis.get(hoveredIndex).name()
                            + ":"
            );
        }
    }

    public boolean contains(double mouseX, double mouseY) {
        return layout().contains(mouseX, mouseY);
    }

    public boolean isTriggerButton(double mouseX, double mouseY) {
        return triggerButton != null
                && mouseX >= triggerButton.method_46426()
                && mouseX < triggerButton.method_46426() + triggerButton.method_25368()
                && mouseY >= triggerButton.method_46427()
                && mouseY < triggerButton.method_46427() + triggerButton.method_25364();
    }

    public boolean isDragging() {
        return scrollBarDragging;
    }

    /**
     * The thumb check uses the geometry from the last render, so it depends on render having run
     * at least once. The thumb is tested before the track and the cells. Any click reaching this
     * method reports as handled, whether or not it hit anything.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        PopupLayout layout = layout();

        if (button == 0 &&
                isOver(mouseX, mouseY, sbTrackX, sbThumbY, SB_W, sbThumbH)) {

            scrollBarDragging = true;

            scrollBarDragStartY = sbThumbY;

            scrollBarDragStartMouseY = (int) mouseY;

            return true;
        }

        if (handleScrollbarClick(mouseX, mouseY, layout)) {
            return true;
        }

        if (handleCellClick(mouseX, mouseY, layout)) {
            commitAndClose();

            return true;
        }

        return true;
    }

    /**
     * Always returns false so the release is not consumed, while still ending any thumb drag.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            scrollBarDragging = false;
        }

        return false;
    }

    public boolean mouseDragged(
            double mouseX,
            double mouseY,
            int button,
            double offsetX,
            double offsetY
    ) {
        if (button != 0 || !scrollBarDragging) {
            return false;
        }

        PopupLayout layout = layout();

        // maxScroll is the largest allowed scrollRow. It is 0 when every row fits, and then a drag
        // does nothing.
        int maxScroll = Math.max(
                0,
                layout.totalRows() - layout.visibleRows()
        );

        if (maxScroll <= 0) {
            return false;
        }

        int vpH = layout.visibleRows() * CELL_SIZE;

        // Maps the thumb's travel to a scroll row. Example: five visible rows of ten gives vpH 90
        // and a thumb of 45, so the range is 45. Dragging the thumb 18 pixels below the track top
        // gives t = 0.4 and scrollRow round(0.4 * 5) = 2. The range is at least 1 so the division
        // is never by zero.
        int dragRange = Math.max(1, vpH - sbThumbH);

        int newThumbY =
                scrollBarDragStartY +
                        (int) (mouseY - scrollBarDragStartMouseY);

        newThumbY = Math.max(
                sbTrackY,
                Math.min(sbTrackY + dragRange, newThumbY)
        );

        float t =
                (float) (newThumbY - sbTrackY) / dragRange;

        scrollRow = Math.max(
                0,
                Math.min(maxScroll, Math.round(t * maxScroll))
        );

        return true;
    }

    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        PopupLayout layout = layout();

        if (!layout.contains(mouseX, mouseY)) {
            return false;
        }

        int maxScroll = Math.max(
                0,
                layout.totalRows() - layout.visibleRows()
        );

        // Moves one row per scroll event whatever the amount, because only the sign is used. A
        // positive vertical amount moves up, and the result is clamped, so scrolling up from row 0
        // stays at 0.
        scrollRow = Math.max(
                0,
                Math.min(
                        maxScroll,
                        scrollRow - (int) Math.signum(verticalAmount)
                )
        );

        return true;
    }

    /**
     * The pending text is read and cleared before it is used, so a later commit cannot insert it
     * twice. Nothing reaches the chat field when no cell was chosen, but the popup is dismissed
     * either way.
     */
    public void commitAndClose() {
        String toInsert = pendingEmojiInsert;

        pendingEmojiInsert = null;

        if (toInsert != null) {
            chatField.method_1867(toInsert);

            chatField.method_25365(true);

            chatField.method_1872(false);
        }

        dismiss();
    }

    /**
     * Resets the transient picker state and the button's pressed look, then clears the shared
     * popup state. After that EmojiPopupState no longer refers to this overlay.
     */
    public void dismiss() {
        pendingEmojiInsert = null;

        scrollBarDragging = false;

        if (triggerButton != null) {
            triggerButton.setPressedVisual(false);
        }

        EmojiPopupState.close();
    }

    private void drawScrollBar(
            class_332 ctx,
            PopupLayout layout,
            int totalRows,
            int visibleRows,
            int mouseX,
            int mouseY
    ) {
        int contentH = totalRows * CELL_SIZE;
        int vpH = visibleRows * CELL_SIZE;

        // The track sits against the right inner padding, and its top lines up with the first grid
        // row.
        sbTrackX =
                layout.x +
                        layout.width -
                        PICKER_PAD -
                        SB_W;

        sbTrackY =
                layout.y + HEADER_H + PICKER_PAD;

        sbTrackH = vpH;

        int maxScroll = Math.max(
                0,
                totalRows - visibleRows
        );

        if (maxScroll <= 0) {
            return;
        }

        ctx.method_25294(
                sbTrackX,
                sbTrackY,
                sbTrackX + SB_W,
                sbTrackY + sbTrackH,
                0xFF2A2A2A
        );

        ctx.method_25294(
                sbTrackX,
                sbTrackY,
                sbTrackX + 1,
                sbTrackY + sbTrackH,
                0xFF555555
        );

        // The thumb height is proportional to the visible share of the content, but never less
        // than 12 pixels. Example: 5 of 10 rows gives 0.5 * 90 = 45.
        float ratio =
                (float) vpH / contentH;

        sbThumbH =
                Math.max(12, (int) (ratio * vpH));

        // The thumb top follows scrollRow / maxScroll across the free track height. scrollRow 2 of
        // 5 with 45 free pixels puts it 18 pixels down, and the clamp keeps it inside the track.
        sbThumbY =
                sbTrackY +
                        (int)
                                ((float) scrollRow
                                        / maxScroll
                                        * (vpH - sbThumbH));

        sbThumbY = Math.max(
                sbTrackY,
                Math.min(
                        sbTrackY +
                                vpH -
                                sbThumbH,
                        sbThumbY
                )
        );

        boolean hoveringThumb =
                isOver(
                        mouseX,
                        mouseY,
                        sbTrackX,
                        sbThumbY,
                        SB_W,
                        sbThumbH
                );

        // The thumb keeps its highlight during a drag even when the mouse leaves it.
        boolean hov =
                hoveringThumb || scrollBarDragging;

        int thumbColor =
                hov ? 0xFF7A7A9A : 0xFF555555;

        ctx.method_25294(
                sbTrackX + 1,
                sbThumbY,
                sbTrackX + SB_W - 1,
                sbThumbY + sbThumbH,
                thumbColor
        );

        // One-pixel lighter top edge and darker bottom edge over the thumb fill.
        ctx.method_25294(
                sbTrackX + 1,
                sbThumbY,
                sbTrackX + SB_W - 1,
                sbThumbY + 1,
                hov ? 0xFFB0B0D0 : 0xFF8A8A8A
        );

        ctx.method_25294(
                sbTrackX + 1,
                sbThumbY + sbThumbH - 1,
                sbTrackX + SB_W - 1,
                sbThumbY + sbThumbH,
                hov ? 0xFF5E5E7A : 0xFF444444
        );
    }

    private void drawCellTooltip(
            class_332 ctx,
            PopupLayout layout,
            int cellX,
            int cellY,
            String tooltip
    ) {
        class_327 textRenderer =
                class_310.method_1551().field_1772;

        class_2561 tooltipText =
                class_2561.method_43470(tooltip);

        int tw =
                textRenderer.method_27525(tooltipText);
        int th = textRenderer.field_2000;

        int pad = 3;

        // The box adds 3 pixels of padding on each side of the text.
        int boxW = tw + pad * 2;
        int boxH = th + pad * 2;

        int bodyTop =
                layout.y +
                        HEADER_H +
                        PICKER_PAD;

        int bodyBottom =
                layout.y +
                        layout.height -
                        PICKER_PAD;

        int ttX =
                cellX + CELL_SIZE / 2 - boxW / 2;

        // Prefer placing the tooltip above the cell, fall back to below
        int aboveY =
                cellY - boxH - 3;

        int belowY =
                cellY + CELL_SIZE + 3;

        // For a first-row cell, aboveY lands above bodyTop, so the tooltip goes below the cell.
        int ttY =
                aboveY >= bodyTop
                        ? aboveY
                        : belowY;

        // Clamps the tooltip into the grid body. Math.max is applied last, so a box taller than
        // the body is pinned to bodyTop.
        ttY = Math.max(
                bodyTop,
                Math.min(
                        bodyBottom - boxH,
                        ttY
                )
        );

        // Horizontally the box is kept inside the popup's padding, so tooltips near the left or
        // right column are pushed inward instead of being centred on the cell.
        ttX = Math.max(
                layout.x + PICKER_PAD,
                Math.min(
                        layout.x +
                                layout.width -
                                PICKER_PAD -
                                boxW,
                        ttX
                )
        );

        ctx.method_25294(
                ttX - 1,
                ttY - 1,
                ttX + boxW + 1,
                ttY + boxH + 1,
                0xFF555555
        );

        ctx.method_25294(
                ttX,
                ttY,
                ttX + boxW,
                ttY + boxH,
                0xFF202030
        );

        ctx.method_27535(
                textRenderer,
                tooltipText,
                ttX + pad,
                ttY + pad,
                0xFFAAAAAA
        );
    }

    /**
     * Returns false when there is no scrollbar, so the click falls through to the cell test. A
     * press on the thumb starts a drag, and a press on the track pages by one view.
     */
    private boolean handleScrollbarClick(
            double mouseX,
            double mouseY,
            PopupLayout layout
    ) {
        if (layout.totalRows() <= PICKER_MAX_ROWS) {
            return false;
        }

        int maxScroll = Math.max(
                0,
                layout.totalRows() - layout.visibleRows()
        );

        if (maxScroll <= 0) {
            return false;
        }

        int vpH =
                layout.visibleRows() * CELL_SIZE;

        int dragRange =
                Math.max(1, vpH - sbThumbH);

        if (isOver(
                mouseX,
                mouseY,
                sbTrackX,
                sbThumbY,
                SB_W,
                sbThumbH
        )) {
            scrollBarDragging = true;

            scrollBarDragStartY = sbThumbY;

            scrollBarDragStartMouseY =
                    (int) mouseY;

            return true;
        }

        // Clicking the track above or below the thumb pages by one view
        if (mouseX >= sbTrackX &&
                mouseX < sbTrackX + SB_W &&
                mouseY >= sbTrackY &&
                mouseY < sbTrackY + sbTrackH) {

            // Paging is clamped to 0 and maxScroll. A click on the thumb's own span never reaches
            // here, because the thumb test above returns first.
            if (mouseY < sbThumbY) {
                scrollRow = Math.max(
                        0,
                        scrollRow -
                                layout.visibleRows()
                );
            } else if (
                    mouseY >
                            sbThumbY + sbThumbH
            ) {
                scrollRow = Math.min(
                        maxScroll,
                        scrollRow +
                                layout.visibleRows()
                );
            }

            return true;
        }

        return false;
    }

    private boolean handleCellClick(
            double mouseX,
            double mouseY,
            PopupLayout layout
    ) {
        int gridX =
                (int) Math.floor(
                        mouseX -
                                (layout.x +
                                        PICKER_PAD)
                );

        int gridY =
                (int) Math.floor(
                        mouseY -
                                (layout.y +
                                        HEADER_H +
                                        PICKER_PAD)
                );

        // Negative offsets are rejected before dividing, because integer division rounds toward
        // zero. A point 5 pixels left of the grid would otherwise give -5 / 18 = 0 and count as
        // column 0.
        if (gridX < 0 || gridY < 0) {
            return false;
        }

        int col = gridX / CELL_SIZE;
        int row = gridY / CELL_SIZE;

        if (col < 0 ||
                col >= EMOJIS_PER_ROW ||
                row < 0 ||
                row >= layout.visibleRows()) {

            return false;
        }

        // Example: scrollRow 2, row 1, col 3 gives 16 + 8 + 3 = 27. The bound check below rejects
        // empty cells in a partly filled last row.
        int index =
                (scrollRow * EMOJIS_PER_ROW) +
                        (row * EMOJIS_PER_ROW) +
                        col;

        if (index < 0 ||
                index >= emojis.size()) {

            return false;
        }

        Payloads.EmojiEntry entry =
                emojis.get(index);

        // The inserted text is the same ":name:" form that the tooltip shows, not the glyph.
        pendingEmojiInsert =
                ":" + entry.name() + ":";

        return true;
    }

    private PopupLayout layout() {
        // At least one row is counted, so an empty list still gets one row of height for the "No
        // entries" text. Example: 20 entries give ceil(2.5) = 3 rows, a 54 pixel grid and a popup
        // of 14 + 54 + 10 = 78 pixels.
        int totalRows =
                Math.max(
                        1,
                        (int)
                                Math.ceil(
                                        emojis.size() /
                                                (double) EMOJIS_PER_ROW
                                )
                );

        int visibleRows =
                Math.min(
                        totalRows,
                        PICKER_MAX_ROWS
                );

        int gridHeight =
                Math.max(
                        CELL_SIZE,
                        visibleRows * CELL_SIZE
                );

        int popupHeight =
                HEADER_H +
                        gridHeight +
                        (PICKER_PAD * 2);

        // Keeps a 4 pixel margin from both screen edges. On a screen narrower than the popup,
        // Math.max wins and x becomes 4.
        int x =
                Math.max(
                        4,
                        Math.min(
                                screenW - PICKER_W - 4,
                                anchorX
                        )
                );

        // Open above the anchor; flip below if there is no room
        int y =
                anchorY -
                        popupHeight -
                        PICKER_GAP;

        // Example: with anchorY 50 and height 78, the popup would start at -31, so it moves below
        // the 16 pixel button to 50 + 16 + 3 = 69.
        if (y < 4) {
            y =
                    anchorY +
                            EmojiPickerWidget.BUTTON_SIZE +
                            PICKER_GAP;
        }

        // As a last resort the popup is pinned to the bottom margin, but never above the 4 pixel
        // top margin.
        if (y + popupHeight > screenH - 4) {
            y =
                    Math.max(
                            4,
                            screenH -
                                    popupHeight -
                                    4
                    );
        }

        return new PopupLayout(
                x,
                y,
                PICKER_W,
                popupHeight,
                visibleRows,
                totalRows
        );
    }

    /**
     * A half-open test: the right and bottom edges are excluded, and a zero width or height never
     * matches.
     */
    private static boolean isOver(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int w,
            int h
    ) {
        return mouseX >= x &&
                mouseX < x + w &&
                mouseY >= y &&
                mouseY < y + h;
    }

    /**
     * A snapshot of one geometry computation. It is rebuilt on every layout() call rather than
     * cached.
     */
    private record PopupLayout(
            int x,
            int y,
            int width,
            int height,
            int visibleRows,
            int totalRows
    ) {
        boolean contains(
                double mouseX,
                double mouseY
        ) {
            return mouseX >= x &&
                    mouseX < x + width &&
                    mouseY >= y &&
                    mouseY < y + height;
        }
    }
}
