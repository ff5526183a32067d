// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private MappedTrackInfo mCurrentMappedTrackInfo;

    /** Null until the player has mapped the tracks of its media. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mCurrentMappedTrackInfo;
    }

    /** Called by the player with the MappedTrackInfo it now plays, or null when it has none. */
    public void onSelectionActivated(Object info) {
        mCurrentMappedTrackInfo = info instanceof MappedTrackInfo ? (MappedTrackInfo) info : null;
    }

    public static final class MappedTrackInfo {
        private final int[] mRendererTypes;
        private final TrackGroupArray[] mTrackGroups;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            mRendererTypes = rendererTypes;
            mTrackGroups = trackGroups;
        }

        public int getRendererCount() {
            return mRendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return mRendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return mTrackGroups[rendererIndex];
        }
    }
}
