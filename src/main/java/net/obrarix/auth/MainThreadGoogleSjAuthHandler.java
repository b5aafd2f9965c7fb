/*
 * Applies the same threading as the default-scope Google handler to the "sj" scope. Token fetching
 * runs on a background executor, while result broadcasts and error toasts are posted to the main
 * looper.
 */
package net.obrarix.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AuthPreferences;

import org.androidannotations.api.BackgroundExecutor;

public final class MainThreadGoogleSjAuthHandler extends GoogleSjAuthHandler {

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadGoogleSjAuthHandler(Context context) {
        this.context = context;
        // Needed here because the "sj" branch of onConnected reads the stored music account
        // through userStore.
        userStore = new AuthPreferences(this.context);
        app = AudikoApp_.getInstance();
    }

    public static MainThreadGoogleSjAuthHandler create(Context context) {
        return new MainThreadGoogleSjAuthHandler(context);
    }

    @Override
    public final void sendAuthResult(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadGoogleSjAuthHandler.super.sendAuthResult(action);
            }
        });
    }

    @Override
    public final void showError(final String errMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadGoogleSjAuthHandler.super.showError(errMessage);
            }
        });
    }

    @Override
    public final void handleGoogleToken(final String token) {
        // The parameter receives the account name chosen in onConnected, which the base method
        // exchanges for a token.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainThreadGoogleSjAuthHandler.super.handleGoogleToken(token);
                } catch (Throwable e) {
                    // Anything escaping the base method is handed to the default uncaught
                    // exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
