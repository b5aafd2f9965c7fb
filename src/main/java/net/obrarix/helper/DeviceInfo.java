/*
 * Looks up device details: the first account of type com.google and a two-letter country code. The
 * country comes first from a stored user preference, then from the SIM, then from the mobile
 * network, lowercased; it is null when none of these gives a usable value.
 */
package net.obrarix.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import net.obrarix.preferences.AppPreferences;

public final class DeviceInfo {

    public static String getAccountName(final Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        final Account account = getGmailAccount(accountManager);
        return account != null ? account.name : null;
    }

    private static Account getGmailAccount(AccountManager manager) {
        // Returns the first account in whatever order the manager lists them; null when there are
        // none.
        final Account[] accounts = manager.getAccountsByType("com.google");
        Account result = null;
        if (accounts.length > 0) {
            result = accounts[0];
        }
        return result;
    }

    public static String getCountryCode(Context context) {
        final AppPreferences preferences = new AppPreferences(context);
        String countryCode = preferences.getUserCountry().get();
        // A stored non-empty country is returned as stored, without lowercasing or a length check.
        if (TextUtils.isEmpty(countryCode)) {
            try {
                final TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                countryCode = telephonyManager.getSimCountryIso();
                // Example: a SIM value of "US" yields "us"; a value of any other length falls
                // through to the next source.
                if (countryCode != null && countryCode.length() == 2)
                    return countryCode.toLowerCase(Locale.US);

                // On CDMA phones only the SIM value is tried; on other phones the network country
                // is the fallback.
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = telephonyManager.getNetworkCountryIso();

                    if (countryCode != null && countryCode.length() == 2)
                        return countryCode.toLowerCase(Locale.US);
                }
            } catch (final Exception e) {
                // Country cannot be determined from the telephony service
            }

            return null;
        }
        return countryCode;
    }
}
