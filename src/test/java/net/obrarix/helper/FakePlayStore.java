package net.obrarix.helper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Play store's billing service as the tests play it (there is no Play store here): it lists
 * prices, answers a purchase with its purchase dialog, and owns what a test says is paid.
 */
public class FakePlayStore extends IInAppBillingService.Stub {
    public final Map<String, Long> priceMicros = new LinkedHashMap<>();
    /** sku -> purchase data, as the store signs it; a test fills it to make a sku paid. */
    public final Map<String, String> owned = new LinkedHashMap<>();
    public final List<String> buyRequests = new ArrayList<>();
    private final Context context;

    private FakePlayStore(Context context) {
        this.context = context;
    }

    /** Binds this store for the billing library's service connection. */
    public static FakePlayStore bind(Context app) {
        FakePlayStore store = new FakePlayStore(app);
        Shadows.shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    public void own(String sku, String orderId) throws JSONException {
        owned.put(sku, new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + orderId).toString());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Long micros = priceMicros.get(sku);
            if (micros != null) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
                            .put("price_currency_code", "USD").put("price_amount_micros", micros).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyRequests.add(sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        boolean inapp = "inapp".equals(type);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(inapp ? owned.keySet() : new ArrayList<String>()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(inapp ? owned.values() : new ArrayList<String>()));
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; inapp && i < owned.size(); i++) {
            signatures.add("");
        }
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }
}
