package net.obrarix.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.obrarix.ui.PaymentActivity_;
import net.obrarix.ui.RingtoneActivity;
import net.obrarix.ui.RingtoneSimilarActivity_;
import net.obrarix.ui.TutorialActivity_;
import net.obrarix.ui.WallpaperActivity_;
import net.obrarix.ui.WallpaperListActivity_;

/**
 * Carries a deep link (a push message's link or action extras, or the data of the intent that
 * started the app) through the start screens to the main page, which hands it on to the screen it
 * names; that screen reads the link's parameters and clears it.
 */
public final class DeepLinker {

    private static final String EXTRA_LINK = "link";

    private static final String[] PUSH_EXTRAS = {"item_id", "source", "discount", "wallpaper_collection_id", "wallpaper_id", "tutorial"};

    private static final DeepLinker INSTANCE = new DeepLinker();

    private DeepLinker() {
    }

    public static DeepLinker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the next screen, handing it the link and extras the current screen was started with.
     */
    public void startDeepLink(Activity activity, Intent intent) {
        intent.putExtras(activity.getIntent());
        String link = getLink(activity.getIntent());
        if (!TextUtils.isEmpty(link)) {
            intent.putExtra(EXTRA_LINK, link);
        }
        activity.startActivity(intent);
    }

    public void startDeepLinkWithLink(Context context, String link, Intent intent) {
        intent.putExtra(EXTRA_LINK, link);
        context.startActivity(intent);
    }

    /**
     * Opens the screen a push action's extras or the pending link's parameters name, then clears
     * them here.
     */
    public static void navigateToNextActivity(Activity activity) {
        Intent push = activity.getIntent();
        long ringtoneId = push.getLongExtra("item_id", -1L);
        long wallpaperId = push.getLongExtra("wallpaper_id", -1L);
        long collectionId = push.getLongExtra("wallpaper_collection_id", -1L);
        String discount = push.getStringExtra("discount");
        String section = push.getStringExtra("tutorial");
        if (ringtoneId != -1L) {
            RingtoneActivity.launch(activity, ringtoneId, "external", push.getStringExtra("source"));
        } else if (!TextUtils.isEmpty(discount)) {
            PaymentActivity_.builder(activity).extra("discount", discount).startForResult(-1);
        } else if (wallpaperId != -1L) {
            WallpaperActivity_.createIntent(activity).wallpaperId(wallpaperId).startForResult(-1);
        } else if (collectionId != -1L) {
            WallpaperListActivity_.intentBuilder(activity).withCollectionId(collectionId).startForResult(-1);
        } else if (section != null) {
            TutorialActivity_.intentBuilder(activity).section(section).startForResult(-1);
        }
        for (String key : PUSH_EXTRAS) {
            push.removeExtra(key);
        }
        Map<String, String> params = getLinkParams(activity);
        if (params == null) {
            return;
        }
        Class<?> target;
        if (params.containsKey("ringtone_id")) {
            target = RingtoneSimilarActivity_.class;
        } else if (params.containsKey("wallpaper_id")) {
            target = WallpaperActivity_.class;
        } else if (params.containsKey("collection_id")) {
            target = WallpaperListActivity_.class;
        } else if (params.containsKey("section_name")) {
            target = TutorialActivity_.class;
        } else if (params.containsKey("sku")) {
            target = PaymentActivity_.class;
        } else {
            target = null;
        }
        String link = getLink(activity.getIntent());
        clearLink(activity);
        if (target != null) {
            activity.startActivity(new Intent(activity, target).putExtra(EXTRA_LINK, link));
        }
    }

    public static String getLink(Intent intent) {
        if (intent == null) {
            return null;
        }
        String link = intent.getStringExtra(EXTRA_LINK);
        return link != null ? link : intent.getDataString();
    }

    /**
     * The query parameters of the activity's pending link, or null when it has none.
     */
    public static Map<String, String> getLinkParams(Activity activity) {
        String link = getLink(activity.getIntent());
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Uri uri = Uri.parse(link);
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    public static void clearLink(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            intent.removeExtra(EXTRA_LINK);
            intent.setData(null);
        }
    }
}
