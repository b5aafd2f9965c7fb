/*
 * Runs the launch and sign-in screen. It gates on a license check, shows or hides the login form,
 * and signs the user in through email, Facebook or Google handlers. On success it refreshes data,
 * registers push and the Parse installation, then opens the main page and finishes. login is the
 * central step: it chooses anonymous or account login from a stored flag and refreshes that flag
 * from tag manager containers.
 */
package net.obrarix.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tagmanager.Container;
import com.parse.ParseAnalytics;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.AudikoApp_;
import net.obrarix.app.service.RingtoneDownloadService_;
import net.obrarix.auth.BaseAuthHandler;
import net.obrarix.auth.EmailRegisterHandler;
import net.obrarix.auth.FacebookAuthHandler;
import net.obrarix.auth.GoogleAuthHandler;
import net.obrarix.client.ClientException;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.DensityUtils;
import net.obrarix.helper.DeviceInfo;
import net.obrarix.helper.LicenseChecker;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.preferences.AcrCloudPreferences;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.preferences.LicensePreferences;
import net.obrarix.ui.dialogs.TosDialogFragment;

public class LauncherActivity extends BaseActivity
    implements ActivityCompat.OnRequestPermissionsResultCallback, TosDialogFragment.TosListener {

  long launchTime;
  boolean isFirstLaunch;
  /**
   * Counts refreshSuggestions calls, and is reset to 0 each time the setup dialog is shown.
   */
  private int launchCount = 0;

  AudikoApp app;
  AppPreferences userPrefs;
  AuthPreferences accountPrefs;
  DimensionPreferences dimensionPrefs;
  LicensePreferences licensePrefs;
  AcrCloudPreferences acrPrefs;
  ExpPreferences expPrefs;

  LicenseChecker loginController;
  boolean loginStarted;
  View login_form;
  View splash_bg;
  ImageView logo;
  EmailRegisterHandler emailAuthHandler;
  GoogleAuthHandler googleAuthHandler;
  FacebookAuthHandler facebookAuthHandler;
  Animation logo_hide_animation;

  Handler handler = new Handler();
  /**
   * The order is fixed: index 0 is email, 1 is Facebook and 2 is Google. signUp, signIn,
   * loginWithFacebook, requestAccountPermission and the permission result all read these
   * positions.
   */
  private List<BaseAuthHandler> mAuthHandlers;

  @Override public void onCreate(Bundle savedInstanceState) {
    mAuthHandlers = new ArrayList<>();
    // The handlers are added before super.onCreate and attached after it, each with the saved
    // state.
    mAuthHandlers.add(0, emailAuthHandler);
    mAuthHandlers.add(1, facebookAuthHandler);
    mAuthHandlers.add(2, googleAuthHandler);
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    ParseAnalytics.trackAppOpened(getIntent());

    for (BaseAuthHandler authHandler : mAuthHandlers) {
      authHandler.attach(this, savedInstanceState);
    }
  }

  @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
      final int[] grantResults) {
    // Any other request code is ignored. A denied GET_ACCOUNTS falls back to the login form
    // instead of starting Google sign-up.
    switch (requestCode) {
      // request code used for the GET_ACCOUNTS permission
      case 1:
        if (PermissionUtils.allGranted(grantResults)) {
          AnalyticsTracker.sendScreen("virtual_Login_attempted_google");
          mAuthHandlers.get(2).signUp();
        } else {
          showLoginForm();
        }
        break;
    }
  }

  @Override protected void onStart() {
    super.onStart();
    RingtoneClientApi client = app.getClient();
    if (!client.isLoggedIn()) {
      AnalyticsTracker.sendScreen("Authorization");
    }
  }

  final void refreshSuggestions() {
    // The post-increment compares the old count, so calls one to twenty see 0 to 19. The
    // twenty-first call sees 20, shows the dialog and resets the count.
    if (launchCount++ == 20) {
      launchCount = 0;
      DensityUtils.showSetupDialog(this);
    }
  }

  final void signUp() {
    AnalyticsTracker.sendScreen("virtual_Login_attempted_sign_up");
    mAuthHandlers.get(0).signUp();
  }

  final void signIn() {
    AnalyticsTracker.sendScreen("virtual_Login_attempted_sign_in");
    mAuthHandlers.get(0).signIn();
  }

  final void requestAccountPermission() {
    // If the permission is already held, Google sign-up starts at once. Otherwise the request uses
    // code 1, which onRequestPermissionsResult handles.
    if (PermissionUtils.hasPermission(this, Manifest.permission.GET_ACCOUNTS)) {
      AnalyticsTracker.sendScreen("virtual_Login_attempted_google");
      mAuthHandlers.get(2).signUp();
    } else {
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS },
          1);
    }
  }

  final void loginWithFacebook() {
    AnalyticsTracker.sendScreen("virtual_Login_attempted_fb");
    mAuthHandlers.get(1).signUp();
  }

  private void setupSkipLink() {
    AppPreferences appPreferences = new AppPreferences(AudikoApp_.getInstance());
    View skipLink = findViewById(R.id.skip_link);
    if (skipLink != null) {
      // Only the appoftheday promo reveals the skip link; for any other value its visibility stays
      // as the layout set it. The link enters login with a null token.
      String promoName = appPreferences.getPromoName().get();
      if ("appoftheday".equals(promoName)) {
        skipLink.setVisibility(View.VISIBLE);
        skipLink.setOnClickListener(v -> login(null));
      }
    }
  }

  protected final void onRetry() {
    setupSkipLink();
  }

  void showLoginForm() {
    if (!isFinishing()) {
      // The form and logo are swapped only once, but repeat calls still rerun setupSkipLink.
      if (login_form.getVisibility() != View.VISIBLE) {
        login_form.setVisibility(View.VISIBLE);
        logo.clearAnimation();
        logo.setVisibility(View.GONE);
      }
      setupSkipLink();
    }
  }

  void hideLoginForm() {
    // Does nothing while the activity is finishing or when the form is already gone, so the logo
    // animation is not restarted.
    if (!isFinishing() && login_form.getVisibility() != View.GONE) {
      login_form.setVisibility(View.GONE);
      logo.setVisibility(View.VISIBLE);
      logo.startAnimation(logo_hide_animation);
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent returning the latest intent, since this activity can receive new ones after
    // creation.
    setIntent(intent);
  }

  @Override public final String getScreenName() {
    return "App Launch";
  }

  @Override public void onResume() {
    super.onResume();
    for (BaseAuthHandler authHandler : mAuthHandlers) {
    }
  }

  @Override public void onPause() {
    super.onPause();
    for (BaseAuthHandler authHandler : mAuthHandlers) {
    }
  }

  @Override public void onDestroy() {
    for (BaseAuthHandler authHandler : mAuthHandlers) {
      authHandler.release();
    }
    loginController.stopLicenseCheck();
    super.onDestroy();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key is consumed here and never reaches the superclass.
    return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    for (BaseAuthHandler authHandler : mAuthHandlers) {
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    for (BaseAuthHandler authHandler : mAuthHandlers) {
      // Every handler receives each result, whatever its request code.
      authHandler.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public final void onTosAccepted() {
    // Stores acceptance first, then triggers the same license check that showTosIfRequired
    // requests directly when no dialog is needed.
    userPrefs.getTosAccepted().put(true);
    loginController.onCheckRequested();
  }

  void login(String newToken) {

    // Without a recent license check, the user only gets the login form.
    if (!loginController.isCheckedRecently()) {
      showLoginForm();
      return;
    }

    hideLoginForm();

    RingtoneClientApi client = app.getClient();
    // Stays true unless the account path below finds no session. In anonymous mode it stays true
    // even if no token was obtained, and the final isLoggedIn check then decides.
    boolean logged = true;

    try {

      // The anonymous flag read next is rewritten from the container in the logged branch below,
      // so a change takes effect on the next login call.
      RingtoneClientApi apiClient = app.getClient();

      // check anonymous mode
      if (expPrefs.getAnonymousAuth().get()) {
        if (!apiClient.isLoggedIn()) {
          apiClient.requestAnonymousToken();
        }
      } else {
        if (!apiClient.isLoggedIn()) {
          // try to reauth user
          if (!TextUtils.isEmpty(accountPrefs.getOldToken().get())
              && !TextUtils.isEmpty(accountPrefs.getOldEmail().get())) {
            apiClient.logout();
          }
        }

        if (!apiClient.isLoggedIn()) {
          logged = false;
          showLoginForm();
        }
      }

      if (logged) {
        launchTime = System.currentTimeMillis();
        client.refresh();

        Container container = AudikoApp_.getInstance().getContainer();
        // Experiment flags are refreshed from the container after the client refresh and before
        // analytics start.
        expPrefs.getAnonymousAuth().put(container.getBoolean("anonymous"));
        expPrefs.getAnonymousAuthDone().put(container.getBoolean("anonymous_done"));
        expPrefs.getUnlockUnlimited().put(container.getBoolean("show_unlock_unlimited"));

        AudikoApp_.getInstance().initAnalytics();

        Container recognitionContainer =
            AudikoApp_.getInstance().getRecognitionContainer();
        userPrefs.getSoundRecognitionItem().put(recognitionContainer.getBoolean("sound_recognition_item"));

        // The new-collections check time below is stamped only after these loads and the sync
        // return without throwing.
        client.loadUserRingtones(0, true);
        client.loadCcTracks(0, true);
        client.sync();

        userPrefs.getNewCollectionsCheckTime().put(System.currentTimeMillis());
      }
    } catch (ClientException e) {
      // Example: a message containing Invalid token drops the stored old token and shows the form.
      // If the client is not logged in, login returns; otherwise the message is toasted and the
      // main page still opens.
      if (e.getMessage() != null && e.getMessage().contains("Invalid token")) {
        accountPrefs.getOldToken().remove();
        showLoginForm();
      }

      if (!client.isLoggedIn()) {
        showLoginForm();
        return;
      }

      ToastHelper.showMessage(this, e.getMessage(), handler);
    } catch (Exception e) {
      // Other failures are only reported to Crashlytics, and the isLoggedIn check below still
      // decides whether to continue.
      Crashlytics.logException(e);
    }

    // This check is reached after any handled exception too, so a session that survived a failed
    // refresh still opens the main page.
    if (client.isLoggedIn()) {
      registerInstallation();

      setupGcm();

      openMainPage();
    }
  }

  void setupGcm() {
    // Runs only while no token is stored. An IOException leaves the stored token empty, so the
    // next call tries again.
    if (TextUtils.isEmpty(accountPrefs.getGcmToken().get())) {
      try {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
            GoogleCloudMessaging.INSTANCE_ID_SCOPE);

        RingtoneClientApi apiClient = AudikoApp_.getInstance().getClient();

        apiClient.registerPushToken(token);

        accountPrefs.getGcmToken().put(token);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  protected void registerInstallation() {
    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
    // Example: an installation with email, user id and country all set, registered 25 hours ago,
    // exceeds one day (86,400,000 ms) and is rewritten. At 23 hours it is left alone.
    if (TextUtils.isEmpty(installation.getString("email"))
        || TextUtils.isEmpty(installation.getString("user_id"))
        || TextUtils.isEmpty(installation.getString("country"))
        || System.currentTimeMillis() - userPrefs.getRegistrationTime().get() > TimeUnit.DAYS
        .toMillis(1)) {
      installation.put("user_id", accountPrefs.getUserId().get());
      String countryCode = DeviceInfo.getCountryCode(LauncherActivity.this);
      if (countryCode != null) {
        installation.put("country", countryCode);
      }
      installation.put("email", accountPrefs.getOldEmail().get());
      // On success the callback stamps the registration time. On failure it clears the email, so
      // the empty-email test matches on the next check of this installation object.
      installation.saveInBackground(LauncherInstallationCallback.create(this, installation));
    }

    ParseUser currentUser = ParseUser.getCurrentUser();
    // Without an authenticated Parse user, an anonymous one is created, and the callback then adds
    // country and email.
    if (currentUser == null || !currentUser.isAuthenticated()) {
      ParseAnonymousUtils.logIn(LauncherLogInCallback.create(this));
    }
  }

  static void onInstallationSaved(LauncherActivity activity, ParseInstallation installation, ParseException e) {
    if (e != null) {
      installation.put("email", "");
    } else {
      activity.userPrefs.getRegistrationTime().put(System.currentTimeMillis());
    }
  }

  static void onLogInResult(LauncherActivity activity, ParseUser user) {
    // A null user is ignored, and country is set only when the device reports one.
    if (user != null) {
      String countryCode = DeviceInfo.getCountryCode(activity);
      if (countryCode != null) {
        user.put("country", countryCode);
      }
      user.put("email", activity.accountPrefs.getOldEmail().get());
      user.saveInBackground();
    }
  }

  protected void openMainPage() {

    Intent mainIntent =
        MainPageActivity_.builder(LauncherActivity.this).withStartTime(launchTime).get();
    final RingtoneDownloadService_.Builder ibld =
        RingtoneDownloadService_.builder(LauncherActivity.this);
    // Starts the download service with ACTION_UPLOAD_RINGTONE before the deep linker launches the
    // main intent.
    ibld.extra("action", "ACTION_UPLOAD_RINGTONE").start();

    DeepLinker.getInstance().startDeepLink(this, mainIntent);

    setResult(RESULT_FIRST_USER);
    finish();
  }

  void showTosIfRequired(Boolean required) {
    if (!isFinishing()) {
      // required must not be null, because it is unboxed here. True adds the terms dialog, while
      // false goes straight to the license check.
      if (required) {
        TosDialogFragment dialog = TosDialogFragment.newInstance(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, TosDialogFragment.TAG);
        try {
          transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
          // the dialog is skipped when the transaction can no longer be committed
        }
      } else {
        loginController.onCheckRequested();
      }
    }
  }
}
