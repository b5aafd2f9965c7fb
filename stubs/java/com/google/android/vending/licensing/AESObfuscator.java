// Stand-in for the Play licensing library (LVL), which is not served: the app only constructs it.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
