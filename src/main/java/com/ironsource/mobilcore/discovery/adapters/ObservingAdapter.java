/*
 * Registers each adapter with the UserGamesManager singleton when it is built, and undoes the
 * registration in clearAll before clearing the activity reference and items. clearAll is the only
 * place the listener is removed.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;

import com.ironsource.mobilcore.discovery.data.UserGamesManager;

public abstract class ObservingAdapter extends BaseItemAdapter implements
                                                                            UserGamesManager.OnChangeListener {

    public ObservingAdapter(Activity activity) {
        super(activity);
        UserGamesManager.getInstance().addListener(this);
    }

    @Override
    public void clearAll() {
        UserGamesManager.getInstance().removeListener(this);
        super.clearAll();
    }
}
