/*
 * Sets up the notification ringtones screen around its base class. onCreate injects preferences,
 * the app and helpers, runs the base onCreate, then sets the scrollable grid layout, and that call
 * fires onViewChanged. onViewChanged binds the fields, wires the buttons and runs the setup and
 * toolbar steps. Show calls coming from the scroll loader are posted to the main looper, the
 * payment check runs on a background task, and the home item closes the screen.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.ads.AppSettings_;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationRingtonesActivity_ extends NotificationRingtonesActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only during onCreate so this activity registers on it; each setContentView then
     * notifies through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper; the posted UI calls below run through it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone after super.onCreate by restoring the notifier saved here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injected before super.onCreate so the base onCreate can rely on them while the view
        // fields are still null.
        userTypeTracker = new DimensionPreferences(this);
        userStore = new AuthPreferences(this);
        productRepository = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        purchaseManager = AppSettings_.getInstance_(this);
        syncStatusView = ShareHelper_.getInstance_(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Layout set after the base onCreate; this triggers onViewChanged, so views exist only
        // from here on.
        setContentView(R.layout.activity_scrollable_grid);
    }

    /**
     * Each variant notifies after the base call, so replacing the content rebinds every field and
     * repeats the setup in onViewChanged.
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

    public static NotificationRingtonesActivity_.Builder_ builder(Context context) {
        return new NotificationRingtonesActivity_.Builder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before SDK 5 onBackPressed is not dispatched by the platform, so the first, non-repeated
        // back press calls it here; the base handler still gets the event.
        if ((SdkVersionHelper.getSdkInt()) < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields take the views with these ids; any id missing from the layout leaves its field
        // null.
        contentView = hasViews.findViewById(R.id.content);
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        alternateView = hasViews.findViewById(R.id.body);
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        emptyView = hasViews.findViewById(R.id.empty);
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        progressView = hasViews.findViewById(R.id.progress);
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        // Each click target is wired only when present; the unlock view leads to the payment page,
        // while the floating and empty-state buttons open local artists.
        View view_unlock_unlimited = hasViews.findViewById(R.id.unlock_unlimited);
        if (view_unlock_unlimited!= null) {
            view_unlock_unlimited.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NotificationRingtonesActivity_.this.openPaymentPage();
                }

            }
            );
        }
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NotificationRingtonesActivity_.this.openLocalArtists();
                }

            }
            );
        }
        View view_create_ringtone_empty = hasViews.findViewById(R.id.create_ringtone_empty);
        if (view_create_ringtone_empty!= null) {
            view_create_ringtone_empty.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NotificationRingtonesActivity_.this.openLocalArtists();
                }

            }
            );
        }
        // Runs after binding, since these steps use the fields above; setupToolbar in particular
        // needs toolbar.
        showLoadingIfEmpty();
        setupList();
        applyToolbarColor();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled_;
        // The back icon set in setupToolbar arrives as android.R.id.home and closes the activity;
        // other items are left to the base class.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            handled_ = true;
        } else {
            handled_ = super.onOptionsItemSelected(item);
        }
        return handled_;
    }

    @Override
    public void showContent(final boolean showProgress) {
        // Posted to the main looper, so fetchPage can request this from any thread; the update
        // runs after this method returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NotificationRingtonesActivity_.super.showContent(showProgress);
            }

        }
        );
    }

    @Override
    public void openPaymentPage() {
        // Deferred to the UI thread like the other view updates.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NotificationRingtonesActivity_.super.openPaymentPage();
            }

        }
        );
    }

    @Override
    public void showEmptyState() {
        // Also posted; reached when the first page holds no rows.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NotificationRingtonesActivity_.super.showEmptyState();
            }

        }
        );
    }

    @Override
    public void showPaymentIfNeeded() {
        // The base check runs on a background task; any throwable is forwarded to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NotificationRingtonesActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static final class Builder_
        extends ActivityIntentBuilder<NotificationRingtonesActivity_.Builder_>
    {

        private Fragment fragment_;

        public Builder_(Context context) {
            super(context, NotificationRingtonesActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment gets the result first, then an Activity context through ActivityCompat
            // with the last options; other contexts cannot receive results, so the activity is
            // started plainly without requestCode.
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
