// Stand-in for Google Play services' GoogleAuthUtil, which is not served. Sign-in services are not
// rebuilt: for an account that is on the device it hands back a token made from the account and
// the scope it is asked for; any other account is refused.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return Base64.encodeToString((accountName + "|" + scope).getBytes("UTF-8"),
                        Base64.NO_WRAP | Base64.URL_SAFE);
            }
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }
}
