/*
 * Runs the radio screen: a full-screen activity that stacks a three-page ViewPager (main, home,
 * EPG) over one shared stream player and keeps the two in step. Playback goes through IjkVideoView
 * when mCurPlayerType is 3, which initValues sets before any player setup, and through a
 * VlcVideoPlayer otherwise; nearly every player method branches on that field. Lifecycle calls run
 * in a fixed order: onResume attaches the player before resuming the current page, onPause stops
 * and detaches it before pausing the page, and onDestroy destroys the pages before releasing the
 * player. Player callbacks store the reported video geometry and post updateVideoView or
 * updateVideoSurfaces, which size and place the player from that geometry, the current page and
 * the shared CURRENT_SIZE mode. Pages drive playback through startPlayTV, restartPlayTV and
 * setCurrentPage, and this activity forwards keys, new intents and date changes to them.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.MyViewPagerAdapter;
import com.android.siptv.stalker_iptv.anim.ControlViewPagerSpeed;
import com.android.siptv.stalker_iptv.anim.DepthPageTransformer;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.page.BasePage;
import com.android.siptv.stalker_iptv.page.PageEpg;
import com.android.siptv.stalker_iptv.page.PageHome;
import com.android.siptv.stalker_iptv.page.PageMain;
import com.android.siptv.stalker_iptv.player.IjkVideoView;
import com.android.siptv.stalker_iptv.player.VlcVideoPlayer;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.TVPlayerPosition;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Display the video stream.
 */
public class RadioListActivity extends TvBaseActivity implements View.OnFocusChangeListener {

    private static final String TAG = "RadioListActivity";

    /**
     * These constants double as ViewPager item indices, because initView adds the pages to the
     * adapter in this same order; getCurrentPage compares the pager's current item against them
     * directly.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_HOME = 1;
    public static final int PAGE_EPG = 2;

    private Context mContext;
    private final Handler mHandler = new Handler();
    private ViewPager mViewPager;
    /**
     * Updated by onPageSelected, but getCurrentPage reads the ViewPager instead, so the
     * page-dependent logic in this class does not consult this field.
     */
    private int mCurPage = PAGE_MAIN;
    private PageMain mPageMain;
    private PageHome mPageHome;
    private PageEpg mPageEpg;


    /**
     * Selects the player path: 3 means IjkVideoView, any other value means VlcVideoPlayer.
     * initValues sets it in onCreate before initPlayer and initView run, and it is not changed
     * afterwards in this class.
     */
    private int mCurPlayerType;
    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SurfaceView mSubtitlesSurface = null;
    /**
     * Last video geometry reported by either player's onLayoutChange callback. The layout methods
     * read these as snapshots, and releasePlayer resets all of them to zero so the next report is
     * not discarded as unchanged.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    /**
     * Sample aspect ratio numerator and denominator; a zero in either is treated as 1:1 by
     * updateVideoView.
     */
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    /**
     * Listener that addViewVlcPlayerLayout installs on mVideoSurfaceFrame. Together with
     * bVlcViewToggle it keeps at most one such listener registered; removeViewVlcPlayerLayout
     * clears both.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    private boolean bVlcViewToggle = false;

    private VlcVideoPlayer mVlcPlayer;
    private IjkVideoView mIjkVideoView;
    private TableLayout mHudView;

    /**
     * Counts automatic restarts since playback was last confirmed (audio rendering start on the
     * Ijk path, onMediaPlaying on the VLC path); restartPlayTV stops posting restarts once it
     * reaches 2.
     */
    private int mRestartCount = 0;
    /**
     * Last URL passed to startPlayTV; the Ijk mediaStart callback replays it.
     */
    private String mUrl = "";

    /**
     * Set true when playback is confirmed by either player and cleared in onStop.
     */
    private boolean mPlayerStarted;

