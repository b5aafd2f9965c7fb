/*
 * Picasso callback for the wallpaper image load. On success it schedules WallpaperScrollRunnable
 * for the scroll view through DensityUtils.runOnLayout, then loads the same URL again into the
 * wallpaper view, passing the view's current drawable to the request. On failure it shows a
 * network error toast through the activity's handler.
 */
package net.obrarix.ui;

import android.view.Display;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.obrarix.R;
import net.obrarix.helper.DensityUtils;

final class WallpaperLoadCallback implements Callback {

    final WallpaperActivity activity;
    final Display display;
    final String imageUrl;

    WallpaperLoadCallback(WallpaperActivity activity, Display display, String imageUrl) {
        this.activity = activity;
        this.display = display;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onSuccess() {
        DensityUtils.runOnLayout(activity.scrollView, WallpaperScrollRunnable.create(this, display));

        Picasso
                .with(activity)
                .load(imageUrl)
                .placeholder(activity.wallpaperView.getDrawable())
                .into(activity.wallpaperView);
    }

    @Override
    public final void onError() {
        ToastHelper.showResource(activity, R.string.error_network, activity.handler);
    }
}
