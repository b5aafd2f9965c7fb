/*
 * Price filter whose getCode supplies the numeric paid parameter: FREE sends 1 and PAID sends 2.
 */
package com.ironsource.hoolappapis.objects.mapping.enums;

public enum PriceFilter {
    FREE, PAID;

    public Integer getCode() {
        switch (this) {
            case FREE:
                return 1;
            case PAID:
                return 2;
        }
        return 1;
    }
}
