/*
 * Full-screen player for on-demand videos and catch-up recordings. It drives one of three playback
 * engines, chosen once in initValues, through shared helpers for start, pause, seek, track choice,
 * length and position. The lifecycle fixes the order: onCreate reads the intent extras and builds
 * the views, onResume creates a player through attachView and posts MSG_PLAY_TV, and onPause saves
 * the watch position, stops the player and tears it down. Engine callbacks, the one-second timer
 * and key presses all end up in handleMessage on the main thread, which runs seeks, pause and
 * resume, track restore and the next-episode countdown. Next, previous and end-of-program hand a
 * post-action code back to the calling screen through setResult.
 */
package com.android.siptv.stalker_iptv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.dialog.MessageTimeoutDialog;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.player.ExoUtil;
import com.android.siptv.stalker_iptv.player.ExoVideoPlayer;
import com.android.siptv.stalker_iptv.player.IjkVideoView;
import com.android.siptv.stalker_iptv.player.TrackSelectionDialog;
import com.android.siptv.stalker_iptv.player.VlcVideoPlayer;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.TVPlayerPosition;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VODPlayerActivity extends AppCompatActivity {
    private final static String TAG = VODPlayerActivity.class.getSimpleName();

    /**
     * Result extra key the caller reads after finish. Its value is one of the two constants below
     * for series, or the literal 3 or 4 that mediaPrevious and mediaNext put in for catch-up.
     */
    public static final String VOD_PLAYER_POST_ACTION = "postAction";
    public static final int POST_ACTION_PLAY_PREVIOUS_SERIES = 1;
    public static final int POST_ACTION_PLAY_NEXT_SERIES = 2;

    /**
     * Message codes sent to TVHandler. handleMessage only acts on them while the activity has not
     * been marked destroyed.
     */
    private static final int MSG_UPDATE_PLAYTIME = 1;
    private static final int MSG_GOTO_PLAYTIME = 2;
    private static final int MSG_PLAY_TV = 3;
    private static final int MSG_PAUSE_TV = 4;
    private static final int MSG_RESUME_TV = 5;
    private static final int MSG_ATTACH_VIEW = 6;
    private static final int MSG_CHECK_REMAIN_TIME = 7;

    /**
     * Jump choices in seconds offered by onJumpIntervalClick. The picked value goes into
     * mJumpInterval and the preferences, and getJumpInterval turns it into milliseconds.
     */
    private static final int[] mJumpIntervalArray = new int[]{10, 30, 60, 3 * 60, 5 * 60, 10 * 60};
    private int mJumpInterval = 60; // default 60 seconds

    /**
     * Layout mode. It is static, so a choice made in the aspect dialog carries over to the next
     * video in the same process. 2 stretches to the view, 0 fits and 1 crops to the video ratio, 3
     * and 4 force 16:9 and 4:3, and 5 uses the video's own corrected size.
     */
    private static int CURRENT_SIZE = 0;
    private Context mContext;
    private IjkVideoView mVideoView;
    /**
     * Set first thing in onDestroy, so messages still queued in TVHandler are ignored during and
     * after teardown.
     */
    private boolean isDestroyed;
    /**
     * Becomes true when the engine reports playback or its first rendered frame. Seeking, pausing
     * and next-on-finish all require it, and onStop clears it so a later resume waits for a fresh
     * start event.
     */
    private boolean mPlayerStarted;
    private ImageButton mPrevSeries, mNextSeries;
    private View mInfoBarView;
    private ImageButton mPlayButton, mFastForwardButton, mRewindButton;
    private TextView mTvOsdChannelInfo, mplaytime, mendtime;
    private SeekBar mVideoSeekbar;
    private TableLayout mHudView;
    private String mcurplayname;
    private String mcurplayurl;
    private String mEpisodeName;
    private String mNextPlayName;
    /**
     * Mirrors the pause state pushed to the engine. pauseVod and resumeVod check it, so repeated
     * calls do nothing, and the OSD auto-hide is skipped while it is true.
     */
    private boolean mPause;
    /**
     * Set when the intent carries a non-negative length. Catch-up forces the Ijk engine, skips
     * saving the watch position and never restarts a stream that ends early.
     */
    private boolean mCatchup;
    /**
     * Position in ms where a held seek key started. mLongJumpInterval is the signed ms offset
     * built up from it, and both return to 0 once MSG_GOTO_PLAYTIME commits the seek.
     */
    private long mLongJumpStart = 0;
    private long mLongJumpInterval = 0;
    /**
     * Target position in ms, computed when a seek key is released and applied after clamping by
     * MSG_GOTO_PLAYTIME.
     */
    private long gototime;
    /**
     * Catch-up length in ms from the intent, or -1 for ordinary VOD. For VOD, getProgramLength
     * asks the engine instead.
     */
    private long mProgramLength;
    private boolean mHasPrevSeries;
    private boolean mHasNextSeries;
    private boolean mHasPrevCatchUp;
    private boolean mHasNextCatchUp;
    /**
     * Whether the info bar is on screen. Key handling uses it to decide whether a key only reveals
     * the bar or acts on the focused control.
     */
    private boolean mShowInfoBar;
    private ProgressBarEx mProgressDialog;
    // 3: Ijk player, 0: Exo player, otherwise VLC player
    private int mCurPlayerType;
    private ExoVideoPlayer mExoPlayer;
    protected StyledPlayerView playerView;
    private Handler mHandler = new Handler();
    private final TVHandler mTVHandler = new TVHandler(this);
    private int msw;
    private int msh;
    /**
     * Start position in ms. It comes from the intent and is refreshed before a restart and after
     * each committed seek. New Exo and VLC players receive it at construction, while the Ijk path
     * seeks to it after start.
     */
    private long mResumeTime;
    private MessageTimeoutDialog mVodNextPlayDialog = null;
    /**
     * Seconds before the end at which the next-episode dialog opens. MSG_CHECK_REMAIN_TIME
     * multiplies it by 1000 to compare it with ms positions.
     */
    private int mVodNextDialogTimeout = 30; // 30 seconds
    /**
     * Countdown shown in the next-episode dialog. Each timer tick lowers it by one once the dialog
     * exists.
     */
    private int mRemainCount = mVodNextDialogTimeout;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Set when the next-episode dialog is shown and cleared by every button or cancel on it. The
     * finish and error callbacks only move to the next item while it is true.
     */
    private boolean mNextEpisode = false;
    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SurfaceView mSubtitlesSurface = null;
    /**
     * Last video geometry reported by the Ijk or VLC layout callback. The change checks compare
     * against these values, and the sizing methods read them.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    /**
     * Together with mOnLayoutChangeListener, guards addViewVlcPlayerLayout and
     * removeViewVlcPlayerLayout. The frame never receives the listener twice and is never asked to
     * remove one it does not have.
     */
    private boolean bVlcViewToggle = false;
    private DataSource.Factory mediaDataSourceFactory;
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private VlcVideoPlayer mVlcPlayer;

    static {
        // Cookie store that keeps cookies only from the server that set them, through
        // CookiePolicy.ACCEPT_ORIGINAL_SERVER.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Rebuilds the playback pipeline in place. It saves the current position if the engine reports
     * one, tears the player down and attaches a fresh one, then has TVHandler start the same URL
     * again from mResumeTime.
     */
    private Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            // A position of 0 means no started player, so the earlier resume point is kept rather
            // than overwritten.
            if (getPlayTime() > 0)
                mResumeTime = getPlayTime();
            detachView(false);
            attachView();
            Logp.w(TAG, "Restart >> " + mResumeTime);
            showProgressDialog(null);
            mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_PLAY_TV));
        }
    };

    /**
     * Any close-system-dialogs broadcast that carries a reason ends the screen. The home-key and
     * recent-apps reasons are only logged differently; any other non-null reason also finishes.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }

                    finish();
                }
            }
        }
    };

    /**
     * Ijk reports that the stream is prepared. The saved audio and subtitle tracks are restored
     * later through MSG_ATTACH_VIEW on the handler, not inside this callback.
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Logp.d(TAG, "onMediaPlaying ==============> ");
            mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_ATTACH_VIEW));
        }
    };

    /**
     * Ijk end of stream. Within the last minute, with the countdown armed and a next item present,
     * it hands off to mediaNext. A VOD that ends earlier is restarted, and every other case closes
     * the screen.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logp.e(TAG, "onMediaFinish ==============> ");
            if (mPlayerStarted) {
                if (isProgramFinish()) {

                    if (mCatchup)
                        Logp.e(TAG, "mHasNextCatchUp ==============> " + mHasNextCatchUp);
                    else
                        Logp.e(TAG, "mHasNextSeries ==============> " + mHasNextSeries);

                    // mNextEpisode is only true after the countdown dialog was shown, so a stream
                    // that reaches its end without that dialog just finishes.
                    if (mNextEpisode && (mHasNextCatchUp || mHasNextSeries)) {
                        dismissNextEpisodeDialog();
                        mediaNext();
                        return;
                    }
                } else if (!mCatchup) { // Restart the stream when it stopped before the end
                    // Removing before posting keeps at most one restart pending when several end
                    // or reconnect events arrive close together.
                    mHandler.removeCallbacks(mRestartRunnable);
                    mHandler.post(mRestartRunnable);
                    return;
                }
            }

            finish();
        }
    };

    /**
     * Returning true tells Ijk the error is handled. Near the end with the countdown armed, it
     * moves on to the next item instead of showing the error dialog.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logp.d(TAG, "Error: " + what + "," + extra);

            dismissProgressDialog();

            if (mPlayerStarted && isProgramFinish()) {

                if (mCatchup)
                    Logp.e(TAG, "mHasNextCatchUp ==============> " + mHasNextCatchUp);
                else
                    Logp.e(TAG, "mHasNextSeries ==============> " + mHasNextSeries);

                if (mNextEpisode && (mHasNextCatchUp || mHasNextSeries)) {
                    mediaNext();
                    return true;
                }
            }

            showErrorActivity();

            return true;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int extra) {
            // Only the rendering-start codes change state: they close the spinner and mark the
            // player as started. Every other code is just logged.
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case 10008:
                    Logp.e(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");

                    // dismiss progressDialog
                    dismissProgressDialog();
                    mPlayerStarted = true;
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Logp.e(TAG, "MEDIA_INFO_BUFFERING_START:");
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Logp.e(TAG, "MEDIA_INFO_BUFFERING_END:");
                    break;

                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Logp.e(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;

                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Logp.e(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;

                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Logp.e(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;

                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Logp.e(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;

                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Logp.e(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;

                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Logp.e(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;

                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    Logp.e(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;

                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Logp.e(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;

                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Logp.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;

                default:
                    break;

            }

            return true;
        }
    };

    /**
     * Exo callbacks. Unlike Ijk and VLC, an early finish here closes the screen instead of
     * restarting. Layout changes are only logged, because the Exo view is sized through
     * updatePlayerView's resize mode.
     */
    private ExoVideoPlayer.IVideoServiceCallback mExoVideoCallback = new ExoVideoPlayer.IVideoServiceCallback() {

        @Override
        public void onMediaPlaying() {
            Logp.d(TAG, "onMediaPlaying ==============> ");
            // Posting MSG_ATTACH_VIEW restores the audio and subtitle tracks saved for this title
            // once the engine plays.
            mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_ATTACH_VIEW));

            dismissProgressDialog();

            mPlayerStarted = true;
        }

        @Override
        public void onMediaFinish() {
            Logp.e(TAG, "onMediaFinish ==============> ");

            if (mPlayerStarted && isProgramFinish()) {

                if (mCatchup)
                    Logp.e(TAG, "mHasNextCatchUp ==============> " + mHasNextCatchUp);
                else
                    Logp.e(TAG, "mHasNextSeries ==============> " + mHasNextSeries);

                if (mNextEpisode && (mHasNextCatchUp || mHasNextSeries)) {
                    dismissNextEpisodeDialog();
                    mediaNext();
                    return;
                }
            }

            finish();
        }

        @Override
        public void onBufferingStart() {
            Logp.d(TAG, "onBufferingStart ==============> ");
        }

        @Override
        public void onBufferingFinish() {
            Logp.d(TAG, "onBufferingFinish ==============> ");

            dismissProgressDialog();
        }

        @Override
        public void onEncounterError() {
            Logp.e(TAG, "onEncounterError ==============> ");
            dismissProgressDialog();

            showErrorActivity();
        }

        @Override
        public void onLayoutChange(int newWidth, int newHeight, int visibleWidth, int visibleHeight, int videoSarNum, int videoSarDen) {
            Logp.d(TAG, "======================================");
            Logp.d(TAG, "Width : " + newWidth + ", Height : " + newHeight
                    + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen
                    + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "======================================");
        }
    };

    /**
     * Ijk callbacks. Sizing is redone only when the frame size or the sample aspect ratio changes.
     * The work is posted to mHandler so it runs after this callback has returned.
     */
    private IjkVideoView.IVideoServiceCallback mIjkVideoCallback = new IjkVideoView.IVideoServiceCallback() {

        @Override
        public void onLayoutChange(int newWidth, int newHeight, int visibleWidth, int visibleHeight, int videoSarNum, int videoSarDen) {
            Logp.d(TAG, "*******************************************");
            Logp.d(TAG, "Width : " + newWidth + ", Height : " + newHeight
                    + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen
                    + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "*******************************************");

            // Visible size is not part of this check, but it is still stored below. The VLC
            // callback does the reverse: it compares visible size and ignores the sample aspect
            // ratio.
            if (mVideoWidth != newWidth
                    || mVideoHeight != newHeight
                    || mVideoSarNum != videoSarNum
                    || mVideoSarDen != videoSarDen) {

                mVideoWidth = newWidth;
                mVideoHeight = newHeight;
                mVideoVisibleWidth = visibleWidth;
                mVideoVisibleHeight = visibleHeight;
                mVideoSarNum = videoSarNum;
                mVideoSarDen = videoSarDen;

                Logp.e(TAG, "*******************************************");
                Logp.e(TAG, "updateVideoView");
                Logp.e(TAG, "*******************************************");

                dismissProgressDialog();
                mHandler.post(() -> {
                    updateVideoView();
                });
            }
        }

        // Ijk asks for playback to begin. MSG_PLAY_TV runs startPlayVod with the current URL.
        @Override
        public void mediaStart() {
            Logp.e(TAG, "onMediaFinish ==============> ");
            mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_PLAY_TV));
        }
    };

    /**
     * VLC callbacks. The surface background turns black when buffering starts and is set back to 0
     * when buffering ends or an error arrives.
     */
    private VlcVideoPlayer.IVideoServiceCallback mVlcVideoCallback = new VlcVideoPlayer.IVideoServiceCallback() {
        @Override
        public void onMediaPlaying() {
            Logp.d(TAG, "onMediaPlaying ==============> ");
            mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_ATTACH_VIEW));

            dismissProgressDialog();

            mPlayerStarted = true;
        }

        @Override
        public void onMediaFinish() {
            Logp.e(TAG, "onMediaFinish ==============> ");

            if (mPlayerStarted) {
                if (isProgramFinish()) {

                    if (mCatchup)
                        Logp.e(TAG, "mHasNextCatchUp ==============> " + mHasNextCatchUp);
                    else
                        Logp.e(TAG, "mHasNextSeries ==============> " + mHasNextSeries);

                    if (mNextEpisode && (mHasNextCatchUp || mHasNextSeries)) {
                        dismissNextEpisodeDialog();
                        mediaNext();
                        return;
                    }
                } else if (!mCatchup)  {// Restart the stream when it stopped before the end
                    mHandler.removeCallbacks(mRestartRunnable);
                    mHandler.post(mRestartRunnable);
                    return;
                }
            }

            finish();
        }

        @Override
        public void onEncounterError() {
            Logp.e(TAG, "onEncounterError ==============> ");

            mVideoSurface.setBackgroundColor(0);

            dismissProgressDialog();

            showErrorActivity();
        }

        @Override
        public void onBufferingStart() {
            Logp.d(TAG, "onBufferingStart ==============> ");
            mVideoSurface.setBackgroundColor(0xFF000000);
        }

        @Override
        public void onBufferingFinish() {
            Logp.d(TAG, "onBufferingFinish ==============> ");

            mVideoSurface.setBackgroundColor(0);

            dismissProgressDialog();
        }

        @Override
        public void onLayoutChange(int newWidth, int newHeight, int visibleWidth, int visibleHeight, int videoSarNum, int videoSarDen) {
            Logp.d(TAG, "======================================");
            Logp.d(TAG, "Width : " + newWidth + ", Height : " + newHeight
                    + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen
                    + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "======================================");

            // A change in width, height or visible area triggers a new layout. A change in the
            // sample aspect ratio alone does not.
            if (mVideoWidth != newWidth
                    || mVideoHeight != newHeight
                    || mVideoVisibleWidth != visibleWidth
                    || mVideoVisibleHeight != visibleHeight) {

                mVideoWidth = newWidth;
                mVideoHeight = newHeight;
                mVideoVisibleWidth = visibleWidth;
                mVideoVisibleHeight = visibleHeight;
                mVideoSarNum = videoSarNum;
                mVideoSarDen = videoSarDen;

                Logp.e(TAG, "======================================");
                Logp.e(TAG, "updateVideoSurfaces");
                Logp.e(TAG, "======================================");

                dismissProgressDialog();
                mHandler.post(() -> {
                    updateVideoSurfaces();
                });
            }
        }
    };

    /**
     * This runnable and the next one only post a message, so the real work runs in handleMessage,
     * which drops it once the activity is destroyed.
     */
    private Runnable mGotoPlaytimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_GOTO_PLAYTIME));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable mUpdatePlaytimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_UPDATE_PLAYTIME));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the info bar when the OSD timeout expires, except during pause, so a paused video
     * keeps its controls on screen.
     */
    private Runnable mDisappearOsdRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!mPause) {
                    hideInfoBar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sizes the Ijk view for the current mode. Example: a 1920x1080 screen and a 720x576 video
     * with SAR 16:15 give vw 768 and ar 1.333. The screen ratio of 1.778 is wider, so mode 0 sets
     * dw to 1080*1.333=1440; the view becomes 1440x1080 and is placed at x=(1920-1440)/2=240, y=0.
     */
    private void updateVideoView() {

        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        Logp.w(TAG, " Width : " + sw + ", Height : " + sh + " CURRENT_SIZE => " + CURRENT_SIZE);

        // Zero width or height means the window has no size to fit against yet, so the view is
        // left untouched.
        if (sw * sh == 0) {
            Logp.e(TAG, "Invalid surface size");

            return;
        }

        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        int videoVisibleWidth = mVideoVisibleWidth;
        int videoVisibleHeight = mVideoVisibleHeight;
        int videoSarNum = mVideoSarNum;
        int videoSarDen = mVideoSarDen;

        Logp.e(TAG, "videoWidth : " + videoWidth + ", videoHeight : " + videoHeight);
        Logp.e(TAG, "videoVisibleWidth : " + videoVisibleWidth + ", videoVisibleHeight : " + videoVisibleHeight);
        Logp.e(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen);

        // An unknown sample aspect ratio is treated as square pixels, which also sends it to the
        // 1:1 branch below.
        if (videoSarNum == 0 || videoSarDen == 0) {
            videoSarNum = 1;
            videoSarDen = 1;
        }

        // Mode 2 passes 1 to the Ijk view's aspect setting and every other mode passes 0. The
        // layout size computed below is applied in all modes.
        if (CURRENT_SIZE == 2) {
            mVideoView.setAspectRatio(1);
        } else {
            mVideoView.setAspectRatio(0);
        }

        double dw = sw, dh = sh;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the decor size disagrees with the reported orientation (wider than tall in portrait,
        // or the reverse), width and height are swapped so the math follows the orientation the
        // configuration states.
        if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
            dw = sh;
            dh = sw;
        }
        double ar, vw;
        if (videoSarDen == videoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = videoVisibleWidth;
            ar = vw / videoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = videoVisibleWidth * (double) videoSarNum / videoSarDen;
            ar = vw / videoVisibleHeight;
        }

        Logp.d(TAG, " ==> dw : " + dw + ", dh : " + dh + ", current ==> " + CURRENT_SIZE);

        // cw is the target area's width-to-height ratio. Comparing it with the video ratio ar
        // decides which side limits the fit.
        double cw = dw / dh;
        Logp.e(TAG, "dar ==> " + cw + ", ar ==> " + ar);

        switch (CURRENT_SIZE) {
            case 0: {
                if (cw < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;

                break;
            }
            // Mode 1 crops instead of fitting: the side that would leave bars is grown, so the box
            // covers the whole area and overflows on the other axis.
            case 1: {
                if (cw < ar)
                    dw = dh * ar;
                else
                    dh = dw / ar;

                break;
            }

            // The 4:3 and 16:9 modes ignore the video's own ratio and fit a box of that fixed
            // ratio into the area, the same way mode 0 does.
            case 4: {
                if (cw < 4.0 / 3.0)
                    dh = dw / (4.0 / 3.0);
                else
                    dw = dh * (4.0 / 3.0);

                break;
            }

            case 3: {
                if (cw < 16.0 / 9.0)
                    dh = dw / (16.0 / 9.0);
                else
                    dw = dh * (16.0 / 9.0);
                break;
            }

            // Mode 5 skips screen scaling and uses the visible video size, with the width
            // corrected for the pixel aspect.
            case 5: {
                dw = vw;
                dh = videoVisibleHeight;
                break;
            }

            default:
                break;
        }

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // Scales from visible to full frame size, so a cropped border in the decoded frame falls
        // outside the target box. When full and visible sizes match, the result is just dw by dh.
        lp.width = (int) Math.ceil(videoWidth * dw / videoVisibleWidth);
        lp.height = (int) Math.ceil(videoHeight * dh / videoVisibleHeight);

        Logp.e(TAG, "=====================================================================");
        Logp.e(TAG, "dw ==> " + dw + ", dh ==> " + dh);
        Logp.e(TAG, "Width ==> " + lp.width + ", Height ==> " + lp.height);
        Logp.e(TAG, "=====================================================================");

        // Modes 0, 4 and 5 can leave bars, so they are centred by offset. Modes 1 and 2 go through
        // changePlayerSize with 1 instead.
        if (CURRENT_SIZE == 0 ||
                CURRENT_SIZE == 4 ||
                CURRENT_SIZE == 5)
        {
            // Example: a 1440-wide box on a 1920-wide screen gets x=240. Math.abs keeps the offset
            // non-negative even when mode 5 produces a box larger than the screen.
            int x = Math.abs(sw - (int) dw) / 2;
            int y = Math.abs(sh - (int) dh) / 2;

            Logp.e(TAG, "x : " + x + " y : " + y);

            TVPlayerPosition.getInstance().changePlayerPosition(getApplicationContext(), x, y, mVideoView);
        } else {
            TVPlayerPosition.getInstance().changePlayerSize(getApplicationContext(), 1, mVideoView);
        }
    }

    /**
     * Exo version of the aspect choice. Mode 2 fills the view and every other mode fits the video
     * inside it, so Exo has only these two outcomes.
     */
    private void updatePlayerView() {
        if (CURRENT_SIZE == 2) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /**
     * VLC version of updateVideoView. The same ratio math is applied to the surface and its frame,
     * after the window size is pushed to the player. It returns early when no VLC player exists.
     */
    private void updateVideoSurfaces() {

        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        Logp.w(TAG, " Width : " + sw + ", Height : " + sh);

        if (sw * sh == 0) {
            Logp.e(TAG, "Invalid surface size");
            return;
        }

        if (mVlcPlayer == null) {
            Logp.e(TAG, "Player is not available");
            return;
        }

        // store video size
        mVlcPlayer.setWindowSize(sw, sh);

        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        int videoVisibleWidth = mVideoVisibleWidth;
        int videoVisibleHeight = mVideoVisibleHeight;
        int videoSarNum = mVideoSarNum;
        int videoSarDen = mVideoSarDen;

        Logp.e(TAG, "videoWidth : " + videoWidth + ", videoHeight : " + videoHeight);
        Logp.e(TAG, "videoVisibleWidth : " + videoVisibleWidth + ", videoVisibleHeight : " + videoVisibleHeight);
        Logp.e(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen);

        ViewGroup.LayoutParams surfaceLp = mVideoSurface.getLayoutParams();
        // Until VLC reports a frame size, both the surface and the frame fill their parent, and
        // the player lays out the video itself for the current mode.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Video size unknown: let the player handle the layout */
            surfaceLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurface.setLayoutParams(surfaceLp);

            ViewGroup.LayoutParams lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);

            mVlcPlayer.changeMediaPlayerLayout(CURRENT_SIZE, sw, sh);

            return;
        }

        Logp.w(TAG, "Layout Width : " + surfaceLp.width + ", Height : " + surfaceLp.height +  ", result : " + (surfaceLp.width == -1));

        // A width and height of MATCH_PARENT (-1) mean the surface still spans its parent. The
        // player's own scaling is reset, so the view sizes computed below decide placement.
        if (surfaceLp.width == -1 && surfaceLp.width == surfaceLp.height) {
            Logp.w(TAG, "updateVideoSurfaces ==> We handle the placement of the video using Android View LayoutParams");
            mVlcPlayer.setScale(null, 0);
        }

        double dw = sw, dh = sh;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
            dw = sh;
            dh = sw;
        }
        double ar, vw;
        if (videoSarDen == videoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = videoVisibleWidth;
            ar = vw / videoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = videoVisibleWidth * (double) videoSarNum / videoSarDen;
            ar = vw / videoVisibleHeight;
        }

        Logp.d(TAG, " ==> sw : " + sw + ", sh : " + sh + ", current ==> " + CURRENT_SIZE);

        double cw = dw / dh;

        switch (CURRENT_SIZE) {
            case 0: {
                if (cw < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;

                break;
            }
            case 1: {
                if (cw < ar)
                    dw = dh * ar;
                else
                    dh = dw / ar;

                break;
            }

            case 4: {
                if (cw < 4.0 / 3.0)
                    dh = dw / (4.0 / 3.0);
                else
                    dw = dh * (4.0 / 3.0);

                break;
            }

            case 3: {
                if (cw < 16.0 / 9.0)
                    dh = dw / (16.0 / 9.0);
                else
                    dw = dh * (16.0 / 9.0);
                break;
            }

            case 5: {
                dw = vw;
                dh = videoVisibleHeight;
                break;
            }

            default:
                break;
        }

        // Only the surface gets this computed size. The frame is then positioned or sized through
        // TVPlayerPosition.
        surfaceLp.width = (int) Math.ceil(videoWidth * dw / videoVisibleWidth);
        surfaceLp.height = (int) Math.ceil(videoHeight * dh / videoVisibleHeight);

        Logp.e(TAG, "=====================================================================");
        Logp.e(TAG, "Width ==> " + surfaceLp.width + ", Height ==> " + surfaceLp.height);
        Logp.e(TAG, "=====================================================================");

        if (CURRENT_SIZE == 0 ||
                CURRENT_SIZE == 4 ||
                CURRENT_SIZE == 5)
        {
            int x = Math.abs(sw - (int) dw) / 2;
            int y = Math.abs(sh - (int) dh) / 2;

            Logp.d(TAG, "x : " + x + " y : " + y);

            TVPlayerPosition.getInstance().changePlayerPosition(getApplicationContext(), x, y, mVideoSurfaceFrame);
        } else {
            TVPlayerPosition.getInstance().changePlayerSize(getApplicationContext(), 1, mVideoSurfaceFrame);
        }
    }

    /**
     * initValues must run before initViews, because initViews and initPlayer read the catch-up and
     * series flags and the player type it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vod_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(null);

        initValues();

        mHudView = (TableLayout) findViewById(R.id.hud_view);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);

        mVideoSurfaceFrame = findViewById(R.id.vodplayer_layout);
        // The stubs are inflated once here. Later code only shows and hides the resulting
        // surfaces.
        mVideoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
        mSubtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_surface_stub)).inflate();

        playerView = findViewById(R.id.player_view);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.setControllerAutoShow(false);

        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // life of the activity.
        registerReceiver(mBroadcastReceiver, filter, null, null);
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity in memory.
     * Once the activity is gone, messages are dropped.
     */
    private static class TVHandler extends Handler {
        private final WeakReference<VODPlayerActivity> mActivity;

        public TVHandler(VODPlayerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VODPlayerActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the main thread for every message TVHandler delivers. After onDestroy sets
     * isDestroyed, nothing here runs.
     */
    private void handleMessage(Message msg) {
        if (isDestroyed) {
            Logp.v(TAG, "activity destroyed. no send message.");
            return;
        }

        switch (msg.what) {
            case MSG_UPDATE_PLAYTIME: {
                // The play-time refresh reschedules itself every second only while the engine can
                // seek. A stream that cannot seek ends the loop.
                if (isSeekable()) {
                    updatePlayBarInfo();
                    mHandler.removeCallbacks(mUpdatePlaytimeRunnable);
                    mHandler.postDelayed(mUpdatePlaytimeRunnable, 1000);
                }
                break;
            }
            case MSG_GOTO_PLAYTIME: {
                Logp.d(TAG, "GO TO : " + gototime + " length : " + getProgramLength());

                // Example: with 60 s jumps and a 1,800,000 ms video, a target of 1,830,000 ms
                // becomes 1,770,000. A target below 0 is then clamped to 0.
                if (gototime > getProgramLength()) {
                    gototime = gototime - getJumpInterval();
                }

                if (gototime < 0) {
                    gototime = 0;
                }

                // The refresh loop is stopped during the seek and restarted one second later, so
                // it does not redraw the old position in the meantime.
                mHandler.removeCallbacks(mUpdatePlaytimeRunnable);

                setPlayTime(gototime);
                // Resetting the jump state here makes the next held key start a new jump from the
                // position just sought to.
                mResumeTime = gototime;
                mLongJumpInterval = 0;
                mLongJumpStart = 0;
                gototime = 0;
                resumeVod();
                updatePlayPause();
                mHandler.postDelayed(mUpdatePlaytimeRunnable, 1000);
                break;
            }
            case MSG_PLAY_TV: {
                Logp.e(TAG, "VOD URL : " + mcurplayurl);
                startPlayVod(mcurplayurl);
                break;
            }
            case MSG_PAUSE_TV: {
                pauseVod();
                updatePlayPause();
                break;
            }
            case MSG_RESUME_TV: {
                resumeVod();
                updatePlayPause();
                break;
            }
            case MSG_ATTACH_VIEW: {
                Logp.e(TAG, "Player Started ===============> " + mPlayerStarted);

                // Restores the audio and subtitle tracks saved under this title's name. -1 means
                // nothing is saved: Ijk and VLC skip that value, while Exo receives it as is.
                int audioIdx = Prefer.getSelectedAudioTrack(this, mcurplayname);
                Logp.e(TAG, "Prefer audio track ===============> " + audioIdx);

                if (mCurPlayerType == 3) {
                    if (audioIdx != -1)
                        mVideoView.setAudioTrack(audioIdx);

                } else if (mCurPlayerType == 0) {
                    if (mExoPlayer != null)
                        mExoPlayer.setAudioTrack(audioIdx);

                } else {
                    if (mVlcPlayer != null) {
                        if (audioIdx != -1)
                            mVlcPlayer.setAudioTrack(audioIdx);
                    }
                }

                int subtitleIdx = Prefer.getSelectedSubtitleTrack(this, mcurplayname);

                Logp.e(TAG, "Prefer subtitle track ===============> " + subtitleIdx);

                if (mCurPlayerType == 3) {

                    if (subtitleIdx != -1)
                        mVideoView.setSubtitleTrack(subtitleIdx);

                } else if (mCurPlayerType == 0){
                    if (mExoPlayer != null)
                        mExoPlayer.setSubtitleTrack(subtitleIdx);

                } else {
                    if (mVlcPlayer != null) {
                        if (subtitleIdx != -1)
                            mVlcPlayer.setSubtitleTrack(subtitleIdx);
                    }
                }

                break;
            }
            case MSG_CHECK_REMAIN_TIME : {

                // Only titles with a next item get a countdown. Example: a total of 1,800,000 ms
                // and a position of 1,771,000 ms give 1,801,000 > total, so the dialog opens about
                // 30 s before the end. After that, each tick lowers the displayed count.
                if (mHasNextCatchUp || mHasNextSeries) {

                    if (mVodNextPlayDialog == null) {
                        long total = getProgramLength();
                        long curtime = getPlayTime();

                        if (total > 0 && curtime > 0 && curtime + (mVodNextDialogTimeout * 1000) > total) {
                            Logp.w(TAG, " Play time : " + (curtime + (mVodNextDialogTimeout)));
                            Logp.w(TAG, " programLength : " + total);

                            showNextEpisodeDialog(mCatchup);
                        }
                    } else {
                        mRemainCount -= 1;
                        mVodNextPlayDialog.setContent(mContext.getString(R.string.play_next_episode_time, mRemainCount));
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Converts the seconds setting to ms. The long literal keeps the product in long arithmetic.
     */
    private long getJumpInterval() {
        return this.mJumpInterval * 1000L;
    }

    /**
     * Ijk always counts as seekable. Exo and VLC ask their engine, and a missing or released VLC
     * player counts as not seekable.
     */
    private boolean isSeekable() {

        if (mCurPlayerType == 3)
            return true;

        if (mCurPlayerType == 0) {
            if (mExoPlayer != null)
                return mExoPlayer.isSeekable();

            return false;
        }

        return mVlcPlayer != null && !mVlcPlayer.isReleased() && mVlcPlayer.isSeekable();
    }

    /**
     * Each resume builds a new player and starts the per-second remaining-time check. onPause
     * tears both down, so the two methods must stay paired.
     */
    @Override
    protected void onResume() {
        Logp.msg(TAG);
        attachView();
        showProgressDialog(null);

        Logp.v(TAG, "======== init timer =========");
        // The timer thread only posts a message. All UI and player work happens later on the main
        // thread through TVHandler.
        mTask = new TimerTask() {
            @Override
            public void run() {
                mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_CHECK_REMAIN_TIME));
            }
        };
        // A daemon timer does not keep the process alive. It fires at once and then every 1000 ms.
        mTimer = new Timer(true);
        mTimer.schedule(mTask, 0, 1000);

        mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_PLAY_TV));

        super.onResume();
    }

    @Override
    protected void onPause() {
        Logp.msg(TAG);

        Logp.v(TAG, "======== cancel timer =========");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        // The watch position is stored only for VOD. It is read before stopPlayer because the
        // position and length come from the running engine.
        if (!mCatchup) {
            long playtime = getPlayTime();

            // Update watch last data
            if (playtime > 0) {

                // Near the end, store a position just before the end
                if (!isProgramFinish()) {
                    Logp.e(TAG, "Update Watch data ==> Key : " + mcurplayname + ", play time : " + playtime + " total length : " + getProgramLength());
                    DbManager.updateVodWatchData(mcurplayname, playtime, getProgramLength());
                } else {
                    Logp.e(TAG, "Update Watch data ==> almost finish ");
                    // Example: for a 1,800,000 ms video, the stored position is 1,799,990 ms
                    // instead of the real position.
                    DbManager.updateVodWatchData(mcurplayname, getProgramLength() - 10, getProgramLength());
                }
            }
        }

        // The engine is stopped first. detachView then releases the views and, for Exo and VLC,
        // the player instance itself.
        stopPlayer();
        detachView(false);

        super.onPause();
    }

    @Override
    protected void onStop() {
        Logp.msg(TAG);
        mPlayerStarted = false;
        mShowInfoBar = false;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logp.msg(TAG);

        // Set first, so messages already queued are ignored while the teardown below runs.
        isDestroyed = true;

        dismissProgressDialog();
        releasePlayer();

        mHandler.removeCallbacks(mUpdatePlaytimeRunnable);
        mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        mHandler.removeCallbacks(mDisappearOsdRunnable);

        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Stops playback on the current engine without releasing it. For Ijk, the same view is reused
     * on the next resume.
     */
    private void stopPlayer() {

        Logp.e(TAG, "stopPlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            if (mVideoView != null)
                mVideoView.stopPlayback();
        } else if (mCurPlayerType == 0){
            if (mExoPlayer != null)
                mExoPlayer.stop();

        } else {
            if (mVlcPlayer != null)
                mVlcPlayer.stop();
        }
    }

    /**
     * Final cleanup, called from onDestroy. Ijk either releases or enters background play,
     * according to its own setting, and ends the native profiling started in initPlayer. For Exo
     * and VLC this only hides views, because their instances are released in detachView.
     */
    private void releasePlayer() {

        Logp.e(TAG, "releasePlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            if (!mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } else {
                mVideoView.enterBackground();
            }
            mHudView.removeAllViews();

            IjkMediaPlayer.native_profileEnd();
        } else if (mCurPlayerType == 0){

            playerView.getOverlayFrameLayout().removeAllViews();
            playerView.setVisibility(View.GONE);

        } else {
            mVideoSurface.setVisibility(View.GONE);
            mSubtitlesSurface.setVisibility(View.GONE);
        }
    }

    /**
     * One-time engine setup, called from initViews. Ijk loads its native libraries and starts
     * profiling. Exo builds the data-source factory that every new ExoVideoPlayer receives. VLC
     * hides the HUD, sizes the surface frame and layers a translucent subtitle surface over the
     * video.
     */
    private void initPlayer() {
        Logp.e(TAG, "initPlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            // init player
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        } else if (mCurPlayerType == 0){

            Logp.e(TAG, "EXO >>>>>>>>>>>> 1");

            mediaDataSourceFactory = ExoUtil.getDataSourceFactory(this);
        } else {

            mHudView.setVisibility(View.GONE);
            TVPlayerPosition.getInstance().changePlayerSize(this, 1, mVideoSurfaceFrame);

            mSubtitlesSurface.setZOrderMediaOverlay(true);
            mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

            if (mCatchup) {
                mRewindButton.setVisibility(View.GONE);
                mFastForwardButton.setVisibility(View.GONE);
            }
        }
    }

    private void initValues() {
        mContext = this;
        isDestroyed = false;

        Intent intent = getIntent();

        // Defaults to 1280x720 when the extras are missing. Only VLC's attachVlcView uses these
        // values.
        msw = intent.getIntExtra("sw", 1280);
        msh = intent.getIntExtra("sh", 720);

        Logp.e(TAG, "msw ==> " + msw + ", msh ==> " + msh);

        mcurplayurl = intent.getStringExtra("url");
        mcurplayname = intent.getStringExtra("name");
        mEpisodeName = intent.getStringExtra("episodeName");
        mNextPlayName = intent.getStringExtra("nextEpisode");
        mProgramLength = intent.getLongExtra("length", -1); // if -1 => play vod else catch up
        mHasPrevSeries = intent.getBooleanExtra("hasPrevSeries", false);
        mHasNextSeries = intent.getBooleanExtra("hasNextSeries", false);
        mResumeTime = intent.getLongExtra("resume", 0);

        if (mProgramLength >= 0) {
            mCatchup = true;
            mHasPrevCatchUp = intent.getBooleanExtra("hasPrevCatchUp", false);
            mHasNextCatchUp = intent.getBooleanExtra("hasNextCatchUp", false);
        }

        mShowInfoBar = false;

        // Must use Ijk Video Player for catch up
        if (mCatchup) {
            mCurPlayerType = 3;
        } else if (intent.hasExtra("playerType")) {
            mCurPlayerType = intent.getIntExtra("playerType", 3);

            Logp.e(TAG, "Player type from Parameter =========> " + mCurPlayerType);
        } else {
            mCurPlayerType = Prefer.getVodPlayerSettingType(this, mHasPrevSeries || mHasNextSeries);

            Logp.e(TAG, "Player type from global option =========> " + mCurPlayerType);
        }

        mJumpInterval = Prefer.getJumpInterval(mContext);

        Logp.e(TAG, "Jump Interval =========> " + mJumpInterval);

    }

    /**
     * Binds the info-bar controls and hides the previous and next buttons when there is no
     * neighbour; INVISIBLE keeps their space in the row. It then runs initPlayer, which uses the
     * rewind and fast-forward buttons bound here.
     */
    private void initViews() {

        mInfoBarView = (View) findViewById(R.id.infobar_layout);
        mPlayButton = (ImageButton) findViewById(R.id.play_guide_img);
        mRewindButton = (ImageButton) findViewById(R.id.rew_guide_img);
        mFastForwardButton = (ImageButton) findViewById(R.id.ff_guide_img);
        mPrevSeries = (ImageButton) findViewById(R.id.prev_guide_img);
        mNextSeries = (ImageButton) findViewById(R.id.next_guide_img);
        mTvOsdChannelInfo = (TextView) findViewById(R.id.vodosd_channel_info);
        mVideoSeekbar = (SeekBar) findViewById(R.id.seekbar);
        mplaytime = (TextView) findViewById(R.id.playtime);
        mendtime = (TextView) findViewById(R.id.endtime);

        // Check Previous
        if (!(mHasPrevSeries || mHasPrevCatchUp))
            mPrevSeries.setVisibility(View.INVISIBLE);

        // Check Next
        if (!(mHasNextSeries || mHasNextCatchUp))
            mNextSeries.setVisibility(View.INVISIBLE);

        initPlayer();

        // The listener is empty. Seeking goes through dispatchKeyEvent and the jump helpers, and
        // the bar only displays progress.
        mVideoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
    }

    /**
     * Attaches a layout listener to the VLC frame, at most once. On any change of bounds it hands
     * the decor size to VLC and posts a fresh updateVideoSurfaces.
     */
    private void addViewVlcPlayerLayout() {

        Logp.d(TAG, "addViewVlcPlayerLayout =========> bVlcViewToggle : " + bVlcViewToggle);
        if (mVideoSurfaceFrame != null && bVlcViewToggle == false && mOnLayoutChangeListener == null) {
            Logp.v(TAG, "addViewVlcPlayerLayout ========= invoked");
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Logp.w(TAG, "======================================");
                    Logp.w(TAG, "OLD  ==> Left : " + oldLeft + " Top : " + oldTop + " Right : " + oldRight + " Bottom : " + oldBottom);
                    Logp.w(TAG, "NEW  ==> Left : " + left + " Top : " + top + " Right : " + right + " Bottom : " + bottom);
                    Logp.w(TAG, "NEW  ==> Width : " + (right - left) + " Height : " + (bottom - top));

                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {

                        if (mVlcPlayer != null) {
                            int correctWidth = getWindow().getDecorView().getWidth();
                            int correctHeight = getWindow().getDecorView().getHeight();

                            Logp.e(TAG, "======================================");
                            Logp.e(TAG, "Correct Width : " + correctWidth + " Height : " + correctHeight);
                            Logp.e(TAG, "Correct X : " + getWindow().getDecorView().getX() + " Y : " + getWindow().getDecorView().getY());

                            mVlcPlayer.setWindowSize(correctWidth, correctHeight);
                        }

                        mHandler.post(() -> {
                            updateVideoSurfaces();
                        });
                    }
                }
            };

            if (mVideoSurfaceFrame != null)
                mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);

            bVlcViewToggle = true;
        }
    }

    /**
     * Undoes addViewVlcPlayerLayout. detachView calls it, so the next VLC player gets one fresh
     * listener.
     */
    private void removeViewVlcPlayerLayout() {
        if (mVideoSurfaceFrame != null && bVlcViewToggle == true && mOnLayoutChangeListener != null) {
            Logp.v(TAG, "removeViewVlcPlayerLayout ========= invoked");

            if (mVideoSurfaceFrame != null)
                mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);

            mOnLayoutChangeListener = null;
            bVlcViewToggle = false;
        }
    }

    /**
     * Formats ms as HH:MM:SS. Example: 3,725,000 ms is 3725 s, giving 01:02:05. Values below one
     * second, zero or negative give 00:00:00, and hours above 99 just widen the field.
     */
    private String longtotimeString(long timeMs) {
        String show = "00:00:00";
        timeMs /= 1000;
        if (timeMs > 0) {
            long hh = timeMs / (60 * 60);
            show = hh < 10 ? "0" + hh + ":" : hh + ":";
            long mm = (timeMs % (60 * 60)) / 60;
            show = mm < 10 ? show
                    + "0" + mm + ":"
                    : show + mm + ":";
            long ss = (timeMs % (60 * 60)) % 60;
            show = ss < 10 ? show + "0" + ss : show + ss;
        }
        return show;
    }

    /**
     * Updates the labels and the seek bar, whose values are in whole seconds. It is skipped until
     * both length and position are positive, so an unstarted player leaves the previous values on
     * screen.
     */
    private void updatePlayBarInfo() {
        long total = getProgramLength();
        long curtime = getPlayTime();

        if (total > 0 && curtime > 0) {
            mplaytime.setText(longtotimeString(curtime));
            mendtime.setText(longtotimeString(total));

            mVideoSeekbar.setMax((int) (total / 1000));
            mVideoSeekbar.setProgress((int) (curtime) / 1000);
        }
    }

    /**
     * Shows the bar and focuses the seek bar, so left and right act as seek keys. It then starts
     * the one-second refresh loop and schedules auto-hide after the configured OSD timeout.
     */
    private void showInfoBar() {
        mShowInfoBar = true;
        updatePlayBarInfo();
        updatePlayPause();
        mInfoBarView.setVisibility(View.VISIBLE);
        mVideoSeekbar.requestFocus();

        mHandler.removeCallbacks(mUpdatePlaytimeRunnable);
        mHandler.post(mUpdatePlaytimeRunnable);
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        mHandler.postDelayed(mDisappearOsdRunnable, Prefer.getOsdTimeout(this));
    }

    private void updatePlayPause() {
        if (mPause)
            mPlayButton.setImageResource(R.drawable.infobar_play_btn);
        else
            mPlayButton.setImageResource(R.drawable.infobar_pause_btn);
    }

    /**
     * Hides the view at once and starts the animation on a later pass of the main loop, restoring
     * alpha there. The view therefore does not appear at full opacity before the animation begins.
     */
    public void fadeAnimation(View view, boolean fadeout) {

        view.setAlpha(0f);
        Animation anim = null;

        if (fadeout)
            anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        else
            anim = AnimationUtils.loadAnimation(this, R.anim.fadein);

        final Animation finalAnim = anim;
        mHandler.post(() -> {
            view.setAlpha(1f);
            view.startAnimation(finalAnim);
        });
    }

    /**
     * Cancels both the hide and the refresh runnables, so no refresh keeps running behind a hidden
     * bar.
     */
    private void hideInfoBar() {
        mShowInfoBar = false;
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        mHandler.removeCallbacks(mUpdatePlaytimeRunnable);
        mInfoBarView.setVisibility(View.GONE);
    }

    /**
     * Connects the engine for the current type. Ijk reuses the layout's view and rewires its
     * listeners. Exo and VLC get a brand-new player seeded with mResumeTime on every call, which
     * is why onResume and the restart runnable call this before MSG_PLAY_TV.
     */
    public void attachView() {
        if (mCurPlayerType == 3) {

            mVideoView.setHudView(mHudView);
            mHudView.setVisibility(View.INVISIBLE);
            Logp.e(TAG, "Hud View INVISIBLE ");

            mVideoView.setVideoServiceCallback(mIjkVideoCallback);
            mVideoView.setOnPreparedListener(mPreparedListener);
            mVideoView.setOnCompletionListener(mCompletionListener);
            mVideoView.setOnErrorListener(mErrorListener);
            mVideoView.setOnInfoListener(mInfoListener);

        } else if (mCurPlayerType == 0){

            mExoPlayer = new ExoVideoPlayer(this, mediaDataSourceFactory, mResumeTime);
            mExoPlayer.setVideoServiceCallback(mExoVideoCallback);
            playerView.setPlayer(mExoPlayer.getExoPlayerInstance());

        } else {
            mVlcPlayer = new VlcVideoPlayer(this, 0, mResumeTime);
            mVlcPlayer.setVideoServiceCallback(mVlcVideoCallback);

            Logp.e(TAG, "x : " + msw + " y : " + msh);
            mVlcPlayer.attachVlcView(mVideoSurface, mSubtitlesSurface, msw, msh);
        }
    }

    /**
     * Reverse of attachView; the flag is only passed on to VLC's detach. Exo and VLC instances are
     * released here, and the VLC reference is cleared so later helpers see no player.
     */
    private void detachView(boolean surfaceDestroyed) {
        if (mCurPlayerType == 3) {

            if (mVideoView != null)
                mVideoView.stopPlayback();

        } else if (mCurPlayerType == 0){

            if (playerView != null) {
                playerView.onPause();
                playerView.setPlayer(null);
            }

            mExoPlayer.releasePlayer();
        } else {
            removeViewVlcPlayerLayout();
            if (mVlcPlayer != null) {
                mVlcPlayer.detachVlcView(surfaceDestroyed);
                mVlcPlayer.releasePlayer();
                mVlcPlayer = null;
            }
        }
    }

    /**
     * Acts only on a transition from playing. The Exo view is paused together with its player.
     */
    private void pauseVod() {
        if (!mPause) {
            Logp.e(TAG, "Pause ==> ");

            if (mCurPlayerType == 3) {
                mVideoView.pause();
            } else if (mCurPlayerType == 0){
                if (mExoPlayer != null) {
                    mExoPlayer.pause();
                    playerView.onPause();
                }
            } else {
                if (mVlcPlayer != null)
                    mVlcPlayer.pause();
            }
            mPause = true;
        }
    }

    /**
     * Acts only on a transition from paused. The Exo view is resumed together with its player.
     */
    private void resumeVod() {
        if (mPause) {
            Logp.e(TAG, "Resume ==> ");

            if (mCurPlayerType == 3) {
                mVideoView.start();
            } else if (mCurPlayerType == 0){
                if (mExoPlayer != null) {
                    mExoPlayer.play();
                    playerView.onResume();
                }
            } else {
                if (mVlcPlayer != null)
                    mVlcPlayer.play();
            }
            mPause = false;
        }
    }

    /**
     * Starts the current URL on the prepared engine. The title reads "name : episode" when an
     * episode name exists; a null episode name throws, which is caught and leaves the plain name.
     */
    private synchronized void startPlayVod(String url) {

        // Show program title
        String programTitle = mcurplayname;
        try {
            if (!mEpisodeName.isEmpty())
                programTitle += " : " + mEpisodeName;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Logp.e(TAG, "Set Title : " + programTitle);
        mTvOsdChannelInfo.setText(programTitle);

        mcurplayurl = url;

        if (mCurPlayerType == 3){
            if (mVideoView != null) {
                Logp.e(TAG, "Valid url : " + url);
                Uri uri;

                // A null URL makes Uri.parse throw. Playback is then abandoned, and the info bar
                // is not shown.
                try {
                    uri = Uri.parse(url);

                } catch (NullPointerException e) {
                    e.printStackTrace();

                    Logp.w(TAG, "startPlayVod : NULL URL");

                    return;
                }

                mVideoView.setVideoURI(uri);
                mVideoView.start();
                // The Ijk path has no resume time at construction, so the saved position is
                // applied by a seek right after start.
                setPlayTime(mResumeTime);
            }
        } else if (mCurPlayerType == 0){
            if (mExoPlayer != null) {
                mExoPlayer.Start(url);

                playerView.onResume();
                playerView.setVisibility(View.VISIBLE);
            }
        } else {
            // releasePlayer hid the VLC surfaces, so they are shown again and the layout listener
            // is attached before playback starts.
            mVideoSurface.setVisibility(View.VISIBLE);
            mSubtitlesSurface.setVisibility(View.VISIBLE);

            addViewVlcPlayerLayout();

            if (mVlcPlayer != null)
                mVlcPlayer.Start(url);
        }

        Logp.d(TAG, "startPlayVod : =========> " + url);

        // Check codec type
        if (mCurPlayerType == 1 && Prefer.getCodectype(this) == 1) {
            mVideoSurface.setBackgroundColor(0xFF000000);
        }

        // Cancels a seek or OSD hide still pending from the previous item, then shows the info bar
        // for this one.
        mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        showInfoBar();
    }

    /**
     * Replaces any existing spinner, so at most one is referenced. The cancel listener does
     * nothing.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = new ProgressBarEx(this, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }, msg);

        mProgressDialog.show();
    }

    /**
     * Dismisses and forgets the dialog only while it is showing. A second call finds null and does
     * nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * True within the last 60 s. Example: a length of 1,800,000 and a position of 1,745,000 give
     * 1,805,000 > length, so the program counts as finished. When the length is 0, as
     * getProgramLength returns when nothing is known, any non-negative position counts as
     * finished.
     */
    private boolean isProgramFinish() {
        long total = getProgramLength();
        long curtime = getPlayTime();

        Logp.d(TAG, "Playtime " + curtime + " Program length : " + total);

        if ((curtime + (60 * 1000)) > total) {
            Logp.e(TAG, "Program is almost finish ");
            return true;
        }
        return false;
    }

    /**
     * Length in ms. Catch-up uses the intent's value, Ijk a non-negative duration, and Exo and VLC
     * their engine. Anything else gives 0.
     */
    private long getProgramLength() {
        if (mCatchup)
            return mProgramLength;

        if (mCurPlayerType == 3) {
            int duration = mVideoView.getDuration();

            if (duration >= 0)
                return duration;
        } else if (mCurPlayerType == 0){
            if (mExoPlayer != null)
                return mExoPlayer.getLength();
        } else {
            if (mVlcPlayer != null)
                return mVlcPlayer.getLength();
        }

        return 0;
    }

    /**
     * Current position in ms from the active engine. It is 0 when the Exo or VLC player is absent.
     */
    private long getPlayTime() {
        if (mCurPlayerType == 3) {
            return mVideoView.getCurrentPosition();
        } else if (mCurPlayerType == 0) {
            if (mExoPlayer != null)
                return mExoPlayer.getTime();
        } else {
            if (mVlcPlayer != null)
                return mVlcPlayer.getTime();
        }

        return 0;
    }

    private void setPlayTime(long playtime) {
        if (mCurPlayerType == 3) {
            Logp.e(TAG, "IJK Play time ==> " + playtime);
            // The Ijk seek takes an int, so the ms value is narrowed here.
            mVideoView.seekTo((int) playtime);
        } else if (mCurPlayerType == 0){
            if (mExoPlayer != null)
                mExoPlayer.setTime(playtime);
        } else {
            if (mVlcPlayer != null)
                mVlcPlayer.setTime(playtime);
        }
    }

    /**
     * Runs on key release. The target is the current position plus the built-up offset, and the
     * seek is deferred by 1 s. Each release restarts the delay, so a quick series of releases
     * leads to a single seek. Playback is paused during a jump, so getPlayTime still reads close
     * to mLongJumpStart.
     */
    private void onActionMoveUp() {
        gototime = getPlayTime() + mLongJumpInterval;
        mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        mHandler.postDelayed(mGotoPlaytimeRunnable, 1000);
    }

    /**
     * Runs on each key press. The first press records the start and pauses playback, and each
     * press adds or removes one jump interval. Example with 60 s: a start of 100,000 ms and three
     * forward presses give an offset of 180,000 and show 00:04:40. If start plus offset already
     * passes the length, the offset is pulled back one step and the display is left unchanged.
     */
    private void onActionMoveDown(boolean dir) {
        mHandler.removeCallbacks(mUpdatePlaytimeRunnable);
        if (mLongJumpInterval == 0) {
            mLongJumpStart = getPlayTime();
            pauseVod();
        }

        long length = getProgramLength();
        if (mLongJumpStart + mLongJumpInterval > length) {
            mLongJumpInterval -= getJumpInterval();
            return;
        } else if (dir == true) {
            mLongJumpInterval += getJumpInterval();
        } else {
            mLongJumpInterval -= getJumpInterval();
        }
        Logp.v(TAG, "Jump : " + mLongJumpStart + ", Interval : " + mLongJumpInterval);

        mplaytime.setText(longtotimeString(mLongJumpStart + mLongJumpInterval));
        // The time label always follows the pending jump. The seek bar moves only once the player
        // has started.
        if (mPlayerStarted) {
            mVideoSeekbar.setMax((int) (length / 1000));
            mVideoSeekbar.setProgress((int) (mLongJumpStart + mLongJumpInterval) / 1000);
        }
    }

    /**
     * Press and release are handled separately. A press steps the pending jump or toggles the UI,
     * and a release commits the jump. Every key press also restarts the OSD auto-hide delay.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_UP) {
            Logp.d(TAG, "Key code up : " + keyCode);

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // On release, key codes 256 and 258 commit a jump like the media rewind and
                // fast-forward keys. On press, 256 steps backward like rewind and 258 steps
                // forward.
                case 256:
                case 258: {
                    if (!mPlayerStarted)
                        return false;
                    onActionMoveUp();
                    return true;
                }

                // Left and right commit a jump only while the bar is up and the seek bar has
                // focus. Otherwise they break out of the switch and reach normal focus movement.
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (!mPlayerStarted)
                        return false;
                    if (mShowInfoBar && mVideoSeekbar.isFocused()) {
                        onActionMoveUp();
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (!mPlayerStarted)
                        return false;
                    if (mShowInfoBar && mVideoSeekbar.isFocused()) {
                        onActionMoveUp();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Logp.d(TAG, "Key code down : " + keyCode);

            mHandler.removeCallbacks(mDisappearOsdRunnable);
            mHandler.postDelayed(mDisappearOsdRunnable, Prefer.getOsdTimeout(this));

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case 256:
                case 258: {

                    if (mCatchup)
                        showProgressDialog("");

                    if (mPlayerStarted) {
                        onActionMoveDown(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ||
                                keyCode == 256 ? false : true);
                    }
                    // For VOD, a press with the bar hidden also opens the bar and consumes the
                    // key. In catch-up, the press continues to the default dispatch.
                    if (!mShowInfoBar && !mCatchup) {
                        showInfoBar();
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (!mPlayerStarted)
                        return false;
                    // With the bar hidden, the first press only reveals it. With the bar up and
                    // the seek bar focused, the press steps the jump.
                    if (mShowInfoBar && mVideoSeekbar.isFocused()) {
                        onActionMoveDown(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? false : true);
                        return true;
                    } else if (!mShowInfoBar) {
                        showInfoBar();
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    if (mHasPrevCatchUp || mHasPrevSeries) {
                        onMediaPrevious(null);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    if (mHasNextCatchUp || mHasNextSeries) {
                        onMediaNext(null);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    if (!mPlayerStarted)
                        return false;
                    onResumePause(null);
                    if (!mShowInfoBar) {
                        showInfoBar();
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_PROG_YELLOW:
                case KeyEvent.KEYCODE_F8:
                // Key codes 252 and 368 open the audio choice, like the yellow key and F8.
                case 252:
                case 368: {
                    onAudioChoiceClick(null);
                    break;
                }
                case KeyEvent.KEYCODE_CAPTIONS:
                case 299: {
                    onSubtitleChoiceClick(null);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                // Up, down, center and enter first reveal the bar. Once it is up, Up from any
                // control in the button row moves focus back to the seek bar.
                case KeyEvent.KEYCODE_ENTER: {
                    if (!mShowInfoBar) {
                        showInfoBar();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && (mPlayButton.isFocused() || mRewindButton.isFocused()
                            || mFastForwardButton.isFocused() || mPrevSeries.isFocused() || mNextSeries.isFocused())) {
                        mVideoSeekbar.requestFocus();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_F6:
                case KeyEvent.KEYCODE_PROG_GREEN : {
                    onButtonGreen();
                    break;
                }
                case KeyEvent.KEYCODE_INFO: {
                    if (!mShowInfoBar)
                        showInfoBar();
                    else
                        hideInfoBar();
                    return true;
                }
                // Back closes the bar first, and asks to exit only when the bar is already hidden.
                case KeyEvent.KEYCODE_BACK: {
                    if (mShowInfoBar)
                        hideInfoBar();
                    else
                        showExitActivity();
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    showExitActivity();
                    return true;
                }

                default:
                    break;
            }
        }

        // Keys not consumed above, including handled ones that break out of the switch, go to the
        // default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * The toggle is routed through the handler, so the engine call and the icon update run in
     * order on the main thread.
     */
    public void onResumePause(View view) {
        if (mPlayerStarted) {
            if (mPause)
                mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_RESUME_TV));
            else
                mTVHandler.sendMessage(Message.obtain(mTVHandler, MSG_PAUSE_TV));
        }
    }

    /**
     * The on-screen buttons do a single step and schedule the seek at once.
     */
    public void onRewind(View view) {
        onActionMoveDown(false);
        onActionMoveUp();
    }

    public void onFastForward(View view) {
        onActionMoveDown(true);
        onActionMoveUp();
    }

    public void onMediaPrevious(View view) {
        mediaPrevious();
    }

    /**
     * Finishes with a result telling the caller what to play. If both flags are set, both results
     * are set, and the caller receives the catch-up code 3 because the last setResult wins.
     */
    private void mediaPrevious() {
        Logp.w(TAG, "Previous => has series : " + mHasPrevSeries + " has catch up " + mHasPrevCatchUp);

        if (mHasPrevSeries == true) {
            Intent intent = new Intent();
            intent.putExtra(VOD_PLAYER_POST_ACTION, POST_ACTION_PLAY_PREVIOUS_SERIES);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        if (mHasPrevCatchUp == true) {
            Intent intent = new Intent();
            intent.putExtra(VOD_PLAYER_POST_ACTION, 3);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void onMediaNext(View view) {
        mediaNext();
    }

    /**
     * Same as mediaPrevious, with 2 for series and 4 for catch-up. If both flags are set, the
     * caller receives 4.
     */
    private void mediaNext() {
        Logp.w(TAG, "Next => has series : " + mHasNextSeries + " has catch up " + mHasNextCatchUp);

        if (mHasNextSeries == true) {
            Intent intent = new Intent();
            intent.putExtra(VOD_PLAYER_POST_ACTION, POST_ACTION_PLAY_NEXT_SERIES);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        if (mHasNextCatchUp == true) {
            Intent intent = new Intent();
            intent.putExtra(VOD_PLAYER_POST_ACTION, 4);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void onButtonGreen() {
        onReconnectClick(null);
    }

    /**
     * Prevents Exo track dialogs from stacking. The dialog's dismiss listener resets it.
     */
    private boolean isShowingTrackSelectionDialog = false;

    /**
     * Uses the Exo track selector directly, and returns when the selector has no tracks to list.
     */
    private void showExoTrackSelectionDialog() {

        DefaultTrackSelector trackSelector = mExoPlayer.getSelectorInstance();

        if (isShowingTrackSelectionDialog || !TrackSelectionDialog.willHaveContent(trackSelector)) {
            return;
        }

        isShowingTrackSelectionDialog = true;
        TrackSelectionDialog trackSelectionDialog =
                TrackSelectionDialog.createForTrackSelector(
                        trackSelector,
                        /* onDismissListener= */ dismissedDialog -> isShowingTrackSelectionDialog = false);
        trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
    }


    /**
     * Counts subtitle tracks on the current engine. If there are tracks, it opens the engine's
     * dialog, which is given the title name that MSG_ATTACH_VIEW uses to read saved tracks, or the
     * Exo selector for Exo. Otherwise it shows a dialog with a single none entry that only logs.
     */
    public void onSubtitleChoiceClick(View view) {
        int count = 0;
        if (mCurPlayerType == 3) {
            count = mVideoView.getSpuTracksCount();
        } else if (mCurPlayerType == 0){
            if (mExoPlayer != null) {
                count = mExoPlayer.getSpuTracksCount();
            }
        } else {
            if (mVlcPlayer != null) {
                count = mVlcPlayer.getSpuTracksCount();
            }
        }
        Logp.e(TAG, "Subtitle count : " + count);
        if (count > 0) {
            if (mCurPlayerType == 3) {
                mVideoView.showSubtitleSelectionDialog(mcurplayname);
            } else if (mCurPlayerType == 0) {
                showExoTrackSelectionDialog();
            } else {
                mVlcPlayer.showSubtitleSelectionDialog(mcurplayname);
            }
        } else {
            final ButtonListDialog dlg = new ButtonListDialog(this, R.string.subtitle);
            dlg.addButton(R.string.none, () -> Logp.e(TAG, "No subtitle track"), false);
            dlg.show();
        }
    }

    /**
     * Same flow as the subtitle choice, for audio tracks.
     */
    public void onAudioChoiceClick(View view) {
        int count = 0;
        if (mCurPlayerType == 3) {
            count = mVideoView.getAudioTracksCount();
        } else if (mCurPlayerType == 0){
            if (mExoPlayer != null) {
                count = mExoPlayer.getAudioTracksCount();
            }
        } else {
            if (mVlcPlayer != null) {
                count = mVlcPlayer.getAudioTracksCount();
            }
        }
        if (count > 0) {
            if (mCurPlayerType == 3) {
                mVideoView.showAudioSelectionDialog(mcurplayname);
            } else if (mCurPlayerType == 0) {
                showExoTrackSelectionDialog();
            } else {
                mVlcPlayer.showAudioSelectionDialog(mcurplayname);
            }
        } else {
            final ButtonListDialog dlg = new ButtonListDialog(this, R.string.audio_track);
            dlg.addButton(R.string.none, () -> Logp.e(TAG, "No audio track"), false);
            dlg.show();
        }
    }

    /**
     * Reconnect reruns the restart runnable, keeping at most one pending.
     */
    public void onReconnectClick(View view) {
        mHandler.removeCallbacks(mRestartRunnable);
        mHandler.post(mRestartRunnable);
    }

    /**
     * Offers two choices: full screen sets mode 2, and the 16:9 entry sets mode 0, which fits to
     * the video ratio. The last argument marks the current mode as selected, and a choice applies
     * at once to the active engine.
     */
    public void onAspectRatioChoiceClick(View view) {
        ButtonListDialog dlg = new ButtonListDialog(mContext, R.string.aspect_ratio);
        dlg.addButton(R.string.full_screen, () -> {
            Logp.e(TAG, ">>>>> menu_screen_ratio_full_screen");
            CURRENT_SIZE = 2;
            if (mCurPlayerType == 3) {
                updateVideoView();
            } else if (mCurPlayerType == 0){
                updatePlayerView();
            } else {
                updateVideoSurfaces();
            }
        }, CURRENT_SIZE == 2);

        dlg.addButton(R.string.menu_screen_ratio_16_9, () -> {
            Logp.e(TAG, ">>>>> menu_screen_ratio_16_9");
            CURRENT_SIZE = 0;
            if (mCurPlayerType == 3) {
                updateVideoView();
            } else if (mCurPlayerType == 0){
                updatePlayerView();
            } else {
                updateVideoSurfaces();
            }
        }, CURRENT_SIZE == 0);
        dlg.show();
    }

    /**
     * Adds one entry per array value. Values of 60 and above are shown in minutes by integer
     * division, so 180 becomes 3 min and 10 stays 10 sec. A choice updates both the field and the
     * stored preference.
     */
    public void onJumpIntervalClick(View view) {
        ButtonListDialog dlg = new ButtonListDialog(mContext, R.string.jump_interval);

        for (int idx = 0; idx < mJumpIntervalArray.length; idx++) {
            final int interval = mJumpIntervalArray[idx];

            String title;

            if (interval >= 60)
                title = (interval / 60) + " min";
            else
                title = interval + " sec";

            dlg.addButton(title, () -> {
                Logp.e(TAG, "Set Interval >>>>> " + interval);
                mJumpInterval = interval;
                Prefer.setJumpInterval(mContext, interval);
            }, interval == mJumpInterval);
        }
        dlg.show();
    }

    /**
     * Both complaint entries only log and show a toast; nothing else happens here.
     */
    public void onReportComplainClick(View view) {
        ButtonListDialog dlg = new ButtonListDialog(mContext, R.string.menu_complain_title);
        dlg.addButton(R.string.menu_complain_no_video, () -> {
            Logp.e(TAG, ">>>>> menu_complain_no_video");
            Logp.showToast(mContext, R.string.menu_complain_feedback_sent);
        }, false);
        dlg.addButton(R.string.menu_complain_video_size, () -> {
            Logp.e(TAG, ">>>>> menu_complain_video_size");
            Logp.showToast(mContext, R.string.menu_complain_feedback_sent);
        }, false);
        dlg.show();
    }

    /**
     * Exit confirmation. OK finishes the activity, so onPause saves the watch position, and cancel
     * only closes the dialog.
     */
    private void showExitActivity() {
        MessageDialog dlg = new MessageDialog(this);
        dlg.setDialogSetting(257, true, R.drawable.popup_icon_exit);
        dlg.setTitle(R.string.exit);
        dlg.setContent(R.string.video_play_stop);

        dlg.setLeftButton(R.string.ok,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Logp.e(TAG, "======== finish ==========");
                finish();
            }
        });
        dlg.setRightButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.setFocusButton(1);
        dlg.show();
    }

    /**
     * Countdown dialog shown near the end. It arms mNextEpisode so the finish callbacks can
     * advance on their own, and every button or cancel disarms it. The right button reads exit for
     * catch-up and choose-episode otherwise, and it finishes the screen in both cases. The apply
     * listener goes to the next item when which is 1 and closes otherwise.
     */
    private void showNextEpisodeDialog(boolean catchup) {

        if (mVodNextPlayDialog != null) {
            Logp.e(TAG, "Dialog already exist!");
            return;
        }

        int rightButtonContentId = catchup ? R.string.exit : R.string.choose_episode;

        mVodNextPlayDialog = new MessageTimeoutDialog(mContext, this, mVodNextDialogTimeout);
        mVodNextPlayDialog.setDialogSetting(257, true, R.drawable.popup_icon_exit);
        mVodNextPlayDialog.setTitle(mNextPlayName);
        mVodNextPlayDialog.setContent(mContext.getString(R.string.play_next_episode_time, mVodNextDialogTimeout));

        mVodNextPlayDialog.setLeftButton(R.string.play_next_episode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Logp.e(TAG, "======== finish ==========");
                mNextEpisode = false;
                // mediaNext already finishes when a next item exists. This extra finish closes the
                // screen even when no result was set.
                mediaNext();
                finish();
            }
        });
        mVodNextPlayDialog.setRightButton(rightButtonContentId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Logp.e(TAG, "======== up ==========");
                mNextEpisode = false;
                dialog.dismiss();
                finish();
            }
        });

        mVodNextPlayDialog.setFocusButton(0);
        mVodNextPlayDialog.setOnApplyListener((which) -> {
            mNextEpisode = false;

            if (which == 1) {
                Logp.e(TAG, " >>>>>>>>> next ");
                mediaNext();
                finish();
            } else {
                Logp.e(TAG, " >>>>>>>>> choose_episode ");
                mVodNextPlayDialog.dismiss();
                finish();
            }
        });
        mVodNextPlayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logp.d(TAG, "mVodNextPlayDialog : cancel ");
                mNextEpisode = false;

                dialog.dismiss();
            }
        });

        // Armed before show, so an end event that arrives while the dialog is up can advance on
        // its own.
        mNextEpisode = true;
        mVodNextPlayDialog.show();
    }

    /**
     * Dismisses and forgets the countdown dialog, so MSG_CHECK_REMAIN_TIME would build a new one
     * if still near the end.
     */
    private void dismissNextEpisodeDialog() {
        if (mVodNextPlayDialog != null) {
            mVodNextPlayDialog.dismiss();
            mVodNextPlayDialog = null;
        }
    }

    /**
     * Error dialog. Series titles get the episode-not-available text, and other titles get the
     * two-line failure message. Exit in catch-up first starts live playback through ServerManager,
     * then finishes.
     */
    private void showErrorActivity() {
        MessageDialog dlg = new MessageDialog(this);
        dlg.setDialogSetting(257, true, R.drawable.popup_icon_error);
        dlg.setTitle(R.string.error);

        final StringBuilder msg = new StringBuilder();
        if (mHasPrevSeries || mHasNextSeries) {
            msg.append(getString(R.string.episode_not_available));
        } else {
            msg.append(getString(R.string.video_play_fail));
            msg.append("\n");
            msg.append(getString(R.string.video_play_later));
        }
        dlg.setContent(msg.toString());

        dlg.setLeftButton(R.string.exit,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (mCatchup) {
                    ServerManager.startLive(VODPlayerActivity.this, true);
                }

                Logp.e(TAG, "======== finish ==========");
                finish();
            }
        });
        dlg.setRightButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.setFocusButton(0);
        dlg.show();
    }

    /**
     * Maps Exo playback errors to text for the player view. Only decoder-initialization failures
     * get specific wording: a failed decoder query, a missing secure decoder, a missing decoder
     * for the mime type, or a named decoder that failed to start. Every other error gets the
     * generic string.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            String errorString = getString(R.string.error_generic);
            Throwable cause = e.getCause();

            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;

                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }

            return Pair.create(0, errorString);
        }
    }
}
