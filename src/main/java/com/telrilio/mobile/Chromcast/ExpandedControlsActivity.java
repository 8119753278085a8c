/*
 * Lets the user watch and steer the current cast session from a dedicated screen. onCreate reads
 * the session's RemoteMediaClient, binds the views, and wires the play/pause and stop buttons to
 * it. It then registers a callback so that status changes relabel the button and metadata changes
 * refresh the title, subtitle and image. The screen is filled once directly, because the callback
 * fires only on later changes. onDestroy unregisters the callback.
 */
package com.telrilio.mobile.Chromcast;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;

/**
 * Full-screen controls of what is playing on the cast device: the media's title and image, with
 * play/pause and stop sent to the session's RemoteMediaClient. With no connected session there is
 * nothing to control, so the screen closes.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    /**
     * Set only when onCreate found a connected session. Every handler relies on it.
     */
    RemoteMediaClient remoteMediaClient;
    TextView titleView, subtitleView, deviceView;
    ImageView mediaImage;
    Button playPauseButton, stopButton;
    private RemoteMediaClient.Callback mediaCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        // finish and return happen before setContentView, so no views are bound and no callback is
        // registered on this path.
        if (castSession == null || castSession.getRemoteMediaClient() == null) {
            finish();
            return;
        }
        remoteMediaClient = castSession.getRemoteMediaClient();

        setContentView(R.layout.screen_cast_expanded_controls);
        titleView = (TextView) findViewById(R.id.cast_media_title);
        subtitleView = (TextView) findViewById(R.id.cast_media_subtitle);
        deviceView = (TextView) findViewById(R.id.cast_device_name);
        mediaImage = (ImageView) findViewById(R.id.cast_media_image);
        playPauseButton = (Button) findViewById(R.id.cast_play_pause);
        stopButton = (Button) findViewById(R.id.cast_stop);

        // Shows the name of the receiver this session is connected to.
        deviceView.setText(castSession.getDeviceName());

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than playing, such as paused, buffering or idle, sends play.
                if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    remoteMediaClient.pause();
                } else {
                    remoteMediaClient.play();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remoteMediaClient.stop();
                // After stop there is nothing left to control, so the screen closes.
                finish();
            }
        });

        // The callback is kept in a field so onDestroy can unregister exactly this instance.
        remoteMediaClient.registerCallback(mediaCallback = new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                showPlayerState();
            }

            @Override
            public void onMetadataUpdated() {
                showMedia();
            }
        });

        // Both are called once now to fill the screen before the first update arrives.
        showMedia();
        showPlayerState();
    }

    @Override
    protected void onDestroy() {
        // mediaCallback is null when onCreate finished early, and then remoteMediaClient is also
        // null and nothing was registered.
        if (mediaCallback != null) {
            remoteMediaClient.unregisterCallback(mediaCallback);
            mediaCallback = null;
        }
        super.onDestroy();
    }

    void showMedia() {
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        // Without media info or metadata, whatever the views already show is left in place.
        if (mediaInfo == null || mediaInfo.getMetadata() == null) {
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        titleView.setText(metadata.getString(MediaMetadata.KEY_TITLE));
        subtitleView.setText(metadata.getString(MediaMetadata.KEY_SUBTITLE));
        // Only the first image of the metadata is shown.
        if (metadata.getImages().size() > 0) {
            MainActivity.imageLoader.displayImage(metadata.getImages().get(0).getUrl().toString(),
                    mediaImage, MainActivity.displayOptions);
        }
    }

    void showPlayerState() {
        // The label names the action a press will take: pause while playing, play otherwise.
        if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            playPauseButton.setText(getResources().getString(R.string.screens_cast_pause));
        } else {
            playPauseButton.setText(getResources().getString(R.string.screens_cast_play));
        }
    }
}
