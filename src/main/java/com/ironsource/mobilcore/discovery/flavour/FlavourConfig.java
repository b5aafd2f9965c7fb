package com.ironsource.mobilcore.discovery.flavour;

import com.ironsource.mobilcore.discovery.utils.FeedTitles;

/**
 * Which kind of apps this build of the discovery is about (games, applications or all).
 */
public class FlavourConfig {

    public static final FlavourConfig instance = new FlavourConfig();

    public final Settings config = Settings.current;

    public static class Settings {

        /** The games flavour: the user-games store keeps games, search asks for games. */
        public static FeedTitles.AppType appType = FeedTitles.AppType.GAMES;

        public static final Settings current = new Settings();

        /** The category type sent with searches; null for all types. */
        public Integer getFlavourId() {
            return appType.getValue();
        }

        public void validate() {
            if (appType == null) {
                throw new IllegalStateException("No app type set for this flavour");
            }
        }
    }
}
