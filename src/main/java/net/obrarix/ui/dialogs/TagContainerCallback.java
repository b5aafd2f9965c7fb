/*
 * Receives the loaded tag container and decides whether to show the update dialog. It reads keys
 * made from the app's package name plus ".link", ".apk_link" and ".build". The dialog is shown
 * when the container's build value exceeds 7009 or the test-update preference is set. The links
 * are then handed to the dialog through the generated builder, under the tag "UpdateDialog".
 */
package net.obrarix.ui.dialogs;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.Container;

import net.obrarix.app.AudikoApp;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;

final class TagContainerCallback implements AudikoApp.AppContainerListener {

    private final FragmentManager fragmentManager;

    private TagContainerCallback(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static AudikoApp.AppContainerListener create(FragmentManager fragmentManager) {
        return new TagContainerCallback(fragmentManager);
    }

    @Override
    public final void onContainerReady(Container container) {
        String packageName = AudikoApp_.getInstance().getPackageName();
        String marketLink = container.getString(packageName + ".link");
        String apkLink = container.getString(packageName + ".apk_link");
        long minBuildNum = container.getLong(packageName + ".build");
        AppPreferences prefs = new AppPreferences(AudikoApp_.getInstance());
        // With a build value of 7010 the dialog is shown, and with 7009 it is shown only if the
        // test preference is true.
        if (minBuildNum > 7009L || (Boolean) prefs.getTestUpdateDialog().get()) {
            UpdateAppDialog dialog = null;
            if (!TextUtils.isEmpty(marketLink)) {
                dialog = new AnnotatedUpdateAppDialog.UpdateAppDialogBuilder()
                        .withLink(marketLink)
                        .withApkLink(apkLink)
                        .build();
            } else {
                // When there is no market link, the APK link fills both arguments.
                // UpdateOkListener then uses it if it is non-empty, and falls back to opening it
                // as a view link otherwise.
                dialog = new AnnotatedUpdateAppDialog.UpdateAppDialogBuilder()
                        .withLink(apkLink)
                        .withApkLink(apkLink)
                        .build();
            }
            dialog.show(fragmentManager, "UpdateDialog");
        }
    }
}
