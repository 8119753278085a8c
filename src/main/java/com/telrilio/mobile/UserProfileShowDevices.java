/*
 * Lists owned devices on screen, first from the local OwnedDevicesStore cache and then from the
 * server. onCreate shows the cached rows, starts GetConnectedDevicesTask and registers this
 * activity as its listener. onResult parses the server JSON, replaces the cache and rebuilds the
 * list, or shows a dialog chosen by status code. Tapping a row opens UserProfileReleaseDevice for
 * result code 4000. onActivityResult then reloads the rows or passes result 210 up and closes.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppUtils;
import com.telrilio.database.OwnedDevicesStore;
import com.telrilio.mobile.home.adapters.DeviceListAdapter;
import com.telrilio.servercalls.GetConnectedDevicesTask;
import com.telrilio.servercalls.RefreshListener;

import model.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileShowDevices extends AppCompatActivity implements RefreshListener {

    /**
     * The devices list is the one handed to DeviceListAdapter. The item click handler reads it by
     * position, so it must stay in step with what the adapter shows.
     */
    DeviceListAdapter adapter;
    ListView listView;
    ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    ImageView loadingIcon;
    TextView titleView;

    /**
     * Clears the old list first, then replaces the field with a fresh list from the store and
     * builds a new adapter around it.
     */
    void loadDevices(){
        devices.clear();

        OwnedDevicesStore movieAdapter = new OwnedDevicesStore(UserProfileShowDevices.this);
        movieAdapter.open();
        devices = movieAdapter.getOwnedDevices();
        movieAdapter.close();

        listView = (ListView) findViewById(R.id.list_devices);
        adapter = new DeviceListAdapter(this,devices);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores any tag other than GetConnectedDevicesTask.label. The loading icon is hidden for
     * every status, and any exception during parsing is logged and leaves the list as it was.
     */
    @Override
    public void onResult(String tag, int status, String result) {


        if(tag.equals(GetConnectedDevicesTask.label)) {
            try {
                loadingIcon.setVisibility(View.GONE);

                // Status 200 with an empty body changes nothing. 401 redirects to registration,
                // 203 restarts to the splash screen, 105 offers a retry dialog, 400 and 500 report
                // a server issue, and any other code reports no connection.
                if (status == 200) {
                    if (!result.equals("")) {

                        Log.v("123", "123333");

                        JSONObject jsonObjectMsg = new JSONObject(result);
                        // Expects a body shaped as {"status": ..., "msg": {"owned_devices":
                        // [...]}}. A null or missing status skips the update. A missing msg throws
                        // and is caught below.
                        if (!jsonObjectMsg.isNull("status")) {

                            if(!jsonObjectMsg.getJSONObject("msg").isNull("owned_devices")) {
                                Log.v("123", "l1");

                                JSONArray deviceJSONArray = jsonObjectMsg.getJSONObject("msg").getJSONArray("owned_devices");

                                Log.v("123", "l2");

                                OwnedDevicesStore signInAdapter = new OwnedDevicesStore(UserProfileShowDevices.this);
                                signInAdapter.open();

                                // Clearing first makes the server list replace the cache rather
                                // than merge with it.
                                signInAdapter.clearOwnedDevices();

                                for (int i = 0; i < deviceJSONArray.length(); i++) {
                                    JSONObject temJsonObject = deviceJSONArray.getJSONObject(i);

                                    DeviceInfo device = new DeviceInfo();
                                    // Each device needs all six keys. getString throws on a
                                    // missing one, which jumps to the catch block.
                                    device.deviceId = temJsonObject.getString("device_id");
                                    device.deviceType = temJsonObject.getString("device_type");
                                    device.deviceOs = temJsonObject.getString("device_os");
                                    device.deviceOsVersion = temJsonObject.getString("device_osversion");
                                    device.deviceAppVersion = temJsonObject.getString("device_appversion");
                                    device.activeDevice = temJsonObject.getString("active_device");

                                    Log.v("active_device", "" + temJsonObject.getString("active_device"));
                                    signInAdapter.replaceOwnedDevice(device);
                                    Log.v("123", "l4");
                                }
                                signInAdapter.close();
                                // Reloads from the store rather than from the parsed objects, so
                                // the screen shows exactly what was saved.
                                loadDevices();
                            }
                        }
                    }
                }
                else if(status == 401){
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                }
                else  if (status == 203){
                    AppUtils.restartToSplash(this);
                }
                else if (status == 105){
                    showErrorDialog(this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));
                }
                else if (status == 400 || status == 500){
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }
                else {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception ex) {
                Log.v("Exception profile", ex.getMessage());
            }
        }
    }

    /**
     * The OK button finishes the activity. Retry dismisses the dialog and runs
     * GetConnectedDevicesTask again, whose result comes back through onResult. The back key can
     * cancel the dialog, but touching outside it cannot.
     */
    @SuppressLint("InflateParams")
    public void showErrorDialog(final Activity activity, String cat, String des){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.server_issue_retry, null);
        builder.setView(customView);

        TextView textView = customView.findViewById(R.id.icon_type_description);
        TextView nameTextView = customView.findViewById(R.id.name);

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final Button okButton = (Button) customView.findViewById(R.id.confirmed);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });

        final Button retryButton = (Button) customView.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new GetConnectedDevicesTask(UserProfileShowDevices.this, UserProfileShowDevices.this).execute();
            }
        });

        // The strings are concatenated with "", so a null argument appears as the text "null".
        textView.setText(cat+"");
        nameTextView.setText(""+des);
    }


    /**
     * Request code 4000 comes from the row click. Result 200 reloads rows from the store. Result
     * 210 passes the same code and the original intent to this activity's caller and then
     * finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("resultCode", ""+resultCode);
        if(requestCode==4000){

            if(resultCode==200){
                devices.clear();
                OwnedDevicesStore movieAdapter = new OwnedDevicesStore(UserProfileShowDevices.this);
                movieAdapter.open();
                ArrayList<DeviceInfo> list = movieAdapter.getOwnedDevices();
                // Fills the same list object that was handed to DeviceListAdapter, instead of
                // reassigning the field, and then notifies the adapter.
                for(int i = 0; i<list.size();i++){
                    devices.add(list.get(i));
                }
                Log.v("devices", ""+devices.size());
                movieAdapter.close();
                adapter.notifyDataSetChanged();
            }

            if(resultCode==210){
                setResult(210, getIntent());
                finish();
            }

        }
    }

    /**
     * Shows the cached devices right away, then shows the loading icon and starts the server task.
     * onResult later hides the icon and refreshes the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_show_devices);

        // Toolbar settings configuration
        String title = getResources().getString(R.string.mydevices);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(title);
        // Sets the icon button that will return the user to the previous activity.

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));

        // Onclick actions to add to the back button icon to go previous.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If the back navigation throws, the activity simply finishes.
                    onBackPressed();
                } catch (Exception ex) {
                    finish();
                    Log.v("Toolbar EX", "" + ex.getMessage());
                }
            }
        });


        OwnedDevicesStore movieAdapter = new OwnedDevicesStore(UserProfileShowDevices.this);
        movieAdapter.open();
        devices = movieAdapter.getOwnedDevices();
        movieAdapter.close();

        listView = (ListView) findViewById(R.id.list_devices);
        adapter = new DeviceListAdapter(this,devices);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(UserProfileShowDevices.this, UserProfileReleaseDevice.class);
                Bundle bundle = new Bundle();
                // The position indexes the current devices list, and only that row's device_id is
                // passed to the release screen.
                bundle.putString("device_id", devices.get(position).deviceId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4000);
            }
        });

        loadingIcon  = (ImageView) findViewById(R.id.executing);
        // Raised above the list so the animation is not hidden behind the rows.
        loadingIcon.bringToFront();

        try {

            // Fourteen frames at 200 ms each give a 2.8-second loop that repeats. If any drawable
            // is not a BitmapDrawable, the cast throws and the icon stays without animation.
            BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
            BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
            BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
            BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
            BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
            BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
            BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
            BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
            BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
            BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
            BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
            BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
            BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
            BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);


            AnimationDrawable animation = new AnimationDrawable();

            animation.addFrame(frame1, 200);
            animation.addFrame(frame2, 200);
            animation.addFrame(frame3, 200);
            animation.addFrame(frame4, 200);
            animation.addFrame(frame5, 200);
            animation.addFrame(frame6, 200);
            animation.addFrame(frame7, 200);
            animation.addFrame(frame8, 200);
            animation.addFrame(frame9, 200);
            animation.addFrame(frame10, 200);
            animation.addFrame(frame11, 200);
            animation.addFrame(frame12, 200);
            animation.addFrame(frame13, 200);
            animation.addFrame(frame14, 200);
            animation.setOneShot(false);

            loadingIcon.setBackground(animation);

            // start the animation!
            animation.start();
        }
        catch (Exception fe){
            Log.e("Error: Anim", fe.getMessage());
        }

        // Shown here and hidden only in onResult, when the task reports back.
        loadingIcon.setVisibility(View.VISIBLE);
        new GetConnectedDevicesTask(UserProfileShowDevices.this, UserProfileShowDevices.this).execute();

    }

    /**
     * onStart and onStop only call the superclass.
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
