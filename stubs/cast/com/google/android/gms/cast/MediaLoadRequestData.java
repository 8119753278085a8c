// Stand-in for com.google.android.gms.cast.MediaLoadRequestData of the Cast framework of Google
// Play services. The real framework needs Play services and a cast device, which the build and
// test hosts lack. Only the members the app calls, plus the getters RemoteMediaClient reads.
package com.google.android.gms.cast;

/**
 * One load request: the media, whether it starts playing at once, and the start position in ms.
 */
public class MediaLoadRequestData {

    private MediaInfo mediaInfo;
    private Boolean autoplay = Boolean.TRUE;
    private long currentTime;

    private MediaLoadRequestData() {
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public static class Builder {

        private final MediaLoadRequestData request = new MediaLoadRequestData();

        public Builder() {
        }

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            request.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            request.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            request.currentTime = currentTime;
            return this;
        }

        public MediaLoadRequestData build() {
            return request;
        }
    }
}
