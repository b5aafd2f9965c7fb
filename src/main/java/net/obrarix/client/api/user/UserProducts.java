package net.obrarix.client.api.user;

import net.obrarix.client.v3.pojo.Product;
import net.obrarix.client.v3.response.BaseResponse;

import com.google.gson.a.c;

import java.util.List;

public class UserProducts extends BaseResponse {

    public final class UserData {
        @c(a = "user_id")
        long userId;

        @c(a = "user_country")
        String userCountry;

        @c(a = "locked")
        boolean locked;

        @c(a = "ads")
        boolean ads;

        @c(a = "products")
        List<Product> products;

        @c(a = "offers")
        List<Product> offers;

        @c(a = "purchases")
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

    @c(a = "data")
    public UserData data;

}
