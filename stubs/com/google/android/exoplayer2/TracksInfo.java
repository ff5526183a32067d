// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2;

public final class TracksInfo {
    public static final TracksInfo EMPTY = new TracksInfo();

    TracksInfo() {
    }

    /** The stand-in plays every track it lists, so a type is always supported or absent. */
    public boolean isTypeSupportedOrEmpty(int trackType) {
        return true;
    }
}
