package com.telrilio.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.BundleInfo;
import model.BundlePrice;
import model.PackageItem;
import model.ServiceInfo;
import model.VideoItem;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback,
        StringQuadCallback, SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    Button buyButton;
    Button channelsButton;
    ImageView bannerView;
     
    LinearLayout bottomBar;
    ImageView thumbnailView;

    int selectedPackageId;
    int selectedIndex;
    String paymentMode = "";

    String serviceId;
    String seriesId = "";

    String bundleId = "";

    ArrayList<VideoItem> episodes = new ArrayList<>();
    ArrayList<PackageItem> packages = new ArrayList<>();

    SimpleExoPlayerView playerView;
    SharedPreferences preferences;

    private boolean paused;
    private AsyncTask loadTask;
    private long resumePosition;
    private String streamUrl;
    private int retryCount = 2;
    boolean loaded = false;
    boolean started = false;
    boolean resumed = false;
    long startTime = 0L;
    AnimationDrawable loadingAnimation;
    public Format videoFormat;

    PowerManager powerManager;



        AlertDialog activationDialog;
    ServicePricesAdapter adapter;
    BundlePrice pendingItem;
    ArrayList<BundlePrice> channels = new ArrayList<>();

    /**
     * Shows the bundle's channels and prices so the user can buy access to keep watching. Without
     * a network connection it only shows the Wi-Fi prompt and builds no dialog.
     */
    public void showContinueWatchingDialog() {
        if (AppUtils.isNetworkConnected(this)) {
            AlertDialog.Builder alertadd = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            LayoutInflater factory = getLayoutInflater();
            final View view = factory.inflate(R.layout.choose_code_activation, null);
            alertadd.setView(view);
            activationDialog = alertadd.create();
            //set cancel to be false
            activationDialog.setCanceledOnTouchOutside(false);
            activationDialog.show();
            // Cancelling means no purchase: playback is retried and this activity is closed.
            activationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activationDialog.dismiss();
                    retryPlayback(VideoPlayerEXOWatchSeries.this);
                    VideoPlayerEXOWatchSeries.this.finish();

                }
            });

            // The database is closed right after reading; the returned list stays usable for
            // building the gallery below.
            ServiceDatabase db = new ServiceDatabase(VideoPlayerEXOWatchSeries.this);
            db.open();
            ArrayList<ServiceInfo> services = db.getServicesByBundle(bundleId);
            int size = services.size();

            TextView txtViewTitle = (TextView) view.findViewById(R.id.dialogtitle);
            txtViewTitle.setText(getResources().getString(R.string.continue_watching_channel) + " " + size + " " + getResources().getString(R.string.channels));
            db.close();
            TextView view2 = (TextView) view.findViewById(R.id.buyinbundle);
            view2.setVisibility(View.GONE);
            final ListView listview = (ListView) view.findViewById(R.id.priceslist);

            // Getting ScrollView
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalscrollview);
            // Making ScrollView visible
            horizontalScrollView.setVisibility(View.VISIBLE);

            LinearLayout gallery = (LinearLayout) view.findViewById(R.id.gallery);
            //empty the gallery
            gallery.removeAllViewsInLayout();
            // Creating views for ScrollView
            try {
                for (int i = 0; i < services.size(); i++) {
                    View serviceView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                    TextView bundleid = (TextView) serviceView.findViewById(R.id.bundleid);
                    bundleid.setText(services.get(i).id);
                    TextView bundlename = (TextView) serviceView.findViewById(R.id.bundlename);
                    bundlename.setText(services.get(i).name);

                    String testtop = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);

                    ImageView bundleButton = (ImageView) serviceView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).imageUrl, bundleButton, MainActivity.displayOptions);
                    gallery.addView(serviceView);
                }
            } catch (Exception ex) {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            BundlePriceDao bundleprice = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
            bundleprice.open();
            ArrayList<BundlePrice> channellist = bundleprice.getPricesByBundle(bundleId);
            // The click handler indexes this list with the row position, so it must hold exactly
            // the rows given to the adapter.
            channels.clear();
            channels.addAll(channellist);
            bundleprice.close();
            adapter = new ServicePricesAdapter(VideoPlayerEXOWatchSeries.this, channels, false);
            // Assign adapter to ListView
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    try {
                        // dismiss() does not run the cancel listener, so choosing a price keeps
                        // the activity open.
                        activationDialog.dismiss();
                        pendingItem = channels.get(i);
                        /**Purchase confirmation with a choice between airtime and mobile money*/
                        if (AppConfig.SETTING_ONE.equals("1")) {
                            BundleDao daoBUndle = new BundleDao(VideoPlayerEXOWatchSeries.this);
                            daoBUndle.open();
                            final BundleInfo bundle = daoBUndle.getBundle(bundleId);
                            daoBUndle.close();
                            SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
                            String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");
                            // The stored language is applied before inflating, so the confirmation
                            // text uses it. An unset language is passed as "".
                            setAppLocale(lang);
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                            LayoutInflater factory = getLayoutInflater();
                            final View view = factory.inflate(R.layout.purchase_confirmation, null);
                            alertadd.setView(view);
                            final AlertDialog dialog = alertadd.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            TextView icon_type_description = (TextView) view.findViewById(R.id.icon_type_description);
                            TextView name = (TextView) view.findViewById(R.id.name);

                            icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + bundle.name + ".");
                            name.setText(R.string.Question1);
                            TextView titleee = (TextView) view.findViewById(R.id.titlee);
                            TextView titleee2 = (TextView) view.findViewById(R.id.titleee);
                            TextView titleee3 = (TextView) view.findViewById(R.id.titleeee);
                            TextView duration = (TextView) view.findViewById(R.id.duration);
                            TextView access_once = (TextView) view.findViewById(R.id.access_once);
                                        /**show once for one time access*/
                            access_once.setText(getResources().getString(R.string.access_once));
                            TextView balance = (TextView) view.findViewById(R.id.balance);

                            final TextView toastMessage = (TextView) view.findViewById(R.id.warning);
                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
                            relativeLayout.setVisibility(View.GONE);
                            final AppCompatCheckBox airtimebox = (AppCompatCheckBox) view.findViewById(R.id.airtime_checkbox);
                            final AppCompatCheckBox mobilemoneybox = (AppCompatCheckBox) view.findViewById(R.id.mobilemoney_checkbox);
                            String mobile_money_status = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                            //set both default states to payment by airtime instead of mobile money
                            airtimebox.setChecked(true);
                            mobilemoneybox.setChecked(false);
                            // Airtime ("0") is the default. The boxes are set before their
                            // listeners are attached, so these calls fire no callbacks.
                            paymentMode = "0";

                            //set initial states to payment by airtime
                            airtimebox.setEnabled(false);
                            mobilemoneybox.setEnabled(true);

                            /**Show the relative layout if mobile money is enabled*/
                            if (mobile_money_status.equals("1")) {
                                relativeLayout.setVisibility(View.VISIBLE);
                                mobilemoneybox.setText(getResources().getString(R.string.frommobilemony));
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }

                            // perform setOnCheckedChangeListener event on checkbox
                            airtimebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtimebox.setEnabled(false);
                                    mobilemoneybox.setEnabled(true);
                                    if (isChecked) {
                                        // paymentMode must be set before unchecking the other box.
                                        // That setChecked call runs the other listener at once,
                                        // and it reads paymentMode to decide which box stays
                                        // enabled.
                                        paymentMode = "0";
                                        mobilemoneybox.setChecked(false);
                                        airtimebox.setChecked(true);
                                    } else {
                                        // Unchecking while airtime is still the choice re-checks
                                        // it, so airtime cannot end up unchecked with nothing
                                        // selected.
                                        if (paymentMode.equals("0")) {
                                            airtimebox.setChecked(true);
                                        } else {
                                            airtimebox.setEnabled(true);
                                            mobilemoneybox.setEnabled(false);

                                        }
                                    }
                                }
                            });


                            // perform setOnCheckedChangeListener event on checkbox
                            mobilemoneybox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtimebox.setEnabled(true);
                                    mobilemoneybox.setEnabled(false);

                                    // Mirrors the airtime listener: assign paymentMode first,
                                    // because unchecking airtime below re-enters that listener.
                                    if (isChecked) {
                                        paymentMode = "1";
                                        airtimebox.setChecked(false);
                                        mobilemoneybox.setChecked(true);
                                    } else {
                                        // Unchecking while mobile money is still the choice
                                        // re-checks it, so one option always stays selected.
                                        if (paymentMode.equals("1")) {
                                            mobilemoneybox.setChecked(true);
                                        } else {
                                            airtimebox.setEnabled(false);
                                            mobilemoneybox.setEnabled(true);
                                        }
                                    }
                                }
                            });


                          /**Show auto-renewal toggle button*/
                            RelativeLayout autorenew_layout = (RelativeLayout) view.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenew_label = (TextView) view.findViewById(R.id.autorenew_label);
                            final SwitchCompat autorenew = (SwitchCompat) view.findViewById(R.id.switch1);
                            autorenew_layout.setVisibility(View.VISIBLE);
                            //default to ON on auto renew
                            autorenew.setChecked(true);
                            // A non-renewable price hides the switch and forces it off, so
                            // is_renew is sent as "0".
                            if (pendingItem.nonRenewable.equals("1")) {
                                autorenew.setVisibility(View.GONE);
                                autorenew.setChecked(false);
                                autorenew_label.setText(getResources().getString(R.string.not_renewed));
                            }

                            // The balance line is hidden when STATUS_ON is "1".
                            if (AppConfig.STATUS_ON.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }
                            Button cancel = (Button) view.findViewById(R.id.cancel);
                            Button confirmed = (Button) view.findViewById(R.id.confirmed);
                            final Button recharge = (Button) view.findViewById(R.id.recharge);
                            //hide how to recharge
                            recharge.setVisibility(View.GONE);

                            // pendingItem.duration is in hours; dividing by 24 gives days. A
                            // non-numeric duration throws here, and the exception is only logged
                            // by the catch below.
                            float doubleduration = Float.parseFloat(pendingItem.duration) / 24;
                            BigDecimal bd = new BigDecimal(doubleduration);

                            // calculating time and days
                            String days = String.format("%.0f", Math.floor(doubleduration));
                            int integeddoubleduration = (int) doubleduration;
                            // The fraction of a day is turned back into hours. For example, "30"
                            // gives 1.25 days, so days is "1" and hours is 6 ("1 days 6 hours").
                            // "12" gives 0.5 days and shows "12 hours". "48" gives 2.0 days, hours
                            // is 0, and it shows "2 days".
                            float hours = (doubleduration - integeddoubleduration) * 24;
                            String hours_units = String.format("%.0f", hours);
                            titleee.setText(getResources().getString(R.string.userbalance) + " ");
                            titleee2.setText(pendingItem.price + " " + getResources().getString(R.string.currency));
                            titleee3.setText(" " + getResources().getString(R.string.one_time_access));
                            titleee3.setVisibility(View.GONE);
                            String validity_info = "";
                            // Extra validity text is appended only when it is not blank.
                            if (!pendingItem.validityInfo.trim().isEmpty()) {
                                validity_info = pendingItem.validityInfo;
                            }
                            // A duration of zero hides the validity line completely.
                            if (doubleduration == 0) {
                                duration.setVisibility(View.GONE);
                            } else {
                                /**If the duration is less than 1 day, use hours else use days*/
                                if (doubleduration < 1) {
                                    duration.setText(getResources().getString(R.string.validity) + " " + hours_units + " " + getResources().getString(R.string.hours) + " " + validity_info);
                                } else if (doubleduration >= 1) {
                                    // This tests the unrounded hours, so the hours part appears
                                    // only when the duration is not a whole number of days.
                                    if (hours > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " + hours_units + " " + getResources().getString(R.string.hours) + " " + validity_info);
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " +validity_info);
                                    }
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
                                    String isAutorenew = "0";
                                    /**Notify to renew our purchase automatically*/
                                    if (autorenew.isChecked()) {
                                        isAutorenew = "1";
                                    }
                                    // paymentMode is read again from the checkbox at confirm time,
                                    // so the value sent matches what the user sees.
                                    if (mobilemoneybox.isChecked()) {
                                        paymentMode = "1";
                                    } else {
                                        paymentMode = "0";
                                    }
                                    // Each array is a name/value pair for the request. This path
                                    // also sends is_renew and payment_mode. The activity is passed
                                    // as both arguments, so its callback methods receive the
                                    // result.
                                    AsyncTask task = new ApiAccess(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.price}, new String[]{"duration", pendingItem.duration}, new String[]{"disconnect_time", pendingItem.disconnectTime}, new String[]{"is_renew", isAutorenew}, new String[]{"payment_mode", paymentMode});
                                }
                            });
                        } else {
                            // Without the confirmation step, only bundle, price, duration and
                            // disconnect time are sent; no renewal flag or payment mode is
                            // included.
                            AsyncTask asyncTask = new ApiAccess(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.price}, new String[]{"duration", pendingItem.duration}, new String[]{"disconnect_time", pendingItem.disconnectTime});
                        }

                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }
            });
        } else {
            AppUtils.showWifiFirstAccessDialog(this);
        }
    }

}
