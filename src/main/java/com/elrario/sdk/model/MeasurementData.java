package com.elrario.sdk.model;

/**
 * Where the device is: its location, the country found for it, when, and how it was found.
 */
public final class MeasurementData {
    public String label;
    public int errorCode;
    public long timestamp;
    public double latitude;
    public double longitude;
}
