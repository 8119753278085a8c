package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telrilio.RadioPlayer.MyService;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.BundleDao;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.mobile.home.adapters.BundleAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.mobile.home.adapters.ServicesAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.ServerCallListener;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;

import model.BundleEntry;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServerCallListener so the purchase tasks can hand their replies to onResult, and
 * ExoPlayer.EventListener, whose callbacks here are empty except for logging in onPlayerError.
 */
public class RadioPlayerActivityNew extends AppCompatActivity implements ExoPlayer.EventListener, ServerCallListener {

    /**
     * Static handle used only in onDestroy, for unbindFromService, and in onResume, for resume;
     * both calls sit inside try blocks, so any exception they throw is only logged.
     */
    private static MyService exoPlayerManager;
    /**
     * Action of the local broadcasts that serviceActionReceiver listens for; the command itself
     * travels in the extra named Sericve_Action, spelled as it stands.
     */
    public static final String BROADCAST_CHANNEL_CAHNGES = "com.apli.mobile.Service.Broadcasr.Radio";
    /**
     * Static so the values outlast this activity instance; playChannel first copies them from
     * currentChannel and then reads them back from SharedPreferences, so after that call they hold
     * the saved values.
     */
    public static String channeltitle=" " ;
    public static String channeldetails=" " ;
    public static String channellogo ="";
    /**
     * Service id that the player was last started for; playChannel compares it with serviceId to
     * decide between restarting playback for a new channel and acting on the saved status of the
     * same channel. Being static, reopening the screen on the same channel does not count as a
     * change.
     */
    public static String playingserviceid = "";

    TextView toolbarTitle, serviceNameText;
    Bundle extras;
    int counter=0;
    /**
     * serviceId names the channel on screen; it is set from the intent extra, the next and
     * previous buttons, list taps and limit notices, and it is the key fillView uses to load
     * currentChannel and that purchases send to the server.
     */
    String serviceId="", subtitle="";
    String label;
    TextView nameText;
    RelativeLayout subPlayer;
    String channelUrl = "";
    ImageButton openChannelsButton, stopButton, previousButton, nextButton, startButton, playButton;
    ListView channelsList;
    LinearLayout channelsLayout;
    ImageView serviceImage, serviceImageBackground;
    TextView serviceIdText;
    TextView errorMessage;
    private Locale locale;
    SharedPreferences prefs ;
    String description="";
    /**
     * True while the channel list is shown; showChannels and hideChannels are the only places that
     * change it, and onBackPressed uses it to close the list before leaving the screen.
     */
    boolean channelsListVisible=false;
    /**
     * Filled from PlaylistStore by fillView using serviceId, so field edits made on it just before
     * fillView are replaced by the stored row.
     */
    Channel currentChannel=new Channel();

    /**
     * Position of the current channel in channels; next and previous wrap it around the ends, and
     * initPlaylist recomputes it each time the list is reloaded.
     */
    int currentIndex=0;
    boolean channelChanged=false;

    String lastChannelId="";
    ArrayList<String> channelNames = new ArrayList<String>();
    /**
     * Chooses how rows are coloured in the list adapter: while true, the row at currentIndex is
     * highlighted and its position copied into selectedPosition.
     */
    private Boolean highlightCurrent=true;
    private int selectedPosition;

    /**
     * Counts automatic restarts after a failed load; displayErrorMessage retries while it is 0 or
     * 1, shows the error dialog at 2 and does nothing above 2. User actions and onPause reset it
     * to 0.
     */
    int nbtries=0;
    /**
     * Guard set while displayErrorMessage is running, so a nested call made during that work
     * returns without acting.
     */
    boolean handlingError=false;
    AlertDialog errorDialog, serviceDialog, subscriptionDialog, bundleDialog, purchaseDialog;
    ImageView loadingIndicator;
    String fromShop;
    AnimationDrawable loadingAnimation;
    ArrayList<Channel> channels;

    ArrayAdapter<Channel> channelsAdapter;
    ServicesAdapter servicesAdapter;
    ServicePricesAdapter2 priceAdapter;
    BundleAdapter bundlesAdapter;
    ServicesPricesListViewAdapter bundlePricesAdapter;
    BundlePrice selectedBundlePrice;
    ServiceItem selectedServicePrice;
    /**
     * Set when the player reports LOADING and cleared on PLAYING, PAUSED or STOPPED; an IDLE
     * report while it is still set is treated as a failed load.
     */
    boolean pendingLoad=false;
    String fromBundle ="";
    LocalBroadcastManager broadcastManager;
    MenuItem watchNowItem;

    /**
     * Holds one of the PlaybackStatus_* strings and mirrors the value stored under
     * RADIO_PLAYER_STATUS_KEY; savePlaybackStatus writes it back.
     */
    String playbackStatus;

    String bundleId="";
    /**
     * Both price lists are cleared and refilled in place, so the adapter bound to a list and the
     * row click handler that indexes into it see the same items.
     */
    ArrayList<ServiceItem> servicePrices=new ArrayList<>();
    ArrayList<BundlePrice> bundlePrices=new ArrayList<>();

