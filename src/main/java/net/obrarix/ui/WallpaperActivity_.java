/*
 * Shows one wallpaper, picked by the wallpaperId extra, with its preview image and a list, and
 * lets the user set it as the device wallpaper. onCreate injects the preferences and singletons,
 * reads the extras, runs the base onCreate and then sets the layout. Setting the layout fires
 * onViewChanged, which binds views, wires the click handlers, builds the list, loads the preview
 * through Picasso and sets up the toolbar. View-changing overrides are re-posted to the main
 * thread, while showPaymentIfNeeded and dislikeWallpaper run on BackgroundExecutor. IntentBuilder
 * writes the same two extra keys that readExtras reads.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.app.service.WallpaperDownloadService_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.provider.wallpaper.WallpaperCursor;
import net.obrarix.provider.wallpaper.WallpaperSelection;
import net.obrarix.ads.AppSettings_;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WallpaperActivity_
  extends WallpaperActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds this activity as a view-change listener. Each setContentView overload fires it, and it
   * then calls onViewChanged so the fields are bound against the new layout.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Tied to the main looper, so runnables posted from any thread run on the UI thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Swapping in this notifier makes the registerOnViewChangedListener call below attach to it.
    // The previous notifier is put back once the base onCreate has run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    userStore = new AuthPreferences(this);
    userTypeTracker = new DimensionPreferences(this);
    productRepository = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    app = AudikoApp_.getInstance();
    purchaseManager = AppSettings_.getInstance_(this);
    syncStatusView = ShareHelper_.getInstance_(this);
    // Extras are read before the base onCreate, so category and wallpaperId already hold the
    // intent values while it runs.
    readExtras();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last; this call fires onViewChanged, which is where the view fields are
    // first bound.
    setContentView(R.layout.activity_wallpaper);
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
   * Callers chain category and wallpaperId on the returned builder and then start it.
   */
  public static IntentBuilder createIntent(Context context) {
    return new IntentBuilder(context);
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
    // An id missing from the layout leaves its field null. Each listener below is attached only
    // after checking that its view was found.
    progressView = finder.findViewById(R.id.progress);
    alternateView = finder.findViewById(R.id.body);
    contentView = finder.findViewById(R.id.content);
    messageView = (TextView) finder.findViewById(R.id.empty_text);
    footer = (RecyclerViewFooter) finder.findViewById(R.id.footer);
    recyclerView = (RecyclerView) finder.findViewById(R.id.scrollable);
    emptyView = finder.findViewById(R.id.empty);
    header = (RecyclerViewHeader) finder.findViewById(R.id.header);
    toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
    fab = (FloatingActionButton) finder.findViewById(R.id.create_ringtone);
    wallpaperView = (ImageView) finder.findViewById(R.id.preview);
    moreButton = finder.findViewById(R.id.more);
    setWallpaperButton = (Button) finder.findViewById(R.id.set_wallpaper);
    scrollView = (HorizontalScrollView) finder.findViewById(R.id.scroll_view);
    
    // progressBar reuses the view already found for progressView, cast to ProgressBar, instead of
    // looking it up a second time.
    progressBar = ((ProgressBar) progressView);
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
    if (moreButton != null) {
      moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WallpaperActivity activity = WallpaperActivity_.this;
          // A new popup anchored to the more button is built on every tap, and its item clicks go
          // to WallpaperMenuItemListener for this activity.
          PopupMenu menu = new PopupMenu(activity, activity.moreButton);
          menu.inflate(R.menu.menu_dislike);
          menu.setOnMenuItemClickListener(WallpaperMenuItemListener.create(activity));
          menu.show();
        }
      });
    }
    if (setWallpaperButton != null) {
      setWallpaperButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WallpaperActivity activity = WallpaperActivity_.this;
          // The row is read again on every tap, so its downloading flag is checked against current
          // data. If there is no row, or it is downloading, the tap does nothing.
          WallpaperCursor cursor = new WallpaperSelection().whereWallpaperId(Long.valueOf(activity.wallpaperId))
            .query(activity.getContentResolver());
          if(cursor.moveToNext() && !cursor.isDownloading()) {
            AnalyticsTracker.sendEvent("wallpapers", activity.category, "wallpaper_set");
            WallpaperDownloadService_.Builder builder = WallpaperDownloadService_.builder(activity);
            // The service gets the row's _id column rather than the wallpaperId field. A null id
            // throws before the service is started.
            Long id = cursor.getLongOrNull("_id");
            if (id == null) {
              throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
            }
            WallpaperDownloadService_.Builder builderWithId = builder.extra("wallpaper_id", id.longValue());
            // Only the display height drives the choice. A height of 1920 with an fhd URL gives
            // fhd. A height of 2560 fails the fhd test, so with a qhd URL it gives qhd. Above 2560
            // it gives hd. A height of 1280 or less with an hd URL gives hd directly.
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Pick the image quality that fits the screen height and is available
            String quality;
            if (height > 1280 || cursor.getStringOrNull("image_hd") == null) {
              if (height <= 1920 && cursor.getStringOrNull("image_fhd") != null) {
                quality = "fhd";
              } else if (height <= 2560 && cursor.getStringOrNull("image_qhd") != null) {
                quality = "qhd";
              } else {
                quality = "hd";
              }
            } else {
              quality = "hd";
            }
            // The service receives the row id, the chosen quality and the set-wallpaper action as
            // extras.
            builderWithId.extra("quality", quality).extra("action", "ACTION_SET_WALLPAPER").start();
          }
          // The cursor is closed on both paths, including when the row is missing or downloading.
          cursor.close();
        }
      });
    }
    // These steps run only after all view fields have been bound above.
    applyToolbarColor();
    setupList();
    // A second query reads the same row for its preview URLs. With no row the preview is not
    // loaded, and the cursor is still closed.
    WallpaperCursor cursor = new WallpaperSelection().whereWallpaperId(Long.valueOf(wallpaperId)).query(getContentResolver());
    if(cursor.moveToNext()) {
      final String bigImageUrl = cursor.getStringOrNull("image_fhd");
      Display display = getWindowManager().getDefaultDisplay();
      // The minimum width is twice the display width, so the preview is wider than the screen; for
      // example, 2160 px on a 1080 px wide display.
      wallpaperView.setMinimumWidth(display.getWidth() * 2);
      // Picasso loads the preview URL into the image view, and the callback receives the display
      // and the fhd URL read above.
      Picasso.with(this).load(cursor.getStringOrNull("preview"))
        .into(wallpaperView, new WallpaperLoadCallback(this, display, bigImageUrl));
    }
    cursor.close();
    setupToolbar();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;
    int id = item.getItemId();
    // The toolbar home item finishes the screen. Any other item goes to the base class, and its
    // result is returned.
    if (id == android.R.id.home) {
      finish();
    } else {
      returnValue = super.onOptionsItemSelected(item);
    }
    return returnValue;
  }
  
  /**
   * Only keys present in the extras overwrite the fields. With no extras, or a missing key, the
   * field keeps its current value.
   */
  private void readExtras() {
  Bundle bundle = getIntent().getExtras();
  if (bundle!= null) {
    if(bundle.containsKey("category")) {
      category = bundle.getString("category");
    }
    if(bundle.containsKey("wallpaperId")) {
      wallpaperId = bundle.getLong("wallpaperId");
    }
  }
  }
  
  @Override
  public final void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading the extras makes category and wallpaperId follow a replaced intent.
    readExtras();
  }
  
  @Override
  public final void showContent(final boolean showProgress) {
    // The base method is posted rather than called, so background callers can use it. It runs
    // later on the main thread, even when called from that thread.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WallpaperActivity_.super.showContent(showProgress);
      }
    
    });
  }
  
  @Override
  public final void openPaymentPage() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WallpaperActivity_.super.openPaymentPage();
      }
    
    });
  }
  
  @Override
  public final void showEmptyState() {
    // Uses the same main-thread posting as showContent.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        WallpaperActivity_.super.showEmptyState();
      }
    
    });
  }
  
  @Override
  public final void showPaymentIfNeeded() {
    // Hands the base method to a BackgroundExecutor worker and returns at once. Any Throwable goes
    // to the default uncaught-exception handler rather than staying inside the executor.
    BackgroundExecutor.execute(
      new BackgroundExecutor.Task(
      "", 0,
      "") {
        @Override
        public final void execute() {
          try {
            WallpaperActivity_.super.showPaymentIfNeeded();
          } catch(Throwable throwable) {Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);}
        }
      })
    ;
  }
  
  @Override
  public final void dislikeWallpaper() {
    // Uses the same background dispatch as showPaymentIfNeeded, so the base dislike work does not
    // run on the calling thread.
    BackgroundExecutor.execute(
      new BackgroundExecutor.Task(
      "", 0,
      "") {
        @Override
        public final void execute() {
          try {
            WallpaperActivity_.super.dislikeWallpaper();
          } catch(Throwable throwable) {Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);}
        }
      })
    ;
  }
  
  public static final class IntentBuilder
    extends ActivityIntentBuilder<WallpaperActivity_.IntentBuilder> {
    private Fragment fragment;
    
    public IntentBuilder(Context context) {
      super(context, net.obrarix.ui.WallpaperActivity_.class);
    }
    
    /**
     * Writes the value under the category key that readExtras looks for.
     */
    public final IntentBuilder category(String category) {
      return super.extra("category", category);
    }
    
    /**
     * Writes the value under the wallpaperId key that readExtras reads back with getLong.
     */
    public final IntentBuilder wallpaperId(long wallpaperId) {
      return super.extra("wallpaperId", wallpaperId);
    }
    
    /**
     * A set fragment starts the screen first. Otherwise an Activity context starts it for a result
     * with the last options. Any other context can only start it plainly, so requestCode is
     * dropped and no result comes back.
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
