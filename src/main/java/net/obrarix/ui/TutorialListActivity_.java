/*
 * Concrete list activity that fills in the dependencies ProductActivity uses, binds the
 * activity_tutorial_list layout and sets up the recycler. onCreate assigns the preference stores,
 * app instance and AppSettings helper before super.onCreate, then sets content. Setting content
 * makes onViewChanged find the toolbar and recycler, attach a vertical linear layout manager and a
 * fresh TutorialListAdapter, and configure the toolbar. Two parent calls are rerouted:
 * openPaymentPage is posted to the main thread, and showPaymentIfNeeded is wrapped so any
 * throwable goes to the default uncaught-exception handler.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.obrarix.R;
import net.obrarix.ads.AppSettings_;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialListActivity_ extends TutorialListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * openPaymentPage.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // These dependencies are assigned before super.onCreate runs, so they are already set
        // during the parent's creation.
        userStore = new AuthPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        purchaseManager = AppSettings_.getInstance_(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tutorial_list);
    }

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

    public static TutorialListActivity_.IntentBuilder intentBuilder(Context context) {
        return new TutorialListActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler));
        applyToolbarColor();
        // A new adapter is built on every view change, and its constructor re-reads the
        // sound-recognition preference.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TutorialListActivity.TutorialListAdapter(this));
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openPaymentPage() {
        // Runs the parent implementation later on the main thread rather than immediately. The
        // caller returns before it executes.
        mainHandler .post(new Runnable() {
            @Override
            public void run() {
                TutorialListActivity_.super.openPaymentPage();
            }
        }
        );
    }

    @Override
    public void showPaymentIfNeeded() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Any throwable from the parent is passed to the default uncaught-exception
                    // handler instead of being thrown to the caller.
                    TutorialListActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Launcher for this list. It adds no extras of its own.
     */
    public static final class IntentBuilder
        extends ActivityIntentBuilder<TutorialListActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, TutorialListActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // With an Activity context, the request code and launch options are passed through.
            // Otherwise a plain startActivity drops them.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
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
