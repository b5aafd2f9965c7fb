/*
 * Groups the report enums: the single error report type, and a result whose getValue gives its
 * text, success or failure.
 */
package com.ironsource.mobilcore;

public class ReportEnums {

    public enum ReportType {
        REPORT_TYPE_ERROR
    }

    public enum Result {
        SUCCESS("success"), FAILURE("failure");

        private final String value;

        Result(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
