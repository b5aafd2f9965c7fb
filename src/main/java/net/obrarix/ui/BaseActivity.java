/*
 * Base screen for the app's activities: it reports lifecycle events and screen names to analytics,
 * paints the toolbar in the theme's primary color, and manages a toolbar SearchView backed by
 * stored recent searches. Submitting a query stores it, trims the store to the five newest entries
 * and rebuilds the suggestion list. Each suggestion row either opens the search screen or copies
 * its query into the box. While the screen is resumed, a content observer on the ringtone URI
 * calls refreshRecents, an empty hook that subclasses can override. Back presses and the search
 * menu item collapse or open the search view before falling back to default handling.
 */
package net.obrarix.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.provider.recentsearch.RecentSearchContentValues;
import net.obrarix.provider.recentsearch.RecentSearchCursor;
import net.obrarix.provider.recentsearch.RecentSearchSelection;
import net.obrarix.provider.ringtone.RingtoneColumns;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreateOptionsMenu finds the search item, so lifecycle methods check for null
     * before using it.
     */
    protected SearchView searchView;
    protected Toolbar toolbar;

    /**
     * Created on the thread that constructs the activity, so observer callbacks are delivered on
     * that thread.
     */
    private Handler handler = new Handler();
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public final void onChange(boolean selfChange) {
            refreshRecents();
        }
    };

    /**
     * Resolves the theme's colorPrimary through obtainStyledAttributes and paints the toolbar with
     * it. A missing attribute yields 0, which is fully transparent. Does nothing before the
     * toolbar is bound.
     */
    public final void applyToolbarColor() {
        if (toolbar != null) {
            final TypedValue tv = new TypedValue();
            final int primaryColor = tv.data;

            final int[] attrs = new int[]{R.attr.colorPrimary};
            final TypedArray ta = obtainStyledAttributes(primaryColor, attrs);
            final int attrColor = ta.getColor(0, 0);
            // The TypedArray is recycled as soon as the color has been read from it.
            ta.recycle();
            toolbar.setBackgroundColor(attrColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a started_from extra equal to push_message produces an event; other or missing
        // values are ignored.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String startedFrom = extras.getString("started_from");
            if (!TextUtils.isEmpty(startedFrom)) {
                if ("push_message".equals(startedFrom)) {
                    AnalyticsTracker.sendEvent("push_action", "started_from", startedFrom);
                }
            }
        }
        AnalyticsTracker.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.reportActivityStart(this);
        // A screen event is sent only when getScreenName returns non-empty text. The base returns
        // null, so subclasses opt in by overriding it.
        if (!TextUtils.isEmpty(getScreenName())) {
            AnalyticsTracker.sendScreen(getScreenName());
        }
        if (searchView != null) {
            // Returning to the screen always shows the search view collapsed.
            searchView.setIconified(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered with descendants included, so changes under any ringtone sub-URI also call
        // refreshRecents. The unregister in onPause stops callbacks while the screen is paused.
        getContentResolver().registerContentObserver(RingtoneColumns.CONTENT_URI, true, contentObserver);

        // Rebuilds the suggestions on every resume, so the list reflects the store each time the
        // screen comes back.
        refreshSuggestions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The generated screens implement HasViews, which takes this method with a View result.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public String getScreenName() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent's result is returned unchanged. The search setup below only runs when the
        // menu already holds the search item, so subclasses must inflate their menu before calling
        // super.
        final boolean create = super.onCreateOptionsMenu(menu);
        final MenuItem item = menu.findItem(R.id.menu_options_search);
        if (item != null) {
            searchView = ((SearchView) MenuItemCompat.getActionView(item));
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // The SearchManager supplies this component's searchable configuration to the view.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String s) {
                    // Collapses the box on submit. Returning false lets the SearchView continue
                    // with its default submit handling.
                    searchView.setIconified(true);
                    new RecentSearchContentValues().setQuery(s)
                            .insert(getContentResolver());

                    // Keep only the five most recent searches
                    RecentSearchCursor cursor;
                    // Rows come newest first, so position 5 is the sixth entry. With 8 rows the
                    // array has 3 slots, positions 5 to 7 are collected and deleted, and the 5
                    // newest remain. With 5 or fewer rows moveToPosition fails and nothing is
                    // deleted.
                    if ((cursor = new RecentSearchSelection().query(getContentResolver(), "_id DESC")) != null) {
                        if (cursor.moveToPosition(5)) {
                            long[] ids = new long[cursor.getCount() - 5];
                            int i = 0;
                            do {
                                Long id = cursor.getLongOrNull("_id");
                                if (id == null) {
                                    // A null id aborts the submit with an exception before the
                                    // delete runs, after the new query has already been inserted.
                                    throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
                                }
                                ids[i++] = id;
                            } while (cursor.moveToNext());
                            new RecentSearchSelection().whereId(ids).delete(getContentResolver());
                        }
                        cursor.close();
                    }
                    // The trim cursor was closed above; the suggestion cursor is replaced inside
                    // refreshSuggestions.
                    refreshSuggestions();
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String s) {
                    return false;
                }
            });
            refreshSuggestions();
        }
        return create;
    }

    protected void refreshRecents() {
    }

    /**
     * Closes the old adapter's cursor, then installs a fresh adapter over a new newest-first
     * query, so each refresh leaves one suggestion cursor open. The query column fills the row's
     * search view.
     */
    private void refreshSuggestions() {
        if (searchView != null) {
            SimpleCursorAdapter adapter = ((SimpleCursorAdapter) searchView.getSuggestionsAdapter());
            if (adapter != null && adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
            RecentSearchCursor recentSearchCursor = new RecentSearchSelection().query(getContentResolver(), "_id DESC");
            adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.item_recent_search,
                    recentSearchCursor,
                    new String[] {"query"},
                    new int[] {R.id.search},
                    0
            ) {
                @Override
                public final View getView(final int position, View convertView, ViewGroup parent) {
                    View base = super.getView(position, convertView, parent);
                    // The listeners read the row back from the adapter by position at click time,
                    // so they see whichever cursor the adapter holds at that moment.
                    base.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            searchView.setIconified(true);
                            RecentSearchCursor search = new RecentSearchCursor(((Cursor) searchView
                                    .getSuggestionsAdapter()
                                    .getItem(position)));
                            // Opens the search screen with the stored query, which is null if the
                            // row has none.
                            startActivity(new Intent(BaseActivity.this, SearchActivity_.class)
                                    .putExtra("query", search.getStringOrNull("query")));
                        }
                    });
                    base.findViewById(R.id.paste).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            RecentSearchCursor search = new RecentSearchCursor(((Cursor) searchView
                                    .getSuggestionsAdapter()
                                    .getItem(position)));
                            // Copies the query into the box without submitting it.
                            searchView.setQuery(search.getStringOrNull("query"), false);
                        }
                    });
                    return base;
                }
            };
            searchView.setSuggestionsAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchView != null) {
            SimpleCursorAdapter adapter = ((SimpleCursorAdapter) searchView.getSuggestionsAdapter());
            // Closes the suggestion cursor only if it is still open, so a cursor is never closed
            // twice here.
            if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
                adapter.getCursor().close();
            }
        }
        AudikoApp_.getInstance().release();
    }

    @Override
    public boolean onSearchRequested() {
        if (searchView != null) {
            // Expands the toolbar search view and returns false, which reports that no search was
            // started.
            searchView.setIconified(false);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // An expanded search view absorbs the back press by collapsing. Only a collapsed or absent
        // view lets the activity handle back.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            handled = true;
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_options_search:
                // The item is consumed here only when no search view exists; otherwise the parent
                // decides.
                if (searchView == null) {
                    onSearchRequested();
                    result = true;
                    break;
                }
                // falls through to the default handling when the search view exists
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
