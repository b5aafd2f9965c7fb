/*
 * Email register handler whose result broadcast is always deferred to the main thread.
 * sendAuthResult wraps the base method in a Runnable posted to a main-looper Handler, so it
 * returns before the broadcast is sent.
 */
package net.obrarix.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MainThreadEmailRegisterHandler extends EmailRegisterHandler {

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadEmailRegisterHandler(Context context) {
        this.context = context;
    }

    public static MainThreadEmailRegisterHandler create(Context context) {
        return new MainThreadEmailRegisterHandler(context);
    }

    @Override
    public final void sendAuthResult(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadEmailRegisterHandler.super.sendAuthResult(action);
            }
        });
    }
}
