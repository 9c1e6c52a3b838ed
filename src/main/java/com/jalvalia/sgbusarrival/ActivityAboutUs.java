/*
 * Shows the about screen: it loads the layout, attaches a banner ad into its container, then fills
 * one TextView with a fixed block of text.
 */
package com.jalvalia.sgbusarrival;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityAboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Runs after setContentView, because the banner container is found in the inflated layout.
        MyAdmobUtil.addOneAdmob(this, findViewById(R.id.banner_container));

        // Lines are separated with newline characters inside a single string.
        String text =
                "We build this App in our free time to be use by anyone\n\n\n\n" +
                "We thank you for any support\n\n" +
                "Hope you find our App useful\n\n\n\n";
        text += "Email : support@mail.example\n\n";
        text += "Website : www.app.example\n\n\n";
        text += "Version 1.0.58 (58)";
        ((TextView)findViewById(R.id.text_about_us)).setText(text);

    }

}
