package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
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
import com.google.android.exoplayer2.Format;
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
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import model.BundleInfo;
import model.ContentItem;
import model.PackageItem;
import model.ServiceItem;
import model.VideoItem;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity
    implements SurfaceHolder.Callback,StringQuadCallback,
        SwipeListener,StatusCallback,
PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output,AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,CastStateListener,SessionManagerListener<Session>,PlayerForwardPreviousInterface{

    SwipeGestureDetector swipeHelper;
    boolean isCasting;
    TextView titleText;
    private int retryCount;
    LinearLayout controlsLayout;
    ImageView bannerView;
    ImageView thumbnailView;
    Button actionButton;
    SharedPreferences settings;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    int castSessionState;
    private TextView debugTextView;
    private Handler mainHandler;
    ServiceItem currentSubscription;
    private int resumeWindow;
    ContentItem currentContent;
    private long resumePosition;
    LinearLayout bottomBar;
    int selectedPackageId;
    ImageView bufferingIcon;
    public Format videoFormat;
    SharedPreferences sharedPrefs;
    DurationPriceAdapter priceListAdapter;
    AlertDialog audioDialog;
    ArrayList<PackageItem> channelList = new ArrayList<>();
    /**
     * -1 means no episode has been selected yet.
     */
    int selectedIndex = -1;
    boolean controlsShown = false;
    ArrayList<VideoItem> episodes = new ArrayList<>();
    String serviceId = "";
    String videoId = "";
    long bookmarkPosition = 0L;
    private Boolean flagValue = Boolean.TRUE;
    boolean controllerHidden = false;
    ArrayList<ServiceItem> bundleList = new ArrayList<>();
    ArrayList<BundleInfo> audioTracks = new ArrayList<>();
    String paymentMode = "";



    /**
     * Builds the price dialog for serviceId from the locally stored prices. Tapping a price starts
     * a purchase, either directly or after a confirmation dialog. Tapping a bundle tile leaves
     * this player for the bundle details screen.
     */
    void showSubscriptionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView =
                this.getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(dialogView);
        // The dialog is kept in a field so the item and tile listeners can dismiss it. Each call
        // overwrites the previous reference.
        audioDialog = builder.create();
        audioDialog.setCanceledOnTouchOutside(true);
        audioDialog.show();

        ServicesPricesStore store1 = new ServicesPricesStore(this);

        store1.open();
        ArrayList<ServiceItem> tempPricesList4 = store1.getServicePrices(serviceId);

        // The list is cleared and refilled in place, not replaced. The adapter below and the click
        // handlers both read this same instance.
        bundleList.clear();
        bundleList.addAll(tempPricesList4);

        store1.close();

        Button subscriptiontab =(Button) dialogView.findViewById(R.id.subscription);

        Button packagestab =(Button) dialogView.findViewById(R.id.package_btn);

        packagestab.setVisibility(View.GONE);

        View subscriptionline = (View)dialogView.findViewById(R.id.subscription_view);
        View packageline = (View)dialogView.findViewById(R.id.package_view);

        LinearLayout packagetablinearlayout = (LinearLayout)dialogView.findViewById(R.id.package_btn_linearlayout);
        LinearLayout subscriptiontablinearlayout =  (LinearLayout)dialogView.findViewById(R.id.subscription_linearlayout);
        LinearLayout packagesbundlestablinearlayout =  (LinearLayout)dialogView.findViewById(R.id.packages_linearlayout);

        TextView getText = (TextView)dialogView.findViewById(R.id.get_text);
        getText.setText(this.getResources().getString(R.string.you_get));

        packagesbundlestablinearlayout.setVisibility(View.GONE);
        packagetablinearlayout.setVisibility(View.GONE);
        subscriptiontablinearlayout.setVisibility(View.VISIBLE);

        subscriptiontab.setText(this.getResources().getString(R.string.watchnow_limit_reached));

        subscriptiontab.setTextColor(ContextCompat.getColor(this, R.color.white));
        packagestab.setTextColor(ContextCompat.getColor(this, R.color.grey));

        subscriptionline.setVisibility(View.GONE);
        packageline.setVisibility(View.GONE);

        packageline.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

        ServiceDatabase myDb = new ServiceDatabase(this);
        myDb.open();

        // This runs every time the dialog opens, before the user has picked anything.
        myDb.updateService(serviceId);

        myDb.close();

        TextView dialogtitle =(TextView) dialogView.findViewById(R.id.dialogtitle);
        dialogtitle.setText(this.getResources().getString(R.string.watchnow_limit_reached));

        TextView autor =(TextView) dialogView.findViewById(R.id.autorenew);
        autor.setVisibility(View.GONE);

        TextView buyinbundle =(TextView) dialogView.findViewById(R.id.buyinbundle);

        final ListView pricesList = (ListView)dialogView.findViewById(R.id.priceslist);

        priceListAdapter =
                new DurationPriceAdapter(this, bundleList, false);
        pricesList.setAdapter(priceListAdapter);

        // Each entry becomes one tile in the gallery layout. The tile carries its id in a text
        // view, which the click listener reads back.
        if (audioTracks.size() > 0) {

            buyinbundle.setVisibility(View.GONE);

            HorizontalScrollView sv = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);

            sv.setVisibility(View.GONE);

            LinearLayout l = (LinearLayout) dialogView.findViewById(R.id.gallery);

            l.removeAllViewsInLayout();

            for (int i = 0; i < audioTracks.size(); i++) {
                View bundleView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                final TextView bundleIdText = (TextView) bundleView.findViewById(R.id.bundleid);

                bundleIdText.setText(audioTracks.get(i).id);

                TextView bundleNameText = (TextView) bundleView.findViewById(R.id.bundlename);
                bundleNameText.setText(audioTracks.get(i).name);

                ImageView bundleImage = (ImageView) bundleView.findViewById(R.id.bundlebutton);

                MainActivity.imageLoader.k(audioTracks.get(i).imageUrl, bundleImage, MainActivity.displayOptions);

                l.addView(bundleView);

                bundleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioDialog.dismiss();

                        Bundle args = new Bundle();
                        args.putString("bundleid", bundleIdText.getText().toString());

                        // The details screen is asked to open the subscription dialog only when no
                        // prices were found for this service.
                        if (bundleList.size() <= 0){

                            args.putString("opensubscriptiondialog","1");

                        }

                        args.putString("service_id", serviceId);

                        Intent bundlesinfoIntent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                        bundlesinfoIntent.putExtras(args);

                        startActivity(bundlesinfoIntent);

                        // The player activity ends after handing off to the bundle details screen.
                        finish();

                    }
                });

            }

        } else{

            buyinbundle.setVisibility(View.GONE);
        }

        pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                audioDialog.dismiss();

                // position indexes bundleList directly. This holds because the adapter was built
                // over the same list, which is only refilled when the dialog is rebuilt.
                currentSubscription = bundleList.get(position);

                // When SETTING_ONE is "1", a confirmation dialog with a payment choice comes
                // first. Otherwise the purchase request is sent as soon as a price is tapped.
                if (AppConfig.SETTING_ONE.equals("1")) {

                    SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                    final View dialogView2 =
                            getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    builder2.setView(dialogView2);
                    final AlertDialog dialog = builder2.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();


                    TextView icontypedescription = (TextView) dialogView2.findViewById(R.id.icon_type_description);
                    TextView name = (TextView) dialogView2.findViewById(R.id.name);

                    icontypedescription.setText(getResources().getString(R.string.ServiceName) + " " + icontypedescription + ".");

                    name.setText(R.string.watchnow_limit_reached);

                    TextView userBalanceText = (TextView) dialogView2.findViewById(R.id.titlee);
                    TextView amountText = (TextView) dialogView2.findViewById(R.id.titleee);
                    TextView currencyText = (TextView) dialogView2.findViewById(R.id.titleeee);
                    TextView messageText = (TextView) dialogView2.findViewById(R.id.duration);
                    TextView oneTime = (TextView) dialogView2.findViewById(R.id.access_once);
                    oneTime.setText(getResources().getString(R.string.access_once));

                    TextView balanceText = (TextView) dialogView2.findViewById(R.id.balance);
                    TextView confirmationText = (TextView) dialogView2.findViewById(R.id.warning);

                    RelativeLayout chargingOption = (RelativeLayout) dialogView2.findViewById(R.id.charging_option_relativelayout);
                    chargingOption.setVisibility(View.GONE);

                    final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView2.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox moneymobile_checkbox = (AppCompatCheckBox) dialogView2.findViewById(R.id.mobilemoney_checkbox);

                    String str = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                    // Airtime is the default payment mode
                    airtime_checkbox.setChecked(true);
                    moneymobile_checkbox.setChecked(false);
                    paymentMode = "0";

                    // The checked box is disabled so a tap cannot clear it, which makes the two
                    // checkboxes behave like a radio pair. Only the unchecked box can be tapped,
                    // and the listeners swap the enabled state on every change.
                    airtime_checkbox.setEnabled(false);
                    moneymobile_checkbox.setEnabled(true);


                    // The mobile money option is only shown when the stored flag is exactly "1".
                    // Otherwise airtime stays the only visible mode.
                    if (str.equals("1")) {
                        // mobile money option is enabled
                        chargingOption.setVisibility(View.VISIBLE);
                        moneymobile_checkbox.setText(getResources().getString(R.string.frommobilemony));

                    } else {

                        chargingOption.setVisibility(View.GONE);
                    }


                    airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            airtime_checkbox.setEnabled(false);
                            moneymobile_checkbox.setEnabled(true);

                            if (isChecked) {

                                paymentMode = "0";
                                // paymentMode is set before the other box is unchecked because
                                // that uncheck fires the mobile money listener at once, and that
                                // listener reads paymentMode to decide which box to enable.
                                moneymobile_checkbox.setChecked(false);
                                airtime_checkbox.setChecked(true);

                            } else {

                                // An uncheck while this box is still the current mode is undone
                                // here. An uncheck caused by choosing mobile money falls through
                                // and re-enables this box instead.
                                if (paymentMode.equals("0")) {

                                    airtime_checkbox.setChecked(true);

                                } else {
                                    airtime_checkbox.setEnabled(true);
                                    moneymobile_checkbox.setEnabled(false);
                                }

                            }

                        }

                    });


                    moneymobile_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            airtime_checkbox.setEnabled(true);
                            moneymobile_checkbox.setEnabled(false);

                            if (isChecked) {

                                paymentMode = "1";
                                airtime_checkbox.setChecked(false);
                                moneymobile_checkbox.setChecked(true);

                            } else {

                                if (paymentMode.equals("1")) {
                                    moneymobile_checkbox.setChecked(true);

                                } else {

                                    airtime_checkbox.setEnabled(false);
                                    moneymobile_checkbox.setEnabled(true);

                                }

                            }

                        }

                    });

                    RelativeLayout autoRenewLayout1 = (RelativeLayout) dialogView2.findViewById(R.id.autorenew_linearlayout);
                    TextView autoRenewText1 = (TextView) dialogView2.findViewById(R.id.autorenew_label);

                    final SwitchCompat autoRenewCheckbox = (SwitchCompat) dialogView2.findViewById(R.id.switch1);

                    autoRenewLayout1.setVisibility(View.GONE);
                    autoRenewCheckbox.setChecked(false);
                    // When STATUS_ON is "1" the balance line is hidden. For any other value it is
                    // shown.
                    if (AppConfig.STATUS_ON.equals("1")) {
                        balanceText.setVisibility(View.GONE);


                    } else {
                        balanceText.setVisibility(View.VISIBLE);


                    }


                    Button cancel = (Button) dialogView2.findViewById(R.id.cancel);
                    final Button pin = (Button) dialogView2.findViewById(R.id.confirmed);
                    final Button recharge = (Button) dialogView2.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);
                    final AppCompatCheckBox finalMoneymobile_checkbox = moneymobile_checkbox;

                    float minuteVal = 0;
                    float hoursVal = 0;
                    float days = 0;

                    // disconnectTime is read as seconds and duration as hours. For disconnectTime
                    // "5400", hoursVal is 1.5 and timeInMinutes is "90". For duration "36", days
                    // is 1.5, timeInDays is 1 and dayRem is 12. A non-numeric value throws
                    // NumberFormatException, and nothing in this listener catches it.
                    minuteVal = Float.parseFloat(currentSubscription.disconnectTime);
                    hoursVal = minuteVal / 3600;
                    days = Float.parseFloat(currentSubscription.duration) / 24;

                    String timeInMinutes = String.valueOf(Math.round(minuteVal / 60));

                    // This rounds to one decimal place: hoursVal 1.54 gives 15.4, which rounds to
                    // 15, then 1.5.
                    double hoursRounded = Math.round(hoursVal * 10);
                    String timeInHours = String.valueOf((double) hoursRounded / 10);
                    Log.v("Service disconnect_time", "" + timeInHours);

                    new BigDecimal(days);
                    int timeInDays = (int) days;
                    String timeInDaysString = String.valueOf(timeInDays);
                    float dayRem = (days - timeInDays) * 24;
                    // This uses the default locale, and "%.0f" rounds half up, so a dayRem of 11.6
                    // prints "12".
                    String timeInDaysRemaining = String.format("%.0f", dayRem);

                    userBalanceText.setText(getResources().getString(R.string.userbalance) + " ");
                    String purchaseBalance = currentSubscription.balance + " " + getResources().getString(R.string.currency);
                    amountText.setText(purchaseBalance);

                    currencyText.setText(" " + getResources().getString(R.string.one_time_access));
                    currencyText.setVisibility(View.GONE);
                    // These are string comparisons, so "0.0" or "00" do not count as zero and fall
                    // through to the later branches.
                    if (currentSubscription.disconnectTime.equals("0")) {

                        if (days == 0) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));

                        } else if (days < 1) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInDaysString + " " + getResources().getString(R.string.hours));

                        } else if (days >= 1) {


                            if (dayRem > 0) {

                                messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInDaysString + " " + getResources().getString(R.string.days) + " " + timeInDaysRemaining + " " + getResources().getString(R.string.hours));
                            } else {
                                messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInDaysString + " " + getResources().getString(R.string.hours));
                            }


                        }


                    } else if (currentSubscription.duration.equals("0")) {

                        // Below one hour the time is shown in whole minutes, otherwise in hours
                        // with one decimal.
                        if (hoursVal < 1) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInMinutes + " " + getResources().getString(R.string.minutes));

                        } else {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInHours + " " + getResources().getString(R.string.hours));

                        }

                    } else {

                        if (hoursVal < 1) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInMinutes + " " + getResources().getString(R.string.minutes));

                        } else {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInHours + " " + getResources().getString(R.string.hours));

                        }
                    }

                    oneTime.setVisibility(View.GONE);


                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });

                    pin.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            // The mode is taken from the mobile money box as it stands at
                            // confirmation, overriding whatever the listeners last stored.
                            if(finalMoneymobile_checkbox.isChecked()){

                                paymentMode = "1";

                            }

                            else {

                                paymentMode = "0";
                            }

                            MakeServicePurchaseLinkCall task2 =
                                    new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);

                            // Only this confirmation path sends payment_mode. The direct path
                            // further down sends the same fields without it.
                            task2.execute(new String[]{"service_id", serviceId},
                                    new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.balance}, new String[]{"disconnect_time", currentSubscription.disconnectTime},
                                    new String[]{"payment_mode", paymentMode});
                        }
                    });


                } else {


                    MakeServicePurchaseLinkCall task =
                            new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);

                    task.execute(new String[]{"service_id", serviceId},
                            new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.balance}, new String[]{"disconnect_time", currentSubscription.disconnectTime});

                }

            }

        });

    }


    /**
     * Does nothing while controlsShown is true. Otherwise it hides the player controller, the
     * custom controls and the buffering icon, then shows the channel list. Any exception,
     * including one from showChannelList, is only logged.
     */
    public void hideControls(){

        try {

            if (controlsShown == false) {

                // The flag is set before the views change, so it is already true even if a later
                // step throws.
                controllerHidden = true;

                playerView.hideController();


                controlsLayout.setVisibility(View.GONE);
                bufferingIcon.setVisibility(View.GONE);

                showChannelList();

            }

        } catch (Exception e) {

            Log.v("OpenLandscapeChannels() Ex", "" + e.getMessage());
        }

    }


    /**
     * Reapplies the track choices stored in TrackSelectionHelper to its trackSelector. A fresh
     * SelectionOverride is built from the saved group and track indexes for each type. Each
     * override is applied only when its renderer sits at the expected slot: video 0, audio 1, text
     * 2. Nothing happens when trackSelector is null, and any exception is only logged.
     */
    public void restorePlayerSelection(){

        try {

            if (TrackSelectionHelper.trackSelector != null) {

                if (TrackSelectionHelper.textRendererIndex == 2) {

                    TrackSelectionHelper.textSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.textGroupIndex, TrackSelectionHelper.textTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.textRendererIndex, TrackSelectionHelper.textTrackGroups, TrackSelectionHelper.textSelectionOverride);

                }

                if (TrackSelectionHelper.audioRendererIndex == 1) {

                    TrackSelectionHelper.audioSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.audioGroupIndex, TrackSelectionHelper.audioTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.audioRendererIndex, TrackSelectionHelper.audioTrackGroups, TrackSelectionHelper.audioSelectionOverride);

                }

                if (TrackSelectionHelper.videoRendererIndex == 0) {

                    TrackSelectionHelper.videoSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.videoGroupIndex, TrackSelectionHelper.videoTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.videoRendererIndex, TrackSelectionHelper.videoTrackGroups, TrackSelectionHelper.videoSelectionOverride);
                }
            }

        } catch (Exception e) {

            Log.v("RestoringPlayerSelection Ex", "" + e.getMessage());
        }


    }


    /**
     * selectedIndex must be a valid index into episodes. An out-of-range value throws from
     * episodes.get, and that is not caught here.
     */
    @SuppressLint("InflateParams")
    void resumeChannel(int currentIndex, long currentPosition) {

        flagValue = Boolean.TRUE;

        selectedIndex = currentIndex;

        // The old player is released before a new one is prepared for the chosen episode's url.
        releasePlayer();

        preparePlayer(episodes.get(selectedIndex).url);


        Log.v("resume channel index", "index: " + selectedIndex);

        // The seek comes after preparePlayer so it applies to the new player. If no player exists
        // afterwards, the position is dropped.
        if (player != null) {

            player.seekTo(currentPosition);

        }
    }



    /**
     * Stores the current episode's name, not its index, under "lastchannelnameSeries". With
     * selectedIndex still -1 the lookup throws, the exception is logged, and nothing is saved.
     */
    public void saveLastChannelIndex(){

        try {

            sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("lastchannelnameSeries", episodes.get(selectedIndex).name);
            // commit() writes synchronously on the calling thread.
            editor.commit();

        } catch (Exception e) {

            Log.v("SavingLastChannelIndex Ex", "" + e.getMessage());
        }


    }

}
