package net.obrarix.app.service;

import android.content.Intent;

import net.obrarix.client.ClientException;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.helper.UpdateTimes;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;


/**
 * Download callback. It stores the downloaded ringtone as a "user" row, clears the downloading
 * flag and broadcasts the result.
 */
final class RingtoneDownloadService$1 implements RingtoneDownloadService.DownloadCallback {

    final RingtoneDownloadService service;
    final long ringtoneId;
    final String source;

    @Override
    public final void onComplete(long newRingtoneId, String localFile) {
        RingtoneClientApi api = ((service.app).getClientApi());
        // The remote rename and refresh happen before the local rows are written.
        api.renameRingtone(newRingtoneId, this.source);
        try {
            api.refresh();
        } catch (ClientException e) {
            e.printStackTrace();
        }
        RingtoneCursor ringtoneCursor = (new RingtoneSelection()).whereId(this.ringtoneId).query(service.getContentResolver(), null);
        try {
            if(!ringtoneCursor.moveToNext()) {
                return;
            }
            RingtoneContentValues ringtoneContentValues = (new RingtoneContentValues()).setRingtoneId(ringtoneCursor.getRingtoneId()).setSongId(ringtoneCursor.getSongId()).setArtistId(ringtoneCursor.getLongOrNull("artist_id")).setTitle(ringtoneCursor.getStringOrNull("title")).setArtist(ringtoneCursor.getStringOrNull("artist")).setFullsize(ringtoneCursor.getLongOrNull("fullsize")).setDuration(ringtoneCursor.getLongOrNull("duration")).setLogo(ringtoneCursor.getStringOrNull("logo")).setUrlMp3(ringtoneCursor.getStringOrNull("url_mp3")).setUrlMp3Preview(ringtoneCursor.getStringOrNull("url_mp3_preview")).setUrlShort(ringtoneCursor.getStringOrNull("url_short")).setType(ringtoneCursor.getStringOrNull("type")).setTypedId(ringtoneCursor.getLongOrNull("typed_id")).setLocalFile(ringtoneCursor.getStringOrNull("local_file")).setType(ringtoneCursor.getStringOrNull("type")).setIsLogo(ringtoneCursor.isLogo());
            // The copy becomes a "user" row with typed id -1, pointing at the downloaded file.
            RingtoneContentValues ringtoneContentValues1 = (ringtoneContentValues.setType("user").setTypedId(-1L)).setLocalFile(localFile);
            ringtoneContentValues1.setUpdateAt(UpdateTimes.getLastUpdateTime(service.getContentResolver()));

            ringtoneContentValues1.setDownloading(false);
            // Updates the matching user row if one exists, and inserts a new one otherwise. This
            // avoids duplicate user rows for the same ringtone id.
            if(ringtoneContentValues.update(service.getContentResolver(), (new RingtoneSelection()).whereType("user").whereTypedId().whereRingtoneId(ringtoneCursor.getRingtoneId())) == 0) {
                ringtoneContentValues.insert(service.getContentResolver());
            }
        }
        finally {
            ringtoneCursor.close();
        }

        (new RingtoneContentValues()).setLocalFile(localFile).setDownloading(false).update(service.getContentResolver(), new RingtoneSelection().whereId(ringtoneId));

        // The broadcast carries the id passed to onComplete, not the id of the source row.
        Intent intent = (new Intent("action.ringtone.downloaded")).putExtra("ringtone_id", newRingtoneId);
        service.sendBroadcast(intent);
    }

    @Override
    public final void onError() {
        // Also called after success, because downloadRingtone always calls onError in finally.
        service.setDownloading(ringtoneId, false);
    }

    RingtoneDownloadService$1(RingtoneDownloadService ringtonedownloadservice, String s, long l) {
        service = ringtonedownloadservice;
        source = s;
        ringtoneId = l;
    }
}
