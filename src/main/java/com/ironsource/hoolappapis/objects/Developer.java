/*
 * Developer info built only through fromJson, which reads name and website and turns a list of
 * badge ids into Detail objects through AppConfig.getBadges.
 */
package com.ironsource.hoolappapis.objects;

import java.io.Serializable;

import com.ironsource.hoolappapis.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Developer implements Serializable {
    private static final long serialVersionUID = -2627555551847365541L;
    private String name;
    private String website;
    private Detail[] badges;

    private Developer() {
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns null if name, website or badges is missing or a badge entry is not an integer. A
     * badges array [3, 7] becomes Integer[]{3, 7} before lookup; appData must be non-null.
     */
    public static Developer fromJson(JSONObject jsonObject, AppConfig appData) {
        Developer result = new Developer();
        try {
            result.name = jsonObject.getString("name");
            result.website = jsonObject.getString("website");            
            JSONArray badgeArray = jsonObject.getJSONArray("badges");
            int badgeCount = badgeArray.length();
            Integer[] badgeIds = new Integer[badgeCount];
            for (int i=0; i < badgeCount; i++) {
                badgeIds[i] = badgeArray.getInt(i);
            }           
            result.badges = appData.getBadges(badgeIds);           
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
