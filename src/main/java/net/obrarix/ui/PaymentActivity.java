/*
 * Payment screen that picks one product sku to offer, sets its titles and hands the purchase to a
 * PaymentHelper. start chooses between this screen and the three-product screen by counting
 * product rows. onCreate takes an optional sku and source from a deep link and starts billing, and
 * applyUserType then settles selectedSku from the discount sku or the product cursor, closing the
 * screen when none results. onActivityResult lets the helper consume billing results first, and
 * onDestroy disposes billing.
 */
package net.obrarix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tagmanager.Container;

import java.util.Map;

import net.obrarix.R;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.PaymentHelper;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.product.ProductSelection;

public class PaymentActivity extends ProductActivity implements View.OnClickListener {
    /**
     * Payment helper for in app billing.
     */
    PaymentHelper paymentHelper;

    TextView title;

    TextView upperTitle;

    TextView noAds;
    TextView paymentButton;
    TextView unlimitedAccess;
    TextView ringtonesAvailable;

    ProgressBar progressBar;

    View contentView;

    /**
     * Additional info, containing source where user got payment screen.
     */
    String source;

    /**
     * Sku forced by the discount extra or a deep link; when it is non-null it replaces the
     * cursor-based choice in applyUserType.
     */
    String discountSku;

    /**
     * Selected sku value.
     */
    String selectedSku = "";

    DimensionPreferences billingHelper;

    Handler handler = new Handler();

    /**
     * Launch payment screen.
     *
     * @param context current context.
     * @param source  where user came from.
     */
    public static void start(Context context, String source) {
        ProductCursor query = new ProductSelection()
                .whereSection("product").query(context.getContentResolver());
        // A null query launches nothing.
        if (query != null) {
            // Exactly three product rows open the three-product screen; any other count opens this
            // one. A negative request code asks for no result to come back.
            if (query.getCount() == 3) {
                PaymentThreeProducts_.PaymentThreeProductsBuilder builder = PaymentThreeProducts_.builder(context);
                builder.withSource(source);
                builder.startForResult(-1);
            } else {
                PaymentActivity_.PaymentActivityBuilder builder = PaymentActivity_.builder(context);
                builder.withSource(source);
                builder.startForResult(-1);
            }

            query.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Link parameters override the source and discount extras, which the subclass reads before
        // this onCreate runs, and the link is cleared once read.
        Map<String, String> linkData = DeepLinker.getInstance().getLinkParams(this);
        if (linkData != null) {
            DeepLinker.getInstance().clearLink(this);
            try {
                discountSku = linkData.get("sku");
                source = "deep_link";
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }
        paymentHelper.startBilling();
    }

    @Override
    protected void onDestroy() {
        paymentHelper.disposeBilling();
        super.onDestroy();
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
    protected final void applyUserType(ProductCursor cursor, boolean needPurchase) {
        // With neither a cursor nor a discount sku there is nothing to offer.
        if (cursor == null && TextUtils.isEmpty(discountSku)) {
            finish();
            return;
        }
        // A non-null but empty discount sku also takes this branch and then hits the finish below,
        // because selectedSku becomes empty.
        if (discountSku != null) {
            selectedSku = discountSku;
        } else {
            if (cursor == null) {
                finish();
                return;
            }
            // Offers outrank products: until the first offer is seen, the highest-priority product
            // row wins; the first offer resets the bar to 0, and from then on only offers compete.
            // Ties go to the later row because of >=, and a row whose priority is below 0 is never
            // picked. Example: product p5 A, offers p1 B, product p9 C selects A, then B (1 >= 0
            // after the reset), then skips C, so B is offered.
            cursor.moveToFirst();
            boolean found = false;
            int priority = 0;
            do {
                if ("offers".equals(cursor.getStringOrNull("section"))) {
                    if (!found) {
                        priority = 0;
                    }
                    if (cursor.getPriority() >= priority) {
                        found = true;
                        selectedSku = cursor.getStringOrNull("sku");
                        priority = cursor.getPriority();
                    }
                }

                if (!found && "product".equals(cursor.getStringOrNull("section"))) {
                    if (cursor.getPriority() >= priority) {
                        selectedSku = cursor.getStringOrNull("sku");
                        priority = cursor.getPriority();
                    }
                }
            } while (cursor.moveToNext());
        }

        if (TextUtils.isEmpty(selectedSku)) {
            finish();
            return;
        }

        // The two discount skus show their percentage; every other sku gets the subscription
        // titles, with the upper title chosen by the locked flag.
        switch (selectedSku) {
            case "30percent_discount_true":
                showPercentDiscount(30);
                break;

            case "50percent_discount_true":
                showPercentDiscount(50);
                break;

            case "subscription_new_prices":
            default:
                upperTitle.setText(productRepository.getProductLocked().get() ? R.string.pp_upper_title_subscription_locked : R.string.pp_upper_title_subscription);
                title.setText(R.string.pp_title_subscription);
                break;

        }

    }

    private void showPercentDiscount(int percentDiscount) {
        upperTitle.setText(R.string.pp_upper_title_30percent);
        title.setText(getString(R.string.pp_title_percents, percentDiscount));
    }

    /**
     * Sets the payment button text from the tag manager container and shows the button.
     */
    static void showPaymentButton(PaymentActivity activity, Container container) {
        // Only the exact value "Tap to get now" changes the text; null, empty or any other value
        // keeps the default subscription text.
        String buttonText = container.getString("payment_page_button_text");
        String text = activity.getString(R.string.pp_button_subscription);
        if (!TextUtils.isEmpty(buttonText)) {
            switch (buttonText) {
                case "Tap to get now":
                    text = activity.getString(R.string.tap_to_get_now);
                    break;
                case "default":
                default:
                    text = activity.getString(R.string.pp_button_subscription);
                    break;
            }
        }
        activity.paymentButton.setText(text);
        // The button becomes visible only here, after its text is set.
        activity.paymentButton.setVisibility(View.VISIBLE);
    }

}
