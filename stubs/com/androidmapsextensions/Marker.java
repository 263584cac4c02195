// Stand-in for android-maps-extensions' Marker (a layer over Google Play services' map, which cannot be
// had here): keeps what its MarkerOptions gave it; nothing is drawn.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {
    private final LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Host-side entry point: the icon the marker is drawn with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
