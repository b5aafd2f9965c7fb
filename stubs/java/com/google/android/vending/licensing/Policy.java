// Stand-in for the Play licensing library (LVL), which is not served: only the members this app
// calls.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
