package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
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
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.mobile.home.adapters.SuggestionAdapter;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.VideoBookmarkTask;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.swipe.SwipeListener;

import model.PackageItem;
import model.ServiceInfo;
import model.VideoInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity
        implements SurfaceHolder.Callback,
        StringQuadCallback,
        SwipeListener,
        StatusCallback,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {
    SimpleExoPlayerView playerView;
    private Handler handler;
    Button bitrateEnabledButton;
    Button audioDisabledButton;
    Button captionsButton;
    private DefaultTrackSelector trackSelector;
    ArrayList<PackageItem> entries = new ArrayList<>();
    LinearLayout controlsLayout;

    SimpleExoPlayer player;
    int displayMode = 2;
    ImageView backButton;
    ImageView batteryIcon;
    TextView elapsedView;
    FrameLayout adContainer;
    SuggestionAdapter adapter;

    ImageView backIcon;
    Button actionButton;
    String serviceId = "";
    String userId = "";
    String language = "";
    String mediaUrl;
    LinearLayout bottomBar;
    String videoId = "";
    int pendingCount;
    boolean isDialogShown = false;
    boolean isFinished = false;
    AlertDialog dialog;
    ArrayList<PackageItem> linkListBackup = new ArrayList<>();
    ArrayList<PackageItem> linkListFiltered = new ArrayList<>();
    String accessType = "";
    ServiceInfo userInfo;
    Bundle savedState;
    CountDownTimer countDownTimer;
    CountDownTimer durationTimer;
    CommentAdapter channelAdapter;
    GridView gridView;
    String episodeNumber;
    String appLanguage;
    Locale locale;
    SharedPreferences preferences;
    VideoInfo currentVideo = new VideoInfo();
    ArrayList<VideoInfo> bookmarks;
    String lastError = "";
    Uri videoUri;
    String pendingTitle = "";
    String pendingDetail = "";
    boolean isAutoPlaying = false;
    boolean controlsVisible = false;
    boolean fetching = false;
    long elapsedSeconds;
    ArrayList<String[]> episodeRows = new ArrayList<>();
    public void selectSubtitleTrack(TrackGroupArray trackGroups)  {
        episodeNumber=preferences.getString(AppConfig.SUBTITLE_PREF_KEY, "");
        appLanguage=preferences.getString(AppConfig.LANGUAGES_KEY, "");
        // episodeNumber not defined
        if (episodeNumber.equals("")) {
            // By default
            if (AppConfig.TRUE_STRING == "true") {
                if (!VideoPlayerEXOWatchSeries.chromecastReady && !VideoPlayerEXOWatchSeries.dialogsRestored) {
                    try {
                        String subtitleLanguage = "";
                        if (AppConfig.FALSE_BOXED) {
                            subtitleLanguage = AppConfig.LANGUAGE_CODE;
                        } else {
                            // App language codes map to three-letter track language codes: "ar" to
                            // "ara", "en" to "eng", "fr" to "fra". Any other value, including an
                            // empty preference, falls back to "ara".
                            if (appLanguage.equals("ar")) {
                                subtitleLanguage = "ara";
                            } else if (appLanguage.equals("en")) {
                                subtitleLanguage = "eng";
                            } else if (appLanguage.equals("fr")) {
                                subtitleLanguage = "fra";
                            }else {
                                subtitleLanguage = "ara";
                            }
                        }
                        // Renderer index 2 is the one whose track groups are scanned and
                        // overridden here. The trackGroups argument is always replaced by what the
                        // selector currently maps, so the value passed in is never read.
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        trackGroups = mappedTrackInfo.getTrackGroups(2);
                        // An override is only set when the renderer offers more than one group. If
                        // several tracks match, each override replaces the previous one, so the
                        // last match wins.
                        if (trackGroups.length > 1) {
                            for (int i = 0; i < trackGroups.length; i++) {
                                for (int j = 0; j < trackGroups.get(i).length; j++) {
                                    // Tracks with no language tag are skipped. The final match is
                                    // exact equality, so a tag such as "eng-US" passes the
                                    // contains test but is not selected.
                                    if ((trackGroups.get(i).getFormat(j).language) != null) {
                                        if (trackGroups.get(i).getFormat(j).language.contains(subtitleLanguage)) {
                                            if (trackGroups.get(i).getFormat(j).language.equals(subtitleLanguage)) {
                                                Log.v("Subtitles", j + "");
                                                MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Setting this flag makes later calls skip the selection. It is set on
                        // failure too, so a null or incomplete mapping does not cause a retry on
                        // every call.
                        VideoPlayerEXOWatchSeries.dialogsRestored = true;
                    } catch (Exception e) {
                        VideoPlayerEXOWatchSeries.dialogsRestored = true;
                        Log.v("Exception", e.getMessage() + "");
                    }
                    VideoPlayerEXOWatchSeries.chromecastReady = false;
                }
            }
        } else {
            // Preference is set; "none" turns subtitles off
            if (!episodeNumber.equals("none")) {
                try {
                    if (!VideoPlayerEXOWatchSeries.chromecastReady) {
                        if (!VideoPlayerEXOWatchSeries.dialogsRestored) {
                            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            trackGroups = mappedTrackInfo.getTrackGroups(2);
                            if (trackGroups.length > 1) {
                                for (int i = 0; i < trackGroups.length; i++) {
                                    for (int j = 0; j < trackGroups.get(i).length; j++) {
                                        if ((trackGroups.get(i).getFormat(j).language) != null) {
                                            if (episodeNumber.equals("arabic")) {
                                                if (trackGroups.get(i).getFormat(j).language.contains("ara")) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals("ara")) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            } else if (episodeNumber.equals("english")) {
                                                if (trackGroups.get(i).getFormat(j).language.contains("eng")) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals("eng")) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            } else if (episodeNumber.equals("french")) {
                                                if (trackGroups.get(i).getFormat(j).language.contains("fra")) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals("fra")) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            } else if (episodeNumber.equals("default")) {
                                                // With "default", the language is chosen by the same
                                                // mapping and "ara" fallback as the unset-preference
                                                // branch above.
                                                String subtitles="";

                                                if(appLanguage.equals("ar"))
                                                {
                                                    subtitles="ara";
                                                }
                                                else if(appLanguage.equals("en"))
                                                {
                                                    subtitles="eng";
                                                }
                                                else if(appLanguage.equals("fr"))
                                                {
                                                    subtitles="fra";
                                                }else{
                                                    subtitles="ara";
                                                }
                                                if (trackGroups.get(i).getFormat(j).language.contains(subtitles)) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals(subtitles)) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Both flags are updated only when chromecastReady was false on entry. An
                        // exception sets dialogsRestored alone.
                        VideoPlayerEXOWatchSeries.dialogsRestored = true;
                        VideoPlayerEXOWatchSeries.chromecastReady = false;
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage() + "");
                    VideoPlayerEXOWatchSeries.dialogsRestored = true;
                }


            }
        }
    }

    void startCountdown(long durationInSeconds) {
        // One extra second is added so the first tick shows the full duration. For 90 seconds the
        // timer runs 91000 ms, and the first tick shows about 90, displayed as "1:30".
        final long millisInFuture = (durationInSeconds + 1) * 1000;
        durationTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                long durationSeconds = millisUntilFinished / 1000;
                // This holds the seconds remaining, not the seconds elapsed.
                elapsedSeconds = durationSeconds;
                long durationMinutes = durationSeconds / 60;
                if (durationMinutes > 0) {
                    if (durationSeconds > 0) {
                        // Seconds are not zero-padded, so 65 seconds remaining shows as "1:5".
                        elapsedView.setText(durationMinutes + ":" + durationSeconds % 60);
                    } else if (durationSeconds == 0) {
                        elapsedView.setText(durationMinutes + "");
                    }
                } else if (durationMinutes <= 0) {
                    elapsedView.setText(durationSeconds + "");
                    Log.v("DurationSec", durationSeconds + "");
                }
            }

            // When the countdown ends, the position is saved, playback is paused and the purchase
            // dialog is shown unless one is already up. Any exception is only logged, so the
            // timer's end never crashes the activity.
            public void onFinish() {
                try {
                    if (player != null) {
                        saveCurrentPosition();
                    }
                    pausePlayback(VideoPlayerEXOActivity.this);
                    adContainer.setVisibility(View.GONE);
                    if (!isDialogShown) {
                        showPurchaseDialog(true);
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage() + "");
                }
            }
        }.start();
    }

    public static boolean discontinuityPending;

    @Override
    public void PlayerForwardPreviousInterface(String action) {
        // The static flag is cleared before either path. "next" and "previous" both rebuild the
        // same player. With a non-empty accessType, either action closes the activity.
        discontinuityPending = false;
        if (accessType.equals("")) {
            if (action.equals("next")) {
                releasePlayer();
                initializePlayer();
            } else if (action.equals("previous")) {
                releasePlayer();
                initializePlayer();
            }
        } else if (!accessType.equals("")) {
            releasePlayer();
            finish();
        }
    }

    void seekPlayerTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    void recordVideoPlay(final String title,
                         final String vodImage,
                         final String position,
                         final String duration) {
        ServiceDatabase db = new ServiceDatabase(this);
        db.open();
        if (!userInfo.v.equals("")) {
            db.saveServiceBookmark(title, position);
            if (!lastError.equals("")) {
                db.saveServiceBookmark(lastError, position);
            }
        }

        if (!vodImage.equals("")) {
            VideoDatabase videoDatabase = new VideoDatabase(this);
            videoDatabase.open();
            if (userInfo.l.equals("1")) {
                // The row key is vodImage + "_" + title. Callers pass the video id as vodImage.
                currentVideo = videoDatabase.getVideoById(vodImage + "_" + title);
                currentVideo.h = AppConfig.PLACEHOLDER_CODE;
                // The timestamp is built from the default-locale clock, for example
                // "2024010112300512". The pattern has no separators.
                SimpleDateFormat newDate = new SimpleDateFormat("yyyyMMddHHmmssSS");
                Date date = new Date();
                currentVideo.v = newDate.format(date);
                // A duration of "-1" marks the entry as removed: u becomes "0" and the
                // placeholder-keyed row is deleted instead of inserted.
                if (duration.equals("-1")) {
                    currentVideo.u = "0";
                    videoDatabase.deleteVideo(vodImage + "_" + AppConfig.PLACEHOLDER_CODE);
                } else {
                    currentVideo.u = "1";
                    videoDatabase.insertVideo(currentVideo);
                }
            }
            // The bookmark position is only updated when currentVideo.u is non-empty. This holds
            // whether or not the block above ran.
            if (!currentVideo.u.equals("")) {
                videoDatabase.updateBookmark(vodImage + "_" + title, position);
            }
            videoDatabase.close();
        }
        db.close();
        // The server call runs after both local databases are closed.
        new VideoBookmarkTask(this, this, VideoBookmarkTask.SAVE_BOOKMARK).execute(title, vodImage, duration);
    }

    @SuppressLint("InflateParams")
    void showVodSuggestion() {
        // fetching stays true while the suggestion dialog is open and is cleared on any dismissal.
        fetching = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.vod_suggestion, null);
        builder.setView(content);
        final AlertDialog suggestionDialog = builder.create();
        // Touching outside does not cancel, so only the back key reaches the cancel listener. That
        // listener records the video with position "0" and duration "-1".
        suggestionDialog.setCanceledOnTouchOutside(false);
        suggestionDialog.show();
        suggestionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recordVideoPlay(userInfo.a, videoId, "0", "-1");
            }
        });
        suggestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fetching = false;
            }
        });
        gridView = (GridView) content.findViewById(R.id.vodsuggestiongrid);
        // The grid shows episodeRows, but clicks index into bookmarks. Both lists must have the
        // same size and order.
        adapter = new SuggestionAdapter(this, episodeRows, userInfo.l);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                videoId = bookmarks.get(position).a;
                language = bookmarks.get(position).b;
                SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
                if (userInfo.h.equals("1")) {
                    suggestionDialog.dismiss();
                    new MediaLinkTask().execute("");
                } else {
                    // Both values are parsed as integers, so a non-numeric price or balance throws
                    // NumberFormatException. The balance check is skipped entirely when STATUS_ON
                    // is "1".
                    if (!AppConfig.STATUS_ON.equals("1") && (Integer.valueOf(bookmarks.get(position).g) > Integer.valueOf(settings.getString("balance", "0")))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                        View contentview = getLayoutInflater().inflate(R.layout.vodnobalancelayout, null);
                        builder.setView(contentview);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        TextView warningTitle = (TextView) contentview.findViewById(R.id.vodwarningtitle);
                        TextView warningText = (TextView) contentview.findViewById(R.id.vodwarningtext);
                        warningTitle.setText(getResources().getString(R.string.warning));
                        warningText.setText(getResources().getString(R.string.no_enough_balance));
                        Button confirmed = (Button) contentview.findViewById(R.id.confirmed);

                        confirmed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                openUserProfile();
                            }
                        });
                    } else {
                        VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                        videoDatabase.open();
                        currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                        videoDatabase.close();
                        videoId = bookmarks.get(position).a;
                        Log.v("suggestion videoid", "videoid: " + videoId);
                        language = bookmarks.get(position).b;
                        String suggestionDuration = bookmarks.get(position).r;
                        suggestionDialog.dismiss();
                        // If no stored row is found, the dialog is already dismissed and nothing
                        // else happens.
                        if (currentVideo != null) {
                            if (currentVideo.i.equals("unlocked")) {
                                new MediaLinkTask().execute("");
                            } else {
                                VodPackageDao dao = new VodPackageDao(VideoPlayerEXOActivity.this);
                                dao.open();
                                linkListBackup.clear();
                                linkListFiltered = dao.getPurchasedPackagesByType(userInfo.l);
                                linkListBackup = dao.getPackagesByTypeAndMinQuantity(userInfo.l);
                                dao.close();
                                // resolveStream may set isFinished. The flag is consumed here,
                                // reset to false, and the purchase flow is abandoned.
                                resolveStream();
                                if (isFinished) {
                                    isFinished = false;
                                    return;
                                }
                                // There are three outcomes. Purchased packages with qualifying
                                // quantity lead to a purchase from a package. Purchased packages
                                // with none qualifying lead to the owned list. No purchased
                                // packages lead to the purchase dialog.
                                if (linkListFiltered.size() > 0) {
                                    if (linkListBackup.size() > 0) {
                                        purchaseVideoPackage();
                                    } else {
                                        showOwnedPackages();
                                    }
                                } else {
                                    showPurchaseDialog(true);
                                }
                                Log.v("service_id makepurchase", "ServiceId: " + serviceId + " Duration: " + bookmarks.get(position).r);
                            }
                        }
                    }
                }
            }
        });
    }

    void openUserProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        Bundle bundle = new Bundle();
        // The profile screen receives "fromshop" set to "shopbundle" in its extras.
        bundle.putString("fromshop", "shopbundle");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void purchaseVideoPackage() {
        String id = "";
        String userID = "";
        String price = "";
        String duration = "";
        VodPackageDao dao = new VodPackageDao(this);
        dao.open();
        linkListBackup.clear();
        // The list is reloaded from the database rather than reused from the caller.
        linkListBackup = dao.getPackagesByTypeAndMinQuantity(userInfo.l);
        dao.close();
        for (int i = 0; i < linkListBackup.size(); i++) {
            linkListBackup.get(0).i = false;
            id = linkListBackup.get(0).a;
            userID = linkListBackup.get(0).b;
            price = linkListBackup.get(0).d;
            duration = linkListBackup.get(0).g;
            linkListBackup.get(0).i = true;
            // The package id must be numeric or parseInt throws. With an empty list, every field
            // stays an empty string, pendingCount is unchanged, and the request is still sent.
            pendingCount = Integer.parseInt(id);
        }
        String[][] values = new String[][]{
                {"pkg_usr_id_fk", userID},
                {"pkg_price", price},
                {"pkg_duration", duration},
                {"video_id", currentVideo.a},
                {"service_id", serviceId}
        };
        // The chosen package user id is kept in the field before the asynchronous call starts.
        this.userId = userID;
        new WatchVodFromPackageCall(this, this).execute(values);

    }

    @Override
    public void onResult(String response, String value, String price, String duration) {
        // The dialog field must be non-null when this callback arrives, or it throws before the
        // request is resent.
        dialog.dismiss();
        // The package user id from the callback replaces the one stored by purchaseVideoPackage.
        userId = value;
        String[][] values = new String[][]{
                {"pkg_usr_id_fk", value},
                {"pkg_price", price},
                {"pkg_duration", duration},
                {"video_id", currentVideo.a},
                {"service_id", serviceId}
        };
        new WatchVodFromPackageCall(this, this).execute(values);
    }

    @Override
    public void clickEvent(View view) {
        // The bottom bar is cleared on every tap, even when offline.
        bottomBar.removeAllViews();
        if (!AppUtils.isNetworkConnected(this)) {

            // While offline, a tap only shows the connection dialog; the controls are not toggled.
            AppUtils.showWifiFirstAccessDialog(this);

        } else {
            // Any pending auto-hide is cancelled first, so rapid taps restart the three-second
            // window instead of stacking timers.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // controlsVisible is true when the controls are hidden and the next tap should show
            // them.
            if (controlsVisible) {
                controlsVisible = false;
                playerView.showController();
                // The extra controls row is only shown when accessType is empty.
                if (accessType.equals("")) {
                    controlsLayout.setVisibility(View.VISIBLE);
                } else if (!accessType.equals("")) {
                    controlsLayout.setVisibility(View.GONE);
                }
                isNetworkAvailable(this);
                if (countDownTimer != null) {
                    controlsVisible = false;
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Hide the controls again after three seconds
                countDownTimer = new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // The flag is set back to true so the next tap shows the controls again.
                    public void onFinish() {
                        controlsVisible = true;
                        controlsLayout.setVisibility(View.GONE);
                        playerView.hideController();
                    }
                }.start();

            } else {
                controlsVisible = true;
                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }
}
