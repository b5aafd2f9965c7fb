package net.obrarix.app.service;

import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneSelection;

/**
 * Cache-only callback. It records the local file path on the row and keeps no other state.
 */
final class RingtoneDownloadService$2 implements RingtoneDownloadService.DownloadCallback {

    final RingtoneDownloadService service;
    final long ringtoneId;

    @Override
    public final void onComplete(long newRingtoneId, String localFile) {
        (new RingtoneContentValues()).setLocalFile(localFile).update(service.getContentResolver(), new RingtoneSelection().whereId(ringtoneId));
    }

    @Override
    public final void onError() {
    }

    RingtoneDownloadService$2(RingtoneDownloadService ringtonedownloadservice, long l) {
        service = ringtonedownloadservice;
        ringtoneId = l;
    }
}
