package com.ironsource.mobilcore.discovery.monetization.offers;

import android.graphics.Bitmap;
import android.view.View;

import com.ironsource.hoolappapis.config.AppConfig;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.ThumbnailItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.LinkedList;

/**
 * The home screen's banner offers: the reference data's banners whose image has been loaded, handed
 * out one at a time.
 */
public class McCache {

    private final LinkedList<ThumbnailItem> items = new LinkedList<ThumbnailItem>();

    private int generation;

    public synchronized ThumbnailItem poll() {
        return items.poll();
    }

    public synchronized boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Drops the banners held and loads them again from the current reference data; each one
     * becomes available once its image is loaded.
     */
    public synchronized void clear() {
        items.clear();
        final int loadGeneration = ++generation;
        AppConfig appData = DataManager.getInstance().getAppData();
        if (appData == null || appData.getBanners() == null) {
            return;
        }
        for (final ThumbnailItem banner : appData.getBanners()) {
            if (banner.getApp().getImages() == null || banner.getApp().getImages().length == 0) {
                continue;
            }
            ImageLoader.getInstance().loadImage(banner.getImageUrl(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    banner.setBitmap(loadedImage);
                    synchronized (McCache.this) {
                        if (loadGeneration == generation) {
                            items.add(banner);
                        }
                    }
                }
            });
        }
    }
}
