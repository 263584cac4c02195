// Stand-in for android-maps-extensions' ClusteringSettings (a layer over Google Play services' map, which
// cannot be had here). Only kept; nothing is clustered.
package com.androidmapsextensions;

public class ClusteringSettings {
    private boolean enabled = true, addMarkersDynamically;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }
}
