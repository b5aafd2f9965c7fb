/*
 * Shared envelope with a data object holding WallpaperCollection items and an items_count; unlike
 * the other list responses, data is package-private and reached through getData(). A missing key
 * leaves the list null and the count zero.
 */
package net.obrarix.client.v3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.obrarix.client.v3.pojo.WallpaperCollection;

public class WallpaperCollectionsResponse extends BaseResponse {

    @SerializedName("data")
    Data data;

    public Data getData() {
        return data;
    }

    public final class Data {
        @SerializedName("items")
        List<WallpaperCollection> items;

        @SerializedName("items_count")
        int itemsCount;

        public Data() {
        }

        public List<WallpaperCollection> getItems() {
            return items;
        }

        public int getItemsCount() {
            return itemsCount;
        }
    }

}
