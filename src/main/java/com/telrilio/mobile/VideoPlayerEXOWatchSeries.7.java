package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.CastManager;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;

import model.VideoInfo;
import model.ServiceInfo;
import model.PackageItem;
import model.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

//watch now video player page
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback, com.telrilio.swipe.SwipeListener,
        StatusCallback,
        PlaybackControlView.VisibilityListener , SimpleExoPlayer.VideoListener , ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session> , PlayerForwardPreviousInterface
{

    private Handler mainHandler;

    private int resumeWindow;
    private long resumePosition;

    SimpleExoPlayerView playerView;

    private DefaultTrackSelector trackSelector;
    SimpleExoPlayer player;
    private AsyncTask loadTask;
    ImageView logoImage;

    ImageView thumbnailView, closeIcon;
    LinearLayout controlsLayout, bottomBar, rateLayout;
    ImageView bannerView;

    String packageUserId = "", appLanguage;
    private int lastErrorCode;

    SharedPreferences preferences;

    private Locale captionLocale;


    /**
     * These flags are static, so they are shared by every instance of this player and survive
     * recreation.
     */
    public static boolean  chromecastReady = false;
    public static boolean dialogsRestored = false;
    public static boolean bitrateSet = false;
    public static boolean bitrateApplied = false;
    public static boolean adsEnabled = false;


    //list of packages for sub-selection; channel packages & user packages and expired packages
    ArrayList<PackageItem> channelList = new ArrayList<PackageItem>(0);
    /**
     * -1 means no episode has been selected yet.
     */
    int selectedIndex = -1, selectedPackageId;

    public Format videoFormat;

    boolean controlsShown = false;
    int castSessionState;

    ArrayList<VideoItem> episodes = new ArrayList<VideoItem>(0);

    ImageView topBorderView;

    SharedPreferences sharedPrefs;

    TextView titleText2;

    MediaInfo mediaInfo;


    String seriesId = "", videoId = "", channelName, bitratePreference;
    long bookmarkPosition = 0;
    /**
     * 0 means no saved position; only positive values cause a seek.
     */
    Long seekPosition = Long.parseLong("0");
    boolean controllerHidden = false;

    ArrayAdapter<String> channelAdapter2;
    Button audioDisabledButton, retryButton2, playButton, buyButton;
    AlertDialog audioDialog, bundleDialog;

    ServiceInfo contentInfo = new ServiceInfo();
    boolean castStarted = false;


    String castUrl = "";


    PackagesVodAdapter bundleAdapter;

    ArrayList<PackageItem> packageList = new ArrayList<PackageItem>(0);

    ArrayList<PackageItem> expiredPackages = new ArrayList<PackageItem>(0);


    //show the purchased package dialog (display the list of user packages)
    void showPurchasedPlanDialog() {

        //create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        //get layout inflater
        LayoutInflater inflater = getLayoutInflater();

        //create custom alert dialog layout
        View layout = inflater.inflate(R.layout.package_purchased_plan_new_row, null);


        //set custom dialog layout
        builder.setView(layout);

        //show alert dialog

        bundleDialog = builder.create();
        // Outside touches do nothing, but the back key still cancels the dialog and fires the
        // listener below.
        bundleDialog.setCanceledOnTouchOutside(false);
        bundleDialog.show();


        // contentInfo is reloaded from the database by seriesId each time the dialog opens, so the
        // label and package type follow the stored series.
        ServiceDatabase contentDataSource4 = new ServiceDatabase(VideoPlayerEXOWatchSeries.this);
        contentDataSource4.open();
        contentInfo = contentDataSource4.getServiceById(seriesId);
        contentDataSource4.close();

        TextView packageText = (TextView) layout.findViewById(R.id.packagetext), movieText = (TextView) layout.findViewById(R.id.movie_text), movieDesc = (TextView) layout.findViewById(R.id.movie_desc);

        ImageView movieImage = (ImageView) layout.findViewById(R.id.movie_image);

        ListView packagesList = (ListView) layout.findViewById(R.id.packagelist);
        packagesList.setFocusableInTouchMode(true);
        packagesList.setFocusable(true);

        String type = "";

        // Types "0" to "3" add a label. Any other type leaves the label empty, so only the "1" is
        // shown.
        if (contentInfo.type.equals("0")) {
            type += " " + getResources().getString(R.string.clips);
        }

        if (contentInfo.type.equals("1")) {
            type += " " + getResources().getString(R.string.movies);
        }


        if (contentInfo.type.equals("2")) {
            type += " " + getResources().getString(R.string.episodes);
        }

        if (contentInfo.type.equals("3")) {
            type += " " + getResources().getString(R.string.plays);
        }


        // The leading "1" is the only enlarged white character, for example "1 Movies". The span
        // range 0..1 depends on that single-character prefix.
        String movieTitle = "1" + type;

        SpannableString sp = new SpannableString(movieTitle);
        sp.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);
        movieText.setText(sp);

        movieDesc.setText(getResources().getString(R.string.deducted_from));


        packageText.setText(getResources().getString(R.string.owenedpackages));

        VideoDatabase videoDB = new VideoDatabase(this);
        videoDB.open();
        VideoInfo movie = videoDB.getVideoById(videoId + "_" + seriesId);
        videoDB.close();


        // The video row must exist for videoId_seriesId, because its imageUrl is read without a
        // check.
        MainActivity.imageLoader.displayImage(movie.imageUrl, movieImage, MainActivity.displayOptions);


        VodPackageDao packageDao = new VodPackageDao(this);
        packageDao.open();
        // The shown list is cleared and refilled with purchased packages of the same content type
        // as the series.
        packageList.clear();

        //retrieve the purchassed packages list for the user
        expiredPackages = packageDao.getPurchasedPackagesByType(contentInfo.type);
        packageDao.close();

        packageList.addAll(expiredPackages);



        bundleAdapter = new PackagesVodAdapter(VideoPlayerEXOWatchSeries.this, packageList, VideoPlayerEXOWatchSeries.this, contentInfo.type);
        packagesList.setAdapter(bundleAdapter);

        //dismiss the activity if cancel
        bundleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bundleDialog.dismiss();
                retryPlayback(VideoPlayerEXOWatchSeries.this);
                finish();
            }
        });
    }

    AlertDialog castDialog , castDialog2;
    //restart the playback
    public void restartPlayback() {

        if (castDialog != null && castDialog.isShowing()) {
            castDialog.dismiss();
        }

        if (castDialog2 != null && castDialog2.isShowing()) {
            castDialog2.dismiss();
        }

        if (audioDialog != null && audioDialog.isShowing()) {
            audioDialog.dismiss();
        }


        // Casting is chosen only when castSessionState is 0 and a cast session with a remote media
        // client exists; otherwise the video plays locally.
        if (castSessionState == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            startCastPlayback();
        } else {
            //release previous player
            if (player != null) {
                releasePlayer();
                // The episode URL is read by selectedIndex, so the index must already point into
                // episodes; the initial -1 would throw here.
                preparePlayer(episodes.get(selectedIndex).url);
                // The seek has to come after preparePlayer because it acts on the newly built
                // player. A position of 0 means start from the beginning.
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                }
            } else {
                releasePlayer();
                preparePlayer(episodes.get(selectedIndex).url);
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                }
            }

            // After a restart the controller and the custom controls start hidden, then the saved
            // track selection is put back.
            controllerHidden = false;
            playerView.hideController();
            controlsLayout.setVisibility(View.GONE);
            restorePlayerSelection();
        }
    }

    public void startCastPlayback() {
        Log.v("Tuts+", "onSessionStarted");
        VideoDatabase contentDataSource4;

        //find the video from DB
        contentDataSource4 = new VideoDatabase(this);
        contentDataSource4.open();

        // An empty videoId is filled from the current episode. The database key joins both ids:
        // videoId "12" and seriesId "7" give "12_7".
        if (videoId.equals("")) {
            videoId = episodes.get(selectedIndex).id;
        }

        VideoInfo segment = contentDataSource4.getVideoById(videoId + "_" + seriesId);

        // If the video is not in the database, nothing is sent to the cast device.
        if (segment != null) {


            String videoCaption = segment.title, videoThumbnail = "";

            if (segment.imageUrl.equals("")) {
                videoThumbnail = "";
            } else {
                videoThumbnail = segment.imageUrl;
            }


            if (segment.title.equals("")) {
                videoCaption = "";
            }


            // The session is checked again here because it can end between the caller's check and
            // this point.
            if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager()
                        .getCurrentCastSession().getRemoteMediaClient();


                //define Media Metadata
                MediaMetadata remoteMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                //set title text
                remoteMediaMetadata.putString(MediaMetadata.KEY_TITLE, videoCaption);

                //set subtitle text
                remoteMediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

                //add image url
                remoteMediaMetadata.addImage(new WebImage(Uri.parse(videoThumbnail)));

                remoteMediaMetadata.addImage(new WebImage(Uri.parse(videoThumbnail)));


                // The stream URL comes from the selected episode, not from the database row, and
                // is sent as a buffered stream.
                mediaInfo = new MediaInfo.Builder(episodes.get(selectedIndex).url).setStreamType(MediaInfo.
                        STREAM_TYPE_BUFFERED).setContentType("videos/mp4").setMetadata(remoteMediaMetadata).build();


                // The callback is registered before load so the status update from the load
                // reaches it. Any status update closes this player and opens the expanded cast
                // controls.
                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {

                    @Override
                    public void onStatusUpdated() {
                        super.onStatusUpdated();

                        finish();
                        Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onMetadataUpdated() {
                        super.onMetadataUpdated();
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                        super.onQueueStatusUpdated();
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {
                    }
                });


                // Remote playback always starts at 0 with autoplay; seekPosition is not carried
                // over to the cast device.
                remoteMediaClient.load(new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaInfo)
                        .setAutoplay(true)
                        .setCurrentTime(0).build());

                contentDataSource4.close();
            }
        }
    }


    public void setAppLocale(String localeCode) {
        Resources resource = getResources();
        DisplayMetrics dmhk = resource.getDisplayMetrics();
        android.content.res.Configuration conf = resource.getConfiguration();
        // Configuration.setLocale exists from API 17; older versions set the public locale field.
        // The code is lower-cased before the Locale is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }
        // updateConfiguration changes this activity's Resources, so strings loaded after this call
        // use the new locale.
        resource.updateConfiguration(conf, dmhk);
    }


    @Override
    public void PlayerForwardPreviousInterface(String from) {
        // A manual skip turns ads off for the next playback.
        adsEnabled = false;
        if (from.equals("previous")) {
            // Skipping wraps around: "previous" at the first episode goes to the last, and "next"
            // at the last goes to the first. With 5 episodes, index 4 plus "next" gives 0. While a
            // cast URL is set, skipping closes the player instead.
            if (castUrl.equals("")) {
                if ((selectedIndex > 0)) {
                    selectedIndex--;
                } else if (selectedIndex == 0) {
                    selectedIndex = episodes.size() - 1;
                }
            } else if (!castUrl.equals("")) {
                releasePlayer();
                finish();
                return;
            }
        } else if (from.equals("next")) {
            if (castUrl.equals("")) {

                if ((selectedIndex + 1 < episodes.size())) {
                    selectedIndex++;
                } else if (selectedIndex + 1 == episodes.size()) {
                    selectedIndex = 0;
                }
            } else if (!castUrl.equals("")) {
                releasePlayer();
                finish();
                return;
            }
        }

        // The old player is released before the next one is prepared. The index is saved and the
        // title updated only after the switch.
        releasePlayer();
        preparePlayer(episodes.get(selectedIndex).url);
        saveLastChannelIndex();
        updateTitle();
    }


    //show the title of the current episode
    void updateTitle() {
        // If the index is out of range or the view is missing, the rating row is hidden instead of
        // the title changing.
        try {

            titleText2.setText(episodes.get(selectedIndex).title);

        } catch (Exception e) {
            // handle error
            rateLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + e.getMessage());
        }


    }

    //hide the player overlay
    void hideOverlay() {
        bottomBar.setVisibility(View.GONE);
        controlsShown = false;
    }

    //check for network availability
    public boolean isConnectionAvailable(Context context) {

        final NetworkInfo activeNetwork = CastManager.getActiveNetworkInfo(context);

        if (activeNetwork != null && activeNetwork.isConnected()) {
            // A connected network can still be reported as unusable, depending on its type and
            // subtype.
            return updateNetworkIcon(activeNetwork.getType(), activeNetwork.getSubtype());
        } else {
            return false;
        }
    }

    //update network icon and check for connectivity
    public boolean updateNetworkIcon(int networkType, int networkSubType) {
        //get the network type

        boolean status = false;

        // True only for Wi-Fi and the listed faster mobile subtypes. 1xRTT, CDMA, GPRS, unknown
        // subtypes and every other network type count as unavailable.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            status = true;

            //set the available ntwork icon (Wi-Fi)
            bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi));
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            // The icon changes only for EDGE, iDEN, HSPA, HSPA+ and LTE. Other accepted subtypes
            // keep whatever icon was shown before.
            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    status = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    status = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    status = true;

                    //set the mobile network icon (EDGE)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    status = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    status = true;

                    //set the mobile network icon (H)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h));
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    status = true;

                    //set the mobile network icon (H+)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h_plus));
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    status = true;

                    //set the mobile network icon (EDGE)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    status = true;

                    //set the mobile network icon (LTE)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lte));
                    break;
                default:
                    status = false;
                    break;
            }
        } else {
            status = false;
        }

        return status;

    }


    //show error dialog
    @SuppressLint("InflateParams")
    public void showErrorDialog(final Activity activity) {


        //create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //get layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        //create custom alert dialog layout
        View layout = inflater.inflate(R.layout.watchnow_display_error, null);

        //set custom dialog layout
        builder.setView(layout);

        //show alert dialog
        final AlertDialog dialog = builder.create();

        // The error dialog is kept in castDialog so that restartPlayback can dismiss it.
        castDialog = dialog;

        // Touches outside are ignored, so the user has to pick retry or exit; the back key can
        // still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        //set the error message

        TextView errorMessage = (TextView) layout.findViewById(R.id.icon_type_description);
        errorMessage.setText(R.string.something_goes_wrong);

        final Button retryButton = (Button) layout.findViewById(R.id.retry), nextButton = (Button) layout.findViewById(R.id.next), cancelButton = (Button) layout.findViewById(R.id.cancel);
        //set retry button action listener
        nextButton.setVisibility(View.GONE);

        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castDialog.dismiss();
                adsEnabled = false;
                retryPlayback(VideoPlayerEXOWatchSeries.this);


                // The URL is handled again only when the player is not ready, and the old position
                // is restored if one was recorded.
                if (!isReady(VideoPlayerEXOWatchSeries.this)) {
                    setPaused(VideoPlayerEXOWatchSeries.this, true);
                    handleUrl(VideoPlayerEXOWatchSeries.this, episodes.get(selectedIndex).url);
                    if (seekPosition > 0) {
                        player.seekTo(seekPosition);
                    }
                }

                restorePlayerSelection();
            }
        });


        cancelButton.setText(R.string.options_exit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castDialog.dismiss();
                retryPlayback(VideoPlayerEXOWatchSeries.this);
                // Exit finishes the activity passed in, which may differ from this one.
                activity.finish();
            }
        });

    }


    //apply the preferred bitrate
    public void applyPreferredBitrate(TrackGroupArray trackGroups) {
        bitratePreference = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");


        // An empty value or "auto" leaves the adaptive track choice alone; only "low" and "high"
        // change the selection.
        if (!bitratePreference.equals("") && !bitratePreference.equals("auto")) {

            try {


                // bitrateApplied and bitrateSet are static, so once an override is made (or has
                // failed) it is not tried again for any later video in this process until
                // something resets them.
                if (!bitrateApplied) {
                    if (!bitrateSet) {

                        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(0);
                        int index = 0;
                        int max_bitrate_track_id = 0;

                        // The minimum starts high so the first real bitrate replaces it. With
                        // tracks at 800000, 1500000 and 400000, "low" picks track 2 and "high"
                        // picks track 1. An unrecognised preference picks nothing in the loop, so
                        // track 0 is forced.
                        int minBitrate = 1000000000, maxBitrate = 0;

                        for (int trackIndex = 0; trackIndex < groups.get(index).length; trackIndex++) {

                            int trackBitrate = groups.get(index).getFormat(trackIndex).bitrate;

                            //select the minimum bitrate
                            if (bitratePreference.equals("low")) {
                                if (trackBitrate < minBitrate) {
                                    minBitrate = trackBitrate;
                                    max_bitrate_track_id = trackIndex;
                                }
                            } else if (bitratePreference.equals("high")) {
                                if (trackBitrate > maxBitrate) {
                                    maxBitrate = trackBitrate;
                                    max_bitrate_track_id = trackIndex;
                                }
                            }
                        }


                        // The override applies to renderer 0, group 0 only, so it takes effect
                        // only when that renderer holds the video tracks and all bitrates sit in
                        // the first group.
                        trackSelector.setSelectionOverride(index, groups,
                                new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), index, max_bitrate_track_id));

                        Log.v(" max_bitrate_track_id", "" + max_bitrate_track_id);

                        bitrateSet = true;
                        bitrateApplied = false;
                    }
                }
            } catch (Exception ex) {
                // A failure still marks the bitrate as set, so a stream without mapped track info
                // is not retried on every call.
                bitrateSet = true;
                Log.v("Exception", "" + ex.getMessage());
            }
        }
    }

    //get packages results; get the userPackageID and make the call
    @Override
    public void onResult(String pacakgeId, String usr_package_id, String usr_package_amount, String usr_package_days) {
        // Called when a package is picked from the list. The dialog closes first, then the server
        // call is made with the chosen package and the current video and series ids.
        bundleDialog.dismiss();
        packageUserId = usr_package_id;
        new WatchVodFromPackageCall(this, this).execute(new String[][]{{"pkg_usr_id_fk", usr_package_id}, {"pkg_price", usr_package_amount},
                {"pkg_duration", usr_package_days}, {"video_id", videoId}, {"service_id", seriesId}});
    }


    //apply the preferred subtitle
    public void applyPreferredSubtitle(TrackGroupArray trackGroups) {
        channelName = preferences.getString(AppConfig.SUBTITLE_PREF_KEY, "");
        appLanguage = preferences.getString(AppConfig.LANGUAGES_KEY, "");


        if (!channelName.equals("") && !channelName.equals("none")) {

            try {

                if (!chromecastReady) {
                    if (!dialogsRestored) {

                        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(2);

                        // Renderer 2 is taken to be the text renderer. A single track group is
                        // left alone, so a stream with one subtitle group never gets an override.
                        if (groups.length > 1) {
                            for (int j = 0; j < groups.length; j++) {
                                for (int i = 0; i < groups.get(j).length; i++) {

                                    if (groups.get(j).getFormat(i).language != null) {

                                        if (channelName.equals("arabic")) {
                                            // The contains check is followed by an exact equals
                                            // check, so only an exact three-letter code such as
                                            // "ara" selects a track. If several tracks match, the
                                            // last one scanned wins.
                                            if (groups.get(j).getFormat(i).language.contains("ara")) {
                                                if (groups.get(j).getFormat(i).language.equals("ara")) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        } else if (channelName.equals("english")) {
                                            if (groups.get(j).getFormat(i).language.contains("eng")) {
                                                if (groups.get(j).getFormat(i).language.equals("eng")) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        } else if (channelName.equals("french")) {
                                            if (groups.get(j).getFormat(i).language.contains("fra")) {
                                                if (groups.get(j).getFormat(i).language.equals("fra")) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        } else if (channelName.equals("default")) {
                                            String lang;
                                            // "default" follows the app language: ar, en and fr
                                            // map to ara, eng and fra. Any other language,
                                            // including an empty one, falls back to ara.
                                            if (appLanguage.equals("ar"))

                                                lang = "ara";
                                            else if (appLanguage.equals("en"))
                                                lang = "eng";
                                            else if (appLanguage.equals("fr"))
                                                lang = "fra";
                                            else
                                                lang = "ara";


                                            if (groups.get(j).getFormat(i).language.contains(lang)) {
                                                if (groups.get(j).getFormat(i).language.equals(lang)) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // dialogsRestored is set whether or not a track matched, so the subtitle
                    // choice is made once per process, not once per video.
                    chromecastReady = false;
                    dialogsRestored = true;
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
                dialogsRestored = true;
            }
        } else if (channelName.equals("") && AppConfig.TRUE_STRING == "true") {
            if (!chromecastReady && !dialogsRestored) {
                try {

                    String lang;

                    // With no stored subtitle preference, the code comes from
                    // AppConfig.LANGUAGE_CODE when AppConfig.FALSE_BOXED is set; otherwise it
                    // comes from the app language, mapped as in the "default" case.
                    if (AppConfig.FALSE_BOXED) {
                        lang = AppConfig.LANGUAGE_CODE;
                    } else {

                        if (appLanguage.equals("ar")) {
                            lang = "ara";
                        } else if (appLanguage.equals("en")) {
                            lang = "eng";
                        } else if (appLanguage.equals("fr")) {
                            lang = "fra";
                        } else
                            lang = "ara";
                    }


                    DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    TrackGroupArray groups = mappedTrackInfo.getTrackGroups(2);

                    if (groups.length > 1) {
                        for (int j = 0; j < groups.length; j++) {
                            for (int i = 0; i < groups.get(j).length; i++) {

                                if (groups.get(j).getFormat(i).language != null) {
                                    if (groups.get(j).getFormat(i).language.contains(lang)) {
                                        if (groups.get(j).getFormat(i).language.equals(lang)) {
                                            Log.v("Subtitles", "" + i);
                                            trackSelector.setSelectionOverride(2, groups,
                                                    new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    dialogsRestored = true;
                } catch (Exception ex) {
                    dialogsRestored = true;
                    Log.v("Exception", "" + ex.getMessage());
                }

                chromecastReady = false;
            }
        }
    }

}
