/*
 * Loads product rows through a support loader and, on every load, refreshes the purchase state and
 * records whether the user is "locked" or "unlocked", both in local preferences and in the Parse
 * installation. A content observer is registered only between onResume and onPause, and it
 * restarts the loader whenever the product URI changes, so each provider update leads to
 * onLoadFinished and then applyUserType. Two Boolean fields remember the product flags from the
 * previous load, and a change between loads decides whether a locked user is sent to the payment
 * page. Clicks open PaymentActivity, and a storage permission request gates the local media scan.
 */
package net.obrarix.ui;

import android.Manifest;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.parse.ParseInstallation;

import net.obrarix.R;
import net.obrarix.ads.BannerManager;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.service.MediaScanService_;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.provider.product.ProductColumns;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.product.ProductSelection;

public abstract class ProductActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    protected AuthPreferences userStore;
    protected DimensionPreferences userTypeTracker;
    AudikoApp app;
    protected BannerManager purchaseManager;
    private Boolean lastPurchaseFlag, lastSubscriptionFlag;
    protected AppPreferences productRepository;

    protected Handler handler = new Handler();

    /**
     * One loader id is shared by initLoader, restartLoader and destroyLoader, so all three act on
     * the same loader.
     */
    private static final int PRODUCTS_LOADER = 41567;
    /**
     * Change events arrive through handler, which is created with this activity and so runs on the
     * main thread. Restarting the loader drops the old query and runs a new one.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public final void onChange(boolean selfChange)
        {
            getSupportLoaderManager().restartLoader(PRODUCTS_LOADER, null, loaderCallbacks);
        }
    };
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Only rows matching the section values "product" and "offers" are queried.
            ProductSelection productSelection = new ProductSelection()
                    .whereSection("product", "offers");

            // A null projection returns every column, and rows come back ordered by priority,
            // highest first.
            return new CursorLoader(ProductActivity.this,
                    ProductColumns.CONTENT_URI,
                    null,
                    productSelection.getSelection(), productSelection.getSelectionArgs(),
                    "priority DESC");//highest priority first
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            final Cursor cursor = (Cursor) data;
            // True only when a previous load stored a flag and the preference now differs, e.g.
            // lastPurchaseFlag was true but getProductLocked() now gives false. On the first load
            // both fields are null, so this is false and no payment page opens.
            boolean productChanged = (lastPurchaseFlag != null && !lastPurchaseFlag.equals(productRepository.getProductLocked().get())) ||
                    lastSubscriptionFlag != null && !lastSubscriptionFlag.equals(productRepository.getProductAds().get());

            // moveToFirst returns false for an empty result, so an empty or null cursor still
            // reaches applyUserType, with null.
            if(cursor != null && cursor.moveToFirst()){//looking if we found any products
                ProductCursor productCursor = new ProductCursor(cursor);
                applyUserType(productCursor, productChanged);
            }else{
                applyUserType(null, productChanged);
            }
            // Stored after applyUserType so that the next load compares against the values seen
            // now.
            lastPurchaseFlag = (Boolean) productRepository.getProductLocked().get();
            lastSubscriptionFlag = (Boolean) productRepository.getProductAds().get();
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLoader reuses a loader that already exists under this id, so a recreated activity
        // gets its existing loader instead of starting a new query.
        getSupportLoaderManager().initLoader(PRODUCTS_LOADER, null, loaderCallbacks);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 is the request code used by requestLocalLibraryUpdate, and any other code is
        // ignored.
        switch (requestCode) {
            case 200:
                // The scan starts only if every requested permission was granted, and a denial
                // does nothing.
                if (PermissionUtils.allGranted(grantResults)) {
                    MediaScanService_
                            .builder(this)
                            .action("net.audiko3.service.UPDATE_LOCAL_LIBRARY")
                            .start();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Set to null after destroy so that later code sees no manager.
        if (purchaseManager != null) {
            purchaseManager.destroy();
            purchaseManager = null;
        }
        getSupportLoaderManager().destroyLoader(PRODUCTS_LOADER);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The observer is unregistered here, so provider changes made while the activity is paused
        // don't restart the loader.
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // notifyForDescendants is false, so only changes reported on CONTENT_URI itself trigger
        // the observer.
        getContentResolver().registerContentObserver(ProductColumns.CONTENT_URI, false, contentObserver);
    }

    /**
     * Derives the user type from purchaseManager after refreshing it. group is the change flag
     * from onLoadFinished, and the payment page is considered only when the user is locked and
     * that flag is true.
     */
    protected void applyUserType(ProductCursor cursor, boolean group){
        resetPurchaseState(purchaseManager);

        String userType = "unlocked";
        if(purchaseManager.isLocked()) {
            userType = "locked";

            if(group){
                showPaymentIfNeeded();
            }
        }

        userTypeTracker.getUserType().put(userType);

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        String oldUserType = installation.getString("user_type");
        // The installation is saved only when the stored value differs, including when none was
        // stored yet, so repeated loads with the same type cause no save.
        if(!userType.equals(oldUserType)){
            installation.put("user_type", userType);
            installation.saveInBackground();
        }
    }

    /**
     * Subclasses can override this to change how the state is refreshed before isLocked is read.
     */
    protected void resetPurchaseState(BannerManager purchaseManager) {
        purchaseManager.refreshState();
    }

    protected boolean shouldShowOffers(){
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only subscription_button adds its own button event. Every click, from any view, then
        // logs the purchase start and opens PaymentActivity.
        switch(v.getId()){
            case R.id.subscription_button:
                AnalyticsTracker.sendEvent("ui_action", "button_press", "unlock_unlimited");
                break;
        }

        AnalyticsTracker.sendEvent("ui_action", "in_app_purchase", "start");
        AnalyticsTracker.sendScreen("unlock_unlimited");

        PaymentActivity.start(this, "product_click");
    }

    void showPaymentIfNeeded() {
        // "show_pp" is a boolean read from the app container, and when it is false a locked user
        // stays on this screen.
        if (app.getContainer().getBoolean("show_pp")) {
            openPaymentPage();
        }
    }

    void openPaymentPage() {
        PaymentActivity.start(this, "pp_experiment");
    }

    final void requestLocalLibraryUpdate() {
        // If READ_EXTERNAL_STORAGE is already held, the scan starts at once. Otherwise the result
        // arrives in onRequestPermissionsResult under code 200, which starts the same scan.
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            MediaScanService_
                    .builder(this)
                    .action("net.audiko3.service.UPDATE_LOCAL_LIBRARY")
                    .start();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
    }
}
