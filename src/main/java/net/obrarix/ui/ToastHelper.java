/*
 * Shows toasts either directly or through a given Handler. The four public methods choose the text
 * and a duration code, and all of them go through showToast.
 */
package net.obrarix.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import net.obrarix.R;

public final class ToastHelper {
    public static void showDefaultError(Context context, Handler handler) {
        // showDefaultError and showMessage pass duration 0, while showLongMessage and showResource
        // pass 1; the value goes unchanged to Toast.makeText.
        showToast(context, context.getString(R.string.errors_ringtone_not_available_anymore), 0, handler);
    }

    public static void showMessage(Context context, String message, Handler handler) {
        showToast(context, message, 0, handler);
    }

    public static void showLongMessage(Context context, String message, Handler handler) {
        showToast(context, message, 1, handler);
    }

    public static void showResource(Context context, int message, Handler handler) {
        // The int is a string resource id, resolved right away on the calling thread; an unknown
        // id throws there instead of inside the posted task.
        showToast(context, context.getString(message), 1, handler);
    }

    private static void showToast(Context context, String message, int duration, Handler handler) {
        // A null context shows nothing and returns silently.
        if (context != null) {
            // With a handler, the toast is built and shown when that handler runs the task, on its
            // thread. Without one, it is shown at once on the calling thread.
            if (handler != null) {
                final Context toastContext = context;
                final String toastMessage = message;
                final int toastDuration = duration;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Toast.makeText(toastContext, toastMessage, toastDuration).show();
                    }
                });
                return;
            }
            Toast.makeText(context, message, duration).show();
        }
    }
}
