// Plain stand-in for ijkplayer (a renderer) used because its native libraries only load on an Android device; it decodes nothing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import stubs.media.MediaLength;

/**
 * Small state machine: setDataSource -> prepareAsync -> (posted) prepared -> start/pause/seek.
 * The position follows the uptime clock while playing; the duration is what an http source's server
 * gives (X-Content-Duration), else unknown (0) because nothing is read. A missing
 * local file is reported through OnErrorListener. Listener calls are posted on the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mOptions = new HashMap<>();
    private final ITrackInfo[] mTracks = {new TrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO), new TrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
    private final boolean[] mTrackSelected = {true, true};
    private int mState = STATE_IDLE;
    private String mDataSource;
    private Map<String, String> mHeaders;
    private IMediaDataSource mMediaDataSource;
    private boolean mRenderingStarted;
    private long mPositionMs;
    private long mAnchorMs;
    private long mDurationMs;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private File mRecordFile;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * Empty here: no native library is loaded and the loader is never called, where the library
     * loads its native players through it.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, String value) {
        // Options are only recorded; apart from the player category's start-on-prepared none of
        // them changes behaviour, whereas the library hands them to its native player.
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    /**
     * The holder here and the surface below are ignored and nothing is drawn, unlike the library,
     * which renders decoded frames into them.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
        mHeaders = headers;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (mState != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        mDataSource = path;
        mHeaders = null;
        mState = STATE_INITIALIZED;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        if (mState != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        mMediaDataSource = mediaDataSource;
        mState = STATE_INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mState != STATE_INITIALIZED && mState != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = STATE_PREPARING;
        mHandler.post(() -> {
            if (mState != STATE_PREPARING) {
                return;
            }
            if (!isSourceReadable()) {
                mState = STATE_ERROR;
                if ((mOnErrorListener == null || !mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO))
                        && mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(this);
                }
                return;
            }
            mState = STATE_PREPARED;
            mPositionMs = 0;
            mDurationMs = mDataSource == null ? 0 : Math.max(0, MediaLength.probeMs(Uri.parse(mDataSource)));
            // Without "start-on-prepared" = 0 the player runs as soon as it is prepared.
            if (!"0".equals(mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
                start();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
            if (mOnBufferingUpdateListener != null) {
                // Reports 100 percent once, right after prepare, where the library reports
                // buffering progress as data arrives.
                mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
        });
    }

    /** Local paths must exist; other schemes are taken as reachable. */
    private boolean isSourceReadable() {
        if (mMediaDataSource != null) {
            try {
                return mMediaDataSource.getSize() >= 0;
            } catch (IOException e) {
                return false;
            }
        }
        if (mDataSource == null) {
            return false;
        }
        Uri uri = Uri.parse(mDataSource);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        return true;
    }

    private boolean isPrepared() {
        return mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED;
    }

    @Override
    public void start() throws IllegalStateException {
        if (!isPrepared() || mState == STATE_STARTED) {
            return;
        }
        mAnchorMs = SystemClock.uptimeMillis();
        mState = STATE_STARTED;
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            postInfo(MEDIA_INFO_AUDIO_RENDERING_START);
            postInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    private void postInfo(int what) {
        mHandler.post(() -> {
            if (mOnInfoListener != null && isPrepared()) {
                mOnInfoListener.onInfo(this, what, 0);
            }
        });
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mState == STATE_STARTED) {
            mPositionMs = getCurrentPosition();
            mState = STATE_PAUSED;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (isPrepared() || mState == STATE_PREPARING) {
            mState = STATE_STOPPED;
            mPositionMs = 0;
            mRenderingStarted = false;
        }
    }

    @Override
    public void release() {
        reset();
        mState = STATE_END;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaDataSource != null) {
            try {
                mMediaDataSource.close();
            } catch (IOException ignored) {
            }
        }
        mMediaDataSource = null;
        mDataSource = null;
        mHeaders = null;
        mPositionMs = 0;
        mDurationMs = 0;
        mRenderingStarted = false;
        mRecordFile = null;
        mTrackSelected[0] = mTrackSelected[1] = true;
        mState = STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (!isPrepared()) {
            return;
        }
        mPositionMs = Math.max(0, msec);
        mAnchorMs = SystemClock.uptimeMillis();
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        // The position keeps growing with uptime and never stops at the duration, so onCompletion
        // never fires at the end of playback as it does in the library; it fires only when a
        // failed prepare is left unhandled by onError.
        return mState == STATE_STARTED ? mPositionMs + SystemClock.uptimeMillis() - mAnchorMs : mPositionMs;
    }

    /** Unknown (0) unless the source's server gave it. */
    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public int getVideoWidth() {
        // Always 0 here and below, and onVideoSizeChanged is never called, where the library gives
        // the decoded frame size.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The volume is only kept, since no audio is played, unlike the library, which applies it
        // to its audio output.
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    /** Frames shown per second: nothing is decoded, so none. */
    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    /** Records into path once prepared; the file is created empty, since no stream bytes are read. */
    public boolean startRecord(String path) {
        if (!isPrepared() || path == null) {
            return false;
        }
        File file = new File(path);
        try {
            if (!file.exists() && !file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        mRecordFile = file;
        return true;
    }

    /** False when nothing was being recorded. */
    public boolean stopRecord() {
        boolean wasRecording = mRecordFile != null;
        mRecordFile = null;
        return wasRecording;
    }

    /** One video and one audio track once prepared, null before, as the library reports. */
    public ITrackInfo[] getTrackInfo() {
        return isPrepared() ? mTracks.clone() : null;
    }

    public int getSelectedTrack(int trackType) {
        for (int i = 0; i < mTracks.length; i++) {
            if (mTracks[i].getTrackType() == trackType && mTrackSelected[i] && isPrepared()) {
                return i;
            }
        }
        return -1;
    }

    public void selectTrack(int track) {
        if (track >= 0 && track < mTracks.length) {
            mTrackSelected[track] = true;
        }
    }

    public void deselectTrack(int track) {
        if (track >= 0 && track < mTracks.length) {
            mTrackSelected[track] = false;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private static final class TrackInfo implements ITrackInfo {
        private final int mTrackType;

        TrackInfo(int trackType) {
            mTrackType = trackType;
        }

        @Override
        public int getTrackType() {
            return mTrackType;
        }

        @Override
        public String getLanguage() {
            // Always "und", where the library reports the stream's own language tag.
            return "und";
        }

        @Override
        public String getInfoInline() {
            return mTrackType == MEDIA_TRACK_TYPE_VIDEO ? "VIDEO" : "AUDIO";
        }
    }
}
