// Stand-in for the MoPub SDK, which is not served: only the members this app calls.
package com.mopub.common.util;

import android.os.AsyncTask;

public final class AsyncTasks {

    private AsyncTasks() {
    }

    /**
     * Runs the task on the shared pool, so it does not wait behind the app's serial tasks.
     */
    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
        if (asyncTask == null) {
            throw new IllegalArgumentException("Unable to execute null AsyncTask.");
        }
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
