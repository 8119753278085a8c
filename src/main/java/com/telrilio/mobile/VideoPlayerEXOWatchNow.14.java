package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.CastManager;
import com.telrilio.database.PlaylistStore;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.Channel;
import model.EpgEntry;
import java.util.ArrayList;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,
        SwipeListener, StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface

{

    /**
     * This is static, so its value is shared by every instance and persists across activity
     * recreation while the process lives.
     */
    public static boolean castPending;

    ArrayAdapter<Channel> channelAdapter;

    CountDownTimer returnToIdleTimer;

    TextView titleText;

    AlertDialog dialog;

    CountDownTimer hideTimer;
    CountDownTimer seekTimer;

    SimpleExoPlayerView playerView;

    ImageView bannerView;

    CountDownTimer messageTimer;

    Button cancelButton;

    CountDownTimer controlsTimer2;

    Button confirmButton;

    SharedPreferences preferences;

    public Format currentFormat;

    ArrayList<Channel> channels;

    int castState;

    ImageView iconView;
    ImageButton fullscreenButton;
    ImageView artView;
    LinearLayout infoLayout;
    EditText messageInput;
    CountDownTimer bufferTimer2;
    CastManager actionHelper;
    LinearLayout controlsLayout;
    LinearLayout channelsLayout;
    LinearLayout portraitChannelsLayout;
    ListView menuList;
    ListView channelList2;
    SharedPreferences appPreferences;
    ListView episodeList2;
    ProgressBar loadingBar;

    /**
     * This is an index into channels. Both list listeners and the adapter highlight depend on it.
     */
    int currentIndex = 0;

    ArrayList<String> channelNames = new ArrayList<>();

    String lastChannelName = "";

    int selectedIndex = 0;
    boolean isPaused = false;

    boolean autoAdvance = false;
    boolean autoRewind = false;

    ArrayList<EpgEntry> bundles = new ArrayList<>();
    boolean isLocked = false;
    String serviceId = "";

    long seekPosition = 0L;
    boolean hasPendingSeek = false;

    int qualityLevel = 0;
    long lastUpdate = 0L;
    long endTimestamp = 0L;


    // Loads the playlist, picks the channel to select and sets up both channel lists
    void InitPlaylist() {
        appPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
        // lastChannelName stays empty when the preference is missing.
        if (appPreferences.contains("lastchannelname")) {
            lastChannelName = appPreferences.getString("lastchannelname", "");
            Log.v("lastchannelname", lastChannelName + " " + currentIndex);
        }

        PlaylistStore psData = new PlaylistStore(this);
        psData.open();

        // channels is read while the store is open and closed only after the loop finishes.
        channels = psData.getPlaylistItems();
        channelNames.clear();
        // -1 means no match was found in the loop below.
        int position1 = -1, position2 = -1;


        for (int i = 0; i < channels.size(); i++) {
            channelNames.add(channels.get(i).name);
            Log.v("InitPlaylist", i + " -- " + channels.get(i).name);

            // the requested service wins over the last watched channel
            if (serviceId.equals(channels.get(i).id)) {
                // Because of the else-if, a channel matching serviceId is never also taken as the
                // last-channel match.
                position1 = i;
            } else if (lastChannelName.equals(channels.get(i).id)) {
                // The saved name is compared with the channel id, not its display name. If several
                // rows match, the last matching row wins.
                position2 = i;
            }

        }
        // Selection priority: the requested serviceId first, then the saved last channel, then the
        // first row. If the playlist is empty, index 0 is kept even though no such row exists.
        if (position1 != -1) {
            currentIndex = position1;
        } else if (position2 != -1) {
            currentIndex = position2;
        } else {
            currentIndex = 0;
        }
        psData.close();
        // One adapter instance backs both channelList2 and episodeList2, so a change to channels
        // or currentIndex shows in both lists.
        channelAdapter = new ArrayAdapter<Channel>(this, R.layout.playlistitem, channels) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View viewRef;
                // A channel with warningCount of 1 or more is drawn with the warning layout
                // instead of the normal row.
                if (channels.get(position).warningCount < 1) {
                    LayoutInflater linflat = getLayoutInflater();
                    viewRef = linflat.inflate(R.layout.playlistitem, null);
                } else {
                    LayoutInflater linflat = getLayoutInflater();
                    viewRef = linflat.inflate(R.layout.playlistitem_warning, null);
                }

                TextView text = viewRef.findViewById(R.id.playlistitem);
                text.setText(channels.get(position).name);
                // The row at currentIndex is highlighted only while loading is allowed, and its
                // position is stored through setRetryCount. When loading is not allowed, the row
                // at the stored position is marked in blue instead.
                if (getLoadingAllowed(VideoPlayerEXOWatchNow.this) && position == currentIndex) {
                    setRetryCount(VideoPlayerEXOWatchNow.this, position);
                    text.setBackgroundColor(
                            ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.primary_light));
                    // Every getView call invalidates both lists, so views are redrawn again after
                    // each row is built.
                    channelList2.invalidateViews();
                    episodeList2.invalidateViews();
                    return viewRef;
                }
                if (!getLoadingAllowed(VideoPlayerEXOWatchNow.this)
                        && position == getRetryCount(VideoPlayerEXOWatchNow.this)) {
                    text.setBackgroundColor(
                            ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.blue));
                }
                channelList2.invalidateViews();
                episodeList2.invalidateViews();
                return viewRef;

            }
        };
        channelList2.setAdapter(channelAdapter);
        episodeList2.setAdapter(channelAdapter);

        channelList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Choosing a live channel clears both series playback flags. The portrait listener
                // does not clear them.
                VideoPlayerEXOWatchSeries.isPlayingSeries = false;
                VideoPlayerEXOWatchSeries.isResuming = false;
                setLoadingAllowed(VideoPlayerEXOWatchNow.this, Boolean.TRUE);
                castPending = false;
                playerView.getSubtitleView().onCues(new ArrayList<>());

                try {

                    // Casting is used only when castState is 0 and the shared cast context has a
                    // current session with a remote media client. Otherwise the click falls
                    // through to local playback.
                    if (castState == 0
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession() != null
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient() != null) {

                        // Casting Case
                        if (currentIndex != position) {
                            // The two branches do the same thing. A click on the selected channel
                            // changes nothing while casting unless isLocked is true.
                            bundles.clear();
                            currentIndex = position;
                        } else if (currentIndex == position && isLocked) {
                            bundles.clear();
                            currentIndex = position;
                        }
                        saveLastChannel();
                        hideSidePanel();
                        handleCastingChange();
                        // The cast branch returns here, so none of the local playback resets below
                        // run while a remote session is active. Only the index, the saved channel
                        // and the panel change.
                        return;
                    }
                } catch (Exception e) {
                    // Any exception from the cast lookup sets castState to -1. Every later click
                    // then skips the cast check, because it requires castState == 0.
                    castState = -1;
                }

                // Playback Case
                if (currentIndex != position) {
                    // reset the warning of the previously selected channel
                    channels.get(currentIndex).warningCount = 0;
                    hasPendingSeek = false;
                    infoLayout.setVisibility(View.GONE);
                    if (bufferTimer2 != null) {
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }

                    // Per-stream state is zeroed so values from the previous channel do not carry
                    // over to the new one.
                    qualityLevel = 0;
                    endTimestamp = 0;
                    lastUpdate = 0;
                    // The hint is cleared first and then set again from the string resource.
                    messageInput.setHint(null);
                    messageInput.setHint(getResources().getString(R.string.send_message));
                    fullscreenButton.setEnabled(true);
                    messageInput.setEnabled(true);
                    if (messageTimer != null) {
                        messageTimer.cancel();
                        messageTimer = null;
                    }

                    if (controlsTimer2 != null) {
                        controlsTimer2.cancel();
                        controlsTimer2 = null;
                    }

                    bundles.clear();
                    // currentIndex must be updated before handleDeadStream, refreshView and
                    // startPlayback. startPlayback reads the URL through
                    // channels.get(currentIndex), so setting it later would replay the old
                    // channel.
                    currentIndex = position;
                    handleDeadStream(VideoPlayerEXOWatchNow.this);
                    refreshView(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);

                } else if (currentIndex == position && isLocked) {
                    bundles.clear();
                    if (bufferTimer2 != null) {
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }
                    currentIndex = position;
                    handleDeadStream(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);

                }

                saveLastChannel();


                hideSidePanel();
                // seekPosition is reset only when a seek timer exists, and it is reset together
                // with cancelling that timer.
                if (seekTimer != null) {
                    seekPosition = 0;
                    seekTimer.cancel();
                    seekTimer = null;
                }
                startWatchTimer();
                fillTitle();

            }
        });


        // Listener for channels in portrait mode
        episodeList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                setLoadingAllowed(VideoPlayerEXOWatchNow.this, Boolean.TRUE);
                castPending = false;
                playerView.getSubtitleView().onCues(new ArrayList<>());

                try {

                    if (castState == 0
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession() != null
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient() != null) {

                        // Casting Case
                        if (currentIndex != position) {
                            bundles.clear();
                            currentIndex = position;
                        } else if (currentIndex == position && isLocked) {
                            bundles.clear();
                            currentIndex = position;
                        }
                        saveLastChannel();
                        hidePortraitList();
                        handleCastingChange();
                        return;
                    }
                } catch (Exception e) {
                    castState = -1;
                }

                // Playback Case
                if (currentIndex != position) {
                    // reset the warning of the previously selected channel
                    channels.get(currentIndex).warningCount = 0;
                    hasPendingSeek = false;
                    infoLayout.setVisibility(View.GONE);
                    if (bufferTimer2 != null) {
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }

                    qualityLevel = 0;
                    endTimestamp = 0;
                    lastUpdate = 0;
                    messageInput.setHint(null);
                    messageInput.setHint(getResources().getString(R.string.send_message));
                    fullscreenButton.setEnabled(true);
                    messageInput.setEnabled(true);
                    if (messageTimer != null) {
                        messageTimer.cancel();
                        messageTimer = null;
                    }

                    if (controlsTimer2 != null) {
                        controlsTimer2.cancel();
                        controlsTimer2 = null;
                    }

                    bundles.clear();
                    currentIndex = position;
                    handleDeadStream(VideoPlayerEXOWatchNow.this);
                    refreshView(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);

                    saveLastChannel();
                    hidePortraitList();
                    if (seekTimer != null) {
                        seekPosition = 0;
                        seekTimer.cancel();
                        seekTimer = null;
                    }
                    startWatchTimer();
                    fillTitle();
                }

            }
        });

        channelList2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
        episodeList2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));


        fillTitle();

    }


    // show playlist
    void showChannelList() {
        // setSelection jumps straight to the row, and smoothScrollToPosition then brings it into
        // view.
        channelsLayout.setVisibility(LinearLayout.VISIBLE);
        channelList2.setSelection(currentIndex);
        channelList2.smoothScrollToPosition(currentIndex);
        episodeList2.setFastScrollEnabled(true);
        // Both list-showing methods set autoRewind to true.
        autoRewind = true;
    }

    /**
     * This slides the portrait channel list in and scrolls it to the current channel.
     */
    void showSideList() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_up);
        portraitChannelsLayout.startAnimation(animation);
        portraitChannelsLayout.setVisibility(LinearLayout.VISIBLE);

        episodeList2.setSelection(currentIndex);
        episodeList2.smoothScrollToPosition(currentIndex);
        autoRewind = true;
    }

}
