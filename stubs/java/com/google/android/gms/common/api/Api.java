// Stand-in for Google Play services' Api token (not served): only what this app names.
package com.google.android.gms.common.api;

public final class Api<O> {
}
