/*
 * Hands a local APK file to the system package installer. installApk finishes when no path is
 * given, and otherwise checks the INSTALL_NON_MARKET_APPS secure setting. If that setting is off,
 * it shows a message and opens security settings. onActivityResult then tries again when the user
 * returns, provided the setting has been turned on.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

import net.obrarix.R;

public class UpdateProxyActivity extends Activity {

    /**
     * Request code that marks the return from the security settings screen.
     */
    private static final int REQUEST_CODE_SECURITY = 5352;

    /**
     * Passed to File in openInstaller, so it must be a local file path.
     */
    String apkUrl;

    final void installApk() {
        if (TextUtils.isEmpty(apkUrl)) {
            finish();
            return;
        }

        if (!isUnknownSourcesAllowed()) {
            ToastHelper.showLongMessage(this, getString(R.string.message_unknown_sources), null);
            startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_CODE_SECURITY);
            return;
        }

        openInstaller();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SECURITY) {
            // If the setting is still off, nothing happens and the activity stays open.
            if (isUnknownSourcesAllowed()) {
                openInstaller();
            }
        }
    }

    private void openInstaller() {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(apkUrl)),
                        "application/vnd.android.package-archive");

        // Starts the installer in its own task.
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(promptInstall);
    }

    private boolean isUnknownSourcesAllowed() {
        try {
            int result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
            // Only a value of exactly 1 counts as allowed. A missing setting is treated as not
            // allowed.
            return result == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }
}
