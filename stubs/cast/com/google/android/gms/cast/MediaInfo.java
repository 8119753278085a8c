// Stand-in for com.google.android.gms.cast.MediaInfo of the Cast framework of Google Play services.
// The real framework needs Play services and a cast device, which the build and test hosts lack.
// Only the members the app calls, plus the getters that read back what it built.
package com.google.android.gms.cast;

/**
 * What the app hands to a cast device: the stream URL (content id), its stream and MIME type and
 * its metadata.
 */
public class MediaInfo {

    /**
     * A missing id gives null here; the real factory throws.
     */
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {

        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            // Any value is kept; the real builder rejects an unknown stream type.
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
