package com.telrilio.mobile.browse;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy graphics (the only graphics mode on an aarch64 Linux host, which has no
 * native graphics runtime) shadow ImageDecoder's file-descriptor decoder only in its form before
 * API 33; the form that also takes a length is left native there, so a decoder made by
 * ImageDecoder.createSource(ContentResolver, Uri) is null. This reads such a descriptor as the
 * stream decoder the legacy shadow has.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FdImageDecoderShadow extends ShadowImageDecoder {

    /**
     * Replaces the length-taking descriptor form only from API 33. The length is ignored, and the
     * stream form reads from wherever the descriptor currently stands.
     */
    @Implementation(minSdk = 33)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // The byte array is the read buffer that the stream form takes.
        return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
    }
}
