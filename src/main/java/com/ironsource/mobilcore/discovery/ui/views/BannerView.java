/*
 * Full-width banner holding one image. A boolean resource chooses whether its height is derived
 * from the screen width or read from a dimension resource.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.utils.DisplayHelper;

public class BannerView extends FrameLayout {

  private ImageView bannerImage;

  public BannerView(Context context) {
    super(context);
    final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without attaching so its layout params exist and can be changed before addView.
    View view = li.inflate(R.layout.component_banner, this, false);
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

    int requiredHeight = 0;
    boolean calculateHeightFromScreenWidth = context.getResources().getBoolean(R.bool.bannerItem_calculateHeightFromScreenWidth);
    if (calculateHeightFromScreenWidth) {
      // The context must be an Activity; any other context throws ClassCastException here.
      Activity activity = (Activity) getContext();
      int screenWidth = DisplayHelper.getScreenWidth(activity);
      final double BANNER_WIDTH_TO_HEIGHT_FACTOR = 1.9138755980861244;
      // The result is rounded up, e.g. a 1080-pixel-wide screen gives 1080 / 1.9139 ≈ 564.3, so
      // 565 pixels.
      requiredHeight = (int) Math.ceil(screenWidth / BANNER_WIDTH_TO_HEIGHT_FACTOR);

    } else {
      requiredHeight = (int) context.getResources().getDimension(R.dimen.bannerItem_requiredHeight);
    }

    layoutParams.height = requiredHeight;
    addView(view);
    bannerImage = (ImageView) findViewById(R.id.banner_image);
  }

  public void setBannerImage(Bitmap bitmap) {
    bannerImage.setImageBitmap(bitmap);
  }

}
