/*
 * Builds a centred settings card, sized in init, and creates every text field and button for all
 * three tabs at once; showTab and a per-frame tab check then decide which are drawn and clickable.
 * Buttons are plain records in one list that render draws and mouseClicked hit-tests, so the list
 * order decides which button wins a click. Twitch edits reach LocalTwitchConfig only through Save.
 * Player edits change LocalPlayerSettings in place and queue a send through ConfigPacketClient,
 * while client edits save LocalClientSettings at once. Server corrections arrive through the
 * static onServerCorrection, which writes into the open screen's fields while the
 * applyingServerValues flag is set.
 */
package dev.branotor.streamerconfigs.gui;

import dev.branotor.streamerconfigs.client.TwitchSetupDraft;
import dev.branotor.streamerconfigs.config.LocalClientSettings;
import dev.branotor.streamerconfigs.config.LocalPlayerSettings;
import dev.branotor.streamerconfigs.config.LocalTwitchConfig;
import dev.branotor.streamerconfigs.network.ConfigPacketClient;
import dev.branotor.streamerconfigs.twitch.ClientTwitchIntegration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * The settings GUI: one card with three tabs.
 *
 *   Twitch  local credentials (from the draft, else the saved config), command toggles, status
 *   Player  the server-synced player settings; each change is queued for a debounced send
 *   Client  the client-only settings; each change is saved at once
 */
public class StreamerConfigsScreen extends class_437 {

    // ── Constants ──────────────────────────────────────────────────────────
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
    private static final int C_ERROR    = 0xFFFF6B6B;

    /**
     * Upper bounds for the card; init also shrinks it to the window size less MARGIN.
     */
    private static final int MAX_CARD_W = 400;
    private static final int MAX_CARD_H = 230;
    private static final int MARGIN     = 12;
    private static final int PAD        = 12;
    private static final int BTN_H      = 14;
    private static final int FIELD_H    = 14;

    /**
     * Cycle order for the follow-alert button; a value not in this array gives indexOf -1, so the
     * next press lands on NONE.
     */
    private static final String[] ALERT_MODES = {"NONE", "PERSONAL", "GLOBAL", "BOTH"};

    /**
     * The label is also the tab button's text, and drawButton compares the two to mark the
     * selected tab, so labels must stay distinct.
     */
    private enum Tab { TWITCH("Twitch"), PLAYER("Player"), CLIENT("Client");
        final String label;
        Tab(String label) { this.label = label; }
    }

    /** A drawn button of one tab (null: every tab); its label is read on each frame. */
    private record Button(Tab tab, int x, int y, int w, Supplier<String> label, Runnable action) {}

    // ── State ──────────────────────────────────────────────────────────────
    private final TwitchSetupDraft draft;
    /**
     * Survives a re-init such as a resize, since init never resets it.
     */
    private Tab tab = Tab.TWITCH;
    /**
     * Cleared and refilled on each init, so a resize does not duplicate buttons.
     */
    private final List<Button> buttons = new ArrayList<>();
    /** Save errors or the token check's answer, listed at the bottom of the Twitch tab. */
    private List<String> messages = List.of();
    private int messageColor = C_SUB;
    /**
     * Pending value of the enabled switch; it reaches LocalTwitchConfig only through Save, so
     * toggling without saving stores nothing.
     */
    private boolean twitchEnabled;
    private String colorError = "";
    /**
     * Set only by onServerCorrection and never cleared, so it stays for the life of this screen
     * instance.
     */
    private String playerNotice = "";
    /** Set while the fields take the server's values, so that they queue no send of their own. */
    private boolean applyingServerValues;

    // ── Layout ─────────────────────────────────────────────────────────────
    private int cardW, cardH, cardX, cardY;
    private int left, colW;
    /**
     * Last mouse position from render, read by drawButton for hover.
     */
    private int mx, my;

    private class_342 channelField, botField, oauthField, clientIdField;
    private class_342 iconField, colorField;

    public StreamerConfigsScreen() {
        this(TwitchSetupDraft.empty(""));
    }

    public StreamerConfigsScreen(TwitchSetupDraft draft) {
        super(class_2561.method_43470("StreamerConfigs"));
        this.draft = draft;
    }

