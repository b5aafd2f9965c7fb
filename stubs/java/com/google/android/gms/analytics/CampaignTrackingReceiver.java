// Stand-in for Google Analytics' CampaignTrackingReceiver (Play services, not served): it takes the
// install referrer broadcast and does nothing more here.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
