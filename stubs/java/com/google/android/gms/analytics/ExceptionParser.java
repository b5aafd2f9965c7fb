// Stand-in for Google Analytics' ExceptionParser (Play services, not served).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
