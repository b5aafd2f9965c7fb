/*
 * Identified item with a display text and a value; value has a setter but no getter.
 */
package com.ironsource.hoolappapis.objects;

public class Label extends BaseItem {
    private String text;
    private String value;

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
