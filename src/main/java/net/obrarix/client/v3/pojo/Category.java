/*
 * Holds one category parsed by Gson from the JSON keys id, name and image, read back through
 * getters only.
 */
package net.obrarix.client.v3.pojo;

import com.google.gson.annotations.SerializedName;

public final class Category {

    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    @SerializedName("image")
    String image;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

}
