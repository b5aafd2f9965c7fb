/*
 * Named screenshot with a full image URL, a thumbnail URL and a caption, all set through setters
 * with no getters.
 */
package com.ironsource.hoolappapis.objects;

public class Screenshot extends Base {
    private String imageUrl;
    private Caption caption;
    private String thumbUrl;

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public final void setCaption(Caption caption) {
        this.caption = caption;
    }
}
