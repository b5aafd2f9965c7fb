/*
 * Declares the product and user-ringtone calls, with setters whose stored values are sent by later
 * requests.
 */
package net.obrarix.client.api;

import net.obrarix.client.api.user.UserProducts;
import net.obrarix.client.v3.response.BaseResponse;
import net.obrarix.client.v3.response.RingtonesListResponse;

import org.springframework.util.LinkedMultiValueMap;

public interface ProductService {
    void setHeaders(org.springframework.http.HttpAuthentication headers);
    void putParam(String key, String value);

    /**
     * Raw response of GET /user/product, sent with the stored "signedData" and "signature" params.
     */
    String fetchProduct();

    /**
     * Parsed counterpart of fetchProduct: same request, with the body mapped to UserProducts.
     */
    UserProducts getUserProduct();

    /**
     * Offset counts items; ProductServiceClient asks for pages of 20.
     */
    RingtonesListResponse getUserRingtones(int offset);

    BaseResponse createProduct(LinkedMultiValueMap<String, String> linkedMultiValueMap);

    BaseResponse addUserRingtone(LinkedMultiValueMap<String, String> linkedMultiValueMap);

    BaseResponse deleteRingtone(long ringtoneId);
}
