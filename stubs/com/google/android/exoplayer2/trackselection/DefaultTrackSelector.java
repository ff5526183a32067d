// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters mParameters;

    public DefaultTrackSelector(Context context) {
        mParameters = new ParametersBuilder(context).build();
    }

    public Parameters getParameters() {
        return mParameters;
    }

    public void setParameters(Parameters parameters) {
        // This only stores the parameters. ExoPlayer's setParameters also invalidates the
        // selection when they change, so the player selects tracks again.
        mParameters = parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(mParameters);
    }

    /** Immutable: disabled renderers and, per renderer, the group chosen for a set of track groups. */
    public static class Parameters {
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> mOverrides;
        private final Set<Integer> mDisabledRenderers;

        Parameters(Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides, Set<Integer> disabledRenderers) {
            mOverrides = overrides;
            mDisabledRenderers = disabledRenderers;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return mDisabledRenderers.contains(rendererIndex);
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = mOverrides.get(rendererIndex);
            // Groups are matched by identity here, because this TrackGroupArray has no equals.
            // ExoPlayer compares their contents.
            return overrides == null ? null : overrides.get(groups);
        }
    }

    public static class ParametersBuilder {
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> mOverrides = new HashMap<>();
        private final Set<Integer> mDisabledRenderers = new HashSet<>();

        /**
         * The context is ignored here. ExoPlayer's builder takes defaults such as viewport size
         * and caption language from it.
         */
        public ParametersBuilder(Context context) {
        }

        ParametersBuilder(Parameters parameters) {
            copy(parameters.mOverrides, mOverrides);
            mDisabledRenderers.addAll(parameters.mDisabledRenderers);
        }

        private static void copy(Map<Integer, Map<TrackGroupArray, SelectionOverride>> from,
                Map<Integer, Map<TrackGroupArray, SelectionOverride>> to) {
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> e : from.entrySet()) {
                to.put(e.getKey(), new HashMap<>(e.getValue()));
            }
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                mDisabledRenderers.add(rendererIndex);
            } else {
                mDisabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = mOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                mOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public Parameters build() {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
            copy(mOverrides, overrides);
            return new Parameters(overrides, new HashSet<>(mDisabledRenderers));
        }
    }

    /** Tracks of one group picked for a renderer. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }
    }
}
