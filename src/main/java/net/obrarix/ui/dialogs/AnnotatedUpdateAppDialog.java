/*
 * Builds the update dialog from its bundled arguments and scopes view lookups to the dialog's own
 * root view. Its builder stores the market link under "link" and the APK link under "apkLink".
 * During onCreate, init_ copies those two values into updateUrl and apkUrl before the parent's
 * onCreate runs. The fragment's view is kept from onCreateView until onDestroyView, and
 * onViewCreated notifies listeners once the view exists.
 */
package net.obrarix.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedUpdateAppDialog
		extends UpdateAppDialog
		implements HasViews
{

	private View rootView;

	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment's own notifier is installed only while init_ and the parent's onCreate run,
		// and the previous notifier is put back afterwards.
		final OnViewChangedNotifier oldViewNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(oldViewNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Lookups are limited to this fragment's view and return null outside the onCreateView to
		// onDestroyView window.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewNotifier.notifyViewChanged(this);
	}

	/**
	 * A key that is missing leaves its field at its current value, which is null on a fresh
	 * instance, so UpdateOkListener sees an empty link.
	 */
	private void init_(Bundle savedInstanceState) {
		Bundle args_ = getArguments();
		if (args_!= null) {
			if (args_.containsKey("apkLink")) {
				this.apkUrl = args_.getString("apkLink");
			}
			if (args_.containsKey("link")) {
				this.updateUrl = args_.getString("link");
			}
		}
	}

	public static final class UpdateAppDialogBuilder
			extends FragmentBuilder<UpdateAppDialogBuilder, UpdateAppDialog>
	{


		/**
		 * The result is the subclass, so init_ runs and the arguments stored by the with-methods
		 * reach the fields.
		 */
		public UpdateAppDialog build() {
			AnnotatedUpdateAppDialog fragment_ = new AnnotatedUpdateAppDialog();
			fragment_.setArguments(args);
			return fragment_;
		}

		public UpdateAppDialogBuilder withApkLink(String apkLink) {
			args.putString("apkLink", apkLink);
			return this;
		}

		public UpdateAppDialogBuilder withLink(String link) {
			args.putString("link", link);
			return this;
		}

	}

}
