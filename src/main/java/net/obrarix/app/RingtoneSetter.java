package net.obrarix.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import net.obrarix.provider.ringtone.RingtoneCursor;

/**
 * Makes the downloaded file of a ringtone row the default ringtone, notification sound or alarm,
 * or a contact's ringtone. The file is first entered in the media store, whose uri is what the
 * system settings and the contacts provider keep.
 */
public class RingtoneSetter {

    private final Context context;

    public RingtoneSetter(Context context) {
        this.context = context;
    }

    public void setRingtone(RingtoneCursor ringtone) {
        setDefault(ringtone, RingtoneManager.TYPE_RINGTONE);
    }

    public void setNotification(RingtoneCursor ringtone) {
        setDefault(ringtone, RingtoneManager.TYPE_NOTIFICATION);
    }

    public void setAlarm(RingtoneCursor ringtone) {
        setDefault(ringtone, RingtoneManager.TYPE_ALARM);
    }

    public void setContactRingtone(RingtoneCursor ringtone, int contactId, Uri contactUri) {
        Uri uri = addToMediaStore(ringtone, RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        context.getContentResolver().update(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                values, null, null);
    }

    private void setDefault(RingtoneCursor ringtone, int type) {
        Uri uri = addToMediaStore(ringtone, type);
        if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        }
    }

    /**
     * Enters the row's local file in the media store flagged for the given use: the file's earlier
     * entry keeps its id and its other flags, so the settings that name it stay valid.
     */
    private Uri addToMediaStore(RingtoneCursor ringtone, int type) {
        String path = ringtone.getStringOrNull("local_file");
        if (path == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, ringtone.getStringOrNull("title"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, ringtone.getStringOrNull("artist"));
        values.put(type == RingtoneManager.TYPE_RINGTONE ? MediaStore.Audio.AudioColumns.IS_RINGTONE
                : type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.AudioColumns.IS_NOTIFICATION
                : MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        try (Cursor entry = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (entry != null && entry.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(contentUri, entry.getLong(0));
                resolver.update(uri, values, null, null);
                return uri;
            }
        }
        return resolver.insert(contentUri, values);
    }
}