    @Override
    protected void method_25426() {
        // With a 320x200 window the card is min(400, 308) by min(230, 188), so 308x188, centred at
        // (6, 6).
        cardW = Math.min(MAX_CARD_W, field_22789 - MARGIN);
        cardH = Math.min(MAX_CARD_H, field_22790 - MARGIN);
        cardX = (field_22789 - cardW) / 2;
        cardY = (field_22790 - cardH) / 2;
        left  = cardX + PAD;
        // Two columns with PAD outside and between them; at cardW 400 each is (400 - 36) / 2 = 182
        // wide.
        colW  = (cardW - PAD * 3) / 2;
        buttons.clear();

        for (Tab t : Tab.values()) {
            // Tab buttons are 58 wide on a 62-pixel step, right-aligned; at cardX 0 and cardW 400
            // they start at 206, 268 and 330, so CLIENT ends at 388, flush with the right padding.
            int x = cardX + cardW - PAD - (Tab.values().length - t.ordinal()) * 62 + 4;
            // A null tab keeps the button on every tab; the action switches the tab and then
            // reapplies field visibility.
            buttons.add(new Button(null, x, cardY + 8, 58, () -> t.label, () -> {
                tab = t;
                showTab();
            }));
        }
        initTwitch();
        initPlayer();
        initClient();
        // Runs after all three tabs have built their fields, so the fields of the closed tabs are
        // hidden before the first frame.
        showTab();
    }

    private void initTwitch() {
        // Each field takes the draft's value unless it is blank, but the enabled switch always
        // starts from the saved config.
        LocalTwitchConfig cfg = LocalTwitchConfig.get();
        twitchEnabled = cfg.enabled;
        channelField  = field(column(0), cardY + 60, draftOr(draft.twitchChannelName(), cfg.twitchChannelName));
        botField      = field(column(1), cardY + 60, draftOr(draft.botUsername(), cfg.botUsername));
        oauthField    = field(column(0), cardY + 98, draftOr(draft.oauthToken(), cfg.oauthToken));
        clientIdField = field(column(1), cardY + 98, draftOr(draft.clientId(), cfg.clientId));

        // Three buttons with 4-pixel gaps across the padded width; at cardW 400, w = (400 - 24 -
        // 8) / 3 = 122.
        int w = (cardW - PAD * 2 - 8) / 3;
        buttons.add(new Button(Tab.TWITCH, left, cardY + 128, w,
                () -> "Enabled: " + onOff(twitchEnabled), () -> twitchEnabled = !twitchEnabled));
        buttons.add(commandToggle(left + w + 4, w, "highlight"));
        buttons.add(commandToggle(left + (w + 4) * 2, w, "firework"));

        // Four buttons now: at cardW 400, w = (400 - 24 - 12) / 4 = 91.
        w = (cardW - PAD * 2 - 12) / 4;
        buttons.add(new Button(Tab.TWITCH, left, cardY + 148, w, () -> "Save", this::saveTwitch));
        buttons.add(new Button(Tab.TWITCH, left + w + 4, cardY + 148, w, () -> "Check token", this::checkToken));
        // Only empties the fields; nothing is stored until Save, which treats four blank fields as
        // cleared credentials.
        buttons.add(new Button(Tab.TWITCH, left + (w + 4) * 2, cardY + 148, w, () -> "Clear", () -> {
            for (class_342 f : twitchFields()) f.method_1852("");
        }));
        buttons.add(new Button(Tab.TWITCH, left + (w + 4) * 3, cardY + 148, w, () -> "Refresh",
                ClientTwitchIntegration::refreshLiveStatusAsync));
    }

    /**
     * Label and action both read the command state from ClientTwitchIntegration on demand, so the
     * button always shows the current state, and toggling goes straight to the integration rather
     * than waiting for Save.
     */
    private Button commandToggle(int x, int w, String command) {
        return new Button(Tab.TWITCH, x, cardY + 128, w,
                () -> "!" + command + ": " + onOff(ClientTwitchIntegration.isCommandEnabled(command)),
                () -> ClientTwitchIntegration.setCommandEnabled(command, !ClientTwitchIntegration.isCommandEnabled(command)));
    }

