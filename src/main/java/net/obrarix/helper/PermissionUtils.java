package net.obrarix.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Util-class to check for the permissions
 */
public final class PermissionUtils {

    /**
     * Check if the user gives all permission to the specific request
     * @param grantResults results of the request
     * @return true if the results are not empty and every permission is granted by the user
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Check if the permission is granted
     */
    public static boolean hasPermission(@NonNull Context context,
                                         @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
