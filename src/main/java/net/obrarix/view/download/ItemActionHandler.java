/*
 * Gets a track's mp3 into external storage and opens it in the editor. setTrack stores the track
 * fields, then either starts the auth screen or calls startEdit, and onAuthResult calls startEdit
 * after a successful login. startEdit reuses an existing file or calls download, which writes the
 * response body to that file and then calls openEditor. The context and prefs fields must be set
 * before setTrack, and context is cast to AbsPageActivity on the edit, failure and editor paths.
 */
package net.obrarix.view.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import net.obrarix.R;
import net.obrarix.client.ClientException;
import net.obrarix.editor.AudikoEditActivity_;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.ui.AbsPageActivity;
import net.obrarix.ui.AuthActivity_;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

import org.apache.commons.io.IOUtils;

public class ItemActionHandler {

  static final int AUTH_REQUEST_CODE = 4;

  Context context;

  AuthPreferences prefs;

  String artist;

  String trackTitle;

  long trackId;

  String mp3Url;

  public final void setTrack(RingtoneCursor r) {

    // These are stored first because the auth branch returns before editing, and onAuthResult
    // needs them later.
    artist = r.getStringOrNull("artist");
    trackTitle = r.getStringOrNull("title");
    trackId = r.getId();
    mp3Url = r.getStringOrNull("url_mp3");

    // auth
    if (!TextUtils.isEmpty(prefs.getAnonymousId().get())) {
      // authenticate user
      AuthActivity_.intent(context).startForResult(AUTH_REQUEST_CODE);
    } else {
      startEdit();
    }
  }

  public final void onAuthResult(int requestCode, int resultCode) {
    switch (requestCode) {
      case AUTH_REQUEST_CODE:
        // Any other request code, or a cancelled login, leaves the track unedited.
        if (resultCode == Activity.RESULT_OK) {
          // Clearing the anonymous id makes setTrack skip auth for later tracks.
          prefs.getAnonymousId().put("");
          startEdit();
        }
        break;
    }
  }

  private void startEdit() {
    String filePath = trackFilePath(trackId);
    File mp3File = new File(filePath);

    // download deletes its file on failure, so an existing file is treated as complete.
    if (mp3File.exists()) {
      openEditor(mp3File.getAbsolutePath(), artist, trackTitle, trackId);
    } else {
      ((AbsPageActivity) context).toggleContentViews(true);
      download(trackId, artist, trackTitle, mp3Url);
    }
  }

  private String trackFilePath(long trackId) {
    String extDir = context.getExternalFilesDir(null) + "";
    // For trackId 42 this gives <dir>/cc_42.mp3, and a null directory becomes the text null
    // through the string concatenation above.
    return String.format("%s/cc_%s.mp3", extDir, trackId);
  }

  void download(long trackId, String artist, String title, String downloadUrl) {
    File outputFile = null;
    FileOutputStream fos = null;
    ClientHttpResponse response = null;
    try {
      String trackPath = trackFilePath(trackId);

      outputFile = new File(trackPath);
      // Opening the stream creates the file before the request is made, which is why the catch
      // block deletes it.
      fos = new FileOutputStream(outputFile);
      // download and save to file
      SimpleClientHttpRequestFactory restTemplate = new SimpleClientHttpRequestFactory();
      response = restTemplate
          .createRequest(URI.create(downloadUrl), HttpMethod.GET).execute();
      // Only a 404 is rejected, and a body with any other status is written out.
      if (response.getStatusCode() == HttpStatus.NOT_FOUND) {
        throw new ClientException(context.getString(R.string.errors_http_not_found));
      }

      IOUtils.copy(response.getBody(), fos);
      fos.flush();
      fos.close();

      // open audiko editor
      openEditor(outputFile.getAbsolutePath(), artist, title, trackId);
    } catch (final Exception e) {
      e.printStackTrace();
      IOUtils.closeQuietly(fos);
      if (outputFile != null) {
        outputFile.delete();
      }
      ((AbsPageActivity) context).showContent(false);
    } finally {
      if (response != null) {
        response.close();
      }
    }
  }

  public void openEditor(String mp3FileName, String artistName, String title, long songId) {
    AbsPageActivity context = (AbsPageActivity) this.context;
    if (!context.isFinishing()) {
      context.requestReload();
      // A negative request code launches the editor without a result being delivered back.
      AudikoEditActivity_.intent(context)
          .setFileName(mp3FileName)
          .setArtist(artistName)
          .setSongId(songId)
          .setTitle(title)
          .startForResult(-1);
    }
  }

}
