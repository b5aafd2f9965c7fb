package com.ironsource.mobilcore;

import com.ironsource.mobilcore.discovery.DiscoveryApplication;

/**
 * Starts an error report: the returned intent is filled in by the caller and sent to the
 * MobileCoreReport service.
 */
public class ErrorReporter {

    public static MobileCoreReportIntent create(ReportEnums.ReportType reportType) {
        return new MobileCoreReportIntent(DiscoveryApplication.getAppContext(), reportType);
    }
}
