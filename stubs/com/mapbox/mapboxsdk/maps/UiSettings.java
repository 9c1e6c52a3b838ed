// Stand-in for the Mapbox Maps SDK's UiSettings: with no renderer, the map's controls are not drawn.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    public void setCompassFadeFacingNorth(boolean compassFadeFacingNorth) {
    }

    public void setCompassEnabled(boolean compassEnabled) {
    }

    public void setLogoEnabled(boolean logoEnabled) {
    }

    public void setAttributionEnabled(boolean attributionEnabled) {
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
    }
}
