/*
 * Makes a RingtonesHeader with its context and banner manager set from the given context. It also
 * listens for view changes to find the top ads container. Only create builds instances, so every
 * header made here has adManager set before bind or release uses it.
 */
package net.obrarix.view.listing;

import android.content.Context;
import android.view.ViewGroup;

import net.obrarix.R;
import net.obrarix.ads.AppSettings_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RingtonesHeaderAds extends RingtonesHeader implements OnViewChangedListener {

	public static RingtonesHeaderAds create(Context context) {
		return new RingtonesHeaderAds(context);
	}

	private Context rootContext;

	private RingtonesHeaderAds(Context context) {
		rootContext = context;
		// Registers before the fields are set, so the header receives the next view-changed
		// dispatch from the notifier.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFields(rootContext);
	}

	private void injectFields(Context context) {
		// The banner manager comes from AppSettings_.getInstance_ for this context.
		this.adManager = AppSettings_.getInstance_(context);
		// RingtonesHeader.bind inflates with this context and reads colours from its resources.
		this.context = context;
	}

	@Override
	public final void onViewChanged(HasViews hasViews) {
		// Leaves adsContainer null when the views have no layouts_ads_container_top;
		// RingtonesHeader checks for null before using it.
		adsContainer = (ViewGroup) hasViews.findViewById(R.id.layouts_ads_container_top);
	}
}
