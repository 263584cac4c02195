// Stand-in for Google Play services' maps OnMapReadyCallback, which cannot be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
