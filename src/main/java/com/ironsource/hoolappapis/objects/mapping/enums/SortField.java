/*
 * Sort columns for app queries, each mapped by getCode to the numeric sort parameter.
 */
package com.ironsource.hoolappapis.objects.mapping.enums;

public enum SortField {

	EXTERNAL_APP_ID,
	INTERNAL_APP_ID, 
	RANK, 
	PRICE, 
	RATING, 
	TITLE, 
	VOTES, 
	LAST_UPDATE;
	
	public Integer getCode(){
		switch (this) {
		case TITLE:
			return 1;
		case RATING:
			return 2;
		case VOTES:
			return 3;
		case PRICE:
			return 5;
		case INTERNAL_APP_ID:
			return 6;
		case EXTERNAL_APP_ID:
			return 7;
		case LAST_UPDATE:
			return 8;
		}
		// RANK has no case above, so it falls out of the switch and is sent as 4.
		return 4;
	}

}
