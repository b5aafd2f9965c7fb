/*
 * Shared Runnable that kills the app's own process when run; ServerApplyListener posts it after
 * saving the server choice.
 */
package net.obrarix.helper;

import android.os.Process;

final class KillProcessListener implements Runnable {

    private static final KillProcessListener instance = new KillProcessListener();

    @Override
    public final void run() {
        Process.killProcess(Process.myPid());
    }

    private KillProcessListener() {
    }

    public static Runnable getInstance() {
        return instance;
    }
}
