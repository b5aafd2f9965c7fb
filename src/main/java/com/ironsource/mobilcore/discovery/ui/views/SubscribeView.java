/*
 * Subscribe toggle drawn as one image showing either the selected or the unselected drawable of
 * its SubscribeStyle. applyState records the flag and calls the matching UI method, which sets the
 * drawable and, when asked, plays a short scale bounce. setStyle reapplies the current flag
 * without animation, so a style change shows at once. Detaching from the window unregisters the
 * receiver from LocalBroadcastManager.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.feed.FeedType;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SubscribeView extends RelativeLayout {

  private ImageView imageView;
  private FeedType feed;

  private boolean selected;
  private SubscribeStyle style;

  private BroadcastReceiver receiver;

  /**
   * Each style pairs the drawable resources for the selected and unselected states.
   */
  public enum SubscribeStyle {
    DARK(R.drawable.subscribe_dark_selected, R.drawable.subscribe_dark_unselected),
    BRIGHT(R.drawable.subscribe_bright_selected, R.drawable.subscribe_bright_unselected);

    private int selectedRes;
    private int unselectedRes;

    SubscribeStyle(int selectedRes, int unselectedRes) {
      this.selectedRes = selectedRes;
      this.unselectedRes = unselectedRes;
    }

    public final int getSelectedRes() {
      return selectedRes;
    }

    public final int getUnselectedRes() {
      return unselectedRes;
    }
  }

  protected SubscribeView() {
    super(null);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
  }

  public void setStyle(SubscribeStyle style) {
    this.style = style;
    // Reapplies the stored flag, which starts as false, without animating.
    applyState(selected, /*animate*/false);
  }

  private boolean hasFeed() {
    return feed != null;
  }

  private void applyState(boolean selected, boolean animate) {

    this.selected = selected;

    if (animate) {
      hasFeed();
    }

    if (this.selected) {
      setSelectedUI(animate);
    } else {
      setUnselectedUI(animate);
    }
  }

  private void setSelectedUI(boolean animate) {
    // Reads style, so a state can only be shown after setStyle has given it a non-null value.
    final int res = style.getSelectedRes();
    imageView.setImageResource(res);
    if (animate) {
      // Stops any running view animation before the new bounce. The keyframes dip to 0.92,
      // overshoot to 1.15, settle through 0.95 and end at 1 over 500 ms.
      imageView.clearAnimation();
      AnimatorSet as = new AnimatorSet();
      as.playTogether(
          ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.92f, 1.15f, 0.95f, 1f),
          ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0.92f, 1.15f, 0.95f, 1f));
      as.setInterpolator(new AccelerateInterpolator());
      as.setDuration(500).start();
    }
  }

  private void setUnselectedUI(boolean animate) {
    final int res = style.getUnselectedRes();
    imageView.setImageResource(res);
    if (animate) {
      imageView.clearAnimation();
      AnimatorSet as = new AnimatorSet();
      // Deselecting plays a shorter dip to 0.92 and back, over 200 ms.
      as.playTogether(
          ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.92f, 1f),
          ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0.92f, 1f));
      as.setInterpolator(new AccelerateInterpolator());
      as.setDuration(200).start();

    }
  }
}
