/*
 * Model for one app: text fields, prices, install count, size, dates, images, media, rating,
 * developer, screenshots, keywords and categories, all filled through setters. Only some fields
 * have getters. isFree and hasAppId derive their answers from the stored strings, and
 * ThumbnailItem reads the title, app id and first image from this class.
 */
package com.ironsource.hoolappapis.objects;

import android.text.TextUtils;

/**
 * Extends Base, so it also carries a name that is separate from title.
 */
public class AppDetails extends Base implements AppData {
    /**
     * Null until setImages is called; ThumbnailItem.getImageUrl reads element 0, so it needs a
     * non-empty array.
     */
    private ImageInfo[] images;
    private String type;
    private String appId;
    private String subtitle;
    private String title;
    private String version;
    private String updatedDate;
    /**
     * Both prices are kept as strings; isFree looks only at originalPrice.
     */
    private String price;
    private String originalPrice;
    private String installs;
    private String size;
    /**
     * A single category string, kept apart from the categories array below.
     */
    private String category;
    private String summary;
    private String description;
    private String releaseDate;
    private String currency;
    private String buttonText;
    private String webUrl;

    private Media media;
    private Rating rating;
    private Developer developer;
    private Screenshot[] screenshots;
    private Keywords keywords;
    /**
     * Category objects tied to this app, each with its own id, name, category name and
     * description.
     */
    private Category[] categories;

    /**
     * App title
     * @return app title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * App title
     * @param title app title
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return string with app subtitle
     */
    public final String getSubtitle() {
        return subtitle;
    }

    /**
     *
     * @param subtitle string with app subtitle
     */
    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final void setInstalls(String installs) {
        this.installs = installs;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public final void setMedia(Media media) {
        this.media = media;
    }

    public final void setRating(Rating rating) {
        this.rating = rating;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getOriginalPrice() {
        return originalPrice;
    }

    public final void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public final void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public final Developer getDeveloper() {
        return developer;
    }

    public final void setDeveloper(Developer developer) {
        this.developer = developer;
    }

    public final void setKeywords(Keywords keywords) {
        this.keywords = keywords;
    }

    public final void setScreenshots(Screenshot[] screenshots) {
        this.screenshots = screenshots;
    }

    public final Category[] getCategories() {
        return categories;
    }

    public final void setCategories(Category[] categories) {
        this.categories = categories;
    }

    /**
     *
     * @return true if there is no original price or if it is 0
     */
    public final boolean isFree() {
        // Compares text only: null or "" counts as free, and so does exactly "0"; "0.00" returns
        // false, and price is never consulted.
        return TextUtils.isEmpty(originalPrice) ||
                originalPrice.equalsIgnoreCase("0");
    }

    /**
     *
     * @return app id
     */
    public final String getAppId() {
        return appId;
    }

    /**
     *
     * @param appId app id
     */
    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getWebUrl() {
        return webUrl;
    }

    public final void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Returns array with info on the different images of the app.
     * @return image infos
     */
    public final ImageInfo[] getImages() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // object.
        return images;
    }

    /**
     * Sets array with info on the different images of the app.
     * @param images image infos
     */
    public final void setImages(ImageInfo[] images) {
        this.images = images;
    }

    /**
     * Shorthand for checking appId is not null or empty.
     * @return true if app has an app id
     */
    public final boolean hasAppId() {
        // Null and "" both give false; an id made only of spaces counts as present.
        return !TextUtils.isEmpty(appId);
    }
}
