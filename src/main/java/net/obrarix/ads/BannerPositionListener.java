/*
 * Chooses which container receives the main-screen banner once the app's tag manager container is
 * ready, reading the position from the "main_screen_banner_position" value.
 */
package net.obrarix.ads;

import net.obrarix.app.AudikoApp;

final class BannerPositionListener
        implements AudikoApp.AppContainerListener {

    private final AdManager adManager;

    private BannerPositionListener(AdManager adManager) {
        this.adManager = adManager;
    }

    public static AudikoApp.AppContainerListener create(AdManager adManager) {
        return new BannerPositionListener(adManager);
    }

    @Override
    public void onContainerReady(com.google.android.gms.tagmanager.Container container) {
        final String position = container.getString("main_screen_banner_position");
        // A missing value loads no banner at all, while any unrecognised value falls through to
        // the bottom container.
        if (position != null) {
            switch (position) {
                case "random":
                    // Gives top and bottom an even chance; loadBannerInto ignores the choice if
                    // that container is null.
                    adManager.loadBannerInto(
                            Math.random() < 0.5
                                    ? adManager.topBannerContainer
                                    : adManager.bottomBannerContainer);
                    break;
                case "top":
                    adManager.loadBannerInto(adManager.topBannerContainer);
                    break;
                case "bottom":
                default:
                    adManager.loadBannerInto(adManager.bottomBannerContainer);
                    break;
            }
        }
    }

}
