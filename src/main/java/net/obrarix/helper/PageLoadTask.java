/*
 * Fetches one page of an EndlessScrollLoader in the background and updates its page offset and
 * flags; back on the main thread it hides the footer once no more pages remain.
 */
package net.obrarix.helper;

import android.os.AsyncTask;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;

final class PageLoadTask extends AsyncTask<Void, Integer, Void> {
    final EndlessScrollLoader loader;

    PageLoadTask(EndlessScrollLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetch();
    }

    @Override
    protected void onPreExecute() {
    }

    private Void fetch() {
        try {
            final int loadedItemsCount = loader.fetchPage(loader.page);
            // Example: page 0 returning 20 items moves page to 20 and keeps hasMore true; then 13
            // items moves it to 33 and ends paging.
            loader.page += loadedItemsCount;
            loader.hasMore.set(loadedItemsCount == 20);
        } catch (final ClientException e) {
            loader.hasMore.set(false);
            loader.handler.post(PageErrorRunnable.create(this, e));
            AnalyticsTracker.logException(e);
        } catch (final Throwable e) {
            e.printStackTrace();
            AnalyticsTracker.logException(e);
        } finally {
            // Cleared in every case so that a later scroll can start another load.
            loader.loading.set(false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!loader.hasMore.get() && loader.footer != null && loader.footer.isShowing()) {
            if (loader.header != null) {
                loader.header.adjustHeight(loader.footer.getHeight());
            }
            loader.footer.hide();
        }
    }
}
