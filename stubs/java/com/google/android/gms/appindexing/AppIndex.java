// Stand-in for Google Play services' app indexing (AppIndex), which is not served: only the members
// this app calls. App indexing is not rebuilt: the actions a screen starts and ends are reported
// nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api<Object> API = new Api<>();

    public static final IndexApi AppIndexApi = new IndexApi();

    public static final class IndexApi {

        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
