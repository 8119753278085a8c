// Stand-in for com.google.android.gms.cast.MediaStatus of the Cast framework of Google Play
// services. The real framework needs Play services and a cast device, which the build and test
// hosts lack. Only the player states: RemoteMediaClient.getPlayerState() returns one of them.
package com.google.android.gms.cast;

public class MediaStatus {

    /**
     * The real class also has BUFFERING.
     */
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private MediaStatus() {
    }
}
