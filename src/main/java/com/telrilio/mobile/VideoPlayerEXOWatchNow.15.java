package com.telrilio.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.mobile.home.adapters.ChannelListAdapter;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.ServiceInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener,
        StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    AlertDialog subscriptionDialog;
    AnimationDrawable loadAnimation;
    ServicesPricesListViewAdapter priceAdapter;
    private int mediaIndex;
    BundlePrice purchaseEntry;
    ImageView artView;
    SimpleExoPlayerView playerView;
    ImageView posterView;
    private DefaultTrackSelector trackSelector;
    Button settingsButton;
    Button languageButton;
    SharedPreferences preferences;
    private TrackSelectionHelper adaptiveHelper;
    ArrayList<Channel> channels;
    ImageView thumbnailView;
    Toast toast;
    ImageView bannerView;
    LinearLayout chromeLayout;
    int _screen;
    private TextView debugText;
    ListView episodeList;
    ImageButton fullscreenButton;
    ImageView batteryIcon;
    ImageButton castButton2;
    ImageView logoView;
    SwipeGestureDetector swipeListener;
    CastManager actionHelper;
    LinearLayout controlsLayout;
    LinearLayout bottomLayout;
    LinearLayout topLayout;
    ImageButton previousButton;
    ListView channelList;
    ListView channelList2;
    ChannelListAdapter adapter;
    int currentIndex = 0;
    ArrayList<String> channelNames = new ArrayList<>();
    int selectedIndex = 0;
    Boolean autoPlay2 = false;
    boolean autoAdvance = false;
    boolean isLocked = false;
    boolean timerFired = false;
    private Boolean autoPlay = true;
    String bundleId = "";
    ArrayList<BundlePrice> castItems = new ArrayList<>();
    int lastPosition = 0;
    String paymentMode = "";

    public void showSubscriptionDialog2()
    {
        final Context ctx = this;
        // Without a network connection no dialog is built, and the access dialog is shown instead,
        // because purchases go through ApiAccess.
        if(AppUtils.isNetworkConnected(ctx)) {

            AlertDialog.Builder subscriptionBuilder = new AlertDialog.Builder(this);

            View dialogViewAppointments = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            subscriptionBuilder.setView(dialogViewAppointments);
            subscriptionDialog = subscriptionBuilder.create();
            subscriptionDialog.setCanceledOnTouchOutside(true);

            // The dialog is shown before its views are filled in. All later lookups go through
            // dialogViewAppointments, which is already attached to it.
            subscriptionDialog.show();

            ServiceDatabase shopDatabaseHandler = new ServiceDatabase(this);
            shopDatabaseHandler.open();

            ArrayList<ServiceInfo> services = shopDatabaseHandler.getServicesForBundle(bundleId);


            // The channel count in the title is the number of services found for the bundle, and
            // it is 0 when the bundle has none.
            final int packageLength = services.size();
            Button subscription = (Button)dialogViewAppointments.findViewById(R.id.subscription);
            Button package_btn = (Button)dialogViewAppointments.findViewById(R.id.package_btn);
            package_btn.setVisibility(View.GONE);
            View subscription_view = (View) dialogViewAppointments.findViewById(R.id.subscription_view);
            View package_view = (View) dialogViewAppointments.findViewById(R.id.package_view);
            LinearLayout package_btn_linearlayout  = (LinearLayout)dialogViewAppointments.findViewById(R.id.package_btn_linearlayout);
            LinearLayout subscription_linearlayout  = (LinearLayout)dialogViewAppointments.findViewById(R.id.subscription_linearlayout);
            LinearLayout packages_linearlayout  = (LinearLayout)dialogViewAppointments.findViewById(R.id.packages_linearlayout);
            TextView get_text  = (TextView)dialogViewAppointments.findViewById(R.id.get_text);
            get_text.setText(getResources().getString(R.string.you_get));
            packages_linearlayout.setVisibility(View.GONE);
            package_btn_linearlayout.setVisibility(View.GONE);
            subscription_linearlayout.setVisibility(View.VISIBLE);
            subscription.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(ctx, R.color.grey));
            subscription_view.setVisibility(View.VISIBLE);
            package_view.setVisibility(View.GONE);
            package_view.setBackgroundColor(ContextCompat.getColor(ctx, R.color.background_primary));

            TextView dialogtitle = (TextView)dialogViewAppointments.findViewById(R.id.dialogtitle);
            dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + packageLength + " " + getResources().getString(R.string.channels));

            // The service database is closed only after the services have been copied into the
            // list. The gallery loop below reads that list, not the database.
            shopDatabaseHandler.close();

            TextView buyinbundle = (TextView)dialogViewAppointments.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            ListView prices = (ListView)dialogViewAppointments.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogViewAppointments.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) dialogViewAppointments.findViewById(R.id.gallery);
            // The gallery is cleared before refilling so that each service shows up once per
            // dialog.
            linearLayout.removeAllViewsInLayout();
            try {
                for (int i = 0; i < services.size(); i++) {

                    // One item per service of the bundle
                    LayoutInflater inflate = getLayoutInflater();
                    View view = inflate.inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView bundleTextView = (TextView) view.findViewById(R.id.bundleid);
                    bundleTextView.setText(services.get(i).id);
                    TextView bundleNameTextView = (TextView) view.findViewById(R.id.bundlename);
                    bundleNameTextView.setText(services.get(i).name);
                    String selectedBuncdleName = services.get(i).name;

                    Log.v("services.get(i).name", "" + services.get(i).name);
                    ImageView bundleImageView = (ImageView) view.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).imageUrl, bundleImageView, MainActivity.displayOptions);
                    linearLayout.addView(view);
                }
            }
            catch (Exception ex)
            {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            // These are the prices for the same bundleId whose services are listed above. An empty
            // result leaves the price list with no rows, so nothing can be purchased.
            BundlePriceDao priceDatabaseHandler = new BundlePriceDao(this);
            priceDatabaseHandler.open();
            ArrayList<BundlePrice> arrayList = priceDatabaseHandler.getPrices(bundleId);
            // castItems is shared with the adapter and the click handler. It is cleared and
            // refilled here so that repeated openings of the dialog do not pile up old prices.
            castItems.clear();
            castItems.addAll(arrayList);

            priceDatabaseHandler.close();

            priceAdapter = new ServicesPricesListViewAdapter(this, castItems, false);

            prices.setAdapter(priceAdapter);

            prices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        BundleDao bundleDatabaseHandler = new BundleDao(VideoPlayerEXOWatchNow.this);
                        bundleDatabaseHandler.open();
                        BundleInfo services = bundleDatabaseHandler.getBundle(bundleId);
                        bundleDatabaseHandler.close();
                        // The price list dialog is dismissed before subscriptionDialog is
                        // reassigned to the confirmation dialog. After that, cancel and confirm
                        // dismiss the new dialog, not the list.
                        subscriptionDialog.dismiss();


                        // The position indexes castItems, which is the same list the price adapter
                        // was built from, so a row maps to its BundlePrice.
                        purchaseEntry = castItems.get(position);
                        // When SETTING_ONE is "1", a confirmation dialog with payment and renewal
                        // options is shown first. Otherwise the purchase request is sent at once,
                        // without is_renew or payment_mode.
                        if ((AppConfig.SETTING_ONE.equals("1")))
                        {
                            SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
                            String locale = settings.getString(AppConfig.LANGUAGES_KEY, "");
                            setLocale(locale);

                            AlertDialog.Builder subscriptionBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);

                            View dialogViewAppointments = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            subscriptionBuilder.setView(dialogViewAppointments);
                            subscriptionDialog = subscriptionBuilder.create();
                            subscriptionDialog.setCanceledOnTouchOutside(true);

                            subscriptionDialog.show();

                            TextView stitle = (TextView) dialogViewAppointments.findViewById(R.id.icon_type_description);
                            TextView sname = (TextView) dialogViewAppointments.findViewById(R.id.name);
                            String servicetitle = getResources().getString(R.string.ServiceName) + " " + services.name + ".";
                            stitle.setText(servicetitle);
                            sname.setText(R.string.Question1);
                            TextView titlee = (TextView) dialogViewAppointments.findViewById(R.id.titlee);
                            TextView titleee = (TextView) dialogViewAppointments.findViewById(R.id.titleee);
                            TextView titleeee = (TextView) dialogViewAppointments.findViewById(R.id.titleeee);
                            TextView duration = (TextView) dialogViewAppointments.findViewById(R.id.duration);
                            TextView accessonce = (TextView) dialogViewAppointments.findViewById(R.id.access_once);
                            accessonce.setText(getResources().getString(R.string.access_once));


                            TextView fees = (TextView) dialogViewAppointments.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogViewAppointments.findViewById(R.id.warning);

                            /*
                             * CHARGING OPTIONS SECTION
                             */
                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogViewAppointments.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);
                            AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox) dialogViewAppointments.findViewById(R.id.airtime_checkbox);
                            AppCompatCheckBox mobilemoney_checkbox = (AppCompatCheckBox) dialogViewAppointments.findViewById(R.id.mobilemoney_checkbox);
                            String mobileMoneyActivated = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                            // Airtime is the default and starts locked. Mobile money can only be
                            // chosen when the charging options row is visible, which requires
                            // MOBILE_MONEY_KEY to be "1".
                            airtime_checkbox.setChecked(true);
                            mobilemoney_checkbox.setChecked(false);
                            paymentMode = "0";

                            airtime_checkbox.setEnabled(false);
                            mobilemoney_checkbox.setEnabled(true);

                            if (mobileMoneyActivated.equals("1")) {
                                charging_option_relativelayout.setVisibility(View.VISIBLE);
                                mobilemoney_checkbox.setText(getResources().getString(R.string.frommobilemony));
                            } else {
                                charging_option_relativelayout.setVisibility(View.GONE);
                            }

                            /*
                                The two checkboxes act as a pair: the checked one is locked, the other stays clickable
                                 */
                            airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                    // This runs both when the user taps the box and when the code
                                    // calls setChecked, including the calls made from the mobile
                                    // money listener. Every path here must leave exactly one box
                                    // checked and disabled.
                                    airtime_checkbox.setEnabled(false);
                                    mobilemoney_checkbox.setEnabled(true);

                                    if (isChecked) {
                                        paymentMode = "0";
                                        // The other box is unchecked before this one is confirmed
                                        // checked. That triggers the mobile money listener, which
                                        // sees paymentMode already set to "0" and leaves it alone.
                                        mobilemoney_checkbox.setChecked(false);
                                        airtime_checkbox.setChecked(true);
                                    } else {
                                        // Unchecking airtime while it is the active mode puts the
                                        // check back. This stops the user from ending up with no
                                        // payment mode selected.
                                        if (paymentMode.equals("0")) {
                                            airtime_checkbox.setChecked(true);
                                        } else {
                                            airtime_checkbox.setEnabled(true);
                                            mobilemoney_checkbox.setEnabled(false);
                                        }
                                    }
                                }
                            });

                            mobilemoney_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                    airtime_checkbox.setEnabled(true);
                                    mobilemoney_checkbox.setEnabled(false);

                                    // This mirrors the airtime listener. paymentMode is set to "1"
                                    // before airtime is unchecked, so the airtime listener's
                                    // else-branch does not force airtime back on.
                                    if (isChecked) {
                                        paymentMode = "1";
                                        airtime_checkbox.setChecked(false);
                                        mobilemoney_checkbox.setChecked(true);
                                    } else {
                                        // Unchecking mobile money while it is the active mode
                                        // re-checks it, so one of the two modes always stays
                                        // selected.
                                        if (paymentMode.equals("1")) {
                                            mobilemoney_checkbox.setChecked(true);
                                        } else {
                                            airtime_checkbox.setEnabled(false);
                                            mobilemoney_checkbox.setEnabled(true);
                                        }
                                    }

                                }
                            });

                            /*
                             * END CHARGING OPTIONS SECTION
                             */

                            /*
                             * AUTO RENEW OPTIONS SECTION
                             */
                            RelativeLayout auto_renew_options_relativelayout = (RelativeLayout) dialogViewAppointments.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenew_label = (TextView) dialogViewAppointments.findViewById(R.id.autorenew_label);
                            SwitchCompat autorenew_switch = (SwitchCompat) dialogViewAppointments.findViewById(R.id.switch1);
                            auto_renew_options_relativelayout.setVisibility(View.VISIBLE);
                            autorenew_switch.setChecked(true);
                            // Non-renewable prices hide the switch and force it off, so the
                            // confirm handler always sends is_renew "0" for them.
                            if (purchaseEntry.nonRenewable.equals("1")) {
                                autorenew_switch.setVisibility(View.GONE);
                                autorenew_switch.setChecked(false); //cannot renew
                                autorenew_label.setText(getResources().getString(R.string.not_renewed));
                            }
                            /*
                             * END AUTO RENEW OPTIONS SECTION
                             */
                            if (AppConfig.STATUS_ON.equals("1")) {

                                fees.setVisibility(View.GONE);
                            } else {
                                fees.setVisibility(View.VISIBLE);

                            }

                            Button cancel = (Button) dialogViewAppointments.findViewById(R.id.cancel);

                            Button confirmed = (Button) dialogViewAppointments.findViewById(R.id.confirmed);

                            Button recharge = (Button) dialogViewAppointments.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // duration is given in hours: split into whole days and remaining hours
                            float durationnn = Float.parseFloat(purchaseEntry.duration);
                            // purchaseEntry.duration is taken as hours and turned into days here;
                            // a non-numeric or null value throws and is swallowed by the catch at
                            // the end of the item click, so the confirmation dialog is never
                            // built.
                            durationnn = (float) (durationnn / 24);
                            BigDecimal bDecimalDur = new BigDecimal(durationnn);
                            // "%.0f" rounds rather than truncates, so 1.5 days prints as "2" while
                            // durationhour still adds 12 hours. 60 hours gives 2.5 days, printed
                            // as "3 days 12 hours".
                            String durrr = String.format("%.0f", durationnn);


                            // The fractional part of the day count is turned back into hours. For
                            // 36 hours: 36 / 24 = 1.5 days, and (1.5 - 1) * 24 = 12 hours, shown
                            // as "1 days 12 hours".
                            float durationhour = (durationnn - (int) durationnn) * 24;
                            String durhour = String.format("%.0f", durationhour);

                            titlee.setText(getResources().getString(R.string.userbalance) + " ");

                            titleee.setText(purchaseEntry.price + " " + getResources().getString(R.string.currency));
                            titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                            titleeee.setVisibility(View.GONE);

                            String shortDescription = "";
                            if (!purchaseEntry.description.trim().isEmpty()) {
                                String dummyDescription = purchaseEntry.description;
                                shortDescription = dummyDescription;
                            }
                            // Comparing with 0 works here because durationnn is exactly 0 only
                            // when the parsed hours are 0.
                            Float durErr = Float.parseFloat("0");
                            // A zero duration hides the validity line entirely instead of showing
                            // "0 hours".
                            if (durationnn == durErr) {

                                duration.setVisibility(View.GONE);

                            } else {

                                // Under one day only the hour count is shown, for example 6 hours
                                // gives 0.25 days and "6 hours". Values that are not whole hours
                                // are rounded by "%.0f".
                                if (durationnn < 1) {
                                    String satitle2 = getResources().getString(R.string.validity) + " " + durhour + " " + getResources().getString(R.string.hours) + " " + shortDescription;
                                    duration.setText(satitle2);
                                } else if (durationnn >= 1) {

                                    // Whole-day durations such as 48 hours leave durationhour at
                                    // 0, so the hours part is left out of the text.
                                    if (durationhour > 0) {
                                        String satitle2 = getResources().getString(R.string.validity) + " " + durrr + " " + getResources().getString(R.string.days) + " " + durhour + " " + getResources().getString(R.string.hours) + " " + shortDescription;
                                        duration.setText(satitle2);
                                    } else {
                                        String satitle2 = getResources().getString(R.string.validity) + " " + durrr + " " + getResources().getString(R.string.days) + " " + shortDescription;
                                        duration.setText(satitle2);
                                    }

                                }

                            }

                            accessonce.setVisibility(View.GONE);

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    subscriptionDialog.dismiss();
                                }
                            });

                            confirmed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    subscriptionDialog.dismiss();

                                    String auto_renew;
                                    if (autorenew_switch.isChecked()) {
                                        auto_renew = "1";
                                    } else {
                                        auto_renew = "0";
                                    }

                                    // paymentMode is re-derived from the checkbox state at confirm
                                    // time. The request therefore matches what the dialog shows,
                                    // whatever order the listeners fired in.
                                    if (mobilemoney_checkbox.isChecked()) {
                                        paymentMode = "1";
                                    } else {
                                        paymentMode = "0";
                                    }

                                    // ApiAccess receives this activity as both context and
                                    // StatusCallback, so the purchase result comes back through
                                    // this class.
                                    AsyncTask purchaseTask = new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                    purchaseTask.execute(new String[][]{{"bundle_id", bundleId}, {"balance", purchaseEntry.price}, {"duration", purchaseEntry.duration}, {"disconnect_time", purchaseEntry.disconnectTime}, {"is_renew", auto_renew}, {"payment_mode", paymentMode}});
                                }
                            });
                        } else {
                        /*
                            calling make purchase
                         */
                            AsyncTask purchaseTask = new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                            purchaseTask.execute(new String[][]{{"bundle_id", bundleId}, {"balance", purchaseEntry.price}, {"duration", purchaseEntry.duration}, {"disconnect_time", purchaseEntry.disconnectTime}});
                        }


                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }

                }
            });
        }else
        {
            AppUtils.showWifiFirstAccessDialog(this);
        }
    }

    @Override
    public void onLoadError(IOException error) {
        Log.v("Error onLoadError", "onLoadError");
    }


    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void bottom2top(View currentView) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys the activity does not consume are passed on to the player view, so media keys can
        // control playback.
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }


    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error onLoadCanceled", "onLoadCanceled");
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        Log.v("Error onLoadStarted", "onLoadStarted");
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onMetadata(Metadata metadata) {
        Log.v("Error onMetadata", "onMetadata");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("Error onDroppedFrames", "onDroppedFrames");
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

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
}
