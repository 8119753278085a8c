/*
 * Device management menu with two buttons: one opens the device-linking screen, the other the
 * screen listing the user's devices. Both check network connectivity at tap time and show the
 * Wi-Fi prompt instead of navigating when offline. The toolbar carries the screen title and a back
 * arrow.
 */
package com.telrilio.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppUtils;

public class DeviceManagmentActivity extends AppCompatActivity {

    Button myDevicesButton;
    Button linkDeviceButton;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_managment_activity);

        String titletext = getResources().getString(R.string.devices_managment);

        myDevicesButton=(Button)findViewById(R.id.mydevicess);
        linkDeviceButton=(Button)findViewById(R.id.linkadevice);

        // Connectivity is checked on each tap rather than at creation, so a connection lost after
        // the screen opened is still caught.
        linkDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(DeviceManagmentActivity.this))
                {
                    Intent linkDevice = new Intent(DeviceManagmentActivity.this, LinkDeviceActivity.class);
                    startActivity(linkDevice);
                }
                else
                {
                    // Offline: no activity is started and this screen stays open behind the
                    // prompt.
                    AppUtils.showWifiFirstAccessDialog(DeviceManagmentActivity.this);
                }
            }
        });

        myDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkConnected(DeviceManagmentActivity.this))
                {
                    Intent profileIntent = new Intent(DeviceManagmentActivity.this, UserProfileShowDevices.class);
                    startActivity(profileIntent);
                }
                else
                {
                    AppUtils.showWifiFirstAccessDialog(DeviceManagmentActivity.this);
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        // The built-in title is hidden so that only the toolbar's TextView shows the text;
        // getSupportActionBar is non-null because setSupportActionBar ran first.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(titletext);

        // Set back button as navigation button within the toolbar.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        // If onBackPressed throws, finish closes the screen anyway.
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
    }

    /**
     * onStart and onStop only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