    /**
     * These controls change the shared LocalPlayerSettings instance in place, and each change
     * queues a send of the whole settings set.
     */
    private void initPlayer() {
        LocalPlayerSettings s = LocalPlayerSettings.get();
        iconField  = field(column(0), cardY + 40, s.iconId);
        // Shown as # and six uppercase hex digits, e.g. 0x00FF80 becomes #00FF80.
        colorField = field(column(1), cardY + 40, String.format("#%06X", s.colorRgb));
        iconField.method_1863(text -> {
            // Without this early return, text set by onServerCorrection would be queued straight
            // back to the server.
            if (applyingServerValues) return;
            s.iconId = text.trim();
            queuePlayerSettings();
        });
        colorField.method_1863(text -> {
            if (applyingServerValues) return;
            // Invalid text leaves the stored colour unchanged and only shows the error; nothing is
            // queued until the field holds a full #RRGGBB.
            Integer rgb = parseHexColor(text.trim());
            colorError = rgb == null ? "Use #RRGGBB." : "";
            if (rgb != null) {
                s.colorRgb = rgb;
                queuePlayerSettings();
            }
        });

        playerToggle(0, 0, () -> "Stream live: " + onOff(s.streamerLive), () -> s.streamerLive = !s.streamerLive);
        playerToggle(1, 0, () -> "Short prefix: " + onOff(s.shortPrefix), () -> s.shortPrefix = !s.shortPrefix);
        playerToggle(0, 1, () -> "Welcome message: " + onOff(s.joinMessageEnabled),
                () -> s.joinMessageEnabled = !s.joinMessageEnabled);
        // Cycles NONE, PERSONAL, GLOBAL, BOTH and wraps back to NONE through the modulo.
        playerToggle(1, 1, () -> "Follow alerts: " + s.followAlertMode,
                () -> s.followAlertMode = ALERT_MODES[(List.of(ALERT_MODES).indexOf(s.followAlertMode) + 1) % ALERT_MODES.length]);
        playerToggle(0, 2, () -> "Separate chat icon font: " + onOff(s.separateChatIconFont),
                () -> s.separateChatIconFont = !s.separateChatIconFont);
    }

    /**
     * Two-column grid, 18 pixels per row from cardY + 72; each press runs the change first, so the
     * queued send carries the new value.
     */
    private void playerToggle(int col, int row, Supplier<String> label, Runnable change) {
        buttons.add(new Button(Tab.PLAYER, column(col), cardY + 72 + row * 18, colW, label, () -> {
            change.run();
            queuePlayerSettings();
        }));
    }

    private void initClient() {
        LocalClientSettings cs = LocalClientSettings.get();
        // Steps 0 to 10 and wraps: 10 + 1 = 11, and 11 % 11 = 0.
        clientToggle(0, 0, () -> "Blur intensity: " + cs.blurIntensity, () -> cs.blurIntensity = (cs.blurIntensity + 1) % 11);
        clientToggle(1, 0, () -> "Welcome screen: " + cs.welcomeMode.label,
                () -> cs.welcomeMode = next(LocalClientSettings.WelcomeMode.values(), cs.welcomeMode));
        clientToggle(0, 1, () -> "Emoji picker: " + onOff(cs.emojiPickerEnabled), () -> cs.emojiPickerEnabled = !cs.emojiPickerEnabled);
        clientToggle(1, 1, () -> "Emoji suggestions: " + onOff(cs.emojiSuggestionsEnabled),
                () -> cs.emojiSuggestionsEnabled = !cs.emojiSuggestionsEnabled);
        clientToggle(0, 2, () -> "Compat HUD: " + cs.compatHudMode.label,
                () -> cs.compatHudMode = next(LocalClientSettings.CompatHudMode.values(), cs.compatHudMode));
    }

    /**
     * Same grid as playerToggle but from cardY + 40, and each press writes LocalClientSettings to
     * disk instead of sending anything.
     */
    private void clientToggle(int col, int row, Supplier<String> label, Runnable change) {
        buttons.add(new Button(Tab.CLIENT, column(col), cardY + 40 + row * 18, colW, label, () -> {
            change.run();
            LocalClientSettings.save();
        }));
    }

    /**
     * Column 0 starts at left and column 1 at left + colW + PAD; with left 12 and colW 182 that is
     * 206.
     */
    private int column(int col) {
        return left + col * (colW + PAD);
    }

