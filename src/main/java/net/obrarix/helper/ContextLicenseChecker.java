/*
 * Creates a LicenseChecker for a given Context through a static factory; construction fills the
 * shared fields and then starts the check.
 */
package net.obrarix.helper;

import android.content.Context;

import net.obrarix.preferences.LicensePreferences;

public final class ContextLicenseChecker extends LicenseChecker {
    private Context rootContext;

    private ContextLicenseChecker(Context rootContext) {
        this.rootContext = rootContext;
        this.prefs = new LicensePreferences(this.rootContext);
        this.context = this.rootContext;
        // Runs last because it reads context.
        startLicenseCheck();
    }

    public static ContextLicenseChecker create(Context context) {
        return new ContextLicenseChecker(context);
    }
}
