/*
 * Collects the query text of a recent_search row in the inherited values holder; setQuery returns
 * this so calls can be chained.
 */
package net.obrarix.provider.recentsearch;

import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

public final class RecentSearchContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        return RecentSearchColumns.CONTENT_URI;
    }

    public RecentSearchContentValues setQuery(String value) {
        values.put(RecentSearchColumns.QUERY, value);
        return this;
    }

}
