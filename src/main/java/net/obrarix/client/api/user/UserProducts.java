/*
 * Models the user-product response as a BaseResponse whose data object Gson fills from the JSON
 * keys named in @SerializedName, exposed through read-only getters on UserData.
 */
package net.obrarix.client.api.user;

import net.obrarix.client.v3.pojo.Product;
import net.obrarix.client.v3.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProducts extends BaseResponse {

    /**
     * Gson sets these fields by reflection, so a key missing from the JSON leaves its field at the
     * Java default: the lists can be null and the flags false.
     */
    public final class UserData {
        @SerializedName("user_id")
        long userId;

        @SerializedName("user_country")
        String userCountry;

        @SerializedName("locked")
        boolean locked;

        @SerializedName("ads")
        boolean ads;

        @SerializedName("products")
        List<Product> products;

        @SerializedName("offers")
        List<Product> offers;

        @SerializedName("purchases")
        List<Product> purchases;

        public final boolean isLocked() {
            return locked;
        }

        public final boolean isAds() {
            return ads;
        }

        public final List<Product> getProducts() {
            return products;
        }

        public final List<Product> getOffers() {
            return offers;
        }

        public final List<Product> getPurchases() {
            return purchases;
        }

        public final long getUserId() {
            return userId;
        }

        public final String getUserCountry() {
            return userCountry;
        }
    }

    /**
     * Null when the response carries no data key.
     */
    @SerializedName("data")
    public UserData data;

}
