/*
 * Sets up the my-ringtones screen around its base class. onCreate injects preferences, the app and
 * helpers, runs the base onCreate, then inflates the scrollable grid layout, which fires
 * onViewChanged. There the view fields are bound, click handlers attached, and the setup, toolbar
 * and empty message applied. Show calls from the scroll loader are posted to the UI thread, the
 * payment check runs as a background task, and the home item closes the activity.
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

public final class MyRingtonesActivity_ extends MyRingtonesActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Made current while onCreate runs so this activity registers on it; setContentView uses it to
     * call onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only this activity's
        // registration uses the swapped one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injected before super.onCreate so the base onCreate can use them; no view is bound yet.
        userTypeTracker = new DimensionPreferences(this);
        userStore = new AuthPreferences(this);
        productRepository = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        syncStatusView = ShareHelper_.getInstance_(this);
        purchaseManager = AppSettings_.getInstance_(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set after super.onCreate, the base onCreate, including its
        // analytics screen call, runs before any view field is assigned.
        setContentView(R.layout.activity_scrollable_grid);
    }

    /**
     * All three variants notify after the base call, so every content change rebinds the fields
     * and reruns the setup in onViewChanged.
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

    public static MyRingtonesActivity_.Builder_ builder(Context context) {
        return new MyRingtonesActivity_.Builder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the platform has no onBackPressed dispatch, so the first, non-repeated back
        // press is forwarded by hand; the event still goes to the base handler.
        if ((SdkVersionHelper.getSdkInt()) < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout has no view with that id.
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        emptyView = hasViews.findViewById(R.id.empty);
        progressView = hasViews.findViewById(R.id.progress);
        contentView = hasViews.findViewById(R.id.content);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        alternateView = hasViews.findViewById(R.id.body);
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        // Both the floating button and the empty-state button open local artists; each is wired
        // only if the layout contains it.
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyRingtonesActivity_.this.openLocalArtists();
                }

            }
            );
        }
        View view_create_ringtone_empty = hasViews.findViewById(R.id.create_ringtone_empty);
        if (view_create_ringtone_empty!= null) {
            view_create_ringtone_empty.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyRingtonesActivity_.this.openLocalArtists();
                }

            }
            );
        }
        View view_unlock_unlimited = hasViews.findViewById(R.id.unlock_unlimited);
        if (view_unlock_unlimited!= null) {
            view_unlock_unlimited.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyRingtonesActivity_.this.openPaymentPage();
                }

            }
            );
        }
        // Runs after binding because these steps use the view fields: setupToolbar needs toolbar,
        // and showEmptyMessage sets the text shown by the empty state.
        applyToolbarColor();
        showLoadingIfEmpty();
        setupList();
        setupToolbar();
        showEmptyMessage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled_;
        // The toolbar's back icon arrives as android.R.id.home; it closes the activity and reports
        // the item as handled, while other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            handled_ = true;
        } else {
            handled_ = super.onOptionsItemSelected(item);
        }
        return handled_;
    }

    @Override
    public void openPaymentPage() {
        // Posted, so the base call runs on the UI thread after this method returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyRingtonesActivity_.super.openPaymentPage();
            }

        }
        );
    }

    @Override
    public void showContent(final boolean showProgress) {
        // Posting lets fetchPage call this from whatever thread the scroll loader uses; the change
        // happens later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyRingtonesActivity_.super.showContent(showProgress);
            }

        }
        );
    }

    @Override
    public void showEmptyState() {
        // Deferred in the same way; it is reached when the first page comes back empty.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyRingtonesActivity_.super.showEmptyState();
            }

        }
        );
    }

    @Override
    public void showPaymentIfNeeded() {
        // The base check runs off the calling thread; any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MyRingtonesActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static final class Builder_
        extends ActivityIntentBuilder<MyRingtonesActivity_.Builder_>
    {

        private Fragment fragment_;

        public Builder_(Context context) {
            super(context, MyRingtonesActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment gets the result first, then an Activity context via ActivityCompat with
            // the last options; any other context cannot receive a result, so the activity is
            // started plainly and requestCode is ignored.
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
