// Stand-in for the Mapbox Maps SDK's camera modes of the location component.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {

    public static final int TRACKING_COMPASS = 32;
}
