/*
 * Turns JSON app records into AppDetails objects. Numeric codes for installs, installs period,
 * categories and permissions are resolved through the AppConfig registry, and nested developer and
 * creative objects are parsed by their own fromJson methods. loadApps parses one batch and merges
 * it into a TreeMap cache keyed by app name. GroupedMapping.parseGroups calls loadApps with safe
 * set to false, so those apps are keyed by the name parseItem sets rather than by their JSON key.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.config.AppConfig;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.Developer;
import com.ironsource.hoolappapis.objects.ImageInfo;
import com.ironsource.hoolappapis.objects.Keywords;
import com.ironsource.hoolappapis.objects.Media;
import com.ironsource.hoolappapis.objects.Rating;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMapping extends ObjectMapping<AppDetails>
{
    /**
     * Every code lookup in parseItem goes through this registry, and it is also passed to
     * Developer.fromJson, so it must be non-null before anything is parsed.
     */
    private AppConfig registry;

    @Override
    protected final AppDetails parseItem(JSONObject data) throws JSONException
    {
        AppDetails app = new AppDetails();
        // Each optString call copies one key into the setter it is paired with here. An absent key
        // yields the library default instead of throwing, so these fields never cause an app to be
        // skipped.
        app.setName(data.optString("id"));
        app.setTitle(data.optString("app_id"));
        app.setSubtitle(data.optString("name"));
        app.setCategory(data.optString("title"));
        app.setSummary(data.optString("description"));
        app.setPrice(data.optString("icon"));
        app.setCurrency(data.optString("banner"));
        app.setInstalls(data.optString("video"));
        app.setDescription(data.optString("rating"));
        app.setVersion(data.optString("votes"));
        app.setReleaseDate(data.optString("updatedDate"));
        app.setSize(data.optString("version"));
        app.setUpdatedDate(data.optString("minVersionRequirement"));
        app.setType(data.optString("size"));
        app.setOriginalPrice(data.optString("price"));
        app.setButtonText(data.optString("contentRating"));
        app.setAppId(data.optString("clickURL"));
        app.setWebUrl(data.optString("impressionURL"));

        // A value of -1 marks an absent or non-numeric code, so the registry is only asked for
        // real codes. Of the matches returned, only the first is used.
        int installsCode = data.optInt("installs", -1);
        if (installsCode != -1)
        {
            Media[] installs = registry.getInstalls(installsCode);
            if (installs.length > 0) app.setMedia(installs[0]);
        }

        int ratingCode = data.optInt("installsPeriod", -1);
        if (ratingCode != -1)
        {
            Rating[] installsPeriod = registry.getInstallsPeriod(ratingCode);
            if (installsPeriod.length > 0) app.setRating(installsPeriod[0]);
        }

        JSONObject developerData = data.optJSONObject("developer");
        if (developerData != null)
            app.setDeveloper(Developer.fromJson(developerData, registry));

        // An element that getString rejects throws JSONException, which parseInto catches,
        // dropping the whole app.
        JSONArray screenshots = data.optJSONArray("screenshots");
        if (screenshots != null)
        {
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < screenshots.length(); i++)
            {
                urls.add(screenshots.getString(i));
            }

            Keywords keywords = new Keywords(urls);
            app.setKeywords(keywords);
        }

        // The category value must be a single integer or an array of integers. Both become an id
        // array: 7 gives {7}, and [3,5] gives {3,5}.
        Object category = data.opt("category");
        if (category != null)
        {
            Integer[] ids;
            if (category instanceof Integer)
            {
                ids = new Integer[] {(Integer) category};
            }
            else
            {
                JSONArray categories = (JSONArray) category;
                ids = new Integer[categories.length()];
                for (int i = 0; i < ids.length; i++)
                    ids[i] = categories.getInt(i);
            }

            app.setCategories(registry.getCategories(ids));
        }

        JSONArray permissions = data.optJSONArray("permissions");
        if (permissions != null)
        {
            Integer[] ids = new Integer[permissions.length()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = permissions.getInt(i);

            app.setScreenshots(registry.getPermissions(ids));
        }

        JSONArray creatives = data.optJSONArray("creatives");
        if (creatives != null)
        {
            // Every creatives element must be a JSON object, and the images keep the array's
            // order.
            ImageInfo[] images = new ImageInfo[creatives.length()];
            for (int i = 0; i < images.length; i++)
                images[i] = ImageInfo.fromJson(creatives.getJSONObject(i));

            app.setImages(images);
        }

        return app;
    }

    public AppMapping(AppConfig registry)
    {
        super();
        this.registry = registry;
        // Replacing the default HashMap with a TreeMap makes getAll and loadApps return apps in
        // ascending key order.
        this.cache = new TreeMap<String, AppDetails>();
    }

    /**
     * Returns only this batch's apps, in key order, and merges them into the cache. With safe
     * true, each app is keyed by its JSON key. With safe false, it is keyed by the name parseItem
     * set. For example, entry "0" with id "abc" is keyed "0" in the first case and "abc" in the
     * second.
     */
    public final synchronized ArrayList<AppDetails> loadApps(JSONObject data, boolean safe)
    {
        TreeMap<String, AppDetails> localCache = new TreeMap<String, AppDetails>();
        parseInto(data, localCache, safe);
        ArrayList<AppDetails> apps = new ArrayList<AppDetails>();
        if (!localCache.isEmpty()) apps.addAll(localCache.values());
        // The merge goes into a fresh copy that then replaces the field, so a map already handed
        // to a reader is never changed in place. A new app overwrites a cached one with the same
        // key.
        TreeMap<String, AppDetails> newCache = new TreeMap<String, AppDetails>();
        newCache.putAll(this.cache);
        newCache.putAll(localCache);
        this.cache = newCache;
        return apps;
    }
}