    /**
     * Restart task posted by restartPlayTV. It acts only while the main page is showing:
     * detachView then attachView rebinds the player (on the VLC path this creates a fresh player
     * instance) before the main page tunes again. Any exception is printed and swallowed so a
     * failed restart does not propagate out of the handler.
     */
    private final Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (getCurrentPage() == PAGE_MAIN) {
                    detachView(false);
                    attachView();
                    mPageMain.playTune();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Channel type passed to every ChannelManager.getSelectChannel lookup in this class, so the
     * channel used to restore tracks and to open track dialogs comes from this type.
     */
    private static final int mTvRadioType = 1;

    /**
     * Screen-off finishes the activity. A system-dialog close carrying any non-null reason
     * finishes it and calls ServerManager.finishAffinity; the home-key and recent-apps reasons
     * only add a log line. A date change is forwarded to the main or home page, whichever is
     * showing; the EPG page is not told.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logp.d(TAG, "Screen OFF =================");
                finish();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // A close-system-dialogs broadcast without a "reason" extra leaves the activity
                // running.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if ((reason.equals("homekey"))) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                    ServerManager.finishAffinity(RadioListActivity.this);
                }
            } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                if (getCurrentPage() == PAGE_MAIN) {
                    mPageMain.onDateChanged();
                } else if (getCurrentPage() == PAGE_HOME) {
                    mPageHome.onDateChanged();
                }
            }
        }
    };

    /**
     * After the Ijk player prepares a stream, reapplies the audio and subtitle tracks saved for
     * the selected channel, looked up in Prefer by channel name. The work is posted to mHandler,
     * which was created with the activity and so runs it on the main thread.
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(final IMediaPlayer mp) {

            Logp.d(TAG, "onMediaPlaying ==============> ");

            mHandler.post(() -> {
                TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
                if (channel == null) return;

                String name = channel.getName();
                int selectedAudioTrack = Prefer.getSelectedAudioTrack(RadioListActivity.this, name);
                Logp.e(TAG, "Prefer audio track ===============> " + selectedAudioTrack);
                // A stored value of -1 leaves the player's default track in place; the same rule
                // applies to subtitles below.
                if (selectedAudioTrack != -1) {
                    mIjkVideoView.setAudioTrack(selectedAudioTrack);
                }
                int selectedSubtitleTrack = Prefer.getSelectedSubtitleTrack(RadioListActivity.this, name);
                Logp.e(TAG, "Prefer subtitle track ===============> " + selectedSubtitleTrack);
                if (selectedSubtitleTrack != -1) {
                    mIjkVideoView.setSubtitleTrack(selectedSubtitleTrack);
                }
            });
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logp.e(TAG, "onMediaFinish ==============> ");
        }
    };

    /**
     * Errors are only logged; returning true reports them as handled to the player.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logp.d(TAG, "Error: " + what + "," + extra);
            return true;
        }
    };

    /**
     * Nearly every info code is only logged. Audio rendering start is the one that changes state:
     * it marks the player as started and resets mRestartCount, so later failures get two fresh
     * restart attempts.
     */
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Logp.e(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Logp.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Logp.e(TAG, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Logp.e(TAG, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Logp.e(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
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
                    Logp.e(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Logp.e(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    mPlayerStarted = true;
                    mRestartCount = 0;
                    break;
            }
            return true;
        }
    };

    /**
     * Callbacks from IjkVideoView: layout changes trigger updateVideoView and mediaStart replays
     * the last URL.
     */
    private final IjkVideoView.IVideoServiceCallback mIjkVideoCallback = new IjkVideoView.IVideoServiceCallback() {


        /**
         * Event listener from IjkVideoView
         */
        @Override
        public void onLayoutChange(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
            Logp.d(TAG, "*******************************************");
            Logp.d(TAG, "Width : " + width + ", Height : " + height + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + sarNum + ", videoSarDen : " + sarDen + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "*******************************************");

            // A report whose width, height and SAR all match the stored values is dropped. The
            // visible width and height are not compared, so a change in them alone does not cause
            // a relayout.
            if ((mVideoWidth == width) && (mVideoHeight == height)
                    && (mVideoSarNum == sarNum) && (mVideoSarDen == sarDen)) {
                return;
            }

            mVideoWidth = width;
            mVideoHeight = height;
            mVideoVisibleWidth = visibleWidth;
            mVideoVisibleHeight = visibleHeight;
            mVideoSarNum = sarNum;
            mVideoSarDen = sarDen;

            Logp.e(TAG, "*******************************************");
            Logp.e(TAG, "updateVideoView");
            Logp.e(TAG, "*******************************************");

            // Posting defers the relayout to the main thread after the callback returns; the
            // stored fields are already updated, so updateVideoView reads the new geometry.
            mHandler.post(() -> {
                updateVideoView();
            });
        }


        @Override
        public void mediaStart() {
            Logp.e(TAG, "onMediaFinish ==============> ");

            // Restarts playback with mUrl, the last URL given to startPlayTV; if that call never
            // stored one, mUrl is still the empty string.
            mHandler.post(() -> {
                startPlayTV(mUrl);
            });
        }
    };

    /**
     * Callbacks from VlcVideoPlayer: geometry changes trigger updateVideoSurfaces, playback start
     * restores saved tracks, and buffering toggles the surface background.
     */
    private final VlcVideoPlayer.IVideoServiceCallback mVlcVideoCallback = new VlcVideoPlayer.IVideoServiceCallback() {

        @Override
        public void onLayoutChange(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
            Logp.d(TAG, "======================================");
            Logp.d(TAG, "Width : " + width + ", Height : " + height + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + sarNum + ", videoSarDen : " + sarDen + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "======================================");

            // Same duplicate filter as the Ijk callback: only width, height and SAR changes get
            // past it.
            if ((mVideoWidth == width) && (mVideoHeight == height)
                    && (mVideoSarNum == sarNum) && (mVideoSarDen == sarDen)) {
                return;
            }

            mVideoWidth = width;
            mVideoHeight = height;
            mVideoVisibleWidth = visibleWidth;
            mVideoVisibleHeight = visibleHeight;
            mVideoSarNum = sarNum;
            mVideoSarDen = sarDen;

            Logp.e(TAG, "======================================");
            Logp.e(TAG, "updateVideoSurfaces");
            Logp.e(TAG, "======================================");

            mHandler.post(() -> {
                updateVideoSurfaces();
            });
        }


        @Override
        public void onMediaPlaying() {

            Logp.d(TAG, "onMediaPlaying ==============> ");

            // Playback is confirmed here, so the restart budget resets to two attempts.
            mPlayerStarted = true;
            mRestartCount = 0;

            // Track restore runs 5000 ms after playback starts. detachView can null mVlcPlayer
            // within that delay, which is why both track calls check it first.
            mHandler.postDelayed(() -> {

                TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
                if (channel == null) return;
                String name = channel.getName();
                int selectedAudioTrack = Prefer.getSelectedAudioTrack(RadioListActivity.this, name);
                if (mVlcPlayer != null && selectedAudioTrack != -1) {
                    mVlcPlayer.setAudioTrack(selectedAudioTrack);
                    Logp.d(TAG, name + ", selectedAudioTrack: " + selectedAudioTrack);
                }
                int selectedSubtitleTrack = Prefer.getSelectedSubtitleTrack(RadioListActivity.this, name);
                if (mVlcPlayer != null && selectedSubtitleTrack != -1) {
                    mVlcPlayer.setSubtitleTrack(selectedSubtitleTrack);
                    Logp.e(TAG, name + ", selectedSubtitleTrack: " + selectedSubtitleTrack);
                }

            }, 5000);

        }

        @Override
        public void onEncounterError() {
            Logp.e(TAG, "onEncounterError ==============> ");
        }

        @Override
        public void onMediaFinish() {

        }

        @Override
        public void onBufferingStart() {
            Logp.d(TAG, "onBufferingStart ==============> ");
            // Opaque black background while buffering.
            mVideoSurface.setBackgroundColor(0xFF000000);
        }

        @Override
        public void onBufferingFinish() {
            Logp.d(TAG, "onBufferingFinish ==============> ");
            // Fully transparent again once buffering ends, so the video frames show through.
            mVideoSurface.setBackgroundColor(0x00000000);
        }

    };

    /**
     * Sizes and places the IjkVideoView from the stored video geometry, the current page's display
     * box and the surface mode. Trace on the main page, 1920x1080 landscape, visible 720x576, SAR
     * 16:15, mode 0: SAR width 768, video aspect 1.333, display aspect 1.778, so fit keeps height
     * 1080 and narrows width to 1440; layout becomes 1440x1080, centred at x 240, y 0.
     */
    private void updateVideoView() {

        int displayWidth, displayHeight;
        double displayAspectDefault = -1;

        // The main page uses the shared CURRENT_SIZE mode; the home page forces mode 0 and the EPG
        // page forces mode 2, whatever the user chose.
        int surfaceMode = CURRENT_SIZE;

        switch (getCurrentPage()) {
            case PAGE_HOME:
                displayWidth = TVPlayerPosition.getInstance().getPreviewX();
                displayHeight = TVPlayerPosition.getInstance().getPreviewY();
                surfaceMode = 0;
                break;
            case PAGE_EPG:
                displayWidth = TVPlayerPosition.getInstance().getEpgX();
                displayHeight = TVPlayerPosition.getInstance().getEpgY();
                surfaceMode = 2;
                break;
            case PAGE_MAIN:
            default:
                displayWidth = getWindow().getDecorView().getWidth();
                displayHeight = getWindow().getDecorView().getHeight();
                break;
        }

        Logp.w(TAG, " Width : " + displayWidth + ", Height : " + displayHeight + " CURRENT SIZE => " + surfaceMode);

        // A zero in either dimension, such as a decor view that has not been laid out yet, makes
        // the product zero and aborts the relayout.
        if (displayWidth * displayHeight == 0) {
            Logp.e(TAG, "Invalid surface size");
            return;
        }

        int mediaWidth = mVideoWidth;
        int mediaHeight = mVideoHeight;
        int mediaVisibleWidth = mVideoVisibleWidth;
        int mediaVisibleHeight = mVideoVisibleHeight;
        int mediaSarNum = mVideoSarNum;
        int mediaSarDen = mVideoSarDen;

        Logp.e(TAG, "videoWidth : " + mediaWidth + ", videoHeight : " + mediaHeight);
        Logp.e(TAG, "videoVisibleWidth : " + mediaVisibleWidth + ", videoVisibleHeight : " + mediaVisibleHeight);
        Logp.e(TAG, "videoSarNum : " + mediaSarNum + ", videoSarDen : " + mediaSarDen);

        // An unknown SAR becomes 1:1, so the correction below leaves the visible width unchanged
        // instead of dividing by zero.
        if (mediaSarNum == 0 || mediaSarDen == 0) {
            mediaSarNum = 1;
            mediaSarDen = 1;
        }

        //  set controller mode.
        switch (surfaceMode) {
            case 0:
                if (getCurrentPage() == PAGE_HOME) {
                    mIjkVideoView.setAspectRatio(3);
                } else {
                    mIjkVideoView.setAspectRatio(0);
                }
                break;
            case 1:
                mIjkVideoView.setAspectRatio(0);
                break;
            case 2:
                mIjkVideoView.setAspectRatio(1);
                break;
            case 3:
                mIjkVideoView.setAspectRatio(4);
                break;
            case 4:
                mIjkVideoView.setAspectRatio(5);
                break;
            case 5:
                mIjkVideoView.setAspectRatio(2);
                break;
            default:
                break;
        }

        int nWindowWidth = displayWidth;
        int nWindowHeight = displayHeight;

        double displayWidthFinal, displayHeightFinal;
        boolean bOrientation;
        // The box is swapped when its shape disagrees with the configured orientation: in
        // portrait, a reported 1920x1080 becomes 1080 wide and 1920 high, and in landscape the
        // reverse swap applies.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) bOrientation = true;
        else bOrientation = false;

        if (nWindowWidth > nWindowHeight && bOrientation || nWindowWidth < nWindowHeight && !bOrientation) {
            displayWidthFinal = nWindowHeight;
            displayHeightFinal = nWindowWidth;
        } else {
            displayWidthFinal = nWindowWidth;
            displayHeightFinal = nWindowHeight;
        }

        // visible width corrected by the sample aspect ratio
        double videoSarWidth, displayAspectCorrected;
        // Equal numerator and denominator skip the multiply. Otherwise, for example, visible width
        // 720 with SAR 16:15 becomes 768, and over visible height 576 the corrected aspect is
        // 1.333.
        if (mediaSarDen == mediaSarNum) {
            videoSarWidth = mediaVisibleWidth;
        } else {
            videoSarWidth = (double) mediaVisibleWidth * mediaSarNum / mediaSarDen;
        }
        displayAspectCorrected = videoSarWidth / mediaVisibleHeight;

        Logp.d(TAG, " ==> dw : " + displayWidthFinal + ", dh : " + displayHeightFinal + ", current ==> " + surfaceMode);
        double displayAspect = displayWidthFinal / displayHeightFinal;

        Logp.e(TAG, "dar ==> " + displayAspect + ", ar ==> " + displayAspectCorrected);
        // 0: fit, 1: fill, 3: 16:9, 4: 4:3, 5: original size
        switch (surfaceMode) {
            case 0:
                if (displayAspect < displayAspectCorrected)
                    displayHeightFinal = displayWidthFinal / displayAspectCorrected;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectCorrected;
                break;
            case 1:
                if (displayAspect >= displayAspectCorrected)
                    displayHeightFinal = displayWidthFinal / displayAspectCorrected;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectCorrected;
                break;
            case 3:
                displayAspectDefault = (double) 16 / 9d;
                if (displayAspect < displayAspectDefault)
                    displayHeightFinal = displayWidthFinal / displayAspectDefault;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectDefault;
                break;
            case 4:
                displayAspectDefault = (double) 4 / 3d;
                if (displayAspect < displayAspectDefault)
                    displayHeightFinal = displayWidthFinal / displayAspectDefault;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectDefault;
                break;
            case 5:
                displayWidthFinal = videoSarWidth;
                displayHeightFinal = mediaVisibleHeight;
                break;
            default:
                break;
        }
        final ViewGroup.LayoutParams videoLayoutParams = mIjkVideoView.getLayoutParams();

        // Scales the box by the full-to-visible ratio so any cropped border of the picture falls
        // outside the box. With full and visible widths equal the box width is kept; with full 736
        // and visible 720, a 1440 box gives ceil(736 * 1440 / 720) = 1472.
        videoLayoutParams.width = (int) Math.ceil(((double) mediaWidth * (double) displayWidthFinal) / (double) mediaVisibleWidth);
        videoLayoutParams.height = (int) Math.ceil(((double) mediaHeight * (double) displayHeightFinal) / (double) mediaVisibleHeight);

        Logp.e(TAG, "=====================================================================");
        Logp.e(TAG, "dw ==> " + displayWidthFinal + ", dh ==> " + displayHeightFinal);
        Logp.e(TAG, "Width ==> " + videoLayoutParams.width + ", Height ==> " + videoLayoutParams.height);
        Logp.e(TAG, "=====================================================================");

        // On the main page, modes 0, 3, 4 and 5 centre the box in the display: a 1440-wide box on
        // a 1920 display sits at x = (1920 - 1440) / 2 = 240. Other modes use size id 1 through
        // changePlayerSize; the home and EPG pages use size ids 0 and 3.
        if (getCurrentPage() == PAGE_MAIN) {
            if (surfaceMode == 0 || surfaceMode == 3 || surfaceMode == 4 || surfaceMode == 5) {
                // center the player inside the display
                int x = Math.abs(displayWidth - (int) displayWidthFinal) / 2;
                int y = Math.abs(displayHeight - (int) displayHeightFinal) / 2;
                Logp.e(TAG, "x : " + x + " y : " + y);

                TVPlayerPosition.getInstance().changePlayerPosition(this, x, y, mIjkVideoView);
            } else {
                TVPlayerPosition.getInstance().changePlayerSize(this, 1, mIjkVideoView);
            }
        } else {
            switch (getCurrentPage()) {
                case PAGE_HOME:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 0, mIjkVideoView);
                    break;
                case PAGE_EPG:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 3, mIjkVideoView);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.color.tv_live_bg);
        setContentView(R.layout.activity_radio_main);

        Logp.d(TAG, " ==============> ");

        initValues();
        mHudView = (TableLayout) findViewById(R.id.hud_view);
        mIjkVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoSurfaceFrame = (FrameLayout) findViewById(R.id.player_layout);
        // The radio background drawable fills the player frame; attachView applies it again on the
        // Ijk path.
        mVideoSurfaceFrame.setBackgroundResource(R.drawable.radio_bg);
        initView();
        initPlayer();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_DATE_CHANGED);
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        // A null permission and a null scheduler mean any sender may deliver, and onReceive runs
        // on the main thread.
        registerReceiver(mBroadcastReceiver, iFilter, null, null);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logp.d(TAG, "======================= ");
        if (intent.hasExtra("intent_flag") && intent.getStringExtra("intent_flag").equals("restart")) {
            mPageMain.setRestart(true);
            mPageHome.setRestart(true);
            mPageEpg.setRestart(true);
        }

        switch (getCurrentPage()) {
            case PAGE_MAIN:
                mPageMain.onNewIntent();
                break;
            case PAGE_HOME:
                mPageHome.onNewIntent();
                break;
            case PAGE_EPG:
                mPageEpg.onNewIntent();
                break;
        }

        // Stored so later getIntent calls return this intent instead of the one that created the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        Logp.msg(TAG);
        stopPlayer();
        detachView(false);
        switch (getCurrentPage()) {
            case PAGE_MAIN:
                mPageMain.onPause();
                break;
            case PAGE_HOME:
                mPageHome.onPause();
                break;
            case PAGE_EPG:
                mPageEpg.onPause();
                break;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logp.msg(TAG);
        Logp.d(TAG, "======================= ");
        attachView();
        switch (getCurrentPage()) {
            case PAGE_MAIN:
                mPageMain.onResume();
                break;
            case PAGE_HOME:
                mPageHome.onResume(0);
                break;
            case PAGE_EPG:
                mPageEpg.onResume();
                break;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logp.msg(TAG);
        mPlayerStarted = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logp.msg(TAG);
        Logp.e(TAG, "onDestroy");
        if (mPageMain != null) {
            mPageMain.onDestroy();
        }

        if (mPageHome != null) {
            mPageHome.onDestroy();
        }

        if (mPageEpg != null) {
            mPageEpg.onDestroy();
        }
        mPageMain = null;
        mPageHome = null;
        mPageEpg = null;

        releasePlayer();

        unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        int curPage = getCurrentPage();
        int curKey = event.getKeyCode();
        Logp.v(TAG, "key event : " + event.getKeyCode() + ", action : " + action);

        // On the main and home pages a key-up is always consumed and a key-down is offered to the
        // page; the EPG page receives both actions.
        switch (curPage) {
            case PAGE_MAIN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mPageMain.dispatchKeyEvent(event)) return true;
                } else return true;
                break;
            case PAGE_HOME:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mPageHome.dispatchKeyEvent(event)) return true;
                } else return true;
                break;
            case PAGE_EPG:
                if (mPageEpg.dispatchKeyEvent(event)) return true;
                break;
        }

        // Back and left/right keys that no page handled are consumed here and never reach super;
        // all other keys pass through.
        switch (curKey) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            default:
                break;
        }

