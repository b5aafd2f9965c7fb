/*
 * Builds a new AppSettings for each getInstance_ call. The constructor stores the context before
 * init_ runs, because init_ reads it. init_ registers the bean for view changes and fills the
 * inherited fields: three preference stores, the four ad unit ids from string resources, the
 * application and the context. The banner containers are filled in later, when onViewChanged
 * delivers the screen's views.
 */
package net.obrarix.ads;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.preferences.ExpPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The bean as AndroidAnnotations generates it: a new instance for each screen, with its
 * preferences, resources and app injected; the banner containers are bound when the screen sets
 * its content.
 */
public final class AppSettings_ extends AppSettings implements OnViewChangedListener {

    private Context context_;

    private AppSettings_(Context context) {
        context_ = context;
        init_();
    }

    public static AppSettings_ getInstance_(Context context) {
        return new AppSettings_(context);
    }

    private void init_() {
        // Registering here is what makes onViewChanged run, and onViewChanged is the only place
        // the two containers are assigned.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adConfig = new AppPreferences(context_);
        appSettings = new ExpPreferences(context_);
        featureFlags = new DimensionPreferences(context_);
        Resources resources_ = context_.getResources();
        bannerAdUnitId = resources_.getString(R.string.ad_unit_banner);
        mainBannerAdUnitId = resources_.getString(R.string.ad_unit_main_banner);
        productAdUnitId = resources_.getString(R.string.ad_unit_product);
        interstitialAdUnitId = resources_.getString(R.string.ad_unit_interstitial);
        // This is the static instance that AudikoApp_.onCreate stores, so it is null if the bean
        // is built before the application has been created.
        app = AudikoApp_.getInstance();
        context = context_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null when the screen's layout lacks the id, and that container then
        // stays null.
        topBannerContainer = (ViewGroup) hasViews.findViewById(R.id.banner_container_top);
        bottomBannerContainer = (ViewGroup) hasViews.findViewById(R.id.banner_container_bottom);
    }
}
