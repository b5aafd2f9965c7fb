package com.ironsource.hoolappapis.objects;

import java.io.Serializable;

/**
 * Shared display name for model objects. It stays null until set.
 */
public abstract class Base implements Serializable {
    private String name;

    /**
     * Display name of the entity (category, badge etc).
     * @return String with name 
     */
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
