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
    LicensePreferences signatureStore;
    AudikoApp app;
    Context context;
    TokenHeaders interceptor;
    ExpPreferences dataStore;
    OAuthApi oauthApi;
    ContentService apiV3;
    ProductService apiV4;

    public SyncClient() {
    }

    // Points the REST clients at a debug server when one is configured.
    final void updateRootUrls() {
        final String server = settings.getDebugServer().get();
        if (!"http://api.audiko.net".equals(server)) {
            setField(apiV3, "rootUrl", server + "/api/v3");
            setField(apiV4, "rootUrl", server + "/api/v4");
            setField(oauthApi, "rootUrl", server + "/oauth");
        }
        apiV3.setTokenHeaders(interceptor);
        apiV4.setTokenHeaders(interceptor);
    }

    @Override
    public final void register(final String login, final String password) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("client_id", app.getClientId());
        params.a("client_secret", app.getClientSecret());
        params.a("grant_type", "password");
        params.a("username", login);
        params.a("password", password);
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
    public final void submitReview(final String url, final String platform, final String userId, final String userName) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("client_id", app.getClientId());
        params.a("client_secret", app.getClientSecret());
        params.a("grant_type", "social_token");
        params.a("social_token", url);
        params.a("social_type", platform);
        params.a("social_id", userId);
        if (!TextUtils.isEmpty(userName)) params.a("social_email", userName);
        Log.d("!!!!!!!!!", "socialId = " + userId);
        try {
            final JsonElement parsed = oauthApi.authorize(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    @Override
    public final void clearCache() throws ClientException {
        String anonymousId = prefs.getAnonymousId().get();
        if (TextUtils.isEmpty(anonymousId)) {
            anonymousId = UUID.randomUUID().toString();
            prefs.getAnonymousId().put(anonymousId);
        }
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("client_id", app.getClientId());
        params.a("client_secret", app.getClientSecret());
        params.a("grant_type", "cydia_token");
        params.a("device_id", anonymousId);
        try {
            final JsonElement parsed = oauthApi.authorize(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    @Override
    public final void changeCredentials(final String email, final String password) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("client_id", app.getClientId());
        params.a("client_secret", app.getClientSecret());
        params.a("grant_type", "password");
        params.a("username", email);
        params.a("password", password);
        try {
            final JsonElement parsed = oauthApi.authorize(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    @Override
    public final void logout() throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("client_id", app.getClientId());
        params.a("client_secret", app.getClientSecret());
        params.a("grant_type", "api2token");
        params.a("email", prefs.getOldEmail().get());
        params.a("token", prefs.getOldToken().get());
        try {
            final JsonElement parsed = oauthApi.register(params);
            if (parsed != null) storeTokens(parsed.getAsJsonObject());
        } catch (Exception e) {
            handleErrorChecked(e);
        }
    }

    private void storeTokens(final JsonObject o) {
        final String accessToken = o.b("access_token").getAsString();
        final String refreshToken = o.b("refresh_token").getAsString();
        final String tokenType = o.b("token_type").getAsString();
        final String userId = o.b("user_id").getAsString();

        if (o.has("is_new") && o.b("is_new").h()) {
            settings.getRegistrationTime().put(System.currentTimeMillis());
        }

        prefs
                .edit()
                .getAccessToken().a(accessToken)
                .getRefreshToken().a(refreshToken)
                .getTokenType().a(tokenType)
                .getUserId().a(userId)
                .f();
    }

    public final boolean refreshToken(final String token) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("client_id", app.getClientId());
        params.a("client_secret", app.getClientSecret());
        params.a("grant_type", "refresh_token");
        params.a("refresh_token", token);

        prefs
                .edit()
                .getRefreshToken().a(null)
                .f();

        try {
            final JsonElement element = oauthApi.authorize(params);
            if (element == null) return false;

            final JsonObject parsed = element.getAsJsonObject();

            final String accessToken = parsed.b("access_token").getAsString();
            final String refreshToken = parsed.b("refresh_token").getAsString();
            final String tokenType = parsed.b("token_type").getAsString();
            prefs
                    .edit()
                    .getAccessToken().a(accessToken)
                    .getRefreshToken().a(refreshToken)
                    .getTokenType().a(tokenType)
                    .f();
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public final void removeByName(final String name) {
        final String androidId = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final Calendar calendar = new GregorianCalendar();
        final TimeZone tz = calendar.getTimeZone();
        final long offsetInHours = TimeUnit.HOURS.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);

        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("token", name);
        params.a("device_id", androidId);
        params.a("time_offset", String.valueOf(offsetInHours));
        try {
            checkResponse(apiV3.registerDevice(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final void renameRingtone(final long ringtoneId, final String newPath) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("ringtone_id", String.valueOf(ringtoneId));
        params.a("source", newPath);
        try {
            checkResponse(apiV4.sendRingtoneSource(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final void deleteRingtone(final long ringtoneId) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("cover_id", String.valueOf(ringtoneId));
        try {
            checkResponse(apiV3.sendCoverId(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final void addFavorite(final long ringtoneId) {
        try {
            checkResponse(apiV4.addFavorite(ringtoneId));
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final Ringtone createRingtone(
            final long savedId,
            final long fileSize,
            final long duration,
            final long start,
            final long originalId, final String pathToCopy
    ) throws ClientException {
        final LinkedMultiValueMap<String, Object> params;
        try {
            final FileInputStream stream = new FileInputStream(pathToCopy);
            String checkSum = new String(org.apache.a.a.a.c.a(org.apache.a.a.b.a.a(stream)));
            stream.close();
            params = new LinkedMultiValueMap<>();
            params.a("ringtone_length", String.valueOf(fileSize / 1000.f));
            params.a("length", String.valueOf(duration / 1000.f));
            params.a("start_pos", String.valueOf(start / 1000.f));
            params.a("item_checksum", checkSum);
            params.a("item", new org.springframework.core.a.c(pathToCopy));
            if (originalId != 0) params.a("song_id", String.valueOf(originalId));
        } catch (IOException e) {
            throw new ClientException(context.getString(R.string.error_unexpected));
        }
        RingtoneDetailResponse response;
        try {
            response = apiV3.upload(params);
            checkResponse(response);
            toRingtoneValues(response.getData().ringtone).update(
                    context.getContentResolver(),
                    new RingtoneSelection().whereId(savedId)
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

    @Override
    public final long findIdByName(final long ringtoneId, final String newPath) {
        try {
            final RingtoneResponse response = apiV3.getRingtone(ringtoneId);
            checkResponse(response);
            return insertRingtone(response.data, newPath, -1, System.currentTimeMillis());
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    @Override
    public final int countItems(final int offset, final boolean cleanOld) {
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

    @Override
    public final int getCount() {
        try {
            final CategoriesResponse response = apiV3.getCategories();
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
                resolver.insert(AudikoProvider.buildUri(GenresContract.CONTENT_URI, false), genres.values());
            }
            resolver.notifyChange(GenresContract.CONTENT_URI, null);
            return response.data.items.size();
        } catch (Exception e) {
            handleError(e);
        }
        return 0;
    }

    @Override
    public final int countItemsById(final long categoryId, final int offset, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.getGenreRingtones(categoryId, offset);
            checkResponse(response);
            storeRingtones(response.data.getItems(), "genre", categoryId, cleanOld, true);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    @Override
    public final int getPageSize(final int offset, final boolean cleanOld) {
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

    @Override
    public final int getOffset(final int offset, final boolean cleanOld) {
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

    private void storeRingtoneBatch(final List<Product> ringtones, final String section) {
        final ContentResolver resolver = context.getContentResolver();

        int i = 0;
        String[] exclude = new String[ringtones.size()];
        for (Product product : ringtones) {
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
            if (context.getContentResolver().update(
                    AudikoProvider.buildUri(ProductColumns.CONTENT_URI, false),
                    productContentValues.values(),
                    selection.getSelection(),
                    selection.getSelectionArgs()
            ) == 0) {
                context.getContentResolver().insert(
                        AudikoProvider.buildUri(ProductColumns.CONTENT_URI, false),
                        productContentValues.values()
                );
            }
            exclude[i++] = product.getSku();
        }

        ProductSelection selection = new ProductSelection().whereSection(section);
        if (i > 0) selection.and().whereSkuNot(exclude);
        resolver.delete(
                AudikoProvider.buildUri(ProductColumns.CONTENT_URI, false),
                selection.getSelection(),
                selection.getSelectionArgs()
        );
    }

    @Override
    public final void refresh() {
        try {
            apiV4.setHeader("signedData", signatureStore.getSignedData().get());
            apiV4.setHeader("signature", signatureStore.getSignature().get());
            final UserProducts userObject = apiV4.getProducts();
            checkResponse(userObject);
            settings.getProductAds().put(userObject.data.hasAds());
            settings.getProductLocked().put(userObject.data.isLocked());
            final ContentResolver resolver = context.getContentResolver();
            storeRingtoneBatch(userObject.data.getProducts(), "product");
            storeRingtoneBatch(userObject.data.getOffers(), "offers");
            storeRingtoneBatch(userObject.data.getPurchases(), "purchases");
            prefs.getUserId().put(String.valueOf(userObject.data.getUserId()));
            settings.getUserCountry().put(userObject.data.getCountry());
            resolver.notifyChange(ProductColumns.CONTENT_URI, null);
        } catch (Exception e) {
            try {
                apiV4.setHeader("signedData", signatureStore.getSignedData().get());
                apiV4.setHeader("signature", signatureStore.getSignature().get());
                String content = apiV4.getProductsJson();
                com.crashlytics.android.e.a(new Exception("Cause: " + e + ", product json: " + content));
            } catch (Exception ignored) {
            }
            handleError(e);
        }
    }

    @Override
    public final void uploadRingtone(
            final String html,
            final String locale,
            final Double price,
            final String currency
    ) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("data", html);
        params.a("client_id", locale);
        params.a("price", price == null ? "0" : price.toString());
        params.a("currency", currency == null ? "" : currency);
        try {
            checkResponse(apiV4.sendPurchase(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final int getPageSizeById(final long ringtoneId, final int offset, final boolean cleanOld) {
        try {
            RingtonesListResponse response = apiV3.getSimilarRingtones(ringtoneId, offset);
            checkResponse(response);
            List<Ringtone> items = response.data.getItems();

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

    @Override
    public final int countItemsByName(final String token, final int offset, final boolean detect) {
        try {
            final RingtonesListResponse response = apiV3.search(token, offset);
            checkResponse(response);

            synchronized (this) {
                storeRingtones(response.data.getItems(), "search", -1, detect, true);
            }

            return response.data.getCount();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    @Override
    public final int getPageSizeByName(final String token, final int offset, final boolean detect) {
        try {
            final RingtonesListResponse response = apiV3.search(token, offset);
            checkResponse(response);

            synchronized (this) {
                storeRingtones(response.data.getItems(), "detect_search", -1, detect, true);
            }

            return response.data.getCount();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    @Override
    public final boolean isFavorite(final long targetId, final long ringtoneId) {
        try {
            final RingtonesListResponse response = apiV3.getRingtones(ringtoneId);
            checkResponse(response);
            final List<Ringtone> ringtones = response.data.getItems();
            if (ringtones != null && ringtones.size() > 0) {
                final Ringtone ringtone = ringtones.get(0);
                toRingtoneValues(ringtone).update(
                        context.getContentResolver(),
                        new RingtoneSelection().whereRingtoneId(targetId)
                );
                return true;
            }
        } catch (Exception e) {
            handleError(e);
        }
        return false;
    }

    @Override
    public final void login(final String email) {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("email", email);
        try {
            checkResponse(apiV3.sendEmail(params));
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final int getLimit(final int offset, final boolean cleanOld) throws ClientException {
        final ThemesListResponse response = apiV3.getThemes(offset, 20);
        checkResponse(response);
        final ContentResolver resolver = context.getContentResolver();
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

            storeRingtones(theme.getRingtones(), "collections", theme.getId(), true, false);

            resolver.insert(uri, collectionsContentValues.values());
            ids.add(theme.getId());

            updateAt++;
        }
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

    @Override
    public final void sync() throws ClientException {
        final CollectionsQuery query = new CollectionsQuery();
        CollectionCursor cursor = query.query(context.getContentResolver());
        final int count = cursor.getCount();
        cursor.close();
        final ThemesListResponse response = apiV3.getThemes(0, 1);
        checkResponse(response);
        if (response.data != null && response.data.getItems().size() > 0) {
            final Theme firstTheme = response.data.getItems().get(0);
            cursor = new CollectionsQuery()
                    .whereCollectionId(firstTheme.getId())
                    .query(context.getContentResolver());
            final boolean hasFreeCollection = cursor.moveToNext();
            settings.getUnlockUnlimited().put(!hasFreeCollection && count > 0);
            cursor.close();
        }
    }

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
                wallpaperContentValues.setUpdateAt(updateAt++);
                resolver.insert(
                        AudikoProvider.buildUri(WallpaperColumns.CONTENT_URI, false),
                        wallpaperContentValues.values()
                );
                ids.add(wallpaper.getId());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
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

    @Override
    public final int getVersion() throws ClientException {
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
            resolver.insert(AudikoProvider.buildUri(WallpaperCollectionColumns.CONTENT_URI, false), values.values());
        }
        resolver.notifyChange(WallpaperCollectionColumns.CONTENT_URI, null);
        return response.getData().getItemsCount();
    }

    @Override
    public final int getOffsetById(final long id, final int page, final boolean cleanOld) throws ClientException {
        final WallpapersListResponse response = apiV3.getWallpapers(id, page);
        checkResponse(response);
        return storeWallpapers(response, cleanOld);
    }

    @Override
    public final int getPosition(final int page, final boolean cleanOld) {
        try {
            final RingtonesListResponse response = apiV3.getCcTracks(page);
            checkResponse(response);
            storeRingtonesWithFlag(response.data.getItems(), "cc_track", cleanOld);
            return response.data.getItems().size();
        } catch (Exception e) {
            handleError(e);
        }
        return -1;
    }

    @Override
    public final void removeFavorite(final long wallpaperId) throws ClientException {
        final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.a("cover_id", String.valueOf(wallpaperId));
        new WallpaperSelection()
                .whereWallpaperId(wallpaperId)
                .delete(context.getContentResolver());
        checkResponse(apiV3.sendWallpaperCover(wallpaperId, params));
    }

    @Override
    public final boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs.getAccessToken().get());
    }

    private void checkResponse(final BaseResponse response) throws ClientException {
        if (response == null) throw new ClientException(context.getString(R.string.error_unexpected));
        if (response.getCode() != 0) {
            String message = ApiError.getErrorMessage(context, response.getCode());
            if (!TextUtils.isEmpty(response.getMessage())) message += " : " + response.getMessage();
            throw new ClientException(message);
        }
    }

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
            if (clear) {
                final RingtoneSelection query = new RingtoneSelection().whereType(section);
                if (size > 0) {
                    query.and().whereRingtoneIdNot(ids);
                }
                query.and().whereNotLocal();
                query.and().whereTypedId(targetId);
                resolver.delete(
                        AudikoProvider.buildUri(RingtoneColumns.CONTENT_URI, false),
                        query.getSelection(),
                        query.getSelectionArgs()
                );
            }
            if (notifyDelete) resolver.notifyChange(RingtoneColumns.CONTENT_URI, null);
        }
    }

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
                    ringtoneContentValues.values()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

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

    private void handleError(final Exception e) {
        try {
            com.crashlytics.android.e.a(e);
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

    private void handleErrorChecked(final Exception e) throws ClientException {
        com.crashlytics.android.e.a(e);
        if (e instanceof ClientException) {
            throw (ClientException) e;
        }
        String message = context.getString(R.string.errors_unexpected);
        if (e instanceof UnknownHostException) {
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
        throw (T) thrown;
    }
}
