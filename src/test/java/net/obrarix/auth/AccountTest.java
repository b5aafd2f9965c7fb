/*
 * Runs the account screens end to end against a local ContentServer: AuthActivity_ starts
 * RegisterActivity_ for email sign-up and log-in, the form's result is fed back by hand with
 * returnResult, and the screen then finishes with RESULT_OK and one auth_complete broadcast naming
 * the provider. setUp stores the server's address and runs the application's onCreate again so the
 * client and Parse use it; AuthPreferences is then read to see which tokens and names were stored.
 * Checks wait through await, which idles the main looper until a condition holds or 10 seconds
 * pass.
 */
package net.obrarix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.ParseObject;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.ui.AuthActivity;
import net.obrarix.ui.AuthActivity_;
import net.obrarix.ui.RegisterActivity_;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import content.ContentServer;

/** Sign-up, log-in, reminder, Google and Facebook log-in from AuthActivity_, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;
    private ContentServer server;
    private AuthPreferences auth;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ContentServer();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + server.start(0));
        // the app as it starts with that setting in place (Parse is reached on the same server)
        ParseTestSupport.destroy();
        app.onCreate();
        auth = new AuthPreferences(app);
    }

    @After
    public void tearDown() {
        // The current Facebook token is static SDK state, so clearing it keeps the token set by
        // the Facebook test out of the next test.
        AccessToken.setCurrentAccessToken(null);
        server.stop();
    }

    @Test
    public void newUserSignsUpByEmailAndIsLoggedIn() throws Exception {
        AuthActivity_ screen = Robolectric.buildActivity(AuthActivity_.class).setup().get();

        Activity form = submitForm(screen, R.id.register_button, "new.user@example.com", "secret1");

        // -2 is the result code the form returns after a sign-up; a log-in returns -3.
        assertEquals(-2, shadowOf(form).getResultCode());
        returnResult(screen, form);
        // returnResult triggers the screen's result handling; await then waits for the screen to
        // finish.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertAuthComplete("email", "virtual_Login_success_sign_up");
        assertTrue(AudikoApp_.getInstance().getClient().isLoggedIn());
        assertFalse(auth.getRefreshToken().get().isEmpty());
        assertEquals("new.user@example.com", auth.getOldEmail().get());
        // The server has recorded exactly one push token for the new login.
        assertEquals(1, server.pushTokens().size());
    }

    /** After sign-up the app puts the country and email on its anonymous Parse user and saves it; a later read shows them. */
    @Test
    public void parseUserIsSavedWithCountryAndEmail() throws Exception {
        AuthActivity_ screen = Robolectric.buildActivity(AuthActivity_.class).setup().get();
        returnResult(screen, submitForm(screen, R.id.register_button, "parse@example.com", "secret1"));

        // The current Parse user appears asynchronously after sign-up, so it is awaited first.
        await(() -> ParseUser.getCurrentUser() != null);
        // A fresh object holding only the id makes fetch read the server's copy instead of the
        // local current user.
        ParseObject read = ParseObject.createWithoutData("_User", ParseUser.getCurrentUser().getObjectId());
        // Fetched repeatedly until the save has reached the server and email is present.
        await(() -> read.fetch().has("email"));
        assertEquals("parse@example.com", read.getString("email"));
        assertEquals("US", read.getString("country")); // the server's user_country
    }

    @Test
    public void userLogsOutAndLogsInAgainByEmail() throws Exception {
        AudikoApp_.getInstance().getClient().register("back@example.com", "secret1");
        String first = auth.getAccessToken().get();
        // Clearing the auth preferences drops the stored tokens, which leaves the client logged
        // out.
        auth.clear();
        assertFalse(AudikoApp_.getInstance().getClient().isLoggedIn());
        AuthActivity_ screen = Robolectric.buildActivity(AuthActivity_.class).setup().get();

        // The screen's login_button opens the same form; its submit is still register_button, as
        // in submitForm.
        Activity form = submitForm(screen, R.id.login_button, "back@example.com", "secret1");

        assertEquals(-3, shadowOf(form).getResultCode());
        returnResult(screen, form);
        await(screen::isFinishing);
        assertAuthComplete("email", "virtual_Login_success_sign_in");
        assertFalse(auth.getAccessToken().get().isEmpty());
        // A new log-in must issue a token different from the one sign-up stored.
        assertFalse(first.equals(auth.getAccessToken().get()));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        AudikoApp_.getInstance().getClient().register("known@example.com", "secret1");
        auth.clear();
        // Mode 1 opens the form directly, with no screen behind it to receive a result.
        Activity form = openForm(1);

        fill(form, "known@example.com", "wrong-one");
        form.findViewById(R.id.register_button).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_invalid_login_or_password), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(AudikoApp_.getInstance().getClient().isLoggedIn());
    }

    @Test
    public void invalidEmailIsRefusedBeforeAnyRequest() {
        AppCompatActivity form = openForm(0);

        fill(form, "not-an-email", "secret1");
        form.findViewById(R.id.register_button).performClick();
        // One idle is enough because the refusal needs no answer from the server.
        idle();

        EditText email = form.findViewById(R.id.email_text);
        assertEquals(app.getString(R.string.invalid_email), String.valueOf(email.getError()));
        // a request is made behind the progress dialog: none was shown
        assertNull(form.getSupportFragmentManager().findFragmentByTag("reg_tag"));
        assertFalse(AudikoApp_.getInstance().getClient().isLoggedIn());
    }

    @Test
    public void reminderSendsTheEmailToTheServer() throws Exception {
        AudikoApp_.getInstance().getClient().register("forgetful@example.com", "secret1");
        Activity form = openForm(1);
        // The forgot-password link switches the same form to the reminder step that
        // continue_button submits.
        form.findViewById(R.id.forgot_password).performClick();
        EditText email = form.findViewById(R.id.email_text);
        TextView checkEmail = form.findViewById(R.id.check_email_text);

        // an address the server doesn't know gets the server's answer
        email.setText("nobody@example.com");
        form.findViewById(R.id.continue_button).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the server's error message, so only its key phrase is matched.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Unknown email"));

        email.setText("forgetful@example.com");
        form.findViewById(R.id.continue_button).performClick();
        await(() -> checkEmail.getVisibility() == View.VISIBLE);
        // A known address hides the email field and shows check_email_text formatted with that
        // address.
        assertEquals(app.getString(R.string.check_email_text, "forgetful@example.com"), checkEmail.getText().toString());
        assertEquals(View.GONE, email.getVisibility());
    }

    @Test
    public void googleAccountOnTheDeviceLogsTheUserIn() throws Exception {
        // With one com.google account on the device and GET_ACCOUNTS granted, the Google button
        // logs in with no further input from the test.
        shadowOf(AccountManager.get(app)).addAccount(new Account("g.user@gmail.com", "com.google"));
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
        AuthActivity_ screen = Robolectric.buildActivity(AuthActivity_.class).setup().get();

        screen.findViewById(R.id.google_button).performClick();

        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertAuthComplete("google", "virtual_Login_success_google");
        assertEquals("g.user@gmail.com", auth.getGoogleAccount().get());
        assertFalse(auth.getGoogleToken().get().isEmpty());
        assertTrue(AudikoApp_.getInstance().getClient().isLoggedIn());
    }

    @Test
    public void facebookAccessTokenLogsTheUserIn() throws Exception {
        AuthActivity_ screen = Robolectric.buildActivity(AuthActivity_.class).setup().get();
        // facebookAuth is declared on AuthActivity, which the screen instance is cast to through
        // field.get, so the field is looked up there and opened by reflection.
        Field field = AuthActivity.class.getDeclaredField("facebookAuth");
        field.setAccessible(true);
        FacebookAuthHandler handler = (FacebookAuthHandler) field.get(screen);

        // Facebook's login screen and Graph answer aren't here: the token it would hand over is
        // set, and the "/me" answer is given to the handler's callback as the SDK would
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                null, null, null, null, null));
        JSONObject me = new JSONObject().put("id", "fb-user-1").put("name", "Fay Book").put("email", "fay@example.com");
        // GraphResponse's constructor is not public, so it is opened by reflection and given the
        // raw body and its parsed JSON, with no request or connection.
        Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(
                GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        answer.setAccessible(true);
        FacebookResponseCallback.create(handler).onCompleted(answer.newInstance(null, null, me.toString(), me));

        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertAuthComplete("facebook", "virtual_Login_success_fb");
        // The stored token is the one set above, and the stored name comes from the /me answer.
        assertEquals("fb-token-1", auth.getFacebookToken().get());
        assertEquals("Fay Book", auth.getUserName().get());
        assertTrue(AudikoApp_.getInstance().getClient().isLoggedIn());
    }

    /** Taps the screen's email button, fills the form it opens and submits it; returns the form once it finishes. */
    private Activity submitForm(Activity screen, int button, String email, String password) throws Exception {
        screen.findViewById(button).performClick();
        // peek leaves the request in the shadow's queue, so returnResult can later take the same
        // intent with getNext.
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        // Built from the started intent, the form gets whatever extras the screen put in it.
        Activity form = Robolectric.buildActivity(RegisterActivity_.class, started.intent).setup().get();
        fill(form, email, password);
        form.findViewById(R.id.register_button).performClick();
        // The form finishes once the server answers, leaving its result code set for returnResult.
        await(form::isFinishing);
        return form;
    }

    private AppCompatActivity openForm(int mode) {
        // The intent comes from the generated builder with only the mode set.
        return Robolectric.buildActivity(RegisterActivity_.class, RegisterActivity_.intent(app).setMode(mode).get()).setup().get();
    }

    private static void fill(Activity form, String email, String password) {
        ((EditText) form.findViewById(R.id.email_text)).setText(email);
        ((EditText) form.findViewById(R.id.password_text)).setText(password);
    }

    private static void returnResult(Activity screen, Activity form) {
        // Delivers the form's result code and data to the screen as the answer to the request it
        // started, which is how the screen learns the sign-up or log-in outcome.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private void assertAuthComplete(String provider, String action) {
        // A second auth_complete fails the null check; with none, sent stays null and reading its
        // extras throws, so the test fails either way.
        Intent sent = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("auth_complete".equals(intent.getAction())) {
                assertNull("one auth_complete", sent);
                sent = intent;
            }
        }
        assertEquals(provider, sent.getStringExtra("auth"));
        assertEquals(action, sent.getStringExtra("action"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's requests run on background threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Idles before each check, so work posted before the call runs before the condition is
        // first tested; fails after 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
