/*
 * Drives the main page in Robolectric with the ListScreens rule, whose app is the context every
 * test uses, and checks what the page lists and where its taps lead. Most tests build the page
 * from its generated builder. They read list rows through ListScreens.rows, drawer rows through
 * the navigation ListView, and started intents through ListScreens.nextStarted. The deep link test
 * instead hands a link to DeepLinker and builds the page from the intent the application was asked
 * to start, so the page itself goes on to start the ringtone page. Two drawer tests insert a
 * product row before opening the page and then poll the drawer's last row.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.product.ProductContentValues;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main page as the launcher opens it: top ringtones from the server, its drawer, a deep link it carries. */
@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    /**
     * Public and annotated so JUnit applies it around each test; its app field is the context for
     * preferences, builders and the content resolver below.
     */
    @Rule
    public final ListScreens screens = new ListScreens();

    /**
     * Builds the page from the builder's intent with a start time of now, and runs setup so the
     * activity is created, started and resumed before any view is read.
     */
    private MainPageActivity_ open() {
        return Robolectric.buildActivity(MainPageActivity_.class,
                MainPageActivity_.builder(screens.app).withStartTime(System.currentTimeMillis()).get()).setup().get();
    }

    @Test
    public void showsTopRingtonesTheDrawerOpensGenresAndARingtoneOpensItsPage() throws Exception {
        // ads off: a banner row in the still empty list can make it load its second page at once
        new AppPreferences(screens.app).getProductAds().put(false);
        MainPageActivity_ page = open();

        // Asks for the list with an expected count of 20 rows; the first title is read through its
        // view holder, which exists only for a row that has been laid out.
        RecyclerView list = ListScreens.rows(page, 20);
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Echo Chamber", first.getText().toString());

        ListView drawer = (ListView) page.findViewById(R.id.navigation_list);
        // Treats the drawer's last row as the one to tap and checks its id is 9 first, so a
        // changed drawer order fails at this assertion rather than at the started activity.
        int genres = drawer.getCount() - 1;
        assertEquals(9, drawer.getAdapter().getItemId(genres));
        // performItemClick passes the row view, position and id as a real tap would, so the
        // drawer's item click listener gets the same three values.
        drawer.performItemClick(drawer.getChildAt(genres), genres, drawer.getAdapter().getItemId(genres));
        ListScreens.assertStarted(GenresActivity_.class, ListScreens.nextStarted(page));

        // A tap on the first list row must start the ringtone page, read as the next intent after
        // the genres one.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListScreens.assertStarted(RingtoneSimilarActivity_.class, ListScreens.nextStarted(page));
    }

    @Test
    public void aRingtoneDeepLinkOpensThatRingtonesPage() throws Exception {
        // The link names ringtone 128; the main page intent carries FLAG_ACTIVITY_NEW_TASK because
        // it is started from the application context, not from an activity.
        DeepLinker.getInstance().startDeepLinkWithLink(screens.app, "obrarix://ringtone?ringtone_id=128",
                MainPageActivity_.builder(screens.app).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get());
        // The page is built from whatever intent DeepLinker made the application start, so
        // anything it added to carry the link reaches the page.
        MainPageActivity_ page = Robolectric.buildActivity(MainPageActivity_.class,
                shadowOf(screens.app).getNextStartedActivity()).setup().get();

        Intent next = ListScreens.nextStarted(page);
        ListScreens.assertStarted(RingtoneSimilarActivity_.class, next);
        // The ringtone page is built from the page's own intent; its toolbar title is polled
        // rather than asserted at once, allowing it to arrive after setup.
        final RingtoneSimilarActivity_ ringtone = Robolectric.buildActivity(RingtoneSimilarActivity_.class, next).setup().get();
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return "Echo Chamber".equals(String.valueOf(ringtone.toolbar.getTitle()));
            }
        });
    }

    @Test
    public void aRemoveAdsProductAddsRemoveAdsToTheDrawer() throws Exception {
        // A remove_ads product row in the offers section is written to the provider before the
        // page opens, so the drawer has it to show.
        new ProductContentValues().setSku("remove_ads").setType("inapp").setSection("offers").setPriority(9)
                .insert(screens.app.getContentResolver());
        MainPageActivity_ page = open();

        final ListView drawer = (ListView) page.findViewById(R.id.navigation_list);
        // The drawer may change after setup, so its last row id is polled until it reads 4 before
        // that row's view is made.
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return drawer.getAdapter().getItemId(drawer.getCount() - 1) == 4;
            }
        });
        // getView with a null convert view makes a fresh row view, so the text can be read even if
        // that row is not laid out on screen.
        TextView removeAds = (TextView) drawer.getAdapter().getView(drawer.getCount() - 1, null, drawer);
        assertEquals("Remove ads", removeAds.getText().toString());
    }

    @Test
    public void withSoundRecognitionTheDrawerListsRecognizeSongOnceAfterRemoveAdsIsAdded() throws Exception {
        // Sound recognition is switched on in preferences, and the shadow package manager reports
        // both the microphone and location features as present.
        new AppPreferences(screens.app).getSoundRecognitionItem().put(true);
        shadowOf(screens.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(screens.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        new ProductContentValues().setSku("remove_ads").setType("inapp").setSection("offers").setPriority(9)
                .insert(screens.app.getContentResolver());
        MainPageActivity_ page = open();

        final ListView drawer = (ListView) page.findViewById(R.id.navigation_list);
        ListScreens.waitFor(new ListScreens.Condition() {
            @Override
            public boolean holds() {
                return drawer.getAdapter().getItemId(drawer.getCount() - 1) == 4;
            }
        });
        // Counts rows with id 5 across the whole drawer once the remove_ads row is there; exactly
        // one means rebuilding the drawer for the new product did not add that row a second time.
        int recognize = 0;
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == 5) {
                recognize++;
            }
        }
        assertEquals(1, recognize);
    }
}
