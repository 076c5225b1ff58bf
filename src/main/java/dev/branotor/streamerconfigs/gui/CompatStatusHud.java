/*
 * Draws a timed, sliding notice about server compatibility on the HUD. show records the status and
 * a six-second window, and dismiss clears it. The callback added by register reads those volatile
 * fields every frame and picks the plenary toast or the compact badge from
 * LocalClientSettings.compatHudMode. Both styles use getSlideRatio for the entry and exit motion
 * and drawProgressBar for the countdown bar. register must be called for anything to appear, and
 * each call to show restarts the window.
 */
package dev.branotor.streamerconfigs.gui;

import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.mixin.ClientPlayNetworkHandlerAccessor;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * HUD overlay that shows streamer-tools server compatibility status.
 *
 * <p>Styles (controlled by {@link LocalClientSettings#compatHudMode}):</p>
 * <ul>
 *   <li>{@link LocalClientSettings.CompatHudMode#PLENARY} — large toast, bottom-centre</li>
 *   <li>{@link LocalClientSettings.CompatHudMode#COMPACT} — small corner badge</li>
 *   <li>{@link LocalClientSettings.CompatHudMode#NONE}    — disabled</li>
 * </ul>
 */
public final class CompatStatusHud {

    // ── Palette ─────────────────────────────────────────────────────────────
    private static final int C_CARD     = 0xFF0F1520;
    private static final int C_CARD_2   = 0xFF151C2B;
    private static final int C_BORDER_S = 0xFF3C3F46;
    private static final int C_TEXT     = 0xFFF6FBFE;
    private static final int C_MUTED    = 0xFF499EF6;
    private static final int C_SUCCESS  = 0xFF27F9FE;
    private static final int C_ERROR    = 0xFFFF6B6B;
    private static final int C_BRAND    = 0xFF2060B6;

    // ── Plenary layout ──────────────────────────────────────────────────────
    private static final int  MIN_TOAST_W     = 200;
    private static final int  PLENARY_H       = 38;
    private static final int  PAD_START        = 9;   // icon x offset past the left accent strip
    private static final int  ICON_TEXT_GAP    = 4;
    private static final int  PAD_END          = 12;
    private static final int  BOTTOM_GAP       = 30;  // px above the bottom screen edge

    // ── Compact layout ──────────────────────────────────────────────────────
    private static final int  COMPACT_W              = 160;
    private static final int  COMPACT_H              = 32;
    /**
     * Default badge Y, used when secure chat is enforced or when there is no network handler; see
     * isUnsecureServer.
     */
    private static final int  COMPACT_TOP_OFFSET     = 36;
    /** Y offset used when the server does not enforce secure chat. */
    private static final int  COMPACT_TOP_OFFSET_UNSECURE = 57;
    private static final int  COMPACT_PAD_X          = 6;

    // ── Timing ──────────────────────────────────────────────────────────────
    private static final long SHOW_MS  = 6_000L;
    /**
     * Length of the slide-in at the start and the slide-out at the end of the SHOW_MS window; with
     * 6000 ms the notice stays still from 280 ms to 5720 ms.
     */
    private static final long SLIDE_MS = 280L;

    // ── State ───────────────────────────────────────────────────────────────
    public enum Status { NONE, COMPATIBLE, INCOMPATIBLE }

    /**
     * Shared between callers of show/dismiss and the render callback; volatile so each frame sees
     * the latest writes, though the three fields are written one after another.
     */
    private static volatile Status currentStatus = Status.NONE;
    private static volatile long   showStarted   = 0L;
    /**
     * Absolute end time in epoch milliseconds; render hides the overlay once now passes it, and
     * dismiss sets it to 0 so it is already past.
     */
    private static volatile long   showUntil      = 0L;

    private CompatStatusHud() {}

    public static void register() {
        // The tick counter argument is ignored; all timing comes from the wall clock.
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> render(ctx));
    }

    /**
     * Calling again while a notice is showing restarts both the slide-in and the 6 s countdown
     * with the new status.
     */
    public static void show(boolean compatible) {
        currentStatus = compatible ? Status.COMPATIBLE : Status.INCOMPATIBLE;
        showStarted   = System.currentTimeMillis();
        showUntil     = showStarted + SHOW_MS;
    }

    /**
     * showStarted is left as is; it only matters while now is before showUntil, which is no longer
     * true after this.
     */
    public static void dismiss() {
        currentStatus = Status.NONE;
        showUntil     = 0L;
    }

    public static Status getStatus()       { return currentStatus; }
    public static boolean isCompatible()   { return currentStatus == Status.COMPATIBLE; }

    // ── Render ──────────────────────────────────────────────────────────────

    private static void render(class_332 ctx) {
        if (currentStatus == Status.NONE) return;

        LocalClientSettings settings = LocalClientSettings.get();
        LocalClientSettings.CompatHudMode mode = settings.compatHudMode;
        // A null mode is treated the same as NONE, so nothing is drawn.
        if (mode == null || mode == LocalClientSettings.CompatHudMode.NONE) return;

        class_310 mc = class_310.method_1551();
        // Skips drawing when there is no client instance or when mc.field_1690.field_1842 is set.
        if (mc == null || mc.field_1690.field_1842) return;

        long now = System.currentTimeMillis();
        // Expiry is checked here rather than by clearing currentStatus, so getStatus still reports
        // the last status after the notice has gone.
        if (now > showUntil) return;

        boolean compat     = currentStatus == Status.COMPATIBLE;
        int     accent     = compat ? C_SUCCESS : C_ERROR;
        String  icon       = compat ? "\u2714" : "\u2718"; // ✔ / ✘

        // Only PLENARY and COMPACT draw; NONE was already filtered out above.
        switch (mode) {
            case PLENARY -> renderPlenary(ctx, mc, now, compat, accent, icon);
            case COMPACT -> renderCompact(ctx, mc, now, compat, accent, icon);
            default -> { }
        }
    }

    // ── Slide in/out ratio (1.0 = fully visible, 0.0 = hidden) ─────────────

    private static float getSlideRatio(long now) {
        // elapsed is tested first, so if SHOW_MS were ever shorter than twice SLIDE_MS the
        // slide-in branch would take priority.
        long elapsed   = now - showStarted;
        long remaining = showUntil - now;

        if (elapsed < SLIDE_MS) {
            float t = (float) elapsed / SLIDE_MS;
            // Example: 140 ms in gives t = 0.5 and a ratio of 1 - 0.125 = 0.875, so the notice
            // moves fast at first and then settles.
            return 1f - (1f - t) * (1f - t) * (1f - t); // ease-out cubic
        }
        if (remaining < SLIDE_MS) {
            float t = (float) remaining / SLIDE_MS;
            // Example: 140 ms left gives t = 0.5 and a ratio of 0.125, so the exit starts slowly
            // and then speeds up.
            return t * t * t; // ease-in cubic
        }
        return 1f;
    }

    // ── Plenary style ────────────────────────────────────────────────────────

    private static void renderPlenary(class_332 ctx, class_310 mc, long now,
                                      boolean compat, int accent, String icon) {
        class_327 font = mc.field_1772;

        String line1 = compat ? "Compatible server detected" : "No StreamerUtils server mod";
        String line2 = compat
                ? "StreamerConfigs features are fully available."
                : "Join a server with the server-side mod installed.";

        int iconW    = font.method_1727(icon);
        int line1W   = font.method_1727(line1);
        int line2W   = font.method_1727(line2);
        int textW    = Math.max(line1W, line2W);
        // The sum follows the drawn parts: 1 px border, 3 px left strip, PAD_START, icon, gap, the
        // wider text line, PAD_END and the right border. Narrower content still gets 200 px.
        int toastW   = Math.max(MIN_TOAST_W,
                1 + 3 + PAD_START + iconW + ICON_TEXT_GAP + textW + PAD_END + 1);

        float slideRatio = getSlideRatio(now);
        // At ratio 0 the offset is 68 px (38 + 30), which puts the toast's top at sh, just below
        // the screen; at ratio 1 it is 0.
        int   slideOff   = (int) ((1f - slideRatio) * (PLENARY_H + BOTTOM_GAP));

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // If toastW exceeds the screen width, x goes negative and the toast overflows both sides
        // equally.
        int x  = (sw - toastW) / 2;
        int y  = sh - BOTTOM_GAP - PLENARY_H + slideOff;

        // Card background
        ctx.method_25294(x,              y,              x + toastW,  y + PLENARY_H,        C_CARD);
        // Inset by 1 px so the first fill shows as a 1 px frame around this inner colour.
        ctx.method_25294(x + 1,          y + 1,          x + toastW - 1, y + PLENARY_H - 1, C_CARD_2);
        // Accent top edge (2 px)
        ctx.method_25294(x, y, x + toastW, y + 2, accent);
        // Border bottom
        ctx.method_25294(x, y + PLENARY_H - 1, x + toastW, y + PLENARY_H, C_BORDER_S);
        // Left accent strip
        ctx.method_25294(x + 1, y + 2, x + 4, y + PLENARY_H - 1, accent);

        // Icon
        int ix = x + 1 + 3 + PAD_START;
        // Centres the icon vertically in the 38 px card, while the two text lines below use fixed
        // offsets of 5 and 17.
        int iy = y + (PLENARY_H - font.field_2000) / 2;
        ctx.method_27535(font, class_2561.method_43470(icon), ix, iy, accent);

        // Text lines
        int tx = ix + iconW + ICON_TEXT_GAP;
        ctx.method_27535(font, class_2561.method_43470(line1), tx, y + 5,  accent);
        ctx.method_27535(font, class_2561.method_43470(line2), tx, y + 17, C_MUTED);

        // Progress bar at bottom
        drawProgressBar(ctx, x, y, toastW, PLENARY_H, now);
    }

    // ── Compact style ────────────────────────────────────────────────────────

    private static void renderCompact(class_332 ctx, class_310 mc, long now,
                                      boolean compat, int accent, String icon) {
        class_327 font = mc.field_1772;
        String line = compat ? "Server compatible" : "No server support";

        float slideRatio = getSlideRatio(now);
        // This style slides sideways: at ratio 0 the offset is 168 px, which places the left edge
        // 8 px past the right screen edge.
        int   slideOff   = (int) ((1f - slideRatio) * (COMPACT_W + 8));

        int sw = mc.method_22683().method_4486();
        int x  = sw - COMPACT_W + slideOff;
        // The badge moves down to 57 instead of 36 when isUnsecureServer reports that secure chat
        // is not enforced.
        int y  = isUnsecureServer(mc) ? COMPACT_TOP_OFFSET_UNSECURE : COMPACT_TOP_OFFSET;

        // Card background
        ctx.method_25294(x,              y,              x + COMPACT_W, y + COMPACT_H,        C_CARD);
        ctx.method_25294(x + 1,          y + 1,          x + COMPACT_W - 1, y + COMPACT_H - 1, C_CARD_2);
        // Top accent bar (2 px)
        ctx.method_25294(x,              y,              x + COMPACT_W, y + 2,                accent);
        // Bottom border
        ctx.method_25294(x,              y + COMPACT_H - 1, x + COMPACT_W, y + COMPACT_H,    C_BORDER_S);
        // Left accent
        ctx.method_25294(x, y + 2, x + 3, y + COMPACT_H - 1, accent);

        // Icon + text vertically centred in the card
        int iconW = font.method_1727(icon);
        // Text starts after the 3 px left accent plus COMPACT_PAD_X; the label width is not
        // measured, so it has to fit the fixed 160 px card.
        int tx    = x + 3 + COMPACT_PAD_X;
        int ty    = y + (COMPACT_H - font.field_2000) / 2;

        ctx.method_27535(font, class_2561.method_43470(icon), tx,                 ty, accent);
        // A fixed 4 px gap separates the icon from the label.
        ctx.method_27535(font, class_2561.method_43470(line), tx + iconW + 4,   ty, C_TEXT);

        // Progress bar at bottom
        drawProgressBar(ctx, x, y, COMPACT_W, COMPACT_H, now);
    }

    // ── Shared progress bar ─────────────────────────────────────────────────

    private static void drawProgressBar(class_332 ctx, int x, int y, int width, int height, long now) {
        // Clamped at 0 so a frame after showUntil cannot produce a negative width.
        long  remaining = Math.max(0L, showUntil - now);
        int   barMaxW   = width - 8;
        // Fraction of the 6 s still left, so the bar shrinks from full to empty. Example: width
        // 200 gives barMaxW 192; with 3000 ms left, progress is 0.5 and barW is 96.
        float progress  = Math.min(1f, (float) remaining / SHOW_MS);
        int   barW      = (int) (progress * barMaxW);

        // Near the end, progress * barMaxW drops below 1, so barW truncates to 0 and nothing is
        // drawn.
        if (barW > 0) {
            // A 2 px bar just above the bottom border, in C_BRAND's colour with partial alpha
            // instead of full.
            ctx.method_25294(x + 4, y + height - 3, x + 4 + barW, y + height - 1, 0x992060B6);
        }
    }

    // ── Server security check ─────────────────────────────────────────────────

    private static boolean isUnsecureServer(class_310 mc) {
        // Without a network handler the badge keeps the default offset.
        if (mc.method_1562() == null) return false;
        // The cast only succeeds if the object returned by method_1562 implements
        // ClientPlayNetworkHandlerAccessor.
        return !((ClientPlayNetworkHandlerAccessor) mc.method_1562()).streamerconfigs$isSecureChatEnforced();
    }
}
