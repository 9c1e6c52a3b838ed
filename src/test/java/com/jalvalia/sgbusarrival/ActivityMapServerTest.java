/*
 * Drives ActivityMap against a local MockWebServer, with location granted but no last fix. The
 * tests cover search results for buses and stops, drawing a bus route in either direction behind
 * the switch, centring on a picked or tapped stop, and opening a stop's arrivals after a map tap.
 * Each reply is queued before the action that sends its request, and awaitMain runs the main
 * looper until the reply's effect shows.
 */
package com.jalvalia.sgbusarrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The map screen's actions that talk to the server, with replies from a local test server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMapServerTest {

    /**
     * A search result with isBus "false" is shown as a stop.
     */
    private static final String STOP = "{\"isBus\":\"false\",\"busStopNum\":\"01012\",\"busStopName\":\"Victoria St\","
            + "\"busStopDesc\":\"Hotel Grand\",\"busStopLatitude\":1.29684,\"busStopLongitude\":103.85253}";
    /**
     * A search result with isBus "true" is shown as a bus, labelled "Bus " plus its number.
     */
    private static final String BUS = "{\"isBus\":\"true\",\"busServiceNum\":\"10\",\"busOperator\":\"SBST\",\"busDirection\":\"1\","
            + "\"busCategory\":\"TRUNK\",\"busOriginCode\":\"01012\",\"busDestinationCode\":\"13011\",\"busAMpeakFreq\":\"8\","
            + "\"busAMoffpeakFreq\":\"10\",\"busPMpeakFreq\":\"9\",\"busPMoffpeakFreq\":\"12\",\"busLoopDesc\":\"\"}";
    /**
     * Routes are keyed by direction, each a list of "lat,lng" strings. Direction 1 starts at
     * latitude 1.29 and direction 2 at 1.31, so firstLatitude tells which one is drawn.
     */
    private static final String ROUTES = "{\"status\":\"0\",\"result\":{\"1\":{\"route\":[\"1.29,103.85\",\"1.30,103.84\"]},"
            + "\"2\":{\"route\":[\"1.31,103.83\",\"1.32,103.84\",\"1.33,103.85\"]}}}";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = ActivityMapTest.server();
        // Granting location up front keeps start from asking for permission. The null last
        // location means there is no fix to centre on.
        ActivityMapTest.grantLocation(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Decodes the form body, so assertions can compare readable JSON.
     */
    private String nextRequest() throws Exception {
        return URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
    }

    /**
     * The reply is queued before setQuery, because the text change itself sends the request.
     * Passing false changes the text without submitting it.
     */
    private ListView search(ActivityMap activity, String text, String reply) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"0\",\"result\":[" + reply + "]}"));
        ((SearchView) activity.findViewById(R.id.main_search_view)).setQuery(text, false);
        final ListView list = activity.findViewById(R.id.main_search_result_list);
        ActivityMapTest.awaitMain(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Reads the latitude of the first point of the first polyline on the map.
     */
    private static double firstLatitude(MapboxMap map) {
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        return points.get(0).getLatitude();
    }

    @Test
    public void searchListsBusesAndStopsAndAnEmptyTextEmptiesIt() throws Exception {
        ActivityMap activity = ActivityMapTest.start(new Intent()).get();

        ListView list = search(activity, "10", BUS + "," + STOP);

        // The search text is sent as search_string inside the input JSON.
        assertEquals("action=SEARCH_BUS_AND_BUS_STOP&input={\"search_string\":\"10\"}", nextRequest());
        assertEquals(2, list.getCount());
        assertEquals("Bus 10", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("(01012) Hotel Grand - Victoria St", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        ((SearchView) activity.findViewById(R.id.main_search_view)).setQuery("", false);
        assertEquals(0, list.getCount());
    }

    @Test
    public void pickingABusDrawsDirectionOneAndAStopMovesTheCameraThereAndHidesTheSwitch() throws Exception {
        ActivityMap activity = ActivityMapTest.start(new Intent()).get();
        final MapboxMap map = ActivityMapTest.map(activity);
        Switch mapSwitch = activity.findViewById(R.id.map_switch);

        ListView buses = search(activity, "10", BUS);
        server.enqueue(new MockResponse().setBody(ROUTES));
        shadowOf(buses).performItemClick(0);
        // The loading dialog shows while the route request is in flight and is gone once the line
        // is drawn.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // This consumes the search request, so the next call returns the route request.
        nextRequest();
        assertEquals("action=RETRIEVE_BUS_COORDINATES&input={\"service_no\":\"10\"}", nextRequest());
        ActivityMapTest.awaitMain(() -> map.getPolylines().size() == 1);
        assertFalse(loading.isShowing());
        // Picking a bus draws direction 1 first.
        assertEquals(1.29, firstLatitude(map), 0);
        assertEquals(View.VISIBLE, mapSwitch.getVisibility());
        // The switch is left on, so the next check shows that picking a stop hides it anyway.
        mapSwitch.setChecked(true);

        ListView list = search(activity, "Victoria", STOP);
        shadowOf(list).performItemClick(0);
        // The camera goes to the stop's own latitude at zoom 17.
        assertEquals(1.29684, map.getCameraPosition().target.getLatitude(), 0);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, mapSwitch.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aOneDirectionRouteIsDrawnWithTheSwitchHidden() throws Exception {
        // A null direction 1 route leaves only direction 2 to draw, and the switch stays hidden.
        server.enqueue(new MockResponse().setBody(
                "{\"status\":\"0\",\"result\":{\"1\":{\"route\":null},\"2\":{\"route\":[\"1.31,103.83\",\"1.32,103.84\"]}}}"));
        // A BUS_SERVICE_NO extra makes start fetch that service's route at once, so the reply is
        // queued before starting.
        ActivityMap activity = ActivityMapTest.start(new Intent().putExtra(ActivityMap.BUS_SERVICE_NO, "100")).get();
        final MapboxMap map = ActivityMapTest.map(activity);

        ActivityMapTest.awaitMain(() -> map.getPolylines().size() == 1);
        assertEquals(1.31, firstLatitude(map), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.map_switch).getVisibility());
    }

    @Test
    public void theSwitchDrawsEitherDirectionAndResumeRedrawsIt() throws Exception {
        server.enqueue(new MockResponse().setBody(ROUTES));
        ActivityController<ActivityMap> controller = ActivityMapTest.start(new Intent().putExtra(ActivityMap.BUS_SERVICE_NO, "10"));
        final MapboxMap map = ActivityMapTest.map(controller.get());
        assertEquals("action=RETRIEVE_BUS_COORDINATES&input={\"service_no\":\"10\"}", nextRequest());
        ActivityMapTest.awaitMain(() -> map.getPolylines().size() == 1);
        Switch mapSwitch = controller.get().findViewById(R.id.map_switch);

        // Switching on replaces the line rather than adding one. The camera ends at 1.32, midway
        // along direction 2's span from 1.31 to 1.33.
        mapSwitch.setChecked(true);
        assertEquals(1, map.getPolylines().size());
        assertEquals(1.31, firstLatitude(map), 0);
        assertEquals(1.32, map.getCameraPosition().target.getLatitude(), 1e-9);
        mapSwitch.setChecked(false);
        assertEquals(1.29, firstLatitude(map), 0);

        mapSwitch.setChecked(true);
        // The map is cleared so that the redraw after resume is visible. The resumed screen draws
        // the direction the switch selects, here direction 2.
        map.clear();
        controller.pause().resume();
        assertEquals(1.31, firstLatitude(map), 0);
    }

    @Test
    public void aTapOnAStopOpensItsArrivalsAndAnotherStatusChangesNothing() throws Exception {
        ActivityMap activity = ActivityMapTest.start(new Intent()).get();
        final MapboxMap map = ActivityMapTest.map(activity);
        // This is cleared so the test can tell whether a tap set a stop.
        ActivityBusStop.dtoBusStop = null;

        server.enqueue(new MockResponse().setBody("{\"status\":\"1\"}"));
        // A map tap posts GET_BUS_STOP with the tapped coordinates; 103.80 is sent as 103.8.
        map.performClick(new LatLng(1.35, 103.80));
        assertEquals("action=GET_BUS_STOP&input={\"latitude\":1.35,\"longitude\":103.8}", nextRequest());
        // A status "1" reply should change nothing, so the test only waits long enough for it to
        // arrive and be handled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ActivityBusStop.dtoBusStop);

        server.enqueue(new MockResponse().setBody("{\"status\":\"0\",\"result\":" + STOP + "}"));
        map.performClick(new LatLng(1.2969, 103.8526));
        ActivityMapTest.awaitMain(() -> ActivityBusStop.dtoBusStop != null);
        assertEquals("01012", ActivityBusStop.dtoBusStop.busStopNum);
        assertEquals(ActivityBusStop.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The camera centres on the tapped point (1.2969), not on the stop's own latitude
        // (1.29684).
        assertEquals(1.2969, map.getCameraPosition().target.getLatitude(), 0);
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }
}
