/*
 * Sends the install referrer broadcast to the app and waits for its promotion-update broadcast,
 * having first set a config container whose promo end date lies three days ahead or behind.
 * configurePromoEnd writes the date into the app's private container field by reflection, so it
 * must run before install. The tests then read AppPreferences to see which flags the referrer
 * changed.
 */
package net.obrarix.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tagmanager.Container;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.obrarix.app.AudikoApp;
import net.obrarix.preferences.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer as the Play store hands it over, with the promotion end date the app's config holds. */
@RunWith(RobolectricTestRunner.class)
public class InstallRefererReceiverTest {

    private AudikoApp app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
    }

    private void configurePromoEnd(long offsetMillis) throws Exception {
        // Only the date is kept, so a three-day offset puts the end clearly on one side of today
        // whatever the time of day.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
        Field container = AudikoApp.class.getDeclaredField("container");
        container.setAccessible(true);
        // Replaces the container the app held with one holding only the end date.
        container.set(app, new Container(new JSONObject().put("appoftheday_promo_end_date", date)));
    }

    private boolean install(String referrer) throws Exception {
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // Up to 300 rounds of idling and a 10 ms sleep, about three seconds; true as soon as the
        // update broadcast appears, false if it never does.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("net.obrarix.PROMO_UPDATE".equals(sent.getAction())) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void appOfTheDayTurnsLockAndAdsOffWhileThePromotionRuns() throws Exception {
        // 3 * 24 * 3600 * 1000L is 259,200,000 ms, three days ahead, so the promotion is still
        // running.
        configurePromoEnd(3 * 24 * 3600 * 1000L);

        assertTrue(install("utm_source=appoftheday&utm_campaign=audiko_adfree&ringtone_id=42"));

        assertEquals("appoftheday", prefs.getPromoName().get());
        assertFalse(prefs.getEnableLocked().get());
        assertFalse(prefs.getEnableAds().get());
        assertEquals("appoftheday", prefs.getUtmSource().get());
        // ringtone_id from the referrer is stored as the ring id.
        assertEquals("42", prefs.getRingId().get());
    }

    @Test
    public void anEndedPromotionChangesNothing() throws Exception {
        configurePromoEnd(-3 * 24 * 3600 * 1000L);

        // Past the end date no update is broadcast and the lock and ads flags stay on, though the
        // utm source is still stored.
        assertFalse(install("utm_source=appoftheday&utm_campaign=audiko_adfree"));

        assertTrue(prefs.getEnableLocked().get());
        assertTrue(prefs.getEnableAds().get());
        assertEquals("appoftheday", prefs.getUtmSource().get());
    }
}
