package com.jalvalia.sgbusarrival;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The app's shared pieces: the server address, the bus and bus stop records, sharing the app and
 * placing the banner ad.
 */
public final class APIUtil {

    /**
     * Base address of the app's server scripts. The system property sgbusarrival.server points the
     * app at another server, such as the stand-in in stubs/server.
     */
    public final static String SERVER = System.getProperty("sgbusarrival.server", "https://www.busapp.example/projects/lta/");

    public static class DtoBus {
        public String busServiceNum;
        public String busOperator;
        public String busDirection;
        public String busCategory;
        public String busOriginCode;
        public String busDestinationCode;
        public String busAMpeakFreq;
        public String busAMoffpeakFreq;
        public String busPMpeakFreq;
        public String busPMoffpeakFreq;
        public String busLoopDesc;
    }

    public static class DtoBusStop {
        public String busStopNum;
        public String busStopName;
        public String busStopDesc;
        public double busStopLatitude;
        public double busStopLongitude;
    }

    /**
     * A click on the view shares the app's store link through a chooser.
     */
    public static void ShareApp(final Activity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                activity.startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }

    /**
     * Places one banner ad into the layout when executed.
     */
    public static class CreateAdmobProcessor {

        private final Activity activity;
        private final RelativeLayout layout;

        public CreateAdmobProcessor(Activity activity, RelativeLayout layout, int index, int delay) {
            this.activity = activity;
            this.layout = layout;
        }

        public void execute() {
            MyAdmobUtil.addOneAdmob(activity, layout);
        }
    }

}
