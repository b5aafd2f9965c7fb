package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.obrarix.app.AudikoApp;
import net.obrarix.preferences.AppPreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import content.ContentServer;

/**
 * What the list screen tests share: the replacement content server on a free loopback port with
 * the debug-server setting pointing at it, a signed-up user, and waiting for the screens'
 * background loads. A test class holds it as a rule.
 */
final class ListScreens extends ExternalResource {

    ContentServer server;
    AudikoApp app;

    @Override
    protected void before() throws Exception {
        server = new ContentServer();
        int port = server.start(0);
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + port);
        app.getClient().register("lists@example.com", "secret1");
    }

    @Override
    protected void after() {
        server.stop();
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds, while loads run on their own threads. */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the list shows the given number of rows, and lays them out. */
    static RecyclerView rows(final Activity activity, final int count) throws InterruptedException {
        final RecyclerView list = (RecyclerView) activity.findViewById(net.obrarix.R.id.scrollable);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // the page's own rows: with ads on, the list adds a banner row after them
                AbsPageActivity page = (AbsPageActivity) activity;
                return page.getAdapter() != null && page.getAdapter().getItemCount() == count
                        && activity.findViewById(net.obrarix.R.id.body).getVisibility() == View.VISIBLE;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The activity the screen started next, waiting for it when it starts from a background task. */
    static Intent nextStarted(final Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
