package com.telrilio.mobile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.BundleDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.RetrieveSeriesPlaylistTask;
import com.telrilio.servercalls.VideoBookmarkTask;
import com.telrilio.swipe.SwipeListener;

import model.VideoInfo;
import model.VideoItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.PackageItem;
import model.PackageTypeModel;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.PackageModel;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the episodes of a series with ExoPlayer and can hand playback to a Cast receiver. It also
 * handles the results of playlist, bookmark and purchase requests in onResult.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements
        SurfaceHolder.Callback,
        StringQuadCallback,
        SwipeListener,
        StatusCallback,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        CastStateListener,
        SessionManagerListener<Session>,
        PlayerForwardPreviousInterface {

    boolean playbackStarted;
    private int lastErrorCode;
    LinearLayout controlsLayout;
    ImageView thumbnailView;
    ImageView bannerView;
    ImageView closeIcon;
    Button playButton;
    Button nextButton;
    Button audioDisabledButton;
    SharedPreferences preferences;
    private Locale captionLocale;
    private AsyncTask loadTask;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    int selectedPackageId;
    PackagesVodAdapter bundleAdapter;

    private TextView titleText;
    private Handler handler;
    ServiceItem currentSubscription;
    private boolean paused;
    private int retryCount2;
    BundlePrice pendingItem;
    private long lastPosition;
    private String currentLabel;
    LinearLayout controlsContainer2;
    String channelName;
    LinearLayout bottomBar;
    CountDownTimer controlsTimer;
    ListView channelListView;
    MediaInfo mediaInfo;
    TextView statusText;
    int castSessionState;
    ImageView bufferingIcon;
    ImageView overlayIcon;
    AnimationDrawable loadingAnimation;
    ImageView backButton;
    SharedPreferences sharedPrefs;
    ArrayAdapter<String> channelAdapter2;
    Toast toast;
    PackageItem currentChannel;

    ArrayList<PackageItem> channelList = new ArrayList<>();

    private int retryLimit = 2;

    /**
     * -1 means no episode has been chosen yet, and the playlist handler then falls back to index
     * 0.
     */
    int selectedIndex = -1;
    /**
     * Display labels kept parallel to episodes, index for index.
     */
    ArrayList<String> bundleIds = new ArrayList<String>();
    boolean controlsShown = false;

    int attemptCount = 0;

    ArrayList<VideoItem> episodes = new ArrayList<>();
    String serviceId = "";
    String videoId = "";
    String episodeTitle = "";
    long playbackPosition = 0L;
    /**
     * Read when a bookmark save completes, to decide whether to close the screen with a result.
     */
    boolean isCasting = false;
    Long seekPosition = Long.valueOf("0");
    boolean controllerHidden = false;

    /**
     * Toggles the player controls on a tap. Any running hide timer is cancelled first so an older
     * countdown cannot hide controls that were just shown.
     */
    @Override
    public void clickEvent(View v) {
        Log.v("clickEvent", "clickEvent");
        try {

            if (controlsTimer != null) {
                controlsTimer.cancel();
                controlsTimer = null;
            }

            controlsContainer2.removeAllViews();

            if (controllerHidden) {

                controllerHidden = false;
                playerView.showController();

                // The normal controls and buffering icon are shown only while castUrl is empty.
                // Otherwise the bottom bar and controls stay hidden.
                if (this.castUrl.equals("")) {

                    hideOverlay();
                    controlsLayout.setVisibility(View.VISIBLE);
                    bufferingIcon.setVisibility(View.VISIBLE);
                } else if (!this.castUrl.equals("")) {

                    bottomBar.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    bufferingIcon.setVisibility(View.GONE);
                }

                isConnectionAvailable(this);


                if (controlsTimer != null) {
                    controllerHidden = false;
                    controlsTimer.cancel();
                    controlsTimer = null;
                }

                // hide the controls again after three seconds
                controlsTimer = new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        controllerHidden = true;

                        controlsLayout.setVisibility(View.GONE);
                        playerView.hideController();
                        bufferingIcon.setVisibility(View.GONE);

                    }
                }.start();


            } else {
                controllerHidden = true;

                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);
                bufferingIcon.setVisibility(View.GONE);

            }
        } catch (Exception error) {
            // Any failure during the toggle is only logged, so a tap never lets an exception
            // escape.
            Log.v("clickevent", "" + error.getMessage());
        }

    }

    ServiceInfo contentInfo = new ServiceInfo();
    boolean castStarted = false;
    /**
     * Non-empty while a purchase result should unlock content and reload the playlist. Every
     * successful purchase path resets it to empty.
     */
    String castUrl = "";
    String bundleId = "";
    boolean purchaseDone = false;
    String packageUserId = "";
    String videoName = "";

    ArrayList<PackageItem> activePackages = new ArrayList<>();
    ArrayList<PackageItem> expiredPackages = new ArrayList<>();
    ArrayList<BundleInfo> audioTracks = new ArrayList<BundleInfo>();

    String parentServiceId = "";
    String bookmarkVideoId = "";

    String mediaId = "";

    String sourceUrl = "";

    @Override
    public void onResult(String fn, int status, String data) {

        if (fn.equals(RetrieveSeriesPlaylistTask.SERIES_PLAYLIST)) {
            backButton.setVisibility(View.VISIBLE);

            if (status == 200) {

                try {

                    if (!data.equals("")) {

                        JSONObject obj = new JSONObject(data);
                        // Only the presence of "status" is checked. The episodes come from
                        // "playlist", and if that key is missing the exception ends this branch.
                        if (!obj.isNull("status")) {

                            JSONArray statusArray = obj.getJSONArray("playlist");

                            // Both lists are cleared together so a label position always maps to
                            // the same episode position.
                            episodes.clear();
                            bundleIds.clear();
                            sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                            // The old player is released before a new one is built for the
                            // selected episode.
                            releasePlayer();

                            if (statusArray.length() != 0) {


                                for (int i = 0; i < statusArray.length(); i++) {

                                    JSONObject playItem = statusArray.getJSONObject(i);
                                    VideoItem item = new VideoItem();
                                    item.videoId = playItem.getString("video_id");
                                    item.name = playItem.getString("video_name");
                                    item.url = playItem.getString("url");

                                    if (!playItem.isNull("bookmark")) {
                                        item.bookmark = playItem.getString("bookmark");
                                    }

                                    episodes.add(item);
                                    // Labels are numbered from 1, so index 0 named "Pilot" shows
                                    // as "1 - Pilot". This list stays parallel to episodes, index
                                    // for index.
                                    bundleIds.add((i + 1) + " - " + episodes.get(i).name);

                                    // With a mediaId the start episode is the one matching
                                    // bookmarkVideoId, otherwise the one matching videoId. If
                                    // several episodes match, the last one wins.
                                    if (!mediaId.equals("")) {
                                        if (item.videoId.equals(bookmarkVideoId)) {
                                            //set the start index
                                            selectedIndex = i;
                                        }

                                    } else {
                                        //with video id
                                        if (item.videoId.equals(videoId)) {
                                            //set the start index
                                            selectedIndex = i;
                                        }
                                    }


                                }

                                // selectedIndex is a field and is not reset before the loop. On a
                                // reload an earlier index stays unless an episode matches. Only a
                                // value still at -1 falls back to the first episode.
                                if (selectedIndex == -1) {
                                    //not set
                                    selectedIndex = 0;
                                }


                                // A non-empty bookmark must parse as a long and is used as the
                                // resume position. A non-numeric value throws, and the catch below
                                // then skips everything after this point, including the cast
                                // hand-off.
                                if (!episodes.get(selectedIndex).bookmark.equals("")) {
                                    //is bookmarked
                                    Long bookmarkPosition = Long.parseLong(episodes.get(selectedIndex).bookmark);
                                    resumeChannel(selectedIndex, bookmarkPosition);
                                } else {
                                    //not bookmarked
                                    releasePlayer();
                                    if (player == null) {
                                        if (!checkStoragePermission()) {

                                            preparePlayer(episodes.get(selectedIndex).url);
                                        }
                                    } else {

                                        preparePlayer(episodes.get(selectedIndex).url);
                                    }


                                }

                                // seekTo takes milliseconds. A zero seekPosition keeps the start
                                // position chosen above.
                                if (seekPosition > 0) {
                                    player.seekTo(seekPosition);
                                }

                                saveLastChannelIndex();

                                channelAdapter2.notifyDataSetChanged();

                                hideOverlay();

                                startWatchTimer();
                                saveLastChannelIndex();


                                updateTitle();

                                // Local playback has already been prepared at this point. When
                                // castSessionState is 0 and a cast session with a media client
                                // exists, the episode is also handed to the receiver.
                                if (castSessionState == 0) {

                                    if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {

                                        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                                            String requestedUrl = episodes.get(selectedIndex).url;

                                            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                            int playerState = remoteMediaClient.getPlayerState();
                                            // media info
                                            String currentUrl = remoteMediaClient.getMediaInfo().getContentId();


                                            // If the receiver already has this URL loaded and is
                                            // not idle, loading it again would restart it, so this
                                            // only switches to the expanded controls.
                                            if (requestedUrl.equals(currentUrl) && playerState != MediaStatus.PLAYER_STATE_IDLE) {

                                                finish();
                                                Intent castIntent = new Intent(this, ExpandedControlsActivity.class);
                                                startActivity(castIntent);
                                            } else {
                                                // Video Info
                                                String imageUrl = "";
                                                String videoTitle = "";

                                                VideoDatabase videoDb = new VideoDatabase(this);
                                                videoDb.open();

                                                // When no videoId was given, the selected episode's
                                                // id is used and kept in the field for later calls.
                                                if (videoId.equals("")) {
                                                    videoId = episodes.get(selectedIndex).videoId;
                                                }


                                                // Local video rows are keyed as videoId + "_" +
                                                // serviceId. For example, video "12" in service "7"
                                                // gives the key "12_7".
                                                VideoInfo videoInfo = videoDb.getVideo(videoId + "_" + serviceId);

                                                if (videoInfo != null) {


                                                    if (!videoInfo.imageUrl.equals("")) {
                                                        imageUrl = videoInfo.imageUrl;
                                                    }
                                                    if (!videoInfo.title.equals("")) {
                                                        videoTitle = videoInfo.title;
                                                    }
                                                }


                                                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                                movieMetadata.putString(MediaMetadata.KEY_TITLE, videoTitle);
                                                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
                                                movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

                                                mediaInfo = new MediaInfo.Builder(
                                                        requestedUrl)
                                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                        .setContentType("videos/mp4")
                                                        .setMetadata(movieMetadata)
                                                        .build();

                                                // Any status update from the receiver, including one
                                                // caused by the load below, finishes this activity
                                                // and opens the expanded controls.
                                                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                                    @Override
                                                    public void onStatusUpdated() {
                                                        super.onStatusUpdated();

                                                        finish();
                                                        Intent castIntent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                                                        startActivity(castIntent);

                                                    }

                                                    @Override
                                                    public void onMetadataUpdated() {

                                                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                                        movieMetadata.putString(MediaMetadata.KEY_TITLE, "");
                                                        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                        movieMetadata.addImage(new WebImage(Uri.parse("")));
                                                        movieMetadata.addImage(new WebImage(Uri.parse("")));


                                                        // On metadata updates, mediaInfo is rebuilt for the
                                                        // currently selected episode with an empty title,
                                                        // subtitle and image.
                                                        mediaInfo = new MediaInfo.Builder(
                                                                episodes.get(selectedIndex).url)
                                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                .setContentType("videos/mp4")
                                                                .setMetadata(movieMetadata)
                                                                .build();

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


                                                // The receiver always starts from 0 with autoplay.
                                                // Neither the bookmark nor seekPosition is sent to
                                                // it.
                                                remoteMediaClient
                                                        .load(new MediaLoadRequestData.Builder()
                                                                .setMediaInfo(mediaInfo)
                                                                .setAutoplay(true)
                                                                .setCurrentTime(0).build());


                                                // The database stays open until the load request has
                                                // been sent. The branch that only switches screens
                                                // never opens it.
                                                videoDb.close();
                                            }


                                        }
                                    }
                                }

                            } else {
                                // An empty playlist array is reported as a server issue.
                                AppUtils.showServerIssueDialog(this);

                            }
                        }
                    }


                } catch (Exception errpr) {
                    // Parse errors are only logged, and no dialog appears for them.
                    Log.v("Exception 333", "" + errpr.getMessage());
                }


            } else {
                try {
                    // Error statuses are mapped as follows: 401 sends the user to registration,
                    // 203 restarts from the splash, 400 and 500 report a server issue, and
                    // anything else is treated as no connection.
                    if (status == 401) {
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));


                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.v("Exception 333", "" + error.getMessage());
                }
            }
        } else if (fn.equals(VideoBookmarkTask.SAVE_BOOKMARK)) {

            try {
                // While casting, the caller gets result code 1111 with the original intent and
                // this screen closes. Otherwise only the local player is released and the screen
                // stays open.
                if (isCasting == true) {
                    releasePlayer();
                    setResult(1111, getIntent());
                    finish();

                } else {
                    releasePlayer();
                }
            } catch (Exception errr) {
                Log.v("SaveVideoBookmark call", "" + errr.getMessage());
            }

        } else if (fn.equals(ApiAccess.REQUEST_NAME)) {


            if (status == 200) {

                try {

                    if (!data.equals("")) {

                        JSONObject obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            if (castSessionState == 0
                                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                                startCastPlayback();
                            } else {

                                // A non-empty castUrl means this result completes a purchase. The
                                // bundle and its services are unlocked locally, the playlist store
                                // and balance are refreshed, and the series is reloaded. Otherwise
                                // the current episode is simply restarted.
                                if (!castUrl.equals("")) {
                                    //update all records in the db

                                    BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                                    bundleDao.open();
                                    bundleDao.updateBundle(bundleId);
                                    bundleDao.close();

                                    ServicesDao dao = new ServicesDao(VideoPlayerEXOWatchSeries.this);
                                    dao.open();

                                    VideoDatabase videoDatabase = new VideoDatabase(this);
                                    videoDatabase.open();


                                    VideoInfo videoInfo = new VideoInfo();
                                    dao.updateBundleServices(bundleId);

                                    // A failure while unlocking videos is only logged, so the
                                    // playlist and balance refresh below still runs.
                                    try {

                                        ArrayList<ServiceInfo> serviceArrays = dao.getBundleServices(bundleId);

                                        for (int k = 0; k < serviceArrays.size(); k++) {

                                            ServiceInfo info = serviceArrays.get(k);
                                            if (info.type.equals("vod")) {
                                                info.id = serviceArrays.get(k).id;
                                                ArrayList<VideoInfo> videoInfoArrays = dao.getServiceVideos(info.id);
                                                for (int j = 0; j < videoInfoArrays.size(); j++) {

                                                    videoInfo = videoInfoArrays.get(j);
                                                    videoInfo.lockStatus = "unlocked";


                                                }
                                                videoDatabase.updateVideo(videoInfo);

                                            }
                                        }

                                    } catch (Exception error) {
                                        Log.v("Exc", "" + error.getMessage());
                                    }


                                    videoDatabase.close();
                                    dao.close();


                                    JSONArray statusArray = obj.getJSONArray("msg");
                                    PlaylistStore playlistStore = new PlaylistStore(VideoPlayerEXOWatchSeries.this);
                                    playlistStore.open();
                                    // The stored playlist is replaced, not merged. It is emptied
                                    // and refilled from "msg", with every channel starting at
                                    // position 0.
                                    playlistStore.clear();


                                    for (int i = 0; i < statusArray.length(); i++) {

                                        JSONObject playItem = statusArray.getJSONObject(i);
                                        Channel channel = new Channel();
                                        channel.serviceId = playItem.getString("service_id");
                                        channel.name = playItem.getString("service_name");
                                        channel.url = playItem.getString("url");
                                        channel.logo = playItem.getString("logo");
                                        channel.position = 0;

                                        playlistStore.insert(channel);

                                    }

                                    playlistStore.close();

                                    //Update balance
                                    SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit();

                                    // The balance is stored only when AppConfig.STATUS_ON is not
                                    // "1", while the expiry date is always stored. commit() writes
                                    // synchronously, so both values are on disk before the
                                    // playlist reload starts.
                                    if (!AppConfig.STATUS_ON.equals("1")) {
                                        editor.putString("balance", obj.getString("balance"));
                                    }
                                    //update expiry date at the same time
                                    editor.putString("expirydate", obj.getString("expires"));
                                    editor.commit();


                                    // Clearing castUrl makes the reload that follows, and later
                                    // taps, take the normal playback path instead of the purchase
                                    // path.
                                    castUrl = "";
                                    controlsLayout.setVisibility(View.VISIBLE);

                                    purchaseDone = true;

                                    // The reload comes back through onResult as SERIES_PLAYLIST,
                                    // which rebuilds the episode list and restarts playback.
                                    loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(new String[]{serviceId});
                                } else {

                                    //reload the current episode
                                    if (player != null) {
                                        releasePlayer();


                                        preparePlayer(episodes.get(selectedIndex).url);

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

                                    castStarted = false;
                                    playerView.hideController();
                                    controlsLayout.setVisibility(View.GONE);


                                    restorePlayerSelection();
                                }


                                BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                                bundleDao.open();
                                BundleInfo bundleInfo = bundleDao.getBundle(bundleId);
                                bundleDao.close();

                                // The purchase event is logged after playback is set up in either
                                // branch, using the stored bundle name and pendingItem's price.
                                AppUtils.logPurchaseEvent(VideoPlayerEXOWatchSeries.this, bundleId, bundleInfo.name, getResources().getString(R.string.currency), "",
                                        preferences.getString("msisdn", ""), pendingItem.price);
                            }


                        }
                    }
                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());

                }
            } else {
                try {
                    if (status == 401) {
                        //show registration
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {

                        // Among the error statuses of this request, only 403 uses the dialog
                        // variant that finishes the screen.
                        AppUtils.showConfirmationDialogFinish(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        // A 409 here restarts playback instead of showing an error.
                        restartPlayback();

                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());
                }
            }

        } else if (fn.equals(ServicePurchaseTask.REQUEST_NAME)) {


            if (status == 200) {

                try {

                    if (!data.equals("")) {

                        JSONObject obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            if (!castUrl.equals("")) {
                                //update all records in the db

                                ServicesDao dao = new ServicesDao(VideoPlayerEXOWatchSeries.this);
                                dao.open();

                                dao.updateService(serviceId);

                                dao.close();

                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                videoDatabase.open();

                                // This VideoInfo carries only serviceId, an unlocked status and a
                                // price of "0"; it has no video id.
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.lockStatus = "unlocked";
                                videoInfo.price = "0";
                                videoInfo.serviceId = serviceId;

                                videoDatabase.updateVideo(videoInfo);


                                videoDatabase.close();

                                castUrl = "";
                                controlsLayout.setVisibility(View.VISIBLE);

                                purchaseDone = true;

                                loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(new String[]{serviceId});

                            } else {

                                // When a cast session can take the stream, playback moves there.
                                // The early return also skips the purchase event logged below.
                                if (castSessionState == 0
                                        && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                                        && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                                    startCastPlayback();
                                    return;
                                }

                                if (player != null) {
                                    releasePlayer();


                                    preparePlayer(episodes.get(selectedIndex).url);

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

                                castStarted = false;
                                playerView.hideController();

                                controlsLayout.setVisibility(View.GONE);


                                restorePlayerSelection();
                            }

                            AppUtils.logPurchaseEvent(VideoPlayerEXOWatchSeries.this, serviceId, contentInfo.name, getResources().getString(R.string.currency), "",
                                    preferences.getString("msisdn", ""), currentSubscription.price);


                        }

                    }

                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());

                }
            } else {
                try {
                    if (status == 401) {
                        //show registration
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {

                        AppUtils.showConfirmationDialogFinish(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        restartPlayback();

                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());
                }
            }

        } else if (fn.equals(MakeServicePurchaseCall.REQUEST_NAME)) {

            if (status == 200) {

                VodPackageDao pkg_dao = null;
                VodPackageTypeDao pkg_type_dao = null;

                JSONObject obj = null;
                try {

                    if (!data.equals("")) {

                        obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            // A 200 response can still report "status" as "Failed". In that case
                            // its "msg" is shown and no local data is touched.
                            if (obj.getString("status").equals("Failed")) {
                                //show failure message for the payment
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), obj.getString("msg"));

                            } else {
                                //succeeded
                                pkg_dao = new VodPackageDao(this);
                                pkg_type_dao = new VodPackageTypeDao(this);
                                pkg_dao.open();
                                pkg_type_dao.open();
                                pkg_type_dao.clear();
                                // Both package tables are emptied before the loop, so the response
                                // fully replaces them. A malformed response leaves them partly
                                // filled.
                                pkg_dao.clear();

                                String ORDERID = "";
                                if (!obj.isNull("orderid"))
                                    ORDERID = obj.getString("orderid");

                                String pkgusrid = "";
                                String pkg_price = "";
                                String pkg_duration = "";

                                if (!obj.isNull("msg")) {

                                    JSONArray statusArray = obj.getJSONArray("msg");

                                    for (int i = 0; i < statusArray.length(); i++) {
                                        // Each package is parsed in its own try, so one bad entry
                                        // is logged and skipped while the rest are still stored.
                                        try {

                                            JSONObject todayCount = statusArray.getJSONObject(i);

                                            PackageItem pItem = new PackageItem();
                                            pItem.packageId = todayCount.getString("pkg_id_fk");
                                            pItem.userPackageId = todayCount.getString("pkg_usr_id");
                                            pItem.price = todayCount.getString("pkg_usr_price");
                                            pItem.orderId = todayCount.getString("orderid_fk");// order id

                                            VodPackageDao pkgDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
                                            pkgDao.open();
                                            PackageItem fromDb = pkgDao.getPackage(pItem.packageId);
                                            pkgDao.close();

                                            pItem.name = fromDb.name;
                                            pItem.active = "1";
                                            // The created date is left unset when the response
                                            // lacks it.
                                            if (!todayCount.isNull("pkg_usr_created")) {
                                                pItem.createdAt = todayCount.getString("pkg_usr_created");

                                            }
                                            pItem.duration = todayCount.getString("pkg_usr_duration");

                                            // one_time defaults to "0" when the key is absent or
                                            // null.
                                            if (!todayCount.isNull("one_time")) {
                                                pItem.oneTime = todayCount.getString("one_time");
                                            } else {
                                                pItem.oneTime = "0";
                                            }

                                            // Only the package whose orderid_fk equals the
                                            // response "orderid" supplies the user package id,
                                            // price and duration for the follow-up call. With no
                                            // match, those values stay "".
                                            if (ORDERID.equals(pItem.orderId)) {
                                                packageUserId = pItem.userPackageId;
                                                pkgusrid = pItem.userPackageId;

                                                pkg_price = pItem.price;
                                                pkg_duration = pItem.duration;
                                            }

                                            pkg_dao.insert(pItem);


                                            // "types" is required. A missing array throws after
                                            // the package row is already inserted, which leaves
                                            // that package without type rows.
                                            JSONArray typeArray = todayCount.getJSONArray("types");
                                            for (int t = 0; t < typeArray.length(); t++) {

                                                JSONObject typeItem = typeArray.getJSONObject(t);
                                                PackageTypeModel typeModel = new PackageTypeModel();
                                                typeModel.packageId = pItem.packageId;
                                                typeModel.userPackageId = pItem.userPackageId;
                                                typeModel.videoTypeId = typeItem.getString("usr_video_type_id");
                                                typeModel.remaining = typeItem.getString("usr_type_remaining");
                                                typeModel.quantity = typeItem.getString("usr_type_quantity");

                                                pkg_type_dao.insert(typeModel);
                                            }
                                        } catch (Exception error) {
                                            Log.v("SQLITE INSERT Packages", error.getMessage());
                                        }
                                    }
                                }
                                pkg_type_dao.close();
                                pkg_dao.close();

                                bufferingIcon.setVisibility(View.GONE);

                                castUrl = "";
                                purchaseDone = true;

                                // On success the purchase is chained to WatchVodFromPackageCall,
                                // whose result is handled further down in this method.
                                new WatchVodFromPackageCall(this, this).execute(new String[][]{{"pkg_usr_id_fk", pkgusrid}, {"pkg_price", pkg_price},
                                        {"pkg_duration", pkg_duration}, {"video_id", videoId}, {"service_id", serviceId}});

                            }
                        }
                    }

                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);

                }
            } else {
                try {
                    if (status == 401) {
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 403) {
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        //already owned in past
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);
                }
            }
        } else if (fn.equals(WatchVodFromPackageCall.REQUEST_NAME)) {

            if (status == 200) {
                VodPackageDao pkg_dao = null;
                VodPackageTypeDao pkg_type_dao = null;
                VodPackagesVideosStore pkgVodStore = null;
                JSONObject obj = null;
                try {

                    if (!data.equals("")) {

                        obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            if (obj.getString("status").equals("Failed")) {

                                //show failure message for the payment

                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), obj.getString("msg"));

                            } else {

                                pkg_dao = new VodPackageDao(this);
                                pkg_type_dao = new VodPackageTypeDao(this);
                                pkgVodStore = new VodPackagesVideosStore(this);
                                pkg_dao.open();
                                pkg_type_dao.open();
                                pkgVodStore.open();
                                pkg_type_dao.clear();
                                pkg_dao.clear();
                                pkgVodStore.clear();


                                if (!obj.isNull("msg")) {

                                    JSONArray statusArray = obj.getJSONArray("msg");
                                    for (int i = 0; i < statusArray.length(); i++) {
                                        try {

                                            JSONObject todayCount = statusArray.getJSONObject(i);

                                            PackageItem pItem = new PackageItem();
                                            pItem.packageId = todayCount.getString("pkg_id_fk");
                                            pItem.userPackageId = todayCount.getString("pkg_usr_id");
                                            pItem.price = todayCount.getString("pkg_usr_price");
                                            //get the package name
                                            VodPackageDao pkgDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
                                            pkgDao.open();
                                            PackageItem fromDb = pkgDao.getPackage(pItem.packageId);
                                            pkgDao.close();

                                            pItem.name = fromDb.name;
                                            pItem.active = "1";
                                            if (!todayCount.isNull("pkg_usr_created")) {
                                                pItem.createdAt = todayCount.getString("pkg_usr_created");

                                            }
                                            pItem.duration = todayCount.getString("pkg_usr_duration");

                                            if (!todayCount.isNull("one_time")) {
                                                pItem.oneTime = todayCount.getString("one_time");
                                            } else {
                                                pItem.oneTime = "0";
                                            }

                                            pkg_dao.insert(pItem);


                                            // As above, the package row is already inserted when
                                            // "types" is read, so an entry without that array
                                            // keeps its row but gets no type rows.
                                            JSONArray typeArray = todayCount.getJSONArray("types");
                                            for (int t = 0; t < typeArray.length(); t++) {

                                                JSONObject typeItem = typeArray.getJSONObject(t);
                                                PackageTypeModel typeModel = new PackageTypeModel();
                                                typeModel.packageId = pItem.packageId;
                                                typeModel.userPackageId = pItem.userPackageId;
                                                typeModel.videoTypeId = typeItem.getString("usr_video_type_id");
                                                typeModel.remaining = typeItem.getString("usr_type_remaining");
                                                typeModel.quantity = typeItem.getString("usr_type_quantity");

                                                pkg_type_dao.insert(typeModel);
                                            }
                                            // The "VOD" list is optional and is only checked for
                                            // presence. Its entries link video ids to the user
                                            // package id.
                                            if (todayCount.has("VOD")) {
                                                JSONArray vodArray = todayCount.getJSONArray("VOD");
                                                for (int t = 0; t < vodArray.length(); t++) {

                                                    JSONObject typeItem = vodArray.getJSONObject(t);
                                                    PackageModel typeModel = new PackageModel();
                                                    typeModel.userPackageId = pItem.userPackageId;
                                                    typeModel.videoId = typeItem.getString("video_id_fk");
                                                    pkgVodStore.insert(typeModel);
                                                }
                                            }
                                        } catch (Exception error) {
                                            Log.v("SQLITE INSERT Packages", error.getMessage() + "");
                                        }
                                    }
                                }

                                pkg_type_dao.close();
                                pkg_dao.close();
                                pkgVodStore.close();
                                //start the video that was purchased
                                castUrl = "";
                                bufferingIcon.setVisibility(View.GONE);
                                purchaseDone = true;

                                // The purchased video opens in VideoPlayerEXOActivity with the ids
                                // gathered here. Because this activity finishes right away, it
                                // does not receive the result for request code 3000.
                                Intent galleryIntent = new Intent(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOActivity.class);
                                galleryIntent.putExtra("serviceid", serviceId);
                                galleryIntent.putExtra("videoname", videoName);
                                galleryIntent.putExtra("pkg_usr_id_fk", packageUserId);
                                galleryIntent.putExtra("videoid", videoId);
                                galleryIntent.putExtra("ParentServiceID", parentServiceId);
                                VideoPlayerEXOWatchSeries.this.startActivityForResult(galleryIntent, 3000);
                                finish();

                            }
                        }
                    }

                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);
                }
            } else {
                try {
                    if (status == 401) {
                        //show registration
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        //already owned in past
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);
                }
            }

        }
    }


}
