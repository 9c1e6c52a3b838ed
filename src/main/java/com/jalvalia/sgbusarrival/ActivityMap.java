/*
 * Shows a bounded vector map screen for finding buses and bus stops. Device position comes from
 * the fused location client and from the map's own location engine, both polling every 1000 ms
 * while the screen is in use. A search view posts each query to the server and lists the bus
 * services and stops it returns. Picking a stop moves the camera to it. Picking a service fetches
 * that service's route for two directions, draws one as a polyline and lets a switch choose the
 * other. Tapping the map asks the server for a bus stop at that point and opens ActivityBusStop.
 * myMapboxMap is set only once the map is ready, and singleBusRouteObject holds the last route so
 * the switch and onResume can redraw it.
 */
package com.jalvalia.sgbusarrival;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for the location client, the search view, permissions and map
 * events. The camera-idle and map-click callbacks are attached in onMapReady, the query listener
 * in onCreate, and the connection callbacks in buildGoogleApiClient.
 */
public class ActivityMap extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, PermissionsListener, MapboxMap.OnCameraMoveStartedListener, MapboxMap.OnCameraMoveListener, MapboxMap.OnCameraIdleListener, MapboxMap.OnMarkerClickListener, MapboxMap.OnMapClickListener {

    private MapView mapView;
    /**
     * Null until onMapReady runs; every drawing and camera method below uses it.
     */
    private MapboxMap myMapboxMap;
    private PermissionsManager permissionsManager;
    /**
     * Created in initLocationEngine only after location permission is granted, so it stays null
     * otherwise; onDestroy checks for that.
     */
    private LocationEngine locationEngine;

    private APIIntDB db;


    /**
     * Intent extra key. When the starting intent carries a service number under it, onMapReady
     * draws that route instead of centring on the device.
     */
    public static String BUS_SERVICE_NO="BUS_SERVICE_NO";

    /**
     * Null until the first onResume builds it; onResume uses that null to choose between building
     * the client and requesting updates directly.
     */
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Style URL loaded in onMapReady; the location component is enabled only after this style
     * finishes loading.
     */
    private String vibrant_city = "https://maps-json.onemap.sg/Default.json";
    /**
     * One-shot flag read by onCameraIdle: when true, the next idle camera selects selectedMarker
     * and clears the flag.
     */
    private boolean showSelectInfoWindow = false;
    private Marker selectedMarker =null;


    private SearchView mSearchView;
    private ResultAdapter adapter;
    private ListView addressListView;

    /**
     * Last route result from the server, keyed "1" and "2" for the two directions. Stays null
     * until the first successful route response, so getBusRouteCoordinate returns null for it
     * before then.
     */
    private JSONObject singleBusRouteObject;

    /**
     * Shared by the map's location engine and the fused location request: 1000 ms between fixes.
     */
    private long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * Equal to the interval (1000 × 1 = 1000 ms), so fixes are delivered without batching.
     */
    private long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 1;

    /**
     * Passed to the location engine for both updates and the one-off last location, and removed
     * from it in onDestroy.
     */
    private MainActivityLocationCallback callback = new MainActivityLocationCallback(this);


