/*
 * Fills a MeasurementData with position and country on its own thread, then logs how many
 * milliseconds the work took. When a last known fix exists and SdkUtils reports active, it copies
 * longitude and latitude and hands country resolution to LocationResolver. Otherwise it falls back
 * to CountryFetcher or to the data's existing label. Any throwable is caught and passed to
 * Logger.error, which also records it in ErrorCollector.
 */
package com.elrario.sdk.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.MeasurementData;

public final class LocationThread extends Thread {
  private Context context = null;
  private MeasurementData locationData = null;

  public LocationThread(Context context, MeasurementData locationData) {
    super(tag());
    this.context = context;
    this.locationData = locationData;
  }

  @Override
  public final void run() {
    long startTime = System.currentTimeMillis();
    try {
      LocationManager locationManager = (LocationManager) this.context.getSystemService(decode(strings[28], strings[7] - 1, 76));
      Location location = locationManager.getLastKnownLocation(decode(strings[15], 17, 78));
      // A missing fix and an inactive state take the same fallback path, so the coordinates stay
      // unset in both cases.
      if (location == null || !SdkUtils.isActive()) {
        // With an empty label or error code 2 or 3, a fetch is tried, and a null country is stored
        // if it returns false; any other label, including null, is stored as it is.
        if ("".equals(locationData.label) || locationData.errorCode == 3 || locationData.errorCode == 2) {
          if (!(new CountryFetcher()).fetchCountry(locationData)) {
            LocationResolver.storeCountry(null, locationData);
          }
        } else {
          LocationResolver.storeCountry(locationData.label, locationData);
        }
      } else if (SdkUtils.isActive()) {
        try {
          locationData.longitude = location.getLongitude();
          locationData.latitude = location.getLatitude();
          Logger.infoIfEnabled(tag(), decode(strings[26], strings[31], 35) + locationData.longitude
              + decode(offset >>> 1, offset - 3, strings[26] - 1) + locationData.latitude);
        } catch (Exception e) {
          Logger.error(tag(), e);
        }
        LocationResolver.resolveCountry(this.context, locationData);
      }
    } catch (Throwable e) {
      Logger.error(tag(), e);
    }
    long stopTime = System.currentTimeMillis();
    Logger.infoIfEnabled(tag(), decode(strings[12], strings[26] - 1, (strings[26] - 1) | 0x34) + (stopTime - startTime));
  }

  // table for the encoded strings below
  private static final byte[] strings = {};
  private static int offset = 26;

  private static String tag() {
    int key = strings[26] - 1;
    return decode(key, key | 0x17, 44);
  }

  // decodes a string from the table
  private static String decode(int lengthSeed, int indexSeed, int valueSeed) {
    // Builds 14 - lengthSeed bytes: the first is valueSeed + 32, and each next byte subtracts the
    // table entry at indexSeed + 4 onward, plus 6.
    int k = -1;
    int pos = indexSeed + 4;
    int len = 14 - lengthSeed;
    int value = valueSeed + 32;
    byte[] data = strings;
    byte[] bytes = new byte[len];
    int last = len - 1;
    for (;;) {
      k++;
      bytes[k] = (byte) value;
      if (k == last) return new String(bytes, 0).intern();
      value = value - data[pos] - 6;
      pos++;
    }
  }
}
