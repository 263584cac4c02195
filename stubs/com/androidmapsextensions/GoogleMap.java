// Stand-in for android-maps-extensions' GoogleMap (a layer over Google Play services' map, which cannot be
// had here). It keeps the markers, camera, settings and listeners it is given; nothing is drawn. As on a
// device, a camera change is reported to the camera-change listener on the main looper.
package com.androidmapsextensions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private ClusteringSettings clustering;
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowListener;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    private void setCamera(LatLng target, float zoom) {
        camera = new CameraPosition(target, zoom);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraListener != null) cameraListener.onCameraChange(camera);
        });
    }

    /** Host-side entry point: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Host-side entry point: the user scrolls/zooms the map to {@code target} at {@code zoom}. */
    public void moveCameraByUser(LatLng target, float zoom) {
        setCamera(target, zoom);
    }

    /** Host-side entry point: the user taps the info window of {@code marker}. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
    }
}
