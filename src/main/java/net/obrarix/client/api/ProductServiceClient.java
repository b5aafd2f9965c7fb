/*
 * Sends the product and user-ringtone requests through one Spring RestTemplate built in the
 * constructor. setHeaders and putParam store state that later requests read: the authorization
 * object goes on every request, and the signedData and signature params go only on the two GET
 * /user/product calls. Each method builds fresh HttpHeaders and wraps them in an HttpEntity,
 * adding a form body for the POSTs. It then calls exchange against rootUrl plus a path and returns
 * the converted body. A Spring NestedRuntimeException is rethrown unless fallback is non-null, in
 * which case the method returns null.
 */
package net.obrarix.client.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import net.obrarix.client.api.user.UserProducts;
import net.obrarix.client.v3.AppVersionInterceptor;
import net.obrarix.client.v3.AuthInterceptorFactory;
import net.obrarix.client.v3.response.BaseResponse;
import net.obrarix.client.v3.response.RingtonesListResponse;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class ProductServiceClient implements ProductService {

    private RestTemplate restClient;
    /**
     * Filled by putParam; only the signedData and signature keys are read, by fetchProduct and
     * getUserProduct.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Base for every endpoint; paths are appended with concat, so each one must begin with a
     * slash.
     */
    private String rootUrl = "https://api.tones.example/api/v4";

    /**
     * Only its nullness matters here: non-null turns request failures into null results.
     */
    private RestErrorHandler fallback;
    /**
     * Authorization object stored by setHeaders; it stays null until that is called.
     */
    private org.springframework.http.HttpAuthentication headers;

    public ProductServiceClient(Context context) {
        restClient = new RestTemplate();
        // Clearing first leaves exactly three converters in this order: plain strings, forms, then
        // Gson JSON. RestTemplate uses the first one that can handle a type, so String responses
        // go through the string converter and model classes through Gson.
        restClient.getMessageConverters().clear();
        restClient.getMessageConverters().add(new StringHttpMessageConverter());
        restClient.getMessageConverters().add(new org.springframework.http.converter.FormHttpMessageConverter());
        restClient.getMessageConverters().add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        // A new list replaces any default interceptors. The auth interceptor is added first, so it
        // wraps the app-version one, and a retry after a 401 passes through that interceptor
        // again.
        restClient.setInterceptors(new ArrayList<org.springframework.http.client.ClientHttpRequestInterceptor>());
        restClient.getInterceptors().add(AuthInterceptorFactory.getInstance(context));
        restClient.getInterceptors().add(AppVersionInterceptor.getInstance(context));
        restClient.setRequestFactory(new SimpleClientHttpRequestFactory());
    }

    @Override
    public final void setHeaders(org.springframework.http.HttpAuthentication headers) {
        this.headers = headers;
    }

    @Override
    public final void putParam(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public final String fetchProduct() {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("signedData", params.get("signedData"));
            httpHeaders.set("signature", params.get("signature"));
            httpHeaders.setAuthorization(headers);
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
            // Asking for String.class routes the body through StringHttpMessageConverter, so the
            // caller gets the response text unparsed.
            org.springframework.http.ResponseEntity<String> js_resp = restClient.exchange(rootUrl.concat("/user/product"), HttpMethod.GET, requestEntity, String.class);
            return js_resp.getBody();
        } catch (NestedRuntimeException e) {
            // With fallback set, a NestedRuntimeException (the base type of RestTemplate's client
            // errors) comes back as null, so callers must null-check. Otherwise the exception
            // reaches the caller unchanged.
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public final UserProducts getUserProduct() {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("signedData", params.get("signedData"));
            httpHeaders.set("signature", params.get("signature"));
            httpHeaders.setAuthorization(headers);
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
            // Same request as fetchProduct, but UserProducts.class makes the Gson converter map
            // the body.
            org.springframework.http.ResponseEntity<UserProducts> js_resp = restClient.exchange(rootUrl.concat("/user/product"), HttpMethod.GET, requestEntity, UserProducts.class);
            return js_resp.getBody();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public final RingtonesListResponse getUserRingtones(int offset) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAuthorization(headers);
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
            // This local map shadows the params field; its entries fill the {limit} and {offset}
            // placeholders of the URL template by name.
            HashMap<String, Object> params = new HashMap<>();
            params.put("offset", offset);
            // Page size is fixed at 20, so callers move one page by stepping offset in twenties,
            // e.g. 0, 20, 40.
            params.put("limit", 20);
            org.springframework.http.ResponseEntity<RingtonesListResponse> response = restClient.exchange(rootUrl.concat("/ringtones/user?limit={limit}&offset={offset}"), HttpMethod.GET, requestEntity, RingtonesListResponse.class, params);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public final BaseResponse createProduct(LinkedMultiValueMap<String, String> linkedMultiValueMap) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAuthorization(headers);
            // The form map becomes the body, and FormHttpMessageConverter writes a MultiValueMap
            // of strings as an application/x-www-form-urlencoded body.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(linkedMultiValueMap, httpHeaders);
            org.springframework.http.ResponseEntity<BaseResponse> response = restClient.exchange(rootUrl.concat("/user/product"), HttpMethod.POST, requestEntity, BaseResponse.class);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public final BaseResponse addUserRingtone(LinkedMultiValueMap<String, String> form) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAuthorization(headers);
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(form, httpHeaders);
            // Same form posting as createProduct, sent to the user-ringtone path instead of the
            // product path.
            org.springframework.http.ResponseEntity<BaseResponse> response = restClient.exchange(rootUrl.concat("/ringtones/user"), HttpMethod.POST, requestEntity, BaseResponse.class);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public final BaseResponse deleteRingtone(long ringtoneId) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAuthorization(headers);
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> params = new HashMap<>();
            // The long id fills {ringtoneId} in the template and is sent as the ringtone_id query
            // parameter, e.g. 42 gives /ringtones/user?ringtone_id=42.
            params.put("ringtoneId", ringtoneId);
            org.springframework.http.ResponseEntity<BaseResponse> response = restClient.exchange(rootUrl.concat("/ringtones/user?ringtone_id={ringtoneId}"), HttpMethod.DELETE, requestEntity, BaseResponse.class, params);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }
}
