/*
 * Builds a PaymentHelper from a Context and moves both server-reporting methods onto a background
 * executor. The constructor fills prefs and app, and sets activity only for an Activity context;
 * for other contexts activity stays null and a warning is logged. Any Throwable from the
 * background work is passed to the thread's default uncaught exception handler.
 */
package net.obrarix.helper;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.DimensionPreferences;

public final class PaymentReporter extends PaymentHelper {

    private Context context;

    private PaymentReporter(Context context) {
        this.context = context;
        this.prefs = new DimensionPreferences(this.context);
        this.app = AudikoApp_.getInstance();

        if (this.context instanceof Activity) {
            // Other contexts leave activity null, so later calls that use it will throw.
            this.activity = (Activity) this.context;
        } else {
            Log.w("PaymentReporter_", "Due to Context class " + this.context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }

    }

    public static PaymentReporter create(Context context) {
        return new PaymentReporter(context);
    }

    @Override
    public final void reportPurchase(final com.anjlab.android.iab.v3.TransactionDetails inAppPurchase, final com.anjlab.android.iab.v3.SkuDetails productInfo) {
        // Returns at once; the inherited report, with its network calls and broadcasts, runs on a
        // worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    PaymentReporter.super.reportPurchase(inAppPurchase, productInfo);
                } catch (Throwable e) {
                    // Hands the error to the default handler so it is not lost on the worker
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void reportUnreportedPurchases() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    PaymentReporter.super.reportUnreportedPurchases();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
