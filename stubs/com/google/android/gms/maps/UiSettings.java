// Stand-in for Google Play services' maps UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

/**
 * Only stores the switches, unlike Google Play services, whose UiSettings changes map gestures and
 * zoom buttons.
 */
public final class UiSettings {
    private boolean scrollGestures = true, zoomControls = true, zoomGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
