/*
 * Wraps one AppDetails together with a Bitmap that is attached later, and forwards the title, app
 * id and first image URL to the wrapped app.
 */
package com.ironsource.hoolappapis.objects;

import android.graphics.Bitmap;

public final class ThumbnailItem {
    private AppDetails app;
    private Bitmap bitmap;

    public ThumbnailItem(AppDetails appDetails) {
        this.app = appDetails;
    }

    public final AppDetails getApp() {
        return app;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final String getTitle() {
        return this.app.getTitle();
    }

    public final String getAppId() {
        return this.app.getAppId();
    }

    public final String getImageUrl() {
        // Needs the app to have at least one image; only the URL at index 0 is used.
        return app.getImages()[0].getUrl();
    }
}
