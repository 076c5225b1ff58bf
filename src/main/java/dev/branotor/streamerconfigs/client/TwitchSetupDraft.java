/*
 * Immutable values for the Twitch settings screen plus a banner line; empty() gives blank fields
 * with only the banner.
 */
package dev.branotor.streamerconfigs.client;

public record TwitchSetupDraft(
        String twitchChannelName,
        String botUsername,
        String oauthToken,
        String clientId,
        String bannerMessage
) {
    public static TwitchSetupDraft empty(String bannerMessage) {
        return new TwitchSetupDraft("", "", "", "", bannerMessage);
    }
}
