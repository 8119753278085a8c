package com.telrilio.mobile;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;

/**
 * Activity hosting ExoPlayer playback that also receives Cast session, surface, swipe and renderer
 * callbacks; every listener interface it declares must keep an implementation here, even an empty
 * one, or the class stops compiling.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,SwipeListener,StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>,PlayerForwardPreviousInterface {
    ImageButton fullscreenButton;



    /**
     * Cast session callbacks below only log; ending, suspending or failing a session changes no
     * playback state in this class.
     */
    @Override
    public void onSessionEnded(Session session, int arg1) {
        Log.e("onSessionEnded+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int arg1) {
        // Resume failure, start failure and suspension share one log tag, so filtering by tag
        // alone cannot tell them apart.
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Log.e("onSessionResuming+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int arg1) {
        // Logged at verbose level, unlike the other session failures, so it is hidden when logcat
        // shows errors only.
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    /**
     * Only forwards to the superclass; AppCompatActivity requires the super call in onStart.
     */
    @Override
    protected void onStart() {

        super.onStart();


    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }




    @Override
    public void top2bottom(View v) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }


    /**
     * Decoder and format events are logged with an "Error" tag prefix although they report normal
     * progress.
     */
    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v("Error onVideoDecoderInitialized", "onVideoDecoderInitialized");
    }



    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v("Error onVideoEnabled", "onVideoEnabled");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.v("Error onVideoInputFormatChanged", "onVideoInputFormatChanged");
    }


    /**
     * Surface lifecycle events only log; no player is attached to or detached from the surface
     * here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("Error surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("Error surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Error surfaceDestroyed", "surfaceDestroyed");
    }

}
