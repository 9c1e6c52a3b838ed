// Stand-in for the Mapbox Maps SDK's Marker; the app adds none, it only hands them on.
package com.mapbox.mapboxsdk.annotations;

public class Marker {
}
