// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** A source for local and network URIs; the stand-in player reads no bytes through it. */
public final class DefaultDataSource implements DataSource {

    public static final class Factory implements DataSource.Factory {
        public Factory(Context context) {
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultDataSource();
        }
    }
}
