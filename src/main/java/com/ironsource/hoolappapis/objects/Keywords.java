/*
 * Holds a list of keyword strings given at construction, with no accessors.
 */
package com.ironsource.hoolappapis.objects;

import java.util.ArrayList;

public final class Keywords {
    private ArrayList<String> words;

    public Keywords(ArrayList<String> words) {
        this.words = words;
    }
}
