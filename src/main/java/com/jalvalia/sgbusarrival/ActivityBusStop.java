/*
 * Shows one bus stop and the next arrival of each service there, loaded from the server after the
 * screen is built. The stop comes from the static dtoBusStop, which must be set before the screen
 * starts. onCreate fills the header, wires the list and then calls getBusArrival, whose reply
 * handler appends one row per service. busServiceNumList is kept in step with the adapter, so a
 * tapped row can open ActivityMap on that service's route.
 */
package com.jalvalia.sgbusarrival;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the bus stop that ActivityMap set in dtoBusStop and the arrival timing of each service
 * there. A tap on a service opens the map on its route.
 */
public class ActivityBusStop extends AppCompatActivity {

    /**
     * Set by the caller before this screen starts. onCreate reads it with no null check, so a null
     * value fails there.
     */
    public static APIUtil.DtoBusStop dtoBusStop;

    /**
     * Holds service numbers in row order. The click handler turns a list position back into a
     * service number with it.
     */
    private final ArrayList<String> busServiceNumList = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_stop);

        ((TextView) findViewById(R.id.bus_stop_text)).setText(
                "(" + dtoBusStop.busStopNum + ") " + dtoBusStop.busStopDesc + " - " + dtoBusStop.busStopName);

        // Starts empty. Rows arrive only when the server replies.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView arrivalListView = findViewById(R.id.bus_arrival_list);
        arrivalListView.setAdapter(adapter);
        arrivalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityBusStop.this, ActivityMap.class);
                // Position 1 in a list "Bus 10 …", "Bus 14 …" passes "14" as the service number.
                intent.putExtra(ActivityMap.BUS_SERVICE_NO, busServiceNumList.get(position));
                startActivity(intent);
            }
        });

        // Runs last, once the adapter and the click listener exist, so the reply always has a list
        // to fill.
        getBusArrival(dtoBusStop.busStopNum);
    }

    /**
     * Posts a form with action=GET_BUS_ARRIVAL and input set to {"bus_stop_no":"<code>"}. The
     * reply is handled asynchronously, and rows are appended, never cleared.
     */
    public void getBusArrival(String busStopNum) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bus_stop_no", busStopNum);
            ANRequest.PostRequestBuilder anRequestBuilder = AndroidNetworking.post(APIUtil.SERVER + "sg_bus_arrival_system.php");
            anRequestBuilder.addBodyParameter("action", "GET_BUS_ARRIVAL");
            anRequestBuilder.addBodyParameter("input", jsonObject.toString());
            anRequestBuilder.build().getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, String response) {
                    try {
                        // Only HTTP 200 is parsed. A 500 reply lists nothing, even when its body
                        // would parse.
                        if (okHttpResponse.code() == 200) {
                            JSONObject root = new JSONObject(response);
                            // Only status "0" fills the list. Status "1" leaves it empty.
                            if ("0".equalsIgnoreCase(root.getString("status"))) {
                                JSONArray array = root.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject arrival = array.getJSONObject(i);
                                    busServiceNumList.add(arrival.getString("busServiceNum"));
                                    // {"busServiceNum":"10","nextBus":"3"} becomes the row "Bus 10
                                    // - 3 min".
                                    adapter.add("Bus " + arrival.getString("busServiceNum") + " - " + arrival.getString("nextBus") + " min");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed body or a missing key ends the loop here. The exception is
                        // only printed.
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

}
