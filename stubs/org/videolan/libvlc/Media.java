// Plain stand-in for libVLC (a renderer) used because the libVLC AAR's native libraries only load on Android, so it is not on the class path; it decodes nothing.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {
    private final LibVLC mLibVLC;
    private final Uri mUri;
    private boolean mHWDecoderEnabled = true;

    public Media(LibVLC libVLC, Uri uri) {
        mLibVLC = libVLC;
        mUri = uri;
    }

    /** A local file path. */
    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Uri getUri() {
        return mUri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        mHWDecoderEnabled = enabled;
    }

    /** The player that was given this media keeps using it, so there is nothing to free. */
    public void release() {
    }

    /** Local files must exist; other schemes are taken as reachable. */
    boolean isReadable() {
        if (mUri.getScheme() == null || "file".equals(mUri.getScheme())) {
            return mUri.getPath() != null && new File(mUri.getPath()).exists();
        }
        return true;
    }

    public static class VideoTrack {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        public VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }
}
