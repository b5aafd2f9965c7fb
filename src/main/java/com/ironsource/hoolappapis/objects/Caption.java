/*
 * Named caption holding text, which can be set but not read.
 */
package com.ironsource.hoolappapis.objects;

public class Caption extends Base{
    private String text;

    public final void setText(String text) {
        this.text = text;
    }
}
