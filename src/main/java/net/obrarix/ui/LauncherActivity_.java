/*
 * Extends LauncherActivity with its wiring. onCreate builds the preference stores and helpers,
 * registers four broadcast receivers and then sets the layout. The layout's view-changed callback
 * binds views and click handlers and runs the startup logic. That logic migrates legacy settings
 * once, records the first launch, and then either waits for app configuration or starts the
 * license check at once. The "hide_progress", "show_progress", "net.obrarix.PROMO_UPDATE",
 * "auth_complete" and "license.checked" broadcasts drive the login form, retry and login steps.
 * Form and navigation methods are re-posted to the main thread, login runs on a background
 * executor, and the receivers registered in onCreate are unregistered in onDestroy.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.app.LaunchSettings;
import net.obrarix.preferences.AcrCloudPreferences;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.preferences.LicensePreferences;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LauncherActivity_ extends net.obrarix.ui.LauncherActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. onCreate makes it the current notifier so that this activity is
     * registered as its view listener, and each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter hideProgressFilter = new IntentFilter();
    /**
     * A "hide_progress" broadcast calls showLoginForm, so the login form becomes visible when
     * progress ends.
     */
    private final BroadcastReceiver hideProgressReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            showLoginForm();
        }

    }
;
    private final IntentFilter showProgressFilter = new IntentFilter();
    /**
     * A "show_progress" broadcast calls hideLoginForm, so the form is hidden while work runs.
     */
    private final BroadcastReceiver showProgressReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            hideLoginForm();
        }

    }
;
    private final IntentFilter promoFilter = new IntentFilter();
    /**
     * A "net.obrarix.PROMO_UPDATE" broadcast re-runs onRetry.
     */
    private final BroadcastReceiver promoReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            onRetry();
        }

    }
;
    private final IntentFilter authFilter = new IntentFilter();
    /**
     * Registered in onCreate for both "auth_complete" and "license.checked", so either action
     * leads to login.
     */
    private final BroadcastReceiver authReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // A broadcast with no extras gets an empty Bundle instead, so the read does not throw;
            // action is then null and login receives null.
            String action = (intent.getExtras() == null ? new Bundle() : intent.getExtras()).getString("action");
            login(action);
        }

    }
