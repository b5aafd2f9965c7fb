/*
 * Shared base for the sign-in providers. attach keeps the host activity, and subclasses start
 * their login from signUp or signIn. Outcomes are reported as broadcasts: a finished login sends
 * "auth_complete" with the provider name and an action string, and the static helpers send
 * "show_progress" and "hide_progress" to drive a progress indicator.
 */
package net.obrarix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public abstract class BaseAuthHandler {

    /**
     * Held weakly so a handler that outlives its activity does not keep the activity alive. It is
     * null until attach runs.
     */
    private WeakReference<Activity> activityRef;

    public void attach(Activity activity, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(activity);
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void release();

    public abstract void signUp();
    public abstract void signIn();

    protected final Activity getActivity() {
        // Returns null both before attach and after the activity has been collected.
        return activityRef == null ? null : activityRef.get();
    }

    protected abstract String getProviderName();

    /**
     * Throws if the activity is gone, because getActivity() is dereferenced without a null check.
     * A null argument signals a failed login.
     */
    protected void sendAuthResult(String action) {
        final Intent intent = new Intent("auth_complete");
        intent.putExtra("auth", getProviderName());
        intent.putExtra("action", action);
        getActivity().sendBroadcast(intent);
    }

    protected static void sendShowProgress(Context context) {
        context.sendBroadcast(new Intent("show_progress"));
    }

    protected static void sendHideProgress(Context context) {
        context.sendBroadcast(new Intent("hide_progress"));
    }
}
