// Stand-in for com.google.android.gms.cast.MediaMetadata of the Cast framework of Google Play
// services. The real framework needs Play services and a cast device, which the build and test
// hosts lack. Only the members the app calls, plus the getters that read back what it put.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title, subtitle and images of an item sent to a cast device.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    /**
     * These key strings differ from the real class's, so compare through the constants.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";

    private final int mediaType;
    private final Map<String, String> strings = new HashMap<String, String>();
    private final List<WebImage> images = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public List<WebImage> getImages() {
        return images;
    }
}
