/*
 * Turns a package name and click URL into a Play Store launch by running an OfferResolver, and
 * covers the wait with a full-screen dialog whose logo fades in and then pulses. execute checks
 * the package and starts resolution. The resolver's callbacks show the dialog on start, open the
 * store on success, and hide the dialog on failure or completion. The activity is held only
 * weakly, so each step that needs it first checks it is still there and skips its work otherwise.
 */
package com.ironsource.mobilcore.discovery.monetization.offers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.ironsource.mobilcore.ErrorReporter;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.ReportEnums;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.PendingInstallTracker;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.utils.AppLauncher;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

class AppOfferLauncher {
	/**
	 * Weak so that a pending resolution does not keep a finished activity alive; it reads null
	 * after collection.
	 */
	private WeakReference<Activity> activityRef;
	private Dialog loadingDialog;
	private OfferResolver resolver;
	private String packageName;
	private String clickUrl;
	private AnimatorSet pulseAnimator;
	/**
	 * Chains pulses: while this is set, each pulse that ends starts the next one. It is cleared
	 * when the dialog is hidden.
	 */
	private AnimatorListenerAdapter animationEndListener;
	private View mainLayout;
	private View logoView;

	@SuppressLint("SetJavaScriptEnabled")
	public AppOfferLauncher(Activity activity, String appPackageName, String actionUrl) {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}

		activityRef = new WeakReference<>(activity);
		packageName = appPackageName;
		clickUrl = actionUrl;

		// The resolver gets the application context, not the activity.
		resolver = new OfferResolver(DiscoveryApplication.getAppContext());
	}

	public void execute() {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.log("appPackageName:" + packageName);
		}

		if (TextUtils.isEmpty(packageName)) {
			if (DiscoveryLog.isLoggable(128)) {
				DiscoveryLog.log("invalid package. do nothing");
			}
			// An empty or null package is reported as an error, and nothing is resolved or shown.
			ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR).setExceptionMessage("Failed to execute an offer: invalid package name").send();
			return;
		}

		resolveAndLaunch();
	}

	public void cancel() {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}
		// Only stops the resolver; a dialog that is already showing is not dismissed here.
		resolver.cancel();
	}

	@SuppressWarnings("deprecation")
	private void showLoadingDialog() {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}

		final Activity activity = activityRef.get();
		if (activity != null) {
			// Set up progress dialog:
			loadingDialog = new Dialog(activity, android.R.style.Theme_Black);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Must come before setContentView, or the window rejects the feature request.
			loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.component_full_screen_progress);

			mainLayout = loadingDialog.findViewById(R.id.fullScreenPreloader_mainLayout);
			logoView = loadingDialog.findViewById(R.id.fullScreenPreloader_logoIV);
			TextView textTV = (TextView) loadingDialog.findViewById(R.id.fullScreenPreloader_textTV);
			textTV.setText(activity.getString(R.string.mobileCore_loadingTemplate));

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(ObjectAnimator.ofFloat(mainLayout, "alpha", 0f, 1f));
			// Fades the whole layout in over 300 ms, alongside the first pulse.
			animatorSet.setDuration(300).start();

			// Created before the first pulse so that pulse already carries it, which starts the
			// loop.
			animationEndListener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					startPulseAnimation(true);
				}
			};

			// Matches the first and last keyframe of the pulse, so the logo does not jump when a
			// pulse starts or ends.
			ViewHelper.setScaleX(logoView, 0.93f);
			ViewHelper.setScaleY(logoView, 0.93f);

			startPulseAnimation(false);
			loadingDialog.show();
		}
	}

	private void startPulseAnimation(boolean applyDelay) {
		pulseAnimator = new AnimatorSet();
		// The keyframes swing the logo out to 1.06, back to 0.95, out to 1.03 and home to 0.93
		// over 800 ms, ending where it began.
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(logoView, "scaleX", 0.93f, 1.06f, 0.95f, 1.03f, 0.93f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(logoView, "scaleY", 0.93f, 1.06f, 0.95f, 1.03f, 0.93f);
		pulseAnimator.playTogether(scaleXAnim, scaleYAnim);
		if (animationEndListener != null) {
			pulseAnimator.addListener(animationEndListener);
		}
		// Chained pulses wait 350 ms, so one cycle takes 1150 ms; the first pulse starts at once.
		if (applyDelay) {
			pulseAnimator.setStartDelay(350);
		}
		pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		pulseAnimator.setDuration(800).start();
	}

	private void hideLoadingDialog() {
		try {
			if (loadingDialog != null) {
				// Cleared first so that no pulse started from here on is chained to another.
				animationEndListener = null;
				if (pulseAnimator != null) {
					pulseAnimator.cancel();
					logoView.clearAnimation();
				}
				// Dismissed last: a window that is already gone makes dismiss throw, and by then
				// the pulse has been stopped.
				loadingDialog.dismiss();
				// Nulled so that a second hide call finds nothing and does nothing.
				loadingDialog = null;
			}
		} catch (final IllegalArgumentException e) {
		}
	}

	private void resolveAndLaunch() {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}
		resolver.resolve(packageName, clickUrl, new OfferResolver.Callback() {

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onResolved(String appPackageName, String url) {
				Activity activity = activityRef.get();
				if (activity != null) {
					// Nothing is opened or tracked if the activity is gone.
					AppLauncher.openInPlayStore(activity, url);
					AnalyticsTracker.getInstance().trackEvent("App", "Google Play Launched", url);
				}
			}

			@Override
			public void onFailed(String appPackageName, String clickUrl) {
				ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR).setExceptionMessage("Failed to resolve click url").send();
				// packageName is the launcher's field, while clickUrl is the callback argument,
				// which shadows the field.
				PendingInstallTracker.trackInstallFailure(packageName, clickUrl);
				hideLoadingDialog();
			}

			@Override
			public void onComplete() {
				hideLoadingDialog();
			}
		});
	}

}
