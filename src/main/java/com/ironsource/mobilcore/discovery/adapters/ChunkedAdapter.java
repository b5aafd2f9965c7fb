/*
 * Adds a helper that cuts an array into consecutive fixed-size slices, each wrapped in an
 * ArrayItem that carries the given view type, so each slice can be shown as one row.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;

import com.ironsource.mobilcore.discovery.adapters.objects.ArrayItem;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ChunkedAdapter<T> extends ObservingAdapter {

    public ChunkedAdapter(Activity activity) {
        super(activity);
    }

    protected ArrayList<ArrayItem<T>> chunk(T[] arr, int chunkSize, int viewType) {
        ArrayList<ArrayItem<T>> items = new ArrayList<ArrayItem<T>>();

        T[] chunk;
        ArrayItem<T> chunkItem;
        // chunkSize must be positive; with zero, i never advances. An empty array yields an empty
        // list.
        for (int i = 0; i < arr.length; i += chunkSize) {
            chunkItem = new ArrayItem<T>(viewType);
            // The end index is clamped, so the last slice may be shorter: 7 items by 3 give [0,3),
            // [3,6) and [6,7).
            chunk = Arrays.copyOfRange(arr, i, i + chunkSize > arr.length ? arr.length :
                    i + chunkSize);
            chunkItem.setItems(chunk);
            items.add(chunkItem);
        }

        return items;
    }
}
