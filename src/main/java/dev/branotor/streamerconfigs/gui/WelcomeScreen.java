/*
 * Shows a centred introduction card with an icon, a title, wrapped body text, a privacy note and a
 * single button that opens StreamerConfigsScreen. The card sits over a gradient, or over a dimmed
 * overlay when field_22787.field_1687 is set. method_25426 computes all card, icon, text and
 * button positions into fields, and the draw helpers and click test read those fields. The layout
 * therefore updates only when that method runs. The render method stores the mouse position for
 * the button hover colour, and a key input with method_74231 true closes the screen.
 */
package dev.branotor.streamerconfigs.gui;

import dev.branotor.streamerconfigs.config.LocalClientSettings;

import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Introduces the mod and opens StreamerConfigsScreen.
 *
 * Layout (centered card):
 *   icon (up to 64×64)
 *   title
 *   body text
 *   privacy note
 *   [ Get Started ] button
 */
public class WelcomeScreen extends class_437 {

    // ── Constants ──────────────────────────────────────────────────────────
    private static final class_2960 ICON = class_2960.method_60655("streamerconfigs", "textures/gui/icon.png");

    private static final int C_BG_TOP   = 0xFF140D71;
    private static final int C_BG_BOT   = 0xFF2A2D37;
    private static final int C_CARD     = 0xFF101019;
    private static final int C_CARD_IN  = 0xFF151521;
    private static final int C_BORDER   = 0xFF232336;
    private static final int C_ACCENT   = 0xFF3165FB;
    private static final int C_ACCENT_2 = 0xFF112BA4;
    private static final int C_TEXT     = 0xFFF6FBFE;
    private static final int C_SUB      = 0xFFC7CDE0;
    private static final int C_MUTED    = 0xFF8A91AA;

    /**
     * Upper limits for the card; on smaller screens it shrinks to the screen size minus MARGIN,
     * leaving 10 px on each side.
     */
    private static final int MAX_CARD_W = 360;
    private static final int MAX_CARD_H = 260;
    private static final int MARGIN     = 20;

    // ── Layout ─────────────────────────────────────────────────────────────
    private int cardW, cardH, cardX, cardY;
    private int btnW, btnH, btnX, btnY;
    private int iconSize, iconX, iconY;
    private int bodyStartY;

    /**
     * Last mouse position from the render call, read by drawButton to choose the hover colour.
     */
    private int mx, my;

    public WelcomeScreen() {
        super(class_2561.method_43470("StreamerConfigs"));
    }

    @Override
    protected void method_25426() {
        // Example: a 300 px wide screen gives cardW = min(360, 280) = 280 and cardX = 10.
        cardW  = Math.min(MAX_CARD_W, field_22789  - MARGIN);
        cardH  = Math.min(MAX_CARD_H, field_22790 - MARGIN);
        cardX  = (field_22789  - cardW) / 2;
        cardY  = (field_22790 - cardH) / 2;

        // The icon is capped at 64 px and shrinks on narrow cards; a 90 px card gives a 50 px
        // icon.
        iconSize  = Math.min(64, cardW - 40);
        iconX     = cardX + (cardW - iconSize) / 2;
        iconY     = cardY + 20;

        // Leaves room for the title, which drawText places at iconY + iconSize + 14, and 14 px
        // more before the body starts.
        bodyStartY = iconY + iconSize + 28;

        btnH  = 26;
        btnW  = Math.min(160, cardW - 32);
        btnX  = cardX + (cardW - btnW) / 2;
        // The button is anchored 18 px above the card bottom, independent of how many body lines
        // wrap.
        btnY  = cardY + cardH - btnH - 18;
    }

