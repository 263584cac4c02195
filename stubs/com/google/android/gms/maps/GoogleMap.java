// Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), a client of the Google Play
// services app that no machine here has. It keeps the markers, camera, settings and listeners it is
// given; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = 1;
    private int[] padding = new int[4];
    private OnMarkerDragListener dragListener;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[] {left, top, right, bottom};
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    /** Host-side entry point: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Host-side entry point: the user long-presses a draggable marker and drops it at {@code to}. */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable() || dragListener == null) return;
        dragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        dragListener.onMarkerDrag(marker);
        dragListener.onMarkerDragEnd(marker);
    }
}
