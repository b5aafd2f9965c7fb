/*
 * Builds a tappable button banner from server extras: a required title, plus either a url to open
 * or an action to broadcast with an optional sku. The view is built synchronously. When the url
 * starts with "http", the banner is only reported loaded after UrlResolutionTask follows its
 * redirects in the background and hands the final URL back through UrlResolutionListener. Other
 * urls and the action path report loaded at once. applyBannerUrl is the finishing step shared by
 * both url paths, and the listener, button and container fields carry state from loadBanner into
 * those later callbacks.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mopub.common.UrlAction;
import com.mopub.common.util.AsyncTasks;

import net.obrarix.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AdButton extends CustomEventBanner {

    /**
     * Created in loadBanner and later given its click listener by applyBannerUrl, which may run
     * after loadBanner has returned.
     */
    private Button mButton;
    /**
     * Kept so that the asynchronous resolution callbacks and the click handlers report to the same
     * listener that started the load.
     */
    private CustomEventBannerListener mBannerListener;
    private FrameLayout mContainer;

    @Override
    protected void loadBanner(final Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        String title = serverExtras.get("title");
        final String url = serverExtras.get("url");
        final String action = serverExtras.get("action");
        final String sku = serverExtras.get("sku");

        // A blank title, or having neither url nor action, fails the banner before any view is
        // built.
        if (TextUtils.isEmpty(title)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(action)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Two known English captions are swapped for localized string resources; any other title
        // is shown exactly as the server sent it.
        switch (title) {
            case "Upgrade to Premium":
                title = context.getString(R.string.upgrade_button_caption);
                break;
            case "Remove ads":
                title = context.getString(R.string.remove_ads_button_caption);
                break;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        mButton = (Button) LayoutInflater.from(context).inflate(
                R.layout.upgrade_button, null);
        mButton.setText(title);

        // 320x50 density-independent pixels converted to pixels, e.g. at density 2.0 the button is
        // 640x100; the container spans the full width at the same height and centres the button.
        int width = (int) (320 * metrics.density);
        int height = (int) (50 * metrics.density);
        mContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mContainer.setLayoutParams(params);
        params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mContainer.addView(mButton, params);

        if (!TextUtils.isEmpty(url)) {
            // Matches both http and https. Those links are resolved first, and the banner fails if
            // resolution fails; a url with any other scheme is used as given.
            if (url.startsWith("http")) {
                UrlResolutionTask.getResolvedUrl(url, new UrlResolutionListener() {
                    @Override
                    public void onSuccess(String url) {
                        applyBannerUrl(context, url);
                    }

                    @Override
                    public void onFailure(String url, Throwable e) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                });
            } else {
                applyBannerUrl(context, url);
            }
        } else if (!TextUtils.isEmpty(action)) {
            // Tapping broadcasts an intent whose action is the server-supplied string, with sku as
            // an extra (null when the server sent none), and then reports the click.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(action);
                    intent.putExtra("sku", sku);
                    context.sendBroadcast(intent);
                    mBannerListener.onBannerClicked();
                }
            });

            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

            mButton.setVisibility(View.VISIBLE);

            if (anim != null) {
                mButton.startAnimation(anim);
            }

            mBannerListener.onBannerLoaded(mContainer);
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }

    /**
     * Runs either directly from loadBanner or from onPostExecute on the main thread, so the view
     * changes here stay on the UI thread. It attaches a click listener that opens url in a viewing
     * activity, fades the button in, and only then reports the banner as loaded.
     */
    private void applyBannerUrl(final Context context, final String url) {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                mBannerListener.onBannerClicked();
            }
        });

        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        mButton.setVisibility(View.VISIBLE);

        if (anim != null) {
            mButton.startAnimation(anim);
        }

        mBannerListener.onBannerLoaded(mContainer);
    }

    public interface UrlResolutionListener {
        void onSuccess(String url);
        void onFailure(String url, Throwable e);
    }

    /**
     * Follows up to REDIRECT_LIMIT HTTP redirects off the main thread and delivers the last URL
     * reached, or a failure, to the listener on the main thread.
     */
    public static class UrlResolutionTask extends AsyncTask<String, Void, String> {
        private static final int REDIRECT_LIMIT = 10;

        private final UrlResolutionListener mListener;

        /**
         * Starts the task with url as its only parameter; the result arrives later through
         * onPostExecute.
         */
        public static void getResolvedUrl(String url, UrlResolutionListener listener) {
            UrlResolutionTask urlResolutionTask = new UrlResolutionTask(listener);

            try {
                AsyncTasks.safeExecuteOnExecutor(urlResolutionTask, url);
            } catch (Exception e) {
                // Covers failure to start the task; failures inside the background work are
                // reported from onPostExecute.
                listener.onFailure("Failed to resolve url", e);
            }
        }

        UrlResolutionTask(UrlResolutionListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            if (params == null || params.length == 0) {
                return null;
            }

            try {
                String previousUrl = null;
                String currentUrl = params[0];

                int redirectTimes = 0;
                // Trace: A redirects to B, and B answers 200. Pass one fetches A and moves to B.
                // Pass two fetches B, gets null and ends the loop, so previousUrl B is returned.
                // After ten redirects the loop also stops and returns the tenth URL fetched,
                // without following its Location.
                while (currentUrl != null && redirectTimes < REDIRECT_LIMIT) {
                    // A URL that UrlAction.OPEN_IN_APP_BROWSER would not try to handle is returned
                    // without being fetched.
                    if (UrlAction.OPEN_IN_APP_BROWSER.shouldTryHandlingUrl(Uri.parse(currentUrl))) {
                        String redirectLocation = getRedirectLocation(currentUrl);
                        redirectTimes++;

                        previousUrl = currentUrl;
                        currentUrl = redirectLocation;
                    } else {
                        // welp we found a url we can't follow, return the currentUrl
                        return currentUrl;
                    }
                }

                return previousUrl;
            } catch (IOException ignore) {
            }

            // Any network error while fetching ends up here, and onPostExecute turns the null into
            // onFailure.
            return null;
        }

        @Override
        protected void onPostExecute(String resolvedUrl) {
            if (resolvedUrl == null) {
                mListener.onFailure("Failed to resolve url", new IOException("Failed to resolve url"));
                return;
            }
            mListener.onSuccess(resolvedUrl);
        }

        private String getRedirectLocation(String url) throws IOException {
            URL resource = new URL(url);
            HttpURLConnection urlConnection = null;
            try {
                urlConnection =
                        (HttpURLConnection) resource.openConnection();
                // Redirects are turned off so that the loop in doInBackground can read and count
                // each hop's Location itself.
                urlConnection.setInstanceFollowRedirects(false);

                int responseCode = urlConnection.getResponseCode();
                // Only 3xx codes count as redirects; any other code returns null, which ends the
                // loop. A 3xx response without a Location header also yields null.
                if (responseCode < 300 || responseCode >= 400) {
                    return null;
                }

                return urlConnection.getHeaderField("Location");
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }
}
