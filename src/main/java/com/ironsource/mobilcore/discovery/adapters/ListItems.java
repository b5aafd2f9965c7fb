/*
 * Builds and binds section-separator rows for list adapters. SeparatorItem carries a title, a
 * text-size dimension resource and two margin flags. SeparatorHolder finds the row's TextView in
 * bindView and applies an item's values to it in bindItem. bindView has to run on a row before
 * bindItem, because bindItem reads nameView.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ironsource.mobilcore.R;

public class ListItems {

	public static SeparatorHolder newSeparatorHolder() {
		return new SeparatorHolder();
	}

	public static SeparatorItem newSeparatorItem(int viewType, String title,
			boolean showTopMargin, boolean showBottomMargin, int textSizeRes) {
		return new SeparatorItem(viewType, title, showTopMargin,
				showBottomMargin, textSizeRes);
	}

	public static class SeparatorItem extends AdapterItem {
		private String title;
		private boolean showTopMargin;
		private boolean showBottomMargin;
		private int textSizeRes;

		public SeparatorItem(int viewType, String title,
				boolean showTopMargin, boolean showBottomMargin, int textSizeRes) {
			super(viewType);
			this.title = title;
			this.showTopMargin = showTopMargin;
			this.showBottomMargin = showBottomMargin;
			this.textSizeRes = textSizeRes;
		}

		public String getTitle() {
			return title;
		}

		public boolean getShowTopMargin() {
			return showTopMargin;
		}

		public boolean getShowBottomMargin() {
			return showBottomMargin;
		}

		public int getTextSizeRes() {
			return textSizeRes;
		}
	}

	public static class SeparatorHolder extends AdapterViewHolder {
		protected TextView nameView;

		@Override
		public void bindView(View root) {
			nameView = (TextView) root
					.findViewById(R.id.separatorListItem_nameTV);
		}

		@Override
		public void bindItem(AdapterItem item) {
			Resources res = nameView.getContext().getResources();
			SeparatorItem separatorItem = (SeparatorItem) item;

			nameView.setText(separatorItem.getTitle());
			// getDimension already gives pixels, so the size is set in px; setting it in sp would
			// scale it a second time.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
					.getDimension(separatorItem.getTextSizeRes()));

			// Rows are recycled, so both margins are set on every bind. A true flag gives
			// content_areaPadding in pixels, and a false flag resets the margin to 0 instead of
			// keeping the previous item's value.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nameView.getLayoutParams());
			int margin = (int) res.getDimension(R.dimen.content_areaPadding);

			if (separatorItem.getShowTopMargin()) {
				lp.topMargin = margin;
			} else {
				lp.topMargin = 0;
			}

			if (separatorItem.getShowBottomMargin()) {
				lp.bottomMargin = margin;
			} else {
				lp.bottomMargin = 0;
			}

			nameView.setLayoutParams(lp);
		}
	}

}
