// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory mDataSourceFactory;
        private DefaultHlsPlaylistParserFactory mPlaylistParserFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            mDataSourceFactory = dataSourceFactory;
        }

        public Factory setPlaylistParserFactory(DefaultHlsPlaylistParserFactory playlistParserFactory) {
            mPlaylistParserFactory = playlistParserFactory;
            return this;
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            // This source only holds the item, while ExoPlayer's factory returns an HlsMediaSource
            // that fetches and parses playlists.
            return () -> mediaItem;
        }
    }

    private HlsMediaSource() {
    }
}
