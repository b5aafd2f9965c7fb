/*
 * Opens the notification ringtones, CC tracks and my ringtones screens through their generated
 * builders, then checks their rows, empty state and the activities that row taps start. Rows come
 * from ListScreens.rows with an expected count, and titles from each row holder's title view. The
 * CC retry test edits the stored track url in the ringtone provider and waits for the list's own
 * cursor to show it. This makes one download fail and the next succeed. The my ringtones test adds
 * a user ringtone on the server between two openings of the screen.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ironsource.mobilcore.discovery.ui.activities.DiscoveryMainActivity;

import net.obrarix.R;
import net.obrarix.editor.AudikoEditActivity_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.provider.ringtone.RingtoneColumns;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notification ringtones, CC tracks and my ringtones, each as the main page opens it. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneListsTest {

    @Rule
    public final ListScreens screens = new ListScreens();

    /**
     * Needs a laid-out row at that position: findViewHolderForAdapterPosition returns null
     * otherwise, and the chained call would throw.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void notificationRingtonesOpenTheRingtonePage() throws Exception {
        NotificationRingtonesActivity_ page = Robolectric.buildActivity(NotificationRingtonesActivity_.class,
                NotificationRingtonesActivity_.builder(screens.app).get()).setup().get();

        // the ringtones marked as notifications: 104, 108, 112, 116, 120, 124 and 128
        RecyclerView list = ListScreens.rows(page, 7);
        // The first of the seven rows must be Neon Sky, and tapping it must start the ringtone
        // page.
        assertEquals("Neon Sky", title(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListScreens.assertStarted(RingtoneSimilarActivity_.class, ListScreens.nextStarted(page));
    }

    @Test
    public void listEndsWithTheGamesBannerOnlyWhileAdsAreOn() throws Exception {
        NotificationRingtonesActivity_ page = Robolectric.buildActivity(NotificationRingtonesActivity_.class,
                NotificationRingtonesActivity_.builder(screens.app).get()).setup().get();
        RecyclerView list = ListScreens.rows(page, 7);
        // Position 7 is the row after the seven ringtones; with ads on, tapping it must start
        // DiscoveryMainActivity.
        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        ListScreens.assertStarted(DiscoveryMainActivity.class, ListScreens.nextStarted(page));

        // paid: no ads
        new AppPreferences(screens.app).getProductAds().put(false);
        // A new page is built after ads are turned off, and its adapter must then hold exactly the
        // seven ringtones with no extra row.
        page = Robolectric.buildActivity(NotificationRingtonesActivity_.class,
                NotificationRingtonesActivity_.builder(screens.app).get()).setup().get();
        assertEquals(7, ListScreens.rows(page, 7).getAdapter().getItemCount());
    }

    @Test
    public void ccTrackIsDownloadedAndOpenedInTheEditor() throws Exception {
        new AuthPreferences(screens.app).getAnonymousId().put("");
        CCTracksActivity_ page = Robolectric.buildActivity(CCTracksActivity_.class,
                CCTracksActivity_.intent(screens.app).get()).setup().get();

        // Five CC rows are expected, with Open Fields first; tapping it must start the editor.
        RecyclerView list = ListScreens.rows(page, 5);
        assertEquals("Open Fields", title(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListScreens.assertStarted(AudikoEditActivity_.class, ListScreens.nextStarted(page));
    }

    /** Points the stored Open Fields track at the url, and waits until the list holds it. */
    private void storeOpenFieldsUrl(final CCTracksActivity_ page, final String url) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put(RingtoneColumns.URL_MP3, url);
        // Matches on type cc_track and title, so every stored Open Fields track row gets the new
        // url.
        screens.app.getContentResolver().update(RingtoneColumns.CONTENT_URI, values, "type=? AND title=?",
                new String[]{"cc_track", "Open Fields"});
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                // Reads the adapter's own cursor and checks only its first row, which these tests
                // expect to be Open Fields.
                Cursor shown = page.getAdapter().getCursor();
                return shown.moveToFirst() && url.equals(shown.getString(shown.getColumnIndexOrThrow(RingtoneColumns.URL_MP3)));
            }
        });
    }

    @Test
    public void ccTrackWhoseDownloadFailedIsDownloadedAgainOnTheNextTap() throws Exception {
        new AuthPreferences(screens.app).getAnonymousId().put("");
        final CCTracksActivity_ page = Robolectric.buildActivity(CCTracksActivity_.class,
                CCTracksActivity_.intent(screens.app).get()).setup().get();
        RecyclerView list = ListScreens.rows(page, 5);
        assertEquals("Open Fields", title(list, 0));
        // Keeps the url the list shows now, so the test can restore it after pointing the track at
        // a missing file.
        Cursor shown = page.getAdapter().getCursor();
        shown.moveToFirst();
        String url = shown.getString(shown.getColumnIndexOrThrow(RingtoneColumns.URL_MP3));

        // the server has lost the file: the download meets a 404 and the list comes back
        storeOpenFieldsUrl(page, url + ".gone");
        // The list is fetched again because it may have been rebound after the url change.
        list = ListScreens.rows(page, 5);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The body becoming visible again is the sign that the failed download has finished.
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return page.findViewById(R.id.body).getVisibility() == View.VISIBLE;
            }
        });

        // the file is back: the next tap downloads it and opens it whole
        storeOpenFieldsUrl(page, url);
        list = ListScreens.rows(page, 5);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After the second tap, the next started intent must be the editor.
        Intent editor = ListScreens.nextStarted(page);
        ListScreens.assertStarted(AudikoEditActivity_.class, editor);
        // The file named by the fileName extra must have the full length, 417 * 38 = 15846 bytes.
        assertEquals(417 * 38, new File(editor.getStringExtra("fileName")).length());
    }

    @Test
    public void myRingtonesShowTheEmptyStateThenTheUsersRingtone() throws Exception {
        // The first page opens before the user has any ringtones; its empty view is polled until
        // visible, and its text must be the empty user ringtones label.
        MyRingtonesActivity_ empty = Robolectric.buildActivity(MyRingtonesActivity_.class,
                MyRingtonesActivity_.builder(screens.app).get()).setup().get();
        final View emptyView = empty.findViewById(R.id.empty);
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return emptyView.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(screens.app.getString(R.string.label_empty_user_ringtones),
                ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());

        // the server keeps ringtone 105 as this user's
        screens.app.getClient().addUserRingtone(105, "default");
        // A second page, built after the server holds ringtone 105 for this user, must list one
        // row, Open Road, whose tap opens the ringtone page.
        MyRingtonesActivity_ page = Robolectric.buildActivity(MyRingtonesActivity_.class,
                MyRingtonesActivity_.builder(screens.app).get()).setup().get();
        RecyclerView list = ListScreens.rows(page, 1);
        assertEquals("Open Road", title(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListScreens.assertStarted(RingtoneSimilarActivity_.class, ListScreens.nextStarted(page));
    }
}
