/*
 * Runs the IPTV client screen. It first logs in to the chosen portal and loads its channel data
 * behind a preloader with a numeric progress bar, then hosts three ViewPager pages (main player,
 * home, EPG) over one video player. Login is a chain of asynchronous steps. Each step's callback
 * posts a MSG_* code to mLoginHandler, and handleMessage starts the next step. The MAG handshake,
 * M3U and Xtream paths all end in initService, which builds the player, starts the EPG and
 * watchdog services and sets bServiceReady. From then on onPause and onResume tear down and
 * rebuild playback. The player kind comes from preferences: ExoPlayer, VLC or IJK. Shared fields
 * hold the current video geometry, recording state and restart state that the callbacks, key
 * dispatch and layout code all read.
 */
package com.android.siptv.stalker_iptv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.MyViewPagerAdapter;
import com.android.siptv.stalker_iptv.anim.ControlViewPagerSpeed;
import com.android.siptv.stalker_iptv.anim.DepthPageTransformer;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.FavData;
import com.android.siptv.stalker_iptv.define.PanelMsg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.dialog.NumberProgressBar;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.m3u.M3UPlayList;
import com.android.siptv.stalker_iptv.net.ApplyM3UAsync;
import com.android.siptv.stalker_iptv.net.ChannelService;
import com.android.siptv.stalker_iptv.net.HttpGetM3UAsync;
import com.android.siptv.stalker_iptv.net.LiveNetAsync;
import com.android.siptv.stalker_iptv.net.LoginService;
import com.android.siptv.stalker_iptv.page.BasePage;
import com.android.siptv.stalker_iptv.page.PageEpg;
import com.android.siptv.stalker_iptv.page.PageHome;
import com.android.siptv.stalker_iptv.page.PageMain;
import com.android.siptv.stalker_iptv.player.ExoUtil;
import com.android.siptv.stalker_iptv.player.ExoVideoPlayer;
import com.android.siptv.stalker_iptv.player.IjkVideoView;
import com.android.siptv.stalker_iptv.player.TrackSelectionDialog;
import com.android.siptv.stalker_iptv.player.VlcVideoPlayer;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.WatchDogService;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.FileGetM3UAsync;
import com.android.siptv.stalker_iptv.util.FileManager;
import com.android.siptv.stalker_iptv.util.LocaleWrapper;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.TVPlayerPosition;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.xtream.XtreamService;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

import de.blinkt.openvpn.api.APIVpnProfile;
import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Focus changes are only logged. Panel messages from WatchDogService reach onReceiveMsg, which
 * passes them to the visible page.
 */
public class TVListActivity extends TvBaseActivity implements View.OnFocusChangeListener, PanelMsg.OnPanelMsgListener {
    private static final String TAG = "TVListActivity";

    /**
     * Kept so that unRegister removes the same callback instance that register handed to
     * ConnectivityManager.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;


    /**
     * Page indices must match the order in which initPage adds pages to the adapter, because
     * getCurrentPage returns the pager's current item and every page switch compares against these
     * constants.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_HOME = 1;
    public static final int PAGE_EPG = 2;

    /**
     * Message codes for mLoginHandler. Every code goes through the one switch in handleMessage, so
     * values must stay distinct. Failure codes carry an error number in arg1 that the error
     * dialogs show to the user.
     */
    private final static int MSG_LOGIN_SUCCESS = 1;
    private final static int MSG_GET_GROUP_SUCCESS = 2;
    private final static int MSG_CHANNEL_DOWNLOAD_SUCCESS = 3;
    private final static int MSG_NO_ACTIVE_SERVER = 4;
    private final static int MSG_LOGIN_FAIL = 5;
    private final static int MSG_CHANNEL_DOWNLOAD_FAIL = 6;
    /**
     * Codes for the MAG login chain. Their numeric order is not the order in which the steps run;
     * handleMessage defines that order.
     */
    private final static int MSG_CONNECTION_INIT_SUCCESS = 1001;
    private final static int MSG_XCOM_SUCCESS = 1002;
    private final static int MSG_VERSION_SUCCESS = 1003;
    private final static int MSG_HAND_SHAKE_SUCCESS = 1004;
    private final static int MSG_PROFILE_ENC_SUCCESS = 1005;
    private final static int MSG_PROFILE_NORMAL_SUCCESS = 1007;
    private final static int MSG_GET_MODULES_SUCCESS = 1009;
    private final static int MSG_PROFILE_ENC_FAIL = 1006;
    private final static int MSG_CONNECTION_INIT = 1000;
    private final static int MSG_NEED_LOGIN = 1008;
    private final static int MSG_START_LOGIN = 209;
    /**
     * Codes for the M3U path: the playlist has been fetched, then its channels have been applied.
     */
    private final static int MSG_M3U_DOWNLOAD_SUCCESS = 101;
    private final static int MSG_M3U_APPLY_SUCCESS = 102;
    /**
     * Codes for the Xtream chain. They run as 204, 205, 206, 207, 208, then 201 (or straight to
     * 202 if the series category fails), 202, 203, and finally MSG_CHANNEL_DOWNLOAD_SUCCESS.
     */
    private final static int MSG_XTREAM_LOGIN_SUCCESS = 204;
    private final static int MSG_XTREAM_LIVE_CATEGORY_SUCCESS = 205;
    private final static int MSG_XTREAM_LIVE_CHANNEL_SUCCESS = 206;
    private final static int MSG_XTREAM_MOVIE_CATEGORY_SUCCESS = 207;
    private final static int MSG_XTREAM_MOVIE_CHANNEL_SUCCESS = 208;
    private final static int MSG_XTREAM_SERIES_SUCCESS = 202;
    private final static int MSG_XTREAM_DOWNLOAD_SUCCESS = 201;
    private final static int MSG_XTREAM_FAVORITE_SUCCESS = 203;

    /**
     * Progress step shown when genres arrive. mGenreListener draws LOGIN_VALUE * 1, which is 20
     * percent.
     */
    private static final int LOGIN_VALUE = 20;
    /**
     * Free-space floor of 2^30 bytes (1 GiB) on the first storage directory. Recording refuses to
     * start below it, and the timer task stops a running recording once space falls under it.
     */
    private static final long MIN_FREE_SIZE = 1073741824L;

    private Context mContext;
    /**
     * Static, so they hold the last visible video size reported by a player callback. The layout
     * math in updateVideoSurfaces and updateVideoView reads them.
     */
    public static int mVideoVisibleHeight;
    public static int mVideoVisibleWidth;
    /**
     * Selected picture-size mode, shared through setVideoSurface and getVideoSurface. The modes
     * are: 0 best fit, 1 crop, 2 fill, 3 zoom 16:9, 4 zoom 4:3, 5 original size.
     */
    private static int CURRENT_SIZE;

    /**
     * Channel list kind passed to ChannelManager. 0 selects the live TV list; the radio download
     * in initService uses 1.
     */
    private static final int mTvRadioType = 0;

    /**
     * Updated by the page-change listener. getCurrentPage reads the pager itself rather than this
     * field.
     */
    private int mCurPage = PAGE_MAIN;
    private ViewPager mViewPager;
    private PageMain mPageMain;
    private PageHome mPageHome;
    private PageEpg mPageEpg;
    /**
     * Container for the player layout. initPlayer inflates the layout for the current player type
     * into it, and releasePlayer removes everything from it.
     */
    private FrameLayout mPlayerLayout;
    /**
     * VLC-only views. The frame carries the layout listener, the video surface is resized by
     * updateVideoSurfaces, and the subtitles surface sits above the video.
     */
    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SurfaceView mSubtitlesSurface = null;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    /**
     * Set together with mOnLayoutChangeListener so the frame's layout listener is added once and
     * removed once, however often attachView and detachView run.
     */
    private boolean bVlcViewToggle = false;

    //  IJKPlayer
    private TableLayout mHudView;
    private IjkVideoView mIjkVideoView;

    //  ExoPlayer
    protected StyledPlayerView playerView;
    /**
     * Created once in initPlayer for ExoPlayer and handed to every new ExoVideoPlayer that
     * attachView builds.
     */
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * attachView builds a fresh instance of the Exo or VLC player each time, and detachView
     * releases it.
     */
    private ExoVideoPlayer mExoPlayer;
    private VlcVideoPlayer mVlcPlayer;

    /**
     * 0 is ExoPlayer and 3 is IJK; the remaining branch in attachView, detachView and stopPlayer
     * is VLC. startPlayTV and changePlayer test 1 for VLC.
     */
    private int mCurPlayerType;
    /**
     * Filled by onButtonRecord. The once-a-second timer task reads index 0 for free space, so it
     * must be set before any recording starts.
     */
    private String[] mStorageList;

    /**
     * Last geometry reported by a layout callback. The callbacks compare against it to skip
     * needless relayouts, and releasePlayer zeroes it so the next stream always counts as a
     * change.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    /**
     * bRecord is true while a recording runs. Start and stop times are Unix seconds, and the timer
     * task stops the recording once the current time reaches mRecordStopUnixTime.
     */
    private boolean bRecord = false;
    private long mRecordStartUnixTime = 0;
    private long mRecordStopUnixTime = 0;

    /**
     * Created while the activity is constructed on the main thread, so everything posted here runs
     * on the main looper.
     */
    private Handler mHandler = new Handler();
    /**
     * mPlayerStarted is set by the first playing or render-start callback and cleared in onStop.
     * Automatic restarts on stream end or network return happen only while it is set.
     */
    private boolean mPlayerStarted = false;
    /**
     * mRestarting is true while mRestartRunnable rebuilds the player. isRestarting makes main-page
     * key handling return early during that window.
     */
    private boolean mRestarting = false;
    private int mRestartCount = 0;
    /**
     * Last URL given to startPlayTV. The IJK mediaStart callback plays it again.
     */
    private String mUrl = "";
    /**
     * Set when the catch-up player returns with a next or previous request. It stops
     * auto-restarts, and it stops pauseService and resumeService from tearing down and reattaching
     * the player. pauseService clears it.
     */
    private boolean mCatchUpMode = false;

    /**
     * Set at the start of onDestroy, so login messages still queued after that are dropped by
     * handleMessage.
     */
    private boolean isDestroyed;
    private MessageDialog mMessageDialog;
    private ProgressBarEx mProgressDialog;
    /**
     * Scale applied in drawProgress. initValues sets it to 1, so each step number is the
     * percentage shown.
     */
    private int multiply;

    //  Preloader
    private NumberProgressBar mLineBar;
    private ProgressBar mProgressBar;
    private RelativeLayout mLoginLayout;
    private TextView mUpgradeTitle;
    private TextView mExpireMessage;

    /**
     * -1 means no type came with the intent, and 0 means no portal number. In either case initView
     * falls back to PortalManager's active portal.
     */
    private int mPortalType = -1;
    private int mPortalNo = 0;
    /**
     * bServiceReady is set at the end of initService. Until then onPause and onResume skip the
     * player, and BACK cancels the login. bStartLogin keeps startLogin from running twice.
     */
    private boolean bServiceReady = false;
    private boolean bStartLogin = false;
    /**
     * True when the activity was launched from setup. Cancel paths then finish without opening the
     * settings screen again.
     */
    private boolean mFromSetup = false;

    /**
     * OpenVPN config text from the portal, with credentials possibly inlined. When empty,
     * startEmbeddedProfile reads the bundled test.conf asset instead.
     */
    private String mOpenVpnFile = "";
    private Define.VpnStatus mVpnStatus = Define.VpnStatus.SVC_DISCONNECTED;
    /**
     * Non-null exactly while this activity is bound to the OpenVPN API service. stopVpnService and
     * stopEmbeddedProfile check it.
     */
    private Intent mVpnIntent = null;

    protected IOpenVPNAPIService mService = null;

    /**
     * resumeService creates the timer and the record-watch task, and pauseService cancels both and
     * sets them to null.
     */
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * showProgressDialog and dismissProgressDialog do nothing while this is false.
     */
    private boolean mShowLoadingBar = false;
    private boolean mPause;
    /**
     * Stops a second Exo track dialog from opening. The dialog's dismiss listener clears it.
     */
    private boolean isShowingTrackSelectionDialog = false;

    /**
     * Asks LoginService for the OpenVPN config. The reply goes to onOpenVpn, which starts the VPN
     * profile or falls back to a plain login.
     */
    Runnable mVpnStartRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                LoginService.getInstance().getOpenVPNUrl(mContext, onOpenVpn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted by stopEmbeddedProfile to disconnect the VPN through the bound service.
     */
    Runnable mVpnStopRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                prepareStopProfile();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every login step reports back through this handler, so each handleMessage call runs on the
     * main looper.
     */
    private Handler mLoginHandler = new LoginHandler(this);

    /**
     * Holds the activity only weakly, so messages still queued do not keep a finished activity
     * alive. When the activity has been collected, the message is dropped.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<TVListActivity> mActivity;

        private LoginHandler(TVListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TVListActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Rebuilds the player and re-tunes the current channel through the visible page, but only when
     * the internet is reachable and the main or home page is showing. mRestarting brackets the
     * rebuild so key handling backs off, and it is cleared on an exception so keys are not blocked
     * for good.
     */
    private Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            if (Utils.isInternetConnect(TVListActivity.this)) {
                try {
                    if (getCurrentPage() == PAGE_MAIN) {
                        mRestarting = true;
                        detachView(false);
                        attachView();
                        mPageMain.playTune();
                        mRestarting = false;
                    } else if (getCurrentPage() == PAGE_HOME) {
                        mRestarting = true;
                        detachView(false);
                        attachView();
                        mPageHome.playTune();
                        mRestarting = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mRestarting = false;
                }
            }
        }
    };

