package com.ironsource.mobilcore.discovery.feed;

/**
 * The kind of list an app was shown in.
 */
public enum FeedType {
    CATEGORY_APPS, CHART_APPS
}
