/*
 * Named entry with a title and a body; Developer stores its badges as these.
 */
package com.ironsource.hoolappapis.objects;

public class Detail extends Base {
    private String title;
    private String body;

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setBody(String body) {
        this.body = body;
    }
}