    /**
     * Screen-on on the main page offers a reconnect dialog. A date change is passed to the visible
     * page.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logp.e(TAG, "Screen ON =================");
                if (getCurrentPage() == PAGE_MAIN) {
                    showAlertReconnect();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logp.e(TAG, "Screen OFF =================");
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // A null reason does nothing. Any other reason, not only the two that are logged,
                // stops recording, leaves catch-up mode and finishes the whole task.
                String reason = intent.getStringExtra("reason");

                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }

                    if (isRecording()) {
                        stopRecord();
                    }
                    mCatchUpMode = false;
                    finish();
                    // Closes every activity in this task, not just this one.
                    ServerManager.finishAffinity(TVListActivity.this);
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

    //==============================================================================================
    //  IVideoPlayer
    //==============================================================================================
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        // Applies the audio and subtitle tracks saved for the selected channel's name once IJK has
        // prepared the stream. A saved value of -1 means nothing was chosen and the player's
        // default stays. The work is posted to mHandler so the track calls run on the main looper.
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Logp.d(TAG, "onMediaPlaying ==============> ");

            mHandler.post(() -> {
                TVChannel curChannel = ChannelManager.getSelectChannel(mTvRadioType);
                if (curChannel == null) {
                    return;
                }

                //  Get audio track
                int iAudioTrack = Prefer.getSelectedAudioTrack(TVListActivity.this, curChannel.getName());
                Logp.e(TAG, "Prefer audio track ===============> " + iAudioTrack);
                if (iAudioTrack != -1) {
                    mIjkVideoView.setAudioTrack(iAudioTrack);
                }

                int iSubtitle = Prefer.getSelectedSubtitleTrack(TVListActivity.this, curChannel.getName());
                Logp.e(TAG, "Prefer subtitle track ===============> " + iSubtitle);
                if (iSubtitle != -1) {
                    mIjkVideoView.setSubtitleTrack(iSubtitle);
                }
            });
        }
    };
    private IjkVideoView.IVideoServiceCallback mIjkVideoCallback = new IjkVideoView.IVideoServiceCallback() {
        // Plays mUrl again through startPlayTV, which re-reads the player type and shows the
        // loading dialog.
        @Override
        public void mediaStart() {
            Logp.e(TAG, "onMediaFinish ==============> ");

            mHandler.post(() -> {
                startPlayTV(mUrl);
            });
        }

        @Override
        public void onLayoutChange(int width, int height, int visibleWidth, int visibleHeight, int videoSarNum, int videoSarDen) {
            Logp.d(TAG, "*******************************************");
            Logp.d(TAG, "Width : " + width + ", Height : " + height + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "*******************************************");

            if (mVideoWidth != width || mVideoHeight != height ||
                    mVideoSarNum != videoSarNum || mVideoSarDen != videoSarDen) {
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = visibleWidth;
                mVideoVisibleHeight = visibleHeight;
                mVideoSarNum = videoSarNum;
                mVideoSarDen = videoSarDen;

                Logp.e(TAG, "*******************************************");
                Logp.e(TAG, "updateVideoView");
                Logp.e(TAG, "*******************************************");

                mHandler.post(() -> {
                    updateVideoView();
                });
            }
        }
    };
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        // Stream completion is only logged for IJK. Restarting is left to the error path.
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logp.e(TAG, "onMediaFinish ==============> ");
        }
    };
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        // Returning true tells IJK the error is handled. restartPlayTV queues a rebuild three
        // seconds later, and the unstable-video toast with a count reset happens only if
        // restartPlayTV reports failure.
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logp.d(TAG, "Error: " + what + "," + extra);
            Logp.e(TAG, "onEncounterError ==============> ");

            dismissProgressDialog();
            if (!restartPlayTV()) {
                showErrorActivity();
                mRestartCount = 0;
            }
            return true;
        }
    };
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        // The first rendered frame dismisses the loading dialog and marks playback started. Every
        // listed code is only logged, and any code not listed shows the unstable-video toast on
        // the main page.
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Logp.e(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    dismissProgressDialog();
                    mPlayerStarted = true;
                    mRestartCount = 0;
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
                case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                    Logp.d(TAG, "MEDIA_INFO_AUDIO_DECODED_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_DECODED_START:
                    Logp.d(TAG, "MEDIA_INFO_VIDEO_DECODED_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                    Logp.d(TAG, "MEDIA_INFO_OPEN_INPUT:");
                    break;
                case 10006:
                    Logp.d(TAG, "MEDIA_INFO_FIND_STREAM_INFO:");
                    break;
                case 10007:
                    Logp.d(TAG, "MEDIA_INFO_COMPONENT_OPEN:");
                    break;
                // Info codes without a case are treated as trouble and show the warning toast.
                default: {
                    showErrorActivity();
                    break;
                }
            }
            return true;
        }
    };

    //==============================================================================================
    //  ExoPlayer Interface
    //==============================================================================================

    private class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
        /**
         * Turns decoder start-up failures into specific messages, and anything else into the
         * generic one. A null codecInfo means no decoder was found: either the decoder query
         * failed, or a secure decoder was needed, or none exists for the MIME type. A non-null
         * codecInfo means a decoder exists but could not be created, and the message names it.
         */
        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            String errorString = getString(R.string.error_generic);
            Throwable cause = e.getCause();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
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
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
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

    private ExoVideoPlayer.IVideoServiceCallback mExoVideoCallback = new ExoVideoPlayer.IVideoServiceCallback() {
        // Playback is running, so mark it started and reset the restart count that the error paths
        // use.
        @Override
        public void onMediaPlaying() {
            Logp.d(TAG, "onMediaPlaying ==============> ");
            mPlayerStarted = true;
            mRestartCount = 0;
        }

        @Override
        public void onMediaFinish() {
            Logp.e(TAG, "onMediaFinish ==============> ");
            if (mPlayerStarted && !mCatchUpMode) {
                mHandler.removeCallbacks(mRestartRunnable);
                mHandler.postDelayed(mRestartRunnable, 3000);
            }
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
            if (!restartPlayTV()) {
                showErrorActivity();
                mRestartCount = 0;
            }
        }

        @Override
        public void onLayoutChange(int width, int height, int visibleWidth, int visibleHeight, int videoSarNum, int videoSarDen) {
            Logp.d(TAG, "======================================");
            Logp.d(TAG, "Width : " + width + ", Height : " + height + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "======================================");
        }
    };

    //==============================================================================================
    //  VLCPlayer
    //==============================================================================================
    private VlcVideoPlayer.IVideoServiceCallback mVlcVideoCallback = new VlcVideoPlayer.IVideoServiceCallback() {
        @Override
        public void onMediaPlaying() {
            Logp.d(TAG, "onMediaPlaying ==============> ");
            mPlayerStarted = true;
            mRestartCount = 0;

            mHandler.postDelayed(() -> {
                TVChannel curChannel = ChannelManager.getSelectChannel(mTvRadioType);
                if (curChannel == null) {
                    return;
                }

                //  Get audio track
                int iAudioTrack = Prefer.getSelectedAudioTrack(TVListActivity.this, curChannel.getName());
                if (mVlcPlayer != null && iAudioTrack != -1) {
                    mVlcPlayer.setAudioTrack(iAudioTrack);
                    Logp.d(TAG, curChannel.getName() + ", selectedAudioTrack: " + iAudioTrack);
                }

                //  get subtitle track
                int iSubtitle = Prefer.getSelectedSubtitleTrack(TVListActivity.this, curChannel.getName());
                if (mVlcPlayer != null && iSubtitle != -1) {
                    mVlcPlayer.setSubtitleTrack(iSubtitle);
                    Logp.e(TAG, curChannel.getName() + ", selectedSubtitleTrack: " + iSubtitle);
                }
            }, 5000);
        }

        @Override
        public void onMediaFinish() {
            Logp.e(TAG, "onMediaFinish ==============> ");

            if (mPlayerStarted && !mCatchUpMode) {
                mHandler.removeCallbacks(mRestartRunnable);
                mHandler.postDelayed(mRestartRunnable, 3000);
            }
        }

        @Override
        public void onBufferingStart() {
            Logp.d(TAG, "onBufferingStart ==============> ");
            mVideoSurface.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onBufferingFinish() {
            Logp.d(TAG, "onBufferingFinish ==============> ");
            mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
            dismissProgressDialog();
        }

        @Override
        public void onEncounterError() {
            Logp.e(TAG, "onEncounterError ==============> ");
            dismissProgressDialog();
            if (!restartPlayTV()) {
                mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
                showErrorActivity();
                mRestartCount = 0;
            }
        }

        @Override
        public void onLayoutChange(int width, int height, int visibleWidth, int visibleHeight, int videoSarNum, int videoSarDen) {
            Logp.d(TAG, "======================================");
            Logp.d(TAG, "Width : " + width + ", Height : " + height + ", Prev Width : " + mVideoWidth + ", Prev Height : " + mVideoHeight);
            Logp.d(TAG, "videoSarNum : " + videoSarNum + ", videoSarDen : " + videoSarDen + ", Prev videoSarNum : " + mVideoSarNum + ", Prev videoSarDen : " + mVideoSarDen);
            Logp.d(TAG, "======================================");

            mVideoVisibleHeight = visibleHeight;

            if (mVideoWidth != width ||
                    mVideoHeight != height ||
                    mVideoSarNum != videoSarNum ||
                    mVideoSarDen != videoSarDen) {
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = visibleWidth;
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

    //==============================================================================================
    //  Service Connector
    //==============================================================================================
    private ChannelService.onCallback mChannelCallback = new ChannelService.onCallback() {
        @Override
        public void onProgress(int percent) {
            if (mLineBar != null) {
                mLineBar.setVisibility(View.VISIBLE);
                mLineBar.setProgress(percent);
            }
        }

        @Override
        public void onComplete(int result) {
            Logp.d(TAG, "Download channel complete >> " + result);

            if (isFinishing()) {
                return;
            }

            if (result == 0) {
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_CHANNEL_DOWNLOAD_SUCCESS));
            } else {
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_CHANNEL_DOWNLOAD_FAIL, result, 0));
            }
        }
    };

