package com.ironsource.hoolappapis.network.listeners;

import com.ironsource.hoolappapis.callbacks.ErrorCallback;

/**
 * The network layer's name for ErrorCallback.
 */
public interface RequestListener extends ErrorCallback {
}
