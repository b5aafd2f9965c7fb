/*
 * Email auth handler, built only through create, whose sendAuthResult is posted to the main
 * looper. The broadcast and its activity lookup therefore run on the main thread, even when a
 * result is reported from another thread.
 */
package net.obrarix.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MainThreadEmailAuthHandler extends EmailAuthHandler {

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadEmailAuthHandler(Context context) {
        this.context = context;
    }

    public static MainThreadEmailAuthHandler create(Context context) {
        return new MainThreadEmailAuthHandler(context);
    }

    @Override
    public final void sendAuthResult(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadEmailAuthHandler.super.sendAuthResult(action);
            }
        });
    }
}
