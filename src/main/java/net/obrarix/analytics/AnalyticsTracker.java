package net.obrarix.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.DimensionPreferences;

/**
 * Static Google Analytics wrapper. Every send is a silent no-op until initialize() has run and
 * while the context is still alive.
 */
public final class AnalyticsTracker {
    private static boolean enabled = false;
    /**
     * Held weakly so the tracker does not keep the context alive; sends stop once it is collected.
     */
    private static WeakReference<Context> contextRef;
    private static Tracker tracker;
    private static StandardExceptionParser exceptionReporter;
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every send.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    private static DimensionPreferences preferences;

    /**
     * Initialize GA tracker.
     *
     * @param context Context
     */
    public static void initialize(Context context) {
        contextRef = new WeakReference<>(context);
        // Wraps the current default handler. The ExceptionReporter is created here but not
        // installed as the default handler.
        ExceptionReporter handler = new ExceptionReporter(getTracker(),
                Thread.getDefaultUncaughtExceptionHandler(), context);
        exceptionReporter = new StandardExceptionParser(context, new ArrayList<>());
        handler.setExceptionParser(exceptionReporter);
        // Must be set before enabled becomes true, since sends read the dimensions from it.
        preferences = new DimensionPreferences(context);
        enabled = true;
    }

    /**
     * Log exception event in Google Analytics.
     *
     * @param throwable Throwable exception
     */
    public static void logException(Throwable throwable) {
        logException(throwable, null);
    }

    /**
     * Log exception event with additional information.
     *
     * @param throwable       Throwable exception
     * @param additionalTrack String additional information
     */
    public static void logException(Throwable throwable, String additionalTrack) {
        // Logs locally even when analytics is disabled.
        Log.e("RingtoneApp.EasyTracker", additionalTrack, throwable);
        // contextRef is non-null whenever enabled is true, because both are set in initialize().
        if (enabled && contextRef.get() != null) {
            String trackingString = additionalTrack;
            if (trackingString == null) {
                String threadName = Thread.currentThread().getName();
                trackingString = exceptionReporter.getDescription(threadName, throwable);
            }
            // Caps the description at 500 characters; e.g. a 1200-character trace is cut to its
            // first 500.
            final int exStringLimit = 500;
            if (trackingString != null && trackingString.length() > exStringLimit) {
                trackingString = trackingString.substring(0, exStringLimit);
            }
            getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(trackingString).setFatal(false).build());
        }
    }

    /**
     * Report activity start.
     *
     * @param activity Activity
     */
    public static void reportActivityStart(Activity activity) {
        if (enabled) {
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
    }

    /**
     * Report activity stop.
     *
     * @param activity Activity
     */
    public static void reportActivityStop(Activity activity) {
        if (enabled) {
            // Sent even if reportActivityStart ran while the tracker was still disabled.
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }

    /**
     * Send event to server.
     *
     * @param category    String category
     * @param action      String action
     * @param label       String label
     */
    public static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, null);
    }

    /**
     * Send event to server.
     *
     * @param category    String category
     * @param action      String action
     * @param label       String label
     * @param value       Long value
     */
    public static void sendEvent(String category, String action, String label, Long value) {
        if (enabled && contextRef.get() != null) {
            Tracker gaTracker = getTracker();
            // Custom dimensions 1, 2, 4 and 6 must match the slots configured in the analytics
            // property; sendScreen uses the same mapping.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setCustomDimension(1, preferences.getUserType().get())
                    .setCustomDimension(2, String.valueOf(preferences.getPirate().get()))
                    .setCustomDimension(4, dateFormat.format(new Date(preferences.getPurchaseDate().get())))
                    .setCustomDimension(6, String.valueOf(preferences.getDownloadRingtonesCount().get()))
                    .setAction(action);

            // Null or empty labels are left off the hit.
            if (!TextUtils.isEmpty(label)) {
                eventBuilder.setLabel(label);
            }

            if (value != null) {
                eventBuilder.setValue(value);
            }

            gaTracker.send(eventBuilder.build());
        }
    }

    /**
     * Send timing to analytics server.
     *
     * @param category    String category
     * @param label       String label
     * @param startTime   long start time
     */
    public static void sendTiming(String category, String label, long startTime) {
        if (enabled && contextRef.get() != null) {
            Tracker gaTracker = getTracker();
            // Elapsed milliseconds since startTime, e.g. a start 1500 ms ago gives 1500.
            long difference = System.currentTimeMillis() - startTime;
            Log.d("!!!!!", "Speed = " + difference);
            gaTracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(difference)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Send screen name to server.
     *
     * @param screenName String screen name
     */
    public static void sendScreen(String screenName) {
        if (enabled && contextRef.get() != null) {
            Tracker gaTracker = getTracker();
            // Sets the screen on the shared tracker, so later hits carry this name too.
            gaTracker.setScreenName(screenName);
            gaTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, preferences.getUserType().get())
                    .setCustomDimension(2, String.valueOf(preferences.getPirate().get()))
                    .setCustomDimension(4, dateFormat.format(new Date(preferences.getPurchaseDate().get())))
                    .setCustomDimension(6, String.valueOf(preferences.getDownloadRingtonesCount().get()))
                    .build());
        }
    }

    /**
     * GA tracker instance.
     * @return Tracker instance
     */
    public synchronized static Tracker getTracker() {
        if (tracker == null) {
            Context context = AudikoApp_.getInstance();
            // The tracking id argument was lost: it is the app's tracker id setting.
            tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }
}
