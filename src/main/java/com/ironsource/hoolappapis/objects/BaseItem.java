/*
 * Base plus an integer id; an id never set reads as 0.
 */
package com.ironsource.hoolappapis.objects;

public abstract class BaseItem extends Base {
    private int id;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
