package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.MakeServiceVodPurchaseCall;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import model.VideoInfo;
import model.ServiceInfo;
import model.PackageItem;
import model.PackageTypeModel;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * This part holds the purchase dialog for the current video. It has a single-video tab and a
 * package tab, and each leads to a server call that gets this activity as both context and
 * callback.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, StringQuadCallback,
        com.telrilio.swipe.SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener,VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {

    ServiceInfo userInfo;
    /**
     * Replaced by the lookup in showPurchaseDialog. The null check there covers a missing row.
     */
    VideoInfo currentVideo = new VideoInfo();
    /**
     * Static, so one meter is shared by every instance of this activity.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    AlertDialog dialog2;
    String resumeToken;
    PowerManager powerManager;
    int pendingCount;

    public static boolean discontinuityPending;
    com.telrilio.swipe.SwipeGestureDetector swipeDetector;

    String currentTitle;
    PackageListAdapter episodeSource;
    EpisodeAdapter detailsAdapter;
    PackageItem selectedPackage;
    Uri videoUri;
    CountDownTimer countDownTimer;
    String videoUrl;

    Bundle savedState;

    ArrayList<PackageItem> entries = new ArrayList<>();

    GridView gridView;

    int mode = 2;

    String serverMessage = "", serviceId = "", userId = "", language = "", videoId = "";

    ImageView backIcon, backButton, actionIcon;
    boolean fetching = false;

    boolean autoPlay2 = false;

    boolean enabled = false;
    /**
     * linkList backs the package list and is indexed by click position. linkListFiltered holds the
     * latest query result, which is copied into it.
     */
    ArrayList<PackageItem> linkList = new ArrayList<>(), linkListFiltered = new ArrayList<>();

    ArrayList<PackageTypeModel> packageVideos = new ArrayList<>();

    boolean skipPlayback = false;
    /**
     * Payment mode sent as payment_mode: "0" with the airtime box, "1" with mobile money. Every
     * confirmation dialog resets it to "0" when built.
     */
    String caption = "";
    String statusMessage = "";

    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;

    boolean autoPlay = true;
    CommentAdapter channelAdapter;
    ArrayList<VideoInfo> bookmarks;

    /**
     * Loads the video and its service, then takes one of two paths. If the service has owned
     * packages, it dismisses the dialog and plays at once. Otherwise it offers two tabs: buy this
     * video alone, or pick a package to buy or to watch from. Nothing is shown when the video
     * lookup comes back null.
     */
    void showPurchaseDialog(boolean purchased) {
        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        // Video rows are keyed by video id and service id joined with an underscore. For example,
        // videoId "42" and serviceId "7" give "42_7".
        currentVideo = videoDatabase.getVideo(videoId + "_" + serviceId);
        videoDatabase.close();

        ServiceDatabase serviceDatabase = new ServiceDatabase(this);
        serviceDatabase.open();
        userInfo = serviceDatabase.getService(serviceId);
        serviceDatabase.close();
        if (currentVideo != null) {
            final VodPackageDao linkDatabase = new VodPackageDao(this);
            linkDatabase.open();
            linkDatabase.prepare();

            // Mode 0 is Context.MODE_PRIVATE.
            final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();

            View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.tab_layout_new_ppv, null);

            alertDialogBuilder.setView(layoutView);
            // create alert dialog
            final AlertDialog packageDialog = alertDialogBuilder.create();

            // show it
            packageDialog.setCanceledOnTouchOutside(false);
            packageDialog.show();
            final Button subscriptionBtn = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.subscription);
            final Button packageBtn = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.package_btn);
            final View view4 = (View) layoutView.findViewById(com.telrilio.mobile.R.id.subscription_view);
            final View view3 = (View) layoutView.findViewById(com.telrilio.mobile.R.id.package_view);

            final LinearLayout layout5 = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.package_btn_linearlayout);
            final LinearLayout linearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.packages_linearlayout);

            TextView subscriptionText2 = ((TextView) layoutView.findViewById(com.telrilio.mobile.R.id.get_text));
            subscriptionText2.setText(getResources().getString(com.telrilio.mobile.R.string.you_get));

            // toggle views
            linearLayout.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            subscriptionBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.white));
            packageBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.grey));
            view4.setVisibility(View.GONE);
            view3.setVisibility(View.VISIBLE);
            view3.setBackgroundColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.background_primary));


            // currentTitle "0" hides the package tab controls, leaving only the single-video
            // purchase.
            if (currentTitle.equals("0")) {
                layout5.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
            }

            final TextView confirmBtn = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.buy_text);

            TextView durationText = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
            final TextView balanceText = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);

            final TextView discountPercentage = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.discount_percentage);
            discountPercentage.setVisibility(View.GONE);
            int percentage = 0;


            LinearLayout mainLinearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.parent_linear_layout);

            // Balance is stored as text in preferences and defaults to "0" when never written.
            balanceText.setText(getResources().getString(com.telrilio.mobile.R.string.balance) + " " + settings.getString("balance", "0"));
            // price and originalPrice must parse as floats. A non-numeric value throws
            // NumberFormatException while the dialog is already showing.
            float prices = Float.parseFloat(currentVideo.price);
            float priceXs = Float.parseFloat(currentVideo.originalPrice);


            float priceX = priceXs - prices;


            // The discount appears only when the original price exceeds the current one. Price 3
            // and original 4 give 100 - 300/4 = 25, shown as " 25%". Price 2 and original 3 give
            // 33.33, which %.0f rounds to 33.
            if (priceX > 0) {
                float prive = (100 - (prices * 100 / priceXs));
                String percentages = String.format("%.0f", prive);
                percentage = Integer.parseInt(percentages);
                discountPercentage.setText(" " + percentage + "%");
            } else {
                discountPercentage.setVisibility(View.GONE);
            }


            balanceText.setVisibility(View.GONE);

            // TRUE_STRING "1" hides the balance line. The GONE just above is overridden either
            // way.
            if (AppConfig.TRUE_STRING.equals("1")) {
                balanceText.setVisibility(View.GONE);
            } else {
                balanceText.setVisibility(View.VISIBLE);
            }

            if (!AppConfig.TRUE_STRING.equals("1")) {
                try {
                    final int amount = Integer.valueOf(currentVideo.price);
                    final int balance = Integer.valueOf(settings.getString("balance", "0"));


                    if (amount <= balance) {
                        confirmBtn.setText(com.telrilio.mobile.R.string.gift);
                    }
                } catch (Exception e) {
                    Log.v("Parse", e.getMessage());
                }
            }

            confirmBtn.setText(com.telrilio.mobile.R.string.buy);
            // Services with permanent "1" show permanent access plus the price, and no duration is
            // derived from the video.
            if (userInfo.permanent.equals("1")) {
                durationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));
                balanceText.setText(currentVideo.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
            } else {
                // duration is treated as hours. "30" gives days1 1.25, days 1 and hours1 6, shown
                // as days plus hours. "12" gives days1 0.5 and takes the hours-only branch with
                // 12. hours2 here drops the fraction with an int cast.
                float days1 = Float.parseFloat(currentVideo.duration) / 24;
                BigDecimal bd = new BigDecimal(days1);
                int days = (int) days1;

                String days2 = String.valueOf(days);
                float hours1 = (days1 - days) * 24;
                String hours2 = String.valueOf((int) hours1);

                balanceText.setText(currentVideo.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                // On this tab, zero hours hides the duration line. The package panel shows
                // permanent access for zero instead.
                if (days1 == 0) {

                    durationText.setVisibility(View.GONE);
                } else if (days1 < 1) {
                    String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                    String s = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                    SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + s);
                    // Enlarges only the number: the span starts right after the prefix and covers
                    // hours2's characters. With a 10-character prefix and hours2 "12", it covers
                    // [10, 12).
                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);

                    durationText.setText(spannable);

                } else if (days1 >= 1) {

                    if (hours1 > 0) {
                        String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                        String s = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                        String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                        SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s + "" + hours2 + "" + h);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                        // The second span skips the prefix, the day count and the day unit. With a
                        // 10-character prefix, days2 "1" and a 6-character s, the hours number
                        // starts at 10 + 1 + 6 = 17.
                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s.length(), dayss.length() + days2.length() + s.length() + hours2.length(), 0);
                        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                        durationText.setText(spannable);

                    } else {
                        String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                        String s = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                        SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);

                        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                        durationText.setText(spannable);

                    }

                }

                balanceText.setVisibility(View.VISIBLE);
            }


            TextView packageTitle = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.packagetitle);
            packageTitle.setText(getResources().getString(com.telrilio.mobile.R.string.purchased_packages));
            HorizontalListView packageList = (HorizontalListView) layoutView.findViewById(com.telrilio.mobile.R.id.packagelist);
            final LinearLayout clickedLinearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.package_linearlayout_clicked);
            final LinearLayout notClickedLinearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.package_linearlayout_not_clicked);
            final GridView packagesGridView = (GridView) layoutView.findViewById(com.telrilio.mobile.R.id.packages_gridview);
            final TextView packageDurationText = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.package_duration);
            final Button confirmBtn1 = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.buy);

            // The package panel starts in its not-clicked layout until a package is chosen or the
            // package tab preselects one.
            notClickedLinearLayout.setVisibility(View.VISIBLE);
            clickedLinearLayout.setVisibility(View.GONE);

            String title = "";

            // Owned packages take precedence over available ones. The owned query runs in the
            // condition and again inside the branch. When any exist, the dialog is dismissed
            // further down and the video plays.
            if ((linkListFiltered = linkDatabase.getOwnedPackages(userInfo.id)).size() > 0) {
                packageTitle.setText(getResources().getString(com.telrilio.mobile.R.string.owenedpackages));
                title = "owned";
                linkList.clear();
                linkListFiltered = linkDatabase.getOwnedPackages(userInfo.id);
            } else {
                packageTitle.setText(getResources().getString(com.telrilio.mobile.R.string.purchased_packages));
                title = "purchased";
                linkList.clear();
                linkListFiltered = linkDatabase.getAvailablePackages(userInfo.id);
            }




            // When the chosen query returns no packages, the package tab row and its panel are
            // hidden.
            if (linkListFiltered.size() <= 0) {
                layout5.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                subscriptionBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.white));
                packageBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.grey));
                view4.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                view3.setBackgroundColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.background_primary));
            }


            // Both package queries are done, so the database is closed before the lists are wired
            // up.
            linkDatabase.close();

            // linkList was cleared in both branches, so it now holds only this query's rows. The
            // adapters and click handlers below index into it by position.
            linkList.addAll(linkListFiltered);

            // title is "purchased" when available packages were loaded, and only then is the
            // package list filled. The "owned" path dismisses the dialog instead.
            if (title.equals("purchased")) {
                episodeSource = new PackageListAdapter(this, linkList, true);
                packageList.setAdapter(episodeSource);
            } else {
                // the video is already owned through a package, so play it instead of offering a purchase
                packageDialog.dismiss();
                preparePlayer();
                // Returning here skips every listener set up below and the closing performClick.
                // With skipPlayback set, the dismissed dialog is left unwired and playVideo is not
                // called. The flag is cleared first so it does not carry over into the next call.
                if (skipPlayback) {
                    skipPlayback = false;
                    return;
                }
                playVideo();
            }

            // The single-video tab starts active. Each tab button is disabled while its own tab is
            // showing, so it ignores taps until the other tab is chosen.
            subscriptionBtn.setEnabled(false);

            // True only when available, not owned, packages were loaded. The package tab passes it
            // to the adapter it rebuilds.
            final boolean finalTitle = title.equals("purchased") ? true : false;


            packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                    // Packages with purchased "1" are already paid for. Tapping one sends
                    // WatchVodFromPackageCall for this video and service instead of starting a
                    // purchase.
                    selectedPackage = linkList.get(position);
                    if (selectedPackage.purchased.equals("1")) {
                        userId = selectedPackage.userPackageId;
                        WatchVodFromPackageCall request = new WatchVodFromPackageCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                        // Each argument is a name/value pair.
                        request.execute(
                                new String[]{"pkg_usr_id_fk", selectedPackage.userPackageId},
                                new String[]{"pkg_price", selectedPackage.price},
                                new String[]{"pkg_duration", selectedPackage.duration},
                                new String[]{"video_id", currentVideo.id},
                                new String[]{"service_id", serviceId});
                        Log.v("packageId", selectedPackage.userPackageId + "packageId.package_user_id " + selectedPackage.userPackageId + " " + selectedPackage.duration + " " + currentVideo.name + " " + serviceId);
                    } else {

                        // For an unpaid package, only entries with the tapped id are marked
                        // selected, and the adapter is refreshed to show it. pendingCount takes
                        // the id as an int, so it must be numeric.
                        String id = linkList.get(position).id;

                        for (int i = 0; i < linkList.size(); i++) {
                            linkList.get(i).selected = false;
                            String name = linkList.get(i).id;

                            if (name.equals(id)) {
                                linkList.get(i).selected = true;

                                pendingCount = Integer.parseInt(name);

                            }
                        }

                        entries.addAll(linkList);


                        episodeSource.notifyDataSetChanged();

                        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                        vodPackageTypeDao.open();

                        packageVideos.clear();
                        // Loads the videos in the chosen package for the grid. The panel then
                        // switches from the not-clicked to the clicked layout.
                        packageVideos = vodPackageTypeDao.getPackageVideos(selectedPackage.id);
                        vodPackageTypeDao.close();
                        detailsAdapter = new EpisodeAdapter(VideoPlayerEXOActivity.this, packageVideos);
                        packagesGridView.setAdapter(detailsAdapter);
                        notClickedLinearLayout.setVisibility(View.GONE);
                        clickedLinearLayout.setVisibility(View.VISIBLE);

                        // Package duration is also in hours, but here zero means permanent access.
                        // hours2 rounds with %.0f, unlike the int cast on the single-video tab.
                        // For example, 36 gives days1 1.5, days 1 and hours1 12.
                        float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                        int days = (int) days1;

                        String days2 = String.valueOf(days);

                        float hours1 = (days1 - days) * 24;
                        String hours2 =String.format("%.0f", hours1);
                        if (days1 == 0) {

                            packageDurationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));

                        } else if (days1 < 1) {
                            String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                            String ss = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                            SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + ss);

                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);

                            packageDurationText.setText(spannable);


                        } else if (days1 >= 1) {

                            if (hours1 > 0) {
                                String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                String s1 = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                                String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                                SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s1 + "" + hours2+""+h);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s1.length(), dayss.length() + days2.length() + s1.length() + hours2.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                packageDurationText.setText(spannable);

                            } else {
                                String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                String s1 = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                                SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s1);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                packageDurationText.setText(spannable);

                            }

                        }

                        String b = getResources().getString(com.telrilio.mobile.R.string.buy)+" \n";
                        String t =  selectedPackage.price;
                        String c =" "+ getResources().getString(com.telrilio.mobile.R.string.currency);
                        SpannableString a = new SpannableString(b +""+t+""+c);
                        // The button text is the buy label, a newline, then price and currency.
                        // The price is enlarged 1.5x from b.length() for t.length() characters.
                        // With price "500" and a 5-character b, that is [5, 8).
                        a.setSpan(new RelativeSizeSpan(1.5f), b.length(), b.length() + t.length(), 0);
                        a.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, t.length(), 0);

                        confirmBtn1.setText(a);

                        // The listener is replaced on every selection, and it reads
                        // selectedPackage when tapped, so it always buys the package chosen last.
                        confirmBtn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                packageDialog.dismiss();
                                // SETTING_ONE "1" asks for confirmation and a payment mode first.
                                // Otherwise the purchase is sent at once, without is_renew or
                                // payment_mode.
                                if (AppConfig.SETTING_ONE.equals("1")) {
                                    final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                    String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");
                                    setAppLocale(lang);
                                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    final View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.purchase_confirmation, null);

                                    alertDialogBuilder.setView(layoutView);

                                    // create alert dialog
                                    final AlertDialog groupDialog = alertDialogBuilder.create();

                                    // show it
                                    groupDialog.setCanceledOnTouchOutside(true);
                                    groupDialog.show();
                                    TextView text = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
                                    TextView text2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.name);

                                    final String name = getResources().getString(com.telrilio.mobile.R.string.ServiceName) + " " + selectedPackage.name+ ".";

                                    text.setText(name);
                                    text2.setText(com.telrilio.mobile.R.string.Question1);

                                    TextView duration = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titlee);
                                    TextView title2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleee);
                                    TextView title3 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleeee);

                                    TextView duration2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
                                    TextView method = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.access_once);
                                    method.setText(getResources().getString(com.telrilio.mobile.R.string.access_once));

                                    TextView balance = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);


                                    TextView warning = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.warning);


                                    RelativeLayout mobileMonyeTextView = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.charging_option_relativelayout);
                                    mobileMonyeTextView.setVisibility(View.GONE);
                                    final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.airtime_checkbox);
                                    final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.mobilemoney_checkbox);
                                    final String mobileMoney = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                                    // The two checkboxes act as a radio pair: caption "0" goes
                                    // with airtime and "1" with mobile money. The checked box is
                                    // disabled so it cannot be cleared by tapping it. The
                                    // selection moves only when the other box is chosen.
                                    airtimeCheckbox.setChecked(true);
                                    mobileMoneyCheckbox.setChecked(false);
                                    caption = "0";
                                    airtimeCheckbox.setEnabled(false);
                                    mobileMoneyCheckbox.setEnabled(true);

                                    // The payment-mode row appears only when the stored mobile
                                    // money flag is "1". Otherwise airtime stays checked and
                                    // caption stays "0".
                                    if (mobileMoney.equals("1")) {

                                        mobileMonyeTextView.setVisibility(View.VISIBLE);
                                        mobileMoneyCheckbox.setText(getResources().getString(com.telrilio.mobile.R.string.frommobilemony));

                                    } else {
                                        mobileMonyeTextView.setVisibility(View.GONE);
                                    }

                                    airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckbox.setEnabled(false);
                                            mobileMoneyCheckbox.setEnabled(true);


                                            if (isChecked) {
                                                // Set before unchecking mobile money, for the same
                                                // reason. Its listener runs inside setChecked and
                                                // must see "0" so it does not re-check itself. It
                                                // then leaves mobile money enabled and airtime
                                                // disabled.
                                                caption = "0";
                                                mobileMoneyCheckbox.setChecked(false);
                                                airtimeCheckbox.setChecked(true);

                                            } else {
                                                // Airtime is disabled while checked, so this branch
                                                // runs from a setChecked(false) call, not a tap. If
                                                // caption still says "0", no other mode was chosen
                                                // and airtime is checked again, so one mode always
                                                // stays selected. Otherwise mobile money was chosen,
                                                // and only the enabled states are set to match.
                                                if (caption.equals("0")) {

                                                    airtimeCheckbox.setChecked(true);
                                                } else {
                                                    airtimeCheckbox.setEnabled(true);
                                                    mobileMoneyCheckbox.setEnabled(false);
                                                }
                                            }
                                        }
                                    });

                                    mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckbox.setEnabled(true);
                                            mobileMoneyCheckbox.setEnabled(false);


                                            if (isChecked) {
                                                // caption must change before the airtime box is
                                                // unchecked on the next line. That uncheck fires the
                                                // airtime listener synchronously, and that listener
                                                // re-checks airtime only while caption is still "0".
                                                // With "1" already set, it leaves airtime enabled
                                                // and this box disabled, so the switch settles in
                                                // one round instead of bouncing back.
                                                caption = "1";

                                                airtimeCheckbox.setChecked(false);

                                                mobileMoneyCheckbox.setChecked(true);


                                            } else {
                                                // Mirror of the airtime rule. If caption still says
                                                // "1", mobile money is re-checked. Otherwise airtime
                                                // won, and only the enabled states are adjusted.
                                                if (caption.equals("1")) {
                                                    mobileMoneyCheckbox.setChecked(true);
                                                } else {
                                                    airtimeCheckbox.setEnabled(false);
                                                    mobileMoneyCheckbox.setEnabled(true);
                                                }

                                            }
                                        }
                                    });

                                    final RelativeLayout autorenewLayout = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_linearlayout);
                                    final TextView autorenewLabel = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_label);
                                    final SwitchCompat autorenewSwitch = (SwitchCompat) layoutView.findViewById(com.telrilio.mobile.R.id.switch1);

                                    // Autorenew package
                                    autorenewLayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setChecked(true);


                                    if (selectedPackage.nonRenewable.equals("1")) {
                                        autorenewLayout.setVisibility(View.VISIBLE);
                                        autorenewSwitch.setVisibility(View.GONE);
                                        autorenewSwitch.setChecked(false);
                                        autorenewLabel.setText(getResources().getString(com.telrilio.mobile.R.string.not_renewed));

                                    }

                                    if (AppConfig.TRUE_STRING.equals("1")) {
                                        balance.setVisibility(View.GONE);
                                    } else {
                                        balance.setVisibility(View.VISIBLE);
                                    }

                                    Button cancel = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.cancel);
                                    Button confirm = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.confirmed);

                                    Button recharge = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.recharge);


                                    recharge.setVisibility(View.GONE);

                                    // Same hour split as the package panel, shown as plain text.
                                    // Zero hours hides the validity line and shows the access-once
                                    // label instead.
                                    float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                                    int days = (int) days1;

                                    String days2 = String.valueOf(days);
                                    BigDecimal bd = new BigDecimal(days1);


                                    float hours1 = (days1 - days) * 24;
                                    String hours2 =String.format("%.0f", hours1);

                                    duration.setText(getResources().getString(com.telrilio.mobile.R.string.userbalance) + " ");
                                    title2.setText(selectedPackage.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                                    title3.setText(" " + getResources().getString(com.telrilio.mobile.R.string.one_time_access));


                                    // title3 is filled in and then hidden, so the one-time-access
                                    // text does not show.
                                    title3.setVisibility(View.GONE);
                                    if (days1 != 0) {
                                        if (days1 < 1) {
                                            duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                        } else if (days1 >= 1) {

                                            if (hours1 > 0) {
                                                duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                            } else {

                                                duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days));
                                            }

                                        }
                                        method.setVisibility(View.GONE);
                                    } else {
                                        duration2.setVisibility(View.GONE);
                                        method.setVisibility(View.VISIBLE);
                                    }


                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            groupDialog.dismiss();


                                        }
                                    });

                                    confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            groupDialog.dismiss();


                                            // is_renew is "1" only if the switch is still on.
                                            // Non-renewable packages had it unchecked above.
                                            String is_renew = "0";
                                            if (autorenewSwitch.isChecked()) {
                                                is_renew = "1";
                                            }

                                            // caption is re-read from the box at confirm time. It
                                            // is a field shared by every dialog this activity
                                            // opens, so the box is the reliable source here.
                                            if (mobileMoneyCheckbox.isChecked()) {
                                                caption = "1";
                                            } else {
                                                caption = "0";
                                            }


                                            MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                            request.execute(
                                                    new String[]{"pkg_id", selectedPackage.id},
                                                    new String[]{"pkg_price", selectedPackage.price},
                                                    new String[]{"pkg_duration", selectedPackage.duration},
                                                    new String[]{"is_renew", is_renew},
                                                    new String[]{"payment_mode", caption}

                                            );

                                        }
                                    });
                                } else {
                                    MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                    request.execute(
                                            new String[]{"pkg_id", selectedPackage.id},
                                            new String[]{"pkg_price", selectedPackage.price},
                                            new String[]{"pkg_duration", selectedPackage.duration});
                                }
                            }
                        });
                    }
                }
            });
            // Purchase flow for this single video, bound to the whole single-video panel. It
            // mirrors the package confirmation but sends MakeServiceVodPurchaseCall, with the
            // video's price under "balance" and its duration in hours.
            View.OnClickListener listener3 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageDialog.dismiss();
                    if (AppConfig.SETTING_ONE.equals("1")) {


                        final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                        String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");

                        setAppLocale(lang);

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.purchase_confirmation, null);

                        alertDialogBuilder.setView(layoutView);

                        // create alert dialog
                        final AlertDialog groupDialog = alertDialogBuilder.create();

                        // show it
                        groupDialog.setCanceledOnTouchOutside(true);
                        groupDialog.show();
                        TextView text = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
                        TextView text2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.name);

                        final String name = getResources().getString(com.telrilio.mobile.R.string.ServiceName) + " " + currentVideo.title+ ".";

                        text.setText(name);
                        text2.setText(com.telrilio.mobile.R.string.Question1);

                        TextView duration = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titlee);
                        TextView title2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleee);
                        TextView title3 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleeee);

                        TextView duration2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
                        TextView method = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.access_once);
                        method.setText(getResources().getString(com.telrilio.mobile.R.string.access_once));

                        TextView balance = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);


                        TextView warning = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.warning);

                        RelativeLayout mobileMonyeTextView = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.charging_option_relativelayout);
                        mobileMonyeTextView.setVisibility(View.GONE);
                        final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.mobilemoney_checkbox);
                        final String mobileMoney = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                        airtimeCheckbox.setChecked(true);
                        mobileMoneyCheckbox.setChecked(false);
                        caption = "0";
                        airtimeCheckbox.setEnabled(false);
                        mobileMoneyCheckbox.setEnabled(true);

                        if (mobileMoney.equals("1")) {
                            mobileMonyeTextView.setVisibility(View.VISIBLE);
                            mobileMoneyCheckbox.setText(getResources().getString(com.telrilio.mobile.R.string.frommobilemony));

                        } else {
                            mobileMonyeTextView.setVisibility(View.GONE);
                        }

                        airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckbox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);
                                if (isChecked) {
                                    // Same ordering rule as the package dialog: caption changes
                                    // before the other box is unchecked, so the nested listener
                                    // call does not re-check it.
                                    caption = "0";
                                    mobileMoneyCheckbox.setChecked(false);
                                    airtimeCheckbox.setChecked(true);

                                } else {
                                    if (caption.equals("0")) {

                                        airtimeCheckbox.setChecked(true);
                                    } else {
                                        airtimeCheckbox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                    }
                                }
                            }
                        });

                        mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckbox.setEnabled(true);
                                mobileMoneyCheckbox.setEnabled(false);
                                if (isChecked) {
                                    // caption is "1" before airtime is unchecked, so the airtime
                                    // listener leaves airtime unchecked and enabled.
                                    caption = "1";

                                    airtimeCheckbox.setChecked(false);

                                    mobileMoneyCheckbox.setChecked(true);


                                } else {
                                    if (caption.equals("1")) {
                                        mobileMoneyCheckbox.setChecked(true);
                                    } else {
                                        airtimeCheckbox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                    }

                                }
                            }
                        });

                        final RelativeLayout autorenewLayout = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_linearlayout);
                        final TextView autorenewLabel = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_label);
                        final SwitchCompat autorenewSwitch = (SwitchCompat) layoutView.findViewById(com.telrilio.mobile.R.id.switch1);

                        // a single video purchase is never renewed
                        autorenewLayout.setVisibility(View.GONE);
                        autorenewSwitch.setChecked(false);


                        if (AppConfig.TRUE_STRING.equals("1")) {
                            balance.setVisibility(View.GONE);
                        } else {
                            balance.setVisibility(View.VISIBLE);
                        }
                        Button cancel = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.cancel);
                        Button confirm = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.confirmed);

                        Button recharge = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.recharge);

                        recharge.setVisibility(View.GONE);

                        // Zero hours shows the access-once label instead of a validity line.
                        float days1 = Float.parseFloat(currentVideo.duration) / 24;
                        int days = (int) days1;

                        String days2 = String.valueOf(days);
                        BigDecimal bd = new BigDecimal(days1);


                        float hours1 = (days1 - days) * 24;
                        String hours2 =String.format("%.0f", hours1);

                        duration.setText(getResources().getString(com.telrilio.mobile.R.string.userbalance) + " ");
                        title2.setText(currentVideo.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                        title3.setText(" " + getResources().getString(com.telrilio.mobile.R.string.one_time_access));


                        title3.setVisibility(View.GONE);

                        if (days1 != 0) {
                            if (days1 < 1) {
                                duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                            } else if (days1 >= 1) {

                                if (hours1 > 0) {
                                    duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                } else {

                                    duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days));
                                }

                            }
                            method.setVisibility(View.GONE);
                        } else {
                            duration2.setVisibility(View.GONE);
                            method.setVisibility(View.VISIBLE);
                        }

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();


                            }
                        });


                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();


                                // As in the package flow, caption is taken from the box at confirm
                                // time.
                                if (mobileMoneyCheckbox.isChecked()) {
                                    caption = "1";
                                } else {
                                    caption = "0";
                                }

                                MakeServiceVodPurchaseCall request = new MakeServiceVodPurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                request.execute(
                                        new String[]{"service_id", serviceId},
                                        new String[]{"duration", currentVideo.duration},
                                        new String[]{"balance", currentVideo.price},
                                        new String[]{"object_name", currentVideo.name},
                                        new String[]{"payment_mode", caption}

                                );

                            }
                        });
                    } else {
                        // Without confirmation, the call carries no payment_mode.
                        MakeServiceVodPurchaseCall request = new MakeServiceVodPurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                        request.execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", currentVideo.duration},
                                new String[]{"balance", currentVideo.price},
                                new String[]{"object_name", currentVideo.name}

                        );
                    }
                }
            };
            mainLinearLayout.setOnClickListener(listener3);

            // percentage is reassigned above, so the anonymous listener needs this final copy.
            final int finalPercentage = percentage;
            final SharedPreferences finalSettings = settings;

            // Shows the single-video tab again and rebuilds its discount, balance and duration
            // text.
            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    packageBtn.setEnabled(true);
                    subscriptionBtn.setEnabled(false);


                    mainLinearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    subscriptionBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.white));
                    packageBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.grey));
                    view4.setVisibility(View.GONE);
                    view3.setVisibility(View.VISIBLE);


                    view3.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.background_primary));

                    // Here the discount shows whenever the two price strings differ, using the
                    // percentage computed when the dialog opened.
                    if (!currentVideo.price.equals(currentVideo.originalPrice)) {
                        discountPercentage.setText(" " + finalPercentage + "" + "%");
                    } else {
                        discountPercentage.setVisibility(View.GONE);
                    }

                    balanceText.setVisibility(View.GONE);
                    if (AppConfig.TRUE_STRING.equals("1")) {
                        balanceText.setVisibility(View.GONE);
                    } else {
                        balanceText.setVisibility(View.VISIBLE);
                    }

                    if (!AppConfig.TRUE_STRING.equals("1")) {
                        try {
                            final int amount = Integer.valueOf(currentVideo.price);
                            final int balance = Integer.valueOf(finalSettings.getString("balance", "0"));


                            if (amount <= balance) {
                                confirmBtn.setText(com.telrilio.mobile.R.string.gift);
                            }
                        } catch (Exception e) {
                            Log.v("Parse", e.getMessage());
                        }
                    }

                    confirmBtn.setText(com.telrilio.mobile.R.string.buy);


                    // Duration text is refreshed only when a service row was found.
                    if (userInfo != null) {
                        if (userInfo.permanent.equals("1")) {
                            durationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));

                            balanceText.setText(currentVideo.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                        } else {
                            float days1 = Float.parseFloat(currentVideo.duration) / 24;
                            BigDecimal bd = new BigDecimal(days1);
                            int days = (int) days1;

                            String days2 = String.valueOf(days);
                            float hours1 = (days1 - days) * 24;
                            String hours2 = String.valueOf((int) hours1);

                            balanceText.setText(currentVideo.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                            if (days1 == 0) {

                                durationText.setVisibility(View.GONE);
                            } else if (days1 < 1) {
                                String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                String s = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                                SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + s);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);
                                durationText.setText(spannable);

                            } else if (days1 >= 1) {

                                if (hours1 > 0) {
                                    String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                    String s = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                                    String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                                    SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s + "" + hours2 + "" + h);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s.length(), dayss.length() + days2.length() + s.length() + hours2.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                    durationText.setText(spannable);

                                } else {
                                    String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                    String s = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                                    SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                    durationText.setText(spannable);

                                }

                            }

                            balanceText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Shows the package tab with the first package preselected, its videos in the grid,
            // and the buy button bound to it.
            packageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageBtn.setEnabled(false);
                    subscriptionBtn.setEnabled(true);


                    // Preselects the first package. linkList must be non-empty here, or get(0)
                    // throws IndexOutOfBoundsException. The automatic click at the end takes this
                    // path only when linkList has entries.
                    selectedPackage = linkList.get(0);
                    for (int i = 0; i < linkList.size(); i++) {
                        linkList.get(i).selected = false;
                        String name = linkList.get(i).id;

                        // Every entry sharing the first entry's id is marked selected.
                        // pendingCount takes that id as an int, so ids must be numeric strings or
                        // parseInt throws NumberFormatException.
                        if (name.equals(linkList.get(0).id)) {
                            linkList.get(i).selected = true;
                            pendingCount = Integer.parseInt(name);
                        }
                    }



                    entries.addAll(linkList);

                    // Rebuilt here so the adapter receives finalTitle.
                    episodeSource = new PackageListAdapter(VideoPlayerEXOActivity.this, linkList, finalTitle);
                    packageList.setAdapter(episodeSource);

                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                    vodPackageTypeDao.open();

                    packageVideos.clear();
                    packageVideos = vodPackageTypeDao.getPackageVideos(selectedPackage.id);
                    vodPackageTypeDao.close();
                    detailsAdapter = new EpisodeAdapter(VideoPlayerEXOActivity.this, packageVideos);
                    packagesGridView.setAdapter(detailsAdapter);

                    mainLinearLayout.setVisibility(View.GONE);
                    notClickedLinearLayout.setVisibility(View.GONE);
                    clickedLinearLayout.setVisibility(View.VISIBLE);

                    float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                    int days = (int) days1;

                    String days2 = String.valueOf(days);


                    float hours1 = (days1 - days) * 24;
                    String hours2  =String.format("%.0f", hours1);
                    if (days1 == 0) {

                        packageDurationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));
                    } else if (days1 < 1) {
                        String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                        String ss = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                        SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + ss);

                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);

                        packageDurationText.setText(spannable);


                    } else if (days1 >= 1) {

                        if (hours1 > 0) {
                            String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                            String s = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                            String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                            SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s + "" + hours2 + "" + h);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s.length(), dayss.length() + days2.length() + s.length() + hours2.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                            packageDurationText.setText(spannable);

                        } else {
                            String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                            String s = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                            SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                            packageDurationText.setText(spannable);

                        }

                    }

                    String b = getResources().getString(com.telrilio.mobile.R.string.buy)+" " +
                            "\n";
                    String t =  selectedPackage.price;
                    String c =" "+ getResources().getString(com.telrilio.mobile.R.string.currency);

                    SpannableString a = new SpannableString(b +""+t+""+c);
                    a.setSpan(new RelativeSizeSpan(1.5f), b.length(), b.length() + t.length(), 0);
                    a.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, t.length(), 0);
                    confirmBtn1.setText(a);

                    // Same confirmation flow as a tap in the package list. It reads
                    // selectedPackage when tapped.
                    confirmBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            packageDialog.dismiss();
                            if (AppConfig.SETTING_ONE.equals("1")) {
                                final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");
                                setAppLocale(lang);
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                final View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.purchase_confirmation, null);

                                alertDialogBuilder.setView(layoutView);

                                // create alert dialog
                                final AlertDialog groupDialog = alertDialogBuilder.create();

                                // show it
                                groupDialog.setCanceledOnTouchOutside(true);
                                groupDialog.show();
                                TextView text = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
                                TextView text2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.name);

                                final String name = getResources().getString(com.telrilio.mobile.R.string.ServiceName) + " " + selectedPackage.name+ ".";

                                text.setText(name);
                                text2.setText(com.telrilio.mobile.R.string.Question1);

                                TextView duration = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titlee);
                                TextView title2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleee);
                                TextView title3 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleeee);

                                TextView duration2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
                                TextView method = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.access_once);
                                method.setText(getResources().getString(com.telrilio.mobile.R.string.access_once));

                                TextView balance = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);


                                TextView warning = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.warning);

                                RelativeLayout mobileMonyeTextView = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.charging_option_relativelayout);
                                mobileMonyeTextView.setVisibility(View.GONE);
                                final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.airtime_checkbox);
                                final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.mobilemoney_checkbox);
                                final String mobileMoney = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                                airtimeCheckbox.setChecked(true);
                                mobileMoneyCheckbox.setChecked(false);
                                caption = "0";
                                airtimeCheckbox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);

                                if (mobileMoney.equals("1")) {
                                    mobileMonyeTextView.setVisibility(View.VISIBLE);
                                    mobileMoneyCheckbox.setText(getResources().getString(com.telrilio.mobile.R.string.frommobilemony));

                                } else {
                                    mobileMonyeTextView.setVisibility(View.GONE);
                                }

                                airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckbox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                        if (isChecked) {
                                            // Same radio-pair ordering: caption first, then
                                            // uncheck the other box, whose listener fires inside
                                            // that call.
                                            caption = "0";
                                            mobileMoneyCheckbox.setChecked(false);
                                            airtimeCheckbox.setChecked(true);

                                        } else {
                                            if (caption.equals("0")) {

                                                airtimeCheckbox.setChecked(true);
                                            } else {
                                                airtimeCheckbox.setEnabled(true);
                                                mobileMoneyCheckbox.setEnabled(false);
                                            }
                                        }
                                    }
                                });

                                mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckbox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                        if (isChecked) {
                                            // caption is "1" before airtime is unchecked, so the
                                            // nested airtime listener keeps mobile money as the
                                            // selection.
                                            caption = "1";

                                            airtimeCheckbox.setChecked(false);

                                            mobileMoneyCheckbox.setChecked(true);


                                        } else {
                                            if (caption.equals("1")) {
                                                mobileMoneyCheckbox.setChecked(true);
                                            } else {
                                                airtimeCheckbox.setEnabled(false);
                                                mobileMoneyCheckbox.setEnabled(true);
                                            }

                                        }
                                    }
                                });

                                final RelativeLayout autorenewLayout = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_linearlayout);
                                final TextView autorenewLabel = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_label);
                                final SwitchCompat autorenewSwitch = (SwitchCompat) layoutView.findViewById(com.telrilio.mobile.R.id.switch1);

                                // Autorenew package
                                autorenewLayout.setVisibility(View.VISIBLE);
                                autorenewSwitch.setChecked(true);


                                if (selectedPackage.nonRenewable.equals("1")) {
                                    autorenewLayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setVisibility(View.GONE);
                                    autorenewSwitch.setChecked(false);
                                    autorenewLabel.setText(getResources().getString(com.telrilio.mobile.R.string.not_renewed));

                                }
                                if (AppConfig.TRUE_STRING.equals("1")) {
                                    balance.setVisibility(View.GONE);
                                } else {
                                    balance.setVisibility(View.VISIBLE);
                                }
                                Button cancel = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.cancel);
                                Button confirm = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.confirmed);

                                Button recharge = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.recharge);

                                recharge.setVisibility(View.GONE);


                                float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                                int days = (int) days1;

                                String days2 = String.valueOf(days);
                                BigDecimal bd = new BigDecimal(days1);


                                float hours1 = (days1 - days) * 24;
                                String hours2 =String.format("%.0f", hours1);

                                duration.setText(getResources().getString(com.telrilio.mobile.R.string.userbalance) + " ");
                                title2.setText(selectedPackage.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                                title3.setText(" " + getResources().getString(com.telrilio.mobile.R.string.one_time_access));


                                title3.setVisibility(View.GONE);
                                if (days1 != 0) {
                                    if (days1 < 1) {
                                        duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                    } else if (days1 >= 1) {

                                        if (hours1 > 0) {
                                            duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                        } else {

                                            duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days));
                                        }

                                    }
                                    method.setVisibility(View.GONE);
                                } else {
                                    duration2.setVisibility(View.GONE);
                                    method.setVisibility(View.VISIBLE);
                                }

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        groupDialog.dismiss();


                                    }
                                });


                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        groupDialog.dismiss();

                                        String is_renew = "0";
                                        if (autorenewSwitch.isChecked()) {
                                            is_renew = "1";
                                        }

                                        if (mobileMoneyCheckbox.isChecked()) {
                                            caption = "1";
                                        } else {
                                            caption = "0";
                                        }


                                        MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                        request.execute(
                                                new String[]{"pkg_id", selectedPackage.id},
                                                new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"is_renew", is_renew},
                                                new String[]{"payment_mode", caption}

                                        );

                                    }
                                });
                            } else {
                                MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                request.execute(
                                        new String[]{"pkg_id", selectedPackage.id},
                                        new String[]{"pkg_price", selectedPackage.price},
                                        new String[]{"pkg_duration", selectedPackage.duration});
                            }


                        }
                    });

                    // While the package tab is active, view4 is visible and view3 hidden. The
                    // single-video tab reverses this.
                    notClickedLinearLayout.setVisibility(View.GONE);
                    clickedLinearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);

                    subscriptionBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.grey));
                    packageBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.white));
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.VISIBLE);
                    view4.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.background_primary));

                }
            });


            // performClick runs the tab listener synchronously, so this must stay after both
            // setOnClickListener calls above. If moved earlier, nothing would be attached and
            // neither tab would be filled in. The package tab opens first only when SETTING_THREE
            // is "1" and at least one package was loaded, because its listener reads
            // linkList.get(0).
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (linkList.size() > 0) {
                    packageBtn.performClick();
                } else {
                    subscriptionBtn.performClick();
                }
            } else {
                subscriptionBtn.performClick();
            }
        }


    }

}
