/*
 * Wires the sign-in screen. Before the parent's onCreate runs, it fills the preference, app and
 * auth-handler fields and registers three broadcast receivers; it then sets the layout, and the
 * resulting view-change notification binds the toolbar, form, spinner and buttons to their click
 * actions. The show_progress and hide_progress broadcasts switch between the spinner and the login
 * form, and auth_complete runs authenticate on a background executor. UI-facing methods are
 * re-posted to the main looper so that background authentication can call them, and onDestroy
 * unregisters the receivers registered at creation.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.auth.MainThreadEmailAuthHandler;
import net.obrarix.auth.MainThreadFacebookAuthHandler;
import net.obrarix.auth.MainThreadGoogleAuthHandler;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;

import org.androidannotations.api.SdkVersionHelper;

public final class AuthActivity_
    extends AuthActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Per-instance notifier. onViewChanged is registered with it in init_ and fires each time a
     * setContentView overload runs.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that the registerOnViewChangedListener
        // call inside init_ lands on it; the previous notifier is restored once super.onCreate
        // returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the fields are set and the receivers registered
        // before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which calls onViewChanged to look up views and
        // attach click handlers.
        setContentView(R.layout.activity_auth);
    }

    private void init_(Bundle savedInstanceState) {
        sessionPrefs = new AppPreferences(this);
        preferences = new AuthPreferences(this);
        accountPrefs = new DimensionPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        facebookAuth = MainThreadFacebookAuthHandler.create(this);
        emailAuth = MainThreadEmailAuthHandler.create(this);
        googleAuth = MainThreadGoogleAuthHandler.create(this);
        // Each filter gets its action just before its receiver is registered. The three
        // registrations are undone in onDestroy, so registration here and unregistration there
        // must stay paired.
        hideProgressFilter.addAction("hide_progress");
        registerReceiver(hideProgressReceiver, hideProgressFilter);
        authCompleteFilter.addAction("auth_complete");
        registerReceiver(authCompleteReceiver, authCompleteFilter);
        showProgressFilter.addAction("show_progress");
        registerReceiver(showProgressReceiver, showProgressFilter);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content-view overload notifies listeners afterwards, so views and handlers are
        // rebound whenever the layout is replaced.
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    /**
     * Entry point for launching this screen, for example
     * AuthActivity_.intent(context).startForResult(code).
     */
    public static AuthActivity_.AuthIntentBuilder intent(Context context) {
        return new AuthActivity_.AuthIntentBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Very old SDKs do not dispatch onBackPressed by themselves
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Lookups return null when the layout lacks an id; only the clickable views are
        // null-checked before their listeners are attached.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        loginForm = hasViews.findViewById(R.id.buttons_layout);
        spinner = hasViews.findViewById(R.id.progress);
        googleButton = hasViews.findViewById(R.id.google_button);
        View view_register_button = hasViews.findViewById(R.id.register_button);
        if (view_register_button!= null) {
            view_register_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    signUp();
                }
            }
            );
        }
        View view_facebook_button = hasViews.findViewById(R.id.facebook_button);
        if (view_facebook_button!= null) {
            view_facebook_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    loginWithFacebook();
                }
            }
            );
        }
        View view_login_button = hasViews.findViewById(R.id.login_button);
        if (view_login_button!= null) {
            view_login_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    signIn();
                }
            }
            );
        }
        // The Google button is kept in a field as well as wired; the other buttons are used only
        // locally.
        if (googleButton!= null) {
            googleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    loginWithGoogle();
                }
            }
            );
        }
        View view_rabbit = hasViews.findViewById(R.id.rabbit);
        if (view_rabbit!= null) {
            view_rabbit.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    maybePromptReview();
                }
            }
            );
        }
        // Runs after the toolbar field is bound, because applyToolbarColor does nothing while the
        // toolbar is null.
        applyToolbarColor();
    }

    @Override
    public final void onDestroy() {
        // Unregisters the three receivers from init_ before the parent teardown. Unregistering a
        // receiver that was never registered throws, so these calls rely on init_ having run.
        unregisterReceiver(hideProgressReceiver);
        unregisterReceiver(authCompleteReceiver);
        unregisterReceiver(showProgressReceiver);
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void registerInstallation() {
        // Posted rather than called directly: the call returns at once, and the parent's logic
        // runs later on the main thread, in the order the posts were made.
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                AuthActivity_ .super.registerInstallation();
            }
        }
        );
    }

    @Override
    public final void showProgress() {
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                AuthActivity_ .super.showProgress();
            }
        }
        );
    }

    @Override
    public final void showLoginForm() {
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                AuthActivity_ .super.showLoginForm();
            }
        }
        );
    }

    @Override
    public final void finishWithResult() {
        // Also posted, so it runs after any showProgress or showLoginForm posted earlier from the
        // same thread.
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                AuthActivity_ .super.finishWithResult();
            }
        }
        );
    }

    @Override
    public final void authenticate(final String action) {
        // Runs the parent's authenticate on a background executor, so the caller (often the
        // main-thread receiver below) returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    AuthActivity_.super.authenticate(action);
                } catch (Throwable e) {
                    // Any failure, including unchecked exceptions, is handed to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    private final IntentFilter hideProgressFilter = new IntentFilter();

    /**
     * A hide_progress broadcast brings back the login form through the posted showLoginForm.
     */
    private final BroadcastReceiver hideProgressReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            showLoginForm();
        }
    }
    ;

    private final IntentFilter authCompleteFilter = new IntentFilter();

    private final BroadcastReceiver authCompleteReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A broadcast without extras gets an empty bundle, so action becomes null instead of
            // throwing, and that null is passed on to authenticate.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            String action = bundle.getString("action");
            authenticate(action);
        }
    }
    ;

    private final IntentFilter showProgressFilter = new IntentFilter();

    private final BroadcastReceiver showProgressReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            showProgress();
        }
    }
    ;

    /**
     * Intent builder for this screen; startForResult chooses how to launch based on what it holds.
     */
    public final static class AuthIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<AuthActivity_.AuthIntentBuilder>
    {

        private Fragment fragment;

        public AuthIntentBuilder(Context context) {
            super(context, AuthActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can receive a result. From any other context the screen is
                // started without a request code, so no onActivityResult follows.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
