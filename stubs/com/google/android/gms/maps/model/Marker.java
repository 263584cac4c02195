// Stand-in for Google Play services' maps Marker: keeps what its MarkerOptions gave it; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title, snippet;
    private final boolean draggable;

    public Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        draggable = o.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
