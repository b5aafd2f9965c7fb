package net.obrarix.view;

import android.app.Activity;
import android.view.View;

import net.obrarix.R;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.provider.product.ProductCursor;

/**
 * Bean of a list page: shows the page's "unlock unlimited" offer only while the user may unlock
 * unlimited ringtones and there is a product to buy.
 */
public class ShareHelper implements LoadingView {

    protected Activity activity;

    protected ExpPreferences prefs;

    @Override
    public void update(ProductCursor products) {
        if (activity == null) {
            return;
        }
        View unlock = activity.findViewById(R.id.unlock_unlimited);
        if (unlock != null) {
            boolean offer = products != null && prefs.getUnlockUnlimited().get();
            unlock.setVisibility(offer ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void release() {
        activity = null;
    }
}
