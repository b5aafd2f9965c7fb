/*
 * create is the only way to build one, and it sets the inherited context and prefs fields from the
 * given context. startEdit in the base class calls download, and download calls openEditor, so
 * both calls dispatch to these overrides. The transfer therefore leaves the calling thread, and
 * the editor launch comes back to the main thread.
 */
package net.obrarix.view.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.obrarix.preferences.AuthPreferences;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Builds a handler around the application context. It runs the base download through BackgroundExecutor and posts
 * the editor launch onto the main thread.
 */
public final class ItemActionHandlerFactory extends ItemActionHandler {

  /**
   * The handler is bound to the main looper when it is built, so its posts run on the main thread
   * whichever thread creates the factory.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  private Context appContext = null;

  private ItemActionHandlerFactory(Context app) {
      appContext = app;
      prefs = new AuthPreferences(appContext);
      context = appContext;
  }

  public static ItemActionHandlerFactory create(Context context) {
      return new ItemActionHandlerFactory(context);
  }

  @Override
  public final void openEditor(final String mp3FileName, final String artistName, final String title, final long songId) {
      // run on the main thread
      handler.post(new Runnable() {
          @Override
          public void run() {
              ItemActionHandlerFactory.super.openEditor(mp3FileName, artistName, title, songId);
          }
      });
  }

  @Override
  public final void download(final long trackId, final String artist, final String title, final String downloadUrl) {
    // start download
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
          @Override
          public void execute() {
              try {
                  // Throwables escaping the base download are handed to the default uncaught
                  // exception handler for this thread.
                  ItemActionHandlerFactory.super.download(trackId, artist, title, downloadUrl);
              } catch (Throwable e) {
                  Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
                  h.uncaughtException(Thread.currentThread(), e);
              }
          }
      });
  }
}
