// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.source.rtsp;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;

public final class RtspMediaSource {
    public static final class Factory implements MediaSource.Factory {
        private boolean mForceUseRtpTcp;

        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            mForceUseRtpTcp = forceUseRtpTcp;
            return this;
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return () -> mediaItem;
        }
    }

    private RtspMediaSource() {
    }
}
