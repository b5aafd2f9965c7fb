/*
 * Shared envelope for the response classes: time, a nullable success flag, a message, and a code
 * that stays -1 when absent.
 */
package net.obrarix.client.v3.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("time")
    double time;

    @SerializedName("success")
    Boolean success;

    @SerializedName("message")
    String message;

    @SerializedName("code")
    int code = -1;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

}
