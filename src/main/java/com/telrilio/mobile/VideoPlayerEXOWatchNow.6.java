package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;
import com.telrilio.servercalls.StatusCallback;
import model.BundleInfo;
import model.Channel;
import model.ServiceInfo;
import model.ServiceItem;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchNow extends AppCompatActivity  implements SurfaceHolder.Callback,
        com.telrilio.swipe.SwipeListener,
        StatusCallback,ExoPlayer.EventListener,PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output,AdaptiveMediaSourceEventListener,ExtractorMediaSource.EventListener,
CastStateListener,SessionManagerListener<Session>,PlayerForwardPreviousInterface {


    TextView titleText;

    com.telrilio.mobile.home.adapters.ChannelListAdapter adapter;
    int currentIndex = 0;
    ArrayList<Channel> channels;
    ArrayList<String> channelNames = new ArrayList<>();
    ListView channelList2,channelList;
    ArrayAdapter<Channel> channelAdapter,channelAdapter2;
    ImageButton fullscreenButton,castButton2;
    Boolean castEnabled;

    LinearLayout controlsLayout;

    ImageView backIcon,fullscreenIcon;
    LinearLayout bottomBar;
    ImageView bannerView;

    Button actionButton,cancelButton;
    FrameLayout playerContainer;

    LinearLayout channelLayout,bottomLayout2,bottomLayout;
    String lastChannelName = "";
    boolean autoAdvance = false;
    boolean autoRewind = false;
    boolean isLocked = false;


    ArrayList<String> history = new ArrayList<>();

    String channelKeyPrefix = "";
    SharedPreferences appPreferences;

    String serviceId = "";
    ServiceItem playerSession;




    ArrayList<ServiceItem> packageList = new ArrayList<ServiceItem>();
    DurationPriceAdapter channelAdapter3;
    ImageView thumbnailView;

    boolean controllerHidden = false;

    SimpleExoPlayerView playerView;
    AlertDialog networkDialog;
    AnimationDrawable loadingAnimation;
    ListView channelList3;

    ImageView logoView;
String alternateUrl = "";


    int lastPosition = 0;
    ArrayList<BundleInfo> audioTracks = new ArrayList<>();


    String paymentMode = "";



    void showLimitReachedDialog2(){
        // Any dialog still showing in networkDialog is dismissed first, so at most one dialog held
        // by this field is on screen.
        if (networkDialog != null){
            if (networkDialog.isShowing()){

                networkDialog.dismiss();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(view);
        networkDialog = builder.create();
        networkDialog.setCanceledOnTouchOutside(true);
        networkDialog.show();
        ArrayList<String> options2 = new ArrayList<String>();

        ArrayList<String> options3 = new ArrayList<String>();

        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOWatchNow.this);
        servicesPricesStore.open();

        // packageList is cleared and refilled on each call so the adapter built below reflects the
        // current stored prices for serviceId. The store is closed once the list has been copied.
        ArrayList<ServiceItem> prices =  servicesPricesStore.getPremiumServicePrices(serviceId);
        packageList.clear();
        packageList.addAll(prices);




        servicesPricesStore.close();



        Button subscription = (Button)view.findViewById(R.id.subscription);
        Button package_btn = (Button)view.findViewById(R.id.package_btn);

        package_btn.setVisibility(View.GONE);

        View subscription_view = (View)view.findViewById(R.id.subscription_view);
        View package_view = (View)view.findViewById(R.id.package_view);
        LinearLayout package_btn_linearlayout = (LinearLayout) view.findViewById(R.id.package_btn_linearlayout);

        LinearLayout subscription_linearlayout = (LinearLayout) view.findViewById(R.id.subscription_linearlayout);
        LinearLayout packages_linearlayout = (LinearLayout) view.findViewById(R.id.packages_linearlayout);


        TextView get_text = (TextView) view.findViewById(R.id.get_text);
        get_text.setText(getResources().getString(R.string.you_get));



        packages_linearlayout.setVisibility(View.GONE);
        package_btn_linearlayout.setVisibility(View.GONE);

            subscription_linearlayout.setVisibility(View.VISIBLE);
        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(this,R.color.white));
        package_btn.setTextColor(ContextCompat.getColor(this,R.color.grey));



        subscription_view.setVisibility(View.VISIBLE);
        package_view.setVisibility(View.GONE);
        package_view.setBackgroundColor(ContextCompat.getColor(this,R.color.background_primary));



        ServiceDatabase db2 = new ServiceDatabase(this);
        db2.open();
        // serviceInfo is read once here and later used inside the confirmation dialog for the
        // service name.
        ServiceInfo serviceInfo = db2.getServiceInfo(serviceId);
        db2.close();

        TextView dialog_title = (TextView)view.findViewById(R.id.dialogtitle);
        TextView autorenew = (TextView)view.findViewById(R.id.autorenew);
        autorenew.setVisibility(View.GONE);
        dialog_title.setText(getResources().getString(R.string.watchnow_limit_reached));

        TextView buyinbundle = (TextView)view.findViewById(R.id.buyinbundle);

        ListView priceslist = (ListView)view.findViewById(R.id.priceslist);




        channelAdapter3 = new DurationPriceAdapter(this, packageList,false);
        priceslist.setAdapter(channelAdapter3);

        // One tile is inflated into the gallery for each entry in audioTracks.
        // removeAllViewsInLayout clears the tiles from any earlier build.
        if (audioTracks.size() > 0){
            buyinbundle.setVisibility(View.GONE);
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.GONE);
            LinearLayout gallery = (LinearLayout)view.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            for(int i=0;i < audioTracks.size();i++){

                View view2 = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                final TextView bundleIdView = (TextView)view2.findViewById(R.id.bundleid);

                // The bundle id is stored in the tile's text view and read back from it on click,
                // so each tile's listener gets its own id.
                bundleIdView.setText(audioTracks.get(i).bundleId);
                TextView bundlename = (TextView)view2.findViewById(R.id.bundlename);
                bundlename.setText(audioTracks.get(i).name);
                ImageView bundlebutton = (ImageView)view2.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(audioTracks.get(i).imageUrl,
                        bundlebutton,MainActivity.displayOptions);
                gallery.addView(view2);

                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        networkDialog.dismiss();



                        // This opens the bundle details screen with opensubscriptiondialog set to
                        // "1" and the current service_id, then finishes this player.
                        Bundle b = new Bundle();
                        b.putString("bundleid", bundleIdView.getText().toString());

                        b.putString("opensubscriptiondialog","1");
                        b.putString("service_id", serviceId);

                        Intent nextIntent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                        nextIntent.putExtras(b);

                        startActivity(nextIntent);
                        finish();



                    }
                });


            }





        }else{
            buyinbundle.setVisibility(View.GONE);

        }


        priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                networkDialog.dismiss();

                // The position indexes packageList, which is the same list backing the adapter, so
                // the clicked row and the item always match. The item is kept in playerSession for
                // the confirm handler.
                playerSession = packageList.get(position);

                // When SETTING_ONE is "1", the user must confirm and pick a charging option first.
                // Otherwise the purchase request goes out straight away with the chosen item.
                if(AppConfig.SETTING_ONE.equals("1")){
                    SharedPreferences preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                    String current_locale =  preferences.getString(AppConfig.LANGUAGES_KEY,"");

                    // The saved locale is applied before the dialog is built, so the confirmation
                    // texts use the stored language.
                    setLocale(current_locale);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                    // Get the layout inflater
                    LayoutInflater inflater = getLayoutInflater();

                    View view = inflater.inflate(R.layout.purchase_confirmation, null);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    final TextView title = (TextView) view.findViewById(R.id.icon_type_description);
                    final TextView service_name = (TextView) view.findViewById(R.id.name);

                    title.setText(getResources().getString(R.string.ServiceName)+" "+serviceInfo.name+".");

                    service_name.setText(R.string.watchnow_limit_reached);

                    final TextView titlee = (TextView) view.findViewById(R.id.titlee);
                    final TextView titleee = (TextView) view.findViewById(R.id.titleee);
                    final TextView titleeee = (TextView) view.findViewById(R.id.titleeee);
                    final TextView duration = (TextView) view.findViewById(R.id.duration);

                    final TextView access_once = (TextView) view.findViewById(R.id.access_once);
                    access_once.setText(getResources().getString(R.string.access_once));
                    final TextView balance = (TextView) view.findViewById(R.id.balance);
                    TextView warning = (TextView) view.findViewById(R.id.warning);
                    final RelativeLayout charging_option_relativelayout = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
                    charging_option_relativelayout.setVisibility(View.GONE);
                    final AppCompatCheckBox airtime_checkbox= (AppCompatCheckBox)view.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox mobilemony_checkbox= (AppCompatCheckBox)view.findViewById(R.id.mobilemoney_checkbox);

                    // The charging option row is shown only when the mobile money flag is "1".
                    // Airtime ("0") is the default mode either way.
                    String mom =  preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");

                    airtime_checkbox.setChecked(true);
                    mobilemony_checkbox.setChecked(false);

                    paymentMode = "0";

                    airtime_checkbox.setEnabled(false);
                    mobilemony_checkbox.setEnabled(true);

                    if (mom.equals("1")) {
                        charging_option_relativelayout.setVisibility(View.VISIBLE);
                        mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
                    } else {

                        charging_option_relativelayout.setVisibility(View.GONE);
                    }

                    // The two checkboxes are kept mutually exclusive. The checked box is disabled
                    // so it cannot be unticked by a tap, and if it is unticked anyway while its
                    // mode is current, it is ticked again.
                    airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            airtime_checkbox.setEnabled(false);
                            mobilemony_checkbox.setEnabled(true);
                            if (isChecked) {

                                paymentMode = "0";
                                mobilemony_checkbox.setChecked(false);
                                airtime_checkbox.setChecked(true);
                            } else {
                                if (paymentMode.equals("0")){
                                    airtime_checkbox.setChecked(true);
                                }else{
                                    airtime_checkbox.setEnabled(true);
                                    mobilemony_checkbox.setEnabled(false);
                                }
                            }
                        }
                    });

                    // This mirrors the airtime listener: ticking switches paymentMode to "1" and
                    // unticks airtime, and an untick of the active box is undone.
                    mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            airtime_checkbox.setEnabled(true);
                            mobilemony_checkbox.setEnabled(false);
                            if (isChecked) {
                                paymentMode = "1";
                                airtime_checkbox.setChecked(false);
                                mobilemony_checkbox.setChecked(true);
                            } else {
                                if (paymentMode.equals("1")){
                                    mobilemony_checkbox.setChecked(true);
                                }else{
                                    airtime_checkbox.setEnabled(false);
                                    mobilemony_checkbox.setEnabled(true);
                                }

                            }
                        }
                    });
                    RelativeLayout autorenew_linearlayout = (RelativeLayout) view.findViewById(R.id.autorenew_linearlayout);
                    final TextView autorenew_label = (TextView) view.findViewById(R.id.autorenew_label);
                    final SwitchCompat autorenew = (SwitchCompat) view.findViewById(R.id.switch1);
                    autorenew_linearlayout.setVisibility(View.GONE);
                    autorenew.setChecked(false);
                    // The balance line is hidden when STATUS_ON is "1".
                    if (AppConfig.STATUS_ON.equals("1")) {
                        balance.setVisibility(View.GONE);

                    } else {
                        balance.setVisibility(View.VISIBLE);
                    }

                    final Button cancel = (Button) view.findViewById(R.id.cancel);
                    final Button confirmed = (Button) view.findViewById(R.id.confirmed);
                    Button recharge = (Button) view.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    // Float.parseFloat throws NumberFormatException if disconnectTime is not
                    // numeric. Dividing by 3600 and by 60 treats it as seconds: 5400 gives hours
                    // 1.5 and min "90".
                    float disconnectTime = Float.parseFloat(playerSession.disconnectTime);

                    float hours = disconnectTime / 3600;

                    String min = String.valueOf(Math.round(disconnectTime / 60));

                    // Rounds hours to one decimal place: 1.54 becomes 15.4, rounds to 15, then
                    // 1.5.
                    String disconnect_time = String.valueOf((double) Math.round(hours * 10) / 10);
                    Log.v("Service disconnect_time", "" + disconnect_time);

                    // Duration is read as hours: 36 gives days 1.5, ddd "1", j 12 and jobs "12",
                    // shown as "1 days 12 hours"; 12 gives days 0.5 and shows "12 hours".
                    float s = Float.parseFloat(playerSession.duration);
                    float days = s / 24;
                    BigDecimal dayss = new BigDecimal(days);
                    int dd = (int) days;
                    String ddd = String.valueOf(dd);
                    float dayer = days - dd;
                    float j = dayer * 24;
                    String jobs = String.format("%.0f", j);

                    titlee.setText(getResources().getString(R.string.userbalance) + " ");
                    titleee.setText(playerSession.balance + " " + getResources().getString(R.string.currency));
                    titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                    titleeee.setVisibility(View.GONE);

                    // A disconnect time of "0" means the text is built from duration alone, and a
                    // duration of 0 is shown as permanent access. Any other disconnect time shows
                    // minutes below one hour and tenths of hours above that, and both of the later
                    // branches give the same text.
                    if (playerSession.disconnectTime.equals("0")) {
                        if (days == 0) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                        } else if (days < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + jobs + " " + getResources().getString(R.string.hours));
                        } else if (days >= 1) {
                            if (j > 0) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + ddd + " " + getResources().getString(R.string.days) + " " + jobs + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + ddd + " " + getResources().getString(R.string.days));
                            }
                        }
                    } else if (playerSession.duration.equals("0")) {

                        if (hours < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + min + " " + getResources().getString(R.string.minutes));
                        } else {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
                        }
                    } else {
                        if (hours < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + min + " " + getResources().getString(R.string.minutes));
                        } else {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
                        }
                    }

                    access_once.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    confirmed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // paymentMode is taken again from the checkbox state, so the value
                            // sent always matches what is on screen when the user confirms.
                            if (mobilemony_checkbox.isChecked()){
                                paymentMode = "1";
                            }else{
                                paymentMode = "0";
                            }

                            // payment_mode is sent only on this confirmation path. The direct call
                            // below leaves it out.
                            new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime}, new String[]{"payment_mode",paymentMode});
                        }
                    });
                }else{
                    new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime});
                }

            }
        });



    }






    /**
     * This only acts in landscape. It hides the bars and icons, then either hides the channel
     * overlay (autoAdvance) or hides the controller and shows the channel list. Nothing is done
     * when autoRewind is set.
     */
    public void hideControlsLandscape() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                bottomLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                if (!autoRewind) {
                    if (autoAdvance){
                        hideChannelsOverlay();
                    }else{
                        // The controllerHidden flag means hideController is called only the first
                        // time on this path.
                        if (!controllerHidden){
                        controllerHidden = true;

                        playerView.hideController();
                        }
                        showChannelList();
                    }

                }

            }
        }catch (Exception ex){
            Log.v("OpenLandscapeChannels() Ex", "" + ex.getMessage());

        }

    }

    /**
     * This reapplies the saved text, audio and video selection overrides to the shared
     * trackSelector. Each override is applied only when its renderer index is the expected slot:
     * text 2, audio 1, video 0.
     */
    public void restoreTrackSelection() {

        try {
            // Nothing is restored until a trackSelector exists, and any exception is logged and
            // swallowed.
            if (TrackSelectionHelper.trackSelector != null) {



                if ( TrackSelectionHelper.textRendererIndex == 2){
                    TrackSelectionHelper.textSelectionOverride =
                            new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.textGroupIndex, TrackSelectionHelper.textTrackIndex);

                    TrackSelectionHelper.trackSelector.setSelectionOverride( TrackSelectionHelper.textRendererIndex,  TrackSelectionHelper.textTrackGroups,  TrackSelectionHelper.textSelectionOverride);


                }
                if ( TrackSelectionHelper.audioRendererIndex == 1) {

                    TrackSelectionHelper.audioSelectionOverride =
                            new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory,  TrackSelectionHelper.audioGroupIndex,  TrackSelectionHelper.audioTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride( TrackSelectionHelper.audioRendererIndex,  TrackSelectionHelper.audioTrackGroups,  TrackSelectionHelper.audioSelectionOverride);


                }
                if (TrackSelectionHelper.videoRendererIndex == 0) {

                    TrackSelectionHelper.videoSelectionOverride =
                            new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.videoGroupIndex, TrackSelectionHelper.videoTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.videoRendererIndex, TrackSelectionHelper.videoTrackGroups, TrackSelectionHelper.videoSelectionOverride);

                }
            }
        }catch (Exception ex){
            Log.v("RestoringPlayerSelection Ex",""+ex.getMessage());
        }
    }

    /**
     * With no alternateUrl, the current channel's name is persisted and used as the key prefix;
     * currentIndex must be a valid index into channels. With an alternateUrl set, serviceId is
     * used as the prefix instead and nothing is saved.
     */
    public void saveLastChannel() {
        if (alternateUrl.equals("")) {
            appPreferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putString("lastchannelname", channels.get(currentIndex).name);
            // commit writes synchronously, so the reads below return the name just stored.
            editor.commit();
            String MGroupName = appPreferences.getString("lastchannelname", "");
            lastChannelName = appPreferences.getString("lastchannelname", "");

            Log.v("lastchannelname11", "MGroupName: " + MGroupName + " lastchannelname: " + lastChannelName + " channelindex:" + currentIndex);

            channelKeyPrefix = MGroupName + AppConfig.CONFERENCE_DOMAIN;
        } else {

            channelKeyPrefix = serviceId + AppConfig.CONFERENCE_DOMAIN;
        }
    }



}
