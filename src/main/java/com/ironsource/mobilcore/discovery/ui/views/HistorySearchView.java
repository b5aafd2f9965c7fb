/*
 * A search field that remembers submitted queries in a PreferenceStore, newest first with no
 * duplicates, and offers them as a drop-down under its text box. The caller's query listener is
 * wrapped: submissions are forwarded first, then the history list, the drop-down adapter and the
 * stored list are updated together. Picking a suggestion fills in the text and runs the same
 * submit path.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;
import com.ironsource.mobilcore.discovery.utils.sp.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchView extends SearchView {

    private static final String PREF_NAME_SEARCH_HISTORY = "com.ironsource.mobilcore.discovery.SEARCH_HISTORY";
    private static final String PREF_SEARCH_HISTORY_ITEMS = "com.ironsource.mobilcore.discovery.PREF_SEARCH_HISTORY_ITEMS";

    private static final int MINIMUM_CHARACTERS_TO_SHOW_SUGGESTIONS = 0;

    private static final boolean HIDE_SEARCH_BAR = false;

    /**
     * The caller's listener; every wrapped event is forwarded to it, so it must be set before the
     * user types or submits.
     */
    private OnQueryTextListener mOnQueryTextListenerCallback;
    private ArrayAdapter<String> mAdapter;
    private SearchAutoComplete mSearchAutoComplete;
    private PreferenceStore mPrefs;
    private List<String> mSearchHistoryValuesList;
    /**
     * Internal wrapper; this, not the caller's listener, is what the superclass receives.
     */
    private SearchView.OnQueryTextListener mOnQueryTextListener;

    public HistorySearchView(Context context) {
        super(context);
        init();
    }

    public HistorySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Overwrites the stored list with an empty one; views already created keep their in-memory
     * list and drop-down until they are rebuilt.
     */
    public static void clearHistory() {
        PreferenceStore store = new PreferenceStore(DiscoveryApplication.getAppContext(), PREF_NAME_SEARCH_HISTORY);
        store.putStringList(PREF_SEARCH_HISTORY_ITEMS, new ArrayList<String>());
    }

    @Override
    public void setOnQueryTextListener(SearchView.OnQueryTextListener onQueryTextListener) {
        mOnQueryTextListenerCallback = onQueryTextListener;
        // The constructors have already run init, so the wrapper exists by the time it is
        // registered here.
        super.setOnQueryTextListener(mOnQueryTextListener);
    }


    private void init() {

        mOnQueryTextListener = new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                mOnQueryTextListenerCallback.onQueryTextSubmit(query);
                // Moves a repeated query to the front: history [a, b, c] plus a submit of b
                // becomes [b, a, c].
                if (mSearchHistoryValuesList.contains(query)) {
                    mSearchHistoryValuesList.remove(query);
                    mAdapter.remove(query);
                }
                mSearchHistoryValuesList.add(0, query);
                mAdapter.insert(query, 0);
                mAdapter.notifyDataSetChanged();

                // The whole reordered list is saved on every submission.
                mPrefs.putStringList(PREF_SEARCH_HISTORY_ITEMS, mSearchHistoryValuesList);
                clearFocus();
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return mOnQueryTextListenerCallback.onQueryTextChange(newText);
            }
        };

        // The SearchView's own inner text box, looked up by the support library's id.
        mSearchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);

        mSearchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                AndroidUtils.hideKeyboard(HistorySearchView.this);

                String queryString = mAdapter.getItem(position).toString();
                mSearchAutoComplete.setText(queryString);
                mSearchAutoComplete.setSelection(queryString.length());
                // Goes through the wrapper, so a picked suggestion is forwarded and moved to the
                // front just like a typed query.
                mOnQueryTextListener.onQueryTextSubmit(queryString);
            }
        });

        mPrefs = new PreferenceStore(DiscoveryApplication.getAppContext(), PREF_NAME_SEARCH_HISTORY);

        mSearchHistoryValuesList = mPrefs.getStringList(PREF_SEARCH_HISTORY_ITEMS, new ArrayList<String>());

        // The adapter gets its own copy of the list, so the submit handler edits both lists
        // separately to keep them in step.
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.component_history_search_view_item,
                R.id.componentHistorySearchViewTV, new ArrayList<String>(mSearchHistoryValuesList));
        mSearchAutoComplete.setAdapter(mAdapter);
        mSearchAutoComplete.setThreshold(MINIMUM_CHARACTERS_TO_SHOW_SUGGESTIONS);
        mSearchAutoComplete
                .setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.autoCompleteTextview_dropDownVerticalOffSet));
        // false keeps the field expanded rather than collapsed to an icon.
        setIconifiedByDefault(HIDE_SEARCH_BAR);
        setQueryHint(DiscoveryApplication.getAppContext().getString(R.string.search_title));
        requestFocus();
    }
}
