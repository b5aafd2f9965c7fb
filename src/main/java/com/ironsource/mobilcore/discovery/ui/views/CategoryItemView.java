/*
 * Tile for one category: an image with a title that enlarges while pressed and, on release, opens
 * the category's app list. bind stores the Category, sets the title, sizes the image from the
 * given width and heightFactor and loads its picture. unbind only disables and hides the tile. The
 * touch handler reads the stored category, so releases before the first bind start nothing.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.ui.activities.CategoriesInfiniteAppsActivity;
import com.ironsource.mobilcore.discovery.utils.DisplayHelper;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

@SuppressLint("ClickableViewAccessibility")
public class CategoryItemView extends RelativeLayout{

    private ImageView imageView;
    private TextView titleView;
    private Category category;

    public CategoryItemView(Activity activity) {
        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_category_item, this);

        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);

        imageView = (ImageView) findViewById(R.id.categoryListItem_imageIV);
        titleView = (TextView) findViewById(R.id.categoryListItem_titleTV);

        // Presses are handled directly rather than with a click listener. ACTION_DOWN returns true
        // so the view keeps getting the rest of the gesture, while UP and CANCEL return false.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    AnimatorSet as = new AnimatorSet();

                    as.playTogether(
                            ObjectAnimator.ofFloat(imageView, "scaleX", 1.3f),
                            ObjectAnimator.ofFloat(imageView, "scaleY", 1.3f)
                    );
                    as.setDuration(150).start();
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AnimatorSet as = new AnimatorSet();

                    as.playTogether(
                            ObjectAnimator.ofFloat(imageView, "scaleX", 1f),
                            ObjectAnimator.ofFloat(imageView, "scaleY", 1f)
                    );
                    as.setDuration(150).start();

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (category != null) {
                            Intent intent = new Intent(DiscoveryApplication.getAppContext(), CategoriesInfiniteAppsActivity.class);
                            intent.putExtra("com.ironsource.mobilcore.discovery.EXTRA_ACTIONBAR_TITLE", category.getCategoryName());
                            // The category's getName text is parsed as the single holder id, so
                            // non-numeric text throws NumberFormatException before the analytics
                            // event or the launch.
                            intent.putExtra("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS", new int[]{Integer.valueOf(category.getName())});
                            AnalyticsTracker.getInstance().trackEvent("Navigation", "Category Click", category.getCategoryName());
                            // The intent is built from the application context but started through
                            // the activity, and only while the weak reference still holds it.
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
                return result;
            }
        });
    }

    public void bind(Category category, DisplayImageOptions options, int width, double heightFactor) {
        setActive(true);

        this.category = category;

        titleView.setText(category.getCategoryName());
        // Image height is width / heightFactor truncated, e.g. 720 / 1.5 = 480 pixels, while the
        // width fills the parent.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / heightFactor)));
        // The picture URL comes from the category's getDescription value formatted with the width.
        String imageUrl = DisplayHelper.formatWithOneValue(category.getDescription(), width);

        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
    }

    public void unbind() {
        // The stored category is kept, but a disabled view does not receive its touch listener
        // calls, so nothing navigates until the next bind.
        setActive(false);
    }

    private void setActive(boolean active) {
        setEnabled(active);
        setClickable(active);
        // INVISIBLE keeps the tile's space in the layout, unlike GONE.
        setVisibility(active ? VISIBLE : INVISIBLE);
    }
}
