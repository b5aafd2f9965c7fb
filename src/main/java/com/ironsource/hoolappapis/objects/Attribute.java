/*
 * A named key and value pair; both have setters but no getters.
 */
package com.ironsource.hoolappapis.objects;

public final class Attribute extends Base {
    private String key;
    private String value;

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
