package com.telrilio.mobile;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.PlaylistStore;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import java.util.ArrayList;
import model.Channel;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements
        SurfaceHolder.Callback, SwipeListener, StatusCallback, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    private DefaultTrackSelector trackSelector;

    SwipeGestureDetector swipeListener;

    LinearLayout controlsLayout;
    Button adaptiveBitrateOnButton;
    Button cancelButton, audioOnButton, audioOffButton, captionsOnButton, actionButton;



    ImageButton fullscreenButton;
    ImageView fullscreenIcon;

    String serviceId = "";

    ImageView thumbnailView, previewView;
    ListView channelList;
    SharedPreferences preferences;

    ArrayList<Channel> channels;
    int currentIndex = 0, selectedIndex = 0;
    private int bufferLevel = 2;
    Boolean autoPlay2 = false;
    SimpleExoPlayer exoPlayer;
    boolean autoRewind = false;


    CountDownTimer seekTimer;
    long seekPosition = 0;


    // Shows the captions / quality / audio track menu dialog.

    public void showTrackMenu() {
        String lang = getSharedPreferences(AppConfig.PREFS_NAME, 0).getString(AppConfig.LANGUAGES_KEY, "");
        setLocale(lang);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = getResources().getDisplayMetrics().widthPixels - 120;
        int height = getResources().getDisplayMetrics().heightPixels - 140;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = height;
        layoutParams.width = width;
        window.setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cc_vod_menu_bar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        captionsOnButton = (Button) dialog.findViewById(R.id.buttoncc);
        actionButton = (Button) dialog.findViewById(R.id.buttonccdisable);
        audioOnButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
        audioOffButton = (Button) dialog.findViewById(R.id.buttonaudiodisable);
        adaptiveBitrateOnButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
        cancelButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);

        if (exoPlayer != null) {

            // While idle or buffering the quality button is hidden, but when track info exists the
            // renderer 1 check below overrides this choice.
            if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_IDLE ||
                    exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {

                adaptiveBitrateOnButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

            }


            // getTrackGroups takes renderer indexes here, not track types
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo != null) {
                // Renderer index 2 is treated as the text renderer, 1 as video and 0 as audio;
                // this only holds if the player was built with renderers in that order.
                if (trackInfo.getTrackGroups(2).length > 1) {
                    captionsOnButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    captionsOnButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

                if (trackInfo.getTrackGroups(1).length > 0) {
                    adaptiveBitrateOnButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    adaptiveBitrateOnButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }

                if (trackInfo.getTrackGroups(0).length > 0) {
                    audioOnButton.setVisibility(View.VISIBLE);
                    audioOffButton.setVisibility(View.GONE);
                } else {
                    audioOnButton.setVisibility(View.GONE);
                    audioOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                captionsOnButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);

                adaptiveBitrateOnButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                audioOnButton.setVisibility(View.GONE);
                audioOffButton.setVisibility(View.VISIBLE);
            }
        }

        // The visibility set above for the captions pair is always overridden here, so the caption
        // buttons never show from this menu; audio and quality visibility still follow the track
        // info.
        captionsOnButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        captionsOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (exoPlayer == null) {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo trackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                if (trackInfo == null) {

                    return;
                }

                // Walks every renderer and acts only on the text one; the tag set below records
                // its renderer index, which is then read back from the clicked view's tag.
                for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

                    if (trackGroups.length != 0) {
                        int label;
                        switch (exoPlayer.getRendererType(rendererIndex)) {
                            case C.TRACK_TYPE_AUDIO:
                                break;

                            case C.TRACK_TYPE_VIDEO:
                                break;
                            case C.TRACK_TYPE_TEXT:
                                label = R.string.choose_captions;
                                captionsOnButton.setText(label);


                                captionsOnButton.setTag(rendererIndex);
                                trackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                                if (trackInfo != null) {
                                    // Track info is fetched again just before the dialog, and the
                                    // dialog is skipped if it has become null since the loop
                                    // started.
                                    VideoPlayerEXOWatchNow.getMediaHelper(VideoPlayerEXOWatchNow.this).showTrackDialog(VideoPlayerEXOWatchNow.this, captionsOnButton.getText(), VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                                break;
                            default:
                                // Renderers of other types are skipped without touching the
                                // button.
                                continue;
                        }

                    }
                }

            }
        });


        adaptiveBitrateOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (exoPlayer == null) {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo trackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                if (trackInfo == null) {

                    return;
                }

                // Same walk as the captions handler, but only the video renderer opens a dialog,
                // under the quality label.
                for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

                    if (trackGroups.length != 0) {
                        int label;
                        switch (exoPlayer.getRendererType(rendererIndex)) {
                            case C.TRACK_TYPE_AUDIO:
                                break;

                            case C.TRACK_TYPE_VIDEO:
                                label = R.string.quality;
                                adaptiveBitrateOnButton.setText(label);
                                adaptiveBitrateOnButton.setTag(rendererIndex);
                                // The tag holds the video renderer index that is passed on to the
                                // track dialog.
                                Log.v("button Tag", "" + adaptiveBitrateOnButton.getTag());
                                trackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                                if (trackInfo != null) {
                                    VideoPlayerEXOWatchNow.getMediaHelper(VideoPlayerEXOWatchNow.this).showTrackDialog(VideoPlayerEXOWatchNow.this, adaptiveBitrateOnButton.getText(), VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                                break;
                            case C.TRACK_TYPE_TEXT:
                                break;


                            default:
                                continue;
                        }

                    }
                }

            }
        });


        audioOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two handlers, any exception here is logged and swallowed, so a
                // failing audio dialog leaves the menu dismissed with nothing shown.
                try {
                    dialog.dismiss();
                    if (exoPlayer == null) {

                        return;
                    }

                    MappingTrackSelector.MappedTrackInfo trackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                    if (trackInfo == null) {

                        return;
                    }

                    for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
                        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

                        if (trackGroups.length != 0) {
                            int label;
                            switch (exoPlayer.getRendererType(rendererIndex)) {
                                // Only the audio renderer opens a dialog; its index becomes the
                                // button tag and is handed on as the renderer to edit.
                                case C.TRACK_TYPE_AUDIO:
                                    label = R.string.audio;
                                    audioOnButton.setText(label);
                                    audioOnButton.setTag(rendererIndex);
                                    trackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                                    if (trackInfo != null) {

                                        VideoPlayerEXOWatchNow.getMediaHelper(VideoPlayerEXOWatchNow.this).showTrackDialog(VideoPlayerEXOWatchNow.this, audioOnButton.getText(), VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());


                                    }
                                    break;

                                case C.TRACK_TYPE_VIDEO:
                                    break;
                                case C.TRACK_TYPE_TEXT:
                                    break;


                                default:
                                    continue;
                            }

                        }
                    }
                } catch (Exception ex) {
                    Log.v("CCButtonEnabled", "" + ex.getMessage());
                }


            }
        });


    }

    /**
     * Counts one unit per tick of a 30 second, 1 second interval timer and logs a single
     * viewership event once the count reaches 29, about 29 seconds into playback.
     */
    void startWatchTimer(){
        seekTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long seconds) {

                // The counter lives in a field, so a new timer started without a reset continues
                // from the previous count.
                seekPosition += 1;

                Log.v("futureFaceBookDurationSec", "" + seekPosition);

                // With a 30000 ms timer and 1000 ms ticks, this triggers on the 29th tick, leaving
                // time to cancel before onFinish.
                if (seekPosition >= 29){
                    try {
                        // An empty service id falls back to the id of the channel at the current
                        // index in the list.
                        if (serviceId.equals("")){
                        serviceId = channels.get(currentIndex).id;
                    }

                    // The store is opened, read and closed around the single lookup; if the lookup
                    // throws, close is skipped and the catch below only logs.
                    PlaylistStore store = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                    store.open();
                    Channel channel = store.getPlaylistItem(serviceId);
                    store.close();

                    // A null channel makes the name access throw, which lands in the catch; the
                    // timer then keeps ticking and retries each second until it finishes.
                    AppUtils.logViewerShipEvent(VideoPlayerEXOWatchNow.this,
                                    channel.name, "Live", getResources().getString(R.string.currency),
                                    preferences.getString("msisdn", ""));

                        // Resetting the counter and cancelling the timer ensures the event is
                        // logged once per timer run.
                        if (seekTimer != null) {
                            seekPosition = 0;
                            seekTimer.cancel();
                            seekTimer = null;
                        }
                    } catch (Exception ex){
                    Log.v("Exception", ""+ex.getMessage());
                }
                }

                Log.v("onTick", "");
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }
}
