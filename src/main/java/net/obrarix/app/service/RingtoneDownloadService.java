/*
 * Runs ringtone work off the main thread for intents that name an action. The actions are
 * downloading a ringtone into a user copy, caching its file, setting it as a system or contact
 * sound, removing or uploading user ringtones, and fetching an app update package and handing it
 * on. onStartCommand reads the extras and queues handleAction on a fixed pool. The download
 * actions go through downloadRingtone, which fetches the file once and reports through a
 * DownloadCallback; each callback class does the database work for its own action. All pool
 * threads share lastActionTime, uploading, lastProgress and notificationManager, and only the
 * first two are guarded by the object's lock; preferences and app must be assigned before any
 * action runs.
 */
package net.obrarix.app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.RingtoneSetter;
import net.obrarix.client.ClientException;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.helper.UpdateTimes;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.ui.ToastHelper;
import net.obrarix.ui.UpdateProxyActivity_;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class RingtoneDownloadService extends Service {

    /**
     * Unbounded queue behind the executor; commands beyond the pool size wait here in arrival
     * order.
     */
    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    AppPreferences preferences;
    AudikoApp app;

    /**
     * True while an upload pass runs; it is read and written only under this object's lock, via
     * tryStartUpload and the reset in handleAction.
     */
    boolean uploading;
    /**
     * Time in milliseconds of the latest isNotRapidRepeat call, whether that call was accepted or
     * rejected.
     */
    long lastActionTime;
    /**
     * Last percentage pushed to the notification, so updateProgress can skip values that have not
     * changed.
     */
    int lastProgress;

    /**
     * One thread per available processor, e.g. four on a four-core device.
     */
    private static int poolSize = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    /**
     * Main-looper handler that is handed to ToastHelper, here and in the callbacks, with each
     * message.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue = new LinkedBlockingQueue<>();
        // Core and maximum are both poolSize and the queue is unbounded, so the pool never grows
        // past poolSize threads and the one-second keep-alive does not apply to these core
        // threads.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 1, keepAliveUnit, taskQueue);
    }

    // Returns false when called again within a second of the previous call
    final synchronized boolean isNotRapidRepeat() {
        // The stamp is refreshed even on a rejected call, so taps every 900 ms keep being
        // rejected. All actions except upload and install share this one stamp, so a download
        // followed by a set within a second drops the set.
        boolean repeat = (System.currentTimeMillis() - lastActionTime > 1000);
        lastActionTime = System.currentTimeMillis();
        return repeat;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // Missing numeric extras default to -1; a setAs of -1 selects no case in
            // SetAsCallback.
            long ringtoneId = intent.getLongExtra("ringtone_id", -1);
            String action = intent.getStringExtra("action");
            int setAs = intent.getIntExtra("set_as", -1);
            Uri contactUri = intent.getParcelableExtra("contact_uri");
            String source = intent.getStringExtra("source");
            String updateUrl = intent.getStringExtra("update_url");
            // All work, network calls included, runs on a pool thread, so handleAction can run
            // concurrently for different intents.
            executor.execute(() -> handleAction(action, ringtoneId, source, setAs, contactUri, updateUrl));

        }
        // With START_NOT_STICKY the system does not recreate the service just to resume work, so
        // tasks still waiting in taskQueue are lost if the process is killed.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // shutdown lets running and queued tasks finish but rejects new ones, and it returns
        // without waiting for them.
        executor.shutdown();
        super.onDestroy();
    }


    /**
     * Receives the outcome of downloadRingtone. onComplete gets the row's ringtone id column, not
     * its local id, together with the local file path.
     */
    interface DownloadCallback {
        void onComplete(long newlyCreatedId, String localFile);

        // Called in any case once the download attempt has finished
        void onError();
    }

    /**
     * Looks up the local row by id and reuses its local_file if that file exists. Otherwise it
     * downloads url_mp3 into <external files dir>/<ringtone id>.mp3 unless that file is already
     * there, then calls onComplete with the path. Client and I/O failures end in a toast rather
     * than an exception. Returns null when no row matches, the reused path when local_file is
     * taken, and otherwise the target path.
     */
    private String downloadRingtone(long ringtoneId, DownloadCallback callback) {
        RingtoneCursor ringtoneCursor = new RingtoneSelection()
                .whereId(ringtoneId)
                .query(getContentResolver(), null);

        String result = null;
        try {
            if (!ringtoneCursor.moveToNext()) {
                return result;
            }
            // The path is keyed by the remote ringtone id, e.g. ringtone id 42 gives <dir>/42.mp3,
            // so local rows that share a remote ringtone also share one file.
            String file = getExternalFilesDir(null) +
                    "/" +
                    ringtoneCursor.getRingtoneId()
                    + ".mp3";

            result = file;

            // A recorded local file that still exists is used first. The return inside try still
            // runs the finally, so onError fires after onComplete here too.
            if (!TextUtils.isEmpty(ringtoneCursor.getStringOrNull("local_file")) &&
                    new File(ringtoneCursor.getStringOrNull("local_file")).exists()) {
                callback.onComplete(ringtoneCursor.getRingtoneId(), ringtoneCursor.getStringOrNull("local_file"));
                return ringtoneCursor.getStringOrNull("local_file");
            }


            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are blocks times block size, e.g. 4096 free blocks of 4096 bytes give
            // 16,777,216. Casting to double before multiplying keeps the int product from
            // overflowing on large volumes.
            double availableSpace = (double) stat.getAvailableBlocks() * stat.getBlockSize();

            // An existing target file is taken as complete, which is why a failed copy must delete
            // its partial file.
            if (!new File(file).exists()) {

                final URI url = URI.create(ringtoneCursor.getStringOrNull("url_mp3"));
                // The download is refused when free space does not exceed the row's fullsize, so
                // equal values also fail.
                if (availableSpace <= ringtoneCursor.getLongOrNull("fullsize")) {
                    throw new ClientException(getString(R.string.error_not_enough_space));
                } else {
                    ClientHttpResponse response = new SimpleClientHttpRequestFactory().createRequest(url, HttpMethod.GET).execute();
                    try {
                        // A 404 gets its own message. Every other non-2xx status becomes an
                        // IOException and so shows the network-unavailable toast.
                        if (response.getStatusCode() == HttpStatus.NOT_FOUND)
                            throw new ClientException(getString(R.string.errors_http_not_found));
                        if (response.getStatusCode().series() != HttpStatus.Series.SUCCESSFUL)
                            throw new IOException("Unexpected status " + response.getStatusCode());

                        File targetFile = new File(file);
                        // Creates the external files directory if needed; mkdirs returns false
                        // when the directory already exists, and that result is ignored.
                        targetFile.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(targetFile);
                        try {
                            // On success out is closed here. If the copy or the close fails, the
                            // partial file is removed and the error is rethrown to the outer
                            // handler.
                            org.apache.commons.io.IOUtils.copy(response.getBody(), out);
                            out.close();
                        } catch (IOException e) {
                            org.apache.commons.io.IOUtils.closeQuietly(out);
                            targetFile.delete();
                            throw e;
                        }
                    } finally {
                        // Releases the connection whether or not the body was read.
                        response.close();
                    }
                }
            }

            // Reached after a fresh download or when the target file already existed.
            callback.onComplete(ringtoneCursor.getRingtoneId(), file);
        } catch (ClientException e) {
            // ClientException carries a message meant for the user, which is shown as is.
            ToastHelper.showLongMessage(this, e.getMessage(), uiHandler);
        } catch (IOException e) {
            ToastHelper.showLongMessage(this, getString(R.string.errors_network_unavailable), uiHandler);
        } finally {
            ringtoneCursor.close();
            // Runs after every attempt, success or failure, including the empty-row and
            // reused-file returns. DownloadedCallback therefore only clears the downloading flag
            // here, and the other callbacks do nothing.
            callback.onError();
        }

        return result;
    }


    /**
     * Posts notification 1 only when the percentage changed, or always in preview mode.
     * lastProgress starts at 0, so the first 0% call needs isPreviewMode to be shown at all;
     * notificationManager must be set first.
     */
    void updateProgress(NotificationCompat.Builder builder, int progress, boolean isPreviewMode) {
        if (progress != lastProgress || isPreviewMode) {
            builder.setOngoing(true);
            builder.setProgress(100, progress, false);
            notificationManager.notify(1, builder.build());
            lastProgress = progress;
        }
    }

    /**
     * Null until ACTION_INSTALL_UPDATE assigns it; updateProgress and cancelNotification rely on
     * it.
     */
    NotificationManager notificationManager;

    /**
     * Removes the single progress notification (id 1) that updateProgress posts.
     */
    void cancelNotification() {
        notificationManager.cancel(1);
    }

    /**
     * Writes the downloading flag on the row with this local id. handleAction sets it and
     * DownloadedCallback.onError clears it.
     */
    void setDownloading(long ringtoneId, boolean value) {
        new RingtoneContentValues()
                .setDownloading(value)
                .update(getContentResolver(), new RingtoneSelection().whereId(ringtoneId));
    }

    /**
     * Check-and-set under the object lock, so only one upload pass runs at a time. A second
     * ACTION_UPLOAD_RINGTONE that arrives during a pass is dropped, not queued.
     */
    private synchronized boolean tryStartUpload() {
        if (uploading) {
            return false;
        }
        uploading = true;
        return true;
    }

    /**
     * Null column values become 0, e.g. a row with no start_pos is uploaded with 0.
     */
    private static long unboxOrZero(Long value) {
        return value == null ? 0 : value;
    }

    /**
     * Accepts the package only if it parses, declares this app's package name, carries at least
     * one signature, and its signature array equals the installed app's element by element in
     * order. It throws NameNotFoundException only if the installed package itself cannot be found.
     */
    private boolean isSignedLikeThisApp(String apkPath) throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        return Arrays.equals(archive.signatures, installed.signatures);
    }

    /**
     * Runs on a pool thread and dispatches on the action string; unknown actions are ignored.
     */
    void handleAction(String action, long ringtoneId, String source, int setAs, Uri contactUri, String updateUrl) {
        switch (action) {
            case "ACTION_DOWNLOAD_RINGTONE":
                if (isNotRapidRepeat()) {
                    // The flag is set before the download starts. DownloadedCallback clears it on
                    // both rows in onComplete, and on this row in onError after every outcome.
                    setDownloading(ringtoneId, true);
                    downloadRingtone(ringtoneId, new DownloadedCallback(this, source, ringtoneId));
                }
                break;
            case "ACTION_CACHE_RINGTONE":
                if (isNotRapidRepeat()) {
                    // Caching only records the local file on the same row; it creates no user copy
                    // and sets no downloading flag.
                    downloadRingtone(ringtoneId, new CacheCallback(this, ringtoneId));
                }
                break;
            case "ACTION_SET_RINGTONE":
                if (isNotRapidRepeat()) {
                    // The service is passed twice, once as the service and once as the Context for
                    // RingtoneSetter.
                    downloadRingtone(ringtoneId, new SetAsCallback(this, ringtoneId, this, setAs, contactUri));
                }
                break;
            case "ACTION_REMOVE_RINGTONE":
                if (isNotRapidRepeat()) {
                    RingtoneCursor ringtoneCursor = new RingtoneSelection()
                            .whereId(ringtoneId)
                            .query(getContentResolver(), null);
                    try {
                        if (!ringtoneCursor.moveToNext()) {
                            // The break inside try still runs the finally, so the cursor is
                            // closed.
                            break;
                        }
                        long remoteId = ringtoneCursor.getRingtoneId();
                        // Deletes the local user copies of this remote ringtone before asking the
                        // server to delete it. If the server call fails, the local rows stay
                        // deleted and the error is only printed.
                        new RingtoneSelection()
                                .whereRingtoneId(ringtoneCursor.getRingtoneId())
                                .whereTypedId()
                                .whereType("user")
                                .delete(getContentResolver());
                        app.getClientApi().deleteRingtone(remoteId);
                    } catch (ClientException e) {
                        e.printStackTrace();
                    } finally {
                        ringtoneCursor.close();
                    }
                }
                break;
            case "ACTION_UPLOAD_RINGTONE":
                if (tryStartUpload()) {
                    try {
                        RingtoneCursor ringtoneCursor = new RingtoneSelection()
                                .whereNotUploaded()
                                .whereTypedId()
                                .whereType("user")
                                .query(getContentResolver(), null);
                        // Each row is handled on its own. Rows without a local_file are skipped,
                        // and a ClientException on one row is printed before the loop moves to the
                        // next.
                        while (ringtoneCursor != null && ringtoneCursor.moveToNext()) {
                            if (!TextUtils.isEmpty(ringtoneCursor.getStringOrNull("local_file"))) {
                                try {
                                    long remoteId = ringtoneCursor.getRingtoneId();
                                    app.getClientApi().uploadRingtone(remoteId,
                                            unboxOrZero(ringtoneCursor.getLongOrNull("duration")),
                                            unboxOrZero(ringtoneCursor.getLongOrNull("track_duration")),
                                            unboxOrZero(ringtoneCursor.getLongOrNull("start_pos")),
                                            ringtoneCursor.getSongId(),
                                            ringtoneCursor.getStringOrNull("local_file"));
                                    // Refreshes after each successful upload, not once per pass.
                                    app.getClientApi().refresh();
                                    AnalyticsTracker.sendEvent("ui_action", "editor", "create_ringtone_done");
                                } catch (ClientException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (ringtoneCursor != null) {
                            ringtoneCursor.close();
                        }
                    } finally {
                        // Cleared under the same lock as tryStartUpload, so the next upload
                        // command can start even if this pass threw.
                        synchronized (this) {
                            uploading = false;
                        }
                    }
                }
                break;
            case "ACTION_INSTALL_UPDATE":
                if (!TextUtils.isEmpty(updateUrl)) {
                    // Fixed path in the app's external downloads directory, so each update
                    // overwrites the previous package.
                    String apkPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            + "/audiko.apk";
                    // Assigned here, before the first updateProgress call that needs it.
                    notificationManager = (NotificationManager) getSystemService("notification");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setContentTitle(getString(R.string.message_audiko_update))
                            .setContentText(getString(R.string.nmessage_download_in_progress))
                            .setSmallIcon(android.R.drawable.stat_sys_download);
                    // Preview mode forces the first 0% notification through, since lastProgress
                    // may already be 0.
                    updateProgress(builder, 0, true);
                    Response response = null;
                    FileOutputStream out = null;
                    try {
                        Request request = new Request.Builder().url(updateUrl).build();
                        response = new OkHttpClient().newCall(request).execute();
                        // Only 404 is rejected up front; any other body is saved and must then
                        // pass the signature check below.
                        if (response.code() == 404) {
                            throw new ClientException(getString(R.string.errors_http_not_found));
                        }
                        File apkFile = new File(apkPath);
                        apkFile.getParentFile().mkdirs();
                        out = new FileOutputStream(apkFile);
                        // Content length from the response is used as the 100% mark.
                        long contentLength = response.body().contentLength();
                        InputStream in = response.body().byteStream();
                        byte[] buffer = new byte[10240];
                        int read = in.read(buffer);
                        long downloaded = read;
                        while (read != -1) {
                            out.write(buffer, 0, read);
                            read = in.read(buffer);
                            downloaded += read;
                            if (downloaded > contentLength) {
                                downloaded = contentLength;
                            }
                            // Percentage of bytes so far, e.g. 512,000 of 2,048,000 gives 25. The
                            // clamp above keeps it at or under 100, and updateProgress drops
                            // repeats of the same value.
                            updateProgress(builder, (int) (downloaded * 1.0 / contentLength * 100.0), false);
                        }
                        // Closed before the signature check so the package reader sees the whole
                        // file.
                        out.close();
                        // A package that is not this app, or is not signed with the same keys, is
                        // deleted and reported as an unexpected error.
                        if (!isSignedLikeThisApp(apkPath)) {
                            apkFile.delete();
                            throw new ClientException(getString(R.string.error_unexpected));
                        }
                        // Started from a service, so the activity needs a new task.
                        UpdateProxyActivity_.intentBuilder(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).apkUrl(apkPath).startForResult(-1);
                    } catch (ClientException e) {
                        ToastHelper.showLongMessage(this, e.getMessage(), uiHandler);
                    } catch (IOException e) {
                        ToastHelper.showLongMessage(this, getString(R.string.errors_network_unavailable), uiHandler);
                    } catch (Throwable e) {
                        ToastHelper.showLongMessage(this, getString(R.string.error_unexpected), uiHandler);
                    } finally {
                        // With RingtoneDownloadService_ both calls post to the same main-thread
                        // handler, so this cancel runs after all queued progress updates. The
                        // stream and body below are closed even on failure.
                        cancelNotification();
                        org.apache.commons.io.IOUtils.closeQuietly(out);
                        if (response != null) {
                            org.apache.commons.io.IOUtils.closeQuietly(response.body());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles ACTION_DOWNLOAD_RINGTONE. It registers the ringtone remotely, then creates or
     * updates a local user copy of the source row that points at the downloaded file. It then
     * updates the source row and broadcasts action.ringtone.downloaded.
     */
    static final class DownloadedCallback implements DownloadCallback {

        final RingtoneDownloadService service;
        final long ringtoneId;
        final String source;

        @Override
        public final void onComplete(long newRingtoneId, String localFile) {
            RingtoneClientApi api = ((service.app).getClientApi());
            // The remote add and refresh happen before the local rows are written.
            api.addUserRingtone(newRingtoneId, this.source);
            try {
                // A failed refresh is printed and the local copy is still written.
                api.refresh();
            } catch (ClientException e) {
                e.printStackTrace();
            }
            RingtoneCursor ringtoneCursor = (new RingtoneSelection()).whereId(this.ringtoneId).query(service.getContentResolver(), null);
            try {
                // If the source row is gone, nothing more is written and no broadcast is sent;
                // onError still clears the flag afterwards.
                if(!ringtoneCursor.moveToNext()) {
                    return;
                }
                // Starts from a full copy of the source row so the user copy carries the same
                // metadata.
                RingtoneContentValues ringtoneContentValues = (new RingtoneContentValues()).setRingtoneId(ringtoneCursor.getRingtoneId()).setSongId(ringtoneCursor.getSongId()).setArtistId(ringtoneCursor.getLongOrNull("artist_id")).setTitle(ringtoneCursor.getStringOrNull("title")).setArtist(ringtoneCursor.getStringOrNull("artist")).setFullsize(ringtoneCursor.getLongOrNull("fullsize")).setDuration(ringtoneCursor.getLongOrNull("duration")).setLogo(ringtoneCursor.getStringOrNull("logo")).setUrlMp3(ringtoneCursor.getStringOrNull("url_mp3")).setUrlMp3Preview(ringtoneCursor.getStringOrNull("url_mp3_preview")).setUrlShort(ringtoneCursor.getStringOrNull("url_short")).setType(ringtoneCursor.getStringOrNull("type")).setTypedId(ringtoneCursor.getLongOrNull("typed_id")).setLocalFile(ringtoneCursor.getStringOrNull("local_file")).setType(ringtoneCursor.getStringOrNull("type")).setIsLogo(ringtoneCursor.isLogo());
                // Marks the copy as a user ringtone with typed id -1 and the new local file,
                // replacing the copied values.
                ringtoneContentValues.setType("user").setTypedId(-1L).setLocalFile(localFile);
                ringtoneContentValues.setUpdateAt(UpdateTimes.getLastUpdateTime(service.getContentResolver()));

                ringtoneContentValues.setDownloading(false);
                // update returns the number of rows changed. 0 means this remote ringtone has no
                // user copy yet, so one is inserted; a repeat download updates the existing copy
                // instead of adding a second one.
                if(ringtoneContentValues.update(service.getContentResolver(), (new RingtoneSelection()).whereType("user").whereTypedId().whereRingtoneId(ringtoneCursor.getRingtoneId())) == 0) {
                    ringtoneContentValues.insert(service.getContentResolver());
                }
            }
            finally {
                ringtoneCursor.close();
            }

            (new RingtoneContentValues()).setLocalFile(localFile).setDownloading(false).update(service.getContentResolver(), new RingtoneSelection().whereId(ringtoneId));

            // The extra is the ringtone id column passed to onComplete, not the local row id.
            Intent intent = (new Intent("action.ringtone.downloaded")).putExtra("ringtone_id", newRingtoneId);
            service.sendBroadcast(intent);
        }

        @Override
        public final void onError() {
            // Called after every attempt, so the flag set in handleAction is cleared on success
            // and failure alike.
            service.setDownloading(ringtoneId, false);
        }

        DownloadedCallback(RingtoneDownloadService service, String source, long ringtoneId) {
            this.service = service;
            this.source = source;
            this.ringtoneId = ringtoneId;
        }
    }

    /**
     * Handles ACTION_CACHE_RINGTONE by storing the path on the source row only; failures need no
     * cleanup, since no flag was set.
     */
    static final class CacheCallback implements DownloadCallback {

        final RingtoneDownloadService service;
        final long ringtoneId;

        @Override
        public final void onComplete(long newRingtoneId, String localFile) {
            (new RingtoneContentValues()).setLocalFile(localFile).update(service.getContentResolver(), new RingtoneSelection().whereId(ringtoneId));
        }

        @Override
        public final void onError() {
        }

        CacheCallback(RingtoneDownloadService service, long ringtoneId) {
            this.service = service;
            this.ringtoneId = ringtoneId;
        }
    }

    /**
     * Handles ACTION_SET_RINGTONE. It stores the path on the row, re-reads the row, and applies it
     * according to setAs: 0 for the ringtone, 1 for the notification sound, 2 for the alarm, 3 for
     * the contact at uri.
     */
    static final class SetAsCallback implements DownloadCallback {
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
            // Queried after the update so RingtoneSetter sees the stored local_file.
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
                        // Resolves the contact's _id from the picked uri; if the query returns
                        // null or no row, no contact is changed.
                        cursor = service.getContentResolver().query(uri, new String[] {
                                "_id"
                        }, null, null, null);
                        if(cursor != null)
                        {
                            if(cursor.moveToFirst())
                            {
                                int contactId = cursor.getInt(cursor.getColumnIndex(android.provider.BaseColumns._ID));
                                (new RingtoneSetter(context)).setContactRingtone(ringtoneCursor, contactId, uri);
                            }
                            cursor.close();
                        }
                        break;
                }
                // Adds one to the stored count after the switch, whichever branch ran.
                service.preferences.getSetRingtoneCount().put(1 + service.preferences.getSetRingtoneCount().get());
                ToastHelper.showMessage(service, toastMessage, service.uiHandler);
            }
            finally {
                // The row cursor is closed even on the early return above.
                ringtoneCursor.close();
            }

        }

        @Override
        public void onError() {
        }

        SetAsCallback(RingtoneDownloadService service, long ringtoneId, Context context, int setAs, Uri uri) {
            this.service = service;
            this.ringtoneId = ringtoneId;
            this.context = context;
            this.setAs = setAs;
            this.uri = uri;
        }
    }
}
