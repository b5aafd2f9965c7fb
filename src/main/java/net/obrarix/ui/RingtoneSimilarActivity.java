/*
 * Shows one ringtone above a list of similar ringtones. A CursorLoader reads stored rows of type
 * similar for the current ringtone id, AdCardAdapter displays them, and an EndlessScrollLoader
 * fetches further pages from the API by the loaded ringtone's id. When the ringtone changes, the
 * list is emptied and paging restarts from the first page. Two static helpers size the album image
 * once the root view has a height.
 */
package net.obrarix.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;

import com.facebook.share.widget.LikeView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.view.listing.AdCardAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class RingtoneSimilarActivity extends RingtoneActivity {

	/**
	 * Bound from like_view in RingtoneSimilarActivity_.onViewChanged; bindRingtone shows it while
	 * ringtoneId is positive and otherwise makes it invisible, keeping its space.
	 */
	LikeView likeView;

	@Override
	protected final void bindRingtone() {
		super.bindRingtone();
		likeView.setVisibility(ringtoneId > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected final Loader<Cursor> createLoader() {
		// Matches rows typed similar whose typed id is the current ringtoneId, oldest update_at
		// first; the null projection returns every column.
		final RingtoneSelection selection = new RingtoneSelection()
				.whereType("similar")
				.and()
				.whereTypedId(Long.valueOf(ringtoneId));
		return new CursorLoader(this, RingtoneColumns.CONTENT_URI, null,
				selection.getSelection(), selection.getSelectionArgs(), "update_at ASC");
	}

	@Override
	protected final CursorRecyclerAdapter createAdapter() {
		return new AdCardAdapter(this);
	}

	@Override
	protected final String getTrackingName() {
		return "native_similar_ringtones";
	}

	@Override
	protected final boolean isSimilarEnabled() {
		return true;
	}

	@Override
	protected final void onRingtoneChanged() {
		// Clearing and resetting before loading keeps rows and page counters from the old ringtone
		// out of the new list.
		clearItems();
		resetPaging();
		loadFirstPage();
	}

	@Override
	protected final EndlessScrollLoader createListBinder() {
		// Without a loaded ringtone there is no id to page by, so no binder is made.
		if (ringtoneCursor == null) {
			return null;
		}
		final long similarId = ringtoneCursor.getRingtoneId();
		return new EndlessScrollLoader() {
			@Override
			protected int fetchPage(int page) throws ClientException {
				// Depth uses integer division: page 0 gives 20 / 20 = 1, page 20 gives 2, page 45
				// gives 65 / 20 = 3.
				AnalyticsTracker.sendEvent("scroll", "depth", "Ringtone screen",
						Long.valueOf((page + 20) / 20));
				// The third argument is true for the first request only, when page is 0.
				return RingtoneSimilarActivity.this.app.getApi().fetchSimilar(similarId, page, page == 0);
			}

			@Override
			protected void onLoadError(ClientException e) {
				// A failed page hides the content views and shows the exception message as a long
				// toast.
				RingtoneSimilarActivity.this.toggleContentViews(false);
				ToastHelper.showLongMessage(
						RingtoneSimilarActivity.this, e.getMessage(), RingtoneSimilarActivity.this.handler);
			}
		};
	}

	// Fits the album image into the height left below the action bar and the set-ringtone container,
	// minus half of the ringtone card.
	static void resizeAlbumImage(RingtoneSimilarActivity activity, View rootView) {
		// A root with no height yet is left alone, and the image keeps its size.
		if (rootView.getHeight() != 0) {
			TypedValue value = new TypedValue();
			int actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
					? TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics())
					: 0;
			Resources resources = activity.getResources();
			// Example: root 1920, action bar 168, container 200 and card height 300 give 1920 -
			// 168 - 200 - 150 = 1402 px; the cast drops any fraction. If actionBarSize does not
			// resolve, it counts as 0.
			activity.logoView.getLayoutParams().height = (int) (rootView.getHeight() - actionBarHeight
					- activity.setRingtoneButtonContainer.getHeight()
					- resources.getDimension(R.dimen.ringtone_card_height) / 2.0F);
			activity.logoView.requestLayout();
		}
	}

	static boolean hasHeight(View view) {
		// Serves as the condition passed to runOnLayoutWhile next to resizeAlbumImage.
		return view.getHeight() > 0;
	}
}
