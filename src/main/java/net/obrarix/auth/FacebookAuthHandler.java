/*
 * Logs the user in through the Facebook SDK and then with the app's own backend. attach creates a
 * CallbackManager and registers this handler with the shared LoginManager, and onActivityResult
 * feeds results into it so that onSuccess, onCancel or onError fire. On success a Graph request
 * for /me fetches id, name and email, and its reply reaches handleGraphResponse through
 * FacebookResponseCallback. That method saves the details, calls socialLogin on the app's client
 * and broadcasts the outcome. attach must run before onActivityResult, or callbackManager is still
 * null.
 */
package net.obrarix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.client.ClientException;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.ui.ToastHelper;

import org.json.JSONObject;

public class FacebookAuthHandler extends BaseAuthHandler implements FacebookCallback {

    CallbackManager callbackManager;

    /**
     * Not set in this class. The MainThread subclass constructor assigns both fields before any
     * login can complete.
     */
    AuthPreferences userStore;
    AudikoApp app;

    /**
     * Starts the Facebook SDK for the app, its servers reached at R.string.facebook_domain (set
     * before the SDK's first fetch).
     */
    public static void initialize(Context context) {
        FacebookSdk.setFacebookDomain(context.getString(R.string.facebook_domain));
        FacebookSdk.sdkInitialize(context);
    }

    @Override
    protected final String getProviderName() {
        return "facebook";
    }

    @Override
    public final void attach(Activity activity, Bundle savedInstanceState) {
        super.attach(activity, savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    public final void release() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void signUp() {
        // The progress indicator is hidden again by onCancel and onError.
        sendShowProgress(getActivity());
        final LoginManager instance = LoginManager.getInstance();
        // tells facebook what info we need permission for
        List<String> permissions = Arrays.asList("public_profile", "user_friends", "email");
        instance.logInWithReadPermissions(getActivity(), permissions);

    }

    @Override
    public final void signIn() {
        // There is no separate sign-in step, so both entry points run the same Facebook login.
        signUp();
    }

    @Override
    public void onSuccess(Object loginResult) {
        // The loginResult argument is not used. The request takes its token from
        // AccessToken.getCurrentAccessToken() instead.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                null,
                HttpMethod.GET,
                FacebookResponseCallback.create(this));

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    void handleGraphResponse(GraphResponse response) {
        try {
            final JSONObject object = response.getJSONObject();
            // getString throws a JSONException if "id" is missing, and the Throwable catch turns
            // that into a failed result. Email and name fall back to empty strings.
            final String user = object.getString("id");
            final String email = object.optString("email", "");
            final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
            final String token = currentAccessToken.getToken();
            // Email, token and name are stored before socialLogin runs, so they stay saved even
            // when the backend login then fails.
            userStore.getOldEmail().put(email);
            userStore.getFacebookToken().put(token);
            final String name = object.optString("name", "");
            userStore.getUserName().put(name);


            app.getClient().socialLogin(token,
                    "facebook",
                    user,
                    email);
            sendAuthResult("virtual_Login_success_fb");
        } catch (ClientException e) {
            // A ClientException from socialLogin shows its message before the null failure
            // broadcast. Any other error fails without a message.
            showError(e.getMessage());
            sendAuthResult(null);
        } catch (Throwable ignored){
            sendAuthResult(null);
        }
    }

    @Override
    public void onCancel() {
        sendHideProgress(getActivity());
    }

    protected void showError(final String errMessage) {
        ToastHelper.showLongMessage(getActivity(), errMessage, null);
    }

    @Override
    public void onError(final FacebookException error) {
        showError(error.getLocalizedMessage());
        sendAuthResult(null);
        sendHideProgress(getActivity());
    }
}
