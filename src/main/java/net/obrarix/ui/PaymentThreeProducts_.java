/*
 * Concrete three-plan payment activity that wires dependencies, views and broadcasts for
 * PaymentThreeProducts. onCreate fills the fields and reads the source extra before the base
 * onCreate, registers receivers for success, error and progress show and hide, and then inflates
 * the layout, which fires onViewChanged to bind the price views and hook up the three plan cards.
 * Each card buys a fixed sku, independent of the cursor rows. onDestroy unregisters the receivers,
 * and a nested builder launches the screen with a source extra.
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

public final class PaymentThreeProducts_ extends PaymentThreeProducts
        implements HasViews, OnViewChangedListener {
    /**
     * Collects the view-changed listener during onCreate; setContentView notifies it so that
     * onViewChanged binds the views.
     */
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();
    private final IntentFilter paymentSuccessFilter = new IntentFilter();
    /**
     * This receiver tracks a successful payment and closes the screen.
     */
    private final BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // source is read when the broadcast arrives, so the source of a replaced intent is the
            // one logged.
            AnalyticsTracker.sendEvent("payment_page", "in_app_purchase." + source, "success");
            AnalyticsTracker.sendScreen("purchase_success");
            PaymentThreeProducts_.this.finish();
        }
    };
    private final IntentFilter progressHideFilter = new IntentFilter();
    private final BroadcastReceiver progressHideReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Relies on onViewChanged having bound contentView and progressBar from the inflated
            // layout.
            PaymentThreeProducts_.this.contentView.setVisibility(View.VISIBLE);
            PaymentThreeProducts_.this.progressBar.setVisibility(View.GONE);
        }
    };
    private final IntentFilter paymentErrorFilter = new IntentFilter();
    private final BroadcastReceiver paymentErrorReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only logs; unlike the success receiver, it leaves the screen open.
            AnalyticsTracker.sendEvent("ui_action", "in_app_purchase." + source, "failed");
        }
    };
    private final IntentFilter progressShowFilter = new IntentFilter();
    /**
     * Receiver to hide the content and show the progress bar.
     */
    private final BroadcastReceiver progressShowReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PaymentThreeProducts_.this.contentView.setVisibility(View.GONE);
            PaymentThreeProducts_.this.progressBar.setVisibility(View.VISIBLE);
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
        userTypeTracker = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = AudikoApp_.getInstance();
        this.purchaseManager = AppSettings_.getInstance_(this);
        // Created before super.onCreate, because PaymentThreeProducts.onCreate calls startBilling
        // on it.
        this.paymentHelper = PaymentReporter.create(this);
        // Only the source extra is read; this screen takes no discount sku.
        injectExtras_();

        paymentSuccessFilter.addAction("payment.success");
        // Registered before the layout exists; onDestroy unregisters all four before the base
        // teardown.
        registerReceiver(paymentSuccessReceiver, paymentSuccessFilter);

        progressHideFilter.addAction("progress.hide");
        registerReceiver(progressHideReceiver, progressHideFilter);

        paymentErrorFilter.addAction("payment.error");
        registerReceiver(paymentErrorReceiver, paymentErrorFilter);

        progressShowFilter.addAction("progress.show");
        registerReceiver(progressShowReceiver, progressShowFilter);

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

        // Inflating notifies annotationState directly, so onViewChanged runs even though the
        // previous notifier was restored.
        setContentView(R.layout.activity_three_products);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies listeners, so views are rebound whenever the
        // layout is replaced.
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

    public static PaymentThreeProductsBuilder builder(Context context) {
        return new PaymentThreeProductsBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 5, a first back-key press goes to onBackPressed; the event is still
        // passed on to super.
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
        this.monthCurrency = ((TextView) hasViews.findViewById(net.obrarix.R.id.month_currency));
        this.monthPrice = ((TextView) hasViews.findViewById(net.obrarix.R.id.month_price));
        this.threeMonthPrice = ((TextView) hasViews.findViewById(net.obrarix.R.id.three_month_price));
        this.weekPrice = ((TextView) hasViews.findViewById(net.obrarix.R.id.week_price));
        this.progressBar = ((ProgressBar) hasViews.findViewById(net.obrarix.R.id.progress));
        this.threeMonthCurrency = ((TextView) hasViews.findViewById(net.obrarix.R.id.three_month_currency));
        this.weekCurrency = ((TextView) hasViews.findViewById(net.obrarix.R.id.week_currency));
        this.contentView = hasViews.findViewById(net.obrarix.R.id.content);
        View viewById;
        // Each card buys a fixed sku regardless of which rows the cursor held; a card missing from
        // the layout simply gets no listener.
        if ((viewById = hasViews.findViewById(net.obrarix.R.id.week_card)) != null) {
            viewById.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PaymentThreeProducts_.this.paymentHelper.purchase("weekly_subscription");
                }
            });
        }
        if ((viewById = hasViews.findViewById(net.obrarix.R.id.three_month_card)) != null) {
            viewById.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PaymentThreeProducts_.this.paymentHelper.purchase("3months_subscription");
                }
            });
        }
        if ((viewById = hasViews.findViewById(net.obrarix.R.id.one_month_card)) != null) {
            viewById.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PaymentThreeProducts_.this.paymentHelper.purchase("subscription_new_prices");
                }
            });
        }
        applyToolbarColor();
    }

    private void injectExtras_() {
        // A missing source key leaves the previous value in place.
        Bundle extras = getIntent().getExtras();
        if ((extras != null) &&
                (extras.containsKey("source"))) {
            source = extras.getString("source");
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the source whenever the intent is replaced.
        injectExtras_();
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(paymentSuccessReceiver);
        unregisterReceiver(progressHideReceiver);
        unregisterReceiver(paymentErrorReceiver);
        unregisterReceiver(progressShowReceiver);
        super.onDestroy();
    }

    @Override
    public final void openPaymentPage() {
        // Defers the base call to the main looper, so it runs later on the main thread whatever
        // thread called it.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                PaymentThreeProducts_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void showPaymentIfNeeded() {
        // Runs the base check on a background executor thread; any throwable goes to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    PaymentThreeProducts_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static final class PaymentThreeProductsBuilder
            extends ActivityIntentBuilder<PaymentThreeProductsBuilder> {
        private Fragment fragment;

        public PaymentThreeProductsBuilder(Context context) {
            super(context, PaymentThreeProducts_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            // Starts from a fragment first, then from an Activity context with the stored options
            // so a result can return, and otherwise as a plain start that returns no result.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
                return;
            }
            if ((this.context instanceof Activity)) {
                android.support.v4.app.ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
                return;
            }
            this.context.startActivity(this.intent);
        }

        public final PaymentThreeProductsBuilder withSource(String source) {
            // Stored under the key that injectExtras_ reads.
            return super.extra("source", source);
        }
    }
}
