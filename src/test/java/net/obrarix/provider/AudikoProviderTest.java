package net.obrarix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider as the manifest registers it, reached through the application's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class AudikoProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the database helper is process-wide, so rows of an earlier test may still be there
        resolver.delete(RingtoneColumns.CONTENT_URI, null, null);
    }

    private static RingtoneContentValues ringtone(long ringtoneId, String type, long typedId) {
        return new RingtoneContentValues().setRingtoneId(ringtoneId).setSongId(ringtoneId * 10)
                .setTitle("t" + ringtoneId).setType(type).setTypedId(typedId).setUpdateAt(100 + ringtoneId);
    }

    private int count(RingtoneSelection selection) {
        RingtoneCursor cursor = selection.query(resolver, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void ringtoneRoundTripNotifiesObservers() {
        final List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(RingtoneColumns.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        Uri inserted = ringtone(7, "user", -1).setArtist("a").setDownloading(true).insert(resolver);
        assertEquals(1, changes.size());

        RingtoneCursor cursor = new RingtoneSelection().whereType("user").query(resolver, null);
        assertTrue(cursor.moveToNext());
        assertEquals(ContentUris.parseId(inserted), cursor.getId());
        assertEquals(7, cursor.getRingtoneId());
        assertEquals("a", cursor.getStringOrNull("artist"));
        assertNull(cursor.getStringOrNull("local_file"));
        assertTrue(cursor.isDownloading());
        cursor.close();

        new RingtoneContentValues().setLocalFile("/x.mp3").setDownloading(false)
                .update(resolver, new RingtoneSelection().whereId(ContentUris.parseId(inserted)));
        assertEquals(2, changes.size());
        cursor = new RingtoneSelection().whereRingtoneId(7).query(resolver, null);
        assertTrue(cursor.moveToNext());
        assertEquals("/x.mp3", cursor.getStringOrNull("local_file"));
        assertTrue(!cursor.isDownloading());
        cursor.close();

        assertEquals(1, new RingtoneSelection().whereType("user").delete(resolver));
        assertEquals(3, changes.size());
        assertEquals(0, count(new RingtoneSelection()));

        // writes through a notify=false URI stay silent; the writer notifies once itself
        resolver.insert(AudikoProvider.buildUri(RingtoneColumns.CONTENT_URI, false), ringtone(8, "top", 0).getValues());
        assertEquals(3, changes.size());
    }

    @Test
    public void itemUriReachesOnlyItsRow() {
        long first = ContentUris.parseId(ringtone(1, "top", 0).insert(resolver));
        ringtone(2, "top", 0).insert(resolver);
        Uri item = ContentUris.withAppendedId(RingtoneColumns.CONTENT_URI, first);
        assertEquals("vnd.android.cursor.item/ringtone", resolver.getType(item));
        assertEquals("vnd.android.cursor.dir/ringtone", resolver.getType(RingtoneColumns.CONTENT_URI));

        RingtoneSelection top = new RingtoneSelection().whereType("top");
        Cursor cursor = resolver.query(item, null, top.getSelection(), top.getSelectionArgs(), null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(1, resolver.delete(item, null, null));
        assertEquals(1, count(new RingtoneSelection().whereType("top")));
    }

    @Test
    public void sameRingtoneTypeAndTargetReplacesTheRow() {
        ringtone(5, "similar", 3).insert(resolver);
        ringtone(5, "similar", 3).setTitle("new").insert(resolver);
        ringtone(5, "similar", 4).insert(resolver);
        ringtone(5, "top", 0).insert(resolver);

        assertEquals(3, count(new RingtoneSelection().whereRingtoneId(5)));
        RingtoneCursor cursor = new RingtoneSelection().whereType("similar").and().whereTypedId(3L).query(resolver, null);
        assertTrue(cursor.moveToNext());
        assertEquals("new", cursor.getStringOrNull("title"));
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void selectionsTheScreensAndSyncBuild() {
        ringtone(1, "top", 0).insert(resolver);
        ringtone(2, "top", 0).setLocalFile("/2.mp3").insert(resolver);
        ringtone(3, "top", 0).insert(resolver);
        ringtone(1, "similar", 9).insert(resolver);
        ringtone(4, "user", -1).setUrlShort("http://s/4").insert(resolver);
        ringtone(5, "user", -1).setUpdateAt(50).insert(resolver);

        // sync of "top" that kept only ringtone 3: stale rows go unless downloaded
        RingtoneSelection stale = new RingtoneSelection().whereType("top");
        stale.and().whereRingtoneIdNot(3);
        stale.and().whereNotLocal();
        stale.and().whereTypedId(0L);
        assertEquals(1, stale.delete(resolver));
        assertEquals(2, count(new RingtoneSelection().whereType("top")));

        // the ringtone page chains conditions without and(); no typed id means any target
        assertEquals(1, count(new RingtoneSelection().whereRingtoneId(4).whereTypedId().whereType("user")));
        assertEquals(1, count(new RingtoneSelection().whereRingtoneId(1).whereTypedId().whereType("similar")));
        // the upload scan finds the user row the server has not given back
        RingtoneCursor cursor = new RingtoneSelection().whereNotUploaded().whereTypedId().whereType("user").query(resolver, null);
        assertTrue(cursor.moveToNext());
        assertEquals(5, cursor.getRingtoneId());
        assertEquals(1, cursor.getCount());
        cursor.close();

        assertEquals(1, count(new RingtoneSelection().whereSongId(40)));
        assertEquals(1, count(new RingtoneSelection().whereType("user").and().whereSongIdNot(40)));
        // a new user ringtone is stamped before the earliest one, so it lists first
        assertEquals(49, net.obrarix.helper.UpdateTimes.getLastUpdateTime(resolver));
    }
}
