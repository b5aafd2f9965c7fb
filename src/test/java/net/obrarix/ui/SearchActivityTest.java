/*
 * Starts the search page the way the search view does, with an ACTION_SEARCH intent whose QUERY
 * extra holds the text, and checks matches, the empty state and recent queries. A matching query
 * gives one row. A new query submitted on the page's search view is then offered as its first
 * suggestion, and tapping that suggestion starts another search page carrying the query. A query
 * without matches must show the empty view and hide the body.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.obrarix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search started as the search view starts it, with the query in the SEARCH intent. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final ListScreens screens = new ListScreens();

    /**
     * The class is set explicitly so Robolectric builds this activity with the search action and
     * the query extra.
     */
    private SearchActivity_ search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(screens.app, SearchActivity_.class)
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchActivity_.class, intent).setup().get();
    }

    @Test
    public void queryShowsMatchingRingtonesAndANewQueryIsOfferedAsRecent() throws Exception {
        final SearchActivity_ page = search("moonlight");

        RecyclerView list = ListScreens.rows(page, 1);
        assertEquals("Moonlight Call", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // searchView may still be null right after setup, so it is polled before use.
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return page.searchView != null;
            }
        });
        // Passing true submits the query, as pressing search would.
        page.searchView.setQuery("night shift", true);

        // kept, and offered under the search view: picking it searches again
        View recent = page.searchView.getSuggestionsAdapter().getView(0, null, page.searchView);
        // The suggestion view is built through the adapter at position 0, so night shift must be
        // the first suggestion.
        assertEquals("night shift", ((TextView) recent.findViewById(R.id.search)).getText().toString());
        recent.findViewById(R.id.search).performClick();
        Intent next = ListScreens.nextStarted(page);
        ListScreens.assertStarted(SearchActivity_.class, next);
        assertEquals("night shift", next.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void queryWithoutMatchesShowsTheEmptyState() throws Exception {
        SearchActivity_ page = search("no such ringtone");
        final View empty = page.findViewById(R.id.empty);
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // Checked only after the empty view shows: the body must then be gone.
        assertEquals(View.GONE, page.findViewById(R.id.body).getVisibility());
    }
}
