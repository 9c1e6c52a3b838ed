// Stand-in for the Mapbox Maps SDK's LocationComponent: it keeps what it is told, and draws nothing.
package com.mapbox.mapboxsdk.location;

import android.location.Location;

public final class LocationComponent {

    private boolean activated;
    private boolean enabled;
    private Location lastKnownLocation;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activated = options.style != null;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (!activated) {
            throw new IllegalStateException("The LocationComponent has to be activated first");
        }
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /**
     * Ignores the mode, as setRenderMode does; Mapbox applies both.
     */
    public void setCameraMode(int cameraMode) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void forceLocationUpdate(Location location) {
        lastKnownLocation = location;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }
}
