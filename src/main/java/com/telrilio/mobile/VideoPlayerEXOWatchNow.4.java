package com.telrilio.mobile;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.ProgressWheel;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.mobile.home.adapters.BundleListAdapter;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.EpgEntry;
import model.ServiceInfo;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,SwipeListener,StatusCallback,
        ExoPlayer.EventListener,PlaybackControlView.VisibilityListener,SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    AlertDialog subscriptionDialog;
    AnimationDrawable loadingAnimation;
    ServicesPricesListViewAdapter priceAdapter;
    BundlePrice purchaseEntry;
    ImageView logoView;
    AlertDialog errorDialog;
    ImageView thumbnailView;
    private boolean playWhenReady;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    Button actionButton;
    private int resumeWindowIndex;
    private long bufferedPositionMs;
    Button cancelButton;
    SharedPreferences preferences;
    private PlaybackHelper adaptiveHelper;
    ImageView fullscreenIcon;
    ImageView backIcon;
    ArrayList<Channel> channels;
    Toast toast2;
    ImageView bannerView;
    LinearLayout controlsLayout;
    RelativeLayout controlsLayout2;
    private Uri streamUri;
    BundleListAdapter bundleAdapter;
    ImageButton castButton;
    ImageView artView;
    ImageButton flip;
    ImageView posterView;
    ProgressWheel progressWheel;
    LinearLayout bottomLayout2;
    LinearLayout bottomLayout3;
    ImageButton fullscreenButton;
    ListView channelList;
    ListView channelList2;
    int currentIndex = 0;
    ArrayList<String> channelNames = new ArrayList<>();
    int selectedIndex = 0;
    ArrayList<EpgEntry> bundles = new ArrayList<>();
    boolean isLocked = false;
    private Boolean autoPlay = true;
    String bundleId = "";
    ArrayList<BundlePrice> castItems = new ArrayList<>();
    int lastPosition = 0;
    int retryCount = 0;
    String paymentMode = "";


    /**
     * Playback state is saved before release, because savePlaybackState reads from the player and
     * does nothing once player is null. The helpers are cleared with it so a later start builds
     * fresh ones.
     */
    private void releasePlayer() {
        if (player != null)
        {
            // Save instance state
            playWhenReady = player.getPlayWhenReady();
            savePlaybackState();
            // Release player
            player.release();
            player = null;
            trackSelector = null;
            adaptiveHelper = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean lacksStoragePermission(Uri streamUri) {
        // The runtime permission check only applies from API 23 (M) on. Below that, storage access
        // is granted at install, so the method returns false. The streamUri argument is not read.
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void savePlaybackState()
    {
        if (player != null)
        {
            resumeWindowIndex = player.getCurrentWindowIndex();
            // A live or unseekable window stores C.TIME_UNSET instead of a position, so a resume
            // does not seek into it. Negative positions are clamped to 0.
            bufferedPositionMs = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                            : C.TIME_UNSET;
        }
    }

    /**
     * Shows the watch-limit dialog listing the bundle's services and prices for bundleId. Choosing
     * a price either buys directly or opens a confirmation, depending on
     * AppConfig.confirmPurchase.
     */
    public void showLimitReachedDialog()
    {
        // With no network, no dialog is built and the access dialog is shown instead, so none of
        // the purchase state below changes.
        if (AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this)) {
            // An open error dialog is closed so it does not stay stacked under the subscription
            // dialog.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
            final View alertDialog = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);

            builder.setView(alertDialog);
            subscriptionDialog = builder.create();
            subscriptionDialog.setCanceledOnTouchOutside(true);
            subscriptionDialog.show();

            final ServicesDao servicesDao = new ServicesDao(VideoPlayerEXOWatchNow.this);
            servicesDao.open();
            final ArrayList<ServiceInfo> services = servicesDao.getBundleServices(bundleId);
            final Button bundleBtn = (Button) alertDialog.findViewById(R.id.subscription);
            final Button packageBtn = (Button) alertDialog.findViewById(R.id.package_btn);
            packageBtn.setVisibility(View.GONE);

            final View bundleBtnView = (View) alertDialog.findViewById(R.id.subscription_view);
            final View packageBtnView = (View) alertDialog.findViewById(R.id.package_view);

            LinearLayout packageOfferBtnLayout = (LinearLayout) alertDialog.findViewById(R.id.package_btn_linearlayout);
            LinearLayout bundleOfferBtnLayout = (LinearLayout) alertDialog.findViewById(R.id.subscription_linearlayout);
            LinearLayout servicesLayout = (LinearLayout) alertDialog.findViewById(R.id.packages_linearlayout);
            TextView getTextView = (TextView) alertDialog.findViewById(R.id.get_text);
            getTextView.setText(getResources().getString(R.string.you_get));



            servicesLayout.setVisibility(View.GONE);
            packageOfferBtnLayout.setVisibility(View.GONE);
            bundleOfferBtnLayout.setVisibility(View.VISIBLE);


            bundleBtn.setText(getResources().getString(R.string.watchnow_limit_reached));

            bundleBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            packageBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
            bundleBtnView.setVisibility(View.VISIBLE);
            packageBtnView.setVisibility(View.GONE);
            packageBtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            TextView bundlePriceTextView = (TextView) alertDialog.findViewById(R.id.dialogtitle);
            bundlePriceTextView.setText(getResources().getString(R.string.watchnow_limit_reached));
            TextView autorenewTextview = (TextView) alertDialog.findViewById(R.id.autorenew);
            autorenewTextview.setVisibility(View.GONE);

            // The services DAO is closed here because the services list was already read into
            // memory before this point.
            servicesDao.close();

            TextView getText = (TextView) alertDialog.findViewById(R.id.buyinbundle);
            getText.setVisibility(View.GONE);

            ListView bundleslists = (ListView) alertDialog.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalScrollView3 = (HorizontalScrollView) alertDialog.findViewById(R.id.horizontalscrollview);
            horizontalScrollView3.setVisibility(View.VISIBLE);
            LinearLayout galleryLayout = (LinearLayout) alertDialog.findViewById(R.id.gallery);
            // Earlier service tiles are cleared before adding new ones, so a fresh dialog starts
            // with an empty gallery.
            galleryLayout.removeAllViewsInLayout();

            // A failure while building one service tile stops the loop and is only logged, so the
            // gallery may show just the tiles added before it.
            try {
                for (int i = 0; i < services.size(); i++) {
                    View galleryItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView bundleidTextview = (TextView) galleryItemView.findViewById(R.id.bundleid);
                    bundleidTextview.setText(services.get(i).id);
                    TextView bundleText = (TextView) galleryItemView.findViewById(R.id.bundlename);
                    bundleText.setText(services.get(i).name);
                    String text = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);
                    ImageView imageView = (ImageView) galleryItemView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.k(services.get(i).imageUrl, imageView, MainActivity.displayOptions);

                    galleryLayout.addView(galleryItemView);

                }

            } catch (Exception exception) {
                Log.v("ppppppp Exception", "" + exception.getMessage());
            }


            BundlePriceDao servicesPricesDao = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
            servicesPricesDao.open();
            ArrayList<BundlePrice> listItems = servicesPricesDao.getBundlePrices(bundleId);
            // castItems is reused rather than replaced, so the list the adapter holds stays the
            // same object that onItemClick reads.
            castItems.clear();
            castItems.addAll(listItems);
            servicesPricesDao.close();
            priceAdapter = new ServicesPricesListViewAdapter(VideoPlayerEXOWatchNow.this, castItems, false);
            bundleslists.setAdapter(priceAdapter);

            bundleslists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    try {
                        // The subscription dialog is closed before the purchase or confirmation
                        // dialog opens, so the two never stack.
                        subscriptionDialog.dismiss();
                        // position indexes castItems, which backs the adapter, so the list and the
                        // adapter must be kept in step. castItems is cleared and refilled on every
                        // call of showLimitReachedDialog.
                        purchaseEntry = castItems.get(position);
                        // When confirmPurchase is anything but "1", tapping a price buys straight
                        // away with no confirmation and no payment_mode parameter. Only the
                        // confirmation path sends payment_mode.
                        if (!AppConfig.confirmPurchase.equals("1")) {
                            new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId},
                                    new String[]{"balance", purchaseEntry.price}, new String[]{"duration", purchaseEntry.duration},
                                    new String[]{"disconnect_time", purchaseEntry.disconnectTime});
                        } else {
                            BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                            bundleDao.open();
                            // bundle.name is read below without a null check. A missing bundle
                            // throws inside the try block, the error is only logged, and the
                            // confirmation dialog stays open but unfilled.
                            BundleInfo bundle = bundleDao.getBundle(bundleId);
                            bundleDao.close();
                            SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
                            String lang = sharedPreferences.getString(AppConfig.languageKey, "");
                            // The locale is applied before inflating the confirmation layout so
                            // its strings use the stored language. An empty stored value is passed
                            // through as it is.
                            setLocale(lang);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                            final View alertDialog = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);

                            dialogBuilder.setView(alertDialog);
                            final AlertDialog dialog1 = dialogBuilder.create();
                            dialog1.setCanceledOnTouchOutside(true);
                            dialog1.show();

                            TextView iconTextview = (TextView) alertDialog.findViewById(R.id.icon_type_description);
                            TextView nameTextview = (TextView) alertDialog.findViewById(R.id.name);
                            iconTextview.setText(getResources().getString(R.string.ServiceName) + " " + bundle.name + ".");
                            nameTextview.setText(R.string.watchnow_limit_reached);

                            TextView balanceLabel = (TextView) alertDialog.findViewById(R.id.titlee);
                            TextView priceTextview = (TextView) alertDialog.findViewById(R.id.titleee);
                            TextView oneTimeAccessTextview = (TextView) alertDialog.findViewById(R.id.titleeee);
                            TextView durationTexview = (TextView) alertDialog.findViewById(R.id.duration);
                            TextView accessOnce = (TextView) alertDialog.findViewById(R.id.access_once);
                            accessOnce.setText(getResources().getString(R.string.access_once));
                            TextView balanceTextview = (TextView) alertDialog.findViewById(R.id.balance);
                            TextView warningTextview = (TextView) alertDialog.findViewById(R.id.warning);

                            RelativeLayout selectOptionLayout = (RelativeLayout) alertDialog.findViewById(R.id.charging_option_relativelayout);
                            selectOptionLayout.setVisibility(View.GONE);
                            AppCompatCheckBox chbxDeviceBalance = (AppCompatCheckBox) alertDialog.findViewById(R.id.airtime_checkbox);
                            final AppCompatCheckBox chbxeFromMobileMoney = (AppCompatCheckBox) alertDialog.findViewById(R.id.mobilemoney_checkbox);
                            String iseFromMobileMoney = sharedPreferences.getString(AppConfig.mobileMoneyKey, "");
                            // payment mode "0" charges the device balance, "1" charges mobile money
                            chbxDeviceBalance.setChecked(true);
                            chbxeFromMobileMoney.setChecked(false);
                            paymentMode = "0";
                            chbxDeviceBalance.setEnabled(false);
                            chbxeFromMobileMoney.setEnabled(true);
                            if (iseFromMobileMoney.equals("1")) {
                                selectOptionLayout.setVisibility(View.VISIBLE);
                                chbxeFromMobileMoney.setText(getResources().getString(R.string.frommobilemony));
                            } else {
                                selectOptionLayout.setVisibility(View.GONE);
                            }

                            // The two checkboxes act as a radio pair. The checked one is disabled
                            // so it cannot be unticked directly, and paymentMode records which one
                            // is active. If a box is unticked while it is still the active mode,
                            // it is re-ticked so one mode always stays selected.
                            chbxDeviceBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    chbxDeviceBalance.setEnabled(false);
                                    chbxeFromMobileMoney.setEnabled(true);
                                    if (isChecked) {
                                        paymentMode = "0";
                                        chbxeFromMobileMoney.setChecked(false);
                                        chbxDeviceBalance.setChecked(true);
                                    } else {
                                        if (paymentMode.equals("0")) {
                                            chbxDeviceBalance.setChecked(true);
                                        } else {
                                            chbxDeviceBalance.setEnabled(true);
                                            chbxeFromMobileMoney.setEnabled(false);

                                        }

                                    }
                                }
                            });

                            // This mirrors the device-balance listener. Checking this box sets
                            // paymentMode to "1" and unticks the other box, whose listener then
                            // sees paymentMode "1" and re-enables it.
                            chbxeFromMobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    chbxDeviceBalance.setEnabled(true);
                                    chbxeFromMobileMoney.setEnabled(false);
                                    if (isChecked) {
                                        paymentMode = "1";
                                        chbxDeviceBalance.setChecked(false);
                                        chbxeFromMobileMoney.setChecked(true);
                                    } else {
                                        if (paymentMode.equals("1")) {
                                            chbxeFromMobileMoney.setChecked(true);
                                        } else {
                                            chbxDeviceBalance.setEnabled(false);
                                            chbxeFromMobileMoney.setEnabled(true);

                                        }

                                    }
                                }
                            });

                            RelativeLayout subAutoRenewRelativelayout = (RelativeLayout) alertDialog.findViewById(R.id.autorenew_linearlayout);
                            TextView titleTextview = (TextView) alertDialog.findViewById(R.id.autorenew_label);
                            final SwitchCompat subAutoRenewSwitch = (SwitchCompat) alertDialog.findViewById(R.id.switch1);
                            subAutoRenewRelativelayout.setVisibility(View.GONE);
                            subAutoRenewSwitch.setChecked(false);
                            if (AppConfig.hideBalance.equals("1")) {
                                balanceTextview.setVisibility(View.GONE);
                            } else {
                                balanceTextview.setVisibility(View.VISIBLE);
                            }

                            Button baddcancel = (Button) alertDialog.findViewById(R.id.cancel);
                            Button baddStb = (Button) alertDialog.findViewById(R.id.confirmed);
                            Button recharge = (Button) alertDialog.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);
                            // disconnectTime is read as seconds: 5400 gives 1.5 hours and 90
                            // minutes, and 1800 gives 0.5 hours and 30 minutes. A non-numeric
                            // value throws NumberFormatException, which the outer catch only logs,
                            // so the confirmation dialog is left half filled.
                            float number = Float.parseFloat(purchaseEntry.disconnectTime);
                            float disconnectTimeHours = number / 3600;
                            float disconnectTimeMinutes = number / 60;
                            String disconnectTimeMinuteString = String.valueOf(Math.round(disconnectTimeMinutes));
                            // Hours are rounded to one decimal by scaling by ten, rounding, then
                            // dividing back: 1.5 hours becomes 15 and then "1.5", and 1.26 hours
                            // becomes 13 and then "1.3".
                            int roundedNumber = Math.round(disconnectTimeHours * 10);
                            double n = roundedNumber;
                            n = n / 10;
                            String disconnectTimeRounded = String.valueOf(n);

                            Log.v("Service disconnect_time", "" + disconnectTimeRounded);
                            // duration is read as hours: 36 gives 1.5 days, so durationDays is "1"
                            // and durationHours is "12". 12 gives 0.5 days, shown as "12" hours.
                            float number1 = Float.parseFloat(purchaseEntry.duration);
                            float duration1 = number1 / 24;
                            int wholeNumberPart = (int) duration1;
                            new BigDecimal(duration1);
                            String durationDays = String.valueOf(wholeNumberPart);
                            float fractionalNumberPart = duration1 - wholeNumberPart;
                            float fractionalNumberPart1 = fractionalNumberPart * 24;
                            // Formatting with "%.0f" rounds the leftover hours, so float error
                            // such as 11.9999 still prints as "12". That formatting uses the
                            // default locale.
                            String durationHours = String.format("%.0f", fractionalNumberPart1);
                            AppCompatCheckBox finalChbxeFromMobileMoney = chbxeFromMobileMoney;


                            balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                            priceTextview.setText(purchaseEntry.price + " " + getResources().getString(R.string.currency));
                            oneTimeAccessTextview.setText(" " + getResources().getString(R.string.one_time_access));
                            oneTimeAccessTextview.setVisibility(View.GONE);

                            // A disconnect time of "0" means the entry is shown by its duration.
                            // Otherwise the disconnect time is shown and the duration is ignored.
                            // The string comparison only matches an exact "0", so "0.0" falls into
                            // the disconnect-time branch.
                            if (purchaseEntry.disconnectTime.equals("0")) {
                                // A duration of zero is shown as permanent access rather than as
                                // zero days.
                                if (duration1 == 0) {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                                } else if (duration1 < 1) {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + durationHours + " " + getResources().getString(R.string.hours));
                                } else if (duration1 >= 1) {
                                    // The days-only text is used only when the leftover fraction
                                    // is exactly zero, so a tiny float residue still appends an
                                    // "hours" part, which may print as "0".
                                    if (fractionalNumberPart1 > 0) {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + durationDays + " " + getResources().getString(R.string.days) + " " + durationHours + " " + getResources().getString(R.string.hours));
                                    } else {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + durationDays + " " + getResources().getString(R.string.days));
                                    }

                                }
                            } else {
                                // Both inner branches and the outer else pick minutes below one
                                // hour and rounded hours otherwise, so the duration value does not
                                // change the text here.
                                if (purchaseEntry.duration.equals("0")) {
                                    if (disconnectTimeHours < 1) {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeMinuteString + " " + getResources().getString(R.string.minutes));
                                    } else {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeRounded + " " + getResources().getString(R.string.hours));
                                    }


                                } else if (disconnectTimeHours < 1) {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeMinuteString + " " + getResources().getString(R.string.minutes));

                                } else {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeRounded + " " + getResources().getString(R.string.hours));
                                }

                            }

                            accessOnce.setVisibility(View.GONE);

                            baddcancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();


                                }
                            });

                            baddStb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();

                                    // paymentMode is taken again from the checkbox state at
                                    // confirm time, so the value sent matches what is on screen
                                    // whatever order the listeners fired in.
                                    if (finalChbxeFromMobileMoney.isChecked()) {
                                        paymentMode = "1";

                                    } else {
                                        paymentMode = "0";
                                    }

                                    // The result arrives through this activity's StatusCallback,
                                    // because the activity is passed as the callback.
                                    new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId},
                                            new String[]{"balance", purchaseEntry.price}, new String[]{"duration", purchaseEntry.duration},
                                            new String[]{"disconnect_time", purchaseEntry.disconnectTime}, new String[]{"payment_mode", paymentMode});
                                }
                            });


                        }
                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }
            });

        }
        else
        {
            AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchNow.this);
        }

    }

}
