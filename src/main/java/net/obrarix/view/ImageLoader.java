/*
 * A single static call either clears the view for an empty URL or builds one Picasso request that
 * resizes to the view, then scales, fades and falls back according to the flags.
 */
package net.obrarix.view;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads a card image from its URL into an image view. Logos are shown whole, other images fill
 * the view.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(String url, ImageView view, boolean fade, boolean isLogo, Integer placeholderRes) {
        // For a null or empty URL, any pending request is cancelled so an older load can't land on
        // a reused view later; the view then shows the placeholder or nothing.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(view.getContext()).cancelRequest(view);
            if (placeholderRes != null) {
                view.setImageResource(placeholderRes);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        // fit() scales the image to the view's measured size.
        RequestCreator request = Picasso.with(view.getContext()).load(url).fit();
        request = isLogo ? request.centerInside() : request.centerCrop();
        if (!fade) {
            request = request.noFade();
        }
        if (placeholderRes != null) {
            // The same resource shows during loading and after a failed load.
            request = request.placeholder(placeholderRes).error(placeholderRes);
        }
        request.into(view);
    }
}
