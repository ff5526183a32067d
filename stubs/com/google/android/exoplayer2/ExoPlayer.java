// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import stubs.media.MediaLength;

/**
 * Keeps the media, play/pause state and a clock-driven position. prepare() goes BUFFERING, then
 * READY (or reports a missing local file as a source error); listener calls are posted on the
 * main looper. The length of the media is what its http server gives (X-Content-Duration), else
 * unknown because nothing is read.
 */
public class ExoPlayer implements Player {

    public static final class Builder {
        private final Context mContext;
        private MappingTrackSelector mTrackSelector;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The factory is dropped. The library builds its renderers from it, while here the
         * renderer list is always the fixed three.
         */
        public Builder setRenderersFactory(RenderersFactory renderersFactory) {
            return this;
        }

        public Builder setMediaSourceFactory(MediaSource.Factory mediaSourceFactory) {
            return this;
        }

        public Builder setTrackSelector(MappingTrackSelector trackSelector) {
            mTrackSelector = trackSelector;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(mContext, mTrackSelector != null ? mTrackSelector : new DefaultTrackSelector(mContext));
        }
    }

    /* One video, one audio and one text renderer */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> mAnalyticsListeners = new ArrayList<>();
    private final MappingTrackSelector mTrackSelector;
    private DefaultTrackSelector.Parameters mParameters;
    private AudioAttributes mAudioAttributes = AudioAttributes.DEFAULT;
    private boolean mHandleAudioFocus;
    private MediaSource mMediaSource;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mItemIndex;
    private long mPositionMs;
    private long mAnchorMs;
    private long mDurationMs = C.TIME_UNSET;
    private final Runnable mBecomeReady = this::becomeReady;

    private ExoPlayer(Context context, MappingTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
        mParameters = trackSelector instanceof DefaultTrackSelector
                ? ((DefaultTrackSelector) trackSelector).getParameters()
                : new DefaultTrackSelector.ParametersBuilder(context).build();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        // Analytics listeners are stored but never called, whereas the library reports playback
        // events to them.
        mAnalyticsListeners.add(listener);
    }

    /**
     * The attributes are only stored. No audio focus is requested even when handleAudioFocus is
     * true, unlike the library.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        mAudioAttributes = audioAttributes;
        mHandleAudioFocus = handleAudioFocus;
    }

    public void setTrackSelectionParameters(DefaultTrackSelector.Parameters parameters) {
        mParameters = parameters;
        if (mTrackSelector instanceof DefaultTrackSelector) {
            ((DefaultTrackSelector) mTrackSelector).setParameters(parameters);
        }
    }

    public DefaultTrackSelector.Parameters getTrackSelectionParameters() {
        return mParameters;
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        mHandler.removeCallbacks(mBecomeReady);
        mMediaSource = mediaSource;
        if (resetPosition) {
            mItemIndex = 0;
            mPositionMs = 0;
        }
        mDurationMs = C.TIME_UNSET;
        mTrackSelector.onSelectionActivated(null);
        // A prepared player falls back to IDLE here, so prepare must run again. The library keeps
        // it prepared and starts buffering the new source.
        if (mState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    public void prepare() {
        if (mMediaSource == null || mState != STATE_IDLE) {
            return;
        }
        setState(STATE_BUFFERING);
        mHandler.post(mBecomeReady);
    }

    private void becomeReady() {
        Uri uri = mMediaSource.getMediaItem().mUri;
        String path = uri.getPath();
        // Only a missing local file fails; media with any other scheme always reaches READY.
        if ((uri.getScheme() == null || "file".equals(uri.getScheme())) && (path == null || !new File(path).exists())) {
            ExoPlaybackException error = ExoPlaybackException.createForSource(
                    new FileNotFoundException(String.valueOf(path)), PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
            setState(STATE_IDLE);
            post(l -> l.onPlayerError(error));
            return;
        }
        long length = MediaLength.probeMs(uri);
        mDurationMs = length < 0 ? C.TIME_UNSET : length;
        TrackGroupArray[] groups = {new TrackGroupArray(1), new TrackGroupArray(1), TrackGroupArray.EMPTY};
        mTrackSelector.onSelectionActivated(new MappingTrackSelector.MappedTrackInfo(RENDERER_TYPES, groups));
        TracksInfo tracksInfo = new TracksInfo();
        post(l -> l.onTracksInfoChanged(tracksInfo));
        setState(STATE_READY);
    }

    /** Fixes the clock-driven position before anything that may change isPlaying(). */
    private void syncPosition() {
        mPositionMs = getCurrentPosition();
        mAnchorMs = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        boolean wasPlaying = isPlaying();
        syncPosition();
        mState = state;
        post(l -> l.onPlaybackStateChanged(state));
        notifyIsPlaying(wasPlaying);
    }

    private void notifyIsPlaying(boolean wasPlaying) {
        boolean playing = isPlaying();
        if (playing != wasPlaying) {
            post(l -> l.onIsPlayingChanged(playing));
        }
    }

    private void post(Consumer<Listener> event) {
        mHandler.post(() -> {
            for (Listener listener : mListeners) {
                event.accept(listener);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean wasPlaying = isPlaying();
        syncPosition();
        mPlayWhenReady = playWhenReady;
        notifyIsPlaying(wasPlaying);
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /** Keeps the media and position, like the real player. */
    public void stop() {
        mHandler.removeCallbacks(mBecomeReady);
        if (mState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    public void release() {
        mHandler.removeCallbacks(mBecomeReady);
        syncPosition();
        mState = STATE_IDLE;
        mListeners.clear();
        mAnalyticsListeners.clear();
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public boolean isPlaying() {
        return mPlayWhenReady && mState == STATE_READY;
    }

    public void seekTo(long positionMs) {
        // Only the position moves, with no listener event. The library reports a position
        // discontinuity.
        mPositionMs = Math.max(0, positionMs);
        mAnchorMs = SystemClock.uptimeMillis();
    }

    public void seekTo(int mediaItemIndex, long positionMs) {
        mItemIndex = mediaItemIndex;
        seekTo(positionMs);
    }

    @Override
    public long getCurrentPosition() {
        // The position grows with the clock without limit, and STATE_ENDED is never entered,
        // unlike in the library.
        return isPlaying() ? mPositionMs + SystemClock.uptimeMillis() - mAnchorMs : mPositionMs;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** Unknown (as for a live stream) unless the media's server gave it. */
    public long getContentDuration() {
        return mDurationMs;
    }

    public int getCurrentMediaItemIndex() {
        return mItemIndex;
    }

    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }
}
