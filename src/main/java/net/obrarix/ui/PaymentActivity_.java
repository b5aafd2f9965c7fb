/*
 * Concrete payment activity that wires fields, views and broadcasts for PaymentActivity. onCreate
 * fills the dependencies and reads the source and discount extras before the base onCreate runs,
 * registers four broadcast receivers, and then inflates the layout, which fires onViewChanged to
 * bind views, hook up the payment button and load the button text. The receivers finish the screen
 * on success, log failures and swap between content and progress bar, and onDestroy unregisters
 * them. A nested builder launches the screen with a source extra.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.helper.PaymentReporter;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.ads.AppSettings_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentActivity_ extends PaymentActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Collects this activity's view-changed listener during onCreate; setContentView notifies it
     * so that onViewChanged binds the views.
     */
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();
    private final IntentFilter paymentSuccessFilter = new IntentFilter();
    /**
     * This receiver tracks a successful payment and closes the screen.
     */
    private final BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // source is read when the broadcast arrives, so a deep-link override made in the base
            // onCreate is what gets logged.
            AnalyticsTracker.sendEvent("payment_page", "in_app_purchase." + source, "success");
            AnalyticsTracker.sendScreen("purchase_success");
            PaymentActivity_.this.finish();
        }
    };
    private final IntentFilter progressShowFilter = new IntentFilter();
    /**
     * Receiver to hide the content and show the progress bar.
     */
    private final BroadcastReceiver progressShowReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Relies on onViewChanged having bound contentView and progressBar from the inflated
            // layout.
            PaymentActivity_.this.contentView.setVisibility(View.GONE);
            PaymentActivity_.this.progressBar.setVisibility(View.VISIBLE);
        }
    };
    private final IntentFilter paymentErrorFilter = new IntentFilter();
    private final BroadcastReceiver paymentErrorReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only logs; unlike the success receiver, it does not finish the screen.
            AnalyticsTracker.sendEvent("ui_action", "in_app_purchase." + source, "failed");
        }
    };
    private final IntentFilter progressHideFilter = new IntentFilter();
    private final BroadcastReceiver progressHideReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PaymentActivity_.this.contentView.setVisibility(View.VISIBLE);
            PaymentActivity_.this.progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Used by openPaymentPage to run the base call on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the listener registered below goes to it; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationState);
        userStore = new AuthPreferences(this);
        billingHelper = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);
        billingHelper = new DimensionPreferences(this);

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = AudikoApp_.getInstance();
        this.purchaseManager = AppSettings_.getInstance_(this);
        // Created before super.onCreate, because PaymentActivity.onCreate calls startBilling on
        // it.
        this.paymentHelper = PaymentReporter.create(this);
        // Extras are read before super.onCreate, so a deep link handled there can still replace
        // source and discountSku.
        refreshSuggestions();

        paymentSuccessFilter.addAction("payment.success");
        // Receivers are registered before any view exists, and onDestroy unregisters them before
        // the base teardown.
        registerReceiver(paymentSuccessReceiver, paymentSuccessFilter);

        progressShowFilter.addAction("progress.show");
        registerReceiver(progressShowReceiver, progressShowFilter);

        paymentErrorFilter.addAction("payment.error");
        registerReceiver(paymentErrorReceiver, paymentErrorFilter);

        progressHideFilter.addAction("progress.hide");
        registerReceiver(progressHideReceiver, progressHideFilter);

        // Logged before the base onCreate, so source here is the extra value rather than a
        // deep-link override.
        AnalyticsTracker.sendEvent("payment_page", "show." + source + "." + selectedSku, "success");

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

        // Inflating after the notifier is restored still reaches onViewChanged, because
        // setContentView notifies annotationState directly.
        setContentView(R.layout.activity_payment);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners, so views are rebound whenever the layout
        // is replaced.
        annotationState.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        annotationState.notifyViewChanged(this);
    }

    public static PaymentActivityBuilder builder(Context context) {
        return new PaymentActivityBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 5, a first back-key press is sent to onBackPressed; the key event is
        // still passed on to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.toolbar = ((Toolbar) hasViews.findViewById(net.obrarix.R.id.toolbar));
        this.title = ((TextView) hasViews.findViewById(net.obrarix.R.id.title));
        this.noAds = ((TextView) hasViews.findViewById(net.obrarix.R.id.no_ads));
        this.paymentButton = ((TextView) hasViews.findViewById(net.obrarix.R.id.payment_button));
        this.unlimitedAccess = ((TextView) hasViews.findViewById(net.obrarix.R.id.unlimited_access));
        this.ringtonesAvailable = ((TextView) hasViews.findViewById(net.obrarix.R.id.ringtones_available));
        this.upperTitle = ((TextView) hasViews.findViewById(net.obrarix.R.id.upper_title));
        this.progressBar = ((ProgressBar) hasViews.findViewById(net.obrarix.R.id.progress));
        this.contentView = hasViews.findViewById(net.obrarix.R.id.content);
        // The click reads selectedSku at click time, so it buys whatever applyUserType last chose.
        if (this.paymentButton != null) {
            this.paymentButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    AnalyticsTracker.sendEvent("payment_page", "buy_click." + source + "." + PaymentActivity_.this.selectedSku, "success");
                    PaymentActivity_.this.paymentHelper.purchase(PaymentActivity_.this.selectedSku);
                }
            });
        }
        applyToolbarColor();
        // Stays hidden until the tag manager container is delivered to showPaymentButton, which
        // sets its text and shows it.
        paymentButton.setVisibility(View.GONE);
        app.loadContainer(container -> showPaymentButton(this, container));
    }

    private void refreshSuggestions() {
        // Absent keys leave source and discountSku unchanged, so a new intent without them keeps
        // the old values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("source")) {
                source = extras.getString("source");
            }
            if (extras.containsKey("discount")) {
                discountSku = extras.getString("discount");
            }
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced.
        refreshSuggestions();
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(paymentSuccessReceiver);
        unregisterReceiver(progressShowReceiver);
        unregisterReceiver(paymentErrorReceiver);
        unregisterReceiver(progressHideReceiver);
        super.onDestroy();
    }

    @Override
    public final void openPaymentPage() {
        // Defers the base call to the main looper, so it runs later on the main thread whatever
        // thread called it.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                PaymentActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void showPaymentIfNeeded() {
        // Runs the base check on a background executor thread; any throwable is handed to the
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    PaymentActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static final class PaymentActivityBuilder extends ActivityIntentBuilder<PaymentActivityBuilder> {
        private Fragment fragment;

        public PaymentActivityBuilder(Context context) {
            super(context, PaymentActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            // Starts from a fragment if one is set, otherwise from an Activity context with the
            // stored options so a result can return, otherwise as a plain start that returns no
            // result.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }

        public final PaymentActivityBuilder withSource(String source) {
            // Stored under the key that refreshSuggestions reads.
            return super.extra("source", source);
        }
    }
}