    // ── Render ─────────────────────────────────────────────────────────────
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (field_22787.field_1687 != null) {
            int intensity = LocalClientSettings.get().blurIntensity;
            if (intensity > 0) {
                // Called only for a positive intensity; the value itself only feeds the overlay
                // alpha below.
                context.method_71278();
            }
            // Alpha rises with blurIntensity: 0 gives 34 and 10 gives 34 + 85 = 119. Shifting it
            // into the top byte makes a black colour with that alpha.
            int alpha = 34 + (int)(intensity / 10f * 85);
            context.method_25294(0, 0, field_22789, field_22790, alpha << 24);
        } else {
            super.method_25420(context, mouseX, mouseY, deltaTicks);
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        mx = mouseX;
        my = mouseY;

        // Same condition as the background method: the gradient is drawn only when field_1687 is
        // null.
        if (field_22787.field_1687 == null) {
            ctx.method_25296(0, 0, field_22789, field_22790, C_BG_TOP, C_BG_BOT);
        }
        drawCard(ctx);
        drawIcon(ctx);
        drawText(ctx);
        drawButton(ctx);

        // Called last so any widgets held by the superclass draw over the card; method_25426 here
        // adds none.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void drawCard(class_332 ctx) {
        ctx.method_25294(cardX,              cardY,              cardX + cardW,     cardY + cardH,      C_CARD);
        ctx.method_25294(cardX + 1,          cardY + 1,          cardX + cardW - 1, cardY + cardH - 1,  C_CARD_IN);
        // Drawn after the inner fill, so it replaces the top 1 px of the frame with the accent
        // colour.
        ctx.method_25294(cardX,              cardY,              cardX + cardW,     cardY + 1,           C_ACCENT_2);
        ctx.method_25294(cardX,              cardY + cardH - 1,  cardX + cardW,     cardY + cardH,       C_BORDER);
    }

    private void drawIcon(class_332 ctx) {
        // Glow backdrop behind icon
        ctx.method_25294(iconX - 2, iconY - 2, iconX + iconSize + 2, iconY + iconSize + 2, C_ACCENT_2);
        ctx.method_25294(iconX,     iconY,     iconX + iconSize,     iconY + iconSize,     C_CARD);

        // iconSize is passed both as the drawn size and as the texture size, so the full image
        // maps onto the square at whatever size the layout chose.
        ctx.method_25290(class_10799.field_56883, ICON,
                iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
    }

    private void drawText(class_332 ctx) {
        int cx      = cardX + cardW / 2;
        int bodyW   = cardW - 48;
        // Fixed 11 px step between wrapped body lines.
        int lineH   = 11;

        // Title
        ctx.method_27534(field_22793,
                class_2561.method_43470("StreamerConfigs"),
                cx, iconY + iconSize + 14, C_TEXT);

        // Body paragraph — wrapped to the body width, each line centred
        String body = "Connects your Twitch channel to Minecraft: chat commands, follow alerts, and live stream data — processed entirely on your client. Your credentials never leave this machine.";

        // Wraps to cardW - 48, leaving 24 px on each side; the line count depends on the font and
        // the card width.
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(body), bodyW);
        int lineY = bodyStartY;
        for (class_5481 line : lines) {
            ctx.method_35719(field_22793, line, cx, lineY, C_SUB);
            lineY += lineH;
        }

        // Privacy note
        ctx.method_27534(field_22793,
                class_2561.method_43470("Credentials stored locally · never sent to the server"),
                cx, btnY - 14, C_MUTED);
    }

    private void drawButton(class_332 ctx) {
        // Uses the position stored by the most recent render, not a live mouse query.
        boolean hover = isOver(mx, my, btnX, btnY, btnW, btnH);
        ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH,
                hover ? 0xFF1D2947 : 0xFF161269);
        ctx.method_25294(btnX,         btnY,           btnX + 3,          btnY + btnH,    C_ACCENT);
        ctx.method_25294(btnX,         btnY + btnH - 1, btnX + btnW,     btnY + btnH,    C_BORDER);

        // Assumes an 8 px text height: with btnH 26, the label sits (26 - 8) / 2 = 9 px below the
        // button top.
        ctx.method_27534(field_22793,
                class_2561.method_43470("Get Started"),
                btnX + btnW / 2,
                btnY + (btnH - 8) / 2,
                hover ? C_TEXT : C_SUB);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 reaches the hit test; other buttons and misses fall through to the
        // superclass.
        if (click.method_74245() == 0) {
            // Coordinates are truncated to int to match the integer bounds isOver compares
            // against.
            int x = (int) click.comp_4798(), y = (int) click.comp_4799();
            if (isOver(x, y, btnX, btnY, btnW, btnH)) {
                // Replaces this screen with a newly created StreamerConfigsScreen on each click.
                field_22787.method_1507(new StreamerConfigsScreen());
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // When method_74231 is true for the input, method_25419 closes the screen and the key is
        // consumed.
        if (input.method_74231()) { method_25419(); return true; }
        return super.method_25404(input);
    }

    /** The welcome screen does not pause the game. */
    @Override public boolean method_25421() { return false; }

    /**
     * Half-open bounds: the left and top edges are inside, while x + w and y + h are outside,
     * matching the extents of the filled rectangle.
     */
    private static boolean isOver(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }
}
