/*
 * Concrete update proxy that reads the "apkUrl" extra and runs installApk straight from onCreate,
 * without a layout of its own. IntentBuilder stores the path under the same key. setIntent
 * re-reads it when a new intent arrives. The content-view overloads only notify a notifier that
 * has no listener registered in this class.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateProxyActivity_ extends UpdateProxyActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extra must be loaded before installApk runs, because installApk finishes the
        // activity when the path is empty.
        loadApkUrlExtra();
        installApk();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static UpdateProxyActivity_.IntentBuilder intentBuilder(Context context) {
        return new UpdateProxyActivity_.IntentBuilder(context);
    }

    private void loadApkUrlExtra() {
        // A missing extra leaves apkUrl null, which TextUtils.isEmpty in installApk treats as
        // empty.
        Bundle b = getIntent().getExtras();
        if (b!= null) {
            if (b.containsKey("apkUrl")) {
                apkUrl = b.getString("apkUrl");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the field is updated. installApk is not run again for the new intent.
        loadApkUrlExtra();
    }

    public static final class IntentBuilder
        extends ActivityIntentBuilder<UpdateProxyActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, UpdateProxyActivity_.class);
        }

        /**
         * Stores the path under "apkUrl", the key loadApkUrlExtra reads.
         */
        public UpdateProxyActivity_.IntentBuilder apkUrl(String apkUrl) {
            return super.extra("apkUrl", apkUrl);
        }

        @Override
        public void startForResult(int requestCode) {
            // With an Activity context, the request code and launch options are passed through.
            // Otherwise a plain startActivity drops them.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
