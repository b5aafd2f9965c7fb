/*
 * Tests the paywall screens for a locked user, with a local ContentServer behind the app's client
 * and a FakePlayStore bound to the app for prices, owned items and buy requests. Setup starts the
 * server, points the debug server preference at it, registers, refreshes and loads three prices.
 * Each test starts the paywall through PaymentActivity.start from a plain host activity, builds
 * the activity it started, and waits on the main looper for prices or visibility changes. A
 * purchase counts as stored only when it appears as a product row in the purchases section of the
 * provider.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.helper.FakePlayStore;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.product.ProductSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import content.ContentServer;

/** The paywall as a locked user meets it, with the products the server gives and the Play store the tests play. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    /**
     * The three fields below are made fresh in signInLockedUser before every test, and the server
     * is stopped in stopServer after it.
     */
    private ContentServer server;
    private AudikoApp app;
    private FakePlayStore store;

    @Before
    public void signInLockedUser() throws Exception {
        server = new ContentServer();
        // start is given 0 and returns the port it listens on, which becomes the debug server url
        // the client calls.
        int port = server.start(0);
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + port);
        // Register and refresh happen before any paywall opens; openPaywall asserts that the
        // locked flag is set by then.
        app.getClient().register("payer@example.com", "secret1");
        app.getClient().refresh();
        store = FakePlayStore.bind(app);
        // Prices are in micros, a millionth of a currency unit: 990000 shows as 0.99, 7490000 as
        // 7.49 and 2990000 as 2.99, the strings the price test expects.
        store.priceMicros.put("weekly_subscription", 990000L);
        store.priceMicros.put("3months_subscription", 7490000L);
        store.priceMicros.put("subscription_new_prices", 2990000L);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms between tries so results
     * posted to it can run. The final call is asserted, so a timeout after about five seconds
     * fails the test instead of returning quietly.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private List<String> purchasedSkus() {
        List<String> skus = new ArrayList<>();
        // Reads the sku column of every row in the purchases section; an empty list means no
        // purchase was stored.
        ProductCursor cursor = new ProductSelection().whereSection("purchases").query(app.getContentResolver());
        while (cursor.moveToNext()) {
            skus.add(cursor.getStringOrNull("sku"));
        }
        cursor.close();
        return skus;
    }

    private PaymentThreeProducts_ openPaywall() throws Exception {
        // The precondition: the locked flag must already be set before the paywall is started.
        assertTrue(new AppPreferences(app).getProductLocked().get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.start(host, "test");
        // With all three products present, start must choose the three-product paywall; the
        // one-product test below gets PaymentActivity_ instead.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PaymentThreeProducts_.class.getName(), started.getComponent().getClassName());
        final PaymentThreeProducts_ paywall = Robolectric.buildActivity(PaymentThreeProducts_.class, started).setup().get();
        // Returns only once the weekly price text is non-empty, so each test begins with prices
        // shown.
        waitFor(() -> paywall.weekPrice.getText().length() > 0);
        return paywall;
    }

    @Test
    public void lockedUserSeesTheOffersWithTheirPrices() throws Exception {
        PaymentThreeProducts_ paywall = openPaywall();

        assertEquals("0.99", paywall.weekPrice.getText().toString());
        assertEquals("7.49", paywall.threeMonthPrice.getText().toString());
        assertEquals("2.99", paywall.monthPrice.getText().toString());
        assertTrue(paywall.monthCurrency.getText().toString().contains("$"));
        assertEquals("locked", new DimensionPreferences(app).getUserType().get());
    }

    @Test
    public void offersWithdrawnWhileThePaywallIsOpenLeaveItOpen() throws Exception {
        final PaymentThreeProducts_ paywall = openPaywall();

        // no product rows left: the product loader hands the paywall no cursor
        new ProductSelection().whereSection("product", "offers").delete(app.getContentResolver());
        // Idles fifty times with 10 ms sleeps rather than using waitFor, as nothing is expected to
        // change: the paywall must still be open, with its old price, afterwards.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(paywall.isFinishing());
        assertEquals("0.99", paywall.weekPrice.getText().toString());
    }

    @Test
    public void aPurchaseTheStoreDoesNotCompleteLeavesTheUserUnpaid() throws Exception {
        final PaymentThreeProducts_ paywall = openPaywall();

        // Tapping the week card sends weekly_subscription to the fake store, and the progress bar
        // must show while the purchase is pending.
        paywall.findViewById(R.id.week_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("weekly_subscription", store.buyRequests.get(0));
        assertEquals(View.VISIBLE, paywall.progressBar.getVisibility());

        // the store's purchase dialog closes without payment
        paywall.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        // Waits until the content view is back after the cancelled result, then checks the bar is
        // hidden, no purchase row exists and the locked flag is still on.
        waitFor(() -> paywall.contentView.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, paywall.progressBar.getVisibility());
        assertFalse(paywall.isFinishing());
        assertEquals(0, purchasedSkus().size());
        assertTrue(new AppPreferences(app).getProductLocked().get());
    }

    @Test
    public void aPurchaseTheStoreHoldsAsPaidIsReportedToTheServer() throws Exception {
        // The store already owns subscription_new_prices under an order id before the paywall
        // opens, so no tap is needed for the purchase to be reported.
        store.own("subscription_new_prices", "GPA.1234");
        openPaywall();

        // Each poll refreshes the client from the server, so a purchase row appears only after the
        // server has recorded the purchase and sent it back.
        waitFor(() -> {
            app.getClient().refresh();
            return purchasedSkus().size() == 1;
        });
        assertEquals("subscription_new_prices", purchasedSkus().get(0));
    }

    @Test
    public void withOneProductThePaywallOffersTheServersDiscount() throws Exception {
        // Deletes the weekly and three-month product rows, leaving one product, so start chooses
        // PaymentActivity_ rather than the three-product paywall.
        new ProductSelection().whereSection("product").and().whereSku("weekly_subscription", "3months_subscription")
                .delete(app.getContentResolver());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.start(host, "test");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PaymentActivity_.class.getName(), started.getComponent().getClassName());
        final PaymentActivity_ paywall = Robolectric.buildActivity(PaymentActivity_.class, started).setup().get();
        waitFor(() -> paywall.title.getText().length() > 0 && paywall.paymentButton.getVisibility() == View.VISIBLE);

        // The title must be the percents string formatted with 30, and the button must ask the
        // store for 30percent_discount_true.
        assertEquals(app.getString(R.string.pp_title_percents, 30), paywall.title.getText().toString());
        paywall.paymentButton.performClick();
        assertEquals("30percent_discount_true", store.buyRequests.get(0));
    }

    @Test
    public void aForgedPurchaseAnswerIsRefused() throws Exception {
        final PaymentThreeProducts_ paywall = openPaywall();
        // Starts a one-month purchase so that the result below arrives while a purchase is
        // pending.
        paywall.findViewById(R.id.one_month_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The answer reports success with a purchase JSON and a signature of its own; once the
        // content view returns, the paywall must stay open and a refresh must store no purchase.
        paywall.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"subscription_new_prices\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk"));
        waitFor(() -> paywall.contentView.getVisibility() == View.VISIBLE);

        assertFalse(paywall.isFinishing());
        app.getClient().refresh();
        assertTrue(purchasedSkus().isEmpty());
    }
}
