/*
 * Screen that offers three subscription plans and fills in their prices. After the base
 * applyUserType runs, the sku of each cursor row is looked up in the PaymentHelper, and its price
 * and currency go to the week, three-month or month slot according to a substring of the product
 * id. Billing starts in onCreate and is disposed in onDestroy, and billing results reach the
 * helper before the base onActivityResult.
 */
package net.obrarix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.obrarix.helper.PaymentHelper;
import net.obrarix.pricing.PriceInfo;
import net.obrarix.provider.product.ProductCursor;

public class PaymentThreeProducts extends ProductActivity {
    TextView monthCurrency;
    TextView monthPrice;
    TextView threeMonthPrice;
    TextView weekPrice;
    ProgressBar progressBar;
    TextView threeMonthCurrency;
    TextView weekCurrency;
    PaymentHelper paymentHelper;
    String source;
    View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing starts after the base onCreate; the subclass creates the helper before calling
        // it.
        paymentHelper.startBilling();
    }

    @Override
    protected final void applyUserType(ProductCursor cursor, final boolean needPurchase) {
        super.applyUserType(cursor, needPurchase);

        // Nothing is filled for a null or empty cursor.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }

        do {
            String id = cursor.getStringOrNull("sku");
            final PriceInfo priceInfo = paymentHelper.getPriceInfo(id);
            // Skus without price info are skipped, leaving their slot as it was.
            if (priceInfo != null) {
                String key = priceInfo.productId;

                // Checks run in order, so an id matching several patterns takes the first matching
                // slot, and a later row for the same slot overwrites an earlier one. Example:
                // "3months_subscription" contains "3month" and fills the three-month slot.
                if (key.contains("3month")) {
                    threeMonthCurrency.setText(priceInfo.currencySymbol);
                    threeMonthPrice.setText(String.valueOf(priceInfo.price));
                } else if (key.contains("weekly")) {
                    weekCurrency.setText(priceInfo.currencySymbol);
                    weekPrice.setText(String.valueOf(priceInfo.price));
                } else if (key.contains("subscription_new_prices") ||
                        key.contains("1month")) {
                    monthCurrency.setText(priceInfo.currencySymbol);
                    monthPrice.setText(String.valueOf(priceInfo.price));
                }
            }
        } while (cursor.moveToNext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first; the base class handles it only when the helper returns
        // false.
        if (!paymentHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Billing is disposed before the base teardown.
        paymentHelper.disposeBilling();
        super.onDestroy();
    }
}
