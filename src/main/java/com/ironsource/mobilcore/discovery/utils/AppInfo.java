package com.ironsource.mobilcore.discovery.utils;

import com.ironsource.mobilcore.discovery.feed.FeedType;

/**
 * What is known about an app at the moment it is tapped: where it was shown and how it opens.
 * Read by AppAnalytics and PendingInstallTracker.
 */
public class AppInfo {

    private int position = -1;
    private String typeName;
    private FeedType feedType;
    private String subtypeId;
    /** True when the app comes with an offer (click) URL. */
    private Boolean mobilecore;
    private boolean installed;
    private Long adUnitShownDbId;
    private String rate;
    private Boolean hasBanner;

    public AppInfo setPosition(int position) {
        this.position = position;
        return this;
    }

    public AppInfo setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public AppInfo setFeedType(FeedType feedType) {
        this.feedType = feedType;
        return this;
    }

    public String getSubtypeId() {
        return subtypeId;
    }

    public AppInfo setSubtypeId(String subtypeId) {
        this.subtypeId = subtypeId;
        return this;
    }

    public AppInfo setHasAppId(boolean hasAppId) {
        this.mobilecore = hasAppId;
        return this;
    }

    public AppInfo setHasUrl(Boolean hasUrl) {
        this.mobilecore = hasUrl;
        return this;
    }

    public Boolean isMobilecore() {
        return mobilecore;
    }

    public boolean isInstalled() {
        return installed;
    }

    public AppInfo setInstalled(boolean installed) {
        this.installed = installed;
        return this;
    }

    public Long getAdUnitShownDbId() {
        return adUnitShownDbId;
    }

    public String getRate() {
        return rate;
    }

    public Boolean getHasBanner() {
        return hasBanner;
    }
}
