package net.obrarix.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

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

public class PaymentHelper implements com.a.a.a.a.c.a {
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
    private com.a.a.a.a.c billing;

    public final void startBilling() {
        this.billing = new com.a.a.a.a.c(activity,
                activity.getString(R.string.play_secret_key), this);
    }


    public final void disposeBilling() {
        if (this.billing != null) {
            billing.c();
        }
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return this.billing.a(requestCode, resultCode, data);
    }

    @Override
    public final void a(String sku, com.a.a.a.a.g inAppPurchase) {
        prefs.getPurchaseDate().put(Long.valueOf(System.currentTimeMillis()));

        billing.f();

        reportPurchase(inAppPurchase, billing.d(sku));
    }

    @Override
    public final void a() {
        activity.sendBroadcast(new Intent("payment.error"));
        hideProgress();
    }

    public final void purchase(String sku) {
        if (billing.d() && !TextUtils.isEmpty(sku)) {
            AnalyticsTracker.sendScreen("purchase_start");
            activity.sendBroadcast(new Intent("progress.show"));

            if (this.billing.b(sku)) {
                reportPurchase(billing.f(sku), this.billing.c(sku));
            } else {
                this.billing.a(activity, sku);
            }
        }
    }

    void reportPurchase(com.a.a.a.a.g inAppPurchase, com.a.a.a.a.f productInfo) {
        try {
            com.google.android.gms.analytics.g tracker = AnalyticsTracker.getTracker();
            com.google.android.gms.analytics.a.a productAction = new com.google.android.gms.analytics.a.a()
                    .a(inAppPurchase.a)
                    .b(1);

            if (productInfo != null) {
                productAction.b(productInfo.b);
                productAction.a(productInfo.f.doubleValue());
                tracker.a("&cu", productInfo.e);
            }

            com.google.android.gms.analytics.a.b purchaseEvent = new com.google.android.gms.analytics.a.b("purchase")
                    .a(inAppPurchase.b);

            tracker.a(new com.google.android.gms.analytics.d.e()
                    .a(productAction)
                    .a(purchaseEvent)
                    .a());

            String ga = AnalyticsTracker.getTracker().a("&cid");
            final Double finalAmount = Double.valueOf(productInfo != null ? productInfo.f.doubleValue() : 0.0);
            final String isoCurrency = productInfo != null ? productInfo.e : "";

            app.getClient().reportPurchase(inAppPurchase.f.a, ga, finalAmount, isoCurrency);
            app.getClient().sync();
            activity.sendBroadcast(new Intent("payment.success"));
        } catch (final ClientException e) {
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
    public final void b() {
        reportUnreportedPurchases();
    }

    public final PriceInfo getPriceInfo(String ringtoneProduct) {
        com.a.a.a.a.f product = this.billing.d(ringtoneProduct);

        PriceInfo priceInfo = null;

        if (product != null) {
            String isoCurrency = product.e;

            Currency currency = Currency.getInstance(isoCurrency);
            System.out.println(isoCurrency + ":-"
                    + currency.getSymbol(currencyLocales.get(currency)));

            priceInfo = new PriceInfo(currency.getSymbol(currencyLocales.get(currency)),
                    product.f, ringtoneProduct);
        }

        return priceInfo;
    }

    void reportUnreportedPurchases() {
        if (billing.f()) {
            ProductCursor reported = new ProductSelection()
                    .whereSection("purchases")
                    .query(activity.getContentResolver());
            Set<String> skusReported = new HashSet<String>();
            while (reported.moveToNext()) {
                skusReported.add(reported.getStringOrNull("sku"));
            }
            reported.close();

            boolean newReports = false;
            for (String sku : billing.e()) {
                if (!skusReported.contains(sku)) {
                    com.a.a.a.a.g inAppPurchase = billing.e(sku);
                    if (inAppPurchase == null)
                        inAppPurchase = billing.f(sku);

                    try {
                        com.a.a.a.a.f productInfo = billing.c(sku);

                        String ga = AnalyticsTracker.getTracker().a("&cid");
                        final Double finalAmount = Double.valueOf(productInfo != null ? productInfo.f.doubleValue() : 0.0);
                        final String isoCurrency = productInfo != null ? productInfo.e : "";

                        app.getClient().reportPurchase(inAppPurchase.f.a, ga, finalAmount, isoCurrency);
                        newReports = true;
                    } catch (final ClientException e) {
                        e.printStackTrace();
                        AnalyticsTracker.logException(e, "The second payment report error");
                    }
                }
            }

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
