/*
 * Holds the single client-side copy of per-player settings, which applySync overwrites field by
 * field; nothing here touches disk, so values start from the field defaults on each launch until a
 * sync arrives.
 */
package dev.branotor.streamerconfigs.config;

/**
 * Client-side mirror of the server-synced player settings.
 * No local persistence.
 */
public final class LocalPlayerSettings {

    public String  iconId                = "none";
    public int     colorRgb              = 0xFFFFFF;
    public boolean streamerLive          = false;
    public boolean shortPrefix           = false;
    public boolean joinMessageEnabled    = true;
    public String  followAlertMode       = "BOTH";
    public boolean separateChatIconFont  = true;

    private static final LocalPlayerSettings INSTANCE = new LocalPlayerSettings();
    private LocalPlayerSettings() {}
    public static LocalPlayerSettings get() { return INSTANCE; }

    /** Overwrites the local mirror with settings received from the server. */
    public static void applySync(String iconId, int colorRgb, boolean streamerLive,
            String alertMode, boolean shortPrefix, boolean welcomeEnabled,
            boolean separateChatIconFont) {
        // Null strings fall back to the same defaults as the field initializers, keeping iconId
        // and followAlertMode non-null for readers.
        INSTANCE.iconId               = iconId != null ? iconId : "none";
        INSTANCE.colorRgb             = colorRgb;
        INSTANCE.streamerLive         = streamerLive;
        INSTANCE.followAlertMode      = alertMode != null ? alertMode : "BOTH";
        INSTANCE.shortPrefix          = shortPrefix;
        // The welcomeEnabled argument is stored in joinMessageEnabled.
        INSTANCE.joinMessageEnabled   = welcomeEnabled;
        INSTANCE.separateChatIconFont = separateChatIconFont;
    }
}