;
    /**
     * Bound to the main looper in the constructor, so every Runnable posted through it runs on the
     * UI thread, whichever thread calls the wrapper.
     */
    private Handler handler;

    public LauncherActivity_()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    public static IntentBuilder intentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is KEYCODE_BACK. Below API level 5, where the framework does not call
        // onBackPressed itself, a first (non-repeated) back press is routed there by hand. The key
        // is still passed to the superclass afterwards.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        // Makes onViewChangedNotifier_ the current notifier so that the registration below
        // attaches this activity to it. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences and helpers are assigned before super.onCreate, so they are already set
        // while the base onCreate runs.
        licensePrefs = new LicensePreferences(this);
        dimensionPrefs = new DimensionPreferences(this);
        accountPrefs = new AuthPreferences(this);
        acrPrefs = new AcrCloudPreferences(this);
        expPrefs = new ExpPreferences(this);
        userPrefs = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        logo_hide_animation = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate);
        app = AudikoApp_.getInstance();
        facebookAuthHandler = net.obrarix.auth.MainThreadFacebookAuthHandler.create(this);
        googleAuthHandler = net.obrarix.auth.MainThreadGoogleAuthHandler.create(this);
        loginController = net.obrarix.helper.ContextLicenseChecker.create(this);
        emailAuthHandler = net.obrarix.auth.MainThreadEmailRegisterHandler.create(this);
        // Only a recreated activity has a bundle here. onViewChanged later reassigns isFirstLaunch
        // from the stored preference once the layout is set.
        if(bundle != null)
            isFirstLaunch = bundle.getBoolean("isFirstLaunch");
        // Each filter gets its actions before its receiver is registered. All four receivers stay
        // registered until onDestroy.
        hideProgressFilter.addAction("hide_progress");
        registerReceiver(hideProgressReceiver, hideProgressFilter);
        showProgressFilter.addAction("show_progress");
        registerReceiver(showProgressReceiver, showProgressFilter);
        promoFilter.addAction("net.obrarix.PROMO_UPDATE");
        registerReceiver(promoReceiver, promoFilter);
        authFilter.addAction("auth_complete");
        authFilter.addAction("license.checked");
        registerReceiver(authReceiver, authFilter);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate and after the previous notifier is restored.
        // setContentView then fires onViewChanged, where the startup logic runs.
        setContentView(R.layout.activity_launcher);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Saved so that a recreated activity can read it back in onCreate.
        bundle.putBoolean("isFirstLaunch", isFirstLaunch);
    }

    @Override
    public final void onDestroy()
    {
        // Must mirror the four registrations in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(hideProgressReceiver);
        unregisterReceiver(showProgressReceiver);
        unregisterReceiver(promoReceiver);
        unregisterReceiver(authReceiver);
        super.onDestroy();
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        // Each view is looked up in the new layout, and a click listener is attached only when the
        // view is present.
        toolbar = (Toolbar)hasViews.findViewById(R.id.toolbar);
        View googleButton = hasViews.findViewById(R.id.google_button);
        logo = (ImageView)hasViews.findViewById(R.id.spinner);
        login_form = hasViews.findViewById(R.id.buttons_layout);
        View view = hasViews.findViewById(R.id.rabbit);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    refreshSuggestions();
                }

            }
);
        if(googleButton != null)
            googleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    requestAccountPermission();
                }

            }
);
        view = hasViews.findViewById(R.id.login_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    signIn();
                }

            }
);
        view = hasViews.findViewById(R.id.facebook_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    loginWithFacebook();
                }

            }
);
        view = hasViews.findViewById(R.id.register_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    signUp();
                }

            }
);
        // The form starts hidden. The hide is posted to the main thread, so it takes effect after
        // this method returns.
        applyToolbarColor();
        hideLoginForm();
        boolean flag;
        // The migrate flag makes the copy below run only once, because the block sets it to true
        // at its end.
        if(!((Boolean)userPrefs.getMigrate().get()).booleanValue())
        {
            // One-time copy of the values kept in the legacy settings store
            LaunchSettings launchsettings = new LaunchSettings(this);
            accountPrefs.getOldToken().put(launchsettings.prefs.getString("token", ""));
            accountPrefs.getOldEmail().put(launchsettings.prefs.getString("email", ""));
            userPrefs.getPromoName().put(launchsettings.getPromoKey());
            userPrefs.getTosAccepted().put(Boolean.valueOf(launchsettings.prefs.getBoolean("tos_accepted", false)));
            userPrefs.getEnableLocked().put(Boolean.valueOf(launchsettings.prefs.getBoolean("display_product", true)));
            userPrefs.getEnableAds().put(Boolean.valueOf(launchsettings.prefs.getBoolean("display.ads", true)));
            userPrefs.getUtmSource().put(launchsettings.prefs.getString("utm_source", null));
            org.androidannotations.api.sharedpreferences.BooleanPrefField showPromoInfo = userPrefs.getShowPromoInfo();
            String promoKey = launchsettings.getPromoKey();
            // Promo info is marked as handled when there is no promo key or the legacy store has
            // "<key>.showed" set. For example, key "K" with "K.showed" true gives true, and key
            // "K" without that entry gives false.
            if(TextUtils.isEmpty(promoKey) || launchsettings.prefs.getBoolean(promoKey + ".showed", false))
                flag = true;
            else
                flag = false;
            showPromoInfo.put(Boolean.valueOf(flag));
            userPrefs.getMigrate().put(Boolean.valueOf(true));
        }
        // The first-launch flag is read here and, when true, cleared at once below, so the install
        // tracking runs only until the flag is stored as false.
        flag = ((Boolean)userPrefs.getAppFirstLaunch().get()).booleanValue();
        isFirstLaunch = flag;
        if(isFirstLaunch)
        {
            userPrefs.getAppFirstLaunch().put(Boolean.valueOf(false));
            userPrefs.getInstallTime().put(Long.valueOf(System.currentTimeMillis()));
            PackageManager packageManager = getPackageManager();
            String installerPackageName;
            // getPackageManager is checked for null, and a null or empty installer name is
            // reported to analytics as "unknown".
            if(packageManager != null)
                installerPackageName = packageManager.getInstallerPackageName(getPackageName());
            else
                installerPackageName = null;
            if(TextUtils.isEmpty(installerPackageName))
                installerPackageName = "unknown";
            AnalyticsTracker.sendEvent("app_action", "install_source", installerPackageName);
        }
        // Until the terms are accepted, startup waits on a config listener added to the app
        // instance. Otherwise the license check starts immediately.
        if(!((Boolean)userPrefs.getTosAccepted().get()).booleanValue())
            AudikoApp_.getInstance().addConfigListener(net.obrarix.ui.LauncherConfigListener.create(this));
        else
            loginController.onCheckRequested();
    }

    @Override
    public final void showLoginForm()
    {
        // Re-posted to the main looper so that receivers and background code can call it. The base
        // method runs later, not inside this call.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LauncherActivity_.super.showLoginForm();
            }

        }
);
    }

    @Override
    public final void hideLoginForm()
    {
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LauncherActivity_.super.hideLoginForm();
            }

        }
);
    }

    @Override
    public final void registerInstallation()
    {
        // Same main-thread posting as above, applied to installation registration.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LauncherActivity_.super.registerInstallation();
            }

        }
);
    }

    @Override
    public final void openMainPage()
    {
        // Opening the main page is likewise deferred to the UI thread.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LauncherActivity_.super.openMainPage();
            }

        }
);
    }

    @Override
    public final void login(final String action)
    {
        final String tag = "";
        // The base login runs on BackgroundExecutor's pool. Any Throwable is passed to the default
        // uncaught-exception handler rather than being dropped inside the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task(tag, 0, tag) {

            @Override
            public final void execute()
            {
                try
                {
                    net.obrarix.ui.LauncherActivity_.super.login(action);
                    return;
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    @Override
    public final void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each layout change notifies the listeners, so onViewChanged runs again and rebinds views
        // after any setContentView overload.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        @Override
        public final void startForResult(int requestCode)
        {
            // Starts from the fragment when one is set, or from an Activity with the request code
            // and last options. Otherwise it falls back to plain startActivity, and no result
            // comes back.
            if(fragment_ != null)
                fragment_.startActivityForResult(intent, requestCode);
            else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
                context.startActivity(intent);
        }

        private Fragment fragment_;

        public IntentBuilder(Context context)
        {
            // The intent targets this subclass, so callers launch the wired activity rather than
            // the base class.
            super(context, net.obrarix.ui.LauncherActivity_.class);
        }
    }

}
