/*
 * Talks to the app's server and mirrors what it returns into local content-provider tables. Token
 * requests build form maps, send them to the OAuth client, store the returned tokens in the auth
 * preferences that refreshToken and isLoggedIn also read, and map failures through
 * handleErrorChecked. Most content calls pass the typed response to checkResponse and send
 * failures to handleError, which always throws a ClientException, even from methods that declare
 * none. List results go to storeRingtones, storeRingtonesWithFlag, storeWallpapers or
 * storeRingtoneBatch. These tag rows with a section and target id, stamp rising update times to
 * keep server order, and can delete stale rows. All collaborator fields are assigned from outside,
 * and updateRootUrls applies any debug host and the shared headers to the REST clients.
 */
package net.obrarix.client.v3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.client.ClientException;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.client.api.ProductService;
import net.obrarix.client.api.user.UserProducts;
import net.obrarix.client.v3.pojo.Category;
import net.obrarix.client.v3.pojo.Product;
import net.obrarix.client.v3.pojo.Ringtone;
import net.obrarix.client.v3.pojo.Theme;
import net.obrarix.client.v3.pojo.Wallpaper;
import net.obrarix.client.v3.pojo.WallpaperCollection;
import net.obrarix.client.v3.response.BaseResponse;
import net.obrarix.client.v3.response.CategoriesResponse;
import net.obrarix.client.v3.response.RingtoneDetailResponse;
import net.obrarix.client.v3.response.RingtoneResponse;
import net.obrarix.client.v3.response.RingtonesListResponse;
import net.obrarix.client.v3.response.ThemesListResponse;
import net.obrarix.client.v3.response.WallpaperCollectionsResponse;
import net.obrarix.client.v3.response.WallpapersListResponse;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.preferences.LicensePreferences;
import net.obrarix.provider.AudikoProvider;
import net.obrarix.provider.collection.CollectionCursor;
import net.obrarix.provider.collection.CollectionsContentValues;
import net.obrarix.provider.collection.CollectionsContract;
import net.obrarix.provider.collection.CollectionsQuery;
import net.obrarix.provider.genre.GenresContentValues;
import net.obrarix.provider.genre.GenresContract;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionColumns;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionValues;
import net.obrarix.provider.product.ProductColumns;
import net.obrarix.provider.product.ProductContentValues;
import net.obrarix.provider.product.ProductSelection;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.provider.wallpaper.WallpaperColumns;
import net.obrarix.provider.wallpaper.WallpaperContentValues;
import net.obrarix.provider.wallpaper.WallpaperSelection;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class SyncClient implements RingtoneClientApi {
    AppPreferences settings;
    AuthPreferences prefs;
    /**
     * Supplies the signed data and signature that refresh attaches to the product request.
     */
    LicensePreferences signatureStore;
    AudikoApp app;
    Context context;
    /**
     * Header source that updateRootUrls installs on both content clients.
     */
    TokenHeaders interceptor;
    /**
     * Holds the unlimited-unlock flag that sync writes.
     */
    ExpPreferences dataStore;
    OAuthApi oauthApi;
    /**
     * REST client for the v3 content endpoints; apiV4 serves user ringtones, deletion and
     * products.
     */
    ContentService apiV3;
    ProductService apiV4;

    /**
     * Does no setup. Every method dereferences the package-private fields, so they must all be
     * assigned before any call.
     */
    public SyncClient() {
    }

    // Points the REST clients at a debug server when one is configured.
    final void updateRootUrls() {
        final String server = settings.getDebugServer().get();
        // The hard-coded default host means no override. Any other value rewrites the root URL of
        // all three clients, and each gets its own path suffix: /api/v3, /api/v4 or /oauth.
        if (!"http://api.audiko.net".equals(server)) {
            setField(apiV3, "rootUrl", server + "/api/v3");
            setField(apiV4, "rootUrl", server + "/api/v4");
            setField(oauthApi, "rootUrl", server + "/oauth");
        }
        // Headers are attached whether or not the host changed.
        apiV3.setHeaders(interceptor);
        apiV4.setHeaders(interceptor);
    }

    /**
     * Sends a password-grant request to the registration endpoint and stores the tokens it
     * returns. A null reply stores nothing and raises no error. Any exception, including a
     * malformed token reply, is turned into a ClientException by handleErrorChecked.
     */
    @Override
    public final void register(final String login, final String password) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("client_id", app.getClientId());
        params.add("client_secret", app.getClientSecret());
        params.add("grant_type", "password");
        params.add("username", login);
        params.add("password", password);
        try {
            final JsonElement parsed = oauthApi.register(params);
            if (parsed != null) {
                storeTokens(parsed.getAsJsonObject());
            }
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    @Override
    public final void socialLogin(final String token, final String platform, final String userId, final String userName) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("client_id", app.getClientId());
        params.add("client_secret", app.getClientSecret());
        params.add("grant_type", "social_token");
        params.add("social_token", token);
        params.add("social_type", platform);
        params.add("social_id", userId);
        // The email field is optional and is sent only when it is non-empty.
        if (!TextUtils.isEmpty(userName)) params.add("social_email", userName);
        Log.d("!!!!!!!!!", "socialId = " + userId);
        try {
            final JsonElement parsed = oauthApi.requestAccessToken(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    /**
     * Obtains tokens for a device that has no account. The same device-id flow ends in
     * storeTokens, so afterwards isLoggedIn reports true.
     */
    @Override
    public final void requestAnonymousToken() throws ClientException {
        String anonymousId = prefs.getAnonymousId().get();
        // The device id is generated once and persisted, so later calls reuse it and the server
        // sees the same device each time.
        if (TextUtils.isEmpty(anonymousId)) {
            anonymousId = UUID.randomUUID().toString();
            prefs.getAnonymousId().put(anonymousId);
        }
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("client_id", app.getClientId());
        params.add("client_secret", app.getClientSecret());
        params.add("grant_type", "cydia_token");
        params.add("device_id", anonymousId);
        try {
            final JsonElement parsed = oauthApi.requestAccessToken(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    /**
     * Unlike register, this uses the token endpoint with a password grant, and the returned tokens
     * replace the stored ones.
     */
    @Override
    public final void changeCredentials(final String email, final String password) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("client_id", app.getClientId());
        params.add("client_secret", app.getClientSecret());
        params.add("grant_type", "password");
        params.add("username", email);
        params.add("password", password);
        try {
            final JsonElement parsed = oauthApi.requestAccessToken(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    /**
     * Exchanges the stored legacy email and token for fresh tokens, using the api2token grant on
     * the registration endpoint. Whatever the preferences hold is sent unchanged.
     */
    @Override
    public final void logout() throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("client_id", app.getClientId());
        params.add("client_secret", app.getClientSecret());
        params.add("grant_type", "api2token");
        params.add("email", prefs.getOldEmail().get());
        params.add("token", prefs.getOldToken().get());
        try {
            final JsonElement parsed = oauthApi.register(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    /**
     * All four fields must be present, because Gson's get returns null for a missing member and
     * getAsString then throws. The callers catch that and report a generic error. Registration
     * time is recorded only when is_new exists and is true. The four token values are written in
     * one edit.
     */
    private void storeTokens(final JsonObject o) {
        final String accessToken = o.get("access_token").getAsString();
        final String refreshToken = o.get("refresh_token").getAsString();
        final String tokenType = o.get("token_type").getAsString();
        final String userId = o.get("user_id").getAsString();

        if (o.has("is_new") && o.get("is_new").getAsBoolean()) {
            settings.getRegistrationTime().put(System.currentTimeMillis());
        }

        prefs
                .edit()
                .accessToken().put(accessToken)
                .refreshToken().put(refreshToken)
                .tokenType().put(tokenType)
                .userId().put(userId)
                .apply();
    }

    /**
     * Returns true only when new tokens were stored. A null reply, or any throwable, which is
     * swallowed here and not mapped, gives false. The stored user id is left unchanged.
     */
    public final boolean refreshToken(final String token) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("client_id", app.getClientId());
        params.add("client_secret", app.getClientSecret());
        params.add("grant_type", "refresh_token");
        params.add("refresh_token", token);

        // Clearing the slot first means a failed refresh leaves it empty until restoreRefreshToken
        // runs. That method writes the old value back only if the slot is still empty.
        prefs
                .edit()
                .refreshToken().put(null)
                .apply();

        try {
            final JsonElement element = oauthApi.requestAccessToken(params);
            if (element == null) {
                restoreRefreshToken(token);
                return false;
            }

            final JsonObject parsed = element.getAsJsonObject();

            final String accessToken = parsed.get("access_token").getAsString();
            final String refreshToken = parsed.get("refresh_token").getAsString();
            final String tokenType = parsed.get("token_type").getAsString();
            prefs
                    .edit()
                    .accessToken().put(accessToken)
                    .refreshToken().put(refreshToken)
                    .tokenType().put(tokenType)
                    .apply();
            return true;
        } catch (Throwable ignored) {
        }
        restoreRefreshToken(token);
        return false;
    }

    // Puts the token back after a failed refresh, unless a refresh or login meanwhile stored a new one.
    private void restoreRefreshToken(final String token) {
        // Empty covers both null and the empty string.
        if (TextUtils.isEmpty(prefs.getRefreshToken().get())) {
            prefs.edit().refreshToken().put(token).apply();
        }
    }

    /**
     * Registers a push token together with the device's ANDROID_ID and its time-zone offset in
     * whole hours.
     */
    @Override
    public final void registerPushToken(final String token) {
        final String androidId = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final Calendar calendar = new GregorianCalendar();
        final TimeZone tz = calendar.getTimeZone();
        // This uses the raw offset, so daylight saving is ignored, and the conversion truncates
        // toward zero. For example, +5:30 is 19,800,000 ms and is sent as 5, while -3:30 is sent
        // as -3.
        final long offsetInHours = TimeUnit.HOURS.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);

        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("token", token);
        params.add("device_id", androidId);
        params.add("time_offset", String.valueOf(offsetInHours));
        try {
            // Failures go through handleError, which throws a ClientException even though this
            // method declares none.
            checkResponse(apiV3.registerPushToken(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Adds a ringtone to the user's list on the v4 API, tagged with where it came from.
     */
    @Override
    public final void addUserRingtone(final long ringtoneId, final String source) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("ringtone_id", String.valueOf(ringtoneId));
        params.add("source", source);
        try {
            checkResponse(apiV4.addUserRingtone(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The wallpaper id is sent under the cover_id key.
     */
    @Override
    public final void reportWallpaperSet(final long wallpaperId) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("cover_id", String.valueOf(wallpaperId));
        try {
            checkResponse(apiV3.reportWallpaperSet(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Only the server copy is removed; this method does not touch local rows.
     */
    @Override
    public final void deleteRingtone(final long ringtoneId) {
        try {
            checkResponse(apiV4.deleteRingtone(ringtoneId));
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Hashes the file and sends it with its timing fields in seconds. On success it rewrites the
     * local row identified by savedId with the server's ringtone data and broadcasts the change of
     * id.
     */
    @Override
    public final Ringtone uploadRingtone(
            final long savedId,
            final long fileSize,
            final long duration,
            final long start,
            final long originalId, final String pathToCopy
    ) throws ClientException {
        final LinkedMultiValueMap<String, Object> params;
        try {
            // An IOException while opening or hashing ends the upload before any request is made,
            // with the generic unexpected-error message.
            final FileInputStream stream = new FileInputStream(pathToCopy);
            String checkSum;
            try {
                // The MD5 digest is written as 32 lowercase hex characters. The stream is closed
                // in finally even when hashing throws.
                checkSum = new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(stream)));
            } finally {
                stream.close();
            }
            params = new LinkedMultiValueMap<>();
            // Millisecond values become decimal seconds. For example, fileSize 2048 gives "2.048"
            // and duration 30500 gives "30.5".
            params.add("ringtone_length", String.valueOf(fileSize / 1000.f));
            params.add("length", String.valueOf(duration / 1000.f));
            params.add("start_pos", String.valueOf(start / 1000.f));
            params.add("item_checksum", checkSum);
            // The file itself is sent as a multipart resource read again from the same path.
            params.add("item", new org.springframework.core.io.FileSystemResource(pathToCopy));
            // Zero means there is no source song, so song_id is left out.
            if (originalId != 0) params.add("song_id", String.valueOf(originalId));
        } catch (IOException e) {
            throw new ClientException(context.getString(R.string.error_unexpected));
        }
        RingtoneDetailResponse response;
        try {
            response = apiV3.uploadRingtone(params);
            checkResponse(response);
            // The update finds the row by savedId and overwrites its ringtone id with the server's
            // id. That is why the broadcast carries both the old and the new id.
            toRingtoneValues(response.getData().ringtone).update(
                    context.getContentResolver(),
                    new RingtoneSelection().whereRingtoneId(savedId)
            );
            final Intent intent = new Intent("action.ringtone.uploaded");
            intent.putExtra("old_id", savedId);
            intent.putExtra("new_id", response.getData().ringtone.getId());
            context.sendBroadcast(intent);
            return response.getData().ringtone;
        } catch (Exception e) {
            handleError(e);
        }
        return null;
    }

    /**
     * Stores one server ringtone with typed id -1 and returns the local row id from
     * insertRingtone, or -1 if storing failed. Request errors are thrown by handleError.
     */
    @Override
    public final long fetchRingtone(final long ringtoneId, final String source) {
        try {
            final RingtoneResponse response = apiV3.getRingtone(ringtoneId);
            checkResponse(response);
            return insertRingtone(response.data, source, -1, System.currentTimeMillis());
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Pages the user's own ringtones into the user section. A null item list stores nothing and
     * returns 0.
     */
    @Override
    public final int loadUserRingtones(final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV4.getUserRingtones(offset);
            checkResponse(response);
            storeRingtones(response.data.getItems(), "user", -1, cleanOld, true);
            return response.data.getItems() == null ? 0 : response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Replaces the whole genre table: every row is deleted, then the new list is inserted, with no
     * transaction around the two steps. Genre ids are stored as strings, and the result is the
     * number of genres received.
     */
    @Override
    public final int loadGenres() {
        try {
            final CategoriesResponse response = apiV3.getGenres();
            checkResponse(response);
            final ContentResolver resolver = context.getContentResolver();
            resolver.delete(
                    AudikoProvider.buildUri(GenresContract.CONTENT_URI, false),
                    null,
                    null
            );
            for (final Category category : response.data.items) {
                GenresContentValues genres = new GenresContentValues();
                genres.setId(String.valueOf(category.getId()));
                genres.setName(category.getName());
                genres.setImage(category.getImage());
                resolver.insert(AudikoProvider.buildUri(GenresContract.CONTENT_URI, false), genres.getValues());
            }
            resolver.notifyChange(GenresContract.CONTENT_URI, null);
            return response.data.items.size();
        } catch (Exception e) {
            handleError(e);
        }
        return 0;
    }

    /**
     * Rows go into the genre section with the category id as typed id, so the cleanup for one
     * genre never removes another genre's rows.
     */
    @Override
    public final int loadGenreRingtones(final long categoryId, final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.getRingtonesByGenre(categoryId, offset);
            checkResponse(response);
            storeRingtones(response.data.getItems(), "genre", categoryId, cleanOld, true);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Stores a page of top ringtones under typed id -1 and returns the number of items on the
     * page.
     */
    @Override
    public final int loadTopRingtones(final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.getTopRingtones(offset);
            checkResponse(response);
            storeRingtones(response.data.getItems(), "top", -1, cleanOld, true);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Same flow as loadTopRingtones, but for the notifications section.
     */
    @Override
    public final int fetchNotifications(final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.getNotificationRingtones(offset);
            checkResponse(response);
            storeRingtones(response.data.getItems(), "notifications", -1, cleanOld, true);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Upserts product rows keyed by sku within one section, then deletes that section's rows whose
     * sku is not in the list. For example, stored A, B, C with incoming A, D updates A, inserts D,
     * and deletes B and C.
     */
    private void storeRingtoneBatch(final List<Product> products, final String section) {
        final ContentResolver resolver = context.getContentResolver();

        int i = 0;
        String[] exclude = new String[products.size()];
        for (Product product : products) {
            ProductContentValues productContentValues = new ProductContentValues()
                    .setSku(product.getSku())
                    .setType(product.getType())
                    .setPriority(product.getPriority())
                    .setSlots(product.getSlots())
                    .setExperiment(product.getExperiment())
                    .setSection(section);
            ProductSelection selection = new ProductSelection()
                    .whereSku(product.getSku()).and()
                    .whereSection(section);
            // The update runs first. Zero matched rows means the sku is new to this section, so
            // the row is inserted instead.
            if (context.getContentResolver().update(
                    AudikoProvider.buildUri(ProductColumns.CONTENT_URI, false),
                    productContentValues.getValues(),
                    selection.getSelection(),
                    selection.getSelectionArgs()
            ) == 0) {
                context.getContentResolver().insert(
                        AudikoProvider.buildUri(ProductColumns.CONTENT_URI, false),
                        productContentValues.getValues()
                );
            }
            exclude[i++] = product.getSku();
        }

        ProductSelection selection = new ProductSelection().whereSection(section);
        // With no products the filter is the section alone, so every row in that section is
        // deleted.
        if (i > 0) selection.and().whereSkuNot(exclude);
        resolver.delete(
                AudikoProvider.buildUri(ProductColumns.CONTENT_URI, false),
                selection.getSelection(),
                selection.getSelectionArgs()
        );
    }

    /**
     * Loads the user's product state: the ad and lock flags, the product, offer and purchase
     * lists, the user id and the country.
     */
    @Override
    public final void refresh() {
        try {
            // The signed data and signature must be set as parameters before the request that
            // reads them.
            apiV4.putParam("signedData", signatureStore.getSignedData().get());
            apiV4.putParam("signature", signatureStore.getSignature().get());
            final UserProducts userObject = apiV4.getUserProduct();
            checkResponse(userObject);
            settings.getProductAds().put(userObject.data.isAds());
            settings.getProductLocked().put(userObject.data.isLocked());
            final ContentResolver resolver = context.getContentResolver();
            // Each list is synced into its own section, and a single change notification follows
            // all three.
            storeRingtoneBatch(userObject.data.getProducts(), "product");
            storeRingtoneBatch(userObject.data.getOffers(), "offers");
            storeRingtoneBatch(userObject.data.getPurchases(), "purchases");
            prefs.getUserId().put(String.valueOf(userObject.data.getUserId()));
            settings.getUserCountry().put(userObject.data.getUserCountry());
            resolver.notifyChange(ProductColumns.CONTENT_URI, null);
        } catch (Exception e) {
            // On failure, the same request is repeated as raw text and logged to Crashlytics
            // together with the original cause. Any error in this step is ignored, so handleError
            // still reports the first failure.
            try {
                apiV4.putParam("signedData", signatureStore.getSignedData().get());
                apiV4.putParam("signature", signatureStore.getSignature().get());
                String content = apiV4.fetchProduct();
                com.crashlytics.android.Crashlytics.logException(new Exception("Cause: " + e + ", product json: " + content));
            } catch (Exception ignored) {
            }
            handleError(e);
        }
    }

    /**
     * Reports a purchase. A null price is sent as "0" and a null currency as an empty string.
     */
    @Override
    public final void reportPurchase(
            final String html,
            final String locale,
            final Double price,
            final String currency
    ) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("data", html);
        params.add("client_id", locale);
        params.add("price", price == null ? "0" : price.toString());
        params.add("currency", currency == null ? "" : currency);
        try {
            checkResponse(apiV4.createProduct(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Stores similar ringtones under the similar section, with the given ringtone as typed id.
     */
    @Override
    public final int fetchSimilar(final long ringtoneId, final int offset, final boolean cleanOld) {
        try {
            RingtonesListResponse response = apiV3.getSimilarRingtones(ringtoneId, offset);
            checkResponse(response);
            List<Ringtone> items = response.data.getItems();

            // Only an empty first page falls back to the top list, which is then stored as this
            // ringtone's similar items. Later pages never fall back, and the returned size comes
            // from whichever response was kept.
            if (offset == 0 && items.isEmpty()) {
                response = apiV3.getTopRingtones(offset);
                checkResponse(response);
                items = response.data.getItems();
            }

            storeRingtones(items, "similar", ringtoneId, cleanOld, true);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Returns the response's item-count field, not the length of the page list that the list
     * loaders return.
     */
    @Override
    public final int searchRingtones(final String query, final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.searchByQuery(query, offset);
            checkResponse(response);

            synchronized (this) {
                storeRingtones(response.data.getItems(), "search", -1, cleanOld, true);
            }

            return response.data.getItemsCount();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Uses the same search endpoint as searchRingtones but stores results in a separate
     * detect_search section, so the two result sets do not clean up each other.
     */
    @Override
    public final int searchByRecognition(final String query, final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.searchByQuery(query, offset);
            checkResponse(response);

            synchronized (this) {
                storeRingtones(response.data.getItems(), "detect_search", -1, cleanOld, true);
            }

            return response.data.getItemsCount();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * Looks up server ringtones for a song. If any exist, the first match overwrites the local row
     * with ringtoneId and the method returns true. With no match it returns false and the row
     * stays unchanged.
     */
    @Override
    public final boolean checkRingtone(final long ringtoneId, final long songId) {
        try {
            final RingtonesListResponse response = apiV3.getRingtonesBySong(songId);
            checkResponse(response);
            final List<Ringtone> ringtones = response.data.getItems();
            if (ringtones != null && ringtones.size() > 0) {
                final Ringtone ringtone = ringtones.get(0);
                toRingtoneValues(ringtone).update(
                        context.getContentResolver(),
                        new RingtoneSelection().whereRingtoneId(ringtoneId)
                );
                return true;
            }
        } catch (Exception e) {
            handleError(e);
        }
        return false;
    }

    /**
     * Asks the server to start password recovery for the email; only the response code is checked.
     */
    @Override
    public final void restorePassword(final String email) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("email", email);
        try {
            checkResponse(apiV3.restorePassword(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Pages themes twenty at a time. Each theme becomes a collection row, and its ringtones are
     * stored in the collections section under the theme id. Errors skip handleError, so any
     * failure except a ClientException propagates unchanged.
     */
    @Override
    public final int getLimit(final int offset, final boolean cleanOld) throws ClientException {
        final ThemesListResponse response = apiV3.getWallpapers(offset, 20);
        checkResponse(response);
        final ContentResolver resolver = context.getContentResolver();
        // Each theme takes the next timestamp, for example t, t+1, t+2, so ordering by update time
        // follows server order.
        long updateAt = System.currentTimeMillis();
        final ArrayList<Long> ids = new ArrayList<>();
        final Uri uri = AudikoProvider.buildUri(CollectionsContract.CONTENT_URI, false);
        for (final Theme theme : response.data.getItems()) {
            final CollectionsContentValues collectionsContentValues = new CollectionsContentValues();
            collectionsContentValues.setCollectionId(theme.getId());
            collectionsContentValues.setName(theme.getName());
            collectionsContentValues.setLogo(theme.getLogo());
            collectionsContentValues.setImage(theme.getImage());
            collectionsContentValues.setUpdateAt(updateAt);

            // clear is true, so ringtones dropped from a theme are removed. notifyDelete is false,
            // so ringtone observers get no notification from this loop.
            storeRingtones(theme.getRingtones(), "collections", theme.getId(), true, false);

            resolver.insert(uri, collectionsContentValues.getValues());
            ids.add(theme.getId());

            updateAt++;
        }
        // With cleanOld, collections missing from this page are deleted; an empty page deletes all
        // of them.
        if (cleanOld) {
            final CollectionsQuery query = new CollectionsQuery();
            if (!ids.isEmpty()) {
                query.whereCollectionIdNot(ids.toArray(new Long[ids.size()]));
            }
            resolver.delete(uri, query.getSelection(), query.getSelectionArgs());
        }
        resolver.notifyChange(CollectionsContract.CONTENT_URI, null);
        return response.data.getItemsCount();
    }

    /**
     * Sets the unlimited-unlock flag. It becomes true only when collections are stored locally but
     * the server's first theme is not among them. Nothing is written when the server returns no
     * theme.
     */
    @Override
    public final void sync() throws ClientException {
        final CollectionsQuery query = new CollectionsQuery();
        CollectionCursor cursor = query.query(context.getContentResolver());
        final int count = cursor.getCount();
        cursor.close();
        // Only the first theme matters, so the request asks for a single item.
        final ThemesListResponse response = apiV3.getWallpapers(0, 1);
        checkResponse(response);
        if (response.data != null && response.data.getItems().size() > 0) {
            final Theme firstTheme = response.data.getItems().get(0);
            cursor = new CollectionsQuery()
                    .whereCollectionId(firstTheme.getId())
                    .query(context.getContentResolver());
            final boolean hasFreeCollection = cursor.moveToNext();
            dataStore.getUnlockUnlimited().put(!hasFreeCollection && count > 0);
            cursor.close();
        }
    }

    /**
     * Inserts one row per wallpaper, picking the HD, QHD and FHD URLs by format and ignoring other
     * formats, and returns the response's item count.
     */
    private int storeWallpapers(final WallpapersListResponse response, final boolean cleanOld) {
        final ContentResolver resolver = context.getContentResolver();
        final ArrayList<Long> ids = new ArrayList<>();
        long updateAt = System.currentTimeMillis();
        for (Wallpaper wallpaper : response.data.getItems()) {
            try {
                final WallpaperContentValues wallpaperContentValues = new WallpaperContentValues();
                wallpaperContentValues.setWallpaperId(wallpaper.getId());
                wallpaperContentValues.setCollectionId(wallpaper.getCategoryId());
                wallpaperContentValues.setPreview(wallpaper.getPreview());
                for (final Wallpaper.Image image : wallpaper.getImages()) {
                    switch (image.getFormat()) {
                        case "hd":
                            wallpaperContentValues.setImageHd(image.getUrl());
                            break;
                        case "qhd":
                            wallpaperContentValues.setImageQhd(image.getUrl());
                            break;
                        case "fhd":
                            wallpaperContentValues.setImageFhd(image.getUrl());
                            break;
                    }
                }
                // Timestamps rise by one per stored wallpaper. A wallpaper that throws before this
                // point is skipped, takes no timestamp and is left out of the kept ids.
                wallpaperContentValues.setUpdateAt(updateAt++);
                resolver.insert(
                        AudikoProvider.buildUri(WallpaperColumns.CONTENT_URI, false),
                        wallpaperContentValues.getValues()
                );
                ids.add(wallpaper.getId());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The cleanup is not limited to one collection. With cleanOld, any wallpaper whose id is
        // not on this page is deleted, and an empty page clears the table.
        if (cleanOld) {
            final WallpaperSelection query = new WallpaperSelection();
            if (!ids.isEmpty()) {
                query.whereWallpaperIdNot(ids.toArray(new Long[ids.size()]));
            }
            resolver.delete(
                    AudikoProvider.buildUri(WallpaperColumns.CONTENT_URI, false),
                    query.getSelection(),
                    query.getSelectionArgs()
            );
        }
        resolver.notifyChange(WallpaperColumns.CONTENT_URI, null);
        return response.data.getItemsCount();
    }

    /**
     * Replaces the wallpaper-collection table with the server list and returns the list's item
     * count.
     */
    @Override
    public final int loadWallpaperCollections() throws ClientException {
        final WallpaperCollectionsResponse response = apiV3.getWallpaperCollections();
        checkResponse(response);
        final ContentResolver resolver = context.getContentResolver();
        resolver.delete(
                AudikoProvider.buildUri(WallpaperCollectionColumns.CONTENT_URI, false),
                null,
                null);
        for (final WallpaperCollection collection : response.getData().getItems()) {
            final WallpaperCollectionValues values = new WallpaperCollectionValues();
            values.setCollectionId(collection.getId());
            values.setName(collection.getName());
            values.setLogo(collection.getLogo());
            resolver.insert(AudikoProvider.buildUri(WallpaperCollectionColumns.CONTENT_URI, false), values.getValues());
        }
        resolver.notifyChange(WallpaperCollectionColumns.CONTENT_URI, null);
        return response.getData().getItemsCount();
    }

    /**
     * Fetches one page of a collection's wallpapers. A bad response code becomes a ClientException
     * through checkResponse, and other exceptions propagate unchanged.
     */
    @Override
    public final int loadPage(final long collectionId, final int offset, final boolean cleanOld) throws ClientException {
        final WallpapersListResponse response = apiV3.getWallpapersList(collectionId, offset);
        checkResponse(response);
        return storeWallpapers(response, cleanOld);
    }

    /**
     * Stores tracks through storeRingtonesWithFlag, which keys rows by song id, so the cleanup
     * compares song ids.
     */
    @Override
    public final int loadCcTracks(final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.getCcTracks(offset);
            checkResponse(response);
            storeRingtonesWithFlag(response.data.getItems(), "cc_track", cleanOld);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    /**
     * The local row is deleted before the server call, so it stays gone even if that call fails.
     */
    @Override
    public final void dislikeWallpaper(final long wallpaperId) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("cover_id", String.valueOf(wallpaperId));
        new WallpaperSelection()
                .whereWallpaperId(wallpaperId)
                .delete(context.getContentResolver());
        checkResponse(apiV3.dislikeWallpaper(wallpaperId, params));
    }

    /**
     * Any non-empty access token counts, including one from requestAnonymousToken.
     */
    @Override
    public final boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs.getAccessToken().get());
    }

    /**
     * Code 0 means success; null or any other code throws. The message is the localized text for
     * the code, with the server's message appended after " : " when it has one.
     */
    private void checkResponse(final BaseResponse response) throws ClientException {
        if (response == null) throw new ClientException(context.getString(R.string.error_unexpected));
        if (response.getCode() != 0) {
            String message = ApiError.getErrorMessage(context, response.getCode());
            if (!TextUtils.isEmpty(response.getMessage())) message += " : " + response.getMessage();
            throw new ClientException(message);
        }
    }

    /**
     * Inserts each ringtone tagged with section and targetId, with update times rising from now.
     * Ids are collected even when insertRingtone returns -1, because it catches its own errors. A
     * null list does nothing, not even cleanup.
     */
    private synchronized void storeRingtones(
            final List<Ringtone> ringtones,
            final String section,
            final long targetId,
            final boolean clear,
            final boolean notifyDelete
    ) {
        if (ringtones != null) {
            final ContentResolver resolver = context.getContentResolver();
            final long[] ids = new long[ringtones.size()];
            long updateAt = System.currentTimeMillis();
            int size = 0;
            for (final Ringtone ringtone : ringtones) {
                try {
                    insertRingtone(ringtone, section, targetId, updateAt);
                    ids[size++] = ringtone.getId();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                updateAt++;
            }
            // With clear, non-local rows of the same section and target whose id is not in the
            // list are deleted. For example, stored 100, 101 with incoming 101, 102 deletes 100.
            // With no collected ids, every such row is deleted.
            if (clear) {
                final RingtoneSelection query = new RingtoneSelection().whereType(section);
                if (size > 0) {
                    query.and().whereRingtoneIdNot(ids);
                }
                // Local rows are always kept, whatever the server list holds.
                query.and().whereNotLocal();
                query.and().whereTypedId(targetId);
                resolver.delete(
                        AudikoProvider.buildUri(RingtoneColumns.CONTENT_URI, false),
                        query.getSelection(),
                        query.getSelectionArgs()
                );
            }
            // notifyDelete decides whether ringtone observers hear about this batch.
            if (notifyDelete) resolver.notifyChange(RingtoneColumns.CONTENT_URI, null);
        }
    }

    /**
     * Variant for lists keyed by song. Cleanup is always scoped to typed id -1 and excludes rows
     * by song id. Unlike storeRingtones, it has no local-row filter and always notifies observers.
     */
    private synchronized void storeRingtonesWithFlag(
            final List<Ringtone> ringtones,
            final String section,
            final boolean detectDeleted
    ) {
        if (ringtones != null) {
            final ContentResolver resolver = context.getContentResolver();
            final long[] ids = new long[ringtones.size()];
            long updateAt = System.currentTimeMillis();
            int size = 0;
            for (final Ringtone ringtone : ringtones) {
                try {
                    // Replaces the ringtone id with the song id on the caller's own objects before
                    // insertion, so the stored ringtone id equals the song id.
                    ringtone.setId(ringtone.getSongId());
                    insertRingtone(ringtone, section, -1, updateAt++);
                    ids[size++] = ringtone.getSongId();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (detectDeleted) {
                final RingtoneSelection query = new RingtoneSelection().whereType(section);
                if (size > 0) {
                    query.and().whereSongIdNot(ids);
                }
                query.and().whereTypedId(-1L);
                resolver.delete(
                        AudikoProvider.buildUri(RingtoneColumns.CONTENT_URI, false),
                        query.getSelection(),
                        query.getSelectionArgs()
                );
            }

            resolver.notifyChange(RingtoneColumns.CONTENT_URI, null);
        }
    }

    /**
     * Returns the new row id parsed from the URI the provider returns, or -1 when building,
     * inserting or parsing throws.
     */
    private long insertRingtone(
            final Ringtone ringtone,
            final String section,
            final long targetId,
            final long updateAt
    ) {
        final ContentResolver resolver = context.getContentResolver();
        long id = -1;
        try {
            final RingtoneContentValues ringtoneContentValues = toRingtoneValues(ringtone);
            ringtoneContentValues.setType(section);
            ringtoneContentValues.setTypedId(targetId);
            ringtoneContentValues.setUpdateAt(updateAt);
            id = ContentUris.parseId(resolver.insert(
                    AudikoProvider.buildUri(RingtoneColumns.CONTENT_URI, false),
                    ringtoneContentValues.getValues()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Copies only the server fields. Section, typed id and update time are added by
     * insertRingtone, so the update calls in uploadRingtone and checkRingtone set none of them.
     */
    private static RingtoneContentValues toRingtoneValues(final Ringtone ringtone) {
        final RingtoneContentValues values = new RingtoneContentValues();
        values.setRingtoneId(ringtone.getId());
        values.setTitle(ringtone.getTitle());
        values.setArtist(ringtone.getArtist());
        values.setSongId(ringtone.getSongId());
        values.setFullsize(ringtone.getFullsize());
        values.setDuration(ringtone.getDuration());
        values.setLogo(ringtone.getLogo());
        values.setUrlMp3(ringtone.getUrlMp3());
        values.setUrlMp3Preview(ringtone.getUrlPreview());
        values.setUrlShort(ringtone.getUrlShort());
        values.setIsLogo(ringtone.isLogo());
        return values;
    }

    /**
     * Always ends by throwing. An existing ClientException passes through unchanged. Anything else
     * becomes a ClientException with a localized message: network unavailable when the cause is an
     * IOException, otherwise unexpected. A 401 also broadcasts action.unauthorized. The outer
     * catch intercepts the ClientException thrown here, and sneakyThrow rethrows it without a
     * throws clause.
     */
    private void handleError(final Exception e) {
        try {
            com.crashlytics.android.Crashlytics.logException(e);
            if (e instanceof ClientException) {
                throw (ClientException) e;
            }
            String message = context.getString(R.string.errors_unexpected);
            if (e.getCause() instanceof IOException) {
                message = context.getString(R.string.errors_network_unavailable);
            } else if (e instanceof HttpClientErrorException) {
                final HttpClientErrorException exception = (HttpClientErrorException) e;
                if (exception.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    context.sendBroadcast(new Intent("action.unauthorized"));
                }
            }
            throw new ClientException(message);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Used by the token calls. An unknown host, either directly or as the cause, means the network
     * is unavailable. A 401 means an invalid login or password, a 400 an invalid request, and
     * anything else gets the generic message.
     */
    private void handleErrorChecked(final Exception e) throws ClientException {
        com.crashlytics.android.Crashlytics.logException(e);
        if (e instanceof ClientException) {
            throw (ClientException) e;
        }
        String message = context.getString(R.string.errors_unexpected);
        if (e instanceof UnknownHostException || e.getCause() instanceof UnknownHostException) {
            message = context.getString(R.string.errors_network_unavailable);
        } else if (e instanceof HttpClientErrorException) {
            final HttpClientErrorException exception = (HttpClientErrorException) e;
            if (exception.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                message = context.getString(R.string.error_invalid_login_or_password);
            } else if (exception.getStatusCode() == HttpStatus.BAD_REQUEST) {
                message = context.getString(R.string.error_invalid_request);
            }
        }
        throw new ClientException(message);
    }

    // Sets a field by name via reflection, including private ones.
    private static void setField(final Object o, final String fieldName, final Object value) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses. Any failure
            // is printed, and the field keeps its old value.
            final Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(o, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is.
        // Call sites infer T as RuntimeException and need no throws clause.
        throw (T) thrown;
    }
}
