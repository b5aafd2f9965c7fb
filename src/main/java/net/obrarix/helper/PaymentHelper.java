/*
 * Wraps an in-app billing processor for an Activity: it starts and releases the processor, buys a
 * SKU, and reports each purchase both to the analytics tracker and to the app's server client,
 * which then syncs. When billing initializes, owned purchases not yet stored locally in the
 * "purchases" section are reported to the server. Progress, success and error states reach the
 * screen as "progress.show", "progress.hide", "payment.success" and "payment.error" broadcasts. A
 * subclass must set app, activity and prefs, and startBilling must run before purchase,
 * getPriceInfo or onActivityResult.
 */
package net.obrarix.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.client.ClientException;
import net.obrarix.pricing.PriceInfo;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.product.ProductSelection;
import net.obrarix.ui.ToastHelper;

public class PaymentHelper implements BillingProcessor.IBillingHandler {
    /**
     * Maps each Currency to a locale that uses it, sorted by currency code; when several locales
     * share a currency, the last one listed wins.
     */
    public static SortedMap<Currency, Locale> currencyLocales =
            new TreeMap<Currency, Locale>(CurrencyComparator.getInstance());

    static {
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);
                currencyLocales.put(currency, locale);
            } catch (Exception exc) {
                // Locale has no supported currency
            }
        }
    }

    AudikoApp app;
    Activity activity;
    DimensionPreferences prefs;
    Handler handler = new Handler();
    private BillingProcessor billing;

    public final void startBilling() {
        // Billing callbacks come back to this object; the key comes from string resources.
        this.billing = new BillingProcessor(activity,
                activity.getString(R.string.play_secret_key), this);
    }


    public final void disposeBilling() {
        if (this.billing != null) {
            billing.release();
        }
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the billing processor handled the result; throws if startBilling was
        // never called.
        return this.billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onProductPurchased(String sku, TransactionDetails inAppPurchase) {
        // The purchase time is stored before reporting, whether or not the report succeeds.
        prefs.getPurchaseDate().put(Long.valueOf(System.currentTimeMillis()));

        billing.loadOwnedPurchasesFromGoogle();

        // Listing details are taken from the subscription listings; when they are null,
        // reportPurchase sends an amount of 0.0 and an empty currency.
        reportPurchase(inAppPurchase, billing.getSubscriptionListingDetails(sku));
    }

    @Override
    public final void onBillingError(int errorCode, Throwable error) {
        activity.sendBroadcast(new Intent("payment.error"));
        hideProgress();
    }

    public final void purchase(String sku) {
        // Does nothing when billing is not ready or the SKU is empty.
        if (billing.isInitialized() && !TextUtils.isEmpty(sku)) {
            AnalyticsTracker.sendScreen("purchase_start");
            activity.sendBroadcast(new Intent("progress.show"));

            // An already owned SKU is reported again instead of being bought twice.
            if (this.billing.isPurchased(sku)) {
                reportPurchase(billing.getPurchaseTransactionDetails(sku), this.billing.getPurchaseListingDetails(sku));
            } else {
                this.billing.purchase(activity, sku);
            }
        }
    }

    void reportPurchase(TransactionDetails inAppPurchase, SkuDetails productInfo) {
        try {
            Tracker tracker = AnalyticsTracker.getTracker();
            Product productAction = new Product()
                    .setId(inAppPurchase.productId)
                    .setQuantity(1);

            if (productInfo != null) {
                productAction.setName(productInfo.title);
                productAction.setPrice(productInfo.priceValue.doubleValue());
                // The currency is set on the tracker itself, so it also applies to later hits.
                tracker.set("&cu", productInfo.currency);
            }

            ProductAction purchaseEvent = new ProductAction("purchase")
                    .setTransactionId(inAppPurchase.orderId);

            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .addProduct(productAction)
                    .setProductAction(purchaseEvent)
                    .build());

            // The tracker's client id goes to the server along with the raw purchase data.
            String ga = AnalyticsTracker.getTracker().get("&cid");
            final Double finalAmount = Double.valueOf(productInfo != null ? productInfo.priceValue.doubleValue() : 0.0);
            final String isoCurrency = productInfo != null ? productInfo.currency : "";

            // Makes network calls; in PaymentReporter this method runs off the main thread.
            app.getClient().reportPurchase(inAppPurchase.purchaseInfo.responseData, ga, finalAmount, isoCurrency);
            app.getClient().sync();
            activity.sendBroadcast(new Intent("payment.success"));
        } catch (final ClientException e) {
            // Server errors show a toast through the handler; finally hides the progress in every
            // case.
            ToastHelper.showLongMessage(activity, e.getMessage(), handler);

            AnalyticsTracker.logException(e, "Payment error");
        } finally {
            hideProgress();
        }
    }

    private void hideProgress() {
        activity.sendBroadcast(new Intent("progress.hide"));
    }

    @Override
    public final void onBillingInitialized() {
        reportUnreportedPurchases();
    }

    @Override
    public final void onPurchaseHistoryRestored() {
    }

    public final PriceInfo getPriceInfo(String ringtoneProduct) {
        // Returns null when the product has no subscription listing.
        SkuDetails product = this.billing.getSubscriptionListingDetails(ringtoneProduct);

        PriceInfo priceInfo = null;

        if (product != null) {
            String isoCurrency = product.currency;

            Currency currency = Currency.getInstance(isoCurrency);
            System.out.println(isoCurrency + ":-"
                    + currency.getSymbol(currencyLocales.get(currency)));

            priceInfo = new PriceInfo(currency.getSymbol(currencyLocales.get(currency)),
                    product.priceValue, ringtoneProduct);
        }

        return priceInfo;
    }

    void reportUnreportedPurchases() {
        // Only runs when owned purchases were refreshed from the store.
        if (billing.loadOwnedPurchasesFromGoogle()) {
            ProductCursor reported = new ProductSelection()
                    .whereSection("purchases")
                    .query(activity.getContentResolver());
            Set<String> skusReported = new HashSet<String>();
            // SKUs already present in the local "purchases" rows count as reported.
            while (reported.moveToNext()) {
                skusReported.add(reported.getStringOrNull("sku"));
            }
            reported.close();

            boolean newReports = false;
            for (String sku : billing.listOwnedProducts()) {
                if (!skusReported.contains(sku)) {
                    // Subscription details are tried first, falling back to one-time purchase
                    // details.
                    TransactionDetails inAppPurchase = billing.getSubscriptionTransactionDetails(sku);
                    if (inAppPurchase == null)
                        inAppPurchase = billing.getPurchaseTransactionDetails(sku);

                    try {
                        SkuDetails productInfo = billing.getPurchaseListingDetails(sku);

                        String ga = AnalyticsTracker.getTracker().get("&cid");
                        final Double finalAmount = Double.valueOf(productInfo != null ? productInfo.priceValue.doubleValue() : 0.0);
                        final String isoCurrency = productInfo != null ? productInfo.currency : "";

                        app.getClient().reportPurchase(inAppPurchase.purchaseInfo.responseData, ga, finalAmount, isoCurrency);
                        // Failures are logged and the loop moves on to the next SKU.
                        newReports = true;
                    } catch (final ClientException e) {
                        e.printStackTrace();
                        AnalyticsTracker.logException(e, "The second payment report error");
                    }
                }
            }

            // Sync runs once at the end, and only if at least one report succeeded.
            if (newReports) {
                try {
                    app.getClient().sync();
                } catch (final ClientException e) {
                    e.printStackTrace();
                    AnalyticsTracker.logException(e, "The second payment report error");
                }
            }
        }
    }
}
