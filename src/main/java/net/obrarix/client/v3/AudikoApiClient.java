/*
 * Turns the v3 content REST endpoints into blocking calls. Each method builds an HttpEntity, fills
 * a URL template from a parameter map, runs RestTemplate.exchange and returns the body decoded by
 * Gson. One RestTemplate, set up in the constructor with its converters and two interceptors,
 * serves every call. Every method except restorePassword puts the credentials last passed to
 * setHeaders into an Authorization header, so setHeaders should be called before those methods.
 * Each failure is a NestedRuntimeException, which is rethrown while errorHandler is null and
 * turned into a null result otherwise.
 */
package net.obrarix.client.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import net.obrarix.client.v3.response.BaseResponse;
import net.obrarix.client.v3.response.CategoriesResponse;
import net.obrarix.client.v3.response.RingtoneDetailResponse;
import net.obrarix.client.v3.response.RingtoneResponse;
import net.obrarix.client.v3.response.RingtonesListResponse;
import net.obrarix.client.v3.response.ThemesListResponse;
import net.obrarix.client.v3.response.WallpaperCollectionsResponse;
import net.obrarix.client.v3.response.WallpapersListResponse;

import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;

public final class AudikoApiClient
    implements ContentService
{

    /**
     * Read each time a request is built, not copied at construction, so a later setHeaders call
     * affects only requests made after it.
     */
    private org.springframework.http.HttpAuthentication authHeaders;
    /**
     * Only whether this is null is checked. A non-null value makes every method return null on
     * failure instead of rethrowing.
     */
    private org.androidannotations.api.rest.RestErrorHandler errorHandler;
    private HashMap<String, String> extraParams;
    private org.springframework.web.client.RestTemplate restClient;
    /**
     * Base for every endpoint. Each method appends a path template to it and lets RestTemplate
     * fill in the {name} variables.
     */
    private String rootUrl;

    public AudikoApiClient(Context context)
    {
        // Nothing in this class reads this map, so it has no effect on requests.
        extraParams = new HashMap<>();
        rootUrl = "https://api.service.example/api/v3";
        restClient = new org.springframework.web.client.RestTemplate();
        // The default converters are removed, so only these three are used. RestTemplate tries
        // them in list order: the string converter for text, the form converter for the
        // MultiValueMap request bodies, and Gson for the typed JSON responses.
        restClient.getMessageConverters().clear();
        restClient.getMessageConverters().add(new org.springframework.http.converter.StringHttpMessageConverter());
        restClient.getMessageConverters().add(new FormHttpMessageConverter());
        restClient.getMessageConverters().add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        // Interceptors run in list order on each request: the auth interceptor first, then the one
        // that adds the version header. The version interceptor is a process-wide singleton, so
        // all clients share it.
        restClient.setInterceptors(new ArrayList());
        restClient.getInterceptors().add(AuthInterceptorFactory.getInstance(context));
        restClient.getInterceptors().add(AppVersionInterceptor.getInstance(context));
        // Requests go over HttpURLConnection through Spring's simple request factory.
        restClient.setRequestFactory(new SimpleClientHttpRequestFactory());
    }

    @Override
    public final void setHeaders(org.springframework.http.HttpAuthentication headers)
    {
        authHeaders = headers;
    }

    @Override
    public final BaseResponse restorePassword(LinkedMultiValueMap<String, String> form)
    {
        // This pattern repeats in every method: exchange returns a ResponseEntity whose body is
        // cast to the declared response type, and the body itself may be null if the server sends
        // none.
        BaseResponse result;
        try
        {
            // The entity holds only the form and no headers, so this is the one call here without
            // an Authorization header. The interceptors still run on it.
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<Object>((Object) form);
            result = (BaseResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/user/restore-password").toString(), HttpMethod.POST, entity, BaseResponse.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            // NestedRuntimeException is the base of Spring's RestClientException. This catches
            // transport errors and, with RestTemplate's default response error handler, 4xx and
            // 5xx statuses too.
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The form values are Objects. The form converter writes multipart/form-data when any value is
     * not a String, and plain url-encoded form data otherwise.
     */
    @Override
    public final RingtoneDetailResponse uploadRingtone(LinkedMultiValueMap<String, Object> form)
    {
        RingtoneDetailResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(form, headers);
            result = (RingtoneDetailResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/ringtones").toString(), HttpMethod.POST, entity, RingtoneDetailResponse.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The wallpaper id fills the {wallpaperId} path variable, and the form is sent as the POST
     * body. For example, id 57 is posted to /covers/57/dislike.
     */
    @Override
    public final BaseResponse dislikeWallpaper(long wallpaperId, LinkedMultiValueMap<String, String> form)
    {
        BaseResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(form, headers);
            HashMap params = new HashMap();
            // The long is boxed to a Long and turned into text when the template is filled in.
            params.put("wallpaperId", wallpaperId);
            result = (BaseResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/covers/{wallpaperId}/dislike").toString(), HttpMethod.POST, entity, BaseResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Page size is fixed at 20, and offset is passed through as given. A caller paging by 20 sends
     * 0, 20, 40, so the third page is /ringtones/notifications?limit=20&offset=40.
     */
    @Override
    public final RingtonesListResponse getNotificationRingtones(int offset)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("limit", 20);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/ringtones/notifications?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Unlike the other list calls, the caller sets the page size. The request goes to /events and
     * the reply is decoded as a ThemesListResponse.
     */
    @Override
    public final ThemesListResponse getWallpapers(int offset, int limit)
    {
        ThemesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("limit", limit);
            result = (ThemesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/events?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, ThemesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The id becomes a path segment, for example /ringtones/12. The reply is decoded as a single
     * RingtoneResponse, not a list.
     */
    @Override
    public final RingtoneResponse getRingtone(long id)
    {
        RingtoneResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("id", id);
            result = (RingtoneResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/ringtones/{id}").toString(), HttpMethod.GET, entity, RingtoneResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Offset 0 and limit 1 are hard-coded, so the server is asked for at most the first ringtone
     * linked to the song, and only one page is ever requested.
     */
    @Override
    public final RingtonesListResponse getRingtonesBySong(long songId)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", 0);
            params.put("limit", 1);
            params.put("songId", songId);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/songs/{songId}/ringtones?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Both a path variable and paging values are filled from one map. For example, ringtone 9 at
     * offset 20 gives /ringtones/9/similars?limit=20&offset=20.
     */
    @Override
    public final RingtonesListResponse getSimilarRingtones(long ringtoneId, int offset)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("ringtoneId", ringtoneId);
            params.put("limit", 20);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/ringtones/{ringtoneId}/similars?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The query text is placed into the {query} variable of the template, together with the fixed
     * limit of 20 and the caller's offset.
     */
    @Override
    public final RingtonesListResponse searchByQuery(String query, int offset)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("query", query);
            params.put("limit", 20);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/ringtones/search?query={query}&limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Same fixed page size of 20 as the other list calls, applied to the /tracks/cc listing.
     */
    @Override
    public final RingtonesListResponse getCcTracks(int offset)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("limit", 20);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/tracks/cc?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * No template variables are used, so the exchange overload without a parameter map is called.
     * The whole collection list comes back in one response.
     */
    @Override
    public final WallpaperCollectionsResponse getWallpaperCollections()
    {
        WallpaperCollectionsResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            result = (WallpaperCollectionsResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/categories/complete").toString(), HttpMethod.GET, entity, WallpaperCollectionsResponse.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The genre id is a path variable next to the paging values. For example, genre 4 at offset 0
     * gives /genres/4/ringtones?limit=20&offset=0.
     */
    @Override
    public final RingtonesListResponse getRingtonesByGenre(long genreId, int offset)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("genreId", genreId);
            params.put("offset", offset);
            params.put("limit", 20);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/genres/{genreId}/ringtones?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * No paging values are sent, so the genre list is fetched in one request.
     */
    @Override
    public final CategoriesResponse getGenres()
    {
        CategoriesResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            result = (CategoriesResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/genres").toString(), HttpMethod.GET, entity, CategoriesResponse.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The form is posted to /tokens with the Authorization header attached. Its String values mean
     * it is written as url-encoded form data.
     */
    @Override
    public final BaseResponse registerPushToken(LinkedMultiValueMap<String, String> form)
    {
        BaseResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(form, headers);
            result = (BaseResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/tokens").toString(), HttpMethod.POST, entity, BaseResponse.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Posts the form to /covers/user with credentials, and gets back only the common BaseResponse.
     */
    @Override
    public final BaseResponse reportWallpaperSet(LinkedMultiValueMap<String, String> form)
    {
        BaseResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(form, headers);
            result = (BaseResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/covers/user").toString(), HttpMethod.POST, entity, BaseResponse.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * The collection id fills the path and paging uses the fixed limit of 20. For example,
     * collection 3 at offset 20 gives /categories/3/covers?limit=20&offset=20.
     */
    @Override
    public final WallpapersListResponse getWallpapersList(long collection, int offset)
    {
        WallpapersListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("limit", 20);
            params.put("collection", collection);
            result = (WallpapersListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/categories/{collection}/covers?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, WallpapersListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Pages through /ringtones/top 20 items at a time, starting at the offset the caller gives.
     */
    @Override
    public final RingtonesListResponse getTopRingtones(int offset)
    {
        RingtonesListResponse result;
        try
        {
            org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
            headers.setAuthorization(authHeaders);
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(headers);
            HashMap params = new HashMap();
            params.put("offset", offset);
            params.put("limit", 20);
            result = (RingtonesListResponse)restClient.exchange((new StringBuilder()).append(rootUrl).append("/ringtones/top?limit={limit}&offset={offset}").toString(), HttpMethod.GET, entity, RingtonesListResponse.class, params).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }
}
