/*
 * Shared envelope whose data key maps directly to one ringtone object.
 */
package net.obrarix.client.v3.response;

import com.google.gson.annotations.SerializedName;

import net.obrarix.client.v3.pojo.Ringtone;

public class RingtoneResponse extends BaseResponse {

    @SerializedName("data")
    public Ringtone data;

}
