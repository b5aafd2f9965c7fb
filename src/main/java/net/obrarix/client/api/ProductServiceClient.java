package net.obrarix.client.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import net.obrarix.client.api.user.UserProducts;
import net.obrarix.client.v3.AppVersionInterceptor;
import net.obrarix.client.v3.AuthInterceptorFactory;
import net.obrarix.client.v3.response.BaseResponse;
import net.obrarix.client.v3.response.RingtonesListResponse;

import org.androidannotations.api.b.a;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.a.p;
import org.springframework.http.c;
import org.springframework.http.converter.g;
import org.springframework.http.d;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.f;

public final class ProductServiceClient implements ProductService {

    private f restClient;
    private HashMap<String, String> params = new HashMap<>();
    private String rootUrl = "https://api.tones.example/api/v4";

    private a fallback;
    private org.springframework.http.b headers;

    public ProductServiceClient(Context context) {
        restClient = new f();
        restClient.c().clear();
        restClient.c().add(new g());
        restClient.c().add(new org.springframework.http.converter.c());
        restClient.c().add(new org.springframework.http.converter.b.a());
        restClient.a(new ArrayList<org.springframework.http.a.h>());
        restClient.b().add(AuthInterceptorFactory.getInstance(context));
        restClient.b().add(AppVersionInterceptor.getInstance(context));
        restClient.a(new p());
    }

    @Override
    public final void setHeaders(org.springframework.http.b headers) {
        this.headers = headers;
    }

    @Override
    public final void putParam(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public final String fetchProduct() {
        try {
            d httpHeaders = new d();
            httpHeaders.c("signedData", params.get("signedData"));
            httpHeaders.c("signature", params.get("signature"));
            httpHeaders.a(headers);
            c<Object> requestEntity = new c<Object>(httpHeaders);
            org.springframework.http.c<String> js_resp = restClient.a(rootUrl.concat("/user/product"), HttpMethod.GET, requestEntity, String.class);
            return js_resp.b();
        } catch (NestedRuntimeException e) {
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
            d httpHeaders = new d();
            httpHeaders.c("signedData", params.get("signedData"));
            httpHeaders.c("signature", params.get("signature"));
            httpHeaders.a(headers);
            c<Object> requestEntity = new c<Object>(httpHeaders);
            org.springframework.http.c<UserProducts> js_resp = restClient.a(rootUrl.concat("/user/product"), HttpMethod.GET, requestEntity, UserProducts.class);
            return js_resp.b();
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
            d httpHeaders = new d();
            httpHeaders.a(headers);
            c<Object> requestEntity = new c<Object>(httpHeaders);
            HashMap<String, Object> params = new HashMap<>();
            params.put("offset", offset);
            params.put("limit", 20);
            org.springframework.http.c<RingtonesListResponse> response = restClient.a(rootUrl.concat("/ringtones/user?limit={limit}&offset={offset}"), HttpMethod.GET, requestEntity, RingtonesListResponse.class, params);
            return response.b();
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
            d httpHeaders = new d();
            httpHeaders.a(headers);
            c<Object> requestEntity = new c<Object>(linkedMultiValueMap, httpHeaders);
            org.springframework.http.c<BaseResponse> response = restClient.a(rootUrl.concat("/user/product"), HttpMethod.POST, requestEntity, BaseResponse.class);
            return response.b();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public final BaseResponse createRingtone(LinkedMultiValueMap<String, String> linkedMultiValueMap) {
        try {
            d httpHeaders = new d();
            httpHeaders.a(headers);
            c<Object> requestEntity = new c<Object>(linkedMultiValueMap, httpHeaders);
            org.springframework.http.c<BaseResponse> response = restClient.a(rootUrl.concat("/ringtones/user"), HttpMethod.POST, requestEntity, BaseResponse.class);
            return response.b();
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
            d httpHeaders = new d();
            httpHeaders.a(headers);
            c<Object> requestEntity = new c<Object>(httpHeaders);
            HashMap<String, Object> params = new HashMap<>();
            params.put("ringtoneId", ringtoneId);
            org.springframework.http.c<BaseResponse> response = restClient.a(rootUrl.concat("/ringtones/user?ringtone_id={ringtoneId}"), HttpMethod.DELETE, requestEntity, BaseResponse.class, params);
            return response.b();
        } catch (NestedRuntimeException e) {
            if (fallback != null) {
                return null;
            } else {
                throw e;
            }
        }
    }
}
