// Stand-in for Facebook Audience Network, which is not served: only the members this app calls.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001);
    public static final AdError INTERNAL_ERROR = new AdError(2001);

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
