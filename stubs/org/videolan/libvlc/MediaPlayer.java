// Plain stand-in for libVLC (a renderer) used because the libVLC AAR's native libraries only load on Android, so it is not on the class path; it decodes nothing.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.media.MediaLength;

/**
 * Keeps the media, play state, a clock-driven time, tracks, aspect and scale, and reports them as
 * MediaPlayer.Event posted on the main looper: Opening, then Buffering 100, Playing, ESAdded, Vout
 * and TimeChanged every 500 ms while playing; EncounteredError for a missing local file. The length
 * is what an http media's server gives (X-Content-Duration), else unknown (0) because nothing is
 * read. The video layout reported is the window size. Recording copies the media's bytes, as its
 * server or file gives them, into the recording file.
 */
public class MediaPlayer {
    private static final int STATE_STOPPED = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ERROR = 4;
    private static final long TIME_TICK_MS = 500;

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x101;
        public static final int Buffering = 0x102;
        public static final int Playing = 0x103;
        public static final int Paused = 0x104;
        public static final int Stopped = 0x105;
        public static final int EndReached = 0x106;
        public static final int EncounteredError = 0x107;
        public static final int TimeChanged = 0x108;
        public static final int PositionChanged = 0x109;
        public static final int SeekableChanged = 0x10a;
        public static final int PausableChanged = 0x10b;
        public static final int LengthChanged = 0x10c;
        public static final int Vout = 0x10d;
        public static final int ESAdded = 0x10e;
        public static final int ESDeleted = 0x10f;
        public static final int ESSelected = 0x110;
        public static final int RecordChanged = 0x111;

        public final int type;
        private final long mArg1;
        private final float mArg2;

        public Event(int type) {
            this(type, 0, 0f);
        }

        Event(int type, long arg1, float arg2) {
            this.type = type;
            mArg1 = arg1;
            mArg2 = arg2;
        }

        public long getTimeChanged() {
            return mArg1;
        }

        public float getBuffering() {
            return mArg2;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LibVLC mLibVLC;
    private final Vout mVout = new Vout();
    private final List<TrackDescription> mAudioTracks = new ArrayList<>();
    private EventListener mEventListener;
    private Media mMedia;
    private int mState = STATE_STOPPED;
    private int mGeneration;
    private long mTimeMs;
    private long mAnchorMs;
    private long mLengthMs;
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;
    private String mAspectRatio;
    private float mScale;
    private Recorder mRecorder;
    private boolean mReleased;
    private final Runnable mTimeTick = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PLAYING) {
                emit(new Event(Event.TimeChanged, getTime(), 0f));
                mHandler.postDelayed(this, TIME_TICK_MS);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    private void emit(Event event) {
        mHandler.post(() -> {
            if (!mReleased && mEventListener != null) {
                mEventListener.onEvent(event);
            }
        });
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        halt();
        mMedia = media;
        emit(new Event(Event.MediaChanged));
    }

    public Media getMedia() {
        return mMedia;
    }

    public void play() {
        if (mReleased || mMedia == null || mState == STATE_PLAYING || mState == STATE_OPENING) {
            return;
        }
        if (mState == STATE_PAUSED) {
            setPlaying();
            return;
        }
        mState = STATE_OPENING;
        emit(new Event(Event.Opening));
        final int generation = mGeneration;
        mHandler.post(() -> {
            if (generation != mGeneration || mState != STATE_OPENING) {
                return;
            }
            // Only a missing local file fails here, and network media are always taken as
            // reachable; libVLC reports EncounteredError for any media it cannot open.
            if (!mMedia.isReadable()) {
                mState = STATE_ERROR;
                emit(new Event(Event.EncounteredError));
                return;
            }
            mTimeMs = mLibVLC.getStartTimeMs();
            mLengthMs = Math.max(0, MediaLength.probeMs(mMedia.getUri()));
            // Every opened media gets the same two audio entries, "Disable" (-1) and "Track 1"
            // (selected). libVLC lists the audio tracks the media really has.
            mAudioTracks.add(new TrackDescription(-1, "Disable"));
            mAudioTracks.add(new TrackDescription(1, "Track 1"));
            mAudioTrack = 1;
            emit(new Event(Event.Buffering, 0, 100f));
            setPlaying();
            emit(new Event(Event.ESAdded));
            emit(new Event(Event.ESAdded));
            emit(new Event(Event.Vout, 1, 0f));
            mVout.reportLayout();
        });
    }

    private void setPlaying() {
        mAnchorMs = SystemClock.uptimeMillis();
        mState = STATE_PLAYING;
        emit(new Event(Event.Playing));
        mHandler.removeCallbacks(mTimeTick);
        mHandler.postDelayed(mTimeTick, TIME_TICK_MS);
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mTimeMs = getTime();
            mState = STATE_PAUSED;
            mHandler.removeCallbacks(mTimeTick);
            emit(new Event(Event.Paused));
        }
    }

    public void stop() {
        if (mState != STATE_STOPPED) {
            halt();
            emit(new Event(Event.Stopped));
        }
    }

    /** Drops pending work and forgets what the opened media reported. */
    private void halt() {
        mGeneration++;
        mHandler.removeCallbacks(mTimeTick);
        mState = STATE_STOPPED;
        mTimeMs = 0;
        mLengthMs = 0;
        mAudioTracks.clear();
        mAudioTrack = -1;
        mSpuTrack = -1;
        stopRecording();
    }

