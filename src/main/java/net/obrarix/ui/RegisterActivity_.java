/*
 * Extends RegisterActivity with AndroidAnnotations wiring: it creates AuthPreferences, reads the
 * "mode" extra, binds views and click listeners whenever a layout is set, and saves and restores
 * currentMode. The two methods that call the client API run on BackgroundExecutor. showProgress,
 * hideProgress, onAuthenticated and showCheckEmailScreen are posted to a main-thread Handler. As a
 * result, a request started from a button runs off the UI thread, and its UI updates come back to
 * the UI thread in order. IntentBuilder starts the screen with a chosen mode.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.preferences.AuthPreferences;

import org.androidannotations.api.SdkVersionHelper;

public final class RegisterActivity_ extends RegisterActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Holds the view listeners, and onViewChanged runs when this notifier fires from
     * setContentView.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_;

    public RegisterActivity_() {
        handler_ = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the listener registration below
        // attaches to it. The previous notifier is put back after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Created before super.onCreate, so it exists before any view or click can lead to
        // onAuthenticated.
        userStore = new AuthPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        // A restored currentMode is read before super.onCreate, so applyMode keeps the
        // mode from before recreation rather than the extras mode.
        if (savedInstanceState != null) {
            currentMode = savedInstanceState.getInt("currentMode");
        }
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView fires the notifier, which binds views and calls applyMode, so
        // fields are ready right after this line.
        setContentView(R.layout.register_activity_layout);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so views are rebound however the layout is set.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Entry point for building the launch intent through IntentBuilder.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key by hand only when SdkVersionHelper.getSdkInt() is below 5.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The key event still goes on to super.onKeyDown after onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Null checks tolerate layouts lacking a button. applyMode runs last, so every field
     * it touches is already bound.
     */
    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        passwordText = (EditText) hasViews.findViewById(R.id.password_text);
        continueButton = (Button) hasViews.findViewById(R.id.continue_button);
        registerButton = (Button) hasViews.findViewById(R.id.register_button);
        forgotPasswordButton = (Button) hasViews.findViewById(R.id.forgot_password);
        emailText = (EditText) hasViews.findViewById(R.id.email_text);
        checkEmailText = (TextView) hasViews.findViewById(R.id.check_email_text);
        // Continue submits the reminder, the register button submits registration or log-in
        // depending on the mode, and forgot-password switches to mode 2.
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RegisterActivity_.this.submitForgotPassword();
                }
            });
        }
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RegisterActivity_.this.submitRegistration();
                }
            });
        }
        if (forgotPasswordButton != null) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RegisterActivity_.this.onForgotPasswordClicked();
                }
            });
        }
        applyToolbarColor();
        applyMode();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Without a "mode" extra, mode keeps its value, which is 0 (register) by default.
        if (extras_ != null && extras_.containsKey("mode")) {
            mode = extras_.getInt("mode");
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        // Reads mode again from the new intent. applyMode only uses mode while currentMode is -1,
        // so a screen that is already showing keeps its mode.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read in onCreate, so the mode the user reached, such as 3 after a
        // reminder, survives recreation.
        outState.putInt("currentMode", currentMode);
    }

    @Override
    public final void showProgress() {
        // Posting keeps the progress dialog's fragment work on the UI thread even when called from
        // a background request. Runnables run in posting order, so after a successful
        // submitCredentials, onAuthenticated runs before hideProgress.
        handler_.post(new Runnable() {
            @Override
            public final void run() {
                RegisterActivity_.super.showProgress();
            }
        });
    }

    @Override
    public final void hideProgress() {
        // isFinishing is checked when the runnable runs, not when it is posted.
        handler_.post(new Runnable() {
            @Override
            public final void run() {
                RegisterActivity_.super.hideProgress();
            }
        });
    }

    @Override
    public final void onAuthenticated(final String email) {
        // Posted so that setResult and finish run on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public final void run() {
                RegisterActivity_.super.onAuthenticated(email);
            }
        });
    }

    @Override
    public final void showCheckEmailScreen(final String email) {
        // Posted so that the mode switch and the text change happen on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public final void run() {
                RegisterActivity_.super.showCheckEmailScreen(email);
            }
        });
    }

    @Override
    public final void sendPasswordReminder(final String email) {
        // The reminder request runs on a BackgroundExecutor thread instead of the caller's thread.
        // Any Throwable escaping super is passed to the default uncaught exception handler rather
        // than lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    RegisterActivity_.super.sendPasswordReminder(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void submitCredentials(final String email, final String password) {
        // submitCredentials catches every Exception itself, so only Throwables that are not
        // Exceptions reach the catch below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    RegisterActivity_.super.submitCredentials(email, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for RegisterActivity_, and the extras set here are read back by
     * injectExtras.
     */
    public static final class IntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder> {
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, RegisterActivity_.class);
        }

        /**
         * Prefers the fragment when one is set, then the calling activity. A plain Context can't
         * receive a result, so it just starts the activity and requestCode is dropped.
         */
        @Override
        public final void startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }

        /**
         * Stores mode under "mode", the key injectExtras reads, so setMode(1) opens log-in mode on
         * a fresh start.
         */
        public final IntentBuilder setMode(int mode) {
            return super.extra("mode", mode);
        }
    }
}
