/*
 * Downloads wallpaper images and applies them as the device wallpaper on a fixed thread pool.
 * onStartCommand queues handleAction. ACTION_DOWNLOAD_WALLPAPER only fetches the image into the
 * app's external files. ACTION_SET_WALLPAPER fetches it, scales and centre-crops it to the desired
 * size read in onCreate, sets it, and reports the set to the server. Both actions share
 * lastActionTime under the object lock and mark the row's downloading flag while they work.
 */
package net.obrarix.app.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.AudikoApp_;
import net.obrarix.client.ClientException;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.wallpaper.WallpaperContentValues;
import net.obrarix.provider.wallpaper.WallpaperCursor;
import net.obrarix.provider.wallpaper.WallpaperSelection;
import net.obrarix.ui.ToastHelper;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class WallpaperDownloadService extends Service {

    private BlockingQueue<Runnable> taskQueue;

    AppPreferences preferences;
    AudikoApp app;

    long lastActionTime;

    private static int poolSize = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Desired wallpaper size, read once in onCreate; images of any other size are scaled and
     * cropped to it.
     */
    int desiredWidth;
    int desiredHeight;
    ThreadPoolExecutor executor;

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue = new LinkedBlockingQueue<>();
        // Core and maximum are equal and the queue is unbounded, so at most poolSize tasks run and
        // the rest wait in order.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 1, keepAliveUnit, taskQueue);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        desiredWidth = wallpaperManager.getDesiredMinimumWidth();
        desiredHeight = wallpaperManager.getDesiredMinimumHeight();
    }

    // Returns false when called again within a second of the previous call
    final synchronized boolean isNotRapidRepeat() {
        // The stamp updates even on a rejected call, and both actions share it, so a set within a
        // second of a download is dropped.
        boolean repeat = (System.currentTimeMillis() - lastActionTime > 1000);
        lastActionTime = System.currentTimeMillis();
        return repeat;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            long wallpaperId = intent.getLongExtra("wallpaper_id", -1);
            String action = intent.getStringExtra("action");
            String quality = intent.getStringExtra("quality");
            // quality may be null, in which case downloadWallpaper behaves as for fhd.
            executor.execute(() -> handleAction(action, wallpaperId, quality));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Returns null when no row matches, otherwise the target path <external files
     * dir>/<wallpaper_id>.jpg. An existing file at that path is reused without a request. Failures
     * are shown as toasts, not thrown.
     */
    private String downloadWallpaper(long wallpaperId, String quality) {
        WallpaperCursor wallpaperCursor = new WallpaperSelection().whereId(wallpaperId).query(getContentResolver());

        String result = null;
        try {
            if (!wallpaperCursor.moveToNext()) {
                return null;
            }
            String file = getExternalFilesDir(null) + "/" + wallpaperCursor.getLongOrNull("wallpaper_id") + ".jpg";

            result = file;

            if (!new File(file).exists()) {
                String url = null;
                // Picks the URL by quality with fallback. qhd uses image_qhd, then image_fhd, then
                // image_hd if missing; fhd uses image_fhd, then image_hd. hd always ends on
                // image_hd, and null or any other value behaves like fhd.
                if ("qhd".equals(quality)) url = wallpaperCursor.getStringOrNull("image_qhd");
                if (("fhd".equals(quality) || (url == null))) url = wallpaperCursor.getStringOrNull("image_fhd");
                if (("hd".equals(quality) || (url == null))) url = wallpaperCursor.getStringOrNull("image_hd");
                // No URL at any quality is reported as not found.
                if (url == null)
                    throw new ClientException(getString(R.string.errors_http_not_found));
                final URI imageUrl = URI.create(url);

                ClientHttpResponse response = new SimpleClientHttpRequestFactory().createRequest(imageUrl, HttpMethod.GET).execute();
                try {
                    if (response.getStatusCode() == HttpStatus.NOT_FOUND)
                        throw new ClientException(getString(R.string.errors_http_not_found));
                    if (response.getStatusCode().series() != HttpStatus.Series.SUCCESSFUL)
                        throw new IOException("Unexpected status " + response.getStatusCode());

                    File targetFile = new File(file);
                    targetFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(targetFile);
                    // copied stays false if the copy or the close throws, so the finally removes
                    // the partial file while the exception still reaches the outer catch.
                    boolean copied = false;
                    try {
                        org.apache.commons.io.IOUtils.copy(response.getBody(), out);
                        out.close();
                        copied = true;
                    } finally {
                        if (!copied) {
                            org.apache.commons.io.IOUtils.closeQuietly(out);
                            targetFile.delete();
                        }
                    }
                } finally {
                    // Releases the connection whether or not the body was read.
                    response.close();
                }
            }
        } catch (ClientException e) {
            ToastHelper.showLongMessage(this, e.getMessage(), uiHandler);
        } catch (IOException e) {
            ToastHelper.showLongMessage(this, getString(R.string.errors_network_unavailable), uiHandler);
        } finally {
            wallpaperCursor.close();
        }

        return result;
    }

    private void setDownloading(long wallpaperId, boolean value) {
        new WallpaperContentValues()
                .setDownloading(value)
                .update(getContentResolver(), new WallpaperSelection().whereId(wallpaperId));
    }

    void handleAction(String action, long wallpaperId, String quality) {
        switch (action) {
            case "ACTION_DOWNLOAD_WALLPAPER":
                if (isNotRapidRepeat()) {
                    setDownloading(wallpaperId, true);
                    try {
                        // The finally clears the flag even if something other than the caught
                        // client and I/O errors escapes.
                        downloadWallpaper(wallpaperId, quality);
                    } finally {
                        setDownloading(wallpaperId, false);
                    }
                }
                break;
            case "ACTION_SET_WALLPAPER":
                if (isNotRapidRepeat()) {
                    setDownloading(wallpaperId, true);
                    String path = downloadWallpaper(wallpaperId, quality);
                    long remoteId = -1L;
                    // The remote id is read again for the log line and the server report; it stays
                    // -1 if the row is gone.
                    WallpaperCursor wallpaperCursor = new WallpaperSelection().whereId(wallpaperId).query(getContentResolver());
                    if (wallpaperCursor.moveToNext()) {
                        remoteId = wallpaperCursor.getLongOrNull("wallpaper_id");
                    }
                    wallpaperCursor.close();
                    // An empty path is logged, and the action stops without decoding or reporting.
                    if (TextUtils.isEmpty(path)) {
                        Crashlytics.log("Can't download wallpaper with id : " + remoteId);
                        break;
                    }
                    setDownloading(wallpaperId, true);
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 keeps full colour depth for the wallpaper.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(path, options);
                        if (bitmap == null) {
                            Crashlytics.log("Can't decode bitmap : " + path);
                        } else {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // Locking the application instance serialises wallpaper setting across
                            // pool threads and any other code that locks it.
                            synchronized (AudikoApp_.getInstance()) {
                                if (width != desiredWidth || height != desiredHeight) {
                                    // Scale to cover the desired size and crop the centre
                                    int targetWidth = desiredWidth;
                                    int targetHeight = desiredHeight;
                                    int sourceWidth = bitmap.getWidth();
                                    int sourceHeight = bitmap.getHeight();
                                    // The scale covers both sides. E.g. a 1000x1000 image for a
                                    // 1080x1920 target gives max(1.08, 1.92) = 1.92, so the image
                                    // becomes 1920x1920 and offsetX = (1920 - 1080) / 2 = 420
                                    // trims the sides evenly.
                                    float scale = Math.max((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight);
                                    float scaledWidth = scale * sourceWidth;
                                    float scaledHeight = scale * sourceHeight;
                                    float offsetX;
                                    float offsetY;
                                    if (scaledWidth > targetWidth) {
                                        offsetX = (scaledWidth - targetWidth) / 2.0F;
                                        offsetY = 0.0F;
                                    } else if (scaledHeight > targetHeight) {
                                        offsetX = 0.0F;
                                        offsetY = (scaledHeight - targetHeight) / 2.0F;
                                    } else {
                                        offsetX = 0.0F;
                                        offsetY = 0.0F;
                                    }
                                    // Draws the scaled image shifted left or up by the offset, so
                                    // only its centre falls on the bitmap of the target size.
                                    Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(scaledBitmap);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    canvas.translate(-offsetX, -offsetY);
                                    canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
                                    // The source is freed as soon as the scaled copy exists;
                                    // bitmap now refers to the copy, which the finally recycles.
                                    bitmap.recycle();
                                    bitmap = scaledBitmap;
                                }
                                WallpaperManager.getInstance(this).setBitmap(bitmap);
                                ToastHelper.showMessage(this, getString(R.string.wallpaper_updated), uiHandler);
                                // getActiveCount includes this thread, so more than one means
                                // another task is running. Sleeping inside the lock holds back the
                                // next set by five seconds.
                                if (executor.getActiveCount() > 1) {
                                    SystemClock.sleep(5000L);
                                }
                            }
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        ToastHelper.showMessage(this, "Failed to set wallpaper", uiHandler);
                    } finally {
                        // Clears the flag and frees the bitmap whether or not setting succeeded.
                        setDownloading(wallpaperId, false);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    try {
                        // Runs after the bitmap block whatever its outcome; a failed report is
                        // only logged.
                        app.getClientApi().reportWallpaperSet(remoteId);
                    } catch (ClientException ex) {
                        Crashlytics.logException(ex);
                    }
                }
                break;
            default:
                break;
        }
    }
}
