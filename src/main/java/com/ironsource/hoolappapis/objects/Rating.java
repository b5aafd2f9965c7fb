/*
 * Named rating whose score is stored as a string and is write-only.
 */
package com.ironsource.hoolappapis.objects;

public class Rating extends Base {
    private String score;

    public final void setScore(String score) {
        this.score = score;
    }
}
