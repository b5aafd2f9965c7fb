/*
 * Routes taps on push notifications to the right screen. onPushOpen reads the JSON payload from
 * the com.parse.Data extra. A non-empty link goes to the deep linker. Otherwise the action field
 * picks either a launcher start with matching extras or the store page for updates. Any failure
 * while parsing or routing, and any unrecognised action, ends in a plain launcher start that
 * copies all extras of the incoming intent.
 */
package net.obrarix.push.parse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.parse.ParsePushBroadcastReceiver;

import net.obrarix.deeplink.DeepLinker;
import net.obrarix.ui.LauncherActivity_;

import org.json.JSONObject;

public class AudikoPushReceiver extends ParsePushBroadcastReceiver {
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        final String jsonString = intent.getStringExtra("com.parse.Data");


        try {
            final JSONObject json = new JSONObject(jsonString);

            final String link = json.optString("link");

            // A link takes priority over any action. The launcher intent is handed to the deep
            // linker together with the link.
            if (!TextUtils.isEmpty(link)) {
                // The new-task flag is needed because a receiver context has no activity task of
                // its own to start into.
                DeepLinker.getInstance().startDeepLinkWithLink(context, link, LauncherActivity_.intentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get());

                return;
            }

            // getString throws when action is missing, and the Throwable catch then falls through
            // to the default launcher start.
            final String action = json.getString("action");

            // Each matched case returns. An action that matches no case leaves the switch and
            // reaches the default start at the end.
            switch (action) {
                case "net.audiko.action.RINGTONE": {
                    // item_id falls back to -1 when the payload has no usable value.
                    LauncherActivity_.intentBuilder(context)
                            .extra("item_id", json.optLong("item_id", -1L))
                            .extra("source", "default")
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK).startForResult(-1);
                    return;
                }
                // Same as the ringtone case, except that source is free instead of default.
                case "net.audiko.action.RINGTONE_FREE": {
                    LauncherActivity_.intentBuilder(context)
                            .extra("item_id", json.optLong("item_id", -1L))
                            .extra("source", "free")
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK).startForResult(-1);
                    return;
                }
                case "net.audiko.action.PAY": {
                    LauncherActivity_.intentBuilder(context)
                            .extra("discount", json.optString("discount"))
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .startForResult(-1);
                    return;
                }
                case "net.obrarix.action.WALLPAPER": {
                    LauncherActivity_.intentBuilder(context)
                            .extra("wallpaper_collection_id", json.optLong("wallpaper_collection_id", -1L))
                            .extra("wallpaper_id", json.optLong("wallpaper_id", -1L))
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .startForResult(-1);
                    return;
                }
                case "net.obrarix.action.COLLECTION": {
                    LauncherActivity_.intentBuilder(context)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .startForResult(-1);
                    return;
                }
                // tutorial is null when the payload lacks it, unlike discount above, which falls
                // back to an empty string.
                case "net.obrarix.action.TUTORIAL": {
                    LauncherActivity_.intentBuilder(context)
                            .extra("tutorial", json.optString("tutorial", null))
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .startForResult(-1);
                    return;
                }
                case "net.obrarix.action.UPDATE": {
                    final String appPackageName = context.getPackageName();
                    // Tries the store app's market scheme first. If no activity handles it, the
                    // store's web page for this package is opened instead.
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(marketIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(webIntent);
                    }
                    return;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached on errors and unknown actions. Copying the incoming intent's extras passes the
        // raw payload on to the launcher.
        LauncherActivity_.intentBuilder(context)
                .extras(intent)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .startForResult(-1);
    }
}
