// Stand-in for the MoPub SDK, which is not served: only the members this app calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL,
    UNSPECIFIED
}