    /**
     * Every field is colW wide and FIELD_H high with a 64-character limit; method_37063 registers
     * it with the screen and returns it.
     */
    private class_342 field(int x, int y, String text) {
        class_342 f = new class_342(field_22793, x, y, colW, FIELD_H, class_2561.method_43473());
        f.method_1880(64);
        f.method_1852(text);
        return method_37063(f);
    }

    /**
     * List.of rejects null elements, so this may only be called after initTwitch has created all
     * four fields.
     */
    private List<class_342> twitchFields() {
        return List.of(channelField, botField, oauthField, clientIdField);
    }

    /** Only the open tab's fields are drawn and take clicks. */
    private void showTab() {
        // Visibility and activity are set together, so a hidden field neither draws nor takes
        // input.
        for (class_342 f : twitchFields()) f.field_22764 = f.field_22763 = tab == Tab.TWITCH;
        for (class_342 f : List.of(iconField, colorField)) f.field_22764 = f.field_22763 = tab == Tab.PLAYER;
        // Drops focus so that no field hidden by the switch stays focused.
        method_25395(null);
    }

    // ── Actions ────────────────────────────────────────────────────────────

    /**
     * Stores valid credentials, or four blank fields (cleared credentials), then restarts the
     * integration off the client thread, since building the Twitch client blocks while Twitch
     * cannot be reached.
     */
    private void saveTwitch() {
        String channel = channelField.method_1882().trim();
        String bot     = botField.method_1882().trim();
        String oauth   = oauthField.method_1882().trim();
        String id      = clientIdField.method_1882().trim();
        // The joined text is empty only when all four trimmed fields are blank; validation errors
        // are then ignored and the blanks are stored.
        boolean cleared = (channel + bot + oauth + id).isEmpty();
        List<String> errors = TwitchInputValidator.all(channel, bot, oauth, id);
        if (!cleared && !errors.isEmpty()) {
            showMessages(errors, C_ERROR);
            return;
        }
        LocalTwitchConfig cfg = LocalTwitchConfig.get();
        cfg.twitchChannelName = channel;
        cfg.botUsername       = bot;
        cfg.oauthToken        = oauth;
        cfg.clientId          = id;
        // The switch is stored even when the credentials are cleared.
        cfg.enabled           = twitchEnabled;
        LocalTwitchConfig.save();
        showMessages(List.of(cleared ? "Credentials cleared." : "Saved."), C_SUB);
        // The message is set before the restart finishes, so "Saved." says nothing about whether
        // the connection works; shutdown runs before startIfConfigured so the old integration
        // stops before a new one starts.
        CompletableFuture.runAsync(() -> {
            ClientTwitchIntegration.shutdown();
            ClientTwitchIntegration.startIfConfigured();
        });
    }

    private void checkToken() {
        // Shown at once; the answer later replaces this line.
        showMessages(List.of("Checking token..."), C_SUB);
        // The update is passed to field_22787.execute so that the screen's state changes on the
        // client thread; a null login counts as rejected.
        ClientTwitchIntegration.validateOAuthToken(oauthField.method_1882().trim())
                .thenAccept(login -> field_22787.execute(() -> showMessages(
                        List.of(login != null ? "Token valid for " + login + "." : "Token rejected."),
                        login != null ? C_SUB : C_ERROR)));
    }

    /**
     * Replaces the list rather than appending, so only the latest result is listed.
     */
    private void showMessages(List<String> lines, int color) {
        messages = lines;
        messageColor = color;
    }

    /**
     * Reads every value fresh from LocalPlayerSettings and sends all of them, not just the changed
     * one; the argument order must match queueSettingsSend's parameters.
     */
    private void queuePlayerSettings() {
        LocalPlayerSettings s = LocalPlayerSettings.get();
        ConfigPacketClient.queueSettingsSend(s.iconId, s.colorRgb, s.streamerLive, s.shortPrefix,
                s.joinMessageEnabled, s.followAlertMode, s.separateChatIconFont);
    }

