/*
 * Checks ActivityMap's map settings, location handling, information dialog, share button, delayed
 * banner, permission flow, location updates across pause and resume, and crash handler. Its static
 * helpers are shared with the other map and bus stop tests: start builds the screen and runs
 * pending main-thread work, map fetches the MapboxMap, grantLocation prepares permissions and a
 * last fix, server binds the local server, and awaitMain polls until a reply has been handled.
 */
package com.jalvalia.sgbusarrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.net.InetAddress;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapTest {

    /**
     * setup takes the activity through create, start and resume. Idling the main looper then runs
     * tasks those steps posted. The controller is returned so tests can pause and resume.
     */
    static ActivityController<ActivityMap> start(Intent intent) {
        ActivityController<ActivityMap> controller = Robolectric.buildActivity(ActivityMap.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * getMapAsync delivers the map through a callback, so the looper is idled before reading it.
     * The result is null if the callback has not run.
     */
    static MapboxMap map(ActivityMap activity) {
        final AtomicReference<MapboxMap> map = new AtomicReference<>();
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    /**
     * Grants both location permissions, enables GPS and sets its last fix, where null means no
     * fix. The shadow is returned so a test can change the fix later.
     */
    static ShadowLocationManager grantLocation(Location last) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return locationManager;
    }

    /** Starts a local server where the sgbusarrival.server property points the app. */
    static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        // The port comes from APIUtil.SERVER. URI.getPort gives -1 when SERVER names no port.
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(APIUtil.SERVER).getPort());
        return server;
    }

    /** Runs the main looper until the server's reply has been handled. */
    static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // This polls at most 500 times about 10 ms apart, roughly 5 seconds, idling the main
        // looper each time. The closing assert fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void startCentresOnTheLastLocationWithTheMapsSettings() {
        // A last fix at 1.30, 103.85 should become the camera target at zoom 17.
        grantLocation(location(1.30, 103.85));
        ActivityMap activity = start(new Intent()).get();
        MapboxMap map = map(activity);

        // Expected map settings: zoom limited to 9 through 25, and camera bounds whose north and
        // east edges are checked.
        assertEquals("https://maps-json.onemap.sg/Default.json", map.getStyle().getUri());
        assertEquals(9, map.getMinZoomLevel(), 0);
        assertEquals(25, map.getMaxZoomLevel(), 0);
        assertEquals(1.485202, map.getLatLngBoundsForCameraTarget().latitudeNorth, 0);
        assertEquals(104.118393, map.getLatLngBoundsForCameraTarget().longitudeEast, 0);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(1.30, camera.target.getLatitude(), 0);
        assertEquals(103.85, camera.target.getLongitude(), 0);
        assertEquals(17, camera.zoom, 0);
        // The location component is on and the location engine has handed it the last location.
        assertTrue(map.getLocationComponent().isLocationComponentEnabled());
        assertEquals(1.30, map.getLocationComponent().getLastKnownLocation().getLatitude(), 0);
    }

    @Test
    public void withoutALastLocationStartShowsTheFixedPointAndTheButtonOnlyTheMessage() {
        grantLocation(null);
        ActivityMap activity = start(new Intent()).get();
        MapboxMap map = map(activity);

        // With no fix, start shows the message and falls back to a fixed point at zoom 12.
        assertEquals("Cannot get current location", ShadowToast.getTextOfLatestToast());
        assertEquals(1.358479, map.getCameraPosition().target.getLatitude(), 0);
        assertEquals(12, map.getCameraPosition().zoom, 0);

        ShadowToast.reset();
        // The camera moves to zoom 14 with zero duration, so the next check shows the button left
        // it there and only showed the message.
        map.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new com.mapbox.mapboxsdk.geometry.LatLng(1.4, 103.7)).zoom(14).build()), 0);
        activity.findViewById(R.id.main_current_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot get current location", ShadowToast.getTextOfLatestToast());
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void currentLocationButtonCentresOnTheLastLocation() {
        ShadowLocationManager locationManager = grantLocation(null);
        ActivityMap activity = start(new Intent()).get();
        // The fix is set only after start, so the button must read the location when it is
        // pressed.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(1.33, 103.9));

        activity.findViewById(R.id.main_current_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MapboxMap map = map(activity);
        assertEquals(1.33, map.getCameraPosition().target.getLatitude(), 0);
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void informationDialogClosesOnOkAndOpensAboutUs() {
        ActivityMap activity = start(new Intent()).get();

        activity.findViewById(R.id.fab_information).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button only closes the dialog, and the neutral one opens ActivityAboutUs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.fab_information).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAboutUs.class.getName(), started.getComponent().getClassName());

        // The About screen: a banner ad above the text with the version.
        ActivityAboutUs aboutUs = Robolectric.buildActivity(ActivityAboutUs.class, started).setup().get();
        // The About screen's banner container holds an AdView as its first child.
        assertTrue(((ViewGroup) aboutUs.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(((TextView) aboutUs.findViewById(R.id.text_about_us)).getText().toString().endsWith("Version 1.0.58 (58)"));
    }

    @Test
    public void shareButtonSharesTheAppThroughAChooser() {
        ActivityMap activity = start(new Intent()).get();

        activity.findViewById(R.id.fab_share).performClick();

        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the shared text contains
        // the package name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.jalvalia.sgbusarrival"));
    }

    @Test
    public void bannerIsPlacedThreeSecondsAfterStart() {
        ActivityMap activity = start(new Intent()).get();
        ViewGroup admobLayout = activity.findViewById(R.id.admob_layout);
        // No banner exists right after start. Running the looper 3 seconds further adds exactly
        // one AdView.
        assertEquals(0, admobLayout.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, admobLayout.getChildCount());
        assertTrue(admobLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void withoutPermissionItAsksAndAGrantStartsLocation() {
        // No grantLocation here, so start requests permission and leaves the location component
        // off.
        ActivityMap activity = start(new Intent()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(map(activity).getLocationComponent().isLocationComponentEnabled());

        grantLocation(location(1.31, 103.8));
        // Permission is granted before the result is delivered, so the location setup that follows
        // finds the fix at 1.31.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        MapboxMap map = map(activity);
        assertTrue(map.getLocationComponent().isLocationComponentEnabled());
        assertEquals(1.31, map.getLocationComponent().getLastKnownLocation().getLatitude(), 0);
    }

    @Test
    public void aRefusedPermissionSaysSoAndCloses() {
        ActivityMap activity = start(new Intent()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Denying both permissions shows "Permission not granted" and finishes the screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fusedUpdatesRunOnlyWhileResumed() {
        ShadowLocationManager locationManager = grantLocation(location(1.30, 103.85));
        ActivityController<ActivityMap> controller = start(new Intent());
        // Listener counts are compared relative to the resumed state: pause removes exactly one,
        // and resume restores it.
        int resumed = locationManager.getLocationUpdateListeners().size();

        controller.pause();
        assertEquals(resumed - 1, locationManager.getLocationUpdateListeners().size());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(resumed, locationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void startInstallsTheCrashHandlerThatHandsTheCrashOn() {
        final AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The default handler is process-wide. The original is restored in finally, so later tests
        // do not inherit this one.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // This lambda becomes the previous handler that UnCaughtException keeps and calls.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
        try {
            start(new Intent());
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof UnCaughtException);

            RuntimeException crash = new RuntimeException("crash");
            // The installed handler is called directly. It must pass the same throwable on to the
            // lambda.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