    /**
     * Reacts to each connectivity change: reloads the playlist, restores the current channel and
     * redraws it, then plays after a short delay when a network is up, or pauses and warns the
     * user when none is.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connMgr = null;
                connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); // Info about current network (or null)
                    // Runs first because it assigns channels and channelsAdapter, which
                    // notifyDataSetChanged and saveLastChannel below need.
                    initPlaylist();
                    // With no channel chosen, falls back to the last saved channel id that
                    // initPlaylist just read from preferences.
                    if(serviceId.equals("")) {
                        serviceId = lastChannelId;
                    }

                    PlaylistStore playlists = new PlaylistStore(RadioPlayerActivityNew.this);
                    playlists.open();
                    currentChannel = playlists.getPlaylistItem(serviceId);
                    playlists.close();
                    // Only an empty link is replaced; a link already taken from preferences in
                    // onCreate is kept.
                    if(channelUrl.equals("")){
                        channelUrl=currentChannel.url;
                    }
                    fillView();
                    channelsAdapter.notifyDataSetChanged();
                    saveLastChannel();
                    // isConnectedOrConnecting also accepts a network that is still being set up,
                    // so playback may be tried before the link is fully up.
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) // Check for current network
                    {
                        // A Handler built without a looper uses the current thread's looper, which
                        // for this receiver is the main thread; playChannel therefore runs on the
                        // UI thread 100 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Do something after 100ms
                                playChannel();
                            }
                        }, 100);

                    } else {
                        // With no network the loader is hidden, the service is told to pause and
                        // PAUSED is saved, so a later playChannel for the same channel reads
                        // PAUSED from preferences.
                        loadingIndicator.setVisibility(View.GONE);
                        playbackStatus ="PlaybackStatus_PAUSED";
                        pausePlayback();
                        savePlaybackStatus();
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                }


            } catch (Exception e) {
                Log.v("Wifi Broadcast", "" + e.getMessage());
            }
        }
    };

    /**
     * Handles the app's limit broadcasts registered under the action Action: the extra type
     * selects a service or a bundle notice and Notification_type selects which message to show.
     * Open service and subscription dialogs are closed first so a new one does not stack on an old
     * one.
     */
    private BroadcastReceiver limitReceiver = new BroadcastReceiver() {

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The saved language is applied again before any string is read, so the dialogs below
            // use the app's chosen locale.
            setLocale(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
            // Both extras are read without a null check, and a switch on a null String throws
            // NullPointerException, so senders must put type and, for the branches that switch on
            // it, Notification_type.
            final String type=intent.getExtras().getString("type");
            String Notification_type = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " "+ type);
            Log.v("Notification_type", " "+ Notification_type);
            if (serviceDialog!=null && serviceDialog.isShowing()) {
                serviceDialog.dismiss();
            }
            if (subscriptionDialog!=null && subscriptionDialog.isShowing()) {
                subscriptionDialog.dismiss();
            }
            switch(type){
                case "Service":
                    String notifiedServiceId=intent.getExtras().getString("serviceid");
                    // Acts only when the notice names the channel now on screen;
                    // channels.get(currentIndex) needs initPlaylist to have run.
                    if(channels.get(currentIndex).serviceId.equals(notifiedServiceId)){
                        serviceId=notifiedServiceId;
                        if (errorDialog!=null && errorDialog.isShowing()) {
                            loadingIndicator.setVisibility(View.GONE);
                            errorDialog.dismiss();
                        }
                        loadingIndicator.setVisibility(View.GONE);
                        // Type 0 shows the daily free-time message; type 1 offers the service's
                        // premium prices when there are any, and falls back to a plain limit
                        // message when the price table has none for serviceId.
                        switch (Notification_type){
                            case "0":
                                prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

                                AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));
                                break;
                            case "1":
                                ServicesPricesStore channels_serv = new ServicesPricesStore(RadioPlayerActivityNew.this);
                                channels_serv.open();
                                ArrayList<ServiceItem> list = channels_serv.getPremiumServicePrices(serviceId);
                                channels_serv.close();
                                if(list.size()>0)
                                    showServiceSubscriptionDialog();
                                else {
                                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                                    AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));

                                }
                                break;
                        }
                    }
                    break;
                case "Bundle":
                    // Kept on the field because showBundleSubscriptionDialog and the ApiAccess
                    // reply in onResult both read bundleId later.
                    bundleId=intent.getExtras().getString("bundleid");

                    BundleServiceDao bundleservice = new BundleServiceDao(RadioPlayerActivityNew.this);
                    bundleservice.open();
                    // A bundle notice matters only when the current channel belongs to that
                    // bundle; a null entry from the bundle-service table ends the handling with no
                    // dialog.
                    BundleEntry entry = bundleservice.findByBundleAndServiceId(bundleId, channels.get(currentIndex).serviceId);
                    bundleservice.close();
                    if (entry != null) {

                        if (errorDialog!=null && errorDialog.isShowing()) {
                            errorDialog.dismiss();
                        }
                        loadingIndicator.setVisibility(View.GONE);
                        switch (Notification_type){
                            case "0":
                                AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));
                                break;
                            case "1":
                                BundlePriceDao bundles = new BundlePriceDao(RadioPlayerActivityNew.this);
                                bundles.open();
                                ArrayList<BundlePrice> list = bundles.getAltPlanPrices(bundleId);
                                // A non-empty list of alternative plan prices opens the bundle
                                // dialog, which loads the same prices again for display.
                                if(list.size()>0) showBundleSubscriptionDialog();
                                else {
                                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                                    AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));

                                }
                                break;
                        }
                    }

                    break;
            }

        }

    };

    /**
     * Mirrors commands the player broadcasts locally: each known command sets the play button icon
     * and saves the matching PlaybackStatus_* value. Unknown commands are ignored.
     */
    private BroadcastReceiver serviceActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(BROADCAST_CHANNEL_CAHNGES)) {

                String  playlist = intent.getExtras().getString("Sericve_Action");
                if (!playlist.equals(null)) {
                    // ACTION_STOP also stops the service from this side; ACTION_PAUSE and
                    // ACTION_PLAY only change the icon and the saved status.
                    if (playlist.equals("ACTION_STOP")) {
                        stopPlayback();
                        playButton.setImageResource(R.drawable.play);
                        playbackStatus = "PlaybackStatus_STOPPED";
                        savePlaybackStatus();
                    } else if (playlist.equals("ACTION_PAUSE")) {
                        playButton.setImageResource(R.drawable.play);
                        playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else if (playlist.equals("ACTION_PLAY")) {
                        playButton.setImageResource(R.drawable.pause);
                        playbackStatus = "PlaybackStatus_PLAYING";
                        savePlaybackStatus();
                    }
                }

            }
        }
    };

    /**
     * Sets up preferences, layout, locale, intent extras, toolbar and views; nothing is played
     * here, because fillView and playChannel first run from onResume.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // channelUrl starts as the last saved link; the connectivity receiver replaces it only
        // when it is empty.
        channelUrl= prefs.getString(AppConfig.RADIO_LINK_KEY,"");
        setContentView(R.layout.activity_radio_player);
        setLocale(prefs.getString(AppConfig.LANGUAGES_KEY, ""));

        try {

            extras = getIntent().getExtras();

            if (extras != null) {
                // Bundle.getString returns null for a missing key, and serviceId is later used
                // with equals, so callers that pass extras are expected to include serviceid.
                serviceId = extras.getString("serviceid");
            }
            if (extras != null && extras.containsKey("from_radio_shop")) {
                fromShop = extras.getString("from_shop");
            }
            // bundleid is optional; when present it names the bundle that a later bundle dialog
            // and purchase use until a limit notice replaces it.
            if(extras!=null && extras.containsKey("bundleid")){

                bundleId=extras.getString("bundleid");
            }
            if(extras!=null && extras.containsKey("from_bundle")){
                fromBundle =extras.getString("from_bundle");
            }


            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // The default title is hidden; the layout carries its own title view, bound to
            // toolbarTitle.
            getSupportActionBar().setDisplayShowTitleEnabled(false);


            toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.ic_action_back));
            // The back arrow goes through onBackPressed so it first closes an open channel list;
            // if that throws, the screen is finished directly.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onBackPressed();

                    } catch (Exception e) {

                        finish();
                        Log.v("Toolbar EX", e.getMessage() + "");
                    }
                }
            });


            loadingIndicator = (ImageView) findViewById(R.id.executing);
            // The loading animation starts at once and stays until a status event or a button
            // handler hides it.
            AppUtils.startLoadingAnimation(this,loadingIndicator);
            startButton = (ImageButton) findViewById(R.id.starttheplay);
            stopButton = (ImageButton) findViewById(R.id.stop);
            previousButton = (ImageButton) findViewById(R.id.previeous);
            nextButton = (ImageButton) findViewById(R.id.forward);
            playButton = (ImageButton) findViewById(R.id.playTrigger);
            nameText = (TextView) findViewById(R.id.name);
            subPlayer = (RelativeLayout) findViewById(R.id.sub_player);
            // Raised above sibling views so the player controls stay on top of the artwork.
            subPlayer.bringToFront();

            openChannelsButton = (ImageButton) findViewById(R.id.open_channels);
            channelsList = (ListView) findViewById(R.id.sidemenulist_portrait);
            errorMessage=(TextView) findViewById(R.id.error_message);
            // Toggles the channel list, but only while a network is available; otherwise the
            // not-connected dialog is shown and the list stays as it is.
            openChannelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtils.isConnected(RadioPlayerActivityNew.this)) {
                        // Forces every row to rebind, so the highlighted row matches currentIndex
                        // before the list slides in.
                        channelsList.invalidateViews();
                        if (channelsListVisible == false) {
                            showChannels();
                        } else if (channelsListVisible == true) {
                            hideChannels();
                        }
                    }
                    else{
                        AppUtils.showNotConnected(RadioPlayerActivityNew.this);

                    }

                }
            });


            serviceImage = (ImageView)findViewById(R.id.serviceimage);
            serviceIdText = (TextView) findViewById(R.id.serviceid);
            serviceNameText = (TextView)findViewById(R.id.service_name);
            serviceImageBackground =(ImageView) findViewById(R.id.serviceimagebackground);
            channelsLayout = (LinearLayout) findViewById(R.id.layout_channels);


        } catch (Exception ex) {
            Log.v(RadioPlayerActivityNew.class.getName(), ex.getMessage());
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.radio_player_watchnowicon, menu);
        // Kept so other code can reach the watch-now menu item after the menu exists.
        watchNowItem = menu.findItem(R.id.watchnow);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            int id = item.getItemId();

            // Switches to the video player for the same channel: the radio service is stopped, the
            // video screen gets serviceid, and this screen finishes so back does not return to it.
            if (id == R.id.watchnow) {
                Intent intent = new Intent( this , MyService.class );
                // stopService only uses the intent to name the service to stop; the action string
                // is not delivered to the service.
                intent.setAction("PlaybackStatus_STOPPED");
                stopService( intent );
                Intent player_intent=new Intent(this,VideoPlayerEXOWatchNow.class);
                player_intent.putExtra("serviceid",serviceId);
                startActivity(player_intent);
                finish();
                return true;
            }

        }catch (Exception ex){
Log.v("onOptionsItemSelected ex",""+ex.getMessage());

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        Log.v("finish1", "1");
        super.finish();
    }

    /**
     * Slides the list in, makes it visible and scrolls to the current channel so it is in view;
     * setSelection jumps there and smoothScrollToPosition animates to it.
     */
    void showChannels(){

        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_up);
        channelsList.startAnimation(slideUp);
        channelsList.setVisibility(View.VISIBLE);
        channelsList.setSelection(currentIndex);
        channelsList.smoothScrollToPosition(currentIndex);

        channelsListVisible=true;
    }

    /**
     * Reloads currentChannel from PlaylistStore by serviceId, shows its id, name, logo and a
     * blurred copy of the logo, and binds every control button. Each call replaces the earlier
     * listeners, so only the most recent set is active.
     */
    void fillView(){
        try {

            errorMessage.setVisibility(View.GONE);

            PlaylistStore playlist = new PlaylistStore(this);
            playlist.open();
            // The stored row replaces currentChannel, so next and previous, which set its fields
            // before calling here, end up with whatever the store holds for the new serviceId.
            currentChannel=playlist.getPlaylistItem(serviceId);

            playlist.close();

            serviceIdText.setText(serviceId);
            serviceNameText.setText(currentChannel.serviceName);
            nameText.setText(currentChannel.serviceName);

            // The logo is loaded twice: once into the foreground image with the shared display
            // options, and once as a Bitmap for the blurred background.
            MainActivity.imageLoader.displayImage(currentChannel.logo, serviceImage, MainActivity.displayOptions);


            MainActivity.imageLoader.loadImage(currentChannel.logo, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {


                        // An empty URI skips the blur; radius 25 sets the blur strength and
                        // sampling 2 shrinks the bitmap by half before blurring.
                        if(!imageUri.equals("")) {
                            jp.wasabeef.blurry.Blurry.with(RadioPlayerActivityNew.this)
                                    .radius(25)
                                    .sampling(2)
                                    .from(loadedImage)
                                    .into(serviceImageBackground);
                        }
                    } catch (Exception ex) {
                        // When blurring fails, a solid background colour is set on the channel
                        // layout instead.
                        channelsLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivityNew.this, R.color.background_primary));

                        Log.v("FillView Ex", "" + ex.getMessage());
                    }
                }
            });

            // Toggles play and pause for the saved channel: if no title was ever saved nothing
            // happens; if the status is PLAYING the service is paused, otherwise playChannel
            // starts or resumes.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user press starts a fresh series of automatic retries.
                    nbtries=0;

                    channeldetails=prefs.getString(AppConfig.RADIO_SUBTITLE_KEY,"");
                    channeltitle=prefs.getString(AppConfig.RADIO_TITLE_KEY,"");
                    channellogo=prefs.getString(AppConfig.RADIO_LOGO_KEY,"");
                    channelUrl=prefs.getString(AppConfig.RADIO_LINK_KEY, "");
                    if(!channeltitle.equals("")) {
                        channeldetails = prefs.getString(AppConfig.RADIO_SUBTITLE_KEY, "");
                        channeltitle = prefs.getString(AppConfig.RADIO_TITLE_KEY, "");
                        channellogo = prefs.getString(AppConfig.RADIO_LOGO_KEY, "");
                        channelUrl = prefs.getString(AppConfig.RADIO_LINK_KEY, "");
                        nameText.setText(channeltitle);
                        // The literal comes first so a null playbackStatus takes the play branch
                        // instead of throwing.
                        if("PlaybackStatus_PLAYING".equals(playbackStatus)){
                            pausePlayback();
                            playButton.setImageResource(R.drawable.play);
                            playbackStatus ="PlaybackStatus_PAUSED";
                            loadingIndicator.setVisibility(View.GONE);
                            savePlaybackStatus();
                        }
                        else {
                            playButton.setImageResource(R.drawable.pause);
                            playChannel();
                        }
                    }
                }
            });

            // Stop tells the service to stop, resets retries and saves STOPPED, so a later play of
            // the same channel takes the STOPPED branch in playChannel.
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        loadingIndicator.setVisibility(View.GONE);
                        nbtries=0;
                        stopPlayback();
                        playbackStatus ="PlaybackStatus_STOPPED";
                        savePlaybackStatus();
                        playButton.setImageResource(R.drawable.play);
                    }catch (Exception ex){
                        Log.v("Exception stiop",""+ex.getMessage());
                    }

                }
            });

            // Moves to the next channel and wraps: with 5 channels, index 4 becomes 0. Any error
            // dialog is closed first, the new link is committed, and the screen, list highlight
            // and saved last channel are updated before playback starts.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorDialog!=null && errorDialog.isShowing()) {
                        loadingIndicator.setVisibility(View.GONE);
                        errorDialog.dismiss();                    }
                    nbtries=0;
                    channelChanged=true;

                    if(currentIndex+1<channels.size())currentIndex=currentIndex+1;
                    else currentIndex=0;


                    // commit writes synchronously, so the new link is stored before playChannel
                    // reads RADIO_LINK_KEY.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(AppConfig.RADIO_LINK_KEY, channels.get(currentIndex).url);
                    edit.commit();

                    // serviceId is what fillView and playChannel use; since it now differs from
                    // playingserviceid, playChannel restarts playback.
                    serviceId=channels.get(currentIndex).serviceId;

                    currentChannel.serviceId=serviceId;
                    currentChannel.logo=channels.get(currentIndex).logo;
                    currentChannel.serviceName=channels.get(currentIndex).serviceName;
                    if(channelsListVisible==true)hideChannels();
                    fillView();

                    channelsAdapter.notifyDataSetChanged();

                    saveLastChannel();
                    playChannel();

                }
            });

            // Moves to the previous channel and wraps: index 0 becomes channels.size()-1, e.g. 4
            // with 5 channels. With an empty list that is -1, and channels.get(-1) throws.
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorDialog!=null && errorDialog.isShowing()) {
                        loadingIndicator.setVisibility(View.GONE);
                        errorDialog.dismiss();
                    }
                    nbtries=0;
                    channelChanged=true;

                    if(currentIndex>0)currentIndex=currentIndex-1;
                    else if(currentIndex==0)currentIndex=channels.size()-1;


                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(AppConfig.RADIO_LINK_KEY, channels.get(currentIndex).url);
                    edit.commit();

                    serviceId=channels.get(currentIndex).serviceId;

                    currentChannel.serviceId=serviceId;
                    currentChannel.logo=channels.get(currentIndex).logo;
                    currentChannel.serviceName=channels.get(currentIndex).serviceName;
                    if(channelsListVisible==true)hideChannels();
                    fillView();

                    channelsAdapter.notifyDataSetChanged();

                    saveLastChannel();
                    playChannel();

                }
            });

            // The start button calls playChannel with no retry reset, so it follows the current
            // serviceId and saved status.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playChannel();

                }
            });

        } catch (Exception ex) {
            Log.v("FillView Ex",""+ex.getMessage());

        }

    }

    /**
     * Rebuilds channels from PlaylistStore and picks currentIndex: a row matching serviceId wins,
     * then one matching the last saved channel, then position 0. A new adapter and a new item
     * click listener are set on every call.
     */
    void initPlaylist(){
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains("lastchannelname"))
        {
            // Despite its key name, the saved value is a service id, written by saveLastChannel.
            lastChannelId= prefs.getString("lastchannelname","");
            Log.v("lastchannelname", lastChannelId+" "+currentIndex);

        }

        PlaylistStore tmpplaylists=new PlaylistStore(this);
        tmpplaylists.open();
         channels =tmpplaylists.getPlaylistItems();
        tmpplaylists.close();



        int currentPos=-1;
        int lastPos=-1;
        channelNames.clear();
        for(int i=0;i<channels.size();i++){
            channelNames.add(channels.get(i).serviceName);
            Log.v( "InitPlaylist",i + " -- "+channels.get(i).serviceName);
            // Because of else-if, a row that matches serviceId is not checked against
            // lastChannelId, and a later duplicate overwrites an earlier match. Example: serviceId
            // b, last c, channels a b c gives currentPos 1 and lastPos 2, so currentIndex becomes
            // 1.
            if(serviceId.equals(channels.get(i).serviceId)){
                currentPos=i;
            }
            else  if(lastChannelId.equals(channels.get(i).serviceId)){
                lastPos=i;
            }
        }
        if(currentPos!=-1){
            currentIndex=currentPos;
        }
        else if(lastPos!=-1){
            currentIndex=lastPos;
        }
        else {
            currentIndex=0;

        }
        // Each row is inflated fresh without reusing convertView; a channel whose retryCount is 1
        // or more gets the warning layout.
        channelsAdapter=new ArrayAdapter<Channel>(this, R.layout.playlistitem, channels) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = null;
                if(channels.get(position).retryCount<1)
                    v = getLayoutInflater().inflate(R.layout.playlistitem, null);
                else
                    v = getLayoutInflater().inflate(R.layout.playlistitem_warning, null);

                TextView tv = (TextView) v.findViewById(R.id.playlistitem);

                tv.setText(channels.get(position).serviceName);

                {
                    // Set the color of cell

                    if(highlightCurrent && position==currentIndex) {
                        selectedPosition=position;
                        tv.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivityNew.this, R.color.primary_light));
                        channelsList.invalidateViews();
                        return v;

                    }
                    else if(!highlightCurrent && position==selectedPosition) {

                        tv.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivityNew.this,R.color.blue));
                    }
                    channelsList.invalidateViews();

                }

                return v;
            }

        };

        channelsList.setAdapter(channelsAdapter);

        // Tapping a different channel closes any error dialog, resets retries, switches serviceId
        // and the static channel fields, redraws and plays. Tapping the current one only
        // refreshes, saves and closes the list.
        channelsList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(currentIndex!=position) {
                            if (errorDialog!=null && errorDialog.isShowing()) {
                                loadingIndicator.setVisibility(View.GONE);
                                errorDialog.dismiss();
                            }
                            nbtries=0;
                            currentIndex=position;
                            serviceId=channels.get(currentIndex).serviceId;
                            channeltitle=channels.get(currentIndex).serviceName;
                            channellogo =channels.get(currentIndex).logo;
                            channelUrl=channels.get(currentIndex).url;
                            fillView();
                            playChannel();
                        }
                        channelsAdapter.notifyDataSetChanged();
                        saveLastChannel();
                        hideChannels();
                    }
                });


        channelsList.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryLight));

    }

    /**
     * Stores the current channel's service id under lastchannelname with a synchronous commit;
     * initPlaylist and the connectivity receiver read it back. channels must be loaded and
     * currentIndex valid.
     */
    public void saveLastChannel(){
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lastchannelname", channels.get(currentIndex).serviceId);
        edit.commit();
        prefs.getString("lastchannelname","");

        Log.v("lastradiochannelname", lastChannelId+" "+currentIndex);

    }

    /**
     * First press closes an open channel list; otherwise the default back handling runs. The
     * loading indicator is hidden in both cases, and the retry counter is reset.
     */
    @Override
    public void onBackPressed() {
        nbtries=0;
        if(channelsListVisible==true){
            hideChannels();
        }
        else {

            super.onBackPressed();
        }
        loadingIndicator.setVisibility(View.GONE);
    }
    /**
     * Slides the list out, hides it and clears channelsListVisible, so the next toggle shows it
     * again.
     */
    void hideChannels(){

        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);

        channelsList.startAnimation(slideDown);
        channelsList.setVisibility(View.GONE);
        channelsListVisible=false;

    }

    /**
     * Applies a language code to the app resources so later getString calls use it; the code is
     * lower-cased first and passed to Locale as the language part.
     */
    public void setLocale(String ln){
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // setLocale on Configuration exists from API 17; older devices set the public locale field
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(ln.toLowerCase())); // API 17+ only.
        }
        // Use conf.locale = new Locale(ln) instead, if lower than API 17.
        else {
            conf.locale = new Locale(ln.toLowerCase());
        }
        // updateConfiguration changes the shared Resources in place, so it affects every later
        // string lookup in the process.
        res.updateConfiguration(conf, dm);

    }


    /**
     * Shows the error dialog after repeated failed loads and keeps it in errorDialog so the
     * navigation handlers, onPause and onDestroy can close it. Outside taps do not close it; the
     * user must pick next, retry or exit.
     */
    @SuppressLint("InflateParams")
    public void showErrorDialog(final Activity activity){


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.watchnow_display_error, null);

        builder.setView(view);
        final AlertDialog alertDialog=builder.create();
        errorDialog =alertDialog;
        errorDialog.setCanceledOnTouchOutside(false);

        errorDialog.show();
        final TextView description = (TextView) view.findViewById(R.id.icon_type_description);

        final  Button retry =(Button)view.findViewById(R.id.retry);
        final  Button next =(Button)view.findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
        next.setText(R.string.next);
        final  Button cancel =(Button)view.findViewById(R.id.cancel);
        retry.setText(R.string.retry);

        // set dialog message
        description.setText(R.string.something_goes_wrong);
        // Playback is stopped as soon as the dialog shows, before the user chooses.
        stopPlayback();
        // Next does the same as the next button: wrap currentIndex, commit the link, switch
        // serviceId, redraw, save the last channel and play.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                nbtries=0;
                channelChanged=true;
                if(currentIndex+1<channels.size())currentIndex=currentIndex+1;
                else currentIndex=0;


                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(AppConfig.RADIO_LINK_KEY, channels.get(currentIndex).url);
                edit.commit();


                serviceId=channels.get(currentIndex).serviceId;

                currentChannel.serviceId=serviceId;
                currentChannel.logo=channels.get(currentIndex).logo;
                currentChannel.serviceName=channels.get(currentIndex).serviceName;
                if(channelsListVisible==true)hideChannels();
                fillView();
                channelsAdapter.notifyDataSetChanged();

                saveLastChannel();

                playChannel();
            }
        });
        // Retry saves STOPPED before calling playChannel, so for the same channel playChannel
        // reads STOPPED from preferences and sends a fresh start.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                nbtries=0;

                try{

                    stopPlayback();
                    playbackStatus="PlaybackStatus_STOPPED";
                    savePlaybackStatus();
                }catch (Exception ex){
                    Log.v("exx",""+ex.getMessage());

                }

                playChannel();

            }
        });

        cancel.setText(R.string.options_exit);
        // Exit closes the dialog and finishes the activity passed in, which for callers here is
        // this screen.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                errorDialog.dismiss();
                activity.finish();

            }
        });

    }


    /**
     * Offers alternative plans for bundleId when connected: the bundle's services appear as a row
     * of logos and its prices as a list. A price tap either opens a confirmation dialog or sends
     * the ApiAccess purchase at once, depending on SETTING_ONE.
     */
    public void showBundleSubscriptionDialog(){

        if(AppUtils.isConnected(this)) {

            if (subscriptionDialog!=null && subscriptionDialog.isShowing()) {
                subscriptionDialog.dismiss();            }
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
            View blowUpView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);

            dialogBuilder.setView(blowUpView);
            final android.app.AlertDialog alertDialog=dialogBuilder.create();
            bundleDialog =alertDialog;
            bundleDialog.setCanceledOnTouchOutside(true);
            bundleDialog.show();



            ServicesDao serv=new ServicesDao(this);
            serv.open();
            ArrayList<ServiceInfo> list=serv.getServicesOfBundle(bundleId);

            final Button subscription =(Button)blowUpView.findViewById(R.id.subscription);
            final Button packagebtn =(Button)blowUpView.findViewById(R.id.package_btn);
            // Only the subscription tab is used, so the package button and its layouts are hidden.
            packagebtn.setVisibility(View.GONE);

            final View subscriptionview=blowUpView.findViewById(R.id.subscription_view);
            final View packageview=(View)blowUpView.findViewById(R.id.package_view);
            final LinearLayout packagelayout =(LinearLayout)blowUpView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout subscriptionlayout=(LinearLayout)blowUpView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout packageslayout=(LinearLayout)blowUpView.findViewById(R.id.packages_linearlayout);

            TextView y =(TextView)blowUpView.findViewById(R.id.get_text);
            //noinspection ConstantConditions
            y.setText(getResources().getString(R.string.you_get));
            packageslayout.setVisibility(View.GONE);
            packagelayout.setVisibility(View.GONE);
            subscriptionlayout.setVisibility(View.VISIBLE);

            subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
            subscription.setTextColor(ContextCompat.getColor(this, R.color.white));
            packagebtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
            subscriptionview.setVisibility(View.VISIBLE);
            packageview.setVisibility(View.GONE);
            packageview.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));


            TextView title=(TextView)blowUpView.findViewById(R.id.dialogtitle);
            title.setText(getResources().getString(R.string.watchnow_limit_reached));

            serv.close();

            TextView buyinbundle=(TextView) blowUpView.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            ListView listview=(ListView)blowUpView.findViewById(R.id.priceslist);


            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) blowUpView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);

            LinearLayout myGallery=(LinearLayout)blowUpView.findViewById(R.id.gallery);
            // Clears the gallery before filling it, so showing the dialog again does not add a
            // second set of logos.
            myGallery.removeAllViewsInLayout();
            try {
                // Gallery items here have no click listener; they only show which services the
                // bundle holds.
                for (int i = 0; i < list.size(); i++) {


                    final View myImageView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    final TextView id = (TextView) myImageView.findViewById(R.id.bundleid);
                    id.setText(list.get(i).id);
                    TextView name = (TextView) myImageView.findViewById(R.id.bundlename);
                    name.setText(list.get(i).name);
                    final String text = list.get(i).name;
                    Log.v("services.get(i).name", "" + list.get(i).name);
                    ImageView logo = (ImageView) myImageView.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.displayImage(list.get(i).logo, logo, MainActivity.displayOptions);


// Add ImageView to LinearLayout
                    myGallery.addView(myImageView);

                }

            }catch (Exception ex){

                Log.v("ppppppp Exception",""+ex.getMessage());

            }


            BundlePriceDao bundlesprice_serv = new BundlePriceDao(this);
            bundlesprice_serv.open();
            // The plan prices are copied into bundlePrices in place, and the click handler below
            // indexes that same list by position.
            ArrayList<BundlePrice> listprice = bundlesprice_serv.getAltPlanPrices(bundleId);
            bundlePrices.clear();
            bundlePrices.addAll(listprice);

            bundlesprice_serv.close();

            bundlePricesAdapter = new ServicesPricesListViewAdapter(this, bundlePrices, false);
            listview.setAdapter(bundlePricesAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // The plan dialog closes first; the confirmation or the server call
                        // follows.
                        bundleDialog.dismiss();

                        // Kept on the field because onResult reads its balance when it logs the
                        // purchase.
                        selectedBundlePrice =bundlePrices.get(position);


                        BundleDao bundles_serv = new BundleDao(RadioPlayerActivityNew.this);
                        bundles_serv.open();
                        BundleInfo bundle = bundles_serv.getBundle(bundleId);

                        bundles_serv.close();
                        // SETTING_ONE equal to 1 adds a confirmation dialog with price and
                        // duration before buying; otherwise the purchase is sent straight away.
                        if(AppConfig.SETTING_ONE.equals("1")){

                            SharedPreferences mgr = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                            final AlertDialog.Builder p_c_Builder = new AlertDialog.Builder(RadioPlayerActivityNew.this);
                            View confirmation_view = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            p_c_Builder.setView(confirmation_view);
                            final AlertDialog d_p_confirmation = p_c_Builder.create();
                            d_p_confirmation.setCanceledOnTouchOutside(true);
                            d_p_confirmation.show();

                            TextView description = (TextView) confirmation_view.findViewById(R.id.icon_type_description);
                            TextView name1 = (TextView) confirmation_view.findViewById(R.id.name);
                            description.setText(getResources().getString(R.string.ServiceName)+" "+bundle.name+".");

                            name1.setText(R.string.watchnow_limit_reached);
                            TextView currancy_balance = (TextView) confirmation_view.findViewById(R.id.titlee);
                            TextView price_txt = (TextView) confirmation_view.findViewById(R.id.titleee);
                            TextView currancy_txt = (TextView) confirmation_view.findViewById(R.id.titleeee);
                            final TextView duration = (TextView) confirmation_view.findViewById(R.id.duration);
                            TextView access_once = (TextView) confirmation_view.findViewById(R.id.access_once);
                            access_once.setText(getResources().getString(R.string.access_once));
                            TextView balance = (TextView) confirmation_view.findViewById(R.id.balance);
                            TextView warning = (TextView) confirmation_view.findViewById(R.id.warning);
                            RelativeLayout autorenewlayout = (RelativeLayout) confirmation_view.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenewtext = (TextView) confirmation_view.findViewById(R.id.autorenew_label);
                            final SwitchCompat autorenewcheckbox = (SwitchCompat) confirmation_view.findViewById(R.id.switch1);
                            // The auto-renew row is hidden, so the switch stays at whatever state
                            // the layout gives it, and that state decides is_renew.
                            autorenewlayout.setVisibility(View.GONE);

                            // STATUS_ON equal to 1 hides the balance line; any other value shows
                            // it.
                            if (AppConfig.STATUS_ON.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }

                            Button cancel = (Button) confirmation_view.findViewById(R.id.cancel);
                            Button confirmed = (Button) confirmation_view.findViewById(R.id.confirmed);
                            Button recharge = (Button) confirmation_view.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // disconnectTime is taken as seconds: 5400 gives hours 1.5, hourstxt
                            // 1.5 (rounded to one decimal via Math.round(hours*10)/10.0) and
                            // minutestxt 90. A non-numeric value throws NumberFormatException,
                            // which the surrounding catch logs.
                            float disconnectSeconds = Float.parseFloat(selectedBundlePrice.disconnectTime);
                            float hours = disconnectSeconds / 3600;

                            String hourstxt;

                            hourstxt = String.valueOf(Math.round(hours * 10) / 10.0);
                            Log.v("Service disconnect_time", "" + hourstxt);

                            String minutestxt = String.valueOf(Math.round(disconnectSeconds / 60));


                            // duration is divided by 24, giving days. Example: 36 gives 1.5, so
                            // integervalue is 1 (the value minus its fractional part from % 1) and
                            // the leftover 0.5 times 24 gives 12, formatted with no decimals as
                            // num.
                            float a_duration = Float.parseFloat(selectedBundlePrice.duration) / 24;
                            BigDecimal bigDecimal = new BigDecimal(a_duration);


                            int integervalue = (int) (a_duration - (a_duration % 1));
                            String integerStr = String.valueOf(integervalue);
                            float a_duration_fraction = a_duration - integervalue;
                            a_duration_fraction = a_duration_fraction * 24;
                            String num = String.format("%.0f", a_duration_fraction);

                            currancy_balance.setText(getResources().getString(R.string.userbalance) + " ");

                            price_txt.setText(selectedBundlePrice.balance + " " + getResources().getString(R.string.currency));

                            currancy_txt.setText(" " + getResources().getString(R.string.one_time_access));
                            currancy_txt.setVisibility(View.GONE);


                            final android.app.AlertDialog dialogmo = d_p_confirmation;
                            // With no disconnect time the label comes from duration: 0 means
                            // permanent access, and otherwise the whole part and leftover hours
                            // are shown, e.g. 36 gives 1 days 12 hours.
                            if (selectedBundlePrice.disconnectTime.equals("0")) {
                                if (a_duration == 0) {

                                    duration.setText(
                                            getResources().getString(R.string.additional_disconnect_time)
                                                    + " " + getResources().getString(R.string.permanent_access));

                                } else if (a_duration < 1) {
                                    duration.setText(
                                            getResources().getString(R.string.additional_disconnect_time)
                                                    + " " + integerStr + " " + getResources().getString(R.string.hours));


                                } else if (a_duration >= 1) {
                                    if (a_duration_fraction > 0) {
                                        duration.setText(
                                                getResources().getString(R.string.additional_disconnect_time)
                                                        + " " + integerStr
                                                        + " " + getResources().getString(R.string.days)
                                                        + " " + num
                                                        + " " + getResources().getString(R.string.hours));


                                    } else {
                                        duration.setText(
                                                getResources().getString(R.string.additional_disconnect_time)
                                                        + " " + integerStr
                                                        + " " + getResources().getString(R.string.hours));


                                    }
                                }

                            } else {


                                // With a disconnect time set the label uses it alone: under one
                                // hour it shows minutes, e.g. 1800 seconds gives 30 minutes, and
                                // from one hour up it shows hours, e.g. 5400 seconds gives 1.5
                                // hours.
                                if (selectedBundlePrice.duration.equals("0")) {
                                    if (hours < 1) {
                                        duration.setText(
                                                getResources().getString(R.string.additional_disconnect_time) + " "
                                                        + minutestxt + " " + getResources().getString(R.string.minutes));
                                    } else {
                                        duration.setText(
                                                getResources().getString(R.string.additional_disconnect_time) + " "
                                                        + hourstxt + " " + getResources().getString(R.string.hours));
                                    }
                                } else {

                                    if (hours < 1) {
                                        duration.setText(
                                                getResources().getString(R.string.additional_disconnect_time) + " "
                                                        + minutestxt + " " + getResources().getString(R.string.minutes));
                                    } else {
                                        duration.setText(
                                                getResources().getString(R.string.additional_disconnect_time) + " "
                                                        + hourstxt + " " + getResources().getString(R.string.hours));
                                    }

                                }
                            }
                            access_once.setVisibility(View.GONE);


                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogmo.dismiss();
                                }
                            });

                            // Confirm closes the dialog, turns the switch into is_renew 1 or 0,
                            // and starts the bundle purchase.
                            confirmed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogmo.dismiss();
                                    String autorenew = "0";
                                    if (autorenewcheckbox.isChecked()) {
                                        autorenew = "1";
                                    } else {
                                        autorenew = "0";
                                    }


                                    ApiAccess servicebalance = new ApiAccess(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this);

                                    // The parameters are passed as name/value pairs. This path
                                    // adds is_renew, and the path without confirmation leaves it
                                    // out. The result comes back through onServerResponse under
                                    // ApiAccess.REQUEST_NAME.
                                    servicebalance.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", selectedBundlePrice.balance}, new String[]{"duration", selectedBundlePrice.duration}, new String[]{"disconnect_time", selectedBundlePrice.disconnectTime}, new String[]{"is_renew", autorenew});
                                }
                            });
                        }
                        else {

                            // Without confirmation the purchase is sent as soon as a price row is
                            // tapped.
                            ApiAccess servicebalance =new ApiAccess(RadioPlayerActivityNew.this,RadioPlayerActivityNew.this);

                            servicebalance.execute(new String[]{"bundle_id",bundleId},new String[]{"balance",selectedBundlePrice.balance},new String[]{"duration",selectedBundlePrice.duration},new String[]{"disconnect_time",selectedBundlePrice.disconnectTime});

                        }

                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }});

        }
        else {

            // With no network no dialog is built and the not-connected message is shown.
            AppUtils.showNotConnected(this);

        }
    }


    /**
     * Offers premium prices for serviceId and lists bundles that contain the service; a bundle
     * tile opens its detail screen and finishes this one, while a price row buys the service
     * through MakeServicePurchaseLinkCall. Unlike the bundle dialog, no connectivity check is made
     * first.
     */
    void showServiceSubscriptionDialog(){

        if (serviceDialog!=null && serviceDialog.isShowing()) {
            serviceDialog.dismiss();
        }
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        View blowUpView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);

        dialogBuilder.setView(blowUpView);
        final android.app.AlertDialog alertDialog=dialogBuilder.create();
        serviceDialog =alertDialog;
        serviceDialog.setCanceledOnTouchOutside(true);
        serviceDialog.show();

        ArrayList<ServiceInfo> list = new ArrayList<>();
        ArrayList<ServiceInfo> servicestmp= new ArrayList<>();

        ServicesPricesStore channel_serv = new ServicesPricesStore(this);
        channel_serv.open();
        // The premium prices are copied into servicePrices in place, and both priceAdapter and the
        // row click handler use that list.
        ArrayList<ServiceItem> listprice = channel_serv.getPremiumServicePrices(serviceId);

        servicePrices.clear();
        servicePrices.addAll(listprice);
        channel_serv.close();

        final Button subscription =(Button)blowUpView.findViewById(R.id.subscription);
        final Button packagebtn =(Button)blowUpView.findViewById(R.id.package_btn);
        packagebtn.setVisibility(View.GONE);

        final View subscriptionview=blowUpView.findViewById(R.id.subscription_view);
        final View packageview=(View) blowUpView.findViewById(R.id.package_view);
        final LinearLayout packagelayout =(LinearLayout)blowUpView.findViewById(R.id.package_btn_linearlayout);
        final LinearLayout subscriptionlayout=(LinearLayout)blowUpView.findViewById(R.id.subscription_linearlayout);
        final LinearLayout packageslayout=(LinearLayout)blowUpView.findViewById(R.id.packages_linearlayout);

        TextView y =(TextView)blowUpView.findViewById(R.id.get_text);
        //noinspection ConstantConditions
        y.setText(getResources().getString(R.string.you_get));
        packageslayout.setVisibility(View.GONE);
        packagelayout.setVisibility(View.GONE);
        subscriptionlayout.setVisibility(View.VISIBLE);

        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(this, R.color.white));
        packagebtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
        subscriptionview.setVisibility(View.VISIBLE);
        packageview.setVisibility(View.GONE);
        packageview.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));


        ServicesDao serv=new ServicesDao(this);
        serv.open();
        // Looked up once, before the dialog is used, so the confirmation text can show the service
        // name.
        final ServiceInfo info =serv.getServiceById(serviceId);
        serv.close();

        TextView title=(TextView)blowUpView.findViewById(R.id.dialogtitle);
        title.setText(getResources().getString(R.string.watchnow_limit_reached));
        TextView buyinbundle=(TextView) blowUpView.findViewById(R.id.buyinbundle);
        ListView listview=(ListView)blowUpView.findViewById(R.id.priceslist);
        priceAdapter=new ServicePricesAdapter2(this,servicePrices,false);
        listview.setAdapter(priceAdapter);

        BundleDao bundless = new BundleDao(this);
        bundless.open();
        ArrayList<BundleInfo> list_bundles=bundless.getBundlesByServiceId(serviceId);
        // The buy-in-bundle label and gallery are shown only when at least one bundle contains
        // this service.
        if(list_bundles.size()>0) {
            buyinbundle.setVisibility(View.VISIBLE);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) blowUpView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);

            LinearLayout myGallery = (LinearLayout) blowUpView.findViewById(R.id.gallery);
            // Clears earlier tiles so repeated dialogs do not add duplicates.
            myGallery.removeAllViewsInLayout();
            for (int i = 0; i < list_bundles.size(); i++) {
                final View myImageView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                final TextView id = (TextView) myImageView.findViewById(R.id.bundleid);
                id.setText(list_bundles.get(i).id);
                TextView name = (TextView) myImageView.findViewById(R.id.bundlename);
                name.setText(list_bundles.get(i).name);
                ImageView logo = (ImageView) myImageView.findViewById(R.id.bundlebutton);

                MainActivity.imageLoader.displayImage(list_bundles.get(i).logo, logo, MainActivity.displayOptions);

// Add ImageView to LinearLayout
                myGallery.addView(myImageView);
                // Opens the bundle detail screen for the tapped tile and finishes this screen.
                myImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serviceDialog.isShowing()) {
                            serviceDialog.dismiss();
                        }


                        Bundle bundle = new Bundle();
                        // The bundle id is read back from the tile's own TextView, because the
                        // loop index i cannot be used inside the listener.
                        bundle.putString("bundleid", id.getText().toString());
                        Intent lp = new Intent(RadioPlayerActivityNew.this, ShopBundlesDetailsActivity.class);
                        lp.putExtras(bundle);

                        startActivity(lp);
                        finish();

                    }
                });

            }
        }
        else {
            buyinbundle.setVisibility(View.GONE);
        }

        bundless.close();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The price dialog closes before the confirmation or the server call starts.
                serviceDialog.dismiss();

                // Kept on the field because onResult reads its balance when logging a successful
                // purchase.
                selectedServicePrice = servicePrices.get(position);


                // As with bundles, SETTING_ONE equal to 1 puts a confirmation step before the
                // purchase call.
                if(AppConfig.SETTING_ONE.equals("1")){

                    SharedPreferences mgr = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    final android.app.AlertDialog.Builder p_c_Builder = new android.app.AlertDialog.Builder(RadioPlayerActivityNew.this);
                    View confirmation_view = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    p_c_Builder.setView(confirmation_view);
                    final android.app.AlertDialog d_p_confirmation = p_c_Builder.create();
                    d_p_confirmation.setCanceledOnTouchOutside(true);
                    d_p_confirmation.show();

                    TextView description = (TextView) confirmation_view.findViewById(R.id.icon_type_description);
                    TextView name = (TextView) confirmation_view.findViewById(R.id.name);
                    description.setText(getResources().getString(R.string.ServiceName)+" "+info.name+".");

                    name.setText(R.string.watchnow_limit_reached);
                    TextView currancy_balance = (TextView) confirmation_view.findViewById(R.id.titlee);
                    TextView price_txt = (TextView) confirmation_view.findViewById(R.id.titleee);
                    TextView currancy_txt = (TextView) confirmation_view.findViewById(R.id.titleeee);
                    final TextView duration = (TextView) confirmation_view.findViewById(R.id.duration);
                    TextView access_once = (TextView) confirmation_view.findViewById(R.id.access_once);
                    access_once.setText(getResources().getString(R.string.access_once));
                    TextView balance = (TextView) confirmation_view.findViewById(R.id.balance);
                    TextView warning = (TextView) confirmation_view.findViewById(R.id.warning);
                    RelativeLayout autorenewlayout = (RelativeLayout) confirmation_view.findViewById(R.id.autorenew_linearlayout);
                    TextView autorenewtext = (TextView) confirmation_view.findViewById(R.id.autorenew_label);
                    final SwitchCompat autorenewcheckbox = (SwitchCompat) confirmation_view.findViewById(R.id.switch1);
                    autorenewlayout.setVisibility(View.GONE);

                    if (AppConfig.STATUS_ON.equals("1")) {
                        balance.setVisibility(View.GONE);
                    } else {
                        balance.setVisibility(View.VISIBLE);
                    }

                    Button cancel = (Button) confirmation_view.findViewById(R.id.cancel);
                    Button confirmed = (Button) confirmation_view.findViewById(R.id.confirmed);
                    Button recharge = (Button) confirmation_view.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    // Same conversion as the bundle dialog: disconnectTime in seconds gives hours
                    // to one decimal and whole minutes; duration divided by 24 gives days, split
                    // into whole days and leftover hours.
                    float disconnectSeconds = Float.parseFloat(selectedServicePrice.disconnectTime);
                    float hours = disconnectSeconds / 3600;

                    String hourstxt;

                    hourstxt = String.valueOf(Math.round(hours * 10) / 10.0);
                    Log.v("Service disconnect_time", "" + hourstxt);

                    String minutestxt = String.valueOf(Math.round(disconnectSeconds / 60));


                    float a_duration = Float.parseFloat(selectedServicePrice.duration) / 24;
                    BigDecimal bigDecimal = new BigDecimal(a_duration);


                    int integervalue = (int) (a_duration - (a_duration % 1));
                    String integerStr = String.valueOf(integervalue);
                    float a_duration_fraction = a_duration - integervalue;
                    a_duration_fraction = a_duration_fraction * 24;
                    String num = String.format("%.0f", a_duration_fraction);

                    currancy_balance.setText(getResources().getString(R.string.userbalance) + " ");

                    price_txt.setText(selectedServicePrice.balance + " " + getResources().getString(R.string.currency));

                    currancy_txt.setText(" " + getResources().getString(R.string.one_time_access));
                    currancy_txt.setVisibility(View.GONE);


                    final android.app.AlertDialog dialogmo = d_p_confirmation;
                    // The label rules match the bundle dialog: no disconnect time means duration
                    // decides, with 0 as permanent access; a set disconnect time is shown in
                    // minutes below one hour and in hours above.
                    if (selectedServicePrice.disconnectTime.equals("0")) {
                        if (a_duration == 0) {

                            duration.setText(
                                    getResources().getString(R.string.additional_disconnect_time)
                                            + " " + getResources().getString(R.string.permanent_access));

                        } else if (a_duration < 1) {
                            duration.setText(
                                    getResources().getString(R.string.additional_disconnect_time)
                                            + " " + integerStr + " " + getResources().getString(R.string.hours));


                        } else if (a_duration >= 1) {
                            if (a_duration_fraction > 0) {
                                duration.setText(
                                        getResources().getString(R.string.additional_disconnect_time)
                                                + " " + integerStr
                                                + " " + getResources().getString(R.string.days)
                                                + " " + num
                                                + " " + getResources().getString(R.string.hours));


                            } else {
                                duration.setText(
                                        getResources().getString(R.string.additional_disconnect_time)
                                                + " " + integerStr
                                                + " " + getResources().getString(R.string.hours));


                            }
                        }

                    } else {


                        if (selectedServicePrice.duration.equals("0")) {
                            if (hours < 1) {
                                duration.setText(
                                        getResources().getString(R.string.additional_disconnect_time) + " "
                                                + minutestxt + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(
                                        getResources().getString(R.string.additional_disconnect_time) + " "
                                                + hourstxt + " " + getResources().getString(R.string.hours));
                            }
                        } else {

                            if (hours < 1) {
                                duration.setText(
                                        getResources().getString(R.string.additional_disconnect_time) + " "
                                                + minutestxt + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(
                                        getResources().getString(R.string.additional_disconnect_time) + " "
                                                + hourstxt + " " + getResources().getString(R.string.hours));
                            }

                        }
                    }
                    access_once.setVisibility(View.GONE);


                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogmo.dismiss();
                        }
                    });

                    confirmed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogmo.dismiss();
                            String autorenew = "0";
                            if (autorenewcheckbox.isChecked()) {
                                autorenew = "1";
                            } else {
                                autorenew = "0";
                            }


                            // serviceId is passed to the task and also sent as service_id. The
                            // reply arrives in onServerResponse under MakeServicePurchaseLinkCall.callName.
                            MakeServicePurchaseLinkCall servicebalance = new MakeServicePurchaseLinkCall(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this,serviceId);

                            servicebalance.execute(new String[]{"service_id",serviceId}, new String[]{"duration",selectedServicePrice.duration},new String[]{"balance",selectedServicePrice.balance}, new String[]{"disconnect_time",selectedServicePrice.disconnectTime}, new String[]{"is_renew", autorenew});
                        }
                    });
                }
                else {

                    // Without confirmation the purchase goes out right after the row tap, without
                    // is_renew.
                    MakeServicePurchaseLinkCall servicebalance = new MakeServicePurchaseLinkCall(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this,serviceId);
                    servicebalance.execute(new String[]{"service_id",serviceId}, new String[]{"duration",selectedServicePrice.duration}, new String[]{"balance",selectedServicePrice.balance}, new String[]{"disconnect_time",selectedServicePrice.disconnectTime});

                }

            }});

    }

    /**
     * Starts or updates playback for serviceId. The saved status is read, currentChannel is copied
     * into the static fields and, when it has a name, into preferences; the values are then read
     * back. A channel change restarts the service, while the same channel is handled by its saved
     * status.
     */
    void playChannel(){
        // The saved status, not the field, decides the same-channel branch below, since
        // onPlaybackStatusChanged and the buttons keep preferences up to date.
        playbackStatus=prefs.getString(AppConfig.RADIO_PLAYER_STATUS_KEY,"");
        channeldetails="";
        channeltitle=currentChannel.serviceName;
        channellogo=currentChannel.logo;

        channelUrl=currentChannel.url;
        // With an empty name nothing is written, so the values read back below are those of the
        // channel saved earlier.
        if(!channeltitle.equals("")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(AppConfig.RADIO_SUBTITLE_KEY, channeldetails);
            edit.putString(AppConfig.RADIO_TITLE_KEY, channeltitle);
            edit.putString(AppConfig.RADIO_LOGO_KEY, channellogo);
            edit.putString(AppConfig.RADIO_LINK_KEY, channelUrl);
            edit.commit();


        }
        // Reading back means the static fields and nameText always show what is stored, whether or
        // not this call just wrote it.
        channeldetails=prefs.getString(AppConfig.RADIO_SUBTITLE_KEY,"");
        channeltitle=prefs.getString(AppConfig.RADIO_TITLE_KEY,"");
        channellogo=prefs.getString(AppConfig.RADIO_LOGO_KEY,"");
        channelUrl=prefs.getString(AppConfig.RADIO_LINK_KEY, "");

        nameText.setText(channeltitle);
            // A new channel: playingserviceid is updated first so a repeated call for the same
            // channel takes the status branch instead of restarting.
            if(!playingserviceid.equals(serviceId)) {
                playingserviceid = serviceId;
                // If the service runs it gets a play action, by which point the new link is
                // already committed under RADIO_LINK_KEY; if not, a stop is sent before the start.
                if (isServiceRunning()) {

                    startPlayback();

                } else {
                    stopPlayback();

                    startPlayback();

                }


                saveLastChannel();
                channelChanged=false;
                Log.v("Radio link", "" + prefs.getString(AppConfig.RADIO_LINK_KEY, ""));

            }
            else if(playingserviceid.equals(serviceId)){
                // Same channel while PLAYING: a start is sent only if the service is not running,
                // and the icon shows pause.
                if (playbackStatus.equals("PlaybackStatus_PLAYING")) {

                    if (!isServiceRunning()) {
                        startPlayback();
                    }

                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.pause);

                } else if (playbackStatus.equals("PlaybackStatus_PAUSED")) {

                    playButton.setImageResource(R.drawable.play);
                    loadingIndicator.setVisibility(View.GONE);
                    startPlayback();

                } else if (playbackStatus.equals("PlaybackStatus_STOPPED")) {
                    startPlayback();

                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.play);
                } else if (playbackStatus.equals("PlaybackStatus_IDLE")) {
                    startPlayback();
                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.play);


                } else if (playbackStatus.equals("PlaybackStatus_ERROR")) {
                    startPlayback();
                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.play);
                } else if (playbackStatus.equals("PlaybackStatus_LOADING")) {

                    loadingIndicator.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.pause);


                } else if (playbackStatus == null) {

                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.pause);

                } else {

                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.play);
                }
            }

        // The status read at the start is saved again unchanged, then a radio event is logged with
        // the channel title and the stored msisdn.
        savePlaybackStatus();
        AppUtils.logRadioEvent(this,channeltitle,"Radio",getResources().getString(R.string.currency),prefs.getString("msisdn",""));

    }

    /**
     * Asks the player service to play. From Android 8 the service is started as a foreground
     * service, which requires it to call startForeground shortly after it starts.
     */
    public void startPlayback(){
        Intent player_intent = new Intent( this , MyService.class );
        player_intent.setAction("PlaybackStatus_PLAYING");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(player_intent);
        } else {
            startService(player_intent);
        }
    }
    /**
     * Sends the pause action to the service the same way as startPlayback, starting it in the
     * foreground on Android 8 and later.
     */
    public void pausePlayback(){
        Intent player_intent=new Intent(this,MyService.class);
        player_intent.setAction("PlaybackStatus_PAUSED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(player_intent);
        } else {
            this.startService(player_intent);
        }

    }
    /**
     * Stops the service outright with stopService on every version; the action set on the intent
     * is not delivered.
     */
    public void stopPlayback(){
        Intent player_intent=new Intent(this,MyService.class);
        player_intent.setAction("PlaybackStatus_STOPPED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.stopService(player_intent);
        } else {
            this.stopService(player_intent);
        }

    }

    /**
     * The ExoPlayer listener callbacks do nothing here; the status this screen acts on arrives
     * through onPlaybackStatusChanged and serviceActionReceiver.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.v("onPlayerError","1111"+error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {

    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {

    }


    /**
     * commit writes synchronously, so playChannel reading RADIO_PLAYER_STATUS_KEY right after sees
     * this value.
     */
    public void savePlaybackStatus(){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(AppConfig.RADIO_PLAYER_STATUS_KEY,playbackStatus);
        edit.commit();
    }

    /**
     * Receives replies from both purchase tasks and picks the path by the from name; error holds
     * the reply code and response the body. Any exception while parsing or updating is caught and
     * logged.
     */
    @Override
    public void onResult(String from, int error, String response) {
        if(from.equals(MakeServicePurchaseLinkCall.callName)){
            try {
                switch (error) {

                    case 200:

                        // An empty body with code 200 does nothing; a body whose status key is
                        // missing or null also does nothing.
                        if (!response.equals("")) {

                            JSONObject feedback = new JSONObject(response);
                            if (!feedback.isNull("status")) {
                                // A status of Failed shows msg to the user; any other status
                                // treats msg as the new stream link for serviceId.
                                if (feedback.getString("status").equals("Failed")) {
                                    AppUtils.showPurchaseConfirmation(this, "Failed", feedback.getString("msg"));
                                } else {


                                    // The new link is stored and the service unlocked, then the
                                    // updated row is read back to rebuild its playlist entry with
                                    // name, link and logo.
                                    ServicesDao services = new ServicesDao(this);
                                    services.open();

                                    ServiceInfo service = new ServiceInfo();
                                    service.id = serviceId;
                                    service.link = feedback.getString("msg");
                                    services.updateLinkAndUnlock(service);
                                    ServiceInfo updated = services.getServiceById(serviceId);
                                    services.close();

                                    PlaylistStore channelsSource = new PlaylistStore(this);
                                    channelsSource.open();
                                    Channel channel = new Channel();
                                    channel.serviceId = serviceId;
                                    channel.serviceName = updated.name;
                                    channel.url = updated.link;
                                    channel.logo = updated.logo;
                                    channelsSource.replacePlaylistItem(channel);
                                    channelsSource.close();

                                    // The order matters: the playlist must be reloaded before
                                    // saveLastChannel and fillView, and playChannel runs last so
                                    // it plays the new link.
                                    initPlaylist();
                                    saveLastChannel();
                                    fillView();
                                    ServicesDao services2 = new ServicesDao(this);
                                    services2.open();

                                    ServiceInfo ser = services2.getServiceById(serviceId);
                                    services2.close();

                                    // selectedServicePrice is set when a price row was tapped, and
                                    // its balance goes into the purchase event.
                                    AppUtils.logPurchaseEvent(this, serviceId, ser.name, getResources().getString(R.string.currency), "",  prefs.getString("msisdn",""), selectedServicePrice.balance);
                                    playChannel();
                                }
                            }

                        }
                        break;
                    case 401:
                        AppUtils.showUnauthorizedDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        break;
                    case 400:
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        break;
                    case 403:
                        AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                        break;
                    // 409 means the content is already owned: the link in msg is still stored and
                    // the playlist entry rebuilt, but the playlist is not reloaded and nothing is
                    // played, only the owned-content message is shown.
                    case 409:
                        if (!response.equals("")) {

                            JSONObject feedback = new JSONObject(response);

                            ServicesDao services = new ServicesDao(this);
                            services.open();

                            ServiceInfo service = new ServiceInfo();
                            service.id = serviceId;
                            service.link = feedback.getString("msg");
                            services.updateLinkAndUnlock(service);
                            ServiceInfo updated = services.getServiceById(serviceId);
                            services.close();

                            PlaylistStore channelsSource = new PlaylistStore(this);
                            channelsSource.open();
                            Channel channel = new Channel();
                            channel.serviceId = serviceId;
                            channel.serviceName = updated.name;
                            channel.url =updated.link;
                            channel.logo = updated.logo;
                            channelsSource.replacePlaylistItem(channel);
                            channelsSource.close();

                        }
                        AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                        break;
                    case 500:
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        break;
                    // Any other code, including ones not listed, gets the not-connected message.
                    default:
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));


                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }

        }
        else if (from.equals(ApiAccess.REQUEST_NAME)) {

            try {
                switch (error) {

                    case 200:
                        if (!response.equals("")) {

                            JSONObject feedback = new JSONObject(response);
                            // For a bundle purchase, a non-null status unlocks the bundle, its
                            // services and their videos, replaces the whole playlist with msg,
                            // saves balance and expiry, reloads the screen and plays.
                            if (!feedback.isNull("status")) {

                                BundleDao bundle = new BundleDao(this);
                                bundle.open();
                                bundle.unlock(bundleId);
                                bundle.close();

                                ServicesDao servicess = new ServicesDao(this);
                                servicess.open();

                                VideoDatabase videoService = new VideoDatabase(this);
                                videoService.open();
                                VideoInfo lastvideo = new VideoInfo();

                                servicess.unlockServicesOfBundle(bundleId);
                                try {
                                    ArrayList<ServiceInfo> services = servicess.getServicesOfBundle(bundleId);

                                    for (int i = 0; i < services.size(); i++) {
                                        ServiceInfo service = services.get(i);
                                        // Only services of type vod have videos to unlock; other
                                        // types are skipped in this loop.
                                        if (service.type.equals("vod")) {
                                            service.id = services.get(i).id;
                                            ArrayList<VideoInfo> vods = new ArrayList<>();
                                            vods = servicess.getVideosOfService(service.id);
                                            for (int m = 0; m < vods.size(); m++) {
                                                // Every video of each vod service passes through
                                                // lastvideo, but only the final one reached is given
                                                // to updateStatus after the loop.
                                                lastvideo = vods.get(m);
                                                lastvideo.status ="unlocked";
                                            }

                                        }

                                    }

                                    videoService.updateStatus( lastvideo);
                                } catch (Exception ex) {

                                    Log.v("Exc", "" + ex.getMessage());
                                }

                                JSONArray subscribedChannels = feedback.getJSONArray("msg");
                                PlaylistStore channelsSource = new PlaylistStore(this);
                                channelsSource.open();
                                // The playlist is emptied first, so after the loop it holds
                                // exactly the channels in msg, e.g. three entries give three
                                // channels, each with retryCount reset to 0.
                                channelsSource.clearPlaylist();


                                for(int i=0;i<subscribedChannels.length();i++){
                                    JSONObject subscribed_channels=subscribedChannels.getJSONObject(i);

                                    Channel channel=new Channel();
                                    channel.serviceId=subscribed_channels.getString("service_id");
                                    channel.serviceName=subscribed_channels.getString("service_name");
                                    channel.url=subscribed_channels.getString("url");
                                    channel.logo=subscribed_channels.getString("logo");
                                    channel.retryCount=0;
                                    channelsSource.replacePlaylistItem(channel);
                                }
                                channelsSource.close();


                                SharedPreferences gs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);


                                SharedPreferences.Editor edit = gs.edit();


                                // Balance is saved only when STATUS_ON is not 1, matching the
                                // dialogs that hide the balance in that case.
                                if(!AppConfig.STATUS_ON.equals("1")){
                                    edit.putString("balance", feedback.getString("balance"));
                                }
                                edit.putString("expirydate", feedback.getString("expires"));
                                edit.commit();

                                // initPlaylist then keeps serviceId if it is still in the new
                                // list, else the last saved channel, else position 0.
                                initPlaylist();
                                saveLastChannel();
                                fillView();

                                BundleDao bundles_serv = new BundleDao(this);
                                bundles_serv.open();
                                final BundleInfo info = bundles_serv.getBundle( bundleId);
                                bundles_serv.close();
                                // selectedBundlePrice is set by the plan row tap, and info is read
                                // again for the bundle name in the purchase event.
                                AppUtils.logPurchaseEvent(this,bundleId,info.name,getResources().getString(R.string.currency),"",prefs.getString("msisdn",""), selectedBundlePrice.balance);
                                playChannel();

                            }

                        }
                        break;
                    case 400:
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        break;
                    case 500:
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        break;
                    case 401:
                        AppUtils.showUnauthorizedDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        break;
                    case 403:
                        AppUtils.showPurchaseConfirmation(RadioPlayerActivityNew.this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                        break;

                    // A 409 on a bundle purchase is ignored, with no message.
                    case 409:
                        break;
                    default:
                        AppUtils.showMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception ex) {

                Log.v("Exception", "" + ex.getMessage());

            }

        }

    }

    /**
     * EventBus subscriber for player status strings, active between onStart and onStop. With the
     * default thread mode it runs on the posting thread, and it changes views, so events must be
     * posted on the main thread. The stop button is disabled unless the state is PLAYING, PAUSED
     * or STOPPED.
     */
    @Subscribe
    @SuppressLint("SetTextI18n")
    public void onPlaybackStatusChanged(String playerstate){
        stopButton.setEnabled(false);
        switch (playerstate) {
            case "PlaybackStatus_PLAYING":
                pendingLoad=false;
                loadingIndicator.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                break;
            case "PlaybackStatus_PAUSED":
                pendingLoad=false;
                loadingIndicator.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                break;
            case "PlaybackStatus_STOPPED":

                pendingLoad=false;
                loadingIndicator.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                break;
            // LOADING marks a pending load and shows the loader; the next IDLE while still pending
            // counts as a failed load.
            case "PlaybackStatus_LOADING":
                pendingLoad=true;
                loadingIndicator.setVisibility(View.VISIBLE);
                subPlayer.setVisibility(View.GONE);
                break;
            // IDLE after a pending load goes to error handling; IDLE otherwise just hides the
            // loader and reloads the list and the view.
            case "PlaybackStatus_IDLE":
                if(pendingLoad){
                    displayErrorMessage();
                }
                else{
                    loadingIndicator.setVisibility(View.GONE);
                    initPlaylist();
                    fillView();
                }
                break;


            // ERROR goes to error handling and sets pendingLoad, so a following IDLE is also
            // handled as a failure.
            case "PlaybackStatus_ERROR":
                loadingIndicator.setVisibility(View.GONE);
                errorMessage.setText("Service not working");
                errorMessage.setVisibility(View.GONE);
                displayErrorMessage();
                pendingLoad=true;
                break;
            default:
                break;
        }
        // The event becomes the current status, the controls are shown again, and the icon shows
        // pause only for PLAYING; the status is then saved for playChannel to read.
        playbackStatus=playerstate;
        subPlayer.setVisibility(View.VISIBLE);
        if(playbackStatus.equals("PlaybackStatus_PLAYING")){
            playButton.setImageResource(R.drawable.pause);
        }
        else if(playbackStatus.equals("PlaybackStatus_PAUSED")){
            playButton.setImageResource(R.drawable.play);
        }
        else{
            playButton.setImageResource(R.drawable.play);
        }
        savePlaybackStatus();

    }
    /**
     * Handles a failed load: offline shows the not-connected dialog; online retries twice and then
     * shows the error dialog. Trace: failures with nbtries 0 and 1 call playChannel and raise it
     * to 1 and 2, nbtries 2 shows the dialog and raises it to 3, and later failures return at once
     * until a user action or onPause resets it.
     */
    private void displayErrorMessage(){

        try{
            loadingIndicator.setVisibility(View.GONE);
            if(!AppUtils.isConnected(this)) {
                AppUtils.showNotConnected(this);

            }
            else {

                if(nbtries>2)return;
                // handlingError blocks only a nested call during this block, such as one caused by
                // playChannel, because it is cleared again before the method returns.
                if (!handlingError) {
                    handlingError=true;
                    Log.v("displayErrorMessage","1");
                    Log.v("displayErrorMessage","nbtries : "+nbtries);
                    if(nbtries==2) {
                        Log.v("displayErrorMessage","nbtries == 2");
                        showErrorDialog(this);

                    }
                    else {
                        Log.v("displayErrorMessage","nbtries < 2");

                        playChannel();
                    }
                    nbtries++;
                    Log.v("displayErrorMessage","3");

                }


                handlingError=false;

            }
        }catch (Exception ex){
            Log.v("Exception",ex.getMessage());
        }

    }

    /**
     * Closes a visible error dialog, removes the local receiver and unbinds from the player; a
     * failure in these steps is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                loadingIndicator.setVisibility(View.GONE);
                errorDialog.dismiss();
            }
            broadcastManager.unregisterReceiver(serviceActionReceiver);
            exoPlayerManager.unbindFromService();
        } catch (Exception ex) {
            Log.v("unbind", "" + ex.getMessage());
        }
    }

    /**
     * Undoes what onResume set up: the error dialog is closed, retries are reset and both system
     * receivers are removed. unregisterReceiver throws if a receiver was never registered, so
     * these calls rely on onResume having registered them.
     */
    @Override
    protected void onPause() {
            if(errorDialog!=null && errorDialog.isShowing()){
                loadingIndicator.setVisibility(View.GONE);
                errorDialog.dismiss();
            }
            nbtries=0;

        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(limitReceiver);

            // The saved language is applied again as the screen leaves the foreground.
            prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
            String ln = prefs.getString(AppConfig.LANGUAGES_KEY, "");
            setLocale(ln);
        super.onPause();
    }

    /**
     * Registers the local, connectivity and limit receivers, closes leftover purchase dialogs,
     * resumes the player handle, shows the saved title, then fills the view and plays. Any
     * exception stops the remaining steps and is logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            broadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_CHANNEL_CAHNGES);
            broadcastManager.registerReceiver(serviceActionReceiver, filter);
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // The connectivity broadcast is sticky, so registering delivers the current state
            // right away and connectivityReceiver runs soon after this method, loading the
            // playlist.
            registerReceiver(connectivityReceiver, connectivityFilter);
            IntentFilter limitFilter = new IntentFilter();
            limitFilter.addAction("Action");
            limitFilter.addCategory("android.intent.category.DEFAULT");
            // RECEIVER_NOT_EXPORTED keeps other apps from sending the limit broadcast to this
            // receiver.
            ContextCompat.registerReceiver(this, limitReceiver, limitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            if (serviceDialog != null && serviceDialog.isShowing()) {
                serviceDialog.dismiss();
            }
            if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
                subscriptionDialog.dismiss();
            }
            if (bundleDialog != null && bundleDialog.isShowing()) {
                bundleDialog.dismiss();
            }
            if (purchaseDialog != null && purchaseDialog.isShowing()) {
                purchaseDialog.dismiss();
            }
            try {
                exoPlayerManager.resume();
            } catch (Exception ex) {
                Log.v("onResume1111", "onResume" + ex.getMessage());
            }
            channeldetails = prefs.getString(AppConfig.RADIO_SUBTITLE_KEY, "");
            channeltitle = prefs.getString(AppConfig.RADIO_TITLE_KEY, "");
            channellogo = prefs.getString(AppConfig.RADIO_LOGO_KEY, "");
            channelUrl = prefs.getString(AppConfig.RADIO_LINK_KEY, "");
            if (!channeltitle.equals("")) {
                channeldetails = prefs.getString(AppConfig.RADIO_SUBTITLE_KEY, "");
                channeltitle = prefs.getString(AppConfig.RADIO_TITLE_KEY, "");
                channellogo = prefs.getString(AppConfig.RADIO_LOGO_KEY, "");
                channelUrl = prefs.getString(AppConfig.RADIO_LINK_KEY, "");
                nameText.setText(channeltitle);
            }
            fillView();
            playChannel();
        } catch (Exception ex) {
            Log.v("onResume", "onResume");
        }
    }

    /**
     * Registers for EventBus status events; registering the same object twice throws, so this must
     * stay paired with the unregister in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        String ln = prefs.getString(AppConfig.LANGUAGES_KEY, "");
        setLocale(ln);

        Log.v("onStartc", "");
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reports whether MyService appears among running services by comparing class names; from
     * Android 8 getRunningServices returns only this app's own services, which is enough for this
     * check.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
