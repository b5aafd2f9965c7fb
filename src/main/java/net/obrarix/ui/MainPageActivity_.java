/*
 * Sets up the main page around its base class. onCreate injects preferences, the app and helper
 * objects, and reads the optional start time. It then runs the base onCreate and only afterwards
 * inflates the layout. Inflating fires onViewChanged, which binds the view fields, attaches click
 * handlers and runs setup, the launch timing report, loading and deep-link navigation in a fixed
 * order. View updates are posted to the main looper, and the payment check runs as a background
 * task.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.ads.AppSettings_;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.PaymentReporter;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.ui.dialogs.UpdateAppDialog;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;
import net.obrarix.view.listing.RingtonesHeaderAds;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainPageActivity_ extends MainPageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Made the current notifier while onCreate runs, so this activity registers on it;
     * setContentView later uses it to call onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the swap covers only this
        // activity's registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Assigned before super.onCreate so the base onCreate can already use them; the view
        // fields are still null at that point.
        productRepository = new AppPreferences(this);
        userStore = new AuthPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        configPrefs = new ExpPreferences(this);
        authPrefs = new AuthPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        syncStatusView = ShareHelper_.getInstance_(this);
        purchaseManager = AppSettings_.getInstance_(this);
        billingClient = PaymentReporter.create(this);
        cursorAdapter = RingtonesHeaderAds.create(this);
        // Loads startTime from the launching intent into timestamp before the base onCreate runs.
        setupNavigation();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so all view binding and screen setup happen only once the base
        // onCreate has returned.
        setContentView(R.layout.activity_main_page);
    }

    /**
     * Every setContentView variant notifies after the base call, so any later content change
     * rebinds all fields and reruns the setup steps in onViewChanged.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainPageActivity_.Builder_ builder(Context context) {
        return new MainPageActivity_.Builder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the platform does not dispatch the back key to onBackPressed, so the first,
        // non-repeated press is forwarded by hand; the event still reaches the base handler.
        if ((SdkVersionHelper.getSdkInt()) < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the view with the id shown, or null when the current layout has no such
        // id.
        contentView = hasViews.findViewById(R.id.content);
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        emptyView = hasViews.findViewById(R.id.empty);
        alternateView = hasViews.findViewById(R.id.body);
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        progressView = hasViews.findViewById(R.id.progress);
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        listContainer = ((FrameLayout) hasViews.findViewById(R.id.top_header));
        navigationList = ((ListView) hasViews.findViewById(R.id.navigation_list));
        rootView = hasViews.findViewById(R.id.navigation_view);
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer));
        // The null checks keep this working for layouts that lack the button, the empty-state
        // button or the unlock view.
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainPageActivity_.this.openLocalArtists();
                }

            }
            );
        }
        View view_create_ringtone_empty = hasViews.findViewById(R.id.create_ringtone_empty);
        if (view_create_ringtone_empty!= null) {
            view_create_ringtone_empty.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainPageActivity_.this.openLocalArtists();
                }

            }
            );
        }
        View view_unlock_unlimited = hasViews.findViewById(R.id.unlock_unlimited);
        if (view_unlock_unlimited!= null) {
            view_unlock_unlimited.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainPageActivity_.this.openPaymentPage();
                }

            }
            );
        }
        // These steps run only after binding because they use the fields assigned above.
        setupList();
        applyToolbarColor();
        UpdateAppDialog.showUpdateDialog(getSupportFragmentManager());
        // A positive timestamp means a start time came with the intent; it is reported once and
        // reset to 0, so a later rebind does not send it again.
        if (timestamp > 0L) {
            AnalyticsTracker.sendTiming("app_action", "launch_routine", timestamp);
            timestamp = 0L;
        }
        setupDrawer();
        toggleContentViews(true);
        // Deep-link navigation runs last, after loading has started and the content views are
        // switched on.
        DeepLinker.getInstance();
        DeepLinker.navigateToNextActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setupNavigation() {
        // Called from onCreate and from setIntent, so timestamp follows the latest intent that
        // carries startTime; an intent without it leaves timestamp unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("startTime")) {
                timestamp = extras_.getLong("startTime");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        setupNavigation();
    }

    @Override
    public void showContent(final boolean showProgress) {
        // Posted rather than called directly, so the base update always runs on the UI thread,
        // after this method returns, even when the caller is already on that thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainPageActivity_.super.showContent(showProgress);
            }

        }
        );
    }

    @Override
    public void showEmptyState() {
        // Deferred to the UI thread in the same way as showContent.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainPageActivity_.super.showEmptyState();
            }

        }
        );
    }

    @Override
    public void openPaymentPage() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainPageActivity_.super.openPaymentPage();
            }

        }
        );
    }

    @Override
    public void showPaymentIfNeeded() {
        // The base check runs on a background task; any throwable is passed to the default
        // uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainPageActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static final class Builder_
        extends ActivityIntentBuilder<MainPageActivity_.Builder_>
    {

        private Fragment fragment_;

        public Builder_(Context context) {
            super(context, MainPageActivity_.class);
        }

        /**
         * Uses the same startTime key that setupNavigation reads; a positive value makes
         * onViewChanged send the launch timing.
         */
        public MainPageActivity_.Builder_ withStartTime(long startTime) {
            return super.extra("startTime", startTime);
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment receives the result first, then an Activity context via ActivityCompat
            // with the last options; any other context cannot take a result, so the activity is
            // started plainly and requestCode is dropped.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
