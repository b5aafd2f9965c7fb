/*
 * Opens the genres screen against the ListScreens server and waits for its five rows, then checks
 * that the first row is Pop and taps it. The tap must start the genre's ringtones screen with the
 * name as an extra. That screen's first row must in turn open the ringtone page.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Genres as the drawer opens them, and a genre's ringtones as a genre opens them. */
@RunWith(RobolectricTestRunner.class)
public class GenresActivityTest {

    /**
     * The rule gives each test a fresh content server and a registered user.
     */
    @Rule
    public final ListScreens screens = new ListScreens();

    @Test
    public void showsGenresAndAGenreOpensItsRingtones() throws Exception {
        GenresActivity_ genres = Robolectric.buildActivity(GenresActivity_.class,
                GenresActivity_.intentBuilder(screens.app).get()).setup().get();

        // Five genres come from the content server; rows waits until the adapter holds exactly
        // that many.
        RecyclerView list = ListScreens.rows(genres, 5);
        RecyclerView.ViewHolder pop = list.findViewHolderForAdapterPosition(0);
        // Genre rows put their label in the platform's text1 view, not in R.id.title.
        assertEquals("Pop", ((TextView) pop.itemView.findViewById(android.R.id.text1)).getText().toString());

        pop.itemView.performClick();
        // nextStarted polls, because the tap may start the screen from a background task.
        Intent next = ListScreens.nextStarted(genres);
        ListScreens.assertStarted(GenreRingtonesActivity_.class, next);
        // The genre is passed on by name in "genreName".
        assertEquals("Pop", next.getStringExtra("genreName"));

        GenreRingtonesActivity_ ringtones = Robolectric.buildActivity(GenreRingtonesActivity_.class, next).setup().get();
        // Pop holds ringtones 101, 102, 103, 104, 119, 120 and 121
        RecyclerView popRingtones = ListScreens.rows(ringtones, 7);
        popRingtones.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first ringtone row opens the ringtone page.
        ListScreens.assertStarted(RingtoneSimilarActivity_.class, ListScreens.nextStarted(ringtones));
    }
}
