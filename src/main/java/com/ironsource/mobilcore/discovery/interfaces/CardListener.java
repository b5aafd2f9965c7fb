package com.ironsource.mobilcore.discovery.interfaces;

/**
 * An adapter of home cards; it reports its loading progress through a Callback.
 */
public interface CardListener {

    interface Callback {
        void onLoadFinished();

        void onLoadMoreDisabled();

        void onFailed();

        void onError();

        void onIdle();
    }
}
