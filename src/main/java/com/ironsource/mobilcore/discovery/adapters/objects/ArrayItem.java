/*
 * Adapter item holding an array of values for one row; the array stays null until setItems is
 * called.
 */
package com.ironsource.mobilcore.discovery.adapters.objects;

import com.ironsource.mobilcore.discovery.adapters.AdapterItem;

public class ArrayItem<T> extends AdapterItem {
	private T[] items;

	public ArrayItem(int viewType) {
		super(viewType);
	}

	public T[] getItems() {
		return items;
	}

	public void setItems(T[] items) {
		this.items = items;
	}
}
