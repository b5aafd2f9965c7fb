/*
 * Tags where a request's item list comes from; getCode gives the numeric value sent as items_key.
 */
package com.ironsource.hoolappapis.objects.mapping.enums;

public enum ItemsSource {

	INTERNAL,
	EXTERNAL;

    public Integer getCode() {
        switch (this) {
            case INTERNAL:
                return 1;
            case EXTERNAL:
                return 2;
        }
        return 1;
    }
}
