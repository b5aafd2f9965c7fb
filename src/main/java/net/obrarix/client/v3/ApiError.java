/*
 * Maps numeric API error codes to localized message strings, with a generic unexpected-error
 * string as the fallback.
 */
package net.obrarix.client.v3;

import android.content.Context;

import java.util.HashMap;

import net.obrarix.R;

public final class ApiError {

    /**
     * The lookup falls back in two cases: an unmapped code gives null, and code 0 gives the -1
     * marker, both replaced by error_unexpected. For example, 6 gives error_authorization, while 0
     * or 42 give error_unexpected.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        Integer resId = errorMessages.get(errorCode);
        if (resId == null || resId == -1) resId = R.string.error_unexpected;
        return context.getString(resId);
    }

    private int code;

    @Override
    public final String toString() {
        return "Error : " + code;
    }

    /**
     * Several codes share one message: 5, 7 and 8 all map to error_invalid_request.
     */
    private static HashMap<Integer, Integer> errorMessages = new HashMap<>();

    static {
        errorMessages.put(0, -1);
        errorMessages.put(1, R.string.error_nothing_to_delete);
        errorMessages.put(2, R.string.error_already_exists);
        errorMessages.put(3, R.string.error_nothing_to_change);
        errorMessages.put(4, R.string.error_internal_server);
        errorMessages.put(5, R.string.error_invalid_request);
        errorMessages.put(6, R.string.error_authorization);
        errorMessages.put(7, R.string.error_invalid_request);
        errorMessages.put(8, R.string.error_invalid_request);
        errorMessages.put(9, R.string.error_user_locked);
    }
}
