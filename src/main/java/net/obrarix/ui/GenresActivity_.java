/*
 * Extends the genres screen with object wiring, view binding and thread hand-off. onCreate fills
 * the preference and singleton fields, then sets the layout. Each setContentView call fires the
 * view notifier, which calls onViewChanged to look up views, attach click listeners and run the
 * setup steps ending in loadGenres. loadGenres and showPaymentIfNeeded run on BackgroundExecutor,
 * while showContent, showEmptyState and openPaymentPage are posted to the main looper, so the
 * background load can update the screen. IntentBuilder starts this screen from a context or a
 * fragment.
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
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.ads.AppSettings_;
import net.obrarix.view.ShareHelper_;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;

public final class GenresActivity_
    extends GenresActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * The notifier owned by this activity: onCreate registers the activity with it, and the
     * setContentView overrides fire it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewNotifier the current notifier so the register call below attaches this
        // activity to it. The previous notifier is put back after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        userStore = new AuthPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fields are set before super.onCreate, so they already hold values while the superclass
        // runs. Views are not bound at that point, because the layout is set only afterwards.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged through the override below.
        setContentView(R.layout.activity_scrollable_grid);
    }

    private void init_(Bundle savedInstanceState) {
        app = AudikoApp_.getInstance();
        purchaseManager = AppSettings_.getInstance_(this);
        syncStatusView = ShareHelper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds the views and reruns the setup sequence in onViewChanged,
        // including a new loadGenres.
        viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling here applies only when the value from SdkVersionHelper.getSdkInt() is below 5; otherwise the
        // key goes straight to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case 4:
                    // Only the first press, with repeat count 0, calls onBackPressed; repeats are
                    // ignored. Even in this branch, super.onKeyDown still runs afterward.
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up/home button closes the activity and reports the item as handled; other items go
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // A lookup returns null when the layout lacks that id, and the field is assigned the null
        // as is.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        alternateView = hasViews.findViewById(R.id.body);
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        progressView = hasViews.findViewById(R.id.progress);
        emptyView = hasViews.findViewById(R.id.empty);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        contentView = hasViews.findViewById(R.id.content);
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        {
            // A listener is attached only when its view exists. Both the main and the empty-state
            // create buttons open local artists.
            View view = hasViews.findViewById(R.id.create_ringtone);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GenresActivity_.this.openLocalArtists();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.create_ringtone_empty);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GenresActivity_.this.openLocalArtists();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.unlock_unlimited);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GenresActivity_.this.openPaymentPage();
                    }

                }
                );
            }
        }
        // The list and toolbar are configured only after all views are bound, and loadGenres comes
        // last, so its background result reaches a list that is already set up.
        this.showLoadingIfEmpty();
        this.setupList();
        this.applyToolbarColor();
        this.setupToolbar();
        this.loadGenres();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_main_activity items, then lets the superclass add its own and decide the
        // return value.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread calls the
     * overrides below.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showContent(final boolean showProgress) {
        // The super call is queued rather than run at once, which lets the background loadGenres
        // call showContent.
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                GenresActivity_.super.showContent(showProgress);
            }

        });
    }

    @Override
    public void openPaymentPage() {
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                GenresActivity_.super.openPaymentPage();
            }

        });
    }

    @Override
    public void showEmptyState() {
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                GenresActivity_.super.showEmptyState();
            }

        });
    }

    @Override
    public void showPaymentIfNeeded() {
        // The work is handed to BackgroundExecutor to run; any Throwable goes to the default uncaught handler
        // instead of being lost on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GenresActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadGenres() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The superclass's client call runs off the main thread, and its UI updates
                    // reach the screen through the posted overrides above.
                    GenresActivity_.super.loadGenres();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch intent for this activity; the static intentBuilder method returns a new
     * instance.
     */
    public static final class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<GenresActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, GenresActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // When a fragment is set, it starts the activity so the result returns to it. An
            // Activity context passes the request code and lastOptions. Any other context starts
            // the activity without a result, dropping requestCode.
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
