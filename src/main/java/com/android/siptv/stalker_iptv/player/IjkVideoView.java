/*
 * Wraps an IjkMediaPlayer in a view that owns its video surface and tracks two states: the state
 * the player is actually in and the state callers last asked for. The prepared callback reconciles
 * them by applying a pending seek and starting playback when needed. openVideo builds a fresh
 * player for mUri, and each path that ends playback goes through release, which also detaches the
 * info HUD. onMeasure sizes the surface child from the stored video width, height and sample
 * aspect ratio. The view also lists and switches audio and subtitle tracks by their index in the
 * player, saving choices per channel URL, and starts or stops recording to an mp4 file.
 */
package com.android.siptv.stalker_iptv.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Plays one URI through an IjkMediaPlayer onto a SurfaceView child that is sized for the aspect
 * ratio mode. start() and seekTo() made before the player is prepared are applied once it is.
 * The player's listeners are forwarded to the ones set here, video size changes go to the
 * IVideoServiceCallback. When the surface goes away the player is released, and when it comes
 * back mediaStart() asks the owner to start the stream again.
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = IjkVideoView.class.getSimpleName();

    /**
     * mCurrentState holds one of these for the player itself. mTargetState holds what start,
     * pause, completion or an error last set, so a start made before preparation is carried out by
     * the prepared listener.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /* Aspect ratio modes of setAspectRatio */
    private static final int AR_ASPECT_FIT_PARENT = 0;
    private static final int AR_ASPECT_FILL_PARENT = 1;
    private static final int AR_ASPECT_WRAP_CONTENT = 2;
    private static final int AR_MATCH_PARENT = 3;
    private static final int AR_16_9_FIT_PARENT = 4;
    private static final int AR_4_3_FIT_PARENT = 5;

    /**
     * The surface child; its holder is kept in mSurfaceHolder only between surfaceCreated and
     * surfaceDestroyed and is null otherwise.
     */
    private final SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private IjkMediaPlayer mMediaPlayer;
    private Uri mUri;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * A position in milliseconds waiting for preparation; 0 means none is pending.
     */
    private int mSeekWhenPrepared;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * The sample aspect ratio from the player; when either part is 0, onMeasure uses a ratio of 1.
     */
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    /**
     * True from enterBackground until the next release; while it is set, a lost surface only
     * detaches the display instead of releasing the player.
     */
    private boolean mInBackground;
    /**
     * Set when the surface goes away under a playing or paused stream; the next surfaceCreated
     * clears it and restarts.
     */
    private boolean mReopenOnSurface;
    private InfoHudViewHolder mHudViewHolder;
    private IVideoServiceCallback mVideoServiceCallback;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * Implemented by the view's owner; onLayoutChange receives the video size twice, as the full
     * and the visible size, followed by the sample aspect ratio.
     */
    public interface IVideoServiceCallback {
        /** The surface is back after the player was released with it: start the stream again. */
        void mediaStart();
        void onLayoutChange(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);
    }

    /**
     * surfaceCreated either gives the new surface to a live player or, when the player was
     * released along with the old surface, restarts through mediaStart, falling back to openVideo
     * when no callback is set.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            } else if (mReopenOnSurface) {
                mReopenOnSurface = false;
                Logp.e(TAG, "surfaceCreated ==> restart " + mUri);
                if (mVideoServiceCallback != null) {
                    mVideoServiceCallback.mediaStart();
                } else {
                    openVideo();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer == null) {
                return;
            }
            // In the background the player keeps running without a display; otherwise it is
            // released with release(false), which keeps mTargetState for the restart.
            if (mInBackground) {
                mMediaPlayer.setDisplay(null);
            } else {
                // Only a stream that was playing or paused is started again on the next surface.
                mReopenOnSurface = mUri != null && (mTargetState == STATE_PLAYING || mTargetState == STATE_PAUSED);
                release(false);
            }
        }
    };

    /**
     * The pending seek and the surface restart belong to the previous URI, so they are reset
     * before openVideo releases any old player.
     */
    public void setVideoURI(Uri uri) {
        Logp.d(TAG, "setVideoURI ==> " + uri);
        mUri = uri;
        mSeekWhenPrepared = 0;
        mReopenOnSurface = false;
        openVideo();
        requestLayout();
    }

    /**
     * Codec type 1 in Prefer decodes in software, any other value through MediaCodec.
     */
    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // release(false) keeps mTargetState, so a start() made before this call still takes effect
        // once the new player is prepared.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        boolean hwDecoder = Prefer.getCodectype(getContext()) != 1;
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hwDecoder ? 1 : 0);
        // Preparation must not start playback by itself; the prepared listener starts it only when
        // mTargetState is PLAYING.
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        if (mHudViewHolder != null) {
            mHudViewHolder.setMediaPlayer(mMediaPlayer);
        }
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            // Without a surface the player prepares anyway, and surfaceCreated attaches the
            // display later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Logp.w(TAG, "Unable to open " + mUri + " : " + e);
            // Opening failures take the same path as player errors: the state becomes STATE_ERROR
            // and the outer error listener gets MEDIA_ERROR_UNKNOWN.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * The state and video size are stored before the outer onPrepared runs; the seek, layout
     * update and start follow it in that order.
     */
    private final IMediaPlayer.OnPreparedListener mPreparedListener = mp -> {
        mCurrentState = STATE_PREPARED;
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        mVideoSarNum = mp.getVideoSarNum();
        mVideoSarDen = mp.getVideoSarDen();
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
        if (mSeekWhenPrepared != 0) {
            // The player is now in playback state, so seekTo seeks at once and clears
            // mSeekWhenPrepared.
            seekTo(mSeekWhenPrepared);
        }
        notifyLayoutChange();
        if (mTargetState == STATE_PLAYING) {
            start();
        }
    };

    /**
     * A size change in mid-stream, such as a resolution switch, runs the layout and the callback
     * again.
     */
    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = (mp, width, height, sarNum, sarDen) -> {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        notifyLayoutChange();
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = mp -> {
        mCurrentState = STATE_COMPLETED;
        mTargetState = STATE_COMPLETED;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    };

    /**
     * The returned value goes back to the player; it is true only when the outer listener says it
     * handled the error.
     */
    private final IMediaPlayer.OnErrorListener mErrorListener = (mp, what, extra) -> {
        Logp.e(TAG, "onError ==> " + what + ", " + extra);
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = (mp, what, extra) ->
            mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);

    /** Sizes with a zero side are not reported, so the callback only sees a known video size. */
    private void notifyLayoutChange() {
        requestLayout();
        if (mVideoWidth > 0 && mVideoHeight > 0 && mVideoServiceCallback != null) {
            mVideoServiceCallback.onLayoutChange(mVideoWidth, mVideoHeight, mVideoWidth, mVideoHeight, mVideoSarNum, mVideoSarDen);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setVideoServiceCallback(IVideoServiceCallback iVideoServiceCallback) {
        mVideoServiceCallback = iVideoServiceCallback;
    }

    /** Rows are added to tableLayout; they show the current player from then on. */
    public void setHudView(TableLayout tableLayout) {
        if (mHudViewHolder != null) {
            mHudViewHolder.setMediaPlayer(null);
        }
        mHudViewHolder = new InfoHudViewHolder(getContext(), tableLayout);
        mHudViewHolder.setMediaPlayer(mMediaPlayer);
    }

    /**
     * Playback calls reach the player only after preparation: PREPARED, PLAYING, PAUSED and
     * COMPLETED all count.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * Outside playback state only the target is recorded; a start() right after setVideoURI is
     * carried out by the prepared listener.
     */
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * A pause before preparation only sets the target, so the prepared listener leaves the stream
     * prepared but not started.
     */
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** Before the player is prepared the position is kept and applied once it is. */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * 0 while there is no prepared player.
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /** -1 until the player is prepared. */
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    /**
     * release(true) drops the target state, so neither a later surface nor a later prepare
     * restarts playback.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release(true);
    }

    /** clearTargetState also forgets a pending start and a restart on the next surface. */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mHudViewHolder != null) {
            mHudViewHolder.setMediaPlayer(null);
        }
        // mInBackground is cleared on each release, so the next player starts with its display
        // attached.
        mCurrentState = STATE_IDLE;
        mInBackground = false;
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
            mReopenOnSurface = false;
        }
    }

    /** No setting turns background play on, so owners release the player. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /** Keeps the player running without a picture until stopBackgroundPlay() or release(). */
    public void enterBackground() {
        // Does nothing without a player, so mInBackground stays false.
        if (mMediaPlayer != null) {
            mInBackground = true;
            mMediaPlayer.setDisplay(null);
        }
    }

    public void stopBackgroundPlay() {
        // Only a player that was sent to the background is released; a foreground player is left
        // alone.
        if (mInBackground) {
            release(true);
        }
    }

    /**
     * 0 fit inside; 1 fill, cropping; 2 the video's own size; 3 stretch to the view; 4 16:9 and
     * 5 4:3 fit inside. Until the video size is known the surface fills the view.
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only when the spec is UNSPECIFIED; under AT_MOST or
        // EXACTLY the view takes the spec size.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int surfaceWidth = width;
        int surfaceHeight = height;
        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0 && mAspectRatio != AR_MATCH_PARENT) {
            // Example: a 720x576 stream with sample ratio 16:15 gives a ratio of 768 / 576 =
            // 1.333. In a 1920x1080 view (1.778), fit takes the else branch, giving a 1440x1080
            // surface; fill sets the height to 1920 / 1.333 = 1440, which overflows the 1080 view.
            float sar = mVideoSarNum > 0 && mVideoSarDen > 0 ? (float) mVideoSarNum / mVideoSarDen : 1f;
            float ratio = mVideoWidth * sar / mVideoHeight;
            if (mAspectRatio == AR_16_9_FIT_PARENT) {
                ratio = 16f / 9f;
            } else if (mAspectRatio == AR_4_3_FIT_PARENT) {
                ratio = 4f / 3f;
            }
            if (mAspectRatio == AR_ASPECT_WRAP_CONTENT) {
                surfaceWidth = Math.round(mVideoWidth * sar);
                surfaceHeight = mVideoHeight;
            } else if ((ratio > (float) width / height) != (mAspectRatio == AR_ASPECT_FILL_PARENT)) {
                // Fit: the wider side limits. Fill: the other side does, and the surface overflows.
                surfaceHeight = Math.round(width / ratio);
            } else {
                surfaceWidth = Math.round(height * ratio);
            }
        }
        // The surface is always measured exactly; the centre gravity of its layout params places
        // it, so fitting leaves equal bars and an overflowing fill is clipped equally on both
        // sides.
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY));
    }

    //----------------------------------------------------------------------------------------------
    // Tracks: the id of a track is its index in the player's track list.

    private int[] findTracks(boolean subtitle) {
        // The player's track list covers every kind of track; filtering keeps the original indexes
        // as ids, so tracks [video, audio, audio] give the audio ids {1, 2}.
        ITrackInfo[] tracks = mMediaPlayer == null ? null : mMediaPlayer.getTrackInfo();
        if (tracks == null) {
            return new int[0];
        }
        int[] ids = new int[tracks.length];
        int count = 0;
        for (int i = 0; i < tracks.length; i++) {
            int type = tracks[i].getTrackType();
            // Subtitles cover both timed-text and subtitle track types.
            if (subtitle ? type == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT || type == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                    : type == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                ids[count++] = i;
            }
        }
        return Arrays.copyOf(ids, count);
    }

    /**
     * Only an index that belongs to the requested kind reaches the player; any other index, or
     * having no tracks, returns false.
     */
    private boolean selectTrack(boolean subtitle, int index) {
        for (int id : findTracks(subtitle)) {
            if (id == index) {
                mMediaPlayer.selectTrack(index);
                return true;
            }
        }
        return false;
    }

    public int getAudioTracksCount() {
        int ret = findTracks(false).length;
        Logp.v(TAG, "getAudioTracksCount ===> audio : " + ret);
        return ret;
    }

    public int getSpuTracksCount() {
        int ret = findTracks(true).length;
        Logp.v(TAG, "getSpuTracksCount ===> subtitle : " + ret);
        return ret;
    }

    public void setAudioTrack(int index) {
        Logp.v(TAG, "=====> set audio track index: " + index + ", ret: " + selectTrack(false, index));
    }

    public void setSubtitleTrack(int index) {
        Logp.v(TAG, "=====> set subtitle track index: " + index + ", ret: " + selectTrack(true, index));
    }

    public void showAudioSelectionDialog(String channelUrl) {
        showTrackSelectionDialog(false, channelUrl);
    }

    public void showSubtitleSelectionDialog(String channelUrl) {
        showTrackSelectionDialog(true, channelUrl);
    }

    /**
     * Picking the track that was current when the dialog opened changes nothing. Any other pick is
     * applied and saved under channelUrl.
     */
    private void showTrackSelectionDialog(boolean subtitle, String channelUrl) {
        if (mMediaPlayer == null) {
            return;
        }
        ITrackInfo[] tracks = mMediaPlayer.getTrackInfo();
        int selectedId = mMediaPlayer.getSelectedTrack(subtitle ? ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT : ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        int titleResId = subtitle ? R.string.subtitle : R.string.audio;
        ButtonListDialog dialog = new ButtonListDialog(getContext(), titleResId);
        int number = 0;
        for (int trackID : findTracks(subtitle)) {
            // Buttons are numbered from 1 in list order, while trackID stays the player's index,
            // so "Track 1" may be index 1.
            String name = "Track " + (++number) + " - [" + tracks[trackID].getLanguage() + "] " + tracks[trackID].getInfoInline();
            dialog.addButton(name, () -> {
                if (selectedId != trackID) {
                    mMediaPlayer.selectTrack(trackID);
                    if (subtitle) {
                        // The saved value is the player's track index, not the button number.
                        Prefer.setSelectedSubtitleTrack(getContext(), channelUrl, trackID);
                    } else {
                        Prefer.setSelectedAudioTrack(getContext(), channelUrl, trackID);
                    }
                }
            }, selectedId == trackID);
        }
        dialog.show();
    }

    //----------------------------------------------------------------------------------------------
    // Record

    // Strips characters that should not appear in a file name (same rule as VlcVideoPlayer)
    private static String StringReplace(final String original) {
        // Every character outside the bracketed class is removed; whitespace is inside the class,
        // so spaces stay in the file name.
        return original.replaceAll("[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]", "");
    }

    /**
     * stop=true ends recording. Otherwise it records to
     * <pathDir>/Recording/<cleaned channel name>_yyyyMMdd_HHmmss.mp4. Returns false when there is
     * no player.
     */
    public boolean record(boolean stop, String pathDir, int currentChannelIndex) {
        boolean bResult = false;
        if (mMediaPlayer != null) {
            if (stop) {
                // Stopping needs no channel and returns the player's own result.
                bResult = mMediaPlayer.stopRecord();
                Logp.e(TAG, "record stop. result = " + bResult);
            } else {
                TVChannel channelInfo = ChannelManager.getSelectChannel(currentChannelIndex);
                if (channelInfo == null) {
                    return false;
                }
                // Uses the default locale and time zone; names differ only to the second.
                String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String recordPathDir = pathDir + "/Recording";
                File fileDir = new File(recordPathDir);
                // A failed mkdirs is only logged; the player then reports the result.
                if (!fileDir.exists() && !fileDir.mkdirs()) {
                    Logp.e(TAG, "Directory isn't created");
                }
                // A channel named "News 24!" records to <pathDir>/Recording/News
                // 24_<date>_<time>.mp4.
                String strFilePath = recordPathDir + "/" + StringReplace(channelInfo.getName()) + "_" + strDate + ".mp4";
                bResult = mMediaPlayer.startRecord(strFilePath);
                Logp.e(TAG, "record file path = " + strFilePath + ", bResult = " + bResult);
            }
        }
        return bResult;
    }
}
