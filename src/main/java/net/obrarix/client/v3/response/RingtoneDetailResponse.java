/*
 * Wraps a single ringtone under data.ringtone, adding that nesting level to the shared envelope
 * and exposing it through getData().
 */
package net.obrarix.client.v3.response;

import com.google.gson.annotations.SerializedName;

import net.obrarix.client.v3.pojo.Ringtone;

public class RingtoneDetailResponse extends BaseResponse {

    @SerializedName("data")
    Data data;

    public Data getData() {
        return data;
    }

    public final class Data {

        @SerializedName("ringtone")
        public Ringtone ringtone;

        public Data() {
        }

    }

}
