/*
 * Plays a radio stream through ExoPlayer as a foreground Android service and keeps a custom media
 * notification in step with playback. onStartCommand is the main entry: it redraws the
 * notification, registers a call-state listener, requests audio focus, starts or resumes the
 * stream unless the device is in a call mode, registers a connectivity receiver and then acts on
 * the action sent by the notification buttons. Call state, focus changes, unplugged headphones,
 * network loss, media-session commands and player errors all lead into play, pause, resume and
 * stopPlayback. The shared playbackStatus string records the outcome: onPlayerStateChanged posts
 * it on EventBus and savePlaybackStatus writes it to shared preferences, where the screen can
 * follow it. A background task fetches the station logo and redraws the notification with it.
 */
package com.telrilio.RadioPlayer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.R;
import com.telrilio.mobile.RadioPlayerActivityNew;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;

public class MyService extends Service implements ExoPlayer.EventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Id passed to startForeground on every notification rebuild, so each rebuild replaces the one
     * notification already shown rather than adding another.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 555;
    private static final String TAG = MyService.class.getSimpleName();
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
    /**
     * Static handle set only by serviceConnection once a bind delivers a LocalBinder, so
     * getInstance returns null until then.
     */
    private static MyService instance = null;
    /**
     * Created in onCreate and shared with the player, so that onTracksChanged can hand it to
     * selectLowestBitrate and pin one bitrate variant.
     */
    DefaultTrackSelector trackSelector;
    /**
     * Result of the latest focus request, from onStartCommand or requestAudioFocusForPlayback;
     * only onStartCommand reads it, to choose between stopping and playing.
     */
    int audioFocusResult;
    /**
     * Latest logo fetched by ArtworkLoadTask, passed to every buildNotification call;
     * updateNotificationArtwork clears it before starting a new fetch.
     */
    Bitmap artwork = null;
    /**
     * Set from the first non-null artwork and kept after that; while set, buildNotification shows
     * the icon view in notificationLayout.
     */
    Bitmap notificationIcon = null;
    String lastStatus = "";
    /**
     * Cleared by connectivityReceiver when the network drops; while false, buildNotification shows
     * the server-issue message and onPlayerStateChanged skips the logo fetch.
     */
    boolean shouldPlay = true;
    /**
     * Set when playback is paused by a call, a call audio mode or the notification pause button;
     * the next play request then just sets playWhenReady on the already prepared source instead of
     * preparing the stream again, and clears the flag.
     */
    boolean resumeRequested = false;
    private boolean isBound = false;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private SimpleExoPlayer player;
    private WifiManager.WifiLock wifiLock;
    private String playbackStatus;
    /**
     * Set only when a call starts while isPlaying() is true; the idle call state restarts audio
     * only if it is set, so a call ending does not start audio the user had paused.
     */
    private boolean pausedByCall = false;
    /**
     * True only when a transient focus loss paused audio that was actually playing. A later focus
     * gain restarts playback only if this flag is set.
     */
    private boolean pausedByFocus = false;
    /**
     * Last URL handed to play; resume replays it and togglePlayback compares against it. Stays
     * null until the first play call.
     */
    private String streamUrl;
    private TelephonyManager telephonyManager;
    /**
     * Built by onStartCommand below Android S and registered with listen; onDestroy detaches it
     * with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Built by onStartCommand from Android S on and registered on the main executor, only when
     * READ_PHONE_STATE is granted.
     */
    private TelephonyCallback.CallStateListener callStateListener;

    /** A call-state listener that registerTelephonyCallback takes (Android S and later). */
    abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    private AudioManager audioManager;
    private String album;
    private String artist;
    private String station;
    private String trackTitle;
    private String albumName;
    private Handler handler;
    private Resources resources;
    /**
     * Counts consecutive player errors; onPlayerError restarts the stream while the count is below
     * 3. It is reset when the player reaches READY and on every onStartCommand.
     */
    private int retries;
    private int errorCode = 0;
    /**
     * Used by bindToService and unbindFromService; on connect it casts the binder to LocalBinder,
     * and a failed cast is logged and leaves isBound false.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                instance = ((LocalBinder) iBinder).getService();
                isBound = true;
            } catch (Exception ex) {
                Log.v("onServiceConnected", "" + ex.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The static instance keeps its last reference after a disconnect; only the flag is
            // cleared.
            isBound = false;
        }
    };

    private NotificationManager notificationManager;
    /**
     * Channel that buildNotification creates on Android O and later and posts to;
     * createNotificationChannel runs on every rebuild with the same id, which the platform treats
     * as an update of the existing channel.
     */
    private final String primaryChannelId = "PRIMARY_CHANNEL_ID";
    private final String primaryChannelName = "PRIMARY";
    private final IBinder binder = new LocalBinder();

    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    SharedPreferences preferences;

    Context context;

    /**
     * release is called only while the lock is held, because releasing a reference-counted lock
     * that is not held throws; this lets pause, stopPlayback and onDestroy each call it any number
     * of times.
     */
    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Registered in onStartCommand once focus is granted and unregistered in onDestroy. A lost
     * network stops the player and marks shouldPlay false; the first connected broadcast after
     * that either keeps a user pause or restarts the saved link.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // A network that is still connecting counts as connected, so a broadcast fired
                    // mid-handover does not stop playback.
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    // stop rather than pause drops the stalled source, so the later restart
                    // prepares a fresh one through play.
                    if (!isConnected) {
                        player.stop();
                        shouldPlay = false;
                        playbackStatus = "PlaybackStatus_PAUSED";
                        buildNotification(playbackStatus, artwork);
                    } else if (!shouldPlay) {
                        if (!player.getPlayWhenReady()) {
                            // Paused before the network dropped, so it stays paused. stop() dropped
                            // the old source, so the next play goes through play().
                            shouldPlay = true;
                            resumeRequested = false;
                            buildNotification(playbackStatus, artwork);
                            return;
                        }
                        // Tells in-process listeners, through LocalBroadcastManager, that playback
                        // is starting, before the stream is prepared again.
                        Intent i = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                        i.putExtra("Sericve_Action", "ACTION_PLAY");
                        LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(i);
                        // The link comes from shared preferences, not from streamUrl; a link that
                        // cannot be loaded surfaces later through onPlayerError, which retries it.
                        play(preferences.getString(AppConfig.RADIO_LINK_KEY, ""));
                        playbackStatus = "PlaybackStatus_PLAYING";
                        savePlaybackStatus();
                        shouldPlay = true;
                    }
                }
            } catch (Exception e) {
                Log.v("Wifi Broadcast", "" + e.getMessage());
            }
        }
    };
    /**
     * ACTION_AUDIO_BECOMING_NOISY arrives when the audio output is about to switch to the speaker,
     * for example when headphones are unplugged. pause keeps the prepared source, and the status
     * follows once the player reports READY with playWhenReady false, which onPlayerStateChanged
     * maps to PAUSED.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                pause();
            } catch (Exception ex) {
                Log.v("onStartCommand", "" + ex.getMessage());
            }
        }
    };
    /**
     * Receives media-button and transport-control commands, because onCreate sets the session
     * flags and this callback. onPlay calls resume, which prepares the last URL again rather than
     * continuing the paused source. onStop stops playback and leaves the foreground.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            super.onPause();
            try {
                pause();
            } catch (Exception ex) {
                Log.v("onPause Service", "" + ex.getMessage());
            }
        }


        @Override
        public void onPlay() {
            super.onPlay();

            try {
                resume();
            } catch (Exception ex) {
                Log.v("onPlay Service", "" + ex.getMessage());
            }
        }


        @Override
        public void onStop() {
            super.onStop();

            try {
                stopPlayback();
                stopForeground(true);
            } catch (Exception ex) {
                Log.v("onStop Service", "" + ex.getMessage());
            }
        }
    };

    /**
     * Returns the static handle set by serviceConnection; null until a bind has connected.
     */
    public static MyService getInstance() {
        return instance;
    }

    private void abandonAudioFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int i) {

                            }
                        })
                        .build();

                audioManager.requestAudioFocus(request);
            } else {
                // Below Android O, gives up the focus held for this service's listener, the
                // listener that onStartCommand registers.
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception ex) {
            Log.v("abandonAudioFocus", "" + ex.getMessage());
        }
    }

    /**
     * Pins the lowest-bitrate format of the first track group of renderer 0. The scan starts from
     * 1000 * 1000000, which is 1,000,000,000 and still fits an int, so any real bitrate replaces
     * it. For formats of 128000, 64000 and 256000 it keeps index 1 with minBitrate 64000, and a
     * FixedTrackSelection override makes the player stay on that format. If no mapped track info
     * exists yet, the exception is caught and logged and nothing is overridden.
     */
    public void selectLowestBitrate(DefaultTrackSelector trackSelector) {
        try {
            MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
            // Only renderer 0 and its first track group are examined; other renderers keep the
            // adaptive selection set up in onCreate.
            TrackGroupArray groups = info.getTrackGroups(0);
            int minBitrate = 1000 * 1000000;
            int bestGroupIndex = 0;
            for (int currentIndex = 0; currentIndex < groups.get(0).length; currentIndex++) {
                Format format = groups.get(0).getFormat(currentIndex);
                if (format.bitrate < minBitrate) {
                    minBitrate = format.bitrate;
                    bestGroupIndex = currentIndex;
                }
            }
            MappingTrackSelector.SelectionOverride override =
                    new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, bestGroupIndex);
            trackSelector.setSelectionOverride(0, groups, override);
            Log.v("Radio Bitrate", "" + minBitrate + " " + bestGroupIndex);
        } catch (Exception e) {
            Log.v("Exception", "" + e.getMessage());
        }
    }

    /**
     * Binds through the context field with BIND_AUTO_CREATE, so the system creates the service if
     * it is not running. When an instance is already known, its current status is posted on
     * EventBus at once, so subscribers get a value without waiting for the next player state
     * change.
     */
    public void bindToService() {
        try {
            Intent intent = new Intent(context, MyService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (instance != null) {
                EventBus.getDefault().post(instance.getPlaybackStatus());
            }
        } catch (Exception ex) {

            Log.v("bind", "" + ex.getMessage());
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException initializationException) {

    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {

    }

    /**
     * Listener for the legacy focus requests in onStartCommand and requestAudioFocusForPlayback
     * below O. A transient loss while playing sets pausedByFocus, saves PAUSED and pauses; the
     * next gain restores volume 0.8, clears the flag, saves PLAYING and calls resume, which
     * prepares the stream again. Ducking lowers the volume to 0.1 until that gain.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            Log.v("onFocusChange", "" + focusChange);

            switch (focusChange) {
                //You have audio focus for an unbounded period of time
                case AudioManager.AUDIOFOCUS_GAIN: {
                    // Set on every gain, which also undoes the 0.1 duck volume, whether or not
                    // playback restarts.
                    player.setVolume(.8f);
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        playbackStatus = "PlaybackStatus_PLAYING";
                        // The status is saved before resume, so a reader of the preferences sees
                        // PLAYING before the player reports buffering.
                        savePlaybackStatus();
                        resume();
                    }
                    break;
                }
                //You have lost audio focus for a presumably short time
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    if (isPlaying()) {
                        pausedByFocus = true;
                        playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                        pause();
                    }

                    break;
                }
                //You have lost audio focus for a short time, but should lower the volume instead of pausing
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    if (isPlaying()) {
                        Log.v("onFocusChange", "hhhh");
                        player.setVolume(0.1f);
                    }
                    break;
                }
                //You have lost audio focus for an unbounded period of time
                case AudioManager.AUDIOFOCUS_LOSS: {
                    if (isPlaying()) {
                        playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                        pause();
                    } else {
                        // A permanent loss while not playing drops a flag left by an earlier
                        // transient loss, so a later gain does not start audio the user no longer
                        // expects.
                        pausedByFocus = false;
                    }
                    break;
                }

            }
        } catch (Exception ex) {
            Log.v("onAudioFocusChange", "" + ex.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // [ Service overrides : onCreate(), onDestroy(), onStartCommand() ]

    @Override
    public void onCreate() {
        // Order matters: preferences and resources must exist before the final buildNotification,
        // which reads titles from the preferences and decodes the launcher icon from the
        // resources. The player must exist before the noisy receiver can call pause. Every failure
        // is caught and only logged, so a step that throws leaves the later fields unset.
        super.onCreate();

        try {
            preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);

            resources = getResources();
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            albumName = getResources().getString(R.string.app_name);
            trackTitle = getResources().getString(R.string.app_name);

            pausedByCall = false;
            //get references to audio and telephony services
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            createWifiLock();

            // Create a new MediaSession
            mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
            transportControls = mediaSession.getController().getTransportControls();
            // The flags make the session handle media buttons and transport controls; the callback
            // set below is where those commands arrive.
            mediaSession.setActive(true);

            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumName)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle)
                    .build();
            mediaSession.setMetadata(metadata);
            mediaSession.setCallback(mediaSessionCallback);

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // The adaptive selection built here uses its own meter; onTracksChanged later replaces
            // it with a fixed selection of the lowest bitrate.
            TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

            // Create the player using ExoPlayerFactory
            LoadControl loadControl = new DefaultLoadControl();
            // One player serves the whole service lifetime; this class receives its events, and it
            // is released in onDestroy or releasePlayer.
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            player.addListener(this);

            // Pause when the audio output is about to become noisy
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));


            playbackStatus = "PlaybackStatus_IDLE";

            // Calling it here puts the service in the foreground, through startForeground, as soon
            // as it is created.
            buildNotification(playbackStatus, artwork);
        } catch (Exception ex) {
            Log.v("onCreate", "" + ex.getMessage());
        }
    }

    /**
     * Releases the Wi-Fi lock, audio focus, player, legacy call listener, media session and both
     * receivers. Each receiver is set to null after it is unregistered. Unregistering
     * connectivityReceiver throws if onStartCommand never registered it, which happens when focus
     * was refused; that throw is caught and logged. super.onDestroy runs on both the normal and
     * the exception path.
     */
    @Override
    public void onDestroy() {

        try {
            releaseWifiLock();
            // Gives up the focus requested with this listener, the legacy form onStartCommand
            // uses.
            audioManager.abandonAudioFocus(this);
            player.release();
            player.removeListener(this);

            // Below S, LISTEN_NONE detaches the legacy listener registered by onStartCommand.
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            mediaSession.release();

            if (noisyReceiver != null) {
                try {
                    unregisterReceiver(noisyReceiver);
                    noisyReceiver = null;
                } catch (Exception e) {
                    Log.v("Ex unregisterR bec ", "" + e.getMessage());
                }
            }

            if (connectivityReceiver != null) {
                try {
                    unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                } catch (Exception e) {
                    Log.v("Ex ConnectivityBr", "" + e.getMessage());
                }
            }


            super.onDestroy();

        } catch (Exception ex) {
            Log.v("onDestroy", "" + ex.getMessage());
            super.onDestroy();
        }
    }

    /**
     * Builds two RemoteViews from the same layout, one as the collapsed view and one as the
     * expanded view, filled with the saved title and subtitle, the artwork and the button intents.
     * It then ensures the channel exists and calls startForeground, so every call replaces the
     * shown notification and keeps the service in the foreground. The text shown depends on
     * shouldPlay, and the play button's action depends on the playbackStatus argument.
     */
    public Notification buildNotification(String playbackStatus, Bitmap albumArtwork) {


        String eror_message = getResources().getString(R.string.server_issue);
        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);


        final RemoteViews notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.radio_notification_layout);
        notificationLayout.setTextViewText(R.id.titleeeee, preferences.getString(AppConfig.RADIO_TITLE_KEY, ""));
        notificationLayout.setTextViewText(R.id.messageee, preferences.getString(AppConfig.RADIO_SUBTITLE_KEY, ""));
        notificationLayout.setImageViewResource(R.id.play, R.drawable.ic_media_play_light);
        notificationLayout.setImageViewResource(R.id.stop, R.drawable.ic_media_stop_light);

        final RemoteViews notificationExlayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.radio_notification_layout);
        notificationExlayout.setTextViewText(R.id.titleeeee, preferences.getString(AppConfig.RADIO_TITLE_KEY, ""));
        notificationExlayout.setTextViewText(R.id.messageee, preferences.getString(AppConfig.RADIO_SUBTITLE_KEY, ""));
        notificationExlayout.setImageViewResource(R.id.play, R.drawable.ic_media_play_light);
        notificationExlayout.setImageViewResource(R.id.stop, R.drawable.ic_media_stop_light);


        // While the network is down, the message view shows the server-issue text; otherwise it is
        // hidden, and the title alone is visible.
        if (!shouldPlay) {
            notificationExlayout.setTextViewText(R.id.messageee, eror_message);
            notificationLayout.setTextViewText(R.id.messageee, eror_message);

            notificationExlayout.setViewVisibility(R.id.messageee, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.messageee, View.VISIBLE);

        } else {
            notificationExlayout.setViewVisibility(R.id.messageee, View.GONE);
            notificationLayout.setViewVisibility(R.id.messageee, View.GONE);

        }

        // A null argument leaves the layout's default image, though an icon saved by an earlier
        // call still controls visibility below.
        if (albumArtwork != null) {

            notificationLayout.setImageViewBitmap(R.id.image_notification, albumArtwork);
            notificationExlayout.setImageViewBitmap(R.id.image_notification, albumArtwork);

            notificationIcon = albumArtwork;
            notificationLayout.setImageViewBitmap(R.id.remoteview_notification_icon, albumArtwork);
            notificationExlayout.setImageViewBitmap(R.id.remoteview_notification_icon, notificationIcon);
        }


        // The icon view is visible only in notificationLayout, the expanded view, and is hidden in
        // the collapsed view in both branches.
        if (notificationIcon != null) {
            notificationLayout.setViewVisibility(R.id.remoteview_notification_icon, View.VISIBLE);
            notificationExlayout.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);

        } else {
            notificationLayout.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
            notificationExlayout.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
        }


        PendingIntent pendingIntentt;
        // By default the play button sends PAUSED with request code 1, so tapping it during
        // playback or loading asks onStartCommand to pause.
        Intent intent = new Intent(this, MyService.class);
        intent.setAction("PlaybackStatus_PAUSED");

        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is passed;
        // older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentt = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntentt = PendingIntent.getService(this, 1, intent, 0);

        notificationLayout.setOnClickPendingIntent(R.id.play, pendingIntentt);
        notificationExlayout.setOnClickPendingIntent(R.id.play, pendingIntentt);

        // In the paused state the same intent is switched to PLAYING and rebound with request code
        // 2, so the button now resumes. For example, status PAUSED leaves the intent action as
        // PLAYING, and a tap sends PLAYING to onStartCommand.
        if (playbackStatus.equals("PlaybackStatus_PAUSED")) {
            intent.setAction("PlaybackStatus_PLAYING");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingIntentt = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_IMMUTABLE);
            } else
                pendingIntentt = PendingIntent.getService(this, 2, intent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.play, pendingIntentt);
            notificationExlayout.setOnClickPendingIntent(R.id.play, pendingIntentt);

        }

        // The stop button sends STOPPED with its own request code 3; onStartCommand answers it by
        // saving STOPPED and stopping the service.
        Intent stopIntent = new Intent(this, MyService.class);
        stopIntent.setAction("PlaybackStatus_STOPPED");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            stopPendingIntent = PendingIntent.getService(this, 3, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        } else
            stopPendingIntent = PendingIntent.getService(this, 3, stopIntent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.stop, stopPendingIntent);
        notificationExlayout.setOnClickPendingIntent(R.id.stop, stopPendingIntent);


        // The icon follows the intent's final action: a button that will pause shows the pause
        // icon, and a button that will resume shows the play icon.
        if (intent.getAction().equals("PlaybackStatus_PAUSED")) {

            notificationLayout.setImageViewResource(R.id.play, R.drawable.ic_media_pause_light);
            notificationExlayout.setImageViewResource(R.id.play, R.drawable.ic_media_pause_light);


        } else if (intent.getAction().equals("PlaybackStatus_PLAYING")) {

            notificationLayout.setImageViewResource(R.id.play, R.drawable.ic_media_play_light);
            notificationExlayout.setImageViewResource(R.id.play, R.drawable.ic_media_play_light);


        }


        if (pendingIntentt.equals("PlaybackStatus_PAUSED")) {

            Intent pausedIntent = new Intent(this, MyService.class);
            pausedIntent.setAction("PlaybackStatus_PAUSED");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.getService(this, 1, pausedIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                PendingIntent.getService(this, 1, pausedIntent, 0);

        } else if (pendingIntentt.equals("PlaybackStatus_PLAYING")) {
            intent.setAction("PlaybackStatus_PLAYING");
            PendingIntent playingPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                playingPendingIntent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_IMMUTABLE);
            else
                playingPendingIntent = PendingIntent.getService(this, 2, intent, 0);

            notificationLayout.setOnClickPendingIntent(R.id.play, playingPendingIntent);
            notificationExlayout.setOnClickPendingIntent(R.id.play, playingPendingIntent);

        }


        if (stopPendingIntent.equals("PlaybackStatus_STOPPED")) {

            Intent stoppedIntent = new Intent(this, MyService.class);
            stoppedIntent.setAction("PlaybackStatus_STOPPED");
            PendingIntent stoppedPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                stoppedPendingIntent = PendingIntent.getService(this, 3, stoppedIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                stoppedPendingIntent = PendingIntent.getService(this, 3, stoppedIntent, 0);


            notificationLayout.setOnClickPendingIntent(R.id.stop, stoppedPendingIntent);
            notificationExlayout.setOnClickPendingIntent(R.id.stop, stoppedPendingIntent);


        }

        // Tapping the notification body opens the radio activity as a launcher-style main intent
        // in a new task, with request code 0.
        Intent xintent = new Intent(this, RadioPlayerActivityNew.class);
        xintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        xintent.setAction(Intent.ACTION_MAIN);
        xintent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            resultPendingIntent = PendingIntent.getActivity(MyService.this, 0, xintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            resultPendingIntent = PendingIntent.getActivity(MyService.this, 0, xintent, 0);

        // The channel uses low importance, so updates make no sound; private lock-screen
        // visibility hides its content on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(
                    primaryChannelId, primaryChannelName, NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // notificationExlayout is the collapsed view and notificationLayout the expanded view; the
        // content text is the server-issue message whatever the state.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyService.this, primaryChannelId)
                .setSmallIcon(R.drawable.notificationo)
                .setContentTitle(preferences.getString(AppConfig.RADIO_TITLE_KEY, ""))
                .setContentText(eror_message)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setCustomContentView(notificationExlayout)
                .setCustomBigContentView(notificationLayout);


        // From S the custom views are wrapped in the system's decorated template; older versions
        // use BigTextStyle with the server-issue message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(eror_message));
        }

        // Each rebuild reuses FOREGROUND_NOTIFICATION_ID, which replaces the shown notification
        // while keeping the service in the foreground.
        startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());

        return builder.build();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Restart the stream after an error
        try {
            // A player error restarts the stored stream up to three times in a row, as the live
            // player does; a dead or empty link is then saved in the error state, which the radio
            // screen resumes from when the channel is opened again.
            if (retries++ < 3) {
                // The post-increment compares before counting: errors one to three see retries 0,
                // 1 and 2 and restart the stream, and the fourth consecutive error sees 3 and
                // saves ERROR. Reaching READY in between resets the count to 0.
                play(preferences.getString(AppConfig.RADIO_LINK_KEY, ""));
                playbackStatus = "PlaybackStatus_PLAYING";
                savePlaybackStatus();
            } else {
                playbackStatus = "PlaybackStatus_ERROR";
                savePlaybackStatus();
            }
        } catch (Exception ex) {
            Log.v("onPlayerError", "" + ex.getMessage());
        }
    }

    // [ Listener overrides: EventListener, AudioManager.OnAudioFocusChangeListener  ]

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Runs after every track change, including the first one after each play, so each freshly
        // prepared stream is pinned to its lowest bitrate.
        selectLowestBitrate(trackSelector);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Maps the player state to a status string, with READY split by playWhenReady. For example,
     * pause() on a ready player leads to READY with playWhenReady false, which becomes PAUSED.
     * READY also resets retries, so the error budget counts only consecutive failures. Every
     * result is posted on EventBus, repeats included.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            new Handler();

            switch (playbackState) {

                case ExoPlayer.STATE_IDLE:
                    // IDLE is reported as ERROR, which includes the idle state the player enters
                    // after stop().
                    playbackStatus = "PlaybackStatus_ERROR";
                    break;

                case ExoPlayer.STATE_BUFFERING:
                    playbackStatus = "PlaybackStatus_LOADING";
                    break;
                case ExoPlayer.STATE_READY:
                    playbackStatus = playWhenReady ? "PlaybackStatus_PLAYING"
                            : "PlaybackStatus_PAUSED";
                    retries = 0;
                    break;
                case ExoPlayer.STATE_ENDED:
                    playbackStatus = "PlaybackStatus_STOPPED";
                    break;
                default:
                    playbackStatus = "PlaybackStatus_IDLE";
                    break;
            }

            lastStatus = playbackStatus;


            // A logo fetch starts on every PLAYING or PAUSED report while the network is up, and
            // each finished fetch redraws the notification.
            if (playbackStatus.equals("PlaybackStatus_PLAYING") || playbackStatus.equals("PlaybackStatus_PAUSED")) {

                if (shouldPlay)
                    new ArtworkLoadTask(context).execute();

            }

            EventBus.getDefault().post(playbackStatus);


        } catch (Exception e) {
            Log.v("onPlayerStateChanged", "" + e.getMessage());
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException error) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start from the app or the notification begins a fresh series of error retries.
        retries = 0;

        try {

            // The notification is rebuilt first, so the service is in the foreground before any of
            // the later work in this method.
            buildNotification("PlaybackStatus_IDLE", artwork);

            // The legacy PhoneStateListener is built below S; from S on, callStateListener is
            // registered instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {


                        if (state == TelephonyManager.CALL_STATE_OFFHOOK ||
                                state == TelephonyManager.CALL_STATE_RINGING) {

                            //if playing pause the player and set the pausedByCall flag

                            if (isPlaying()) pausedByCall = true;
                            else return;
                            resumeRequested = true;
                            pause();
                            playbackStatus = "PlaybackStatus_PAUSED";
                            savePlaybackStatus();

                        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                            if (!pausedByCall) return;

                            pausedByCall = false;
                            //start the player when the call is no longer active

                            if (resumeRequested) {
                                player.setPlayWhenReady(true);
                                resumeRequested = false;
                            } else
                                play(preferences.getString(AppConfig.RADIO_LINK_KEY, ""));
                            playbackStatus = "PlaybackStatus_PLAYING";
                            savePlaybackStatus();
                        }

                    }
                };
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {


                callStateListener = new CallStateCallback() {
                    @Override
                    public void onCallStateChanged(final int state) {
                        //react to the call state (ringing, in a call, idle...)

                        if (state == TelephonyManager.CALL_STATE_OFFHOOK ||
                                state == TelephonyManager.CALL_STATE_RINGING) {

                            //if playing pause the player and set the pausedByCall flag

                            if (isPlaying()) pausedByCall = true;
                            else return;
                            resumeRequested = true;
                            pause();
                            playbackStatus = "PlaybackStatus_PAUSED";
                            savePlaybackStatus();

                        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                            if (!pausedByCall) return;
                            pausedByCall = false;
                            //start the player when the call is no longer active

                            if (resumeRequested) {
                                player.setPlayWhenReady(true);
                                resumeRequested = false;
                            } else
                                play(preferences.getString(AppConfig.RADIO_LINK_KEY, ""));
                            playbackStatus = "PlaybackStatus_PLAYING";
                            savePlaybackStatus();
                        }
                    }
                };


            }


            // From S the callback is registered only with READ_PHONE_STATE granted; without it,
            // calls do not pause playback on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    //start listening for PhoneState changes
                    telephonyManager.registerTelephonyCallback(getMainExecutor(), (TelephonyCallback) callStateListener);
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }


            // A null intent has no action to act on, so the service leaves the foreground and
            // stops itself after the call listener has been registered.
            if (intent == null) {
                try {
                    stopForeground(true);
                    stopSelf();
                    return START_REDELIVER_INTENT;
                } catch (Exception e) {
                    Log.v("Exxx", "" + e.getMessage());

                }
            }


            // Uses the legacy focus request with this class as listener; if focus is refused,
            // playback stops and the service ends without registering the connectivity receiver.
            audioFocusResult = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                try {
                    stopPlayback();
                } catch (Exception ex) {
                    Log.v("AudioManager Ex", "" + ex.getMessage());
                }
            } else {
                try {
                    AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);


                    // Check the default AudioManager mode
                    int audioMode = manager.getMode();
                    // Respond to the current mode as required
                    if (AudioManager.MODE_IN_CALL == audioMode) {
                        Log.v("AudioManager", "MODE_IN_CALL");
                        resumeRequested = true;
                        pause();
                        playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else if (AudioManager.MODE_IN_COMMUNICATION == audioMode) {
                        Log.v("AudioManager", "MODE_IN_COMMUNICATION");
                        resumeRequested = true;
                        pause();
                        playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else if (AudioManager.MODE_RINGTONE == audioMode) {
                        Log.v("AudioManager", "MODE_RINGTONE");
                        resumeRequested = true;
                        pause();
                        playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else {
                        Log.v("AudioManager", "No Calls");

                        // With no call in progress, a pending resume continues the prepared
                        // source; otherwise the saved link is prepared again.
                        if (resumeRequested) {
                            player.setPlayWhenReady(true);
                            resumeRequested = false;
                        } else
                            play(preferences.getString(AppConfig.RADIO_LINK_KEY, ""));
                        playbackStatus = "PlaybackStatus_PLAYING";
                        savePlaybackStatus();
                    }
                } catch (Exception ex) {
                    Log.v("AudioManager Ex", "" + ex.getMessage());
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is registered here rather than in onCreate, so network changes
                // matter only once a start has been granted focus.
                registerReceiver(connectivityReceiver, filter);

                //Handle the action sent by the notification buttons
                switch (intent.getAction()) {
                    // Notification play button: the action broadcast and the saved PLAYING status
                    // come before the stream restarts.
                    case "PlaybackStatus_PLAYING":


                        try {
                            Intent i = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                            i.putExtra("Sericve_Action", "ACTION_PLAY");
                            LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(i);

                            playbackStatus = "PlaybackStatus_PLAYING";

                            savePlaybackStatus();


                            if (resumeRequested) {
                                player.setPlayWhenReady(true);
                                resumeRequested = false;
                            } else
                                play(preferences.getString(AppConfig.RADIO_LINK_KEY, ""));

                        } catch (Exception ex) {
                            Log.v("PLAYING Ex", "" + ex.getMessage());
                        }


                        break;
                    case "PlaybackStatus_PAUSED":

                        try {
                            // Setting resumeRequested makes the next PLAYING tap only set
                            // playWhenReady again; clearing pausedByFocus keeps a later focus gain
                            // from undoing the user's pause.
                            resumeRequested = true;
                            pausedByFocus = false;

                            Intent ii = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                            ii.putExtra("Sericve_Action", "ACTION_PAUSE");

                            playbackStatus = "PlaybackStatus_PAUSED";

                            savePlaybackStatus();

                            LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(ii);

                            pause();
                        } catch (Exception ex) {
                            Log.v("PAUSED Ex", "" + ex.getMessage());
                        }


                        break;
                    case "PlaybackStatus_STOPPED":

                        try {
                            Intent iii = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                            iii.putExtra("Sericve_Action", "ACTION_STOP");

                            LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(iii);

                            // STOPPED is saved before stopSelf, and onDestroy then releases the
                            // player and the receivers.
                            playbackStatus = "PlaybackStatus_STOPPED";
                            savePlaybackStatus();

                            stopForeground(true);
                            stopSelf();

                        } catch (Exception ex) {
                            Log.v("STOPPED Ex", "" + ex.getMessage());
                        }


                        break;


                    // Any other non-null action leaves the foreground and stops the service.
                    default:

                        try {
                            stopForeground(true);
                            stopSelf();
                        } catch (Exception ex) {
                            Log.v("default Ex", "" + ex.getMessage());
                        }

                        break;
                }
            }
        } catch (Exception e) {
            Log.v("onStartCommand", "" + e.getMessage());
        }
        // START_REDELIVER_INTENT asks the system to restart the service after its process is
        // killed and deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Only sets playWhenReady to false, so the prepared source stays loaded for a later
     * setPlayWhenReady(true); the Wi-Fi lock is released until play takes it again.
     */
    public void pause() {
        try {
            player.setPlayWhenReady(false);
            releaseWifiLock();
        } catch (Exception ex) {
            Log.v("resume", "" + ex.getMessage());
        }
    }

    /**
     * Each call stores the URL, takes the Wi-Fi lock and prepares a new HLS source, discarding
     * whatever the player had loaded. The data source factory sends a user agent built from the
     * package name. A URL that fails to load reaches onPlayerError.
     */
    public void play(String streamUrl) {

        try {

            this.streamUrl = streamUrl;

            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }

            MediaSource audioSource = null;
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext()
                    , Util.getUserAgent(getApplicationContext(), getPackageName()));
            try {

                audioSource = new HlsMediaSource(Uri.parse(streamUrl), dataSourceFactory
                        , null , null
                );


            } catch (Exception ex) {
                Log.v("Ex", "not supported format");
            }

            player.prepare(audioSource);
            player.setPlayWhenReady(true);

        } catch (Exception ex) {
            Log.v("play", "" + ex.getMessage());
        }
    }

    /**
     * The same URL toggles on isPlaying(), which reads the status string, not the player: during
     * LOADING it is false, so the same URL is prepared again. For example, with "a" playing,
     * togglePlayback("a") pauses, and togglePlayback("b") pauses "a" and then plays "b".
     */
    public void togglePlayback(String streamUrl) {
        try {

            if (this.streamUrl != null && this.streamUrl.equals(streamUrl)) {
                //They are the same stream, toggle paused
                if (!isPlaying()) {
                    play(this.streamUrl);
                } else {
                    pause();
                }

                return;
            }

            if (isPlaying()) {
                pause();
            }
            //Set a new streamUrl and play
            play(streamUrl);
        } catch (Exception ex) {
            Log.v("playOrPause", "" + ex.getMessage());
        }
    }

    /**
     * Pausing first also releases the Wi-Fi lock; after release the player cannot be prepared
     * again.
     */
    public void releasePlayer() {
        pause();
        if (player != null) {
            player.release();
        }

    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * On O and later it requests media/music focus that accepts a delayed gain, so the result may
     * be AUDIOFOCUS_REQUEST_DELAYED, with the gain arriving later through the inline listener.
     * That listener handles only a transient loss and a gain. Below O it uses the legacy request
     * with this class's listener.
     */
    public void requestAudioFocusForPlayback() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(
                                new AudioManager.OnAudioFocusChangeListener() {
                                    @Override
                                    public void onAudioFocusChange(int focusChange) {

                                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                            // the focus change is temporary so we pause playback

                                            // Remember the pause so playback can be resumed when focus is gained

                                            resumeRequested = true;
                                            // Pauses through playWhenReady directly rather than
                                            // pause(), so the Wi-Fi lock stays held during the
                                            // interruption.
                                            player.setPlayWhenReady(false);
                                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                                            // Start playing

                                            resumeRequested = false;
                                            // The gain prepares the last URL again through resume
                                            // rather than continuing the paused source.
                                            resume();
                                        }


                                    }
                                }
                        )
                        .build();

                audioFocusResult = audioManager.requestAudioFocus(request);
            } else {
                audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            Log.v("requestAudioFocus", "" + e.getMessage());
        }
    }

    /**
     * Restarts the stream from the last played URL through play, preparing it again; it does
     * nothing before any URL has been played.
     */
    public void resume() {

        try {
            if (streamUrl != null) {
                play(streamUrl);
            }
        } catch (Exception ex) {
            Log.v("resume", "" + ex.getMessage());
        }
    }

    /**
     * Callers set playbackStatus first; apply updates the in-memory preferences at once and writes
     * to disk in the background.
     */
    public void savePlaybackStatus() {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConfig.RADIO_PLAYER_STATUS_KEY, playbackStatus);
        editor.apply();

    }

    /**
     * Records the status, clears the stored artwork and starts a logo fetch. The notification
     * returned is built from the caller's builder without the new logo; the fetch redraws the
     * service notification when it finishes.
     */
    public Notification updateNotificationArtwork(Context context, String playbackStatus, NotificationCompat.Builder builder) {
        try {
            this.lastStatus = playbackStatus;
            artwork = null;
            new ArtworkLoadTask(context).execute();
        } catch (Exception ex) {
            Log.v("Notification Ex", "" + ex.getMessage());
        }

        return builder.build();
    }

    /**
     * Stops the player, leaves the foreground, releases the lock and stops the service, and
     * onDestroy then releases the player. It also runs when focus is refused in onStartCommand.
     */
    public void stopPlayback() {
        try {
            player.stop();
            // Stops foreground on this service itself, so it works whether or not it was bound.
            stopForeground(true);
            releaseWifiLock();
            stopSelf();
        } catch (Exception ex) {
            Log.v("resume", "" + ex.getMessage());
        }
    }

    public void unbindFromService() {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // the throw is caught and logged.
            context.unbindService(serviceConnection);
        } catch (Exception ex) {
            Log.v("bind", "" + ex.getMessage());
        }
    }

    private String userAgent() {
        return Util.getUserAgent(this, getClass().getSimpleName());
    }

    /**
     * A full Wi-Fi lock keeps the Wi-Fi radio active while the screen is off; it is created once
     * in onCreate, acquired by play and released by pause and stop.
     */
    public void createWifiLock() {
        WifiManager wm =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

    }

    public String getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Reads the status string rather than the player, so it is true only after READY with
     * playWhenReady or after a caller saved PLAYING; while buffering, the call and focus handlers
     * treat audio as not playing.
     */
    public boolean isPlaying() {
        return playbackStatus.equals("PlaybackStatus_PLAYING");
    }

    /**
     * Hands in-process clients the service object itself, so they can call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MyService getService() {
            // Return this instance so clients can call public methods
            return MyService.this;
        }
    }

    /**
     * Fetches the station logo from the URL saved in preferences on a background thread and
     * decodes it. onPostExecute then stores it in artwork and redraws the notification with the
     * current status.
     */
    public class ArtworkLoadTask extends AsyncTask<String, Void, Bitmap> {

        Context context;
        Bitmap lastBitmap = null;


        public ArtworkLoadTask(Context context) {
            this.context = context;
            // Reassigns the outer service's preferences field, not a field of the task.
            preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap icon = null;


            try {
                Log.v("LOOOOOGOO", "" + preferences.getString(AppConfig.RADIO_LOGO_KEY, ""));
                URL url = new URL(preferences.getString(AppConfig.RADIO_LOGO_KEY, ""));
                // The cast needs an HTTPS URL; any other scheme throws ClassCastException, which
                // is caught below.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream returns null for data it cannot decode, and that null is returned
                // like a normal result.
                icon = BitmapFactory.decodeStream(connection.getInputStream());

                lastBitmap = icon;


                return icon;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v("errorr", "" + e.getMessage());
            } catch (IOException | ClassCastException e) {
                e.printStackTrace();
                Log.v("errorr1", "" + e.getMessage());

            }


            // lastBitmap is set only just before the successful return, so on this failure path a
            // fresh task returns null and the notification loses its artwork.
            return lastBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            super.onPostExecute(icon);
            try {
                //Update the notification with the image
                artwork = icon;
                // onPostExecute runs on the main thread and uses the service's latest
                // playbackStatus, not the status at the time the fetch began.
                buildNotification(playbackStatus, artwork);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Delegates to MediaButtonReceiver and logs the IllegalStateException it throws when no
     * component handles the media button, instead of letting the receiver crash.
     */
    public class SafeMediaButtonReceiver extends MediaButtonReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                super.onReceive(context, intent);
            } catch (IllegalStateException e) {
                Log.d(getClass().getName(), e.getMessage());
            }
        }
    }

}
