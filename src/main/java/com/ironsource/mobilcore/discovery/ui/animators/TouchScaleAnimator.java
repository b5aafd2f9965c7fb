/*
 * Adds a press-and-release scale effect: touching one view scales another view up to 1.09 with an
 * overshoot and plays a short effect, and lifting the finger returns it to 1. The listener keeps
 * the running press animation and the press time between events. It always returns false, so the
 * touch still reaches the view's other handling, such as clicks.
 */
package com.ironsource.mobilcore.discovery.ui.animators;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.ironsource.mobilcore.discovery.effects.EffectPlayer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class TouchScaleAnimator {
	
	/**
	 * Attaching the Touch Scale effect to the given target view.
	 * 
	 * The touchable view is the view that the effect is set upon when pressed,
	 * the target view is the view that receives the scale. 
	 */
	public static final void attachTouchAnimation(final View touchableView, final View targetView){
		touchableView.setOnTouchListener(new View.OnTouchListener() {
			
			// Holds the pending or running press animation so that an up or cancel event can stop
			// it. It is set back to null once cancelled.
			private AnimatorSet currentAnimatorSet;
			// Stays -1 until the first down event records the press time.
			private long pressStartTime = -1;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				targetView.clearAnimation();
				
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					currentAnimatorSet = createPressAnimator(targetView);
					
					// The scale-up waits 150 ms after the down event. The cancel branch uses the
					// same 150 ms threshold to decide whether there is any scale to undo.
					currentAnimatorSet.setStartDelay(150);
					currentAnimatorSet.start();
					
					EffectPlayer.getInstance().play(0.2f, 200L);
					
					pressStartTime = System.currentTimeMillis();					
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (currentAnimatorSet != null) {
						targetView.clearAnimation();
						currentAnimatorSet.cancel();
						currentAnimatorSet = null;
					}
					
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Handle return animation when picked up
                        AnimatorSet releaseAnimatorSet = createPressAnimator(targetView);

						releaseAnimatorSet.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
                                AnimatorSet secondRelease = createReleaseAnimator(targetView);
                                secondRelease.start();
							};
							
						});
						releaseAnimatorSet.setDuration(200).start();
					} else {
						EffectPlayer.getInstance().stop();
						// Example: a cancel 100 ms after the down gives 100 < 150, so the delayed
						// scale-up never started and no release runs. A cancel after 400 ms runs
						// the release.
						boolean shouldStartAnimator = System.currentTimeMillis() - pressStartTime >= 150;
						
						if (shouldStartAnimator) {
                            AnimatorSet releaseAnimator = createReleaseAnimator(targetView);
                            releaseAnimator.start();
						}						
					}
				}
				return false;
			}

            private AnimatorSet createPressAnimator(View targetView){


                AnimatorSet animatorSet = new AnimatorSet();
                // Each ObjectAnimator is given only its end value, so it animates from the view's
                // current scale to 1.09.
                animatorSet.playTogether(ObjectAnimator.ofFloat(targetView, "scaleX", 1+0.09f), ObjectAnimator.ofFloat(targetView, "scaleY", 1+0.09f));
                animatorSet.setInterpolator(new OvershootInterpolator(5));
                animatorSet.setDuration(200);
                return animatorSet;
            }

            private AnimatorSet createReleaseAnimator(View targetView){
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(targetView, "scaleX", 1f), ObjectAnimator.ofFloat(targetView, "scaleY", 1f));
                animatorSet.setInterpolator(new OvershootInterpolator(5));
                animatorSet.setDuration(250);
                return animatorSet;
            }
		});
	}
}
