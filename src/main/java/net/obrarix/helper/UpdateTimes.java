/*
 * Finds the oldest update_at among ringtones of type "user", minus one, by reading a cursor sorted
 * ascending; returns 0 when there are no such rows or the query gives no cursor.
 */
package net.obrarix.helper;

import android.content.ContentResolver;

import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;

public final class UpdateTimes {

    public static long getLastUpdateTime(ContentResolver contentResolver) {
        long result = 0;
        RingtoneCursor cursor = (new RingtoneSelection()).whereType("user").query(contentResolver, "update_at ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    Long updateAt = cursor.getLongOrNull("update_at");
                    if (updateAt == null) {
                        // A null update_at is treated as corrupt data and thrown rather than
                        // returned.
                        throw new NullPointerException("The value of 'update_at' in the database was null, which is not allowed according to the model definition");
                    }
                    // Example: an oldest update_at of 1000 returns 999.
                    result = updateAt - 1L;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
        return result;
    }
}
