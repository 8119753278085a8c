/*
 * Chat activity whose onCreate only inflates the chat layout; the connection settings are public
 * constants on the class.
 */
package com.telrilio.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrilio.mobile.home.adapters.BundleListAdapter;

import model.VodItem;

import java.util.ArrayList;

public class Chat extends AppCompatActivity {


    public static final String CONFERENCE_DOMAIN = "conference";
    public static final String SERVER_HOST = "203.0.113.10";
    public static final int SERVER_PORT = 5222;

    // Chat members
    ListView chatList;
    EditText messageInput;
    Button buttonOne;
    Button buttonTwo;

    // ListView Components
    BundleListAdapter chatAdapter;
    ArrayList<VodItem> messages = new ArrayList<VodItem>();

    LinearLayout chatContainer;
    LinearLayout inputContainer;

    // My Preferences
    SharedPreferences preferences;
    Bundle savedState;
    String extraTextOne = "";
    String extraTextTwo = "";
    String extraTextThree = "";
    String extraTextFour = "";
    String extraTextFive = "";

    Thread connectionThread;

    /**
     * A Handler created with no arguments binds to the looper of the creating thread, which for an
     * activity instance is the main thread.
     */
    private Handler messageHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is inflated; no view lookups happen, so the view fields stay null.
        setContentView(R.layout.activity_chat);

    }
}
