/*
 * Carries a failed page load's ClientException to the loader's onLoadError; PageLoadTask posts it
 * through the loader's Handler, so the callback runs on that handler's thread and not on the
 * background one.
 */
package net.obrarix.helper;

import net.obrarix.client.ClientException;

final class PageErrorRunnable implements Runnable {
    private final PageLoadTask task;
    private final ClientException error;

    private PageErrorRunnable(PageLoadTask task, ClientException error) {
        this.task = task;
        this.error = error;
    }

    public static Runnable create(PageLoadTask task, ClientException error) {
        return new PageErrorRunnable(task, error);
    }

    @Override
    public final void run() {
        task.loader.onLoadError(error);
    }
}
