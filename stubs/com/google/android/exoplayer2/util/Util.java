// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    /** Guesses the stream type from the rtsp scheme or from the extension of the path. */
    public static int inferContentType(Uri uri, String overrideExtension) {
        if (overrideExtension != null && !overrideExtension.isEmpty()) {
            return inferFromName("." + overrideExtension);
        }
        if ("rtsp".equalsIgnoreCase(uri.getScheme())) {
            return C.TYPE_RTSP;
        }
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferFromName(path);
    }

    private static int inferFromName(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mpd")) {
            return C.TYPE_DASH;
        }
        if (lower.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        if (lower.matches(".*\\.isml?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
