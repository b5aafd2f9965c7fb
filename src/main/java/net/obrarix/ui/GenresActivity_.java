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
import net.obrarix.ads.AppSettings;
import net.obrarix.view.ShareHelper;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;

import org.androidannotations.api.a_2;
import org.androidannotations.api.b_2;

public final class GenresActivity_
    extends GenresActivity
    implements org.androidannotations.api.d.a, org.androidannotations.api.d.b
{

    private final org.androidannotations.api.d.c viewNotifier = new org.androidannotations.api.d.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved here and restored after super.onCreate, so view
        // notifications raised during creation reach this activity only.
        org.androidannotations.api.d.c previousNotifier = org.androidannotations.api.d.c.a(viewNotifier);
        authPreferences = new AuthPreferences(this);
        dimensionPreferences = new DimensionPreferences(this);
        appPreferences = new AppPreferences(this);
        org.androidannotations.api.d.c.a((org.androidannotations.api.d.b) this);
        // Fields must be set before super.onCreate, because the base class may read the app,
        // settings or share helper while creating.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.d.c.a(previousNotifier);
        // The layout is set after the notifier is restored, and the setContentView override below
        // binds the views here.
        setContentView(R.layout.activity_scrollable_grid);
    }

    private void init_(Bundle savedInstanceState) {
        app = AudikoApp_.getInstance();
        settings = AppSettings.getInstance(this);
        shareHelper = ShareHelper.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listeners so that view fields are rebound
        // whenever the content view is replaced.
        viewNotifier.a((org.androidannotations.api.d.a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.a((org.androidannotations.api.d.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.a((org.androidannotations.api.d.a) this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling here applies only when the value from b_2.a() is below 5; otherwise the
        // key goes straight to the superclass.
        if (b_2.a() < 5) {
            switch (keyCode) {
                case 4:
                    // Only the first press triggers back; auto-repeat events from a held key are
                    // ignored.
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
        switch (item.getItemId()) {
            // The toolbar home/up button closes the activity instead of using default navigation.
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
    public void a(org.androidannotations.api.d.a hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        alternateView = ((View) hasViews.findViewById(R.id.body));
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        contentView = ((View) hasViews.findViewById(R.id.progress));
        emptyView = ((View) hasViews.findViewById(R.id.empty));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        loadingView = ((View) hasViews.findViewById(R.id.content));
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        {
            // Both the normal button and the empty-state button open the same local artists
            // screen.
            View view = hasViews.findViewById(R.id.create_ringtone);
            // A listener is attached only when the view exists, because the layout may omit it.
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
        // These steps run in this order after binding, because they rely on the toolbar and list
        // fields set above.
        this.showLoadingIfEmpty();
        this.refreshSuggestions();
        this.applyToolbarColor();
        this.setupToolbar();
        // This call goes through the override below, so the genre count is read off the calling
        // thread.
        this.loadGenres();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showContent(final boolean animate) {
        // Posting to the main looper lets callers on a background thread, such as loadGenres,
        // update views safely.
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                GenresActivity_.super.showContent(animate);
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
        // The work is handed to a_2 to run; any Throwable goes to the default uncaught handler
        // instead of being lost on that thread.
        a_2.a(new a_2.a("", "") {


            @Override
            public void a() {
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
        a_2.a(new a_2.a("", "") {


            @Override
            public void a() {
                try {
                    GenresActivity_.super.loadGenres();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static final class IntentBuilder
        extends org.androidannotations.api.a.a<GenresActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, GenresActivity_.class);
        }

        @Override
        public void a(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(c, requestCode);
            } else {
                if (b instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                } else {
                    b.startActivity(c);
                }
            }
        }

    }

}
