/*
 * Sort directions mapped to the numeric order parameter.
 */
package com.ironsource.hoolappapis.objects.mapping.enums;

public enum SortOrder {
    ASCENDING,
    DEFAULT,
    DESCENDING;

    public Integer getCode() {
        switch (this) {
            case ASCENDING:
                return 1;
            case DESCENDING:
                return 2;
        }
        // DEFAULT has no case, so it reaches here and sends 1, the same code as ASCENDING.
        return 1;
    }
}
