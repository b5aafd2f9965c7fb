package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.ui.animators.TouchScaleAnimator;
import com.ironsource.mobilcore.discovery.utils.AppLauncher;

import java.util.List;

public abstract class SectionedAdapter<K> extends ObservingAdapter {

    public SectionedAdapter(Activity activity) {
        super(activity);

    }

    /**
     * Appends list to an existing section. It requires items to be non-empty and to end with a
     * SectionItem, otherwise the cast or get(-1) throws. Nothing happens for an empty list.
     */
    protected void addItems(List<AdapterItem> items, List<K> list, int itemViewType) {
        if (list.size() > 0) {
            // change background of last existing AdapterItem to be in the middle, or the top if it
            // was a single full card
            SectionItem lastItem = (SectionItem)items.get(items.size() - 1);
            // The previous bottom card becomes a middle card, so the section keeps a single bottom
            // edge.
            if (lastItem.getBackgroundRes() == R.drawable.background_card) {
                lastItem.setBackgroundRes(R.drawable.background_card_top);
            } else {
                lastItem.setBackgroundRes(R.drawable.background_card_middle);
            }

            // add new items to adapter items
            for (int i = 0; i < list.size(); ++i) {
                int itemBg;

                // the last item gets the card bottom background,
                // all others the card middle background
                if (i == list.size() - 1) {
                    itemBg = R.drawable.background_card_bottom;
                } else {
                    itemBg = R.drawable.background_card_middle;
                }

                K app = list.get(i);
                SectionItem item = new SectionItem(app, itemBg, itemViewType);
                // Same as add(item): the new item is appended at the end.
                items.add(items.size(), item);
            }
        }
    }

    /**
     * Adds a header followed by a card group. One item gets the full card shape; more get top,
     * middle…, bottom. An empty list adds nothing, not even the header.
     */
    protected void addSectionItems(List<AdapterItem> items, List<K> list, int itemViewType,
                                   int headerViewType, int headerTitleId) {
        if (list.size() > 0) {
            // first add the header (skipped for a negative title id)
            addHeader(items, headerViewType, headerTitleId);

            SectionItem item;
            int itemBg;
            if (list.size() == 1) {
                // single item need single shape
                itemBg = R.drawable.background_card;

                K app = list.get(0);
                item = new SectionItem(app, itemBg, itemViewType);
                items.add(item);
            } else {
                // loop on the list items and set the correct background
                for (int i = 0; i < list.size(); ++i) {

                    // decide what is the correct background for current item
                    if (i == 0) {
                        itemBg = R.drawable.background_card_top;
                    } else if (i == list.size() - 1) {
                        itemBg = R.drawable.background_card_bottom;
                    } else {
                        itemBg = R.drawable.background_card_middle;
                    }

                    // add item to list with correct background
                    K app = list.get(i);
                    item = new SectionItem(app, itemBg, itemViewType);
                    items.add(item);
                }
            }
        }
    }

    protected void addHeader(List<AdapterItem> items, int type, int headerTitleId) {
        // if title is a valid resources
        if (headerTitleId >= 0) {
            String headerTitle = DiscoveryApplication.getAppContext().getString(
                    headerTitleId);
            AdapterItem separatorItem = ListItems.newSeparatorItem(type, headerTitle, true,
                    true, R.dimen.listItemSeparator_standardTV);
            items.add(separatorItem);
        }
    }

    /**
     * Passes the given package to AppLauncher while the activity is still available
     *
     * @param packageName the name of the package to act upon
     */
    protected void showDialog(String packageName, String ref) {
        // The activity may already be gone after clearAll() or collection, in which case the tap
        // is ignored.
        Activity activity = activityRef.get();

        if (activity != null)
            AppLauncher.openApp(activity, packageName, ref);
    }

    /**
     * AdapterItem with a content and a background resource, used for items grouped in
     * sections
     */
    protected class SectionItem extends AdapterItem {

        /** content is of generic type for all cases were we have section adapter item */
        protected K content;

        private int backgroundRes;

        public SectionItem(K content, int backgroundRes, int itemViewType) {
            super(itemViewType);
            this.content = content;
            this.backgroundRes = backgroundRes;
        }

        public K getContent() {
            return content;
        }

        public void setBackgroundRes(int res) {
            backgroundRes = res;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }
    }

    protected abstract class SectionViewHolder extends AdapterViewHolder {

        protected SectionItem item;

        protected View mainLayout;
        protected ImageView iconView;
        protected View textLayout;
        protected TextView nameView;
        protected TextView developerView;

        @Override
        public void bindView(View view) {
            mainLayout = view.findViewById(R.id.gameListItem_mainLayout);
            iconView = (ImageView)view.findViewById(R.id.gameListItem_appIconIV);
            textLayout = view.findViewById(R.id.gameListItem_textLayout);
            nameView = (TextView)view.findViewById(R.id.gameListItem_nameTV);
            developerView = (TextView)view.findViewById(R.id.gameListItem_developerTV);

            // attach touch animation to main layout and icon image view
            TouchScaleAnimator.attachTouchAnimation(mainLayout, iconView);
        }

        @Override
        public void bindItem(AdapterItem adapterItem) {
            // Expects a SectionItem from this adapter; any other item type throws
            // ClassCastException.
            item = (SectionItem)adapterItem;
            mainLayout.setBackgroundResource(item.getBackgroundRes());
        }
    }
}