        Logp.e(TAG, "===========> PASS KEY ");
        return super.dispatchKeyEvent(event);
    }

    /**
     * Installs, at most once, a layout listener on the player frame. When the frame's bounds
     * change, it picks the current page's display box, passes that size to the VLC player and
     * posts updateVideoSurfaces.
     */
    private void addViewVlcPlayerLayout() {
        Logp.d(TAG, "addViewVlcPlayerLayout =========> bVlcViewToggle : " + bVlcViewToggle);
        if (mVideoSurfaceFrame != null && !bVlcViewToggle && null == mOnLayoutChangeListener) {
            Logp.v(TAG, "addViewVlcPlayerLayout ========= invoked");
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Logp.w(TAG, "======================================");
                    Logp.w(TAG, "OLD  ==> Left : " + oldLeft + " Top : " + oldTop + " Right : " + oldRight + " Bottom : " + oldBottom);
                    Logp.w(TAG, "NEW  ==> Left : " + left + " Top : " + top + " Right : " + right + " Bottom : " + bottom);
                    Logp.w(TAG, "NEW  ==> Width : " + (right - left) + " Height : " + (bottom - top));

                    // Layout passes that leave all four bounds unchanged are ignored.
                    if ((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom)) {

                        int displayWidth = 0;
                        int displayHeight = 0;
                        if (null != mVlcPlayer) {

                            switch (getCurrentPage()) {
                                case PAGE_HOME:
                                    displayWidth = TVPlayerPosition.getInstance().getPreviewX();
                                    displayHeight = TVPlayerPosition.getInstance().getPreviewY();
                                    break;
                                case PAGE_EPG:
                                    displayWidth = TVPlayerPosition.getInstance().getEpgX();
                                    displayHeight = TVPlayerPosition.getInstance().getEpgY();
                                    break;
                                case PAGE_MAIN:
                                default:
                                    displayWidth = getWindow().getDecorView().getWidth();
                                    displayHeight = getWindow().getDecorView().getHeight();
                                    break;
                            }

                            Logp.e(TAG, "==================" + getCurrentPage() + "====================");
                            Logp.e(TAG, "Correct Width : " + displayWidth + " Height : " + displayHeight);
                            Logp.e(TAG, "Correct X : " + getWindow().getDecorView().getX() + " Y : " + getWindow().getDecorView().getY());
                        }
                        mVlcPlayer.setWindowSize(displayWidth, displayHeight);
                        mHandler.post(() -> {
                            updateVideoSurfaces();
                        });
                    }
                }
            };
            if (mVideoSurfaceFrame != null) {
                mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
            }
            bVlcViewToggle = true;
        }
    }

    /**
     * Undoes addViewVlcPlayerLayout and resets its guard state so a later attach can install the
     * listener again.
     */
    private void removeViewVlcPlayerLayout() {
        if (mVideoSurfaceFrame != null && bVlcViewToggle && null != mOnLayoutChangeListener) {
            Logp.v(TAG, "removeViewVlcPlayerLayout ========= invoked");
            if (mVideoSurfaceFrame != null) {
                mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            }
            mOnLayoutChangeListener = null;
            bVlcViewToggle = false;
        }
    }

    /**
     * Binds the player for the current session. On the Ijk path it attaches a hidden HUD,
     * registers the service callback and the four media listeners, and hides the video view over
     * the radio background. On the VLC path it creates a new player, installs the frame layout
     * listener and attaches both surfaces at the decor view's size.
     */
    public void attachView() {
        Logp.e(TAG, "attachView ==> cur page : " + getCurrentPage());
        if (mCurPlayerType == 3) {
            mIjkVideoView.setHudView(mHudView);
            mHudView.setVisibility(View.INVISIBLE);
            Logp.e(TAG, "Hud View INVISIBLE ");
            mIjkVideoView.setVideoServiceCallback(mIjkVideoCallback);
            mIjkVideoView.setOnPreparedListener(mPreparedListener);
            mIjkVideoView.setOnCompletionListener(mCompletionListener);
            mIjkVideoView.setOnErrorListener(mErrorListener);
            mIjkVideoView.setOnInfoListener(mInfoListener);
            mIjkVideoView.setVisibility(View.INVISIBLE);
            mVideoSurfaceFrame.setBackgroundResource(R.drawable.radio_bg);
        } else {
            // A new player instance is created on each call; detachView releases it and nulls the
            // field, so attach and detach calls are expected to alternate.
            mVlcPlayer = new VlcVideoPlayer(this, 1);
            mVlcPlayer.setVideoServiceCallback(mVlcVideoCallback);

            int x, y;
            x = this.getWindow().getDecorView().getWidth();
            y = this.getWindow().getDecorView().getHeight();
            Logp.d(TAG, "x : " + x + " y : " + y);
            addViewVlcPlayerLayout();

            mVlcPlayer.attachVlcView(mVideoSurface, mSubtitlesSurface, x, y);
        }
    }

    /**
     * Ijk path: only stops playback, leaving the listeners registered. VLC path: removes the
     * layout listener, detaches the surfaces (passing the system flag through), releases the
     * player and nulls it.
     */
    public void detachView(boolean system) {
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                mIjkVideoView.stopPlayback();
            }
        } else {
            removeViewVlcPlayerLayout();
            if (mVlcPlayer != null) {
                mVlcPlayer.detachVlcView(system);
                mVlcPlayer.releasePlayer();
                mVlcPlayer = null;
            }
        }
    }

    @Override
    public synchronized void startPlayTV(String url) {
        Logp.e(TAG, "URL ==> " + url);
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                Uri uri;
                // Uri.parse throws NullPointerException for a null URL; that case returns before
                // mUrl is updated, so the previous URL is kept.
                try {
                    uri = Uri.parse(url);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Logp.w(TAG, "NULL URL");
                    return;
                }
                mIjkVideoView.setVideoURI(uri);
                mIjkVideoView.start();
            }
        } else {
            mVideoSurface.setVisibility(View.VISIBLE);
            mSubtitlesSurface.setVisibility(View.VISIBLE);
            if (mVlcPlayer != null) {
                mVlcPlayer.Start(url);
            }
        }
        // Stored after the start request so the Ijk mediaStart callback can replay it.
        mUrl = url;
    }

    @Override
    public synchronized boolean restartPlayTV() {
        Logp.e(TAG, "restartPlayTV : ========> " + mRestartCount);
        if (mRestartCount < 2) {
            mHandler.removeCallbacks(mRestartRunnable);
            mHandler.post(mRestartRunnable);
            mRestartCount++;
            return true;
        }
        return false;
    }

    @Override
    public void stopPlayTV() {
        super.stopPlayTV();

        stopPlayer();
    }

    @Override
    public boolean isPlaying() {
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                return mIjkVideoView.isPlaying();
            } else {
                return false;
            }
        } else {
            if (mVlcPlayer != null) {
                return mVlcPlayer.isPlaying();
            } else {
                return false;
            }
        }
    }

    @Override
    public void changePlayer(int cpt) {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean startRecord(boolean showToast, long nCron, String strFileName) {
        return false;
    }

    @Override
    public void stopRecord() {

    }

    @Override
    public int getVideoSurface() {
        Logp.d(TAG, "Current >>>>> " + CURRENT_SIZE);
        return CURRENT_SIZE;
    }

    @Override
    public void setVideoSurface(int size) {
        Logp.d(TAG, CURRENT_SIZE + " >>>>> " + size);
        CURRENT_SIZE = size;

        if (mCurPlayerType == 3) {
            updateVideoView();

        } else {
            updateVideoSurfaces();
        }
    }

    /**
     * Static, so the chosen surface mode is shared by every instance of this class and survives
     * activity recreation within the process; it starts at 0.
     */
    private static int CURRENT_SIZE;

    /**
     * VLC counterpart of updateVideoView: same page boxes, orientation swap, SAR correction and
     * mode arithmetic, applied to the video surface's layout params and the player frame. Here
     * both the home and EPG pages force mode 2.
     */
    private synchronized void updateVideoSurfaces() {
        int displayWidth, displayHeight;
        int surfaceMode = CURRENT_SIZE;
        double displayAspectDefault = -1;

        switch (getCurrentPage()) {
            case PAGE_HOME:
                displayWidth = TVPlayerPosition.getInstance().getPreviewX();
                displayHeight = TVPlayerPosition.getInstance().getPreviewY();
                surfaceMode = 2;
                break;
            case PAGE_EPG:
                displayWidth = TVPlayerPosition.getInstance().getEpgX();
                displayHeight = TVPlayerPosition.getInstance().getEpgY();
                surfaceMode = 2;
                break;
            case PAGE_MAIN:
            default:
                displayWidth = getWindow().getDecorView().getWidth();
                displayHeight = getWindow().getDecorView().getHeight();
                break;
        }

        Logp.w(TAG, " Width : " + displayWidth + ", Height : " + displayHeight + " CURRENT SIZE => " + surfaceMode);

        if (displayWidth * displayHeight == 0) {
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

        final ViewGroup.LayoutParams lp = mVideoSurface.getLayoutParams();

        if (mVideoWidth * mVideoHeight == 0) {
            /* No video size yet: let the surface and its frame fill the parent */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            mVideoSurface.setLayoutParams(lp);
            final ViewGroup.LayoutParams frameLp = mVideoSurfaceFrame.getLayoutParams();
            frameLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            mVideoSurfaceFrame.setLayoutParams(frameLp);
            // Even with no video size yet, the VLC player still receives the mode and display box
            // before returning.
            mVlcPlayer.changeMediaPlayerLayout(surfaceMode, displayWidth, displayHeight);

            return;
        }

        Logp.w(TAG, "Layout Width : " + lp.width + ", Height : " + lp.height + ", result : " + (lp.width == ViewGroup.LayoutParams.MATCH_PARENT));

        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* Case : top-level layout -> Then we handle the placement of the video using Android View LayoutParams */
            Logp.w(TAG, "updateVideoSurfaces ==> We handle the placement of the video using Android View LayoutParams");
            mVlcPlayer.setScale(null, 0.0f);
        }

        double displayWidthFinal, displayHeightFinal;
        boolean bOrientation;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) bOrientation = true;
        else bOrientation = false;

        if (displayWidth > displayHeight && bOrientation || displayWidth < displayHeight && !bOrientation) {
            displayWidthFinal = displayHeight;
            displayHeightFinal = displayWidth;
        } else {
            displayWidthFinal = displayWidth;
            displayHeightFinal = displayHeight;
        }
        // visible width corrected by the sample aspect ratio
        double videoSarWidth, displayAspectCorrected;
        if (videoSarDen == videoSarNum) {
            videoSarWidth = videoVisibleWidth;
        } else {
            videoSarWidth = (double) videoVisibleWidth * videoSarNum / videoSarDen;
        }
        displayAspectCorrected = videoSarWidth / videoVisibleHeight;
        Logp.d(TAG, " ==> dw : " + displayWidthFinal + ", dh : " + displayHeightFinal + ", current ==> " + surfaceMode);
        double displayAspect = displayWidthFinal / displayHeightFinal;
        // 0: fit, 1: fill, 3: 16:9, 4: 4:3, 5: original size
        switch (surfaceMode) {
            case 0:
                if (displayAspect < displayAspectCorrected)
                    displayHeightFinal = displayWidthFinal / displayAspectCorrected;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectCorrected;
                break;
            case 1:
                if (displayAspect >= displayAspectCorrected)
                    displayHeightFinal = displayWidthFinal / displayAspectCorrected;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectCorrected;
                break;
            case 3:
                displayAspectDefault = (double) 16 / 9d;
                if (displayAspect < displayAspectDefault)
                    displayHeightFinal = displayWidthFinal / displayAspectDefault;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectDefault;
                break;
            case 4:
                displayAspectDefault = (double) 4 / 3d;
                if (displayAspect < displayAspectDefault)
                    displayHeightFinal = displayWidthFinal / displayAspectDefault;
                else
                    displayWidthFinal = displayHeightFinal * displayAspectDefault;
                break;
            case 5:
                displayWidthFinal = videoSarWidth;
                displayHeightFinal = videoVisibleHeight;
                break;
            default:
                break;
        }

        /* Scale the video to the new size */
        lp.width = (int) Math.ceil(((double) videoWidth * (double) displayWidthFinal) / (double) videoVisibleWidth);
        lp.height = (int) Math.ceil(((double) videoHeight * (double) displayHeightFinal) / (double) videoVisibleHeight);

        Logp.e(TAG, "=====================================================================");
        Logp.e(TAG, "Width ==> " + lp.width + ", Height ==> " + lp.height);
        Logp.e(TAG, "=====================================================================");

        // On the main page, modes 0, 4 and 5 centre the frame in the display; mode 3 takes the
        // changePlayerSize branch here, unlike updateVideoView.
        if (getCurrentPage() == PAGE_MAIN) {
            if (surfaceMode == 0 || surfaceMode == 4 || surfaceMode == 5) {
                // center the player inside the display
                int x = Math.abs(displayWidth - (int) displayWidthFinal) / 2;
                int y = Math.abs(displayHeight - (int) displayHeightFinal) / 2;
                Logp.d(TAG, "x : " + x + " y : " + y);

                TVPlayerPosition.getInstance().changePlayerPosition(this, x, y, mVideoSurfaceFrame);
            } else {
                TVPlayerPosition.getInstance().changePlayerSize(this, 1, mVideoSurfaceFrame);
            }
        } else {
            switch (getCurrentPage()) {
                case PAGE_HOME:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 0, mVideoSurfaceFrame);
                    break;
                case PAGE_EPG:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 3, mVideoSurfaceFrame);
                    break;
                default:
                    break;
            }
        }
    }

    private void stopPlayer() {
        // Stops playback but keeps the player and its views, so a later start can reuse them.
        Logp.e(TAG, "stopPlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                mIjkVideoView.stopPlayback();
            }
        } else {
            if (mVlcPlayer != null) {
                mVlcPlayer.stop();
            }
        }
    }

    private void releasePlayer() {
        // Ijk path: without background play it releases the player and stops background play,
        // otherwise it moves playback to the background; it then clears the HUD and ends the
        // native profiling started in initPlayer. VLC path: hides both surfaces. Both paths zero
        // the stored geometry.
        Logp.e(TAG, "releasePlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            if (!mIjkVideoView.isBackgroundPlayEnabled()) {
                mIjkVideoView.release(true);
                mIjkVideoView.stopBackgroundPlay();
            } else {
                mIjkVideoView.enterBackground();
            }
            mHudView.removeAllViews();
            IjkMediaPlayer.native_profileEnd();
        } else {
            mVideoSurface.setVisibility(View.GONE);
            mSubtitlesSurface.setVisibility(View.GONE);
        }

        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoVisibleWidth = 0;
        mVideoVisibleHeight = 0;
        mVideoSarNum = 0;
        mVideoSarDen = 0;
    }

    private void initPlayer() {
        // Runs once from onCreate. Ijk path: loads the native libraries and begins native
        // profiling. VLC path: inflates both surface stubs; a ViewStub replaces itself in its
        // parent when inflated, so these stubs cannot be inflated twice.
        Logp.e(TAG, "initPlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } else {
            ViewStub surfaceStub = (ViewStub) findViewById(R.id.surface_stub);
            mVideoSurface = (SurfaceView) surfaceStub.inflate();

            ViewStub subtitlesSurfaceStub = (ViewStub) findViewById(R.id.subtitles_surface_stub);
            mSubtitlesSurface = (SurfaceView) subtitlesSurfaceStub.inflate();
            // Media-overlay z-order puts the subtitle surface above the video surface, and the
            // transparent format lets the video show through it.
            mSubtitlesSurface.setZOrderMediaOverlay(true);
            mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    @Override
    public void changePlayerSize() {
        if (mViewPager != null) {
            Logp.e(TAG, "changePlayerSize ==> " + mCurPlayerType);
            switch (getCurrentPage()) {
                case PAGE_MAIN:
                    if (mCurPlayerType == 3) {
                        TVPlayerPosition.getInstance().changePlayerSize(RadioListActivity.this, 1, mVideoSurfaceFrame);
                        updateVideoView();
                    } else {
                        TVPlayerPosition.getInstance().changePlayerSize(RadioListActivity.this, 1, mVideoSurfaceFrame);
                        updateVideoSurfaces();
                    }
                    break;
                case PAGE_HOME:
                    if (mCurPlayerType == 3) {
                        TVPlayerPosition.getInstance().changePlayerSize(RadioListActivity.this, 0, mVideoSurfaceFrame);
                        updateVideoView();
                    } else {
                        TVPlayerPosition.getInstance().changePlayerSize(RadioListActivity.this, 0, mVideoSurfaceFrame);
                        updateVideoSurfaces();
                    }
                    break;
                case PAGE_EPG:
                    if (mCurPlayerType == 3) {
                        TVPlayerPosition.getInstance().changePlayerSize(RadioListActivity.this, 3, mVideoSurfaceFrame);
                        updateVideoView();
                    } else {
                        TVPlayerPosition.getInstance().changePlayerSize(RadioListActivity.this, 3, mVideoSurfaceFrame);
                        updateVideoSurfaces();
                    }
                    break;
            }
        }
    }

    @Override
    public void showSubtitleDialog() {
        TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
        if (channel != null) {
            if (mCurPlayerType == 3) {
                mIjkVideoView.showSubtitleSelectionDialog(channel.getName());
            } else {
                mVlcPlayer.showSubtitleSelectionDialog(channel.getName());
            }
        }
    }

    @Override
    public void showAudioDialog() {
        TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
        if (channel != null) {
            if (mCurPlayerType == 3) {
                mIjkVideoView.showAudioSelectionDialog(channel.getName());
            } else {
                mVlcPlayer.showAudioSelectionDialog(channel.getName());
            }
        }
    }

    @Override
    public int getSubtitleCount() {
        if (mCurPlayerType == 3) {
            return mIjkVideoView.getSpuTracksCount();

        } else {
            if (mVlcPlayer != null) {
                return mVlcPlayer.getSpuTracksCount();
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getSoundCount() {
        if (mCurPlayerType == 3) {

            return mIjkVideoView.getAudioTracksCount();

        } else {
            if (mVlcPlayer != null) {
                return mVlcPlayer.getAudioTracksCount();
            } else {
                return 0;
            }
        }
    }

    private void initValues() {
        // Fixes the player path to IjkVideoView; initPlayer and attachView branch on this value.
        mCurPlayerType = 3;
    }

    private void initView() {

        mViewPager = findViewById(R.id.my_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        ControlViewPagerSpeed s = new ControlViewPagerSpeed(mViewPager);
        s.controlSpeed(0);

        // Raises the pager in its parent's z-order so the pages draw above the player frame.
        mViewPager.bringToFront();

        mPageMain = new PageMain(this, 1);
        mPageHome = new PageHome(this, 1);
        mPageEpg = new PageEpg(this, 1);


        List<BasePage> pages = new ArrayList<>();
        List<View> viewlist = new ArrayList<>();
        pages.add(mPageMain);
        pages.add(mPageHome);
        pages.add(mPageEpg);

        for (int i = 0; i < pages.size(); i++) {
            View view = pages.get(i).getParentView();
            viewlist.add(view);
        }

        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(viewlist);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int curPage = mCurPage;
                Logp.d(TAG, "onPageSelected : " + mCurPage + " ======> " + position);
                View view = RadioListActivity.this.getCurrentFocus();
                if (view != null) {
                    Logp.v(TAG, "View ID : " + view.getId());
                }
                switch (position) {
                    case PAGE_MAIN:
                        Logp.d(TAG, "onPageSelected(0) : has focus => ");
                        mCurPage = PAGE_MAIN;
                        break;
                    case PAGE_HOME:
                        Logp.d(TAG, "onPageSelected(0) : has focus => ");
                        mCurPage = PAGE_HOME;
                        break;
                    case PAGE_EPG:
                        Logp.d(TAG, "onPageSelected(1) : has focus => ");
                        mCurPage = PAGE_EPG;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void setCurrentPage(int page, int extraData) {
        Logp.e(TAG, "Current Page => " + getCurrentPage());
        switch (getCurrentPage()) {
            case PAGE_MAIN:
                mPageMain.onPause();
                break;
            case PAGE_HOME:
                mPageHome.onPause();
                break;
            case PAGE_EPG:
                mPageEpg.onPause();
                break;
        }
        Logp.e(TAG, "Menu => " + page);
        mViewPager.setCurrentItem(page);
        switch (page) {
            case PAGE_MAIN:
                mPageMain.onResume();
                break;
            case PAGE_HOME:
                mPageHome.onResume(0);
                break;
            case PAGE_EPG:
                mPageEpg.onResume();
                break;
        }

    }

    @Override
    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logp.e(TAG, "Focus has : " + hasFocus);
    }

    public void onLiveOptionClick(View v) {
        // Clicks on any page other than the main page, the EPG page included, go to the home
        // page's handler.
        if (getCurrentPage() == PAGE_MAIN) mPageMain.selectLiveOption(v.getId());
        else mPageHome.selectLiveOption(v.getId());
    }
}
