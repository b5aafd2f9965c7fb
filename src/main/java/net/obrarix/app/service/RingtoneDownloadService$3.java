package net.obrarix.app.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.obrarix.R;
import net.obrarix.app.RingtoneSetter;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.ui.ToastHelper;

/**
 * Callback that applies the downloaded ringtone according to setAs. 0 is the ringtone, 1 the
 * notification, 2 the alarm, and 3 the contact given by uri.
 */
final class RingtoneDownloadService$3 implements RingtoneDownloadService.DownloadCallback {
    final RingtoneDownloadService service;
    final long ringtoneId;
    final Context context;
    final Uri uri;
    final int setAs;

    @Override
    public void onComplete(long newRingtoneId, String localFile)
    {

        (new RingtoneContentValues())
                .setLocalFile(localFile)
                .update(service.getContentResolver(), new RingtoneSelection().whereId(ringtoneId));
        RingtoneCursor ringtoneCursor = (new RingtoneSelection()).whereId(ringtoneId).query(service.getContentResolver(), null);
        try {
            String toastMessage = null;

            if(!ringtoneCursor.moveToNext()) {
                return;
            }
            RingtoneSetter ringtonesetter = new RingtoneSetter(context);
            switch (setAs)
            {
                default:
                    break;

                case 0:
                    toastMessage = service.getString(R.string.toast_ringtone_set);
                    ringtonesetter.setRingtone(ringtoneCursor);
                    break;

                case 1:
                    toastMessage = service.getString(R.string.notification_updated);
                    (new RingtoneSetter(context)).setNotification(ringtoneCursor);
                    break;

                case 2:
                    toastMessage = service.getString(R.string.alarm_updated);
                    (new RingtoneSetter(context)).setAlarm(ringtoneCursor);
                    break;

                case 3:
                    Cursor cursor = null;

                    toastMessage = service.getString(R.string.ringtone_updated);
                    cursor = service.getContentResolver().query(uri, new String[] {
                            "_id"
                    }, null, null, null);
                    // If the contact cannot be resolved, the ringtone is not assigned, but the
                    // toast and the counter below still run.
                    if(cursor != null)
                    {
                        if(cursor.moveToFirst())
                        {
                            int i = cursor.getInt(cursor.getColumnIndex(android.provider.BaseColumns._ID));
                            (new RingtoneSetter(context)).setContactRingtone(ringtoneCursor, i, uri);
                        }
                        cursor.close();
                    }
                    break;
            }
            // The counter is incremented for every value of setAs, including unknown ones, for
            // which the toast message is null.
            service.preferences.getSetRingtoneCount().put(Integer.valueOf(1 + ((Integer)service.preferences.getSetRingtoneCount().get()).intValue()));
            ToastHelper.showMessage(service, toastMessage, service.uiHandler);
        }
        finally {
            ringtoneCursor.close();
        }

    }

    @Override
    public void onError() {
    }

    RingtoneDownloadService$3(RingtoneDownloadService ringtonedownloadservice, long l, Context context1, int i, Uri uri1) {
        service = ringtonedownloadservice;
        ringtoneId = l;
        context = context1;
        setAs = i;
        uri = uri1;
    }
}
