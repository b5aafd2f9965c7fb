package com.ironsource.hoolappapis.objects;

/**
 * What impression tracking reads of an app; AppDetails is its one kind.
 */
public interface AppData {
    boolean hasAppId();

    String getWebUrl();
}
