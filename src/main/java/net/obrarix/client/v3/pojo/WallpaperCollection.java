package net.obrarix.client.v3.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one wallpaper collection, with id, name and logo.
 */
public final class WallpaperCollection {

    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    @SerializedName("logo")
    String logo;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

}
