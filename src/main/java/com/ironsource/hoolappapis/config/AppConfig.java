/*
 * Turns one JSON object into typed configuration sections. Each named sub-object goes to the
 * matching mapping type's create factory, and two comma-separated strings become lists of names. A
 * "banners" sub-object is loaded into a DefaultAppMapping that is given this config. Public
 * getters expose sections as typed arrays for the requested indexes and return empty results
 * whenever a section field is null. getSortedCats also orders categories by cats_order.
 * ConfigLoader, in the same package, reads the cats and charts fields directly.
 */
package com.ironsource.hoolappapis.config;

import android.text.TextUtils;

import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.Detail;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.Media;
import com.ironsource.hoolappapis.objects.Rating;
import com.ironsource.hoolappapis.objects.Screenshot;
import com.ironsource.hoolappapis.objects.ThumbnailItem;
import com.ironsource.hoolappapis.objects.mapping.BannerGroupMapping;
import com.ironsource.hoolappapis.objects.mapping.DefaultAppMapping;
import com.ironsource.hoolappapis.objects.mapping.GroupDescriptionMapping;
import com.ironsource.hoolappapis.objects.mapping.NamedLinkGroupMapping;
import com.ironsource.hoolappapis.objects.mapping.NamedLinkItemMapping;
import com.ironsource.hoolappapis.objects.mapping.PeriodMapping;
import com.ironsource.hoolappapis.objects.mapping.RangeMapping;
import com.ironsource.hoolappapis.objects.mapping.TitleMapping;
import com.ironsource.hoolappapis.objects.mapping.TitledIconMapping;
import com.ironsource.hoolappapis.objects.mapping.TitledLinkGroupMapping;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class AppConfig {

    /**
     * Keys of the comma-separated order strings, which splitList turns into catsOrder and
     * chartsOrder.
     */
    private static String chartsOrderKey = "charts_order";
    private static String catsOrderKey = "cats_order";
    TitledLinkGroupMapping charts;
    NamedLinkItemMapping chartType;
    BannerGroupMapping cats;
    NamedLinkGroupMapping catType;
    TitledIconMapping badges;
    RangeMapping installs;
    PeriodMapping installsPeriod;
    TitleMapping permissionsGroup;
    GroupDescriptionMapping permissions;
    ArrayList<String> catsOrder;
    ArrayList<String> chartsOrder;
    DefaultAppMapping banners;

    /**
     * The only way to build an instance; the JSON must be non-null, since the constructor calls
     * its opt methods directly.
     */
    public static AppConfig fromJson(JSONObject json) {
        return new AppConfig(json);
    }

    private AppConfig(JSONObject json) {
        charts = TitledLinkGroupMapping.create(json.optJSONObject("Charts"));
        chartType = NamedLinkItemMapping.create(json.optJSONObject("Chart_Type"));
        cats = BannerGroupMapping.create(json.optJSONObject("Cats"));
        catType = NamedLinkGroupMapping.create(json.optJSONObject("Cat_Type"));
        badges = TitledIconMapping.create(json.optJSONObject("Badges"));
        installs = RangeMapping.create(json.optJSONObject("Installs"));
        installsPeriod = PeriodMapping.create(json.optJSONObject("Installs_Period"));
        permissionsGroup = TitleMapping.create(json.optJSONObject("Permissions_Group"));
        // Must run after permissionsGroup is assigned, because that mapping is passed in; swapping
        // the two lines would pass null.
        permissions = GroupDescriptionMapping.create(json.optJSONObject("Permissions"), permissionsGroup);
        // optString gives an empty string for a missing key, and splitList turns that into an
        // empty list.
        catsOrder = splitList(json.optString(catsOrderKey));
        chartsOrder = splitList(json.optString(chartsOrderKey));
        JSONObject bannerJson = json.optJSONObject("banners");
        if (bannerJson == null) {
            banners = null;
        } else {
            // Assigned last, so the config handed to DefaultAppMapping already has every other
            // field set while construction is still running.
            banners = new DefaultAppMapping(this);
            banners.load(bannerJson);
        }
    }

    /**
     * Each array getter passes the caller's indexes to its section's toArray and returns an empty
     * array when that section field is null.
     */
    public final Label[] getLabels(Integer... indexes) {
        return this.charts == null ? new Label[0] : this.charts.toArray(Label.class, indexes);
    }

    public final Category[] getCategories(Integer... indexes) {
        return this.cats == null ? new Category[0] : this.cats.toArray(Category.class, indexes);
    }

    public final ArrayList<Category> getSortedCats() {
        return this.cats == null ? new ArrayList<Category>() : sortCats(cats.getAll());
    }


    /**
     * Categories named in catsOrder come first, in that order, followed by all others in their
     * original order. Example: cats [A, B, C] with cats_order "C,A" gives [C, A, B]. A name with
     * no matching category is skipped, and a repeated name adds its category twice. Entries are
     * not trimmed, so " A" never matches A.
     */
    private ArrayList<Category> sortCats(ArrayList<Category> cats) {
        try {
            ArrayList<Category> visibleList = new ArrayList<>();
            ArrayList<Category> hiddenList = new ArrayList<>();
            for (String name : catsOrder) {
                Category cat = findCat(name, cats);
                if (cat != null) {
                    visibleList.add(cat);
                }
            }
            for (Category cat : cats) {
                if (catsOrder.indexOf(cat.getName()) == -1) {
                    hiddenList.add(cat);
                }
            }
            ArrayList<Category> newList = new ArrayList<>();
            newList.addAll(visibleList);
            newList.addAll(hiddenList);
            return newList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cats;
    }

    /**
     * Linear search that returns the first category with exactly that name, or null.
     */
    private static Category findCat(String name, ArrayList<Category> cats) {
        for (Category cat : cats) {
            if (cat.getName().equals(name)) {
                return cat;
            }
        }
        return null;
    }

    public final Screenshot[] getPermissions(Integer... indexes) {
        return this.permissions == null ? new Screenshot[0] : this.permissions.toArray(Screenshot.class, indexes);
    }

    public final Rating[] getInstallsPeriod(Integer... indexes) {
        return this.installsPeriod == null ? new Rating[0] : this.installsPeriod.toArray(Rating.class, indexes);
    }

    public final Media[] getInstalls(Integer... indexes) {
        return this.installs == null ? new Media[0] : this.installs.toArray(Media.class, indexes);
    }

    public final Detail[] getBadges(Integer... indexes) {
        return this.badges == null ? new Detail[0] : this.badges.toArray(Detail.class, indexes);
    }

    /**
     * Wraps each banner app in a ThumbnailItem; with no banners section the list is empty.
     */
    public final ArrayList<ThumbnailItem> getBanners() {
        ArrayList<ThumbnailItem> list = new ArrayList<>();
        ArrayList<AppDetails> apps = new ArrayList<>();
        if (this.banners != null) {
            apps = this.banners.getAll();
        }
        for (AppDetails app : apps) {
            list.add(new ThumbnailItem(app));
        }
        return list;
    }

    /**
     * Null or empty text gives an empty list. Example: "a,b,,c" gives [a, b, "", c]. String.split
     * drops trailing empty strings, so "a,b," gives [a, b].
     */
    private static ArrayList<String> splitList(String listText) {
        if (TextUtils.isEmpty(listText)) {
            return new ArrayList<>();
        }
        String[] splitted = listText.split(",");
        return new ArrayList<>(Arrays.asList(splitted));
    }
}