    /**
     * Registered by requestLocationUpdates and removed in onPause, so it only runs while the
     * activity is resumed.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Loops over every location in the batch but forwards the batch's last location each
            // time, so a batch of three fixes calls onLocationChanged three times with the same
            // position.
            for (Location location : locationResult.getLocations()) {
                System.out.println("!!!!!!!!!!!!Location: " + location.getLatitude() + " " + location.getLongitude());
                onLocationChanged(locationResult.getLastLocation());
            }
        }
    };




    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        System.out.println("!!!!!!!!!!!!!!onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("!!!!!!!!!!!!!!onConnectionSuspended");
    }


    /**
     * Asks the fused client for its cached fix. mapStartUp is true only from onMapReady, false
     * from the current-location button; it matters only when no fix is available. Results arrive
     * asynchronously on the success or failure listener.
     */
    public void getLastLocation(final boolean mapStartUp) {
        System.out.println("!!!!!!!!!!!!!getLastLocation");
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            System.out.println("!!!!!!!!!!!!!onSuccess=" + location);
                            // A found fix recentres the camera on the device at zoom 17 over 2000
                            // ms.
                            if (location != null) {
                                onLocationChanged(location);
                                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

                                CameraPosition position = new CameraPosition.Builder()
                                        .target(point) // Sets the center of the map to location user
                                        .zoom(17)
                                        .build();
                                myMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
                            } else {
                                // A null fix happens when the device has no recent location; the
                                // user always gets a short toast.
                                Toast.makeText(ActivityMap.this,"Cannot get current location",Toast.LENGTH_SHORT).show();
                                // Only at startup does the camera fall back to a fixed point at
                                // zoom 12, so a button tap without a fix leaves the camera where
                                // it is.
                                if (mapStartUp) {
                                    LatLng sg = new LatLng(1.358479, 103.815201);
                                    CameraPosition position = new CameraPosition.Builder()
                                            .target(sg)
                                            .zoom(12)
                                            .build();
                                    myMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failure of the lookup is only logged; the camera is not moved.
                            System.out.println("!!!!!!!!!!!!!Error trying to get last GPS location");
                            e.printStackTrace();
                        }
                    });
        }catch (SecurityException se){
            // Thrown when location permission is missing; the lookup is skipped.
            se.printStackTrace();
        }
    }

    /**
     * Both the fused-location callback and getLastLocation route positions here.
     */
    public void onLocationChanged(Location location) {
    }


    /**
     * Needs a fully loaded style, so it is called from onStyleLoaded and again from
     * onPermissionResult. With permission it activates the location component on that style, shows
     * it in compass tracking mode and starts initLocationEngine; without it, it requests
     * permission and the answer comes back through onRequestPermissionsResult and
     * onPermissionResult.
     */
    @SuppressWarnings( {"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
// Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            // Get an instance of the Map Component
            LocationComponent locationComponent = myMapboxMap.getLocationComponent();


            // Activate with Map Style
            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(this, loadedMapStyle)
                            .useDefaultLocationEngine(true)
                            .build()
            );

            // Enable to make Map Component visible
            // Set the Map Component render mode
            locationComponent.setLocationComponentEnabled(true);
            // The camera follows the device position and its compass bearing until the user moves
            // the map.
            locationComponent.setCameraMode(CameraMode.TRACKING_COMPASS);
            locationComponent.setRenderMode(RenderMode.COMPASS);


            initLocationEngine();
        } else {
            // onRequestPermissionsResult dereferences this field, so it must be assigned here
            // before the system returns the permission answer.
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    @SuppressWarnings( {"MissingPermission"})
    private void initLocationEngine() {
        // Picks the best engine available on the device, then asks for high-accuracy fixes every
        // 1000 ms.
        locationEngine = LocationEngineProvider.getBestLocationEngine(this);

        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

        // Updates are delivered on the main looper so the callback can touch the map directly.
        locationEngine.requestLocationUpdates(request, callback, getMainLooper());
        // Also delivers the cached fix to the same callback at once, so the location puck can
        // appear before the first periodic update.
        locationEngine.getLastLocation(callback);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the answer to PermissionsManager, which reports back through onExplanationNeeded
        // and onPermissionResult on this activity.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
        Toast.makeText(this, "Permission is require to use this feature", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // If the style has not loaded yet, nothing happens here; onStyleLoaded will call
            // enableLocationComponent once it has.
            if (myMapboxMap.getStyle() != null) {
                enableLocationComponent(myMapboxMap.getStyle());
            }
        } else {
            Toast.makeText(this, "Permission not granted", Toast.LENGTH_LONG).show();
            // Refusing location permission closes this screen.
            finish();
        }
    }

    /**
     * Steps run in this order: layout, helpers, buttons, a delayed ad, the map, the search list
     * and finally the direction switch. The map's callback and the network callbacks all fire
     * later on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        UnCaughtException.addUncaughtExceptionHandler(this);

        APIUtil.ShareApp(this,findViewById(R.id.fab_share));

        FloatingActionButton infoFloatingActionButton = findViewById(R.id.fab_information);
        infoFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Information dialog: Ok just dismisses it, About Us opens ActivityAboutUs.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMap.this);
                String message = "Click on the Bus Stop to view the bus arrival timing";
                builder.setMessage(message).setTitle("Information");
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.setNeutralButton("About Us",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(ActivityMap.this, ActivityAboutUs.class));
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        // A 3000 ms countdown with an empty onTick acts as a single delayed call: three seconds
        // after creation onFinish fills the ad layout.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                RelativeLayout admob_layout = findViewById(R.id.admob_layout);
                // The 0 and 3000 arguments are passed to APIUtil.CreateAdmobProcessor unchanged.
                APIUtil.CreateAdmobProcessor processor = new APIUtil.CreateAdmobProcessor(ActivityMap.this,admob_layout,0,3000);
                processor.execute();
            }
        }.start();


        db = new APIIntDB(this);

        mapView = findViewById(R.id.mapView);
        // The map view must get onCreate with the saved state before getMapAsync and before the
        // lifecycle forwarding in onStart, onPause and the rest.
        mapView.onCreate(savedInstanceState);



        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Recentres on the device without the startup fallback, so a missing fix only shows the
        // toast.
        Button mCurrentLocation = findViewById(R.id.main_current_location);
        mCurrentLocation.setVisibility(View.VISIBLE);
        mCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLastLocation(false);
            }
        });
        // Runs once the map is ready: sets myMapboxMap, configures the UI, loads the style,
        // restricts zoom and camera area, then either centres on the device or draws the route
        // named by the intent extra.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final MapboxMap mapboxMap) {
                myMapboxMap = mapboxMap;

                // Keeps the compass visible even when the map faces north, and turns off rotation
                // gestures.
                mapboxMap.getUiSettings().setCompassFadeFacingNorth(false);
                mapboxMap.getUiSettings().setCompassEnabled(true);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);

                // Style loading is asynchronous; enableLocationComponent runs only after it
                // completes.
                myMapboxMap.setStyle(new Style.Builder().fromUrl(vibrant_city), new Style.OnStyleLoaded() {
                    @SuppressWarnings({"MissingPermission"})
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        enableLocationComponent(style);
                    }
                });

                // Zoom is limited to 9 through 25.
                mapboxMap.setMinZoomPreference(9);
                mapboxMap.setMaxZoomPreference(25);
                // The camera target cannot leave the rectangle spanned by these two corners.
                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(1.485202,103.599976)) // Northwest
                        .include(new LatLng(1.129613,104.118393)) // Southeast
                        .build();
                mapboxMap.setLatLngBoundsForCameraTarget(latLngBounds);



                // No extra means the screen was opened normally, so the startup location lookup
                // with its fallback runs.
                String bus_service_no = getIntent().getStringExtra(ActivityMap.BUS_SERVICE_NO);
                if(bus_service_no==null) {
                    getLastLocation(true);
                }else{
                    getBusRouteFromServer(bus_service_no);
                }
                // Listeners are attached after the first camera action is started.
                mapboxMap.addOnCameraIdleListener(ActivityMap.this);
                mapboxMap.addOnMapClickListener(ActivityMap.this);
            }
        });


        adapter = new ResultAdapter(this);
        addressListView = findViewById(R.id.main_search_result_list);
        addressListView.setAdapter(adapter);

        // Rows are either bus stops or bus services. A stop hides the list, flies to the stop at
        // zoom 17 and hides the direction switch; a service loads and draws its route. Either way
        // the search view is reset afterwards.
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getAdapter().getItem(position);
                if(object instanceof APIUtil.DtoBusStop) {
                    APIUtil.DtoBusStop dtoBusStop = (APIUtil.DtoBusStop) object;
                    addressListView.setVisibility(View.GONE);
                    LatLng destinationLatLng = new LatLng();
                    destinationLatLng.setLatitude(dtoBusStop.busStopLatitude);
                    destinationLatLng.setLongitude(dtoBusStop.busStopLongitude);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(destinationLatLng)
                            .zoom(17)
                            .build();
                    myMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);

                    Switch mapSwitch = findViewById(R.id.map_switch);
                    mapSwitch.setVisibility(View.GONE);
                    mapSwitch.setChecked(false);
                }else{
                    // Anything that is not a stop is cast to DtoBus; getSearchResult fills the
                    // list with only these two types.
                    APIUtil.DtoBus dtoBus = (APIUtil.DtoBus)object;
                    getBusRouteFromServer(dtoBus.busServiceNum);
                }


                // Clears the query text without submitting it and drops focus from the search
                // view.
                mSearchView.setIconified(false);
                mSearchView.setFocusable(false);
                mSearchView.clearFocus();
                mSearchView.setQuery("", false);
            }
        });

        // The same reset as after a pick, so the screen starts with an empty, unfocused search
        // field.
        mSearchView = findViewById(R.id.main_search_view);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setIconified(false);
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();
        mSearchView.setQuery("", false);

        // Unchecked shows direction 1 and checked shows direction 2. Before any route is loaded
        // singleBusRouteObject is null, getBusRouteCoordinate returns null and drawBusRoute does
        // nothing. A hidden switch draws nothing, so resetting it after a stop is picked leaves the
        // camera on the stop.
        final Switch mapSwitch = findViewById(R.id.map_switch);
        mapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.getVisibility() != View.VISIBLE) return;
                if(isChecked){
                    JSONArray busRouteArray = getBusRouteCoordinate(singleBusRouteObject,2);
                    drawBusRoute(busRouteArray);
                }else{
                    JSONArray busRouteArray = getBusRouteCoordinate(singleBusRouteObject,1);
                    drawBusRoute(busRouteArray);
                }
            }
        });
    }


    /**
     * Shows a non-cancelable progress dialog and posts action RETRIEVE_BUS_COORDINATES with input
     * {"service_no": busServiceNo} to ltaDataScript.php at immediate priority. The response
     * handler stores the route, sets up the direction switch and draws one direction.
     */
    public void getBusRouteFromServer(String busServiceNo){
        try {
            final ProgressDialog dialog = new ProgressDialog(ActivityMap.this); // this = YourActivity
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
            dialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service_no",busServiceNo);
            ANRequest.PostRequestBuilder anRequestBuilder = AndroidNetworking.post(APIUtil.SERVER + "ltaDataScript.php");
            anRequestBuilder.addBodyParameter("action","RETRIEVE_BUS_COORDINATES");
            anRequestBuilder.addBodyParameter("input",jsonObject.toString());
            anRequestBuilder.setPriority(Priority.IMMEDIATE);
            anRequestBuilder.build().getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, String response) {
                    // The dialog is dismissed first on every response, even a non-200 one, and
                    // again in onError, so the non-cancelable dialog cannot stay on screen after
                    // the request ends.
                    dialog.dismiss();
                    addressListView.setVisibility(View.GONE);
                    try{
                        if(okHttpResponse.code() == 200) {
                            JSONObject root = new JSONObject(response);
                            // Replaced before drawing; the switch listener and onResume read this
                            // object later. If parsing throws before this line, the previous route
                            // stays stored.
                            singleBusRouteObject = root.getJSONObject("result");
                            JSONArray busRouteArray1 = getBusRouteCoordinate(singleBusRouteObject,1);
                            JSONArray busRouteArray2 = getBusRouteCoordinate(singleBusRouteObject,2);

                            Switch mapSwitch = findViewById(R.id.map_switch);
                            // The switch is offered only when both directions have points. Setting
                            // it unchecked while visible redraws direction 1 through the listener
                            // when it was checked before; when it was already unchecked, the
                            // listener does not fire.
                            if(busRouteArray1!=null && busRouteArray2!=null){
                                mapSwitch.setVisibility(View.VISIBLE);
                                mapSwitch.setChecked(false);
                            }else{
                                mapSwitch.setVisibility(View.GONE);
                            }

                            // Direction 1 is preferred; direction 2 is drawn only when direction 1
                            // has no points, and nothing is drawn when neither has.
                            if(busRouteArray1!=null){
                                drawBusRoute(busRouteArray1);
                            }else{
                                if(busRouteArray2!=null){
                                    drawBusRoute(busRouteArray2);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    dialog.dismiss();
                }
            });
        }catch(Exception e){

        }
    }



    /**
     * Each array entry is a "latitude,longitude" string. The method collects the points and their
     * extremes, clears the map, adds a width-4 polyline in the accent colour, and flies over 2000
     * ms to a box around the route. A null array does nothing.
     */
    public void drawBusRoute(JSONArray busRouteArray){
        if(busRouteArray!=null){
            try {
                List<LatLng> latLngList = new ArrayList<LatLng>();
                // Example: points "1.30,103.80" and "1.35,103.85" give a latitude range of
                // 1.30–1.35 and a longitude range of 103.80–103.85.
                double maxLatitude = 0;
                double maxLongitude = 0;
                double minLatitude = Double.MAX_VALUE;
                double minLongitude = Double.MAX_VALUE;
                // 0.0005 degrees is added on every side; with the example above the corners become
                // (1.3505, 103.7995) and (1.2995, 103.8505).
                double routePadding = 0.0005;
                for (int i = 0; i < busRouteArray.length(); i++) {
                    String latLngString = busRouteArray.getString(i);
                    // An entry without a comma or with a non-number throws before clear, so the
                    // catch leaves the old drawing untouched.
                    String[] latAndLon = latLngString.split(",");
                    double latitude = Double.parseDouble(latAndLon[0]);
                    double longtitude = Double.parseDouble(latAndLon[1]);
                    if(latitude>=maxLatitude)maxLatitude = latitude;
                    if(latitude<=minLatitude)minLatitude = latitude;
                    if(longtitude>=maxLongitude)maxLongitude = longtitude;
                    if(longtitude<=minLongitude)minLongitude = longtitude;
                    latLngList.add(new LatLng(latitude, longtitude));
                }
                // Removes every marker and polyline, including any previously drawn route, so only
                // one route is shown.
                myMapboxMap.clear();
                myMapboxMap.addPolyline(new PolylineOptions()
                        .addAll(latLngList)
                        .color(getResources().getColor(R.color.colorAccent))
                        .width(4)
                );

                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(maxLatitude + routePadding, minLongitude - routePadding)) // Northwest
                        .include(new LatLng(minLatitude - routePadding, maxLongitude + routePadding)) // Southeast
                        .build();
                // Adds 20 pixels of screen padding on top of the degree padding.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 20);
                myMapboxMap.animateCamera(cameraUpdate, 2000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the "route" array for direction 2, or direction 1 for any other value. Returns null
     * when the object is null, the direction key or "route" is missing, the route is the string or
     * JSON value "null", the array is empty, or any read throws. For example, given
     * {"1":{"route":["1.3,103.8"]},"2":{"route":[]}}, direction 1 returns a one-element array and
     * direction 2 returns null.
     */
    public JSONArray getBusRouteCoordinate(JSONObject busRouteObject,int direction){
        JSONArray busRouteArray = null;
        try{
            JSONObject directionObject = null;
            if(direction==2){
                directionObject = busRouteObject.getJSONObject("2");
            }else{
                directionObject = busRouteObject.getJSONObject("1");
            }
            if(directionObject.has("route")){
                String val = directionObject.getString("route");
                if(val == null || "null".equalsIgnoreCase(val)){

                }else{
                    busRouteArray = directionObject.getJSONArray("route");
                    if(busRouteArray.length() >0){

                    }else{
                        busRouteArray = null;
                    }
                }
            }
        }catch (Exception e){

        }
        return busRouteArray;
    }

    @Override
    public void onCameraMove() {



    }

    @Override
    public void onCameraIdle() {
        // The flag is cleared before selecting, so the marker is selected only on the first idle
        // after it is set.
        if(showSelectInfoWindow){
            showSelectInfoWindow = false;
            if(myMapboxMap!=null) {
                myMapboxMap.selectMarker(selectedMarker);
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 from onMapClick is not handled here; only the superclass sees results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the tapped latitude and longitude with action GET_BUS_STOP. Only a 200 response with
     * status "0" has any effect; other statuses and network errors leave the screen unchanged.
     * Returns true so the map treats the click as consumed.
     */
    @Override
    public boolean onMapClick(@NonNull final LatLng point) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", point.getLatitude());
            jsonObject.put("longitude", point.getLongitude());
            ANRequest.PostRequestBuilder anRequestBuilder = AndroidNetworking.post(APIUtil.SERVER + "sg_bus_arrival_system.php");
            anRequestBuilder.addBodyParameter("action", "GET_BUS_STOP");
            anRequestBuilder.addBodyParameter("input", jsonObject.toString());
            anRequestBuilder.build().getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, String response) {
                    try {
                        if (okHttpResponse.code() == 200) {
                            JSONObject root = new JSONObject(response);
                            if ("0".equalsIgnoreCase(root.getString("status"))) {
                                JSONObject result = root.getJSONObject("result");
                                APIUtil.DtoBusStop dtoBusStop = new APIUtil.DtoBusStop();
                                dtoBusStop.busStopNum = result.getString("busStopNum");
                                dtoBusStop.busStopName = result.getString("busStopName");
                                dtoBusStop.busStopDesc = result.getString("busStopDesc");
                                dtoBusStop.busStopLatitude = result.getDouble("busStopLatitude");
                                dtoBusStop.busStopLongitude = result.getDouble("busStopLongitude");
                                System.out.println(dtoBusStop.toString());
                                // The stop is passed to ActivityBusStop through its static field,
                                // not as an intent extra, so it must be set before the activity
                                // starts.
                                ActivityBusStop.dtoBusStop = dtoBusStop;
                                //open activity
                                Intent intent = new Intent(ActivityMap.this, ActivityBusStop.class);
                                startActivityForResultSafely(ActivityMap.this,intent, 10);

                                // Clears any drawn route and flies to the tapped point, not the
                                // stop's own coordinates, at zoom 17.
                                myMapboxMap.clear();
                                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

                                CameraPosition position = new CameraPosition.Builder()
                                        .target(latLng)
                                        .zoom(17)
                                        .build();
                                myMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {

                }
            });
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Logs the call, then starts the activity for a result unless the intent is null.
     */
    private static void startActivityForResultSafely(ActivityMap activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/jalvalia/sgbusarrival/ActivityMap;->startActivityForResult(Landroid/content/Intent;I)V");
        {
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        System.out.println(marker);
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    /**
     * Every change to the text sends a request. A response replaces the whole list only while its
     * query is still the text in the search view.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query clears the list without a request; the list view's visibility is left as
        // it was.
        if (query.isEmpty() && adapter != null) {
            adapter.setResultList(new ArrayList());
        } else {
            getSearchResult(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Same handling as a text change; returning true marks the submit as handled so the search
        // view takes no default action.
        if (query.isEmpty() && adapter != null) {
            adapter.setResultList(new ArrayList());
        } else {
            getSearchResult(query);
        }
        return true;
    }


    /**
     * Posts the text with action SEARCH_BUS_AND_BUS_STOP to sg_bus_arrival_system.php. Network
     * errors are ignored, so the list keeps its previous rows.
     */
    public void getSearchResult(final String searchString) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search_string", searchString);
            ANRequest.PostRequestBuilder anRequestBuilder = AndroidNetworking.post(APIUtil.SERVER + "sg_bus_arrival_system.php");
            anRequestBuilder.addBodyParameter("action", "SEARCH_BUS_AND_BUS_STOP");
            anRequestBuilder.addBodyParameter("input", jsonObject.toString());
            anRequestBuilder.build().getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {


                @Override
                public void onResponse(Response okHttpResponse, String response) {
                    try {
                        // A response is used only if its query still equals the current text.
                        // Typing "12" then "123" means a late answer for "12" is dropped, so stale
                        // results cannot overwrite newer ones.
                        if (okHttpResponse.code() == 200 && searchString.equals(mSearchView.getQuery().toString())) {
                            JSONObject root = new JSONObject(response);
                            if ("0".equalsIgnoreCase(root.getString("status"))) {
                                ArrayList<Object> busAndBusStopList = new ArrayList<Object>();
                                JSONArray array = root.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    // A missing field in any entry throws and drops the whole
                                    // response, leaving the previous list in place.
                                    JSONObject resultObject = array.getJSONObject(i);
                                    // "isBus" equal to "true" in any case gives a bus service; any
                                    // other value is read as a bus stop.
                                    if("true".equalsIgnoreCase(resultObject.getString("isBus"))){
                                        APIUtil.DtoBus dtoBus = new APIUtil.DtoBus();
                                        dtoBus.busServiceNum = resultObject.getString("busServiceNum");
                                        dtoBus.busOperator = resultObject.getString("busOperator");
                                        dtoBus.busDirection = resultObject.getString("busDirection");
                                        dtoBus.busCategory = resultObject.getString("busCategory");
                                        dtoBus.busOriginCode = resultObject.getString("busOriginCode");
                                        dtoBus.busDestinationCode = resultObject.getString("busDestinationCode");
                                        dtoBus.busAMpeakFreq = resultObject.getString("busAMpeakFreq");
                                        dtoBus.busAMoffpeakFreq = resultObject.getString("busAMoffpeakFreq");
                                        dtoBus.busPMpeakFreq = resultObject.getString("busPMpeakFreq");
                                        dtoBus.busPMoffpeakFreq = resultObject.getString("busPMoffpeakFreq");
                                        dtoBus.busLoopDesc = resultObject.getString("busLoopDesc");
                                        busAndBusStopList.add(dtoBus);
                                    }else{
                                        APIUtil.DtoBusStop dtoBusStop = new APIUtil.DtoBusStop();
                                        dtoBusStop.busStopNum = resultObject.getString("busStopNum");
                                        dtoBusStop.busStopName = resultObject.getString("busStopName");
                                        dtoBusStop.busStopDesc = resultObject.getString("busStopDesc");
                                        dtoBusStop.busStopLatitude = resultObject.getDouble("busStopLatitude");
                                        dtoBusStop.busStopLongitude = resultObject.getDouble("busStopLongitude");
                                        busAndBusStopList.add(dtoBusStop);
                                    }
                                }
                                adapter.setResultList(busAndBusStopList);
                                // The list is shown only when it has rows, so a query with no
                                // matches hides it.
                                if(busAndBusStopList.size()>0){
                                    addressListView.setVisibility(View.VISIBLE);
                                }else{
                                    addressListView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the client is still null, so it is built and connected, and
        // onConnected then starts updates. Later resumes restart them directly, since onPause
        // removed them.
        if (mGoogleApiClient != null && mFusedLocationClient != null) {
            requestLocationUpdates();
        } else {
            buildGoogleApiClient();
        }
        // Redraw the currently selected direction of the shown bus route
        Switch mapSwitch = findViewById(R.id.map_switch);
        // Redraws the direction the switch currently selects; with the switch hidden nothing is
        // redrawn.
        if (mapSwitch.getVisibility() == View.VISIBLE) {
            if (mapSwitch.isChecked()) {
                drawBusRoute(getBusRouteCoordinate(singleBusRouteObject, 2));
            } else {
                drawBusRoute(getBusRouteCoordinate(singleBusRouteObject, 1));
            }
        }
    }

    /**
     * Builds a client with the location API and this activity as both connection listeners, then
     * connects; onConnected follows asynchronously.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    /**
     * Builds a fresh high-accuracy request with a 1000 ms interval and fastest interval, delivered
     * to mLocationCallback on the calling thread's looper. Both callers, onResume and onConnected,
     * run on the main thread.
     */
    public void requestLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(DEFAULT_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(DEFAULT_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs each activity lifecycle call forwarded; this and the methods below do so.
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Fused updates stop while the activity is paused and are requested again in onResume.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * The client is disconnected and updates are removed before the map view is destroyed, so the
     * engine stops calling callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Null when permission was never granted, since initLocationEngine never ran.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        mapView.onDestroy();
    }




    /**
     * Receives fixes from the map's location engine and forwards them to the location component.
     * It reads the activity through a weak reference and does nothing once that reference returns
     * null.
     */
    private class MainActivityLocationCallback
            implements LocationEngineCallback<LocationEngineResult> {

        private final WeakReference<ActivityMap> activityWeakReference;

        MainActivityLocationCallback(ActivityMap activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location has changed.
         *
         * @param result the LocationEngineResult object which has the last known location within it.
         */
        @Override
        public void onSuccess(LocationEngineResult result) {
            ActivityMap activity = activityWeakReference.get();

            if (activity != null) {
                Location location = result.getLastLocation();

                // A result with no location is ignored.
                if (location == null) {
                    return;
                }


                // Pass the new location to the Maps SDK's LocationComponent
                if (activity.myMapboxMap != null && result.getLastLocation() != null) {
                    activity.myMapboxMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
                }
            }
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location can't be captured
         *
         * @param exception the exception message
         */
        @Override
        public void onFailure(@NonNull Exception exception) {
            ActivityMap activity = activityWeakReference.get();
            if (activity != null) {
                // Shows the engine's error message in a short toast.
                Toast.makeText(activity, exception.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Backs the search results list with a mix of DtoBus and DtoBusStop objects; getSearchResult
     * fills it and the item click listener reads it back by position.
     */
    public class ResultAdapter extends BaseAdapter {

        private final Context context;
        private ArrayList resultList;

        public ResultAdapter(Context context) {

            this.context = context;
            resultList = new ArrayList();

        }

        public void setResultList(ArrayList list) {

            // Copies the given list into a new one, so later changes to the caller's list do not
            // reach the adapter, then refreshes the list view.
            resultList = new ArrayList(list);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return resultList.size();
        }

        @Override
        public Object getItem(int position) {

            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for every call and sets its bold black text.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_view_search, parent, false);
            Object object = resultList.get(position);
            String addr = null;
            if(object instanceof APIUtil.DtoBusStop){
                APIUtil.DtoBusStop dtoBusStop = (APIUtil.DtoBusStop)object;
                 // For example, a stop numbered "123" with description "Opp Stn" and name "Main
                 // Rd" shows as "(123) Opp Stn - Main Rd".
                 addr = "(" + dtoBusStop.busStopNum + ") " + dtoBusStop.busStopDesc + " - " + dtoBusStop.busStopName;
            }else{
                APIUtil.DtoBus dtoBus = (APIUtil.DtoBus)object;
                // A bus service shows as "Bus " followed by its service number.
                addr = "Bus " + dtoBus.busServiceNum;
            }
            TextView resultTextView = rowView.findViewById(R.id.search_textView_result);
            resultTextView.setText(addr);
            resultTextView.setTextColor(Color.BLACK);
            resultTextView.setTypeface(Typeface.DEFAULT_BOLD);
            return rowView;
        }

    }


}
