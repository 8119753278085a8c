package com.telrilio.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.telrilio.classes.ProgressWheel;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.CastManager;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.RetrieveEpgTask;

import model.Channel;
import model.ServiceInfo;
import java.util.ArrayList;
import java.util.Locale;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, com.telrilio.swipe.SwipeListener, StatusCallback,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    public static String castState2;
    public static boolean castPending;
    int playerHeight;
    TextView titleText, bufferingText, titleText2, channelInput;
    CountDownTimer bufferTimer, hideTimer;
    AnimationDrawable loadingAnimation;
    ImageView bufferingView, thumbnailView, castIconView, batteryIcon, backIcon, fullscreenIcon, overlayIcon;
    long bufferRemaining;
    LinearLayout bottomLayout, castLayout, castControlsLayout, infoLayout, alternateLayout, chromeLayout, channelLayout, sidePanelLayout, channelsLayout;
    AlertDialog networkDialog, errorDialog;
    String pendingUrl;
    private DefaultTrackSelector trackSelector;
    Button captionsOnButton, audioOffButton, actionButton, cancelButton;
    SharedPreferences preferences;
    private Locale locale;
    public Format videoFormat;
    ArrayList<Channel> channels;
    int castState;
    com.telrilio.mobile.home.adapters.BundleListAdapter bundleAdapter;
    ImageButton fullscreenButton, previousButton;
    ProgressWheel progressWheel;
    ListView channelList, channelList2;
    ProgressBar loadingBar;
    int currentIndex = 0;
    String serviceName = "";
    int selectedIndex = 0;
    boolean autoAdvance = false, autoRewind = false, isLocked = false;
    private Boolean autoPlay = true;
    ArrayList<String> history = new ArrayList<>();
    String serviceId = "";
    String alternateUrl = "";
    boolean bufferingPending = false, hasPendingSeek = false;

    public void hideDialogsAndPlay() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        infoLayout.setVisibility(View.GONE);
        // Sends the stream to the Cast receiver only when castState is 0 and a session with a
        // media client exists. Otherwise local playback restarts at the current channel.
        if (castState == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            loadCastMedia();
        } else {
            releasePlayer();
            startPlayback(channels.get(currentIndex).url, false);
        }
    }

    void changeChannel(int value) {
        try {
            // Direct channel entry is ignored while an alternate URL is playing.
            if (alternateUrl.equals("")) {
                // Guards against a channel number of four digits or more. This test appends value,
                // but the text below appends value + 1, so the two strings differ by one in the
                // last digit.
                if (Integer.valueOf(channelInput.getText().toString() + value) < 1000) {
                    // Buttons are zero-based and channels one-based, so value 4 appends the digit
                    // 5.
                    channelInput.setText(channelInput.getText() + "" + (value + 1));
                    channelInput.setVisibility(View.GONE);
                    // Typed channel numbers are one-based, so "12" becomes index 11. The playlist
                    // size check below drops numbers past the end without changing channel.
                    int channel_selection = Integer.valueOf(channelInput.getText().toString()) - 1;
                    if (channels.size() > channel_selection) {
                        currentIndex = channel_selection;
                        channelList2.setSelection(channel_selection);
                        releasePlayer();
                        resetPlayerState();
                        startPlayback(channels.get(currentIndex).url, false);
                        selectedIndex = 0;
                        channelList.setSelection(selectedIndex);
                    }
                    // The input is cleared whether or not the number matched a channel.
                    channelInput.setText("");
                    channelInput.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // A non-numeric entry makes Integer.valueOf throw, which lands here.
            Log.v("ChangeChannel Exception", "" + e.getMessage());
        }
    }

    /**
     * Restarts the connect watchdog. Only one timer runs at a time, and any earlier one is
     * cancelled first.
     */
    void startBufferCountdown() {
        if (bufferTimer != null) {
            bufferRemaining = 0;
            bufferTimer.cancel();
            bufferTimer = null;
        }
        // Ticks every second, so bufferRemaining counts down in whole seconds until
        // AppConfig.CONNECT_TIMEOUT runs out.
        bufferTimer = new CountDownTimer(AppConfig.CONNECT_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bufferRemaining = millisUntilFinished / 1000;
                Log.v("futureBufferDuration", "" + bufferRemaining);
            }

            @Override
            public void onFinish() {
                try {
                    Log.v("futureBufferDuration onFinish", "" + bufferRemaining);
                    // Retries the current channel only if buffering is still pending when the
                    // timeout ends. A stream that started in time clears the flag and is left
                    // alone.
                    if (bufferingPending) {
                        bufferingPending = false;
                        releasePlayer();
                        startPlayback(channels.get(currentIndex).url, false);
                        if (bufferTimer != null) {
                            bufferRemaining = 0;
                            bufferTimer.cancel();
                            bufferTimer = null;
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        }.start();
    }

    public void handleCastingChange() {
        try {
            castControlsLayout.setVisibility(View.VISIBLE);
            castState2 = "1";
            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            PlaylistStore playlistStore = new PlaylistStore(this);
            playlistStore.open();
            // Reloads the playlist from storage so currentIndex points into the list the receiver
            // will use.
            channels = playlistStore.getPlaylistItems();
            playlistStore.close();
            int playerState = remoteMediaClient.getPlayerState();
            String url;
            if (alternateUrl.equals("")) {
                url = channels.get(currentIndex).url;
            } else {
                url = alternateUrl;
                alternateLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
            bufferingView.setVisibility(View.GONE);
            if (remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null) {
                // Reloads the receiver when it shows a different URL, or the same URL while idle.
                // The same URL that is still playing is left alone to avoid restarting it.
                if (url.equals(remoteMediaClient.getMediaInfo().getContentId())) {
                    if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                        loadCastMedia();
                    }
                } else if (!url.equals(remoteMediaClient.getMediaInfo().getContentId())) {
                    loadCastMedia();
                }
            } else {
                loadCastMedia();
            }
        } catch (Exception e) {
            Log.v("castingchange ex", "" + e.getMessage());
        }
    }

    public void loadCastMedia() {
        ServiceDatabase serviceDatabase = new ServiceDatabase(this);
        serviceDatabase.open();
        ServiceInfo serviceInfo = serviceDatabase.getServiceById(serviceId);
        serviceDatabase.close();
        String logo, name, url;
        // Playlist channels supply their own logo, name and URL. For an alternate URL, the logo
        // and name come from the service record for serviceId.
        if (alternateUrl.isEmpty()) {
            logo = channels.get(currentIndex).logo;
            name = channels.get(currentIndex).name;
            url = channels.get(currentIndex).url;
        } else {
            logo = serviceInfo.logo;
            name = serviceInfo.name;
            url = alternateUrl;
        }
        // Spaces are escaped so the logo parses as a valid image URI on the receiver.
        logo = logo.replaceAll(" ", "%20");
        // Local playback is stopped before the receiver takes over, so both never play at once.
        releasePlayer();
        RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, name);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        movieMetadata.addImage(new WebImage(Uri.parse(logo)));
        movieMetadata.addImage(new WebImage(Uri.parse(logo)));
        MediaInfo mediaInfo = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("videos/mp4").setMetadata(movieMetadata).build();
        remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).build());
    }
    public void setLocale(String lang) {

        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // setLocale exists from API 17. Older versions assign the public field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void PlayerForwardPreviousInterface(String action) {
        try {
            // While casting, next and previous do nothing locally.
            if (castState == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // When locked, the channel index stays the same, but the current channel is still
                // restarted below.
                if (!isLocked) {
                    autoPlay = true;
                    channelList2.invalidateViews();
                    if (autoAdvance) {
                        hideChannelsOverlay();
                    }
                    if (autoRewind) {
                        hideSidePanel();
                    }
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);
                    releasePlayer();
                    resetPlayerState();
                    // Saves the outgoing channel's state before its stored position is reset and
                    // the index moves.
                    savePlaybackState();
                    hasPendingSeek = false;
                    // The channel being left restarts from the beginning next time.
                    channels.get(currentIndex).position = 0;
                    infoLayout.setVisibility(View.GONE);
                    if (action.equals("previous")) {
                        try {
                            // Wraps from the first channel to the last. On an empty list the index
                            // becomes -1 and the later get throws, which the outer catch logs.
                            if (currentIndex > 0) {
                                currentIndex = currentIndex - 1;
                            } else if (currentIndex == 0) {
                                currentIndex = channels.size() - 1;
                            }
                        } catch (Exception e) {
                            Log.v("previous Ex", "" + e.getMessage());
                        }
                    } else if (action.equals("next")) {
                        try {
                            if ((currentIndex + 1) < channels.size()) {
                                currentIndex = currentIndex + 1;
                            } else if ((currentIndex + 1) == channels.size()) {
                                currentIndex = 0;
                            }
                        } catch (Exception e) {
                            Log.v("next Ex", "" + e.getMessage());
                        }
                    }
                }
                castPending = false;
                startPlayback(channels.get(currentIndex).url, false);
                saveLastChannel();
                channelList2.smoothScrollToPosition(currentIndex);
                fillTitle();
            }
        } catch (Exception e) {
            Log.v("PlayerForwardPreviousInterface Ex", "" + e.getMessage());
        }
    }

    void hideChannelsOverlay() {
        loadingBar.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        bufferingText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        chromeLayout.setVisibility(View.GONE);
        autoAdvance = false;
    }

    void fillTitle() {
        try {
            titleText2.setText(channels.get(currentIndex).name);
        } catch (Exception e) {
            // If the current index has no channel, the cast layout is hidden.
            castLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + e.getMessage());
        }
    }

    public boolean isConnectedToNetwork(Context context) {
        NetworkInfo info = CastManager.getNetworkInfo(context);
        if ((info == null) || !info.isConnected()) {
            return false;
        }
        // The connection counts only if setNetworkIcon recognises its type, so a connected but
        // unlisted network returns false.
        return setNetworkIcon(info.getType(), info.getSubtype());
    }

    public boolean setNetworkIcon(int networkType, int networkSubtype) {

        // wifi
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.wifi));
            return true;
        }
        // mobile - need to check subtypes
        if (networkType == ConnectivityManager.TYPE_MOBILE) {

            switch (networkSubtype) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.edge));
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // These 3G subtypes keep the current icon and reach return true after the
                    // switch.
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.h));
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.edge));
                    return true;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    // No break here, so this falls through to the shared return true. HSPAP below
                    // works the same way.
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.lte));
                // EVDO_B and EHRPD count as connected but leave the icon unchanged.
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.h_plus));
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                default:
                    // Any mobile subtype not listed is reported as not connected.
                    return false;
            }
            return true;
        }
        return false;
    }

    void hideSidePanel() {
        sidePanelLayout.setVisibility(View.GONE);
        autoRewind = false;
    }

    void slideDownChannels() {
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        channelsLayout.startAnimation(slide);
        channelsLayout.setVisibility(View.GONE);
        autoRewind = false;
    }

    void loadCurrentVideo() {
        loadingBar.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        bufferingText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        // Fetches the program guide for the current channel while the overlay is shown.
        // autoAdvance then marks the overlay as open for hideChannelsOverlay.
        RetrieveEpgTask taskEpg = new RetrieveEpgTask(this, VideoPlayerEXOWatchNow.this);
        taskEpg.execute(channels.get(currentIndex).id);
        chromeLayout.setVisibility(View.VISIBLE);
        autoAdvance = true;
    }

    // Pins the video track with the lowest or highest bitrate, as chosen in the preferences.
    public void selectQualityTrack(TrackGroupArray trackGroupArray) {
        pendingUrl = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");
        // An empty or "auto" preference leaves adaptive selection alone and changes no flags.
        if (!pendingUrl.equals("") && !pendingUrl.equals("auto")) {
            try {
                // Runs only when neither shared flag in VideoPlayerEXOWatchSeries is set. Setting
                // qualityOverrideApplied below stops the override being applied again on later
                // track changes.
                if (!VideoPlayerEXOWatchSeries.manualQualitySelected && !VideoPlayerEXOWatchSeries.qualityOverrideApplied) {
                    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                    TrackGroupArray videoTracks = trackInfo.getTrackGroups(0);

                    int max_bitrate_track_id = 0;
                    int first_bitrate = 1000000000;
                    int largest_bitrate = 0;

                    // Scans only the first group of renderer 0's track groups; renderer 0 is taken
                    // to be video. For "low", keeps the smallest bitrate below the 1000000000
                    // start value; for "high", the largest above 0. If no track beats the start
                    // value, index 0 stays selected.
                    for (int g = 0; g < videoTracks.get(0).length; g++) {
                        int current_bitrate = videoTracks.get(0).getFormat(g).bitrate;
                        if (pendingUrl.equals("low")) {
                            if (current_bitrate < first_bitrate) {
                                max_bitrate_track_id = g;
                                first_bitrate = current_bitrate;
                            }
                        } else if (pendingUrl.equals("high")) {
                            if (current_bitrate > largest_bitrate) {
                                max_bitrate_track_id = g;
                                largest_bitrate = current_bitrate;
                            }
                        }
                    }
                    // Pins renderer 0 to exactly one track in group 0. Bitrates {800000, 2500000,
                    // 1200000} give index 0 for "low" and index 1 for "high".
                    trackSelector.setSelectionOverride(0, videoTracks, new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, max_bitrate_track_id));
                    Log.v(" max_bitrate_track_id", "" + max_bitrate_track_id);
                    VideoPlayerEXOWatchSeries.qualityOverrideApplied = true;
                    VideoPlayerEXOWatchSeries.manualQualitySelected = false;
                }
            } catch (Exception e) {
                // Marks the override as applied even on failure, so a bad track layout is not
                // retried on every call.
                VideoPlayerEXOWatchSeries.qualityOverrideApplied = true;
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }
}
