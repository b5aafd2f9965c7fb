/*
 * Robolectric tests of the tutorial flow: from the main page's drawer to the section list, then
 * into one section's pager and out through OK. startNext follows each screen change as Android
 * would, taking the intent the previous activity started, asserting that the package manager
 * resolves it and building that class with it. A second test checks that an unknown section name
 * closes the tutorial at once.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.obrarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorials: the drawer opens the list, a section pages to its end and OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** Starts the activity the screen started next, as Android would: it must be declared. */
    static Activity startNext(Activity from) throws Exception {
        // The shadow records started intents instead of launching them, so the next screen has to
        // be built here by hand.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("declared: " + next, from.getPackageManager().resolveActivity(next, 0));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void drawerOpensTheListAndASectionPagesToItsEnd() throws Exception {
        MainPageActivity_ page = Robolectric.buildActivity(MainPageActivity_.class,
                MainPageActivity_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        ListView drawer = (ListView) page.findViewById(R.id.navigation_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Clicks each drawer entry whose adapter id is 7, passing that id as the click's id.
            if (drawer.getAdapter().getItemId(i) == 7) {
                drawer.performItemClick(null, i, 7);
            }
        }
        Activity list = startNext(page);
        RecyclerView sections = (RecyclerView) list.findViewById(R.id.recycler);
        // Measure and layout make the RecyclerView create its child views; without them
        // getChildCount stays 0.
        sections.measure(0, 0);
        sections.layout(0, 0, 1080, 1920);
        assertEquals(2, sections.getChildCount());
        // Of the two sections, the second must be titled with the notifications string.
        View notifications = sections.getChildAt(1);
        assertEquals(list.getString(R.string.title_notifications),
                ((TextView) notifications.findViewById(android.R.id.text1)).getText().toString());

        notifications.performClick();
        TutorialActivity_ tutorial = (TutorialActivity_) startNext(list);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        // Three pages: two taps on next move from index 0 to the last, index 2, where next is
        // hidden.
        assertEquals(3, pager.getAdapter().getCount());
        tutorial.findViewById(R.id.next).performClick();
        tutorial.findViewById(R.id.next).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, tutorial.findViewById(R.id.next).getVisibility());
        tutorial.findViewById(R.id.ok).performClick();
        // OK finishes the tutorial.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aSectionThisAppDoesNotKnowClosesTheTutorial() throws Exception {
        // as a push's "tutorial" extra or a link's section_name may name it
        TutorialActivity_ tutorial = Robolectric.buildActivity(TutorialActivity_.class,
                TutorialActivity_.intentBuilder(RuntimeEnvironment.getApplication()).section("karaoke").get())
                .setup().get();
        // The unknown section finishes the activity during setup.
        assertTrue(tutorial.isFinishing());
    }
}
