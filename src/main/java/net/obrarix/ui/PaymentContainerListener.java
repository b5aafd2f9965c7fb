/*
 * Relays the container that AudikoApp delivers to PaymentActivity.applyContainer for the activity
 * captured at creation.
 */
package net.obrarix.ui;

import com.google.android.gms.tagmanager.Container;

import net.obrarix.app.AudikoApp;

final class PaymentContainerListener implements AudikoApp.AppContainerListener {
    private final PaymentActivity activity;

    private PaymentContainerListener(PaymentActivity paymentActivity) {
        this.activity = paymentActivity;
    }

    public static AudikoApp.AppContainerListener create(PaymentActivity paymentActivity) {
        return new PaymentContainerListener(paymentActivity);
    }

    @Override
    public void onContainerReady(Container container) {
        PaymentActivity.showPaymentButton(this.activity, container);
    }
}
