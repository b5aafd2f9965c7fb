/*
 * Reports each start and stop of any activity built on this class to Google Analytics, and reports
 * it before the superclass handles that step.
 */
package com.ironsource.mobilcore.discovery.ui.activities.base;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

public class GAMEOBaseActionBarActivity extends AppCompatActivity{
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
