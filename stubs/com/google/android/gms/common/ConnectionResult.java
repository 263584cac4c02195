// Stand-in for Google Play services' ConnectionResult, which cannot be had here. Never made: the stand-in
// client does not fail to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
}
