// Stand-in for Google Cloud Messaging (Play services), which is not served: only the members this
// app calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
