/*
 * Adds to the shared envelope a data object whose items list holds the parsed categories, with
 * both levels exposed as public fields.
 */
package net.obrarix.client.v3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.obrarix.client.v3.pojo.Category;

public class CategoriesResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public CategoriesResponse() {
    }

    public static final class Data {

        @SerializedName("items")
        public List<Category> items;

        public Data() {
        }

    }

}
