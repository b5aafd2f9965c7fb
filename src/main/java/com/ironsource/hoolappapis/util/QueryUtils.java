/*
 * Builds URL query strings from a parameter map, encoding values as UTF-8 and joining array
 * elements with commas.
 */
package com.ironsource.hoolappapis.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public final class QueryUtils {

    /**
     * Null params gives "". Keys follow HashMap iteration order and are not encoded, and null
     * values and empty arrays are skipped. Example: {q="a b", ids=[1,2]} yields "q=a+b&ids=1,2",
     * or the same pairs in the other order.
     */
    public static String buildQuery(HashMap<String, Object> params) {
        if (params == null)
            return "";
        Set<String> keys = params.keySet();
        StringBuilder queryBuilder = new StringBuilder();
        boolean firstKey = true;
        for (String key : keys) {
            Object value = params.get(key);
            if (value != null) {
                if (value.getClass().isArray()) {
                    // join array values with commas
                    int length = java.lang.reflect.Array.getLength(value);
                    if (length > 0) {
                        // Each element is encoded on its own, so a comma inside an element becomes
                        // %2C while the separators stay literal.
                        String stringValue = urlEncode(java.lang.reflect.Array.get(value, 0).toString());
                        queryBuilder.append(firstKey ? "" : "&").append(key).append("=").append(stringValue);
                        for (int i = 1; i < length; i++) {
                            stringValue = urlEncode(java.lang.reflect.Array.get(value, i).toString());
                            queryBuilder.append(",").append(stringValue);
                        }
                        // firstKey flips only after something is appended, so skipped entries
                        // never cause a leading "&".
                        firstKey = false;
                    }
                } else {
                    // single value
                    String stringValue = urlEncode(value.toString());
                    queryBuilder.append(firstKey ? "" : "&").append(key).append("=").append(stringValue);
                    firstKey = false;
                }
            }
        }
        return queryBuilder.toString();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // If UTF-8 is reported unsupported, the text is returned unencoded.
        return text;
    }
}
