/*
 * Lets the user pick a streaming bitrate of "auto", "low" or "high", stored as that string under
 * the bitrate key in the shared app preferences. onCreate reads the saved value, wires the three
 * buttons and marks the current choice by showing one of three check images. Each button stores
 * its value with a synchronous commit and then closes the screen. When no recognised value is
 * stored, the screen writes "auto" right away, so opening it leaves one of the three values saved.
 */
package com.telrilio.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;

public class BitrateSelectionActivity extends AppCompatActivity {

    Button autoBitrateButton;
    Button lowBitrateButton;
    Button highBitrateButton;

    Button extraButtonOne;
    Button extraButtonTwo;
    Button extraButtonThree;
    Button extraButtonFour;
    Button extraButtonFive;
    Button extraButtonSix;


    ImageView autoImage;
    ImageView lowImage;
    ImageView highImage;

    ImageView extraImageOne;
    ImageView extraImageTwo;
    ImageView extraImageThree;
    ImageView extraImageFour;
    ImageView extraImageFive;
    ImageView extraImageSix;

    /**
     * Holds the latest choice made on this screen; it stays empty until a button or the default
     * branch sets it.
     */
    String selectedBitrate = "";


    // My Preferences
    SharedPreferences preferences;
    String extraTextOne;
    String extraTextTwo;
    String bitrate;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bitrate_selection_activity);

        String titletext = getResources().getString(R.string.select_bitrate);

        // Initialize private sharedreferences
        preferences = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // Returns an empty string when the key is missing, which leads to the default branch at
        // the end of onCreate.
        bitrate = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");

        // Buttons
        autoBitrateButton = (Button) findViewById(R.id.auto_bitrate);
        lowBitrateButton = (Button) findViewById(R.id.low_button);
        highBitrateButton = (Button) findViewById(R.id.high_button);

        // ImageViews
        autoImage = (ImageView) findViewById(R.id.auto_image);
        lowImage = (ImageView) findViewById(R.id.low_image);
        highImage = (ImageView) findViewById(R.id.high_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the built-in title is hidden so that only the toolbar's own TextView shows the text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(titletext);

        // Set back button as navigation button within the toolbar.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        // If onBackPressed throws, finish closes the screen instead, so the back arrow still
        // leaves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception ex) {
                    finish();
                    Log.v("Toolbar EX", "" + ex.getMessage());
                }
            }
        });


        // AutoBitrateButton
        autoBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing auto stores "auto", shows only the auto check image and closes the
                // screen.
                selectedBitrate = "auto";

                // Save the selected bitrate
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfig.BITRATE_PREF_KEY, selectedBitrate);
                // commit writes synchronously and returns once the value is stored, so the choice
                // is persisted before finish runs.
                editor.commit();

                autoImage.setVisibility(View.VISIBLE);
                lowImage.setVisibility(View.GONE);
                highImage.setVisibility(View.GONE);

                finish();
            }
        });

        // LowBitrateButton
        lowBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the auto button, with the value "low".
                selectedBitrate = "low";

                // Save the selected bitrate
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfig.BITRATE_PREF_KEY, selectedBitrate);
                editor.commit();

                autoImage.setVisibility(View.GONE);
                lowImage.setVisibility(View.VISIBLE);
                highImage.setVisibility(View.GONE);

                finish();
            }
        });

        // HighBitrateButton
        highBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the auto button, with the value "high".
                selectedBitrate = "high";

                // Save the selected bitrate
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfig.BITRATE_PREF_KEY, selectedBitrate);
                editor.commit();

                autoImage.setVisibility(View.GONE);
                lowImage.setVisibility(View.GONE);
                highImage.setVisibility(View.VISIBLE);

                finish();
            }
        });


        // Set image visibility based on storage status
        if (bitrate.equals("auto")) {
            autoImage.setVisibility(View.VISIBLE);
            lowImage.setVisibility(View.GONE);
            highImage.setVisibility(View.GONE);
        } else if (bitrate.equals("low")) {
            autoImage.setVisibility(View.GONE);
            lowImage.setVisibility(View.VISIBLE);
            highImage.setVisibility(View.GONE);
        } else if (bitrate.equals("high")) {
            autoImage.setVisibility(View.GONE);
            lowImage.setVisibility(View.GONE);
            highImage.setVisibility(View.VISIBLE);
        }
        // Default to auto bitrate
        else {
            // Missing or unknown value: "auto" is saved at once, so opening and leaving the screen
            // without a tap still leaves a valid bitrate stored.
            selectedBitrate = "auto";

            // Save the selected bitrate
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppConfig.BITRATE_PREF_KEY, selectedBitrate);
            editor.commit();

            autoImage.setVisibility(View.VISIBLE);
            lowImage.setVisibility(View.GONE);
            highImage.setVisibility(View.GONE);
        }

    }


}
