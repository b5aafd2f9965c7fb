// Stand-in for Google Analytics' ecommerce ProductAction (Play services, not served).
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    private final String action;
    private String transactionId;

    public ProductAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }
}
