/*
 * Shared envelope whose data holds a ringtone list and a separate items_count value, both read
 * through getters on Data; the count comes from JSON, not from the list size.
 */
package net.obrarix.client.v3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.obrarix.client.v3.pojo.Ringtone;

public class RingtonesListResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public final class Data {

        @SerializedName("items")
        List<Ringtone> items;

        @SerializedName("items_count")
        int itemsCount;

        public Data() {
        }

        public List<Ringtone> getItems() {
            return items;
        }

        public int getItemsCount() {
            return itemsCount;
        }
    }

}
