/*
 * Holds ParamPair, a fixed pair of a string key and a string value.
 */
package com.ironsource.mobilcore;

public class ParamUtils {

    public static class ParamPair {
        public final String key;
        public final String value;

        public ParamPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
