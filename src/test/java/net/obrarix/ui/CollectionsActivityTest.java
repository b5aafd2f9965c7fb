/*
 * Opens the collections screen against the ListScreens server and waits for its three rows, then
 * checks the first row's title and taps it. The tap must start the ringtone page. That page is
 * then built from the started intent for a locked user, and setting the ringtone must start a
 * service whose source is "collection".
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ringtone collections as the drawer opens them; a collection opens its ringtone, free. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {

    /**
     * Before each test the rule starts the content server and registers a user; afterwards it
     * stops the server.
     */
    @Rule
    public final ListScreens screens = new ListScreens();

    @Test
    public void showsCollectionsAndOneOpensItsRingtone() throws Exception {
        CollectionsActivity_ collections = Robolectric.buildActivity(CollectionsActivity_.class,
                CollectionsActivity_.intent(screens.app).get()).setup().get();

        // Waits until the adapter holds exactly 3 items and then lays the list out, so view
        // holders exist for each position.
        RecyclerView list = ListScreens.rows(collections, 3);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Free picks", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());

        first.itemView.performClick();
        // nextStarted polls, because the tap may start the page from a background task.
        Intent next = ListScreens.nextStarted(collections);
        ListScreens.assertStarted(RingtoneSimilarActivity_.class, next);

        // a locked user sets it free, from its stored row
        new AppPreferences(screens.app).getProductLocked().put(true);
        RingtoneSimilarActivity_ page = Robolectric.buildActivity(RingtoneSimilarActivity_.class, next).setup().get();
        // Idling lets the page's stored-row load reach the main thread before its cursor is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored row's type is "collections", plural, while the service below receives
        // "collection", singular.
        assertEquals("collections", page.ringtoneCursor.getStringOrNull("type"));
        page.findViewById(R.id.set_ringtone_button).performClick();
        // The set button starts a service instead of a purchase, and it tags the collection as the
        // source.
        assertEquals("collection", shadowOf(screens.app).getNextStartedService().getStringExtra("source"));
    }
}
