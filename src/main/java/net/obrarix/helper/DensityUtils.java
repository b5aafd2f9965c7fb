/*
 * Groups UI helpers for a debug server-setup dialog, an in-app rating prompt, layout-pass
 * callbacks, dialog display that tolerates saved state, and a custom share chooser. The setup
 * dialog wires up three listeners. The checkbox and the radio group save their changes to
 * AppPreferences as they happen, and the positive button applies a custom URL and then kills the
 * process. The rate check waits for an asynchronous container load, whose callback decides whether
 * to show the rating dialog. The share dialog uses ShareAdapter to list the activities that accept
 * plain-text sends, and passes the picked row to ShareClickListener.
 */
package net.obrarix.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;

public final class DensityUtils {

    /**
     * Scales by the display's density factor, so 16 dp on a screen with density 2.0 gives 32 px;
     * the result is a float and is not rounded.
     */
    public static float dpToPx(final float dp, final Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void showSetupDialog(Context context) {
        // Inflated with no parent because the view is handed to the AlertDialog, which supplies
        // its own container.
        final View view = LayoutInflater.from(context).inflate(R.layout.setup_dialog, null);
        final AppPreferences settings = new AppPreferences(context);
        final RadioGroup serverSelector = (RadioGroup) view.findViewById(R.id.server_selector);
        final EditText serverEt = (EditText) view.findViewById(R.id.server);
        CheckBox debugUpdateCb = (CheckBox) view.findViewById(R.id.test_update_dialog);
        debugUpdateCb.setChecked(settings.getTestUpdateDialog().get());
        debugUpdateCb.setOnCheckedChangeListener(UpdateCheckListener.create(settings));
        // The URL field starts disabled; only ServerSelectListener turns it on, when the custom
        // option is picked.
        serverEt.setEnabled(false);

        // Maps the stored server URL to its radio button, and any value other than the three
        // presets counts as custom. The check happens before the listener is attached, so this
        // preselection does not write the preference back or toggle the field.
        String savedServer = settings.getDebugServer().get();
        switch (savedServer) {
            case "http://api.service.example":
                serverSelector.check(R.id.server_default);
                break;
            case "http://work.service.example":
                serverSelector.check(R.id.server_work);
                break;
            case "http://work-dev.service.example":
                serverSelector.check(R.id.server_work_dev);
                break;
            default:
                serverSelector.check(R.id.server_custom);
        }
        serverSelector.setOnCheckedChangeListener(ServerSelectListener.create(serverEt, settings));

        // OK hands off to ServerApplyListener, which may save a custom URL and then ends the
        // process. Cancel only dismisses, but preset picks and the checkbox state are already
        // saved by their own listeners.
        new AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setView(view)
                .setPositiveButton(android.R.string.yes, ServerApplyListener.create(context, serverSelector, serverEt))
                .setNegativeButton(android.R.string.cancel, DismissListener.getInstance())
                .create()
                .show();
    }

    public static void showRateCheck(AppCompatActivity activity) {
        AppPreferences settings = new AppPreferences(activity);
        boolean isFull = settings.getProductLocked().get();
        // Skips the prompt when the product-locked flag is set or the rating dialog is already
        // marked as shown; RateDialogListener sets the latter flag.
        if (isFull || settings.getRateDialogShowed().get()) {
            return;
        }
        // Whether the dialog appears is decided later, in RateCheckCallback, once the container
        // has loaded.
        AudikoApp_.getInstance().loadContainer(RateCheckCallback.create(activity, settings));
    }

    /**
     * Returns true when the layout listener registered by runOnLayoutWhile should be removed.
     */
    public interface ViewVisibilityCheck {
        boolean evaluate();
    }

    public static void runOnLayout(final View view, final Runnable runnable) {
        // OneShotLayoutListener unregisters itself on the first global layout and then runs the
        // runnable, so the runnable runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OneShotLayoutListener(view, runnable));
    }

    // Runs on every layout pass; the listener is removed once the check passes.
    public static void runOnLayoutWhile(final View view, final Runnable runnable, final ViewVisibilityCheck check) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (check.evaluate()) {
                            // The method is named removeGlobalOnLayoutListener before API 16
                            // (Jelly Bean); later versions use removeOnGlobalLayoutListener.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else view.getViewTreeObserver().
                                    removeOnGlobalLayoutListener(this);
                        }
                        // Runs on every pass that reaches here, including the one in which the
                        // check succeeded and the listener was just removed.
                        runnable.run();
                    }
                }
        );
    }

    /**
     * Adds the dialog fragment under the given tag and commits even after the host has saved its
     * state, avoiding the IllegalStateException a plain commit throws there; the dialog can then
     * be lost if that state is restored.
     */
    public static void showDialogSafely(final FragmentManager manager,
                                        final DialogFragment fragment,
                                        final String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * One row of the share list: either a resolved activity, or, when resolveInfo is null, a fixed
     * label and icon resource.
     */
    public static final class ShareTarget {
        public ResolveInfo resolveInfo;
        public String label;
        public int iconRes;

        public ShareTarget(ResolveInfo resolveInfo) {
            this.resolveInfo = resolveInfo;
        }
    }

    public static final class ShareAdapter extends ArrayAdapter<ShareTarget> {
        private Context context;

        public ShareAdapter(Context context, List<ShareTarget> values) {
            // The resource id -1 is never inflated, because getView supplies every row itself.
            super(context, -1, values);
            this.context = context;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            ShareItemHolder holder;
            // Recycled rows carry their ShareItemHolder as the view tag, so the child lookups
            // happen only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.list_row_share, parent, false);
                holder = new ShareItemHolder(convertView);
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }
            ShareTarget item = getItem(position);
            // Resolved activities show the icon and label loaded from the package manager; other
            // rows fall back to label and iconRes.
            if (item.resolveInfo != null) {
                holder.icon.setImageDrawable(
                        item.resolveInfo.activityInfo
                                .loadIcon(context.getPackageManager())
                );
                holder.title.setText(
                        item.resolveInfo.activityInfo
                                .loadLabel(context.getPackageManager())
                );
            } else {
                holder.icon.setImageResource(item.iconRes);
                holder.title.setText(item.label);
            }
            return convertView;
        }

        private final class ShareItemHolder {
            public ImageView icon;
            public TextView title;

            public ShareItemHolder(View root) {
                icon = (ImageView) root.findViewById(android.R.id.icon);
                title = (TextView) root.findViewById(android.R.id.text1);
                // Storing the holder as the tag is what lets getView cast convertView.getTag()
                // when a row is reused.
                root.setTag(this);
            }
        }

    }


    public static void showShareDialog(final Context context, final String url) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.audiko_is_amazing));
        shareIntent.setType("text/plain");
        final PackageManager packageManager = context.getPackageManager();
        // Lists every activity that accepts a plain-text ACTION_SEND; with none, the dialog shows
        // an empty list with only Cancel.
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
        List<ShareTarget> targets = new ArrayList<>();
        for (ResolveInfo resInfo : resInfos) targets.add(new ShareTarget(resInfo));
        final ShareAdapter adapter = new ShareAdapter(context, targets);
        // A tapped row's position goes to ShareClickListener, which rebuilds the intent and aims
        // it at that row's package.
        new AlertDialog.Builder(context, R.style.ShareAlertDialog)
                .setAdapter(adapter, ShareClickListener.create(adapter, url, context))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .setTitle(R.string.share)
                .show();
    }
}