    /**
     * Shows the server's values in the open screen's fields; the other controls read the synced
     * LocalPlayerSettings on each frame. Does nothing while no settings screen is open.
     */
    public static void onServerCorrection(String iconId, int colorRgb, boolean streamerLive, String alertMode,
                                          boolean shortPrefix, boolean welcomeEnabled, boolean separateChatFont,
                                          boolean iconWasCorrected) {
        // Any other screen, or none, returns here before any field is touched.
        if (!(class_310.method_1551().field_1755 instanceof StreamerConfigsScreen screen)) return;
        // Both method_1852 calls fire the change listeners, which return early while this flag is
        // true.
        screen.applyingServerValues = true;
        screen.iconField.method_1852(iconId);
        screen.colorField.method_1852(String.format("#%06X", colorRgb));
        // Cleared here because the colour listener that would reset it is skipped while the flag
        // is set.
        screen.colorError = "";
        screen.applyingServerValues = false;
        // Without a correction the notice keeps whatever text it had.
        if (iconWasCorrected) {
            screen.playerNotice = "The server changed your icon to \"" + iconId + "\".";
        }
    }

    // ── Render ─────────────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Stored because drawButton takes no mouse coordinates.
        mx = mouseX;
        my = mouseY;
        if (field_22787.field_1687 == null) {
            ctx.method_25296(0, 0, field_22789, field_22790, C_BG_TOP, C_BG_BOT);
        }
        // Outer fill, an inset fill one pixel in, then a one-pixel top edge and bottom edge; later
        // fills cover earlier ones, so this order gives the border.
        ctx.method_25294(cardX,     cardY,             cardX + cardW,     cardY + cardH,     C_CARD);
        ctx.method_25294(cardX + 1, cardY + 1,         cardX + cardW - 1, cardY + cardH - 1, C_CARD_IN);
        ctx.method_25294(cardX,     cardY,             cardX + cardW,     cardY + 1,         C_ACCENT_2);
        ctx.method_25294(cardX,     cardY + cardH - 1, cardX + cardW,     cardY + cardH,     C_BORDER);
        text(ctx, "StreamerConfigs", left, cardY + 11, C_TEXT);

        // Tab content is drawn first and super.method_25394 last, so the registered fields draw
        // over it.
        switch (tab) {
            case TWITCH -> drawTwitch(ctx);
            case PLAYER -> drawPlayer(ctx);
            case CLIENT -> text(ctx, "Saved on this machine only.", left, cardY + 28, C_MUTED);
        }
        for (Button b : buttons) {
            if (b.tab() == null || b.tab() == tab) drawButton(ctx, b);
        }
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void drawTwitch(class_332 ctx) {
        // The draft's banner, centred, two lines at most.
        int y = cardY + 28;
        // Wraps the banner to the card's inner width; the y check allows lines at cardY + 28 and
        // cardY + 38, so a third wrapped line and beyond are dropped.
        for (class_5481 line : field_22793.method_1728(class_2561.method_43470(draft.bannerMessage()), cardW - PAD * 2)) {
            if (y > cardY + 38) break;
            ctx.method_35719(field_22793, line, cardX + cardW / 2, y, C_MUTED);
            y += 10;
        }
        // Each label validates the current text on every frame, so errors appear while typing,
        // before Save.
        fieldLabel(ctx, channelField, "Channel", TwitchInputValidator.channel(channelField.method_1882()));
        fieldLabel(ctx, botField, "Bot username (optional)", TwitchInputValidator.bot(botField.method_1882()));
        fieldLabel(ctx, oauthField, "OAuth token", TwitchInputValidator.oauth(oauthField.method_1882()));
        fieldLabel(ctx, clientIdField, "Client ID", TwitchInputValidator.clientId(clientIdField.method_1882()));

        // "Not connected" takes precedence over live, and the viewer count shows only while live.
        String status = !ClientTwitchIntegration.isStarted() ? "Twitch: not connected"
                : ClientTwitchIntegration.isLive() ? "Twitch: live, " + ClientTwitchIntegration.getViewerCount() + " viewers"
                : "Twitch: connected, offline";
        if (!ClientTwitchIntegration.getLastFollower().isEmpty()) {
            status += " · last follower " + ClientTwitchIntegration.getLastFollower();
        }
        text(ctx, status, left, cardY + 168, C_SUB);
        // Messages stack 10 pixels apart from cardY + 180, and every message in the list is drawn.
        y = cardY + 180;
        for (String message : messages) {
            text(ctx, message, left, y, messageColor);
            y += 10;
        }
    }

    /**
     * The label sits 10 pixels above the field and the error 2 pixels below it; an ok result draws
     * only the label.
     */
    private void fieldLabel(class_332 ctx, class_342 f, String label, TwitchInputValidator.Result result) {
        text(ctx, label, f.method_46426(), f.method_46427() - 10, C_SUB);
        if (!result.ok()) text(ctx, result.error(), f.method_46426(), f.method_46427() + FIELD_H + 2, C_ERROR);
    }

