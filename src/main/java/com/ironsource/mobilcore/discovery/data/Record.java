/*
 * Marker type with no members; RecordStore bounds its type parameter by it.
 */
package com.ironsource.mobilcore.discovery.data;

public interface Record {
}
