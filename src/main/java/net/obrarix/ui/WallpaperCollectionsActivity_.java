/*
 * Runs the collections grid screen. onCreate injects the preferences and singletons, runs the base
 * onCreate and sets the scrollable grid layout, which fires onViewChanged. That callback binds the
 * views and wires the payment, fab and empty-state buttons. It then prepares the toolbar and list
 * and starts loading. loadWallpapers and showPaymentIfNeeded run on BackgroundExecutor, while
 * showContent, showEmptyState and openPaymentPage are posted to the main thread, so a background
 * load hands its view changes to the UI thread.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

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
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WallpaperCollectionsActivity_
 extends WallpaperCollectionsActivity
 implements HasViews, OnViewChangedListener {
  /**
   * Becomes the current notifier during onCreate. Every setContentView overload fires it, and it
   * then calls onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * A main-looper handler that moves view updates from background threads onto the UI thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The swap makes the registration below attach to this activity's notifier, and the old
    // notifier is restored after the base onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    userTypeTracker = new DimensionPreferences(this);
    productRepository = new AppPreferences(this);
    userStore = new AuthPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    app = AudikoApp_.getInstance();
    syncStatusView = ShareHelper_.getInstance_(this);
    purchaseManager = AppSettings_.getInstance_(this);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last binds the views and starts the first load through onViewChanged.
    setContentView(R.layout.activity_scrollable_grid);
  }
  
  @Override
  public final void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public final void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  /**
   * The builder adds no extras for this screen; callers only start it.
   */
  public static CollectionsIntentBuilder createIntent(Context context) {
    return new CollectionsIntentBuilder(context);
  }
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // Platforms before API 5 have no onBackPressed dispatch of their own
    if((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public final void onViewChanged(HasViews finder) {
    // An id missing from the grid layout leaves its field null, and listeners are attached only to
    // views that were found.
    progressView = finder.findViewById(R.id.progress);
    messageView = (TextView) finder.findViewById(R.id.empty_text);
    footer = (RecyclerViewFooter) finder.findViewById(R.id.footer);
    alternateView = finder.findViewById(R.id.body);
    header = (RecyclerViewHeader) finder.findViewById(R.id.header);
    toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
    emptyView = finder.findViewById(R.id.empty);
    contentView = finder.findViewById(R.id.content);
    fab = (FloatingActionButton) finder.findViewById(R.id.create_ringtone);
    recyclerView = (RecyclerView) finder.findViewById(R.id.scrollable);
    View view_unlock_unlimited = finder.findViewById(R.id.unlock_unlimited);
    if (view_unlock_unlimited != null) {
      view_unlock_unlimited.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openPaymentPage();
        }
      });
    }
    if (fab != null) {
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openLocalArtists();
        }
      });
    }
    View view_create_ringtone_empty = finder.findViewById(R.id.create_ringtone_empty);
    if (view_create_ringtone_empty != null) {
      view_create_ringtone_empty.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openLocalArtists();
        }
      });
    }
    // loadWallpapers returns at once because its work is queued on BackgroundExecutor, so
    // setupToolbar runs without waiting for the client fetch.
    applyToolbarColor();
    showLoadingIfEmpty();
    setupList();
    loadWallpapers();
    setupToolbar();
  }
  
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Inflates menu_main_activity, then returns the base class result, which decides whether the
    // menu is shown.
    getMenuInflater().inflate(R.menu.menu_main_activity, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;
    int id = item.getItemId();
    // The home item goes through closeActivity here, unlike the single-wallpaper screen.
    if (id == android.R.id.home) {
      closeActivity();
    } else {
      returnValue = super.onOptionsItemSelected(item);
    }
    return returnValue;
  }
  
  @Override
  public final void openPaymentPage() {
    // Posting defers the base call to the main thread, even for clicks that already run there.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WallpaperCollectionsActivity_.super.openPaymentPage();
      }
    
    });
  }
  
  @Override
  public final void showEmptyState() {
    // loadWallpapers calls this from a worker thread, and the post moves the empty-state change
    // onto the UI thread.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WallpaperCollectionsActivity_.super.showEmptyState();
      }
    
    });
  }
  
  @Override
  public final void showContent(final boolean showProgress) {
    // Like showEmptyState, this is reached from the background load and is re-posted to the main
    // thread.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WallpaperCollectionsActivity_.super.showContent(showProgress);
      }
    
    });
  }
  
  @Override
  public final void showPaymentIfNeeded() {
    // Runs the base method on a BackgroundExecutor worker. A Throwable is passed to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(
      new BackgroundExecutor.Task(
      "", 0,
      "") {
        @Override
        public final void execute() {
          try {
            WallpaperCollectionsActivity_.super.showPaymentIfNeeded();
          } catch(Throwable throwable) {Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);}
        }
      })
    ;
  }
  
  @Override
  public final void loadWallpapers() {
    // Queues the base load on BackgroundExecutor so the client call stays off the calling thread.
    // onViewChanged gets control back before the load finishes.
    BackgroundExecutor.execute(
      new BackgroundExecutor.Task(
      "", 0,
      "") {
        @Override
        public final void execute() {
          try {
            WallpaperCollectionsActivity_.super.loadWallpapers();
          } catch(Throwable throwable) {Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);}
        }
      })
    ;
  }
  
  public static final class CollectionsIntentBuilder
    extends ActivityIntentBuilder<WallpaperCollectionsActivity_.CollectionsIntentBuilder> {
    private Fragment fragment;
    
    public CollectionsIntentBuilder(Context context) {
      super(context, net.obrarix.ui.WallpaperCollectionsActivity_.class);
    }
    
    /**
     * The fragment is tried first, then an Activity context with the saved options. Any other
     * context gets a plain start, and no result is delivered.
     */
    @Override
    public final void startForResult(int requestCode) {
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