    private void drawPlayer(class_332 ctx) {
        text(ctx, "Icon id", iconField.method_46426(), iconField.method_46427() - 10, C_SUB);
        text(ctx, "Colour", colorField.method_46426(), colorField.method_46427() - 10, C_SUB);
        text(ctx, colorError, colorField.method_46426(), colorField.method_46427() + FIELD_H + 2, C_ERROR);
        // As a switch expression with no default, it must list every status.
        String server = switch (CompatStatusHud.getStatus()) {
            case COMPATIBLE -> "Server: compatible, settings sync.";
            case INCOMPATIBLE -> "Server: no StreamerUtils server mod.";
            case NONE -> "Server: not checked yet.";
        };
        text(ctx, server, left, cardY + 130, C_SUB);
        text(ctx, playerNotice, left, cardY + 142, C_ACCENT);
    }

    private void drawButton(class_332 ctx, Button b) {
        boolean hover = isOver(mx, my, b.x(), b.y(), b.w(), BTN_H);
        // A shared button counts as selected when its label equals the open tab's label, which
        // picks out the open tab's button.
        boolean selected = b.tab() == null && b.label().get().equals(tab.label);
        // Selected takes precedence over hover for the fill.
        ctx.method_25294(b.x(), b.y(), b.x() + b.w(), b.y() + BTN_H,
                selected ? C_ACCENT_2 : hover ? 0xFF1D2947 : 0xFF161269);
        ctx.method_25294(b.x(), b.y(), b.x() + 2, b.y() + BTN_H, C_ACCENT);
        ctx.method_25294(b.x(), b.y() + BTN_H - 1, b.x() + b.w(), b.y() + BTN_H, C_BORDER);
        // Centred horizontally, and (14 - 8) / 2 = 3 pixels down so an 8-pixel line sits in the
        // middle of the button.
        ctx.method_27534(field_22793, class_2561.method_43470(b.label().get()),
                b.x() + b.w() / 2, b.y() + (BTN_H - 8) / 2, hover || selected ? C_TEXT : C_SUB);
    }

    private void text(class_332 ctx, String s, int x, int y, int color) {
        ctx.method_27535(field_22793, class_2561.method_43470(s), x, y, color);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 presses the drawn buttons. Other clicks, and clicks on fields, go to the parent.
        if (click.method_74245() == 0) {
            // Cut to int to match the buttons' int bounds.
            int x = (int) click.comp_4798(), y = (int) click.comp_4799();
            // Tested in list order; the first hit runs alone and the click is consumed, so the
            // parent never sees it.
            for (Button b : buttons) {
                if ((b.tab() == null || b.tab() == tab) && isOver(x, y, b.x(), b.y(), b.w(), BTN_H)) {
                    b.action().run();
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    /** The settings screen does not pause the game. */
    @Override public boolean method_25421() { return false; }

    // ── Helpers ────────────────────────────────────────────────────────────

    /** A blank draft value shows the saved one. */
    private static String draftOr(String draftValue, String saved) {
        return draftValue.isBlank() ? saved : draftValue;
    }

    /** Exactly "#RRGGBB", or null. */
    private static Integer parseHexColor(String s) {
        // Either case of hex digit passes: "#abcdef" parses to 0xABCDEF, while "abcdef" or "#abc"
        // gives null.
        if (!s.matches("#[0-9a-fA-F]{6}")) return null;
        // Six hex digits never exceed 0xFFFFFF, so parseInt cannot overflow here.
        return Integer.parseInt(s.substring(1), 16);
    }

    private static <E extends Enum<E>> E next(E[] values, E current) {
        // Wraps from the last constant to the first, e.g. ordinal 2 of 3 gives (2 + 1) % 3 = 0.
        return values[(current.ordinal() + 1) % values.length];
    }

    private static String onOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    /**
     * Half-open bounds: the right and bottom edges are outside.
     */
    private static boolean isOver(int px, int py, int x, int y, int w, int h) {
        // A 58-wide button at x 206 takes clicks from 206 through 263 but not at 264.
        return px >= x && px < x + w && py >= y && py < y + h;
    }
}
