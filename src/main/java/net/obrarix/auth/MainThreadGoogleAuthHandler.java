/*
 * Google handler that fills in the preferences and app object and moves token handling off the
 * main thread. handleGoogleToken, called from onConnected, runs on a background executor where
 * GoogleAuthUtil.getToken may block. Its result broadcasts and error toasts are posted back to the
 * main looper.
 */
package net.obrarix.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AuthPreferences;

import org.androidannotations.api.BackgroundExecutor;

public final class MainThreadGoogleAuthHandler extends GoogleAuthHandler {

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadGoogleAuthHandler(Context context) {
        this.context = context;
        // Set here because the base class reads these fields in onConnected and handleGoogleToken.
        userStore = new AuthPreferences(this.context);
        app = AudikoApp_.getInstance();
    }

    public static MainThreadGoogleAuthHandler create(Context context) {
        return new MainThreadGoogleAuthHandler(context);
    }

    @Override
    public final void sendAuthResult(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadGoogleAuthHandler.super.sendAuthResult(action);
            }
        });
    }

    @Override
    public final void showError(final String errMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadGoogleAuthHandler.super.showError(errMessage);
            }
        });
    }

    @Override
    public final void handleGoogleToken(final String name) {
        // The method returns at once, and the token fetch, storage and socialLogin happen later on
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainThreadGoogleAuthHandler.super.handleGoogleToken(name);
                } catch (Throwable e) {
                    // Errors that escape the base method go to the default uncaught exception
                    // handler for the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
