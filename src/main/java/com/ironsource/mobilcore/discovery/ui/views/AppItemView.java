/*
 * Shows one app as a tappable tile with a square icon, a badge, a name line and a star rating. The
 * constructor inflates the layout, sizes the icon to iconSize on both sides, shows a placeholder
 * and installs a click handler. bind fills the views from an AppDetails record and stores the
 * launch target, and unbind blanks them so the view can be reused. Clicks read the packageName,
 * referrer and tracker fields that bind last wrote, so a tap before bind or after unbind does
 * nothing.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.ui.animators.TouchScaleAnimator;
import com.ironsource.mobilcore.discovery.utils.AppInfo;
import com.ironsource.mobilcore.discovery.utils.AppLauncher;
import com.ironsource.mobilcore.discovery.utils.DisplayHelper;
import com.ironsource.mobilcore.discovery.utils.PackageUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class AppItemView extends RelativeLayout {

  private ImageView iconView;
  private ImageView badgeView;
  private TextViewWithFont nameView;
  private RatingBar ratingBar;

  private String packageName;
  private String referrer;
  private AppInfo tracker;
  private int iconSize;

  public AppItemView(Activity activity, int iconSize) {
    super(activity);
    this.iconSize = iconSize;

    // Held weakly so the click listener, which lives as long as this view, does not keep the
    // activity alive; once the activity has been collected the launch is skipped.
    final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
    LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mInflater.inflate(R.layout.component_app_item, this);

    iconView = (ImageView) findViewById(R.id.appItemComponent_iconIV);
    badgeView = (ImageView) findViewById(R.id.appItemComponent_badgeIV);

    ViewGroup.LayoutParams params = iconView.getLayoutParams();
    params.width = iconSize;
    params.height = iconSize;
    iconView.setLayoutParams(params);

    iconView.setAdjustViewBounds(true);
    iconView.setImageResource(R.drawable.place_holder_app);

    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!TextUtils.isEmpty(packageName)) {
          Activity activity = activityRef.get();
          if (activity != null) {
            if (tracker != null) {
              // A tracker passed to bind selects the tracked launch; otherwise the plain launch
              // gets the same target and referrer.
              AppLauncher.openAppTracked(activity, packageName, referrer, tracker);
            } else {
              AppLauncher.openApp(activity, packageName, referrer);
            }
          }
        }
      }
    });

    nameView = (TextViewWithFont) findViewById(R.id.appItemComponent_nameTV);
    ratingBar = (RatingBar) findViewById(R.id.appItemComponent_ratingBar);

    TouchScaleAnimator.attachTouchAnimation(this, iconView);
  }

  public void bind(AppDetails app, DisplayImageOptions options, AppInfo tracker) {
    packageName = app.getTitle();
    referrer = app.getAppId();
    this.tracker = tracker;

    // The icon URL is built from the record's getPrice value, formatted with iconSize as both
    // values.
    String imageUrl = DisplayHelper.formatWithTwoValues(app.getPrice(), iconSize, iconSize);
    ImageLoader.getInstance().displayImage(imageUrl, iconView, options);

    // The installed badge wins over the paid one; a free, uninstalled app gets no badge, and the
    // badge view is removed from the layout.
    if (PackageUtils.isPackageInstalled(getContext(), packageName)) {
      badgeView.setImageResource(R.drawable.badge_app_installed);
      badgeView.setVisibility(VISIBLE);
    } else {
      if (!app.isFree()) {
        badgeView.setImageResource(R.drawable.badge_app_paid);
        badgeView.setVisibility(VISIBLE);
      } else {
        badgeView.setImageDrawable(null);
        badgeView.setVisibility(GONE);
      }
    }

    nameView.setText(app.getCategory());

    // The rating is parsed from the description text; non-numeric text makes Float.valueOf throw
    // NumberFormatException.
    ratingBar.setRating(Float.valueOf(app.getDescription()));
    ratingBar.setVisibility(VISIBLE);

    // Clears any scale left by the touch animation so a recycled tile starts at full size.
    resetScale();
  }

  public void unbind() {
    iconView.setImageBitmap(null);
    badgeView.setImageDrawable(null);
    nameView.setText("");

    ratingBar.setRating(0);
    ratingBar.setVisibility(INVISIBLE);

    // Nulling the target turns later clicks into no-ops through the isEmpty check.
    packageName = null;
  }

  private void resetScale() {
    clearAnimation();
    ViewHelper.setScaleX(this, 1);
    ViewHelper.setScaleY(this, 1);
  }
}
