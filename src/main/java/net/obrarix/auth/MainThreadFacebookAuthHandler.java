/*
 * Facebook handler that supplies the preferences and app object the base class needs and splits
 * its work across threads. handleGraphResponse runs the backend login on a background executor.
 * sendAuthResult and showError post to the main looper, so broadcasts and toasts happen there.
 */
package net.obrarix.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphResponse;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AuthPreferences;

import org.androidannotations.api.BackgroundExecutor;

public final class MainThreadFacebookAuthHandler extends FacebookAuthHandler {

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadFacebookAuthHandler(Context context) {
        this.context = context;
        // The base class reads these fields in handleGraphResponse, so they must be set before any
        // login completes.
        userStore = new AuthPreferences(this.context);
        app = AudikoApp_.getInstance();
    }

    public static MainThreadFacebookAuthHandler create(Context context) {
        return new MainThreadFacebookAuthHandler(context);
    }

    @Override
    public final void sendAuthResult(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadFacebookAuthHandler.super.sendAuthResult(action);
            }
        });
    }

    @Override
    public final void showError(final String errMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadFacebookAuthHandler.super.showError(errMessage);
            }
        });
    }

    @Override
    public final void handleGraphResponse(final GraphResponse response) {
        // FacebookResponseCallback calls this override, so the base method's socialLogin call runs
        // on an executor thread rather than on the thread that delivers the Graph reply.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainThreadFacebookAuthHandler.super.handleGraphResponse(response);
                } catch (Throwable e) {
                    // Anything the base method lets escape is passed to the default uncaught
                    // exception handler, along with the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
