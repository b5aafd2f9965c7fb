/*
 * Image entry with a type and a URL, made only through fromJson. It returns null when either key
 * is missing, so callers must check for null before getUrl.
 */
package com.ironsource.hoolappapis.objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageInfo {
    private String url;
    private String type;

    private ImageInfo() {
    };

    public final String getUrl() {
        return url;
    }

    public static ImageInfo fromJson(JSONObject jsonObject) {
        ImageInfo result = new ImageInfo();
        try {
            result.type = jsonObject.getString("type");
            result.url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