    /** True when a recording was running. */
    private boolean stopRecording() {
        Recorder recorder = mRecorder;
        mRecorder = null;
        if (recorder != null) {
            recorder.mStopped = true;
        }
        return recorder != null;
    }

    public void release() {
        halt();
        mHandler.removeCallbacksAndMessages(null);
        mReleased = true;
        mEventListener = null;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    /**
     * Any playing or paused media counts as seekable here, live streams included, whereas libVLC
     * reports what the media itself allows.
     */
    public boolean isSeekable() {
        return mState == STATE_PLAYING || mState == STATE_PAUSED;
    }

    public long getTime() {
        // The time is the stored time plus the uptime elapsed since the last play or seek, so it
        // keeps growing past getLength. EndReached is never emitted here, unlike libVLC, which
        // ends playback at the end of the media.
        return mState == STATE_PLAYING ? mTimeMs + SystemClock.uptimeMillis() - mAnchorMs : mTimeMs;
    }

    public void setTime(long time) {
        if (isSeekable()) {
            mTimeMs = Math.max(0, time);
            mAnchorMs = SystemClock.uptimeMillis();
            emit(new Event(Event.TimeChanged, mTimeMs, 0f));
        }
    }

    /** Unknown (0) unless the media's server gave it. */
    public long getLength() {
        return mLengthMs;
    }

    public int getAudioTracksCount() {
        return mAudioTracks.size();
    }

    public TrackDescription[] getAudioTracks() {
        return mAudioTracks.toArray(new TrackDescription[0]);
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    public boolean setAudioTrack(int index) {
        for (TrackDescription track : mAudioTracks) {
            if (track.id == index) {
                mAudioTrack = index;
                emit(new Event(Event.ESSelected));
                return true;
            }
        }
        return false;
    }

    /** No subtitle streams are listed. */
    public int getSpuTracksCount() {
        return 0;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[0];
    }

    public int getSpuTrack() {
        return mSpuTrack;
    }

    public boolean setSpuTrack(int index) {
        // Only -1 (no subtitles) is accepted, and nothing is stored, so getSpuTrack stays -1.
        // libVLC selects the subtitle track it is given.
        return index == -1;
    }

    /** The picture is taken to fill the window it was given; null before playback or a window size. */
    public Media.VideoTrack getCurrentVideoTrack() {
        if ((mState != STATE_PLAYING && mState != STATE_PAUSED) || mVout.mWidth <= 0 || mVout.mHeight <= 0) {
            return null;
        }
        return new Media.VideoTrack(mVout.mWidth, mVout.mHeight, 1, 1, 0);
    }

    public void setAspectRatio(String aspect) {
        // The aspect ratio is only stored and changes no picture, unlike libVLC, which applies it
        // to the video output.
        mAspectRatio = aspect;
    }

    public String getAspectRatio() {
        return mAspectRatio;
    }

    public void setScale(float scale) {
        // The scale is only stored, with no effect on any picture, unlike libVLC.
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Starts recording to the given file, or into a file named after the media when given a
     * directory; null stops. The media's bytes are written to it on a thread of its own until the
     * recording stops or the media ends.
     */
    public boolean record(String path) {
        if (path == null) {
            boolean wasRecording = stopRecording();
            if (wasRecording) {
                emit(new Event(Event.RecordChanged));
            }
            return wasRecording;
        }
        if (mMedia == null || (mState != STATE_PLAYING && mState != STATE_PAUSED)) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            Uri uri = mMedia.getUri();
            String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "record";
            file = new File(file, name.replaceAll("[^\\w.-]", "_") + ".ts");
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        stopRecording();
        mRecorder = new Recorder(mMedia.getUri(), file);
        mRecorder.start();
        emit(new Event(Event.RecordChanged));
        return true;
    }

    /** Copies what the media's URL gives (http or file) to the end of the file until stopped. */
    private static class Recorder extends Thread {
        private final Uri mUri;
        private final File mFile;
        private volatile boolean mStopped;

        Recorder(Uri uri, File file) {
            super("libvlc-record");
            setDaemon(true);
            mUri = uri;
            mFile = file;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            try (InputStream in = new URL(mUri.toString()).openStream();
                 OutputStream out = new FileOutputStream(mFile, true)) {
                for (int n; !mStopped && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The stream could not be read: the recording keeps what came
            }
        }
    }

    private class Vout implements IVLCVout {
        private SurfaceView mVideoView;
        private SurfaceView mSubtitlesView;
        private OnNewVideoLayoutListener mLayoutListener;
        private boolean mAttached;
        private int mWidth;
        private int mHeight;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            mSubtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            mLayoutListener = onNewVideoLayoutListener;
            mAttached = true;
        }

        @Override
        public void detachViews() {
            mAttached = false;
            mLayoutListener = null;
            mVideoView = null;
            mSubtitlesView = null;
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void setWindowSize(int width, int height) {
            // Only stored here, and then read back as the picture size by getCurrentVideoTrack and
            // reportLayout in place of the media's real dimensions.
            mWidth = width;
            mHeight = height;
        }

        /** Once per opened media: the picture takes the window size with square pixels. */
        void reportLayout() {
            OnNewVideoLayoutListener listener = mLayoutListener;
            int width = mWidth;
            int height = mHeight;
            if (mAttached && listener != null && width > 0 && height > 0) {
                mHandler.post(() -> listener.onNewVideoLayout(this, width, height, width, height, 1, 1));
            }
        }
    }
}
