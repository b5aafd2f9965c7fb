// Stand-in for the Play licensing library (LVL), which is not served.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
