/*
 * Drives ActivityBusStop against a local MockWebServer. It checks the request it sends, the header
 * and rows built from a status "0" reply, and the service number a row tap passes to ActivityMap.
 * It also checks that a non-"0" status or an HTTP error leaves the list empty. setUp fills the
 * static dtoBusStop before each activity is built, because onCreate reads it at once.
 */
package com.jalvalia.sgbusarrival;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBusStopTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity exists, because onCreate sends its request
        // immediately.
        server = ActivityMapTest.server();
        APIUtil.DtoBusStop stop = new APIUtil.DtoBusStop();
        stop.busStopNum = "01012";
        stop.busStopName = "Victoria St";
        stop.busStopDesc = "Hotel Grand";
        // This must be assigned before building the activity; onCreate reads it with no null
        // check.
        ActivityBusStop.dtoBusStop = stop;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsTheStopAndItsArrivalsAndATapOpensTheRoute() throws Exception {
        // The reply is queued before the activity is built, so the first request gets it.
        server.enqueue(new MockResponse().setBody(
                "{\"status\":\"0\",\"result\":[{\"busServiceNum\":\"10\",\"nextBus\":\"3\"},{\"busServiceNum\":\"14\",\"nextBus\":\"7\"}]}"));
        ActivityBusStop activity = Robolectric.buildActivity(ActivityBusStop.class).setup().get();
        final ListView list = activity.findViewById(R.id.bus_arrival_list);

        // This waits up to 5 seconds. On a timeout it returns null, and the next line then fails.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/sg_bus_arrival_system.php", request.getPath());
        // The form-encoded body is input={"bus_stop_no":"01012"} after action=GET_BUS_ARRIVAL.
        assertEquals("action=GET_BUS_ARRIVAL&input=%7B%22bus_stop_no%22%3A%2201012%22%7D", request.getBody().readUtf8());
        // The reply is handled off the test thread and reaches the list through the main looper.
        // awaitMain keeps idling that looper until both rows are there.
        ActivityMapTest.awaitMain(() -> list.getCount() == 2);
        assertEquals("(01012) Hotel Grand - Victoria St", ((TextView) activity.findViewById(R.id.bus_stop_text)).getText().toString());
        assertEquals("Bus 10 - 3 min", list.getItemAtPosition(0));

        // Row 1 holds the second arrival, so the started intent must carry "14".
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMap.class.getName(), started.getComponent().getClassName());
        assertEquals("14", started.getStringExtra(ActivityMap.BUS_SERVICE_NO));
    }

    @Test
    public void aReplyWithAnotherStatusOrAnErrorCodeListsNothing() throws Exception {
        // Replies are served in order: the first activity gets status "1", and the second gets
        // HTTP 500 with a status "0" body.
        server.enqueue(new MockResponse().setBody("{\"status\":\"1\",\"result\":[{\"busServiceNum\":\"10\",\"nextBus\":\"3\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody(
                "{\"status\":\"0\",\"result\":[{\"busServiceNum\":\"10\",\"nextBus\":\"3\"}]}"));
        for (int i = 0; i < 2; i++) {
            ActivityBusStop activity = Robolectric.buildActivity(ActivityBusStop.class).setup().get();
            server.takeRequest(5, TimeUnit.SECONDS);
            // Nothing visible should change, so there is no condition to wait on. The sleep gives
            // the reply time to arrive before the looper is idled and the empty list is checked.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((ListView) activity.findViewById(R.id.bus_arrival_list)).getCount());
        }
    }
}
