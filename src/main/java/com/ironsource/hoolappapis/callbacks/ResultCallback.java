/*
 * Generic listener told at start, then handed typed result data plus a raw map of URL parameters.
 */
package com.ironsource.hoolappapis.callbacks;

import java.util.HashMap;

public interface ResultCallback<K> {
    void onStart();

    void onResult(K data, HashMap urlParams);
}