    private Runnable mStartLogin = new Runnable() {
        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain(mLoginHandler, MSG_START_LOGIN));
        }
    };

    private LiveNetAsync.OnGenreListener mGenreListener = new LiveNetAsync.OnGenreListener() {
        @Override
        public void response(ArrayList<TVGenre> arrGenre) {
            if (isFinishing()) {
                return;
            }

            if (arrGenre != null) {
                Logp.d(TAG, "Genre --> Count : " + arrGenre.size());

                mLineBar.setVisibility(View.VISIBLE);
                mLineBar.setProgress(LOGIN_VALUE * 1);

                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_GET_GROUP_SUCCESS));
            } else {
                Logp.e(TAG, "Fail to get genre ");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_CHANNEL_DOWNLOAD_FAIL, 11, 0));
            }
        }
    };

    private LoginService.OnActionListener onPreInit = new LoginService.OnActionListener() {
        @Override
        public void response(boolean bResult) {
            if (isFinishing()) {
                return;
            }

            Logp.e(TAG, "Result => " + bResult);
            mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_CONNECTION_INIT));

        }
    };

    private LoginService.OnActionListener onConnectInit = new LoginService.OnActionListener() {
        @Override
        public void response(boolean bResult) {
            if (isFinishing()) {
                return;
            }

            if (bResult) {
                drawProgress(2);

                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_CONNECTION_INIT_SUCCESS));
            } else {
                Logp.e(TAG, "Connection init failed");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
            }
        }
    };

    private LoginService.OnActionListener onXpCom = new LoginService.OnActionListener() {
        @Override
        public void response(boolean bResult) {
            if (isFinishing()) {
                return;
            }

            if (bResult) {
                drawProgress(6);

                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XCOM_SUCCESS));
            } else {
                Logp.e(TAG, "Parsing xpcom failed");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 2, 0));
            }
        }
    };

    private LoginService.OnDataListener onXVersion = new LoginService.OnDataListener() {
        @Override
        public void response(boolean bResult, String version) {
            if (isFinishing()) {
                return;
            }

            if (bResult) {
                drawProgress(4);

                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_VERSION_SUCCESS));

                //  Check version found
                if ((version != null) && !version.isEmpty()) {
                    ServerManager.setVersionName(version);
                } else {
                    Logp.e(TAG, "Empty version information");
                }
            } else {
                Logp.e(TAG, "Parsing version failed");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 3, 0));
            }
        }
    };

    private LoginService.OnDataListener onOpenVpn = new LoginService.OnDataListener() {
        @Override
        public void response(boolean bResult, String openVpnUrl) {
            if (isFinishing()) {
                return;
            }

            if (bResult) {
                Logp.d(TAG, "Download success : open VPN file");
                mOpenVpnFile = openVpnUrl;

                // Credentials are inlined only when an auth type is set, both saved values are
                // non-empty, and the config asks for them. For example, a config line
                // "auth-user-pass" becomes an <auth-user-pass> block holding the user name and
                // password on their own lines. Only the first occurrence is replaced.
                if (Prefer.getOpenVPNAuthType(mContext) > 0) {
                    String userName = Prefer.getOpenVPNUserName(mContext);
                    String password = Prefer.getOpenVPNUserPass(mContext);

                    if (mOpenVpnFile.contains("auth-user-pass") && !userName.isEmpty() && !password.isEmpty()) {
                        String origin = "<auth-user-pass>";

                        origin += System.lineSeparator();
                        origin += userName; //  user name
                        origin += System.lineSeparator();
                        origin += password; //  password
                        origin += System.lineSeparator();
                        origin += "</auth-user-pass>";

                        //  Embed the credentials inline in the config
                        mOpenVpnFile = mOpenVpnFile.replaceFirst("auth-user-pass", origin);
                    }
                }

                try {
                    prepareStartProfile(9);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Logp.e(TAG, "Open VPN file download fail!");
                mOpenVpnFile = "";
                //  Retry login ==> Do not need to retry vpn
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_START_LOGIN));
            }
        }
    };

    private LoginService.OnCodeListener onHandShakeToken = new LoginService.OnCodeListener() {
        @Override
        public void response(int result) {
            if (isFinishing()) {
                return;
            }

            switch (result) {
                case 12:
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XCOM_SUCCESS));
                    break;
                case 13:
                    drawProgress(8);

                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_HAND_SHAKE_SUCCESS));
                    break;
                default:
                    Logp.e(TAG, "Handshake fail");
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 4, 0));
                    break;
            }
        }
    };

    private LoginService.OnCodeListener onProfileEnc = new LoginService.OnCodeListener() {
        @Override
        public void response(int result) {
            if (isFinishing()) {
                return;
            }

            switch (result) {
                case 14:
                    Logp.e(TAG, "Profile end fail");
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_PROFILE_ENC_FAIL));
                    break;
                case 15:
                    drawProgress(10);

                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_NEED_LOGIN, 13, 0));
                    break;
                case 26:
                    drawProgress(12);

                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_PROFILE_ENC_SUCCESS));
                    break;
            }
        }
    };

    private LoginService.OnCodeListener onProfileNormal = new LoginService.OnCodeListener() {
        @Override
        public void response(int result) {
            if (isFinishing()) {
                return;
            }

            switch (result) {
                case 15:
                    drawProgress(10);

                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_NEED_LOGIN, 14, 0));
                    break;
                case 26:
                    drawProgress(12);

                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_PROFILE_NORMAL_SUCCESS));
                    break;
                default:
                    Logp.e(TAG, "Profile normal fail");
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 6, 0));
                    break;
            }
        }
    };

    private LoginService.OnCodeListener onLogin = new LoginService.OnCodeListener() {
        @Override
        public void response(int value) {
            if (isFinishing()) {
                return;
            }

            switch (value) {
                case 14:
                    Logp.d(TAG, "Authentication success => STEP_GET_PROFILE_NORMAL");
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_PROFILE_ENC_FAIL));
                    break;
                case 13:
                    Logp.d(TAG, "Authentication success => STEP_GET_PROFILE_ENC");
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_HAND_SHAKE_SUCCESS));
                    break;
                default:
                    Logp.e(TAG, "Authentication fail");
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 7, 0));
                    break;
            }
        }
    };

    private LoginService.OnActionListener onModules = new LoginService.OnActionListener() {
        @Override
        public void response(boolean bResult) {
            if (isFinishing()) {
                return;
            }

            drawProgress(16);

            mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_GET_MODULES_SUCCESS));
        }
    };

    private LoginService.OnActionListener onAccountInfo = new LoginService.OnActionListener() {
        @Override
        public void response(boolean bResult) {
            Logp.d(TAG, "Login complete >> " + bResult);

            if (isFinishing()) {
                return;
            }

            drawProgress(18);
            mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_SUCCESS));
        }
    };

    private FileGetM3UAsync.onCallback onReceiveM3UFromFile = new FileGetM3UAsync.onCallback() {
        @Override
        public void onProgress(int percent) {
            if (isFinishing()) {
                return;
            }

            mLineBar.setVisibility(View.VISIBLE);
            mLineBar.setProgress(percent);
        }

        @Override
        public void onComplete(M3UPlayList mPlayList) {
            if (isFinishing()) {
                return;
            }

            if (mPlayList != null) {
                //  Send and handle
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_M3U_DOWNLOAD_SUCCESS, 0, 0, mPlayList));
            } else {
                Logp.e(TAG, "Connection init failed");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
            }
        }
    };

    private HttpGetM3UAsync.onCallback onReceiveM3U = new HttpGetM3UAsync.onCallback() {
        @Override
        public void onProgress(int percent) {
            if (isFinishing()) {
                return;
            }

            mLineBar.setVisibility(View.VISIBLE);
            mLineBar.setProgress(percent);
        }

        @Override
        public void onComplete(M3UPlayList mPlayList) {
            if (isFinishing()) {
                return;
            }

            if (mPlayList != null) {
                //  Send and handle
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_M3U_DOWNLOAD_SUCCESS, 0, 0, mPlayList));
            } else {
                Logp.e(TAG, "Connection init failed");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
            }
        }
    };

    private ApplyM3UAsync.onCallback onM3UChanAdded = new ApplyM3UAsync.onCallback() {
        @Override
        public void onProgress(int percent) {
            if (isFinishing()) {
                return;
            }

            mLineBar.setVisibility(View.VISIBLE);
            mLineBar.setProgress(percent);
        }

        @Override
        public void onComplete(int result) {
            if (isFinishing()) {
                return;
            }

            if (result == 1) {
                //  Send and handle
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_M3U_APPLY_SUCCESS, 0, 0, null));
            } else {
                Logp.e(TAG, "Connection init failed");
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logp.d(TAG, "=========================> 2");

            mService = IOpenVPNAPIService.Stub.asInterface(service);
            Logp.d(TAG, "=========================> 3");

            try {
                Intent intent = mService.prepare(getPackageName());
                if (intent != null) {
                    Logp.w(TAG, "=========================> startActivityForResult ");
                    //  Prepare to establish a VPN connection
                    startActivityForResult(intent, 7);
                } else {
                    Logp.w(TAG, "=========================> onActivityResult ");
                    //  Established connection
                    onActivityResult(7, RESULT_OK, null);
                }

                mVpnStatus = Define.VpnStatus.SVC_CONNECTED;
                mLoginHandler.post(mVpnStartRunnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
            mVpnStatus = Define.VpnStatus.SVC_DISCONNECTED;
            Logp.w(TAG, "Service Disconnected : ");
        }
    };

    private IOpenVPNStatusCallback mCallback = new IOpenVPNStatusCallback.Stub() {
        @Override
        public void newStatus(String uuid, String state, String message, String level) throws RemoteException {
            Logp.w(TAG, "=======> " + uuid + "|" + state + "|" + message);

            if (state.contains("CONNECTED") && message.contains("SUCCESS")) {
                mVpnStatus = Define.VpnStatus.VPN_CONNECTED;

                int osVersion = Build.VERSION.SDK_INT;
                Logp.e(TAG, "SDK : " + osVersion + ", Network Interface : " + Utils.getNetInterface());

                if (Utils.isInternetConnect(mContext)) {
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_START_LOGIN));
                }
            } else if (state.contains("NOPROCESS") && message.contains("No process running")) {
                mVpnStatus = Define.VpnStatus.VPN_DISCONNECTED;
            }
        }
    };

    private ChannelService.onCallback mRadioChDownloadCallback = new ChannelService.onCallback() {
        @Override
        public void onProgress(final int nPercent) {
            if (isFinishing()) {
                return;
            }

            Logp.i(TAG, " Percent : " + nPercent);
        }

        @Override
        public void onComplete(final int errorNo) {
            if (isFinishing()) {
                return;
            }
            if (errorNo == 0) {
                Logp.i(TAG, "Finished to load channel list !");

                //  Update radio group
                ArrayList<TVChannel> tempRadios = ChannelManager.getLiveChannels(1);
                if (tempRadios.size() > 0) {
                    ServerManager.setSupportRadio(true);
                    Logp.e(TAG, "Found Radio service - channel : " + tempRadios.size());
                    if (ChannelManager.getLiveGroups(1).size() == 0) {
                        ChannelManager.createRadioGroup();
                        ArrayList<?> groups = ChannelManager.getLiveGroups(1);
                        Logp.e(TAG, "Create Radio group => " + groups.size());
                    }
                }
            } else {
                Logp.e(TAG, "No radio service found - error code : " + errorNo);
            }
            dismissProgressDialog();
        }
    };

    //==============================================================================================
    //  Service
    //==============================================================================================
    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context before anything else, so every resource this activity loads goes
        // through LocaleWrapper's context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The WebView provider check runs before any layout or cookie access.
        // initValues reads the player type before initView resolves the portal and initPage builds
        // the pages. Login starts last. With OpenVPN enabled, login waits until the VPN reports
        // connected or its config download fails.
        super.onCreate(savedInstanceState);
        mContext = this;
        checkWebView();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.color.black_opacity_thirty);
        setContentView(R.layout.activity_tv_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPlayerLayout = findViewById(R.id.player_layout);
        Logp.d(TAG, " ==============> ");
        Intent intent = getIntent();

        // Intent extras override the saved portal. An extra that is absent keeps the field's
        // default, and initView then falls back to PortalManager.
        if (intent.hasExtra("type")) {
            mPortalType = intent.getIntExtra("type", -1);
        }
        if (intent.hasExtra("portal")) {
            mPortalNo = intent.getIntExtra("portal", 1);
        }
        if (intent.hasExtra("fromSetup")) {
            mFromSetup = intent.getBooleanExtra("fromSetup", false);
        }

        Logp.d(TAG, "type ==============> " + mPortalType);
        Logp.d(TAG, "portal ==============> " + mPortalNo);
        Logp.d(TAG, "fromSetup ==============> " + mFromSetup);

        ServerManager.setupDP(this);
        initValues();
        initView();
        initPage();

        //  Register intent filter
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // Receives screen on and off, system dialog close and date change for mBroadcastReceiver.
        registerReceiver(mBroadcastReceiver, filter, null, null);
        // Starts the network callback that refreshes the info bar and restarts playback after a
        // connection comes back.
        register();

        //  Get OpenVPN setting
        if (Prefer.getOpenVPNStatus(mContext)) {
            Logp.w(TAG, "startVpnService");
            startVpnService();
        } else {
            startLogin();
        }
    }

    /**
     * Called when a login path finishes, from MSG_CHANNEL_DOWNLOAD_SUCCESS or
     * MSG_M3U_APPLY_SUCCESS. It swaps the preloader for the player, marks favourites, starts the
     * EPG and watchdog services, and queues the radio download. Last, it sets bServiceReady and
     * runs resumeService to attach the player and resume the visible page.
     */
    private void initService() {
        //  Hide preloader and show player
        mLoginLayout.setVisibility(View.GONE);

        //  Create Player
        initPlayer();

        //  Load vod data
        if (XtreamService.getInstance().isLoggedIn()) {
            // For Xtream, every live channel whose id matches a stored favourite's channel id is
            // flagged. The inner break stops at the first match, so duplicate favourites change
            // nothing.
            DbManager.initVodDB(getApplicationContext());
            //  set fav
            ArrayList<FavData> arrFavs = DbManager.getAllFavoriteData();
            ArrayList<TVChannel> arrChannels = ChannelManager.getLiveChannels(mTvRadioType);
            for (TVChannel item1 : arrChannels) {
                for (FavData item2 : arrFavs) {
                    if (item1.getId().equals(item2.getChanId())) {
                        item1.setFav(true);
                        break;
                    }
                }
            }
        }

        // The EPG time offset is read before old EPG data is cleared and the EPG service starts
        // again with the new portal.
        Dates.readEpgTimeOffset(this);
        EpgManager.clearEPGData();

        // The EPG service needs a live server, from either the MAG or the Xtream login.
        if (ServerManager.isServerConnected() || XtreamService.getInstance().isLoggedIn()) {
            ServerManager.startEpgService(this);
        }

        ServerManager.startWatchdog(this);
        WatchDogService.setOnPanelMsgListener(this);

        //  Load series category
        if (PortalManager.getInstance(mContext).getActivePortalType() == 0) {
            // Series categories are requested only for portal type 0.
            LiveNetAsync.getInstance().getSeriesCategory(this);
        }

        //  Download radio channel if it is not the test m3u channels
        if (ServerManager.getPortalUrl() != null) {
            // A portal URL under local emulated storage is a playlist file, so no radio list is
            // downloaded for it.
            if (!ServerManager.getPortalUrl().contains("/storage/emulated/")) {
                ChannelService.getInstance().downloadChannelList(this, 1, "*", mRadioChDownloadCallback);
            }
        }

        //  Resume the player
        bServiceReady = true;
        resumeService();
    }

    private void resumeService() {
        // A new TimerTask is built on each resume because java.util.Timer refuses to schedule a
        // task that was already scheduled or cancelled. The task runs on the timer thread and
        // posts every UI or player change to mHandler.
        mTask = new TimerTask() {
            public void run() {
                if (isRecording()) {
                    long availableSize = FileManager.getInternalAvailableSize(mStorageList[0]);
                    Logp.d(TAG, "<0> Available disk space => " + availableSize);

                    // Falling below the free-space floor stops recording. If it really stopped,
                    // the main page's record indicator is cleared, and a zero reading is logged
                    // separately as no free memory.
                    if (availableSize < MIN_FREE_SIZE) {
                        mHandler.post(() -> {
                            stopRecord();
                            if (!isRecording()) {
                                if (getCurrentPage() == PAGE_MAIN) {
                                    mPageMain.changeRecordStatus(false);
                                }

                                if (availableSize == 0) {
                                    Logp.e(TAG, "Stop Recording : Not enough free memory");
                                } else {
                                    Logp.e(TAG, "Recording has been saved : It is DANGEROUS to remove the usb storage while recording.");
                                }
                            }
                        });
                    }

                    long curUnixTime = System.currentTimeMillis() / 1000;
                    Logp.d("RECORD_DEBUG", "curUnixTime = " + curUnixTime + ", stopTime = " + mRecordStopUnixTime);
                    // Stops a recording that has reached its end time. For a 30-minute recording
                    // started at t, the stop time is t + 1800 s, and the first tick at or after it
                    // posts stopRecord.
                    if (curUnixTime >= mRecordStopUnixTime) {
                        Logp.d("RECORD_DEBUG", "---- Stop Record...");
                        mHandler.post(() -> stopRecord());
                    }
                }
            }
        };

        // In catch-up mode pauseService left the player attached, so it is not attached again or
        // the page resumed here.
        if (!mCatchUpMode) {
            attachView();

            //  Notify pages
            switch (getCurrentPage()) {
                case PAGE_MAIN:
                    mPageMain.onResume();
                    break;
                case PAGE_HOME:
                    mPageHome.onResume(PAGE_MAIN);
                    break;
                case PAGE_EPG:
                    mPageEpg.onResume();
                    break;
            }
        }

        //  Timer
        mTimer = new Timer(true);
        mTimer.schedule(mTask, 0, 1000);
    }

    private void pauseService() {
        // Both the timer and its task are cancelled and set to null, so resumeService always
        // starts from fresh objects.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        // A recording cannot outlive the pause, because the player is stopped right after.
        if (isRecording()) {
            stopRecord();
        }

        // Outside catch-up, playback is stopped and the views detached before the visible page is
        // told to pause.
        if (!mCatchUpMode) {
            stopPlayer();
            detachView(false);

            //  Notify pages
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
        }
        // Clearing catch-up here means the next pause and resume cycle tears down and rebuilds
        // normally.
        mCatchUpMode = false;
    }

    /**
     * Runs on the main looper, driven by LoginHandler, and each case starts the next asynchronous
     * step. arg1 carries the error code for the failure cases and obj carries the playlist for the
     * M3U case.
     */
    private void handleMessage(Message msg) {
        int arg1 = msg.arg1;
        Object obj = msg.obj;

        if (isDestroyed) {
            Logp.v(TAG, "activity destroyed. no send message.");
            return;
        }
        Logp.d(TAG, "Handle message => " + msg.what);

        switch (msg.what) {
            case MSG_LOGIN_SUCCESS: {
                //  Stop login service
                LoginService.getInstance().cancel();
                //  Set active portal
                PortalManager.getInstance(mContext).setActivePortalType(mPortalType);
                PortalManager.getInstance(mContext).setActivePortal(mPortalType, mPortalNo);

                //  DB Manager - Set type/index
                DbManager.setServerType(mPortalType);
                DbManager.setServerIndex(mPortalNo);

                Logp.d(TAG, "login success ==> active portal : " + mPortalNo);

                int expireDay = Utils.getDue(Prefer.getExpireDateExt(mContext, 0, mPortalNo));
                if (expireDay > 0 && expireDay <= 3) {
                    mExpireMessage.setText(getString(R.string.expire_error_msg, expireDay));
                    mExpireMessage.setVisibility(View.VISIBLE);
                }

                //  Initiate db for favorite and channel lock
                DbManager.initFavoriteDB(getApplicationContext());
                DbManager.initChLockDB(getApplicationContext());

                LiveNetAsync.getInstance().getGenre(this, mGenreListener);
            }
            break;
            case MSG_GET_GROUP_SUCCESS: {
                //  Download and parsing channel
                ChannelService.getInstance().downloadChannelList(this, mTvRadioType, "*", mChannelCallback);
            }
            break;
            case MSG_CHANNEL_DOWNLOAD_SUCCESS: {
                //  Cancel and release
                ChannelService.getInstance().cancel();
                LoginService.getInstance().setLoginCompleted(true);
                initService();
            }
            break;
            case MSG_NO_ACTIVE_SERVER: {
                Logp.d(TAG, "There is no active server : " + mPortalNo);

                //  Show setting layout
                ServerManager.stopWatchdog(this);
                ServerManager.stopEpgService(this);

                if (!mFromSetup) {
                    ServerManager.goSetting(this);
                }
                finish();
            }
            break;
            case MSG_LOGIN_FAIL: {
                // The preloader controls are hidden before the dialog, and no dialog is shown once
                // the activity is finishing.
                mLineBar.setVisibility(View.INVISIBLE);
                mUpgradeTitle.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                if (!isFinishing()) {
                    showAuthMsgBox(arg1);
                }
            }
            break;
            case MSG_CHANNEL_DOWNLOAD_FAIL: {
                // Same as the login failure, but shows the download error dialog for arg1.
                mLineBar.setVisibility(View.INVISIBLE);
                mUpgradeTitle.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                if (!isFinishing()) {
                    showDownloadErrorMsgBox(arg1);
                }
            }
            break;

            //  MAG
            case MSG_VERSION_SUCCESS: {
                // MAG steps run in this order: connectInit, parsingXVersion, parsingXpcom,
                // handShakeToken, getProfileEnc (or getProfileNormal), getModules, getAccountInfo.
                LoginService.getInstance().parsingXpcom(this, mPortalType, mPortalNo, onXpCom);
            }
            break;
            case MSG_CONNECTION_INIT_SUCCESS: {
                LoginService.getInstance().parsingXVersion(this, onXVersion);
            }
            break;
            case MSG_XCOM_SUCCESS: {
                LoginService.getInstance().handShakeToken(this, mPortalType, mPortalNo, onHandShakeToken);
            }
            break;
            case MSG_HAND_SHAKE_SUCCESS: {
                LoginService.getInstance().getProfileEnc(this, onProfileEnc);
            }
            break;
            case MSG_PROFILE_ENC_SUCCESS: {
                LoginService.getInstance().getModules(this, onModules);
            }
            break;
            case MSG_PROFILE_ENC_FAIL: {
                LoginService.getInstance().getProfileNormal(this, onProfileNormal);
            }
            break;
            case MSG_PROFILE_NORMAL_SUCCESS: {
                LoginService.getInstance().getModules(this, onModules);
            }
            break;
            case MSG_GET_MODULES_SUCCESS: {
                LoginService.getInstance().getAccountInfo(this, mPortalNo, onAccountInfo);
            }
            break;
            case MSG_NEED_LOGIN: {
                //  Get the account here
                String userName = PortalManager.getInstance(mContext).getPortalUsername(mPortalType, mPortalNo);
                String userPassword = PortalManager.getInstance(mContext).getPortalPassword(mPortalType, mPortalNo);

                if (userName.length() > 0 && userPassword.length() > 0) {
                    LoginService.getInstance().login(this, arg1, mPortalType, mPortalNo, onLogin);
                } else {
                    mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 8, 0));
                }
            }
            break;
            case MSG_START_LOGIN: {
                Logp.showToast(mContext, "startLogin : " + mVpnStatus);
                // startLogin runs at most once per activity instance, because bStartLogin is never
                // reset. Later requests only show the "already started" toast.
                startLogin();
            }
            break;
            case MSG_M3U_DOWNLOAD_SUCCESS: {
                //  Reset data
                LoginService.getInstance().cancel();
                LoginService.getInstance().initStalkerConfig();

                PortalManager.getInstance(mContext).setActivePortalType(mPortalType);
                PortalManager.getInstance(mContext).setActivePortal(mPortalType, mPortalNo);

                //  DB Manager - Set type/index
                DbManager.setServerType(mPortalType);
                DbManager.setServerIndex(mPortalNo);

                //  Initiate db for favorite
                DbManager.initFavoriteDB(getApplicationContext());
                DbManager.initChLockDB(getApplicationContext());
                // Adding channels runs on a background executor, and onM3UChanAdded reports back
                // with MSG_M3U_APPLY_SUCCESS.
                applyM3UChannels((M3UPlayList) obj);
            }
            break;
            case MSG_M3U_APPLY_SUCCESS: {
                // M3U end point. Unlike the channel-download end it does not cancel
                // ChannelService, because the M3U path never used it.
                LoginService.getInstance().setLoginCompleted(true);
                initService();
            }
            break;

            //  Xtream
            case MSG_XTREAM_LOGIN_SUCCESS: {
                // First Xtream step after login: live categories, then 40 percent. Any failure in
                // the first four Xtream steps shows login failure code 1.
                XtreamService.getInstance().fetchLiveCategory(this, new XtreamService.XtreamResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        drawProgress(40);
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_LIVE_CATEGORY_SUCCESS));
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
                    }
                });
            }
            break;
            case MSG_XTREAM_LIVE_CATEGORY_SUCCESS: {
                // Live channels, then 50 percent.
                XtreamService.getInstance().fetchLiveChannels(this, new XtreamService.XtreamResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        drawProgress(50);
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_LIVE_CHANNEL_SUCCESS));
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
                    }
                });
            }
            break;
            case MSG_XTREAM_LIVE_CHANNEL_SUCCESS: {
                // Movie categories, then 60 percent.
                XtreamService.getInstance().fetchMovieCategory(this, new XtreamService.XtreamResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        drawProgress(60);
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_MOVIE_CATEGORY_SUCCESS));
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
                    }
                });
            }
            break;
            case MSG_XTREAM_MOVIE_CATEGORY_SUCCESS: {
                // Movie items, then 70 percent.
                XtreamService.getInstance().fetchMovieChannels(this, new XtreamService.XtreamResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        drawProgress(70);
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_MOVIE_CHANNEL_SUCCESS));
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_LOGIN_FAIL, 1, 0));
                    }
                });
            }
            break;
            case MSG_XTREAM_MOVIE_CHANNEL_SUCCESS: {
                // Series are optional. If the category request fails, the flow jumps straight to
                // the final step and skips the series items; on success it draws 80 percent and
                // fetches the items.
                XtreamService.getInstance().fetchSeriesCategory(this, new XtreamService.XtreamResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        drawProgress(80);
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_DOWNLOAD_SUCCESS));
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_SERIES_SUCCESS));
                    }
                });
            }
            break;
            case MSG_XTREAM_DOWNLOAD_SUCCESS: {
                // Either outcome of the series item request leads to the final step, so series
                // never block the login.
                XtreamService.getInstance().fetchSeriesChannels(this, new XtreamService.XtreamResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        drawProgress(90);
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_SERIES_SUCCESS));
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_SERIES_SUCCESS));
                    }
                });
            }
            break;
            case MSG_XTREAM_SERIES_SUCCESS: {
                //  Reset data
                LoginService.getInstance().cancel();
                LoginService.getInstance().initStalkerConfig();

                PortalManager.getInstance(mContext).setActivePortalType(mPortalType);
                PortalManager.getInstance(mContext).setActivePortal(mPortalType, mPortalNo);

                //  DB Manager - Set type/index
                DbManager.setServerType(mPortalType);
                DbManager.setServerIndex(mPortalNo);

                Logp.d(TAG, "login success ==> active portal : " + mPortalNo);

                //  Initiate db for favorite
                DbManager.initFavoriteDB(getApplicationContext());
                DbManager.initChLockDB(getApplicationContext());

                drawProgress(95);
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_FAVORITE_SUCCESS));
            }
            break;
            case MSG_XTREAM_FAVORITE_SUCCESS: {
                drawProgress(100);
                // Hands off to MSG_CHANNEL_DOWNLOAD_SUCCESS, which builds the player through
                // initService.
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_CHANNEL_DOWNLOAD_SUCCESS));
            }
            break;
        }
    }

    //==============================================================================================
    //  Alert Info
    //==============================================================================================
    private void showAuthMsgBox(int arg1) {
        Context ctx = mContext;
        String title = ctx.getString(R.string.note);
        int strId;
        switch (arg1) {
            case 1:
                strId = R.string.internet_unavailable;
                break;
            case 7:
                strId = R.string.internet_unavailable_xtc_mismatch;
                break;
            case 8:
                strId = R.string.login_required;
                break;
            default:
                strId = R.string.account_invalid;
                break;
        }

        if (arg1 == 10) {
            Logp.d(TAG, "Cancel login...");

            ServerManager.stopWatchdog(this);
            ServerManager.stopEpgService(this);

            //  Show setting layout
            if (!mFromSetup) {
                ServerManager.goSetting(this);
            }
            finish();
        } else {
            final String msg = ctx.getString(strId);
            final String errCode = ctx.getString(R.string.error_code, arg1);
            final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.error_msg_dialog, findViewById(R.id.layout_root));

            TextView tvTitle = layout.findViewById(R.id.title);
            tvTitle.setText(title);
            TextView tvMsg = layout.findViewById(R.id.message);
            // Below the message, after a blank line, comes the error code, so users can report the
            // exact failing step.
            tvMsg.setText(msg + "\n\n" + errCode);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);

            AlertDialog alertDialog = builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int id) {
                    ServerManager.stopWatchdog(TVListActivity.this);
                    ServerManager.stopEpgService(TVListActivity.this);

                    ServerManager.goSetting(TVListActivity.this);
                    finish();
                }
            }).setCancelable(false).create();

            //  Show dialog and set focus
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Forces key focus onto OK after the dialog shows, so a remote's centre key
                    // can close it.
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setFocusable(true);
                    b.setFocusableInTouchMode(true);
                    b.requestFocus();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Download error codes: 11 is a genre failure, and anything else shows "invalid account". Code
     * 16 closes quietly, like login code 10.
     */
    private void showDownloadErrorMsgBox(int arg1) {
        Context ctx = mContext;
        String title = ctx.getString(R.string.note);

        int strId;
        switch (arg1) {
            case 11:
                strId = R.string.fail_to_receive_group;
                break;
            default:
                strId = R.string.account_invalid;
                break;
        }

        if (arg1 == 16) {
            Logp.d(TAG, "Cancel download...");

            ServerManager.stopWatchdog(this);
            ServerManager.stopEpgService(this);

            if (!mFromSetup) {
                ServerManager.goSetting(this);
            }
            finish();
        } else {
            final String msg = ctx.getString(strId);
            final String errCode = ctx.getString(R.string.error_code, arg1);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg + "\n\n" + errCode)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ServerManager.stopWatchdog(TVListActivity.this);
                            ServerManager.stopEpgService(TVListActivity.this);

                            ServerManager.goSetting(TVListActivity.this);
                            finish();
                        }
                    }).setCancelable(false);
            builder.show();
        }
    }

    //==============================================================================================
    //  Utility Method
    //==============================================================================================
    private void drawProgress(int current) {
        // The step number becomes a percentage through multiply. With multiply at 1,
        // drawProgress(18) sets the bar to 18.
        int curPercent = current * multiply;

        //  Progress bar
        mLineBar.setVisibility(View.VISIBLE);
        mLineBar.setProgress(curPercent);
    }

    //==============================================================================================
    //  OpenVPN Method
    //==============================================================================================

    private void startLogin() {
        // Runs once per activity. It clears all channel, VOD and cookie state, then picks the
        // login path. With saved credentials, Xtream is tried first, and MAG is the fallback when
        // Xtream fails. Without credentials, type 1 loads an M3U playlist and type 0 starts MAG;
        // other types start no request.
        if (bStartLogin) {
            Logp.showToast(mContext, "Login already started !!");
            Logp.e(TAG, "Login already started !!");
            return;
        }
        bStartLogin = true;
        PortalManager manager = PortalManager.getInstance(this);
        String url;

        //  Remember portal
        manager.setConnectingPortal(mPortalType, mPortalNo);

        Logp.i(TAG, "[Portal No] ======================= " + mPortalNo);

        //  Load active portal info
        if (mPortalNo > 0) {
            url = manager.getPortalUrl(mPortalType, mPortalNo);

            Logp.d(TAG, "Portal Type : " + mPortalType + ", Portal No : " + mPortalNo + ", URL : " + url);
            // A URL of 7 characters or fewer is treated as no server at all.
            if (url.length() > 7) {
                //  Remove the cookie every time you connect
                CookieManager.getInstance().removeAllCookies(null);

                ServerManager.clearVariable();
                ServerManager.init();

                //  Clear
                ChannelManager.clearLiveGroups();
                ChannelManager.clearLiveChannel(0);
                ChannelManager.clearLiveChannel(1);

                ChannelManager.clearVodGroup(1);
                ChannelManager.clearVodGroup(2);

                ChannelManager.clearVodContents(1);
                ChannelManager.clearVodContents(2);

                //  Xtream
                XtreamService.getInstance().logout();

                String username = manager.getPortalUsername(mPortalType, mPortalNo);
                String password = manager.getPortalPassword(mPortalType, mPortalNo);
                String serverApi = manager.getPortalEpgUrl(mPortalType, mPortalNo);

                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    // Created on the calling main thread, so progress reports from XtreamService
                    // are drawn through this thread's looper whichever thread reports them.
                    final Handler handler = new Handler();

                    drawProgress(10);

                    //  Reset the flag
                    LoginService.getInstance().setLoginCompleted(false);

                    //  Xtream
                    XtreamService.XtreamResponse response = new XtreamService.XtreamResponse() {
                        @Override
                        public void onSuccess(Object data) {
                            XtreamService.UserInfo userInfo = (XtreamService.UserInfo) data;
                            manager.setExpireDate(mPortalType, mPortalNo, userInfo.getExpDate());

                            //  Check expire
                            int expireDay = Utils.getDue(Prefer.getExpireDateExt(mContext, 0, mPortalNo));
                            if (expireDay > 0 && expireDay <= 3) {
                                mExpireMessage.setText(getString(R.string.expire_error_msg, expireDay));
                                mExpireMessage.setVisibility(View.VISIBLE);
                            }

                            //  Initialize the server
                            ServerManager.setPortalUrl(url);
                            ServerManager.setForceChLink("0");

                            //  Download channels
                            mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_XTREAM_LOGIN_SUCCESS));
                        }

                        @Override
                        public void onFailure(String msg) {
                            //  Fail - retry with mag; a refused account's user info must not mark the session Xtream
                            XtreamService.getInstance().logout();
                            LoginService.getInstance().connectInit(mContext, url, onConnectInit);
                        }
                    };

                    XtreamService.XtreamProgress progress = percent -> handler.post(() -> {
                        drawProgress(percent);
                    });
                    XtreamService.getInstance().login(this, url, username, password, serverApi, response, progress);
                } else {
                    if (mPortalType == 1) {
                        //  M3U portal
                        ServerManager.setPortalUrl(url);
                        ServerManager.setForceChLink("0");

                        Logp.i(TAG, "getActivePortal : No = " + mPortalNo + ", Url = " + url);
                        // A storage path is read as a local file. Anything else is fetched over
                        // HTTP, and both report through the same kind of callback.
                        if (Utils.isStoragePath(url)) {
                            LoginService.getInstance().getM3UChannelsFromFile(url, onReceiveM3UFromFile);
                        } else {
                            LoginService.getInstance().getM3UChannels(url, onReceiveM3U);
                        }
                    } else if (mPortalType == 0) {
                        //  MAG portal
                        LoginService.getInstance().connectInit(this, url, onConnectInit);
                    }
                }
            } else {
                // Both no-server cases end in MSG_NO_ACTIVE_SERVER, which closes the activity.
                mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_NO_ACTIVE_SERVER));
            }
        } else {
            mLoginHandler.sendMessage(Message.obtain(mLoginHandler, MSG_NO_ACTIVE_SERVER));
        }
    }

    private void applyM3UChannels(M3UPlayList mPlayList) {
        // Runs on the shared thread pool rather than AsyncTask's serial default, so it does not
        // wait behind other queued tasks.
        final ApplyM3UAsync downloader = new ApplyM3UAsync(mPlayList, onM3UChanAdded);
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds to the OpenVPN app's API service by action name and package. BIND_AUTO_CREATE starts
     * that service if needed. Returns true when a new binding was requested. If already bound, it
     * only asks for the config again and returns false.
     */
    public boolean startVpnService() {
        if (mVpnIntent == null) {
            mVpnIntent = new Intent(IOpenVPNAPIService.class.getName());
            mVpnIntent.setPackage("de.blinkt.openvpn");

            Logp.w(TAG, "BindService : ");
            mContext.bindService(mVpnIntent, mConnection, Context.BIND_AUTO_CREATE);

            return true;
        } else {
            Logp.e(TAG, "BindService : already started !");
            mLoginHandler.post(mVpnStartRunnable);
        }
        return false;
    }

    public void stopVpnService() {
        // unbindService does not call onServiceDisconnected, so the bound flag and status are
        // reset here.
        if (mVpnIntent != null) {
            Logp.w(TAG, "UnbindService : ");
            mContext.unbindService(mConnection);

            mVpnIntent = null;
            mVpnStatus = Define.VpnStatus.SVC_DISCONNECTED;
        }
    }

    /**
     * prepareVPNService returns an Intent when the system's VPN consent is still needed; the
     * user's answer then arrives in onActivityResult. A null Intent means consent is already
     * given, so the same request code is handled at once.
     */
    private void prepareStartProfile(int requestCode) throws RemoteException {
        Logp.w("prepareStartProfile", "requestCode : " + requestCode);

        if (mService != null) {
            Logp.w(TAG, "Service is not null !");
            Intent intent = mService.prepareVPNService();
            if (intent == null) {
                Logp.w(TAG, "=========================> onActivityResult ");
                //  Established connection
                onActivityResult(requestCode, RESULT_OK, null);
            } else {
                Logp.w(TAG, "=========================> startActivityForResult ");
                //  Prepare to establish a VPN connection
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Remembers the first profile's UUID for request code 3. With no profiles, mStartUUID keeps
     * its old value. The list text built here is not shown anywhere.
     */
    protected void listVPNs() {
        try {
            if (mService == null) {
                Logp.d(TAG, "Service is NULL ");
            }
            List<APIVpnProfile> profiles = mService.getProfiles();
            String msg = "List:";

            for (APIVpnProfile pr : profiles.subList(0, Math.min(5, profiles.size()))) {
                msg += pr.mName + ":" + pr.mUUID + "\n";
            }

            if (profiles.size() > 5) {
                msg += "\n And some profiles....";
            }

            if (profiles.size() > 0) {
                mStartUUID = profiles.get(0).mUUID;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private String mStartUUID = null;

    /**
     * Uses the downloaded config, or the bundled test.conf when none was downloaded; a missing
     * asset ends the call quietly. addNew adds a profile and starts it by UUID; otherwise the
     * config text starts directly. For example, request 9 gives addNew and moreOptions both true,
     * so the profile is named "Profile from remote App".
     */
    private void startEmbeddedProfile(boolean addNew, boolean moreOptions, boolean mShowAdvancedDialog) {
        try {
            // Try to read customized openvpn file
            if (mOpenVpnFile.isEmpty()) {
                Logp.e(TAG, "OpenVPN file is empty");
                final InputStream conf;

                try {
                    conf = mContext.getAssets().open("test.conf");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Logp.e(TAG, "Read test.conf !");

                BufferedReader br;
                br = new BufferedReader(new InputStreamReader(conf));
                StringBuilder config = new StringBuilder();
                String line;

                // Lines are joined with "\n" whatever line ending the asset uses.
                while (true) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    config.append(line).append("\n");
                }
                br.close();
                conf.close();

                mOpenVpnFile = config.toString();
            }

            if (addNew) {
                Logp.d(TAG, "Add New VPN profile !");
                String name = "Non editable profile";
                if (moreOptions) {
                    name = "Profile from remote App";
                }

                APIVpnProfile profile = mService.addNewVPNProfile(name, moreOptions, mOpenVpnFile);
                mService.startProfile(profile.mUUID);
            } else {
                Logp.d(TAG, "Start VPN >>>>>>>>>>>>>> ");
                mService.startVPN(mOpenVpnFile);
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public void stopEmbeddedProfile() {
        // Only a bound service can disconnect, so nothing is posted when no binding exists.
        if (mVpnIntent != null) {
            mLoginHandler.post(mVpnStopRunnable);
        }
    }

    private void prepareStopProfile() throws RemoteException {
        Logp.w(TAG, ">>> Stop Profile !! ");
        // A SecurityException from the disconnect call is caught so shutdown carries on.
        try {
            if (mService != null) {
                mService.disconnect();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveMsg(PanelMsg msg) {
        Logp.e(TAG, "msg ====> " + msg.getMsg());

        switch (getCurrentPage()) {
            case PAGE_MAIN:
                if (mPageMain != null) {
                    mPageMain.onReceiveMsg(msg);
                }
                break;
            case PAGE_HOME:
                if (mPageHome != null) {
                    mPageHome.onReceiveMsg(msg);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logp.d(TAG, "======================= ");
        //  Check for restart
        if (intent.hasExtra("intent_flag") && intent.getStringExtra("intent_flag").equals("restart")) {
            mPageMain.setRestart(true);
            mPageHome.setRestart(true);
            mPageEpg.setRestart(true);
        }

        //  Notify pages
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
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        Logp.msg(TAG);

        mPause = true;
        if (bServiceReady) {
            pauseService();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logp.msg(TAG);

        Logp.v(TAG, "======== init timer =========");
        if (mPause) {
            mPause = false;
        }

        if (bServiceReady) {
            resumeService();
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

        isDestroyed = true;

        if (Prefer.getOpenVPNStatus(mContext)) {
            stopEmbeddedProfile();
        }
        if (mService != null) {
            try {
                mService.unregisterStatusCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        stopVpnService();

        if (isRecording()) {
            stopRecord();
            Logp.e(TAG, "onDestroy");
        }

        dismissProgressDialog();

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
        unRegister();
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logp.e(TAG, "손가락 눌림");
                Logp.e(TAG, "눌린 위치 : " + event.getX() + " " + event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                Logp.e(TAG, "손가락 움직임");
                break;
            case MotionEvent.ACTION_UP:
                Logp.e(TAG, "손가락 뗌");
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        switch (action) {
            case KeyEvent.ACTION_UP:
            case KeyEvent.ACTION_DOWN:
                break;
            case KeyEvent.ACTION_MULTIPLE:
            default:
                return super.dispatchKeyEvent(event);
        }

        // While login runs, BACK cancels it: login and channel services stop, the services are
        // halted and settings open unless launched from setup. The isFinishing check makes the
        // key-up after the key-down do nothing more.
        if (!bServiceReady) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isFinishing()) {
                    Logp.showToast(mContext, "Cancel!");

                    //  Send cancel to Login service
                    LoginService.getInstance().cancel();
                    LoginService.getInstance().initStalkerConfig();
                    ChannelService.getInstance().cancel();

                    //  Quit player
                    ServerManager.stopWatchdog(this);
                    ServerManager.stopEpgService(this);

                    if (!mFromSetup) {
                        ServerManager.goSetting(this);
                    }
                    finish();
                }
            }
            return super.dispatchKeyEvent(event);
        }

        switch (getCurrentPage()) {
            case PAGE_MAIN:
                // Key-ups on the main page are consumed, except for the listed navigation and
                // channel keys, which reach the page on both edges. For example, ENTER's key-up
                // ends here, while DPAD_UP's key-up goes on.
                if (action != KeyEvent.ACTION_DOWN
                        && keyCode != KeyEvent.KEYCODE_DPAD_UP
                        && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                        && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                        && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                        && keyCode != KeyEvent.KEYCODE_PAGE_UP
                        && keyCode != KeyEvent.KEYCODE_PAGE_DOWN
                        && keyCode != KeyEvent.KEYCODE_CHANNEL_UP
                        && keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN
                ) {
                    return true;
                }

                // The record key, and every key during a recording, may first be taken by the
                // stop-recording check.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD || isRecording()) {
                    if (checkExitRecord(event, PAGE_MAIN)) {
                        return true;
                    }
                }

                // During a restart, keys are reported as unhandled and are not passed on.
                if (isRestarting()) {
                    return false;
                }

                // The green key (or F6) restarts playback at once unless in catch-up mode.
                if ((keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_F6) && !mCatchUpMode) {
                    mHandler.removeCallbacks(mRestartRunnable);
                    mHandler.post(mRestartRunnable);
                    return true;
                }

                if (mPageMain.dispatchKeyEvent(event)) {
                    return true;
                }
                break;
            case PAGE_HOME:
                // The home page only ever sees key-downs.
                if (action != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                if (isRecording() && checkExitRecord(event, PAGE_HOME)) {
                    return true;
                }

                if (mPageHome.dispatchKeyEvent(event)) {
                    return true;
                }
                break;
            case PAGE_EPG:
                // The EPG page gets both key edges, after the recording check.
                if (isRecording()) {
                    if (checkExitRecord(event, PAGE_EPG)) {
                        return true;
                    }
                }

                if (mPageEpg.dispatchKeyEvent(event)) {
                    return true;
                }
                break;
        }

        // Unhandled BACK and left/right are consumed so the default BACK handling cannot finish
        // the activity.
        if( keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces any open dialog so only one shows at a time. It is never shown on the EPG page.
     */
    private void showProgressDialog(String msg) {
        if (!mShowLoadingBar) {
            return;
        }

        if (getCurrentPage() == PAGE_EPG) {
            return;
        }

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

    private void dismissProgressDialog() {
        if (!mShowLoadingBar) {
            return;
        }

        // Dismisses only a dialog that is really showing, then forgets it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Returns true to consume the key. Off the main page the record key is swallowed, and
     * left/right on the EPG pass through. Every key-up is consumed. On key-down the record key
     * toggles recording, and the listed keys, which would change channel or page, post a
     * stop-recording confirmation. For example, DPAD_UP while recording on the main page opens the
     * dialog instead of changing channel.
     */
    private boolean checkExitRecord(KeyEvent event, int curPage) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD && curPage != PAGE_MAIN) {
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && curPage == PAGE_EPG) {
            return false;
        }

        if (action == KeyEvent.ACTION_UP) {
            return true;
        }

        Logp.v(TAG, "key event : " + keyCode);

        //  Keys that would leave the recording ask before stopping it
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                onButtonRecord(Prefer.getRecordDefaultDuration(mContext));
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_PROG_RED:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_F10:
            case KeyEvent.KEYCODE_F11:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_F4:
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                break;
            // F2, F3 and key code 274 pass through or are checked depending on the configured
            // remote type.
            case KeyEvent.KEYCODE_F2:
                if (Define.REMOTE_CONTROL_TYPE == 1) {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_F3:
            case 274:
                if (Define.REMOTE_CONTROL_TYPE != 2) {
                    return false;
                }
                break;
            default:
                return false;
        }

        // Posted so the dialog opens after key dispatch has returned.
        mHandler.post(() -> {
            showExitRecord(curPage);
        });
        return true;
    }

    @Override
    public void showExitRecord(int prevPage) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.popup_icon_error);
        dialog.setTitle(R.string.stop_recording);
        dialog.setContent(R.string.recordings_intro);
        dialog.setLeftButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Logp.e(TAG, "record stop");
                stopRecord();
                if (!isRecording() && prevPage == PAGE_MAIN) {
                    mPageMain.changeRecordStatus(false);
                }
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    @Override
    public boolean onButtonRecord(long durationMin) {
        mStorageList = FileManager.getStorageDirectories();
        Logp.e(TAG, "size = " + mStorageList.length);

        for (int i = 0; i < mStorageList.length; i++) {
            Logp.e(TAG, "path " + i + " " + mStorageList[i]);
        }

        if (mStorageList.length < 1) {
            Logp.showToast(this, "NO USB Storage, Please Insert");
        } else {
            if (this.isRecording()) {
                showExitRecord(PAGE_MAIN);
            } else {
                Logp.e(TAG, "record start");
                // The same 1 GiB floor as the timer check. Starting with less is refused with a
                // toast showing the free bytes.
                if (FileManager.getInternalAvailableSize(mStorageList[0]) < MIN_FREE_SIZE) {
                    Logp.showToast(this, "Not enough free memory to start recording : " + FileManager.getInternalAvailableSize(mStorageList[0]));
                    return true;
                }

                if (this.startRecord(bRecord, durationMin * 60, mStorageList[0])) {
                    mPageMain.changeRecordStatus(true);
                    mHandler.post(() -> {
                        showAlertRecord();
                    });
                }
            }
        }
        return true;
    }

    private void showAlertRecord() {
        // A single-button notice shown right after recording starts.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(259, false, R.drawable.recording_alert);
        dialog.setTitle(R.string.record_warn_title);
        dialog.setContent(R.string.record_warn_msg);
        dialog.setCenterButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setFocusButton(2);
        dialog.show();
    }

    private void showAlertReconnect() {
        // Any earlier reconnect dialog is closed first, so screen-on events do not stack dialogs.
        if (mMessageDialog != null) {
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }

        mMessageDialog = new MessageDialog(this);
        mMessageDialog.setDialogSetting(257, false, R.drawable.refresh);
        mMessageDialog.setTitle("Refresh");
        String orig = getString(R.string.press_ok);
        mMessageDialog.setContent(" " + orig + " ");
        mMessageDialog.setCenterButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Restarts only when nothing plays and no restart is under way, and resets the
                // count so the restart is forced.
                if (!isPlaying() && !isRestarting()) {
                    //  Have to forced restart to catch the signal
                    mRestartCount = 0;
                    restartPlayTV();
                } else {
                    Logp.e(TAG, "Playing => " + isPlaying() + ", Restarting => " + isRestarting());
                }
                dialog.dismiss();
            }
        });

        mMessageDialog.setFocusButton(2);
        mMessageDialog.show();
    }

    private void showErrorActivity() {
        // The warning shows only on the main page. It is a long, centred toast with a custom
        // bordered layout.
        if (getCurrentPage() != PAGE_MAIN) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_border, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView msg = layout.findViewById(R.id.text);
        msg.setText(R.string.video_is_unstable);

        Toast error = new Toast(getApplicationContext());
        error.setDuration(Toast.LENGTH_LONG);
        error.setGravity(Gravity.CENTER, 0, 0);
        error.setView(layout);
        error.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logp.d(TAG, "requestCode ==> " + requestCode + ", resultCode ==> " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    //  VPN Intent Request
                    startEmbeddedProfile(false, false, false);
                }
                break;
                case 3: {
                    try {
                        mService.startProfile(mStartUUID);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 7: {
                    listVPNs();
                    try {
                        mService.registerStatusCallback(mCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 8: {
                    //  Add startEmbeddedProfile
                    startEmbeddedProfile(true, false, false);
                }
                break;
                case 9: {
                    //  Add startEmbeddedProfile
                    startEmbeddedProfile(true, true, false);
                }
                break;
                case 102: {
                    Logp.d(TAG, "REQ_CATCH_UP_PLAYER ==> result : " + requestCode);
                    // Catch-up result: 3 plays the previous item and 4 the next, both through the
                    // visible page and both in catch-up mode. The default of -1, or any other
                    // value, is only logged.
                    int postAction = data.getIntExtra("postAction", -1);
                    if (postAction == 3) {
                        mCatchUpMode = true;
                        if (getCurrentPage() == PAGE_MAIN) {
                            mPageMain.playPreviousCatchUp();
                        } else if (getCurrentPage() == PAGE_HOME) {
                            mPageHome.playPreviousCatchUp();
                        }
                    } else if (postAction == 4) {
                        if (getCurrentPage() == PAGE_MAIN) {
                            mPageMain.playNextCatchUp();
                        } else if (getCurrentPage() == PAGE_HOME) {
                            mPageHome.playNextCatchUp();
                        }
                        mCatchUpMode = true;
                    } else {
                        Logp.e(TAG, "REQ_CATCH_UP_PLAYER => Undefined post action: " + postAction);
                    }
                }
                break;
                case 103: {
                    Logp.d(TAG, "REQ_EDIT_GROUP ==> result : " + requestCode);
                    int postAction = data.getIntExtra("postAction", -1);
                    if (postAction == 1) {
                        Logp.d(TAG, "REQ_EDIT_GROUP ==> restart : " + postAction);
                        // Posted so the activity finishes after this callback returns, with
                        // settings reopened in restart mode.
                        mHandler.post(() -> {
                            ServerManager.goSetting(this, true);
                            finish();
                        });
                    } else {
                        Logp.e(TAG, "REQ_EDIT_GROUP ==> Undefined post action: " + postAction);
                    }
                }
                break;
            }
        }
    }

    private void addViewVlcPlayerLayout() {
        // Adds one layout listener to the VLC frame; the guard makes repeat calls do nothing. When
        // the frame's bounds change, VLC gets a window size for the visible page: the full decor
        // on main, the preview box on home, the EPG box on EPG. The surfaces are then laid out
        // again.
        Logp.d(TAG, "addViewVlcPlayerLayout =========> bVlcViewToggle : " + bVlcViewToggle);
        if (mVideoSurfaceFrame == null || bVlcViewToggle || mOnLayoutChangeListener != null) {
            return;
        }

        Logp.v(TAG, "addViewVlcPlayerLayout ========= invoked");

        mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                Logp.w(TAG, "======================================");
                Logp.w(TAG, "OLD  ==> Left : " + oldLeft + " Top : " + oldTop + " Right : " + oldRight + " Bottom : " + oldBottom);
                Logp.w(TAG, "NEW  ==> Left : " + left + " Top : " + top + " Right : " + right + " Bottom : " + bottom);
                Logp.w(TAG, "NEW  ==> Width : " + (right - left) + " Height : " + (bottom - top));

                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    int x = 0;
                    int y = 0;

                    if (mVlcPlayer != null) {
                        //  Check page
                        switch (getCurrentPage()) {
                            case PAGE_MAIN:
                                x = getWindow().getDecorView().getWidth();
                                y = getWindow().getDecorView().getHeight();
                                break;
                            case PAGE_HOME:
                                x = TVPlayerPosition.getInstance().getPreviewX();
                                y = TVPlayerPosition.getInstance().getPreviewY();
                                break;
                            case PAGE_EPG:
                                x = TVPlayerPosition.getInstance().getEpgX();
                                y = TVPlayerPosition.getInstance().getEpgY();
                                break;
                        }

                        Logp.e(TAG, "==================" + getCurrentPage() + "====================");
                        Logp.e(TAG, "Correct Width : " + x + " Height : " + y);
                        Logp.e(TAG, "Correct X : " + getWindow().getDecorView().getX() + " Y : " + getWindow().getDecorView().getY());
                    }

                    if (mVlcPlayer != null) {
                        mVlcPlayer.setWindowSize(x, y);
                    }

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

    private void removeViewVlcPlayerLayout() {
        // Removes the listener only when one was added, then resets both guard fields so it can be
        // added again.
        if (mVideoSurfaceFrame == null || !bVlcViewToggle || mOnLayoutChangeListener == null) {
            return;
        }

        Logp.v(TAG, "removeViewVlcPlayerLayout ========= invoked");

        if (mVideoSurfaceFrame != null) {
            mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }

        mOnLayoutChangeListener = null;
        bVlcViewToggle = false;
    }

    //==============================================================================================
    //  Player
    //==============================================================================================
    public void attachView() {
        // Connects the current player type to its views. IJK reuses the view made in initPlayer
        // and only sets the HUD and listeners. ExoPlayer and VLC build a new player object on
        // every call, which detachView releases later.
        Logp.e(TAG, "attachView ==> cur page : " + getCurrentPage());

        if (mCurPlayerType == 3) {
            //  IJK player
            mIjkVideoView.setHudView(mHudView);
            mHudView.setVisibility(View.INVISIBLE);
            Logp.e(TAG, "Hud View INVISIBLE ");

            mIjkVideoView.setVideoServiceCallback(mIjkVideoCallback);
            mIjkVideoView.setOnPreparedListener(mPreparedListener);
            mIjkVideoView.setOnCompletionListener(mCompletionListener);
            mIjkVideoView.setOnErrorListener(mErrorListener);
            mIjkVideoView.setOnInfoListener(mInfoListener);
        } else if (mCurPlayerType == 0) {
            //  Exo player
            mExoPlayer = new ExoVideoPlayer(this, mediaDataSourceFactory, 0);
            mExoPlayer.setVideoServiceCallback(mExoVideoCallback);
            playerView.setPlayer(mExoPlayer.getExoPlayerInstance());
        } else {
            mVlcPlayer = new VlcVideoPlayer(this, 0);
            mVlcPlayer.setVideoServiceCallback(mVlcVideoCallback);

            int x = getWindow().getDecorView().getWidth();
            int y = getWindow().getDecorView().getHeight();
            Logp.d(TAG, "x : " + x + " y : " + y);

            // The layout listener goes on before VLC attaches its surfaces, so the first layout
            // pass is caught.
            addViewVlcPlayerLayout();

            //  Only add and remove view
            mVlcPlayer.attachVlcView(mVideoSurface, mSubtitlesSurface, x, y);
        }
    }

    public void detachView(boolean enterBackground) {
        //  Check player type
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                mIjkVideoView.stopPlayback();
            }
        } else if (mCurPlayerType == 0) {
            if (playerView != null) {
                playerView.onPause();
                playerView.setPlayer(null);
            }
            mExoPlayer.releasePlayer();
        } else {
            removeViewVlcPlayerLayout();
            if (mVlcPlayer != null) {
                mVlcPlayer.detachVlcView(enterBackground);
                mVlcPlayer.releasePlayer();
                mVlcPlayer = null;
            }
        }
    }

    @Override
    public synchronized void startPlayTV(String url) {
        //  Set player type
        showProgressDialog(null);
        mCurPlayerType = Prefer.getPlayerSettingType(mContext);
        Logp.e(TAG, "Player ==> " + mCurPlayerType + ", URL ==> " + url);

        if (mCurPlayerType == 1) {
            //  VLC player
            mVideoSurface.setVisibility(View.VISIBLE);
            mSubtitlesSurface.setVisibility(View.VISIBLE);

            if (mVlcPlayer != null) {
                mVlcPlayer.Start(url);
            }
        } else if (mCurPlayerType == 0) {
            if (mExoPlayer != null) {
                mExoPlayer.Start(url);
                // The view resumes and becomes visible after Start, because releasePlayer may have
                // hidden it.
                playerView.onResume();
                playerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIjkVideoView != null) {
                Uri playUri;
                try {
                    playUri = Uri.parse(url);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Logp.w(TAG, "NULL URL");
                    return;
                }

                mIjkVideoView.setVideoURI(playUri);
                mIjkVideoView.start();
            }
        }
        mUrl = url;
    }

    @Override
    public synchronized boolean restartPlayTV() {
        Logp.e(TAG, "restartPlayTV : ========> " + mRestartCount);
        mHandler.removeCallbacks(mRestartRunnable);
        mHandler.postDelayed(mRestartRunnable, 3000);

        return true;
    }

    @Override
    public void stopPlayTV() {
        super.stopPlayTV();
        stopPlayer();
    }

    @Override
    public boolean isRecording() {
        return bRecord;
    }

    @Override
    public boolean startRecord(boolean record, long durationSecond, String outputFile) {
        if (mVlcPlayer != null) {
            bRecord = mVlcPlayer.record(record, outputFile, 0);

            //  Set time
            long time = System.currentTimeMillis() / 1000;
            mRecordStartUnixTime = time;
            mRecordStopUnixTime = time + durationSecond;

            return bRecord;
        } else if (mIjkVideoView != null) {
            bRecord = mIjkVideoView.record(record, outputFile, 0);

            //  Set time
            long time = System.currentTimeMillis() / 1000;
            mRecordStartUnixTime = time;
            mRecordStopUnixTime = time + durationSecond;

            return bRecord;
        }
        return false;
    }

    @Override
    public long getRecordingTimeSec() {
        if (!bRecord) {
            return 0;
        }
        return (System.currentTimeMillis() / 1000) - mRecordStartUnixTime;
    }

    @Override
    public void stopRecord() {
        if (mVlcPlayer != null) {
            if (mVlcPlayer.record(true, null, 0)) {
                Logp.e(TAG, "record stop");
                bRecord = false;
            }
        }
        if (mIjkVideoView != null) {
            if (mIjkVideoView.record(true, null, 0)) {
                Logp.e(TAG, "record stop");
                bRecord = false;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        boolean bIsPlaying = false;
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                bIsPlaying = mIjkVideoView.isPlaying();
            }
        } else if (mCurPlayerType == 0) {
            if (mExoPlayer != null) {
                bIsPlaying = mExoPlayer.isPlaying();
            }
        } else {
            if (mVlcPlayer != null) {
                bIsPlaying = mVlcPlayer.isPlaying();
            }
        }
        return bIsPlaying;
    }

    @Override
    public int getVideoSurface() {
        Logp.d(TAG, "Current >>>>> " + CURRENT_SIZE);
        return CURRENT_SIZE;
    }

    @Override
    public void setVideoSurface(int selectedRatio) {
        Logp.d(TAG, CURRENT_SIZE + " >>>>> " + selectedRatio);
        //  Update to current
        CURRENT_SIZE = selectedRatio;

        //  Update player
        if (mCurPlayerType == 3) {
            updateVideoView();
        } else if (mCurPlayerType == 0) {
            updatePlayerView();
        } else {
            updateVideoSurfaces();
        }
    }

    private void updatePlayerView() {
        // ExoPlayer has only two modes here: 2 stretches to fill, and every other mode fits inside
        // the view.
        if (CURRENT_SIZE == 2) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /**
     * Sizes the VLC surface for the visible page and the size mode. Home and EPG force mode 2,
     * which is not in the switch, so the video fills their box. A zero-sized box skips the work.
     * Without a video size yet, the surface fills its parent and VLC scales the picture itself.
     */
    private synchronized void updateVideoSurfaces() {
        int curSize = CURRENT_SIZE;
        int screenWidth = 0;
        int screenHeight = 0;

        //  Get total width and height
        switch (getCurrentPage()) {
            case PAGE_MAIN:
                screenWidth = getWindow().getDecorView().getWidth();
                screenHeight = getWindow().getDecorView().getHeight();
                break;
            case PAGE_HOME:
                screenWidth = TVPlayerPosition.getInstance().getPreviewX();
                screenHeight = TVPlayerPosition.getInstance().getPreviewY();
                curSize = 2;
                break;
            case PAGE_EPG:
                screenWidth = TVPlayerPosition.getInstance().getEpgX();
                screenHeight = TVPlayerPosition.getInstance().getEpgY();
                curSize = 2;
                break;
        }
        Logp.w(TAG, " Width : " + screenWidth + ", Height : " + screenHeight + " CURRENT SIZE => " + curSize);

        if (screenWidth * screenHeight == 0) {
            Logp.e(TAG, "Invalid surface size");
            return;
        }

        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        int videoVisibleWidth = mVideoVisibleWidth;
        int videoVisibleHeight = mVideoVisibleHeight;
        int videoSarNumerator = mVideoSarNum;
        int videoSarDenominator = mVideoSarDen;

        Logp.e(TAG, "videoWidth : " + videoWidth + ", videoHeight : " + videoHeight);
        Logp.e(TAG, "videoVisibleWidth : " + videoVisibleWidth + ", videoVisibleHeight : " + videoVisibleHeight);
        Logp.e(TAG, "videoSarNum : " + videoSarNumerator + ", videoSarDen : " + videoSarDenominator);

        //  Change parent layout size
        ViewGroup.LayoutParams playLayout = mVideoSurface.getLayoutParams();

        //  No video size yet: fill the parent and let VLC lay out the media
        if (mVideoWidth * mVideoHeight == 0) {
            playLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurface.setLayoutParams(playLayout);

            ViewGroup.LayoutParams frameLayout = mVideoSurfaceFrame.getLayoutParams();
            frameLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(frameLayout);

            if (mVlcPlayer != null) {
                mVlcPlayer.changeMediaPlayerLayout(curSize, screenWidth, screenHeight);
            }
            return;
        }

        //  Show this logs
        Logp.w(TAG, "Layout Width : " + playLayout.width + ", Height : " + playLayout.height + ", result : " + (playLayout.width == ViewGroup.LayoutParams.MATCH_PARENT));

        // When the surface still fills its parent in both directions, VLC's own scaling is reset
        // so the view's size decides the placement.
        if ((playLayout.width == playLayout.height) && (playLayout.width == ViewGroup.LayoutParams.MATCH_PARENT)) {
            Logp.w(TAG, "updateVideoSurfaces ==> We handle the placement of the video using Android View LayoutParams");
            mVlcPlayer.setScale(null, 0f);
        }

        // Size modes: 0 best fit, 1 crop, 3 zoom 16:9, 4 zoom 4:3, 5 original

        double dw = screenWidth;
        double dh = screenHeight;

        //  Check current ratio.
        boolean bPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;

        // dw, dh mean fullscreen size (orientation landscape).
        if (dw > dh && bPortrait || dw < dh && !bPortrait) {
            //  swapped
            double temp = dw;
            dw = dh;
            dh = temp;
        }

        // Compute the aspect ratio
        double ar;
        double vw;
        // With equal SAR terms, including 0/0, pixels count as square. Otherwise the visible width
        // is scaled by the SAR. For example, 720×576 with SAR 16:15 gives vw = 768 and ar = 768 /
        // 576 ≈ 1.333.
        if (videoSarDenominator == videoSarNumerator) {
            /* No indication about the density, assuming 1:1 */
            vw = videoVisibleWidth;
            ar = vw / videoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = (double) videoVisibleWidth * videoSarNumerator / videoSarDenominator;
            ar = vw / videoVisibleHeight;
        }
        Logp.d(TAG, " ==> dw : " + dw + ", dh : " + dh + ", current ==> " + curSize);

        double dar = dw / dh;
        // Mode 0 fits inside the area, while mode 1 covers it and lets the overflow be cropped.
        // With a 1920×1080 area (dar ≈ 1.778) and ar 1.333, mode 0 gives 1440×1080 and mode 1
        // gives 1920×1440. Modes 3 and 4 fit a fixed 16:9 or 4:3 box, and mode 5 keeps the video's
        // own size.
        switch (curSize) {
            case 0:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 1:
                if (dar >= ar)
                    dh = dw / ar;  /* horizontal */
                else
                    dw = dh * ar;  /* vertical */
                break;
            case 4:
                double targetDar = 4.0 / 3.0;
                if (dar < targetDar)
                    dh = dw / targetDar;
                else
                    dw = dh * targetDar;
                break;
            case 3:
                targetDar = 16.0 / 9.0;
                if (dar < targetDar)
                    dh = dw / targetDar;
                else
                    dw = dh * targetDar;
                break;
            case 5:
                dw = vw;
                dh = videoVisibleHeight;
                break;
        }

        // The layout is scaled from visible size to full coded size, so padding rows or columns in
        // the coded frame fall outside the area. With equal visible and coded sizes, fit mode
        // gives 1440×1080.
        playLayout.width = (int) Math.ceil((videoWidth * dw) / videoVisibleWidth);
        playLayout.height = (int) Math.ceil((videoHeight * dh) / videoVisibleHeight);

        Logp.e(TAG, "=====================================================================");
        Logp.e(TAG, "Width ==> " + playLayout.width + ", Height ==> " + playLayout.height);
        Logp.e(TAG, "=====================================================================");

        // On the main page, fitted modes are centred by offset: 1440 wide on 1920 gives x = 240, y
        // = 0. Modes 1 and 2 use the full-screen size preset. Home and EPG use their own fixed
        // presets.
        if (getCurrentPage() == PAGE_MAIN) {
            if (curSize == 0 || curSize == 3 || curSize == 4 || curSize == 5) {
                int x = (Math.abs(screenWidth - (int) dw)) / 2;
                int y = (Math.abs(screenHeight - (int) dh)) / 2;
                Logp.d(TAG, "x : " + x + " y : " + y);
                TVPlayerPosition.getInstance().changePlayerPosition(this, x, y, mVideoSurfaceFrame);
            } else {
                TVPlayerPosition.getInstance().changePlayerSize(this, 1, mVideoSurfaceFrame);
            }
        } else {
            switch (getCurrentPage()) {
                case PAGE_MAIN:
                    // nothing
                    break;
                case PAGE_HOME:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 0, mVideoSurfaceFrame);
                    break;
                case PAGE_EPG:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 3, mVideoSurfaceFrame);
                    break;
            }
        }
    }

    private void updateVideoView() {
        // The same sizing as updateVideoSurfaces, but for the IJK view, and it also sets IJK's
        // aspect mode. Home forces mode 0 and EPG forces mode 2. An unknown SAR (either term 0)
        // counts as 1:1, so the ratio math never divides by zero from it.
        int curSize = CURRENT_SIZE;
        int screenWidth = 0;
        int screenHeight = 0;

        //  Get total width and height
        switch (getCurrentPage()) {
            case PAGE_MAIN:
                screenWidth = getWindow().getDecorView().getWidth();
                screenHeight = getWindow().getDecorView().getHeight();
                break;
            case PAGE_HOME:
                curSize = 0;
                screenWidth = TVPlayerPosition.getInstance().getPreviewX();
                screenHeight = TVPlayerPosition.getInstance().getPreviewY();
                break;
            case PAGE_EPG:
                curSize = 2;
                screenWidth = TVPlayerPosition.getInstance().getEpgX();
                screenHeight = TVPlayerPosition.getInstance().getEpgY();
                break;
        }
        Logp.w(TAG, " Width : " + screenWidth + ", Height : " + screenHeight + " CURRENT SIZE => " + curSize);

        if (screenWidth * screenHeight == 0) {
            Logp.e(TAG, "Invalid surface size");
            return;
        }

        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        int videoVisibleWidth = mVideoVisibleWidth;
        int videoVisibleHeight = mVideoVisibleHeight;
        int videoSarNumerator = mVideoSarNum;
        int videoSarDenominator = mVideoSarDen;

        Logp.e(TAG, "videoWidth : " + videoWidth + ", videoHeight : " + videoHeight);
        Logp.e(TAG, "videoVisibleWidth : " + videoVisibleWidth + ", videoVisibleHeight : " + videoVisibleHeight);
        Logp.e(TAG, "videoSarNum : " + videoSarNumerator + ", videoSarDen : " + videoSarDenominator);

        //  Unknown sample aspect ratio: assume square pixels
        if (videoSarNumerator == 0 || videoSarDenominator == 0) {
            videoSarNumerator = 1;
            videoSarDenominator = 1;
        }

        //  Apply the matching aspect ratio mode to the IJK view
        switch (curSize) {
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
        }

        double dw = screenWidth;
        double dh = screenHeight;

        //  Check current ratio.
        boolean bPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // dw, dh mean fullscreen size (orientation landscape).
        if (dw > dh && bPortrait || dw < dh && !bPortrait) {
            //  swapped
            double temp = dw;
            dw = dh;
            dh = temp;
        }
        // Compute the aspect ratio
        double ar, vw;
        if (videoSarDenominator == videoSarNumerator) {
            /* No indication about the density, assuming 1:1 */
            vw = videoVisibleWidth;
            ar = vw / videoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = (double) videoVisibleWidth * videoSarNumerator / videoSarDenominator;
            ar = vw / videoVisibleHeight;
        }
        Logp.d(TAG, " ==> dw : " + dw + ", dh : " + dh + ", current ==> " + curSize);

        // Compute the display aspect ratio
        double dar = dw / dh;
        Logp.e(TAG, "dar ==> " + dar + ", ar ==> " + ar);
        // Same rules as the VLC path. For example, mode 5 with a 720×576 square-pixel video on
        // 1920×1080 gives a 720×576 view, centred at x = 600, y = 252.
        switch (curSize) {
            case 0:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 1:
                if (dar >= ar)
                    dh = dw / ar;  /* horizontal */
                else
                    dw = dh * ar;  /* vertical */
                break;
            case 4:
                double targetDar = 4.0 / 3.0;
                if (dar < targetDar)
                    dh = dw / targetDar;
                else
                    dw = dh * targetDar;
                break;
            case 3:
                targetDar = 16.0 / 9.0;
                if (dar < targetDar)
                    dh = dw / targetDar;
                else
                    dw = dh * targetDar;
                break;
            case 5:
                dw = vw;
                dh = videoVisibleHeight;
                break;
        }
        //  Change parent layout size
        ViewGroup.LayoutParams uiLayout = mIjkVideoView.getLayoutParams();
        uiLayout.width = (int) Math.ceil((videoWidth * dw) / videoVisibleWidth);
        uiLayout.height = (int) Math.ceil((videoHeight * dh) / videoVisibleHeight);

        Logp.e(TAG, "=====================================================================");
        Logp.e(TAG, "dw ==> " + dw + ", dh ==> " + dh);
        Logp.e(TAG, "Width ==> " + uiLayout.width + ", Height ==> " + uiLayout.height);
        Logp.e(TAG, "=====================================================================");

        if (getCurrentPage() == PAGE_MAIN) {
            if (curSize == 0 || curSize == 3 || curSize == 4 || curSize == 5) {
                int x = (Math.abs(screenWidth - (int) dw)) / 2;
                int y = (Math.abs(screenHeight - (int) dh)) / 2;

                Logp.e(TAG, "x : " + x + " y : " + y);

                TVPlayerPosition.getInstance().changePlayerPosition(this, x, y, mIjkVideoView);
            } else {
                TVPlayerPosition.getInstance().changePlayerSize(this, 1, mIjkVideoView);
            }
        } else {
            switch (getCurrentPage()) {
                case PAGE_MAIN:
                    // nothing
                    break;
                case PAGE_HOME:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 0, mIjkVideoView);
                    break;
                case PAGE_EPG:
                    TVPlayerPosition.getInstance().changePlayerSize(this, 3, mIjkVideoView);
                    break;
            }
        }
    }

    private void stopPlayer() {
        // Stops playback but keeps the player objects, unlike detachView, which also releases
        // them.
        Logp.e(TAG, "stopPlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3) {
            if (mIjkVideoView != null) {
                mIjkVideoView.stopPlayback();
            }
        } else if (mCurPlayerType == 0) {
            if (mExoPlayer != null) {
                mExoPlayer.stop();
            }
        } else {
            if (mVlcPlayer != null) {
                mVlcPlayer.stop();
            }
        }
    }

    private void releasePlayer() {
        // Tears down the current type's views so initPlayer can build another type. IJK is
        // released unless background play is on, and the profiling begun in initPlayer is ended.
        // Geometry goes back to zero so the next stream relayouts, and the container is emptied.
        Logp.e(TAG, "releasePlayer ==> " + mCurPlayerType);
        if (mCurPlayerType == 3 && mIjkVideoView != null) {
            if (!mIjkVideoView.isBackgroundPlayEnabled()) {
                mIjkVideoView.release(true);
                mIjkVideoView.stopBackgroundPlay();
            } else {
                mIjkVideoView.enterBackground();
            }
            mHudView.removeAllViews();

            IjkMediaPlayer.native_profileEnd();
        } else if (mCurPlayerType == 0) {
            if (playerView != null) {
                playerView.getOverlayFrameLayout().removeAllViews();
                playerView.setVisibility(View.GONE);
            } else {
                mVideoSurface.setVisibility(View.GONE);
                mSubtitlesSurface.setVisibility(View.GONE);
            }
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

        mPlayerLayout.removeAllViews();
    }

    private void initPlayer() {
        // Inflates the layout for mCurPlayerType into mPlayerLayout. IJK loads its native
        // libraries once and begins profiling. ExoPlayer gets its data source factory, error
        // messages and no auto-shown controller. VLC inflates its two surface stubs.
        Logp.e(TAG, "initPlayer ==> " + mCurPlayerType);
        LayoutInflater inflater = getLayoutInflater();
        if (mCurPlayerType == 3) {
            //  Initialize player
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            View v = inflater.inflate(R.layout.player_layout_ijk, findViewById(R.id.container));

            mHudView = v.findViewById(R.id.hud_view);
            mIjkVideoView = v.findViewById(R.id.video_view);

            mPlayerLayout.addView(v);
        } else if (mCurPlayerType == 0) {
            Logp.e(TAG, "EXO >>>>>>>>>>>> 1");
            mediaDataSourceFactory = ExoUtil.getDataSourceFactory(this);
            View v = inflater.inflate(R.layout.player_layout_exo, findViewById(R.id.container));
            playerView = v.findViewById(R.id.player_view);
            playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
            playerView.setControllerAutoShow(false);

            mPlayerLayout.addView(v);
        } else {
            View v = inflater.inflate(R.layout.player_layout_vlc, findViewById(R.id.container));

            mVideoSurfaceFrame = v.findViewById(R.id.vlc_player_layout);

            //  ViewStub creation
            ViewStub surfaceStub = v.findViewById(R.id.surface_stub);
            mVideoSurface = (SurfaceView) surfaceStub.inflate();

            //  SurfaceViewStub creation
            ViewStub nsvStub = v.findViewById(R.id.subtitles_surface_stub);
            mSubtitlesSurface = (SurfaceView) nsvStub.inflate();

            /* Force surface to be always created */
            mSubtitlesSurface.setZOrderMediaOverlay(true);

            /* Make the subtitles surface transparent */
            SurfaceHolder holder = mSubtitlesSurface.getHolder();
            holder.setFormat(PixelFormat.TRANSPARENT);

            mPlayerLayout.addView(v);
        }
    }

    @Override
    public void changePlayer(int type) {
        int curType = Prefer.getPlayerSettingType(mContext);

        Logp.e(TAG, "changePlayer : " + curType + " ==> " + type);
        if (curType == type) {
            return;
        }

        stopPlayer();
        detachView(false);
        releasePlayer();

        if (type == 1) {
            Prefer.setPlayerSettingType(mContext, 1);
        } else if (type == 0) {
            Prefer.setPlayerSettingType(mContext, 0);
        } else {
            Prefer.setPlayerSettingType(mContext, 3);
        }

        mCurPlayerType = type;
        initPlayer();
        attachView();
    }

    @Override
    public void changePlayerSize() {
        if (mViewPager != null) {
            Logp.e(TAG, "changePlayerSize ==> " + mCurPlayerType);
            switch (getCurrentPage()) {
                case PAGE_MAIN:
                    if (mCurPlayerType == 3) {
                        TVPlayerPosition.getInstance().changePlayerSize(this, 1, mIjkVideoView);
                        updateVideoView();
                    } else {
                        if (mCurPlayerType == 0) {
                            TVPlayerPosition.getInstance().changePlayerSize(this, 1, playerView);
                        } else {
                            TVPlayerPosition.getInstance().changePlayerSize(this, 1, mVideoSurfaceFrame);
                            updateVideoSurfaces();
                        }
                    }
                    break;
                case PAGE_HOME:
                    if (mCurPlayerType == 3) {
                        TVPlayerPosition.getInstance().changePlayerSize(this, 0, mIjkVideoView);
                        updateVideoView();
                    } else {
                        if (mCurPlayerType == 0) {
                            TVPlayerPosition.getInstance().changePlayerSize(this, 0, playerView);
                        } else {
                            TVPlayerPosition.getInstance().changePlayerSize(this, 0, mVideoSurfaceFrame);
                            updateVideoSurfaces();
                        }
                    }
                    break;
                case PAGE_EPG:
                    if (mCurPlayerType == 3) {
                        TVPlayerPosition.getInstance().changePlayerSize(this, 3, mIjkVideoView);
                        updateVideoView();
                    } else {
                        if (mCurPlayerType == 0) {
                            TVPlayerPosition.getInstance().changePlayerSize(this, 3, playerView);
                        } else {
                            TVPlayerPosition.getInstance().changePlayerSize(this, 3, mVideoSurfaceFrame);
                            updateVideoSurfaces();
                        }
                    }
                    break;
            }

        }
    }

    private void showExoTrackSelectionDialog() {
        // Opens only one track dialog at a time, and only when the selector has tracks to show.
        // The dismiss listener allows the next one.
        DefaultTrackSelector trackSelector = mExoPlayer.getSelectorInstance();
        if (!isShowingTrackSelectionDialog && TrackSelectionDialog.willHaveContent(trackSelector)) {
            isShowingTrackSelectionDialog = true;
            TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.createForTrackSelector(
                    trackSelector,
                    /* onDismissListener= */ dismissedDialog -> isShowingTrackSelectionDialog = false);
            trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
        }
    }

    @Override
    public void showSubtitleDialog() {
        TVChannel chan = ChannelManager.getSelectChannel(mTvRadioType);
        if (chan != null) {
            if (mCurPlayerType == 3) {
                mIjkVideoView.showSubtitleSelectionDialog(chan.getName());
            } else if (mCurPlayerType == 0) {
                showExoTrackSelectionDialog();
            } else {
                mVlcPlayer.showSubtitleSelectionDialog(chan.getName());
            }
        }
    }

    @Override
    public void showAudioDialog() {
        TVChannel chan = ChannelManager.getSelectChannel(mTvRadioType);
        if (chan != null) {
            if (mCurPlayerType == 3) {
                mIjkVideoView.showAudioSelectionDialog(chan.getName());
            } else if (mCurPlayerType == 0) {
                showExoTrackSelectionDialog();
            } else {
                mVlcPlayer.showAudioSelectionDialog(chan.getName());
            }
        }
    }

    @Override
    public int getSubtitleCount() {
        if (mCurPlayerType == 3) {
            return mIjkVideoView.getSpuTracksCount();
        } else if (mCurPlayerType == 0) {
            if (mExoPlayer != null) {
                return mExoPlayer.getSpuTracksCount();
            }
            return 0;
        } else {
            if (mVlcPlayer != null) {
                return mVlcPlayer.getSpuTracksCount();
            }
            return 0;
        }
    }

    @Override
    public int getSoundCount() {
        if (mCurPlayerType == 3) {
            return mIjkVideoView.getAudioTracksCount();
        } else if (mCurPlayerType == 0) {
            if (mExoPlayer != null) {
                return mExoPlayer.getAudioTracksCount();
            }
            return 0;
        } else {
            if (mVlcPlayer != null) {
                return mVlcPlayer.getAudioTracksCount();
            }
            return 0;
        }
    }

    /**
     * Uses reflection on WebViewFactory. If no provider instance exists yet, it builds one from
     * the provider class's WebViewDelegate constructor and stores it in the static field;
     * Field.set ignores the receiver for a static field. Any Throwable is caught and logged, so
     * onCreate goes on even when this fails.
     */
    public static void checkWebView() {
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                Logp.d(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> providerConstructor = providerClass.getDeclaredConstructor(delegateClass);
            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor();
                declaredConstructor.setAccessible(true);
                sProviderInstance = providerConstructor.newInstance(declaredConstructor.newInstance());
                Logp.d(TAG, "sProviderInstance:{" + sProviderInstance + "}");

                field.set("sProviderInstance", sProviderInstance);
            }
            Logp.d(TAG, "Hook done!");
        } catch (Throwable e) {
            e.printStackTrace();

            Logp.d(TAG, "checkWebView() " + e.getMessage());
        }
    }


    /**
     * Same provider setup as checkWebView, picked by API level. Below 26 it uses the constructor
     * that takes a delegate. From 26 on it calls the static factory method named by
     * CHROMIUM_WEBVIEW_FACTORY_METHOD, with "create" when that field is null. The result is stored
     * only when non-null, and success or failure is logged.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstanceField = factoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            Object sProviderInstance = sProviderInstanceField.get(null);
            if (sProviderInstance != null) {
                Logp.i(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            if (sdkInt < 26) {//8.0以下
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";//default method name
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                sProviderInstanceField.set("sProviderInstance", sProviderInstance);
                Logp.i(TAG, "Hook success!");
            } else {
                Logp.i(TAG, "Hook failed!");
            }
        } catch (Throwable e) {
            e.printStackTrace();

            Logp.e(TAG, "checkWebView() " + e.getMessage());
        }
    }

    //==============================================================================================
    //  TVListActivity
    //==============================================================================================
    private void initValues() {
        // The player type is read before initView and initPage, and multiply is set to 1 so
        // progress steps are plain percentages.
        mCurPlayerType = Prefer.getPlayerSettingType(mContext);
        Logp.e(TAG, "Player type from global option =========> " + mCurPlayerType);
        multiply = 1;
    }

    private void initView() {
        //  Add preloader element
        mLoginLayout = findViewById(R.id.login_layout);
        mLineBar = findViewById(R.id.number_progress_bar);
        mProgressBar = findViewById(R.id.spin_kit);
        mUpgradeTitle = findViewById(R.id.tvMsg);
        mExpireMessage = findViewById(R.id.expireMsg);

        mProgressBar.setVisibility(View.VISIBLE);
        mLoginLayout.setVisibility(View.VISIBLE);

        //  Server manager
        PortalManager manager = PortalManager.getInstance(this);
        String url;
        String title;

        Logp.i(TAG, "=============================");
        if (mPortalType < 0 || mPortalNo == 0) {
            mPortalType = manager.getActivePortalType();
            mPortalNo = manager.getActivePortal(mPortalType);
        }

        Logp.i(TAG, "=============================");
        Logp.i(TAG, "getActivePortal : Type = " + mPortalType + ", Id = " + mPortalNo);
        //  Load active portal info
        if (mPortalNo > 0) {
            url = manager.getPortalUrl(mPortalType, mPortalNo);
            title = manager.getPortalName(mPortalType, mPortalNo);

            if (url.length() > 7) {
                Logp.i(TAG, "getPortalUrl : " + url);

                //  Save url
                ServerManager.setServerUrl(url);

                mUpgradeTitle.setText(getString(R.string.connect_msg, title));
                mUpgradeTitle.setVisibility(View.VISIBLE);
                mExpireMessage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initPage() {
        // The pager uses the depth transformer, and ControlViewPagerSpeed is called with 0. The
        // pager is brought in front of the player layout. Pages are added in index order so their
        // positions match PAGE_MAIN, PAGE_HOME and PAGE_EPG.
        mViewPager = findViewById(R.id.my_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        ControlViewPagerSpeed controlViewPagerSpeed = new ControlViewPagerSpeed(mViewPager);
        controlViewPagerSpeed.controlSpeed(0);
        mViewPager.bringToFront();

        mPageMain = new PageMain(this, 0);
        mPageHome = new PageHome(this, 0);
        mPageEpg = new PageEpg(this, 0);

        List<BasePage> arrPages = new ArrayList<>();
        List<View> arrViews = new ArrayList<>();

        arrPages.add(mPageMain);
        arrPages.add(mPageHome);
        arrPages.add(mPageEpg);

        for (int i = 0; i < arrPages.size(); i++) {
            arrViews.add(arrPages.get(i).getParentView());
        }

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(arrViews);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int mPrevPage = mCurPage;

                Logp.d(TAG, "onPageSelected : " + mCurPage + " ======> " + position);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    Logp.v(TAG, "View ID : " + focusedView.getId());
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
    public void setCurrentPage(int page, int prevPage) {
        Logp.e(TAG, "Current Page => " + getCurrentPage());

        //  Notify pages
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

        //  Resume the selected page
        switch (page) {
            case PAGE_MAIN:
                mPageMain.onResume();
                break;
            case PAGE_HOME:
                mPageHome.onResume(prevPage);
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

    // TV is restarting
    private boolean isRestarting() {
        if (mRestarting) {
            Logp.e(TAG, "Please wait until VLC is ready !!");
            return true;
        } else {
            return false;
        }
    }

    //  Live option click from the main or home page
    public void onLiveOptionClick(View view) {
        // Sends a live-option click to the main page when it shows, otherwise to the home page,
        // whatever the view's id.
        if (getCurrentPage() == PAGE_MAIN) {
            mPageMain.selectLiveOption(view.getId());
        } else {
            mPageHome.selectLiveOption(view.getId());
        }
    }

    @Override
    public void onApplyFavorite() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.check_icon);
        dialog.setTitle("Save");
        dialog.setContent(" Save Favorite List ?");
        dialog.setLeftButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                mHandler.post(() -> {
                    applyAndReboot();
                });
            }
        });
        dialog.setRightButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    @Override
    public void onResetClick() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.reset_icon);
        dialog.setTitle(R.string.reset);
        dialog.setContent(" Are you sure to reset ?");
        dialog.setLeftButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                mHandler.post(() -> {
                    applyAndReboot();
                });
            }
        });
        dialog.setRightButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    private void applyAndReboot() {
        // A valid active portal (type at least 0, number above 0) opens its login screen again.
        // Otherwise settings open in restart mode. This activity finishes in both cases.
        PortalManager manager = PortalManager.getInstance(this);
        int type = manager.getActivePortalType();
        int activePortal = manager.getActivePortal(type);

        if (type >= 0 && activePortal > 0) {
            //  goto Re-login screen
            ServerManager.goLogin(this, type, activePortal, false);
        } else {
            //  Show setting layout
            ServerManager.goSetting(this, true);
        }
        finish();
    }

    //==============================================================================================
    //  Connectivity Manager
    //==============================================================================================

    private void register() {
        // Callbacks come from ConnectivityManager on another thread, so UI work is posted to
        // mHandler. onAvailable refreshes the info bar and restarts a stalled stream only if
        // playback had started. onLost only refreshes the info bar. A failed registration is
        // caught and logged.
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                Logp.d(TAG, "Internet is connected");
                mHandler.post(() -> {
                    if (mPlayerStarted) {
                        if (getCurrentPage() == PAGE_MAIN) {
                            mPageMain.updateInfoBar();
                        }

                        if (!isPlaying()) {
                            mHandler.removeCallbacks(mRestartRunnable);
                            mHandler.post(mRestartRunnable);
                        }
                    }
                });
            }

            @Override
            public void onLost(@NonNull Network network) {
                Logp.d(TAG, "Network Connection is lost");
                mHandler.post(() -> {
                    if (!isDestroyed && getCurrentPage() == PAGE_MAIN) {
                        mPageMain.updateInfoBar();
                    }
                });
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                Logp.d(TAG, "onCapabilitiesChanged");
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                Logp.d(TAG, "onLinkPropertiesChanged : " + String.valueOf(mVpnStatus));

                int osVersion = Build.VERSION.SDK_INT;
                Logp.e(TAG, "SDK : " + osVersion + ", Network Interface : " + Utils.getNetInterface());
            }
        };
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        try {
            manager.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegister() {
        // Unregisters only a callback that was created. Errors are caught so onDestroy goes on.
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            if (networkCallback != null) {
                manager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
