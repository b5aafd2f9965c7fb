/*
 * Gson model of an event that carries a list of ringtones; the getters return the parsed fields as
 * they are.
 */
package net.obrarix.client.v3.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one event (a themed ringtone collection), with its ringtones.
 */
public final class Theme {

    /**
     * A boxed Long, so Gson leaves it null when the JSON has no "id".
     */
    @SerializedName("id")
    Long id;

    @SerializedName("name")
    String name;

    @SerializedName("logo")
    String logo;

    @SerializedName("image")
    String image;

    /**
     * Null when the JSON lacks "ringtones"; otherwise each entry is parsed as a Ringtone.
     */
    @SerializedName("ringtones")
    List<Ringtone> ringtones;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getImage() {
        return image;
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

}
