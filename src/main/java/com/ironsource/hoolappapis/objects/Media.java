/*
 * Named media reference with a URL and a MIME type; both are write-only here.
 */
package com.ironsource.hoolappapis.objects;

public class Media extends Base {
    private String url;
    private String mimeType;

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
