package com.ironsource.mobilcore;

import android.content.Intent;

public class ServiceConfig {

    /** Which job an intent sent to a MobileCore service asks for. */
    public enum ServiceType {
        SERVICE_TYPE_REPORT;

        public void putInto(String key, Intent intent) {
            intent.putExtra(key, name());
        }
    }
}
