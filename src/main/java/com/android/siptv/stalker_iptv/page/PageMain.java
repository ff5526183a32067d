/*
 * Runs the full-screen live TV or radio playback page. It loads the selected group's channels into
 * a RecyclerView adapter and keeps a cursor, mListIdx, into that list. Remote-control keys become
 * channel moves, dialogs and page switches. Playback requests, the channel-download callback and
 * the one-second record Timer all end up as mTVHandler messages handled in handleMessage, which
 * drops them once the page is destroyed or the activity is finishing. A channel start passes
 * through startPlayTV (PIN and adult checks, optional temporary-link lookup) and then
 * _startPlayTV, which hands the URL to the activity; ChannelManager holds the selected group and
 * channel that most methods read and write.
 */
package com.android.siptv.stalker_iptv.page;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.TvBaseActivity;
import com.android.siptv.stalker_iptv.adapter.TVChannelAdapter;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.FavData;
import com.android.siptv.stalker_iptv.define.LockData;
import com.android.siptv.stalker_iptv.define.PanelMsg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVEPG;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.TVGuideChannel;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.FavGroupListDialog;
import com.android.siptv.stalker_iptv.dialog.FavNewDialog;
import com.android.siptv.stalker_iptv.dialog.LiveOptionDialog;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.dialog.ToastMsgDialog;
import com.android.siptv.stalker_iptv.dialog.TvGuidePopupDialog;
import com.android.siptv.stalker_iptv.net.ChannelService;
import com.android.siptv.stalker_iptv.net.LiveNetAsync;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.GetFileListTask;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.RecallChannelUtil;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.widget.InfoBarView;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the guide-popup and favorite-group dialog listeners, so those dialogs call
 * onSelectTvGuide and onSelectFavGroup here with this page passed as their listener.
 */
public class PageMain extends BasePage implements TvGuidePopupDialog.OnTvGuideDialogListener,
        FavGroupListDialog.OnFavGroupDialogListener {

    private static final String TAG = "PageMain";
    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that creates the page. Every TVLIST_STEP message in this class is
     * queued here and ends in handleMessage.
     */
    private final TVHandler mTVHandler = new TVHandler(this);
    /**
     * Holds the delayed runnables (OSD hide, sub-info refresh, short EPG, URL report,
     * direct-number hide). Each is removed by reference before it is posted again, so at most one
     * copy of each is pending.
     */
    private Handler mHandler = new Handler();

    private View mViewParent;
    private TVChannelAdapter mTVChannelAdapter;

    private FrameLayout mOsdLayout;
    private InfoBarView mInfoBarView;
    private RecyclerView mListView;
    private LinearLayout mDirectChNumView;
    private TextView mDirectChNumText;
    private TextView mDirectChNameText;
    private TextView mRecordStatus;

    private FavGroupListDialog mFavGroupDialog;
    private LiveOptionDialog mLiveOptionDialog;

    /**
     * Delay in milliseconds between a channel start and the short-EPG request for the cursor's
     * channel.
     */
    private static final int EPG_REQUEST_DELAY = 200;
    /**
     * Minimum gap in milliseconds between two key presses that checkRepeatKey accepts.
     */
    private static final int KEY_MOVE_PLAY_DELAY_TIME = 500;
    /**
     * How long, in milliseconds, the typed channel number stays on screen before hideDirectChNum
     * tunes to it.
     */
    private static final int KEY_OSD_DIRECT_CH_NUM_APPEAR_TIME = 2000;
    /**
     * Bounds the typed channel-number buffer; showDirectChNum accepts up to this many digits.
     */
    private static final int DIRECT_CH_MAX_DIGIT_NUM = 4;
    private static final long MIN_FREE_SIZE = 1073741824L;

    private ProgressBarEx mProgressBarEx;

    /**
     * Digits typed so far for direct channel entry; cleared after the lookup in hideDirectChNum or
     * when the buffer overflows.
     */
    private StringBuilder mDirectChNum = new StringBuilder();
    /**
     * Set once by the constructor; 0 takes the TV branches and 1 the radio branches throughout the
     * page.
     */
    private int mTvRadioType;
    private String mTvRadioId;

    private boolean mShowInfoBar;
    private boolean mShowSubInfo;
    /**
     * Cursor into the adapter's channel list; up, down, direct entry, recall and player changes
     * move it, and TVLIST_STEP_PLAY_TV_START plays the item at this index.
     */
    private int mListIdx;

    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Wall-clock time in milliseconds captured when the record status is shown; the record-time
     * step subtracts it from the current time.
     */
    private long mRecStartTime;

    private ArrayList<TVChannel> mTvChannelList;
    /**
     * Guide entries of the channel whose catch-up item is playing, in the order the guide popup
     * supplied; prev and next catch-up walk this list.
     */
    private ArrayList<TVGuideChannel> mCatchUpList;
    private String mCurGenreId;
    /**
     * Guide id of the catch-up item now playing, compared case-insensitively against mCatchUpList
     * entries.
     */
    private String mCurCatchUpEpgId;
    /**
     * Set when a favorite group is added or deleted; when the favorite dialog closes, a true value
     * makes the activity re-apply favorites.
     */
    private boolean mNeedReset = false;

    private PinCodeDialog mCurrentPinCodeDialog;

    private String mSortBy;
    private SCREEN_STATUS mScreenStatus;
    private boolean isNewIntent;
    private boolean isPlayerStarted;
    private boolean isDestroyed;
    /**
     * Time of the last accepted key in checkRepeatKey; zero until the first key arrives.
     */
    private long mOldTime;
    /**
     * Gap measured by checkRepeatKey between the last accepted key and the current one; stays zero
     * until a second key arrives.
     */
    private long mTimeElapsed;

    private Context mContext;
    /**
     * Genre ids whose channel download has already been requested, so fetchChannelsByGenre starts
     * at most one download per genre for this page instance.
     */
    private HashSet<String> mFetchedGenre = new HashSet<>();

    /**
     * Requests the short EPG of the channel under the cursor; the reply refreshes the info bar's
     * EPG through mInfoBarEpgListener.
     */
    private Runnable mShortEPGRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (thisActivity.isFinishing()) return;
                // The bound check guards against a cursor that points past a list which has since
                // become shorter.
                if (mListIdx < mTVChannelAdapter.getItemCount()) {
                    TVChannel tvChannel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);
                    if (tvChannel != null) {
                        LiveNetAsync.getInstance().loadShortEPG(thisActivity, tvChannel.getId(), mInfoBarEpgListener);
                    }
                }
            } catch (Exception e) {
                // On any failure the cursor falls back to 0, so the next play or EPG request reads
                // the first list item.
                e.printStackTrace();
                int curPos = mTVChannelAdapter.getCurrentPosition();
                Logp.e(TAG, "curr position " + curPos);
                mListIdx = 0;
            }
        }
    };
    /**
     * Plays the currently selected channel with pinSuccess false, so the lock and adult checks in
     * startPlayTV still apply.
     */
    private Runnable mPlayTvRunnable = new Runnable() {
        @Override
        public void run() {
            if (thisActivity.isFinishing()) return;
            try {
                TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
                startPlayTV(channel, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reports the selected channel's URL to the server through LiveNetAsync; it is posted 2
     * seconds after a TV start, and a newer start cancels a pending one.
     */
    private Runnable mSendUrlRunnable = new Runnable() {
        @Override
        public void run() {
            if (thisActivity.isFinishing()) return;
            try {
                TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
                LiveNetAsync.getInstance().sendPlayUrl(thisActivity, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Auto-hides the info bar once the OSD timeout posted by showInfoBar expires.
     */
    private Runnable mDisappearOsdRunnable = new Runnable() {
        @Override
        public void run() {
            if (thisActivity.isFinishing()) return;
            try {
                hideInfoBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Refreshes the sub-info panel and reposts itself every 500 ms, so the refresh runs until
     * hideInfoBar, showInfoBar, playTune, a channel move or onDestroy removes it.
     */
    private Runnable mSubInfoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (thisActivity.isFinishing()) return;
            try {
                mInfoBarView.updateSubInfo();
                mHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Fires after the direct-number overlay time and runs hideDirectChNum, which looks up and
     * tunes to the typed number.
     */
    private Runnable mDisappearDirectChNumRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                hideDirectChNum();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * True while a navigation key is held with the long-press flag; TVLIST_STEP_PLAY_TV_START then
     * moves the selection without starting playback.
     */
    private boolean bLongPress = false;
    /**
     * Limits the radio temporary-URL lookup to one retry per failed attempt; any successful lookup
     * resets it.
     */
    private boolean mRadioUrlRetried = false;

    /**
     * Receives the catch-up stream URL from LiveNetAsync, or directly from the Xtream guide item.
     * A non-empty URL goes to getCatchUpUrl; an empty or null one only shows a not-found toast for
     * the page type.
     */
    private LiveNetAsync.OnCatchUrlListener mCatchUpUrlListener = new LiveNetAsync.OnCatchUrlListener() {
        @Override
        public void response(String url) {
            if (thisActivity.isFinishing()) return;

            if (url != null && url.length() > 0) {
                getCatchUpUrl(url);
            } else {
                if (mTvRadioType == 1) {
                    Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_radio_url));
                } else {
                    Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_tv_url));
                }
            }
        }
    };
    /**
     * Receives a temporary channel URL. playNow true starts playback at once; false only stores
     * the URL in ChannelManager under the channel's numeric id for later use.
     */
    private LiveNetAsync.OnTmpUrlListener mTmpChannelUrlListener = new LiveNetAsync.OnTmpUrlListener() {
        @Override
        public void response(TVChannel tvChannel, String url, boolean playNow) {
            if (thisActivity.isFinishing()) return;

            if (url != null && url.length() > 0) {
                mRadioUrlRetried = false;
                if (playNow) {
                    _startPlayTV(url);

                    // For TV, the URL report to the server is delayed 2 seconds and restarted on
                    // each new start, so fast channel changes report only the last one.
                    if (mTvRadioType == 0) {
                        mHandler.removeCallbacks(mSendUrlRunnable);
                        mHandler.postDelayed(mSendUrlRunnable, 2000);
                    }
                } else {
                    Logp.e(TAG, "setTmpUrl : " + tvChannel.getChannelNum() + " url : " + url);
                    ChannelManager.setTmpUrl(mTvRadioType, tvChannel.getIdNum(), url);
                }
            } else {
                if (mTvRadioType == 1) {
                    // For radio, a failed lookup starts another lookup through
                    // TVLIST_STEP_CHECK_MIN_ROOT_FREE_STORAGE_SIZE. If that one also fails, a
                    // not-found toast is shown.
                    if (!mRadioUrlRetried) {
                        mRadioUrlRetried = true;
                        mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_CHECK_MIN_ROOT_FREE_STORAGE_SIZE, 0, 0));
                    } else {
                        mRadioUrlRetried = false;
                        Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_radio_url));
                    }
                } else {
                    // For TV, a failed lookup shows a toast and asks the activity to restart
                    // playback; no retry flag is used on this path.
                    Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_tv_url));
                    thisActivity.restartPlayTV();
                }
            }
        }
    };
    /**
     * Progress and completion callbacks of a genre channel download started by
     * TVLIST_STEP_CHANNEL.
     */
    private ChannelService.onCallback mChDownloadCallback = new ChannelService.onCallback() {
        @Override
        public void onProgress(int percent) {
            if (thisActivity.isFinishing()) return;
            Logp.i(TAG, " Percent : " + percent);
            String serverName = PortalManager.getInstance(mContext).getPortalName();
            String strVer = thisActivity.getString(R.string.connect_msg, serverName) + ": " + percent + "%";

            // The first progress report may arrive with no dialog open, so it creates one; later
            // reports only change its text.
            if (mProgressBarEx == null) {
                showProgressDialog(strVer);
            } else {
                updateProgressDialog(strVer);
            }
        }

        @Override
        public void onComplete(int status) {
            if (thisActivity.isFinishing()) return;

            Logp.e(TAG, "Download channel complete >> " + status); // 0 = success, others : failed
            // On success the channel list is rebuilt from ChannelManager, and playback starts only
            // if the group now has channels. The progress dialog is dismissed whatever the status.
            if (status == 0) {
                Logp.i(TAG, "Finished to load channel list!");
                initChannel();
                if (mTvChannelList.size() > 0) {
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_PLAY_TV_START));
                }
            } else {
                Logp.e(TAG, "There is no channel list");
            }
            dismissProgressDialog();
        }
    };
    /**
     * Ignores the EPG list it is given and asks the info bar to refresh its EPG.
     */
    private LiveNetAsync.OnTVEPGListener mInfoBarEpgListener = new LiveNetAsync.OnTVEPGListener() {
        @Override
        public void response(ArrayList<TVEPG> epgList) {
            if (thisActivity.isFinishing()) return;
            mInfoBarView.updateEpgList();
        }
    };

    /**
     * Type 0 builds the TV page and any other value the radio page; mTvRadioId is only used as a
     * tag in log lines.
     */
    public PageMain(TvBaseActivity activity, int tvRadioType) {
        super(activity);
        mTvRadioType = tvRadioType;
        if (tvRadioType == 0) {
            mTvRadioId = "itv";
        } else {
            mTvRadioId = "radio";
        }

        // mContext and thisActivity refer to the same activity object, so dialogs and toasts may
        // use either.
        mContext = thisActivity;

        // initValues must run first because initViews hands the adapter it creates to the
        // RecyclerView.
        initValues();
        initViews();
    }

    /**
     * Resets the page state to a fresh start: cursor 0, no current genre and full-screen status.
     * It creates a new empty channel list, catch-up list and adapter, which drops any list held
     * before.
     */
    private void initValues(){
        isDestroyed = false;
        mListIdx = 0;
        // mSortBy is set here and not read anywhere else in this class.
        mSortBy = "number";
        mCurGenreId = "";
        mScreenStatus = SCREEN_STATUS.FULL_SCREEN;

        mTvChannelList = new ArrayList<>();
        mCatchUpList = new ArrayList<>();
        mTVChannelAdapter = new TVChannelAdapter(mContext, mTvRadioType);
    }

    /**
     * Looks up the page's views in the parent layout and attaches the adapter. The cursor position
     * is pushed to the list with updateChannelList.
     */
    private void initViews() {
        mViewParent = getParentView();

        mOsdLayout = (FrameLayout) mViewParent.findViewById(R.id.osd_layout);
        // The info bar view is created and added to the OSD layout only once; a restart through
        // initValues keeps the existing one instead of adding a second.
        if (mInfoBarView == null) {
            mInfoBarView = new InfoBarView();
            mOsdLayout.addView(mInfoBarView.createView(thisActivity, mTvRadioType));
        }

        mListView = (RecyclerView) mViewParent.findViewById(R.id.list_view);

        mDirectChNumView = (LinearLayout) mViewParent.findViewById(R.id.osd_direct_ch_num);
        mDirectChNumText = (TextView) mViewParent.findViewById(R.id.direct_ch_num);
        mDirectChNameText = (TextView) mViewParent.findViewById(R.id.direct_ch_name);

        mRecordStatus = (TextView) mViewParent.findViewById(R.id.record_status_on_video);

        mListView.setAdapter(mTVChannelAdapter);

        updateChannelList(mListIdx);
    }

    /**
     * Called when the activity receives a new intent. It rebuilds the page if a restart was
     * flagged, clears the player-start state and moves the cursor to the adapter's playing
     * position.
     */
    public void onNewIntent() {
        Logp.v(TAG, "======== onNewIntent =========");

        if (needRestart()) {
            setRestart(false);
            initValues();
            initViews();
        }

        isDestroyed = false;
        isPlayerStarted = false;
        isNewIntent = true;

        // The cursor follows the adapter's play position, not the last cursor value, so the list
        // shows the playing channel.
        mListIdx = mTVChannelAdapter.getCurrentPlayPosition();
        Logp.d(TAG, "onNewIntent ==> cur list pos : " + mListIdx);
        updateChannelList(mListIdx);
    }

    /**
     * Stops the record timer; onResume creates a new Timer and task, because a cancelled Timer
     * cannot be scheduled again.
     */
    public void onPause() {
        Logp.v(TAG, "======== cancel timer =========");
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if(mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Restarts the page after a pause. Order: rebuild if flagged, reload the channel list, resize
     * the player, show the info bar in full screen, retune the cursor channel, then start the
     * one-second record timer.
     */
    public void onResume() {
        Logp.v(TAG, "======== onResume =========");

        if (needRestart()) {
            setRestart(false);
            initValues();
            initViews();
        }

        Logp.v(TAG, "======== init timer =========");
        // Runs on the Timer's background thread, so it does not touch views; it only queues
        // TVLIST_STEP_UPDATE_RECORD_TIME on mTVHandler while the activity is recording.
        mTask = new TimerTask() {
            public void run() {
                if (thisActivity.isRecording()) {
                    Logp.v(TAG, "[" + mTvRadioId + "] TVLIST_STEP_UPDATE_RECORD_TIME ");
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_UPDATE_RECORD_TIME));
                }
            }
        };

        // initChannel may move the cursor to the last or selected channel, so it must run before
        // playTune reads mListIdx.
        initChannel();
        thisActivity.changePlayerSize();

        if (mScreenStatus == SCREEN_STATUS.FULL_SCREEN) {
            showInfoBar();
        }

        playTune();

        // A daemon Timer, so it does not keep the process alive; the task first runs immediately
        // and then every 1000 ms.
        mTimer = new Timer(true);
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Cancels the UI runnables and the timer and marks the page destroyed, so handleMessage
     * ignores messages still in the queue.
     */
    public void onDestroy() {
        Logp.msg(TAG);
        mHandler.removeCallbacks(mDisappearDirectChNumRunnable);
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        mHandler.removeCallbacks(mSubInfoUpdateRunnable);

        Logp.v(TAG, "======== cancel timer =========");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        mShowInfoBar = false;
        mShowSubInfo = false;
        // handleMessage checks this flag first; onNewIntent clears it again.
        isDestroyed = true;
        mCurrentPinCodeDialog = null;
    }

    /**
     * Picks the group to show and loads its channels into the adapter, then places the cursor on
     * the last or selected channel. It returns early with a toast when no group can be found.
     */
    private void initChannel() {
        String changeGroupId;
        TVGenre group = null;

        // TV prefers the group already selected in ChannelManager and falls back to the last saved
        // live group, which then becomes the selection.
        if (mTvRadioType == 0) {
            group = ChannelManager.getSelectGroup(mTvRadioType);
            if (group == null) {
                group = ChannelManager.getLastLiveGroup(thisActivity);
                if (group == null) {
                    Logp.showToast(thisActivity, mContext.getString(R.string.fail_to_receive_group));
                    return;
                } else {
                    ChannelManager.setSelectGroup(group, mTvRadioType);
                }
            }
        } else {
            // Radio always starts from the last saved radio group. If there is none and no radio
            // groups exist, a radio group is created and its first entry used; if groups exist but
            // none was saved, group stays null and the method stops with a toast.
            group = ChannelManager.getLastRadioGroup(thisActivity);
            if (group == null) {
                ArrayList<TVGenre> list = ChannelManager.getLiveGroups(mTvRadioType);
                if (list.size() == 0) {
                    ChannelManager.createRadioGroup();
                    group = ChannelManager.getLiveGroups(mTvRadioType).get(0);
                }

                if (group == null) {
                    Logp.showToast(thisActivity, mContext.getString(R.string.fail_to_receive_group));
                    return;
                }
            }
            ChannelManager.setSelectGroup(group, mTvRadioType);
        }

        changeGroupId = group.getId();
        Logp.e(TAG, "==================================================");
        Logp.e(TAG, "Group : " + group.getGroupName() + " cur : " + mCurGenreId + " ======> to : " + changeGroupId);
        Logp.e(TAG, "==================================================");

        mCurGenreId = changeGroupId;
        // The page's list is replaced even when the new group is empty, but the adapter keeps its
        // old list in that case because it is only updated for a non-empty result.
        mTvChannelList = ChannelManager.getLiveChannels(mContext, mTvRadioType, group.getGroupId());

        Logp.d(TAG, "Channel list size : " + mTvChannelList.size());
        if (mTvChannelList.size() > 0) {
            mTVChannelAdapter.setChannelList(mTvChannelList);
        }

        Logp.d(TAG, "Adapter count : " + mTVChannelAdapter.getItemCount());
        if (mTVChannelAdapter.getItemCount() > 0 && mTvChannelList.size() > 0) {
            initLastChannel();
        }
    }

    /**
     * Places the cursor on the channel to resume. It prefers the channel already selected in
     * ChannelManager, then the portal's saved last channel id, then the first channel of the list.
     */
    private void initLastChannel() {
        String lastChannelId = null;

        try {
            TVChannel select = ChannelManager.getSelectChannel(mTvRadioType);
            // if already select channel(changed genre in live play case), get select channel
            if (select == null) {
                if (mTvRadioType == 0) {
                    lastChannelId = PortalManager.getInstance(mContext).getLastChannelId();
                } else {
                    lastChannelId = PortalManager.getInstance(mContext).getLastRadioChannelId();
                }

                Logp.e(TAG, "Get Last Channel ID : " + lastChannelId + " for portal " + PortalManager.getInstance(mContext).getActivePortalName());
                // A null or empty saved id falls back to the first channel, which is also made the
                // play channel, so a first start always has a selection.
                if (lastChannelId == null || lastChannelId.isEmpty()) {
                    // set first channel
                    TVChannel defaultChannel = mTvChannelList.get(0);
                    updatePlayChannel(defaultChannel);
                    lastChannelId = defaultChannel.getId();
                    Logp.d(TAG, "Set first channel : " + defaultChannel.getName());
                }
            } else {
                lastChannelId = select.getId();
                Logp.e(TAG, "Get selected Channel ID : " + lastChannelId + " name : " + select.getName());
            }

            // The cursor is reset before the lookup, so an id missing from the adapter leaves it
            // at 0 without changing the play channel.
            mListIdx = 0;

            int listIdx = getChannelIndex(lastChannelId);
            if (listIdx >= 0) {
                mListIdx = listIdx;
                updatePlayChannel(mTvChannelList.get(listIdx));
                updateChannelList(mListIdx);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the adapter for a channel whose id equals the given one; returns its
     * position or -1. A null id never matches because equals is called on the channel's id.
     */
    private int getChannelIndex(String id) {
        try {
            for (int ix = 0; ix < mTVChannelAdapter.getItemCount(); ix++) {
                TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(ix);
                if (channel != null && channel.getId().equals(id)) {
                    Logp.d(TAG, "found [" + ix + "] to channel : " + channel.getName());
                    return ix;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Logp.d(TAG, "Not found id : " + id + " from channel list !");
        return -1;
    }

    /**
     * Only logs the current date and week; it changes no state.
     */
    public void onDateChanged(){
        Logp.e(TAG, "Date : " + Dates.getCurrentDate());
        Logp.e(TAG, "Week : " + Dates.getCurrentWeek());
    }

    /**
     * Returns true when the key is consumed and false to let the activity handle it. Only key-down
     * events reach the action switch, because every key-up is consumed before it.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        int action = event.getAction();

        Logp.v(TAG, "key event : " + key);
        // The first switch only tracks long presses of navigation and channel keys; every other
        // key-up is swallowed here.
        switch (key) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                    bLongPress = true;
                }
                if(action == KeyEvent.ACTION_UP) {
                    bLongPress = false;
                }
                break;

            default:
                if (action == KeyEvent.ACTION_UP) {
                    return true;
                }
                break;
        }

        // Repeats the long-press tracking for all keys, so bLongPress is set by any long-pressed
        // key and cleared by any key-up.
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
            bLongPress = true;
        }
        if (action == KeyEvent.ACTION_UP) {
            bLongPress = false;
            return true;
        }

        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // BACK with scan code 15 is treated as recall of the previous channel instead of
                // the back action.
                if (event.getScanCode() == 15) {
                    recallPrevChannel();
                } else {
                    return onButtonBack();
                }
                break;

            case KeyEvent.KEYCODE_PROG_RED:
            case KeyEvent.KEYCODE_F5:
                return onButtonRed();
            case KeyEvent.KEYCODE_PROG_GREEN:
            case KeyEvent.KEYCODE_F6:
                // GREEN does nothing and returns false, so the activity still gets the key.
                onButtonGreen();
                return false;
            case KeyEvent.KEYCODE_PROG_YELLOW:
            case KeyEvent.KEYCODE_F8:
                return onButtonYellow();
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_F7:
                return onButtonBlue();
            case KeyEvent.KEYCODE_F4:
                onButtonF4();
                break;
            case KeyEvent.KEYCODE_F9:
                onButtonF9();
                break;
            case KeyEvent.KEYCODE_F10:
                onButtonF10();
                break;
            case KeyEvent.KEYCODE_F11:
                onButtonF11();
                break;
            case KeyEvent.KEYCODE_MENU:
                onButtonMenu();
                return false;
            case KeyEvent.KEYCODE_INFO:
                Logp.d(TAG, "KEYCODE_INFO => Status : " + mScreenStatus + ", InfoBar : " + mShowInfoBar);
                // First INFO press shows the bar; a second press while it is shown opens the
                // sub-info panel, but only when the player setting is 3 (the value
                // showPlayerSettingDialog stores for its IJK entry). Outside full screen the key
                // is passed on.
                if (mScreenStatus == SCREEN_STATUS.FULL_SCREEN) {
                    if (!mShowInfoBar) {
                        showInfoBar();
                    } else if (mShowInfoBar && !mShowSubInfo && Prefer.getPlayerSettingType(mContext) == 3) {
                        showSubInfo();
                    }
                } else {
                    return false;
                }
                return true;
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_PAGE_UP:
                onButtonChPlus();
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                onButtonChMinus();
                break;
            case KeyEvent.KEYCODE_GUIDE:
                if (mTvRadioType == 0) {
                    onButtonEpg();
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_BOOKMARK:
            case KeyEvent.KEYCODE_F12: {
                TVGenre tvGroup = ChannelManager.getSelectGroup(mTvRadioType);
                TVChannel tvChannel = ChannelManager.getSelectChannel(mTvRadioType);
                if (tvGroup == null || tvChannel == null)
                    return false;

                // On TV, when the selected group is a favorite group or the channel is already a
                // favorite, the key toggles the channel's favorite flag; otherwise, and always on
                // radio, the favorite-group list opens.
                if (mTvRadioType == 0 && (ChannelManager.isFavoriteGroup(mContext, tvGroup.getGroupId()) || tvChannel.getFav())) {
                    onButtonChangeFavorite();
                } else {
                    showFavGroupListDialog(mContext);
                }
                break;
            }
            case KeyEvent.KEYCODE_LAST_CHANNEL:
            // Raw key code 232 is handled like LAST_CHANNEL.
            case 232:
                recallPrevChannel();
                break;
            case 274:
                // Raw key code 274 acts as the live key only when REMOTE_CONTROL_TYPE is 2;
                // otherwise it is passed on.
                if (Define.REMOTE_CONTROL_TYPE == 2) {
                    onButtonLiveKey();
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_CAPTIONS:
            // Raw key code 299 is handled like CAPTIONS. With no subtitle tracks a one-entry None
            // dialog is shown; in either case the key is still passed on with false.
            case 299:
                if (thisActivity.getSubtitleCount() > 0) {
                    thisActivity.showSubtitleDialog();
                } else {
                    ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.subtitle);
                    dialog.addButton(R.string.none, () -> Logp.e(TAG, "No subtitle track"), false);
                    dialog.show();
                }
                return false;
            // Raw key codes 252 and 368 open the audio-track choice, mirroring the subtitle case.
            case 252:
            case 368:
                if (thisActivity.getSoundCount() > 0) {
                    thisActivity.showAudioDialog();
                } else {
                    ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.audio_track);
                    dialog.addButton(R.string.none, () -> Logp.e(TAG, "No audio track"), false);
                    dialog.show();
                }
                return false;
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
                Logp.v(TAG, "KEYCODE_0-9");
                // Direct number entry works only on TV and not while recording.
                if (thisActivity.isRecording() || mTvRadioType != 0) {  // recording status -> cannot select the list
                    return false;
                }
                showDirectChNum(key);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                return onButtonUp();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return onButtonDown();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Outside full screen LEFT calls onButtonLeft; in full screen it calls onButtonOk;
                // both switch the activity to page 1 with argument 0.
                if (mScreenStatus != SCREEN_STATUS.FULL_SCREEN) {
                    return onButtonLeft();
                } else {
                    onButtonOk();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Raw key code 258 is handled like DPAD_RIGHT; both open the guide popup on TV only.
            case 258:
                if (mTvRadioType == 0) {
                    onButtonRight();
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Logp.d(TAG, "KEYCODE_DPAD_CENTER => Big : " + mScreenStatus + ", InfoBar : " + mShowInfoBar);
                return onButtonOk();
            case KeyEvent.KEYCODE_F2:
                onButtonF2();
                break;
            case KeyEvent.KEYCODE_F1:
                onButtonF1();
                return true;
            default:
                return false;
        }
        return true;
    }

    /**
     * Asks for the PIN and, on a correct entry, calls requestLock(true), which toggles the
     * selected channel's stored lock. Wrong entries do nothing here.
     */
    private void askPinCodeForUnlock() {
        PinCodeDialog pinCodeDialog = new PinCodeDialog(thisActivity, 2);
        pinCodeDialog.setPinMode(0);
        pinCodeDialog.setPinAction(3);
        pinCodeDialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
            @Override
            public void onPincodeInputListener(boolean isPass, String input) {
                Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                if (isPass) {
                    // password correct ! set lock and update channel list for unlock.
                    Logp.d(TAG, "YES => Password correct ! ");
                    requestLock(true);
                }
            }
        });
        pinCodeDialog.show();
        mCurrentPinCodeDialog = pinCodeDialog;
    }

    /**
     * Toggles the selected channel's lock and stores it in the database. With lock false on a
     * locked channel it clears the ChannelManager lock entry and asks for the PIN first; the
     * toggle then happens in the PIN callback.
     */
    private void requestLock(boolean lock) {
        try {
            TVChannel tvChannel = ChannelManager.getSelectChannel(mTvRadioType);
            if (tvChannel == null) return;

            // This branch returns before the progress dialog and info bar code, so the PIN dialog
            // is the only visible result.
            if (!lock && tvChannel.isLock()) {
                ChannelManager.updateLockChannel(mTvRadioType, tvChannel.getIdNum(), false);
                askPinCodeForUnlock();
                return;
            } else {
                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }

                // Flips the current state: a locked channel becomes unlocked and vice versa; lock
                // true does not force locking.
                boolean isLock = !tvChannel.isLock();
                tvChannel.setLock(isLock);
                LockData lockData = DbManager.searchChLockData(tvChannel.getId());

                // Reuses the stored LockData row when one exists, otherwise creates one, so every
                // toggle leaves a row stored with 1 or 0.
                if (lockData != null) {
                    lockData.setLock(isLock ? 1 : 0);
                } else {
                    lockData = new LockData(tvChannel.getId(), isLock ? 1 : 0);
                }
                DbManager.updateChLockData(tvChannel.getId(), lockData);
                mTVChannelAdapter.updateChannel(tvChannel);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Runs after a caught NullPointerException as well, so the progress dialog never stays
        // open.
        dismissProgressDialog();
        showInfoBar();
    }

    /**
     * Makes the channel the selection in ChannelManager and marks it as playing in the adapter; a
     * null channel is ignored.
     */
    private void updatePlayChannel(TVChannel channel) {
        if (channel != null) {
            Logp.i(TAG, "Play channel ==> " + channel.getName());
            ChannelManager.setSelectChannel(channel, mTvRadioType);
            mTVChannelAdapter.setPlayChannelId(channel);
        }
    }

    /**
     * Moves the adapter highlight and scrolls to the index only when it differs from the adapter's
     * current position, avoiding redundant scrolls.
     */
    private void updateChannelList(int index) {
        Logp.d(TAG, "updateChannelList - curPos : " + mTVChannelAdapter.getCurrentPosition() + ", index : " + index);
        if (index != mTVChannelAdapter.getCurrentPosition()) {
            mTVChannelAdapter.setCurrentPos(index);
            mListView.scrollToPosition(index);
        }
    }

    /**
     * Finds the selected channel in the adapter by numeric id. The scan stops at the first null
     * item, so anything after a null entry is not searched; returns -1 when not found.
     */
    private int getCurPlayedChannelIndex() {
        int foundIx = -1;

        TVChannel curChannel = ChannelManager.getSelectChannel(mTvRadioType);
        if (curChannel != null) {
            for (int ix = 0; ix < mTVChannelAdapter.getItemCount(); ix++) {
                TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(ix);
                if (channel == null) {
                    break;
                } else if (curChannel.getIdNum() == channel.getIdNum()) {
                    foundIx = ix;
                    Logp.i(TAG, "getCurPlayedChannelIndex => Found channel [" + foundIx + "] : " + curChannel.getName());
                    break;
                }
            }
        }

        if (foundIx < 0) {
            Logp.i(TAG, "getCurPlayedChannelIndex => not found play channel in this list ");
        }

        return foundIx;
    }

    /**
     * Starts a genre channel download at most once per genre id; returns whether a request was
     * sent. It shows the progress dialog at 0% and queues TVLIST_STEP_CHANNEL with the genre id as
     * the message object.
     */
    private boolean fetchChannelsByGenre(String genreId) {
        boolean sent = false;
        Logp.e(TAG, ">>>>> Start to fetch channels for " + genreId);
        if (!mFetchedGenre.contains(genreId)) {
            sent = true;
            mFetchedGenre.add(genreId);
            String serverName = PortalManager.getInstance(mContext).getPortalName();
            String strVer = thisActivity.getString(R.string.connect_msg, serverName) + ": 0%";
            showProgressDialog(strVer);
            mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_CHANNEL, 0, 0, genreId));
        } else {
            Logp.e(TAG, ">>>>> Already fetched channels from server.");
        }
        return sent;
    }

    /**
     * Switches the activity to page 1 with argument 0 and consumes the key.
     */
    private boolean onButtonOk() {
        Logp.d(TAG, "Status : " + mScreenStatus);
        thisActivity.setCurrentPage(1, 0);
        return true;
    }

    /**
     * Performs no action; dispatchKeyEvent ignores its result and returns false for GREEN.
     */
    private boolean onButtonGreen() {
        return true;
    }

    /**
     * BACK first closes a visible info bar. Otherwise it asks to stop recording via
     * showExitRecord(0), or opens the exit dialog when not recording.
     */
    private boolean onButtonBack() {
        Logp.v(TAG, "KEYCODE_BACK => Status : " + mScreenStatus + " infoBar : " + mShowInfoBar);
        if (mShowInfoBar) {
            hideInfoBar();
        } else {
            if (thisActivity.isRecording()) {
                thisActivity.showExitRecord(0);
            } else {
                showExitActivity();
            }
        }
        return true;
    }

    /**
     * Channel-plus and page-up share the up logic, moving the cursor to the next list index.
     */
    private boolean onButtonChPlus() {
        return onButtonUp();
    }

    private boolean onButtonChMinus() {
        return onButtonDown();
    }

    /**
     * Moves the cursor to the next channel and tunes it; returns false on an empty list so the key
     * is passed on.
     */
    private boolean onButtonUp() {
        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mTVChannelAdapter.getItemCount());
        if (mTVChannelAdapter.getItemCount() <= 0) return false;

        // Wraps past the end: with 10 channels and the cursor at 9, the increment gives 10 and the
        // cursor goes back to 0.
        if (++mListIdx > mTVChannelAdapter.getItemCount() - 1) {
            mListIdx = 0;
        }

        updateChannelList(mListIdx);
        // Pending OSD hide and sub-info refresh are cancelled; the play step that follows shows
        // the info bar again with a fresh timeout.
        if (mScreenStatus == SCREEN_STATUS.FULL_SCREEN) {
            mHandler.removeCallbacks(mDisappearOsdRunnable);
            mHandler.removeCallbacks(mSubInfoUpdateRunnable);
        }
        playTune();
        return true;
    }

    /**
     * Moves the cursor to the previous channel and tunes it; returns false on an empty list.
     */
    private boolean onButtonDown() {
        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mTVChannelAdapter.getItemCount());
        if (mTVChannelAdapter.getItemCount() <= 0) return false;

        // Wraps below zero: with 10 channels and the cursor at 0, the decrement gives -1 and the
        // cursor moves to 9.
        if (--mListIdx < 0) {
            mListIdx = mTVChannelAdapter.getItemCount() - 1;
        }

        updateChannelList(mListIdx);
        if (mScreenStatus == SCREEN_STATUS.FULL_SCREEN) {
            mHandler.removeCallbacks(mDisappearOsdRunnable);
            mHandler.removeCallbacks(mSubInfoUpdateRunnable);
        }
        playTune();
        return true;
    }

    private boolean onButtonLeft() {
        Logp.d(TAG, "Status : " + mScreenStatus);
        thisActivity.setCurrentPage(1, 0);
        return true;
    }

    /**
     * Opens the guide popup for the selected channel; a pick there returns through
     * onSelectTvGuide. Returns false when nothing is selected.
     */
    private boolean onButtonRight() {
        TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
        if (channel == null) return false;
        new TvGuidePopupDialog(thisActivity, this, channel).show();
        return true;
    }

    /**
     * Radio pages jump to live TV, TV pages to movies.
     */
    private void onButtonLiveKey() {
        if (mTvRadioType == 1) {
            Logp.v(TAG, "GOTO LIVE");
            ServerManager.startLive(thisActivity);
        } else {
            Logp.v(TAG, "startMovie");
            ServerManager.startMovie(thisActivity);
        }
    }

    /**
     * Flips the selected channel's favorite flag in memory. Storing it, syncing favorites and the
     * toast happen only when a FavData row already exists for the channel; the info bar is
     * refreshed either way.
     */
    private boolean onButtonChangeFavorite() {
        if (mProgressBarEx == null) {
            showProgressDialog(null);
        }
        TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
        if (channel != null) {
            channel.setFav(!channel.getFav());
            FavData favData = DbManager.searchFavData(channel.getId());
            if (favData != null) {
                favData.setFavMask(channel.getFav() ? 1L : 0L);
                DbManager.updateFavoriteData(channel.getId(), favData);
                ChannelManager.sendFavorites(mContext, mTvRadioType);

                if (!channel.getFav()) {
                    Logp.showToast(thisActivity, R.string.menu_del_favorite);
                } else {
                    Logp.showToast(thisActivity, R.string.menu_set_favorite);
                }
            }
        }
        dismissProgressDialog();
        showInfoBar();
        return true;
    }

    /**
     * Switches the activity to page 1 with argument 1.
     */
    private boolean onButtonFavorite() {
        thisActivity.setCurrentPage(1, 1);
        return false;
    }

    private boolean onButtonF1() {
        onButtonFavorite();
        return true;
    }

    /**
     * On remote type 1 F2 acts as the live key; on other remotes it opens the EPG page, but only
     * for TV.
     */
    private boolean onButtonF2() {
        if (Define.REMOTE_CONTROL_TYPE == 1) {
            onButtonLiveKey();
        } else {
            if (mTvRadioType == 0) {
                onButtonEpg();
            }
        }
        return true;
    }

    /**
     * On remote type 1 F4 opens settings and finishes this activity; on other remotes it does
     * nothing.
     */
    private void onButtonF4() {
        if (Define.REMOTE_CONTROL_TYPE == 1) {
            ServerManager.goSetting(thisActivity, true);
            thisActivity.finish();
        }
    }

    /**
     * F9 only acts on the radio page, where it starts live TV.
     */
    private void onButtonF9() {
        if (mTvRadioType == 1) {
            Logp.v(TAG, "GOTO LIVE");
            ServerManager.startLive(thisActivity);
        }
    }

    private void onButtonF10() {
        Logp.v(TAG, "GOTO MOVIE");
        ServerManager.startMovie(thisActivity);
    }

    private void onButtonF11() {
        Logp.v(TAG, "GOTO SERIES");
        ServerManager.startSeries(thisActivity);
    }

    private boolean onButtonRed() {
        showSelectDialog();
        return true;
    }

    private boolean onButtonYellow() {
        onButtonMenu();
        return true;
    }

    private boolean onButtonBlue() {
        Logp.e(TAG, "Recall channel !");
        recallPrevChannel();
        return true;
    }

    /**
     * Replaces any visible options dialog with a fresh one; choices come back through
     * selectLiveOption.
     */
    private void onButtonMenu() {
        if (mLiveOptionDialog != null && mLiveOptionDialog.isShowing()) {
            mLiveOptionDialog.dismiss();
            mLiveOptionDialog = null;
        }
        mLiveOptionDialog = new LiveOptionDialog(thisActivity);
        mLiveOptionDialog.show();
    }

    /**
     * Switches the activity to page 2 with argument 0.
     */
    private void onButtonEpg() {
        Logp.e(TAG, "KEY CODE EPG ");
        thisActivity.setCurrentPage(2, 0);
    }

    /**
     * Shows the info bar for the selected channel, with subtitle and audio indicators from the
     * activity's track counts. Any sub-info refresh stops and the auto-hide restarts.
     */
    private void showInfoBar() {
        Logp.i(TAG, "showInfoBar : status " + mShowInfoBar);
        mShowInfoBar = true;
        mHandler.removeCallbacks(mSubInfoUpdateRunnable);
        TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
        if (channel != null) {
            mInfoBarView.showInfoBar(channel, thisActivity.getSubtitleCount() > 0, thisActivity.getSoundCount() > 0);
        }
        mOsdLayout.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        // The OSD timeout preference is used as a delay in milliseconds, so each call restarts the
        // full timeout.
        mHandler.postDelayed(mDisappearOsdRunnable, Prefer.getOsdTimeout(thisActivity));
    }

    /**
     * Expands the bar's sub info and cancels auto-hide, so the bar stays until BACK or another
     * hideInfoBar; the panel refreshes every 500 ms.
     */
    private void showSubInfo() {
        mShowSubInfo = true;
        mInfoBarView.showSubInfo();
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        mHandler.postDelayed(mSubInfoUpdateRunnable, 500);
    }

    /**
     * May be called from outside this page; the update runs through the handler and only changes a
     * visible info bar.
     */
    public void updateInfoBar() {
        mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_UPDATE_PLAYTIME));
    }

    /**
     * Clears both bar flags and stops both OSD runnables before hiding the layout, so nothing
     * re-shows or refreshes a hidden bar.
     */
    private void hideInfoBar() {
        Logp.i(TAG, "hideInfoBar : status " + mShowInfoBar);
        mShowInfoBar = false;
        mShowSubInfo = false;
        mHandler.removeCallbacks(mDisappearOsdRunnable);
        mHandler.removeCallbacks(mSubInfoUpdateRunnable);

        mOsdLayout.setVisibility(View.GONE);
    }

    /**
     * Adds one typed digit to the channel-number buffer and shows it with the matching channel
     * name if one exists. Each digit restarts the 2-second timer after which hideDirectChNum
     * tunes.
     */
    private void showDirectChNum(int num) {
        Logp.i(TAG, "Screen status : " + mScreenStatus);
        if (mTVChannelAdapter == null || mTVChannelAdapter.getItemCount() <= 0) {
            Logp.w(TAG, "Channel is not ready - " +
                    (mTVChannelAdapter == null ? "adapter is null" : "adapter count is zero"));
            return;
        }

        int len = mDirectChNum.length();
        // Accepts up to four digits: typing 1, 2, 3, 4 fills the buffer, and a fifth key clears it
        // and is itself dropped.
        if (len > DIRECT_CH_MAX_DIGIT_NUM - 1) {
            Logp.e(TAG, "showDirectChNum : channel max digit num is " + (DIRECT_CH_MAX_DIGIT_NUM - 1));
            mDirectChNum.setLength(0);
            return;
        }

        // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit.
        mDirectChNum.append(num - KeyEvent.KEYCODE_0);
        // With no selected channel the digit is kept in the buffer, but no overlay or hide timer
        // is set.
        if (ChannelManager.getSelectChannel(mTvRadioType) != null) {
            mDirectChNumText.setText(mDirectChNum);
            mDirectChNumView.setVisibility(View.VISIBLE);

            // Stops at the first null item; the number must equal the channel's number text
            // exactly, so typed 07 does not match a channel numbered 7.
            for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {
                TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(i);
                if (channel == null) {
                    break;
                } else if (channel.getNumber().equals(mDirectChNum.toString())) {
                    Logp.d(TAG, "Move [" + i + "] to channel : " + channel.getName() + ", id : " + mDirectChNum.toString());
                    mDirectChNumText.setText(mDirectChNum + " " + channel.getName());
                    break;
                }
            }
            mHandler.removeCallbacks(mDisappearDirectChNumRunnable);
            mHandler.postDelayed(mDisappearDirectChNumRunnable, KEY_OSD_DIRECT_CH_NUM_APPEAR_TIME);
        }
    }

    /**
     * Hides the number overlay and tunes to the channel whose number text equals the typed digits.
     * The buffer is cleared afterwards unless a null list item ends the search first.
     */
    private void hideDirectChNum() {
        Logp.i(TAG, "hideDirectChNum : status " + mScreenStatus);
        dismissProgressDialog();
        mHandler.removeCallbacks(mDisappearDirectChNumRunnable);

        mDirectChNumView.setVisibility(View.INVISIBLE);

        // Verify that number is valid or invalid;
        for (int idx = 0; idx < mTVChannelAdapter.getItemCount(); idx++) {
            TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(idx);
            if (channel == null) {
                Logp.e(TAG, "hideDirectChNum : No channel list ");
                return;
            } else if (channel.getNumber().equals(mDirectChNum.toString())) {
                Logp.i(TAG, "Found ==> " + channel.getName() + ", id : " + channel.getId());
                // Tuning happens only in full-screen status; otherwise the match is only logged.
                if (mScreenStatus == SCREEN_STATUS.FULL_SCREEN) {
                    mListIdx = idx;
                    playTune();
                }
                break;
            }
        }

        mDirectChNum.setLength(0);
    }

    /**
     * Returns true when this key came less than 500 ms after the last accepted key. Presses at
     * 1000, 1300 and 1600 ms: the first is accepted (no gap yet), the second has a gap of 300 and
     * is rejected without updating the time, the third has a gap of 600 and is accepted.
     */
    private boolean checkRepeatKey() { // avoid handling keys pressed too quickly in a row
        long nowTime = new Date().getTime();
        long repeatTime = nowTime - mOldTime;
        if (mOldTime != 0) {
            mTimeElapsed = repeatTime;
        }

        if ((mTimeElapsed != 0) && (mTimeElapsed < KEY_MOVE_PLAY_DELAY_TIME)) {
            Logp.v(TAG, "checkRepeatKey : repeat key >> " + mTimeElapsed);
            return true;
        } else {
            mOldTime = nowTime;
        }

        return false;
    }

    /**
     * Page display mode; only FULL_SCREEN is assigned in this class, and several key actions
     * depend on it.
     */
    private enum SCREEN_STATUS {
        FULL_SCREEN, MENU_SCREEN
    }

    /**
     * Starts catch-up playback of the URL for the current guide item. It tells the player whether
     * archived neighbours exist: for entries [A archived, B current, C not archived], previous is
     * enabled and next is not.
     */
    private void getCatchUpUrl(String url) {
        boolean bPrev = false;
        boolean bNext = false;
        int idx = 0;
        TVGuideChannel item;
        for (TVGuideChannel model : mCatchUpList) {
            if (mCurCatchUpEpgId.equalsIgnoreCase(model.getEgp_id())) {
                //current match epg
                item = model;
                Logp.w(TAG, "Found match item : " + item.getName());
                // Neighbours count only when their archive mark is above zero; the first or last
                // entry has no neighbour on that side.
                int prevIx = idx - 1;
                if (prevIx >= 0) {
                    TVGuideChannel prevItem = (TVGuideChannel) mCatchUpList.get(prevIx);
                    if (prevItem.getMark_archive() > 0) {
                        // prev item exists
                        Logp.w(TAG, "Found prev item : " + prevItem.getName());
                        bPrev = true;
                    }
                }

                int nextIx = idx + 1;
                if (nextIx < mCatchUpList.size()) {
                    TVGuideChannel nextItem = (TVGuideChannel) mCatchUpList.get(nextIx);
                    if (nextItem.getMark_archive() > 0) {
                        // next item exists
                        Logp.w(TAG, "Found next item : " + nextItem.getName());
                        bNext = true;
                    }
                }
                startPlayVod(url, item, bPrev, bNext);
                // TV pages also report the URL to the server 2 seconds later, as live starts do.
                if (mTvRadioType == 0) {
                    mHandler.removeCallbacks(mSendUrlRunnable);
                    mHandler.postDelayed(mSendUrlRunnable, 2000);
                }
                break;
            }
            idx++;
        }
    }

    /**
     * Steps to the guide entry before the current catch-up item if it is archived. It updates the
     * current id and fetches its URL, directly from the Xtream item when logged in, otherwise
     * through LiveNetAsync.
     */
    public void playPreviousCatchUp() {
        Logp.e(TAG, "============>");
        TVGuideChannel prevItem;
        int idx = 0;
        TVGuideChannel item;
        for (TVGuideChannel model : mCatchUpList) {
            if (mCurCatchUpEpgId.equalsIgnoreCase(model.getEgp_id())) {
                //current match epg
                item = model;
                Logp.w(TAG, "Found match item : " + item.getName());
                int prevIx = idx - 1;
                if (prevIx >= 0) {
                    try{
                        prevItem = (TVGuideChannel) mCatchUpList.get(prevIx);
                        // A non-archived previous entry stops nothing: the scan continues and the
                        // current item stays playing.
                        if (prevItem.getMark_archive() > 0) {
                            Logp.w(TAG, "Found prev item : " + prevItem.getName());
                            mCurCatchUpEpgId = prevItem.getEgp_id();
                            if (XtreamService.getInstance().isLoggedIn()) {
                                mCatchUpUrlListener.response(prevItem.getPlayUrlForXtream());
                            } else {
                                LiveNetAsync.getInstance().getCatchUpUrl(thisActivity, mCurCatchUpEpgId, mCatchUpUrlListener);
                            }
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            idx++;
        }
    }

    /**
     * Steps to the guide entry after the current catch-up item if it is archived, fetching its URL
     * as playPreviousCatchUp does.
     */
    public void playNextCatchUp() {
        Logp.e(TAG, "============>");
        TVGuideChannel nextItem;
        int idx = 0;
        TVGuideChannel item;
        for (TVGuideChannel model : mCatchUpList) {
            if (mCurCatchUpEpgId.equalsIgnoreCase(model.getEgp_id())) {
                //current match epg
                item = model;
                Logp.w(TAG, "Found match item : " + item.getName());
                int nextIx = idx + 1;
                if (nextIx < mCatchUpList.size()) {
                    try {
                        nextItem = (TVGuideChannel) mCatchUpList.get(nextIx);
                        if (nextItem.getMark_archive() > 0) {
                            // next item exists
                            Logp.w(TAG, "Found next item : " + nextItem.getName());
                            mCurCatchUpEpgId = nextItem.getEgp_id();
                            if (XtreamService.getInstance().isLoggedIn()) {
                                mCatchUpUrlListener.response(nextItem.getPlayUrlForXtream());
                            } else {
                                LiveNetAsync.getInstance().getCatchUpUrl(thisActivity, mCurCatchUpEpgId, mCatchUpUrlListener);
                            }
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            idx++;
        }
    }

    /**
     * Returns to the channel saved by RecallChannelUtil, restoring its group and list index.
     */
    private void recallPrevChannel() {
        if (mTvRadioType != 0)
            return;

        // TV only. The saved group's channels are loaded and the saved index is checked before the
        // group is selected. If that index is out of range, the exception is caught before the
        // group and adapter change, so nothing plays.
        RecallChannelUtil.RecallChannelData prevChannel = RecallChannelUtil.loadPrevChannel();
        try {
            TVGenre prevGroup = ChannelManager.getLiveGroup(mTvRadioType, prevChannel.getGroupId());
            ArrayList<TVChannel> tvChannels = ChannelManager.getLiveChannels(mContext, mTvRadioType, prevGroup.getGroupId());
            TVChannel prevTvChannel = tvChannels.get(prevChannel.getListIdx());

            ChannelManager.setSelectGroup(prevGroup, mTvRadioType);
            mCurGenreId = prevGroup.getId();

            mTVChannelAdapter.setChannelList(tvChannels);
            mListIdx = prevChannel.getListIdx();
            // The play step tunes the adapter item at mListIdx; the channel object attached to the
            // message is not read by that case.
            mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_PLAY_TV_START, 0, 0, prevTvChannel));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Guide popup choice: keeps a copy of the guide list and the chosen id for prev/next stepping,
     * then gets the catch-up URL.
     */
    @Override
    public void onSelectTvGuide(TVGuideChannel selectedItem, ArrayList<TVGuideChannel> list) {
        mCurCatchUpEpgId = selectedItem.getEgp_id();
        // The list is cleared before refilling, so entries from an earlier guide popup never mix
        // with the new ones.
        if (mCatchUpList.size() > 0) {
            mCatchUpList.clear();
        }
        mCatchUpList.addAll(list);
        if (XtreamService.getInstance().isLoggedIn()) {
            mCatchUpUrlListener.response(selectedItem.getPlayUrlForXtream());
        } else {
            LiveNetAsync.getInstance().getCatchUpUrl(thisActivity, mCurCatchUpEpgId, mCatchUpUrlListener);
        }
    }

    /**
     * Keeps at most one progress dialog: an open one is dismissed before the new one is shown. A
     * null message is passed by the lock and favorite actions.
     */
    private void showProgressDialog(String msg) {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
        mProgressBarEx = new ProgressBarEx(thisActivity, msg);
        mProgressBarEx.show();
    }

    /**
     * Safe to call with no dialog open; the field is cleared so later progress reports create a
     * new dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
    }

    /**
     * Changes the text only when a dialog is open; otherwise the call does nothing.
     */
    private void updateProgressDialog(String msg) {
        if (mProgressBarEx != null) {
            mProgressBarEx.updateMessage(msg);
        }
    }

    /**
     * Tunes the channel under the cursor by queuing TVLIST_STEP_PLAY_TV_START. Returns quietly
     * when the cursor has no item.
     */
    public void playTune() {
        TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);

        if (channel == null) {
            return;
        }

        mShowSubInfo = false;
        mHandler.removeCallbacks(mSubInfoUpdateRunnable);

        // When the cursor channel's id is not found in the adapter, the current genre's channels
        // are downloaded instead, at most once per genre.
        if (channel != null && getChannelIndex(channel.getId()) >= 0) {
            Logp.d(TAG, "TVLIST_STEP_PLAY_TV_START ");
            mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_PLAY_TV_START));
        } else {
            Logp.d(TAG, "Not found channel in group ==> " + mCurGenreId);
            if (!mCurGenreId.isEmpty())
                fetchChannelsByGenre(mCurGenreId);
        }
    }

    /**
     * Queued through the handler, so the record label changes on the handler's looper; showing
     * also restarts the elapsed time.
     */
    public void changeRecordStatus(boolean isRec) {
        if (isRec == true) {
            mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_SHOW_RECORD_STATUS));
        } else {
            mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_HIDE_RECORD_STATUS));
        }
    }

    /**
     * Exit confirmation. OK cancels pending LiveNetAsync work, finishes this activity and then
     * finishes the task's activities; cancel only closes the dialog. Focus starts on button 1.
     */
    private void showExitActivity() {
        MessageDialog About = new MessageDialog(thisActivity);
        About.setDialogSetting(257, true, R.drawable.popup_icon_exit);

        About.setTitle(R.string.exit);
        About.setContent(R.string.exit_msg);

        About.setLeftButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveNetAsync.getInstance().cancel();
                Logp.e(TAG, "========= finish ===========");
                thisActivity.finish();
                ServerManager.finishAffinity(thisActivity);
            }
        });
        About.setRightButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        About.setFocusButton(1);
        About.show();

    }

    /**
     * Stores the new group name under the free index and marks favorites for re-apply when the
     * list dialog closes.
     */
    private void addNewFavGroup(Context context, int index, String name) {
        Prefer.setFavGroupName(context, index, name);
        mNeedReset = true;
    }

    /**
     * Asks for a name for the new favorite group; on apply the name is stored and added to the
     * open list dialog.
     */
    private void addNewFavGroupDialog(Context context, int index) {
        FavNewDialog dialog = new FavNewDialog(context);
        dialog.setOnApplyListener(favoriteName -> {
            Logp.e(TAG, "ADD New Favorite ==> " + favoriteName);
            addNewFavGroup(context, index, favoriteName);
            mFavGroupDialog.addGroup(favoriteName);
        });
        dialog.show();
    }

    /**
     * Closes the favorite-group list only if it is showing, and then re-applies favorites in the
     * activity when a group was added or deleted meanwhile.
     */
    private void dismissFavGroupListDialog() {
        if (mFavGroupDialog != null && mFavGroupDialog.isShowing()) {
            mFavGroupDialog.dismiss();
            mFavGroupDialog = null;
            if (mNeedReset)
                thisActivity.onApplyFavorite();
        }
    }

    /**
     * Closes any open list first, which may apply pending changes, then starts a new dialog with
     * the reset flag cleared.
     */
    private void showFavGroupListDialog(Context context) {
        dismissFavGroupListDialog();
        mNeedReset = false;
        mFavGroupDialog = new FavGroupListDialog(context, this, thisActivity.getString(R.string.fav_group_list));
        mFavGroupDialog.show();
    }

    /**
     * Callback from the favorite-group list. Mode 3 only applies pending changes. Index 0 adds a
     * group, index 1 saves the channel with the value -2, and other rows either save the channel
     * into the row's group (mode 1) or ask to delete it (mode 2).
     */
    @Override
    public void onSelectFavGroup(int mode, int index, int offset) {
        Logp.e(TAG, "Select position : " + index);
        if (mode == 3) {
            if (mNeedReset)
                thisActivity.onApplyFavorite();
            return;
        }
        switch (index) {
            case 0:
                Logp.e(TAG, ">>>>> Add New +");
                // A free index of 0 means no group slot is left, so nothing opens.
                int freeIndex = ChannelManager.getFreeFavGroup(mContext);
                if (freeIndex != 0) {
                    addNewFavGroupDialog(mContext, freeIndex);
                } else {
                    Logp.e(TAG, "No more Favorite group !");
                }
                break;
            case 1:
                Logp.e(TAG, ">>>>> Set Favorite");
                ChannelManager.saveFavGroup(mContext, ChannelManager.getSelectChannel(mTvRadioType), -2);
                dismissFavGroupListDialog();
                break;
            default:
                // Modes other than 1 and 2 on these rows do nothing.
                if (mode == 1) {
                    ChannelManager.saveFavGroup(mContext, ChannelManager.getSelectChannel(mTvRadioType), offset);
                    dismissFavGroupListDialog();
                } else if (mode == 2) {
                    showDeleteDialog(mContext, offset, index);
                }
                break;
        }
    }

    /**
     * Confirms deletion of the favorite group stored at offset. Yes deletes it, removes the row at
     * position from the open list and marks favorites for re-apply; no only closes. Focus starts
     * on button 1.
     */
    public void showDeleteDialog(Context context, int offset, int position) {
        String groupName = Prefer.getFavGroupName(context, offset);

        MessageDialog dialog = new MessageDialog(context);
        dialog.setDialogSetting(257, true, R.drawable.check_icon);
        dialog.setTitle("Delete");
        dialog.setContent("Delete " + groupName + " ?");

        dialog.setLeftButton(R.string.yes, (d, w) -> {
            d.dismiss();
            ChannelManager.deleteFavGroup(mContext, offset);
            mFavGroupDialog.deleteGroup(position);
            mNeedReset = true;
        });
        dialog.setRightButton(R.string.no, (d, w) -> {
            d.dismiss();
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    /**
     * One button per entry of the EPG time-offset array, with the stored index preselected. A
     * choice stores its index and asks the activity to reset.
     */
    private void showEpgTimeSetDialog() {
        int timeIndex = Prefer.getEpgTimeOffSet(mContext);
        String[] timeLinks = mContext.getResources().getStringArray(R.array.epg_time_offset);
        Logp.e(TAG, "Time offset >> " + timeIndex);
        Logp.e(TAG, "Time list >> " + timeLinks.length);

        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.mainmenu_epg_timeset);
        for (int ix = 0; ix < timeLinks.length; ix++) {
            final int idx = ix;
            dialog.addButton(timeLinks[idx], () -> {
                Logp.e(TAG, ">>>>> " + timeLinks[idx]);
                Prefer.setEpgTimeOffSet(mContext, idx);
                thisActivity.onResetClick();
            }, timeIndex == idx);
        }
        dialog.show();
    }

    /**
     * Offers array entries 1 to 5 only; entry 0 is never shown. Choices store the timeout as
     * seconds text, while the stored value is read back in milliseconds, so "5" is checked as
     * 5000.
     */
    private void showOsdTimeOutDialog() {
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.mainmenu_osd_timeout);
        int timeout = Prefer.getOsdTimeout(mContext);
        String[] osdList = mContext.getResources().getStringArray(R.array.osd_time_list);
        dialog.addButton(osdList[1], () -> {
            Logp.e(TAG, ">>>>> Timeout 2 seconds");
            Prefer.setOsdTimeout(mContext, "2");
        }, timeout == 2000);
        dialog.addButton(osdList[2], () -> {
            Logp.e(TAG, ">>>>> Timeout 3 seconds");
            Prefer.setOsdTimeout(mContext, "3");
        }, timeout == 3000);
        dialog.addButton(osdList[3], () -> {
            Logp.e(TAG, ">>>>> Timeout 5 seconds");
            Prefer.setOsdTimeout(mContext, "5");
        }, timeout == 5000);
        dialog.addButton(osdList[4], () -> {
            Logp.e(TAG, ">>>>> Timeout 10 seconds");
            Prefer.setOsdTimeout(mContext, "10");
        }, timeout == 10000);
        dialog.addButton(osdList[5], () -> {
            Logp.e(TAG, ">>>>> Timeout 20 seconds");
            Prefer.setOsdTimeout(mContext, "20");
        }, timeout == 20000);
        dialog.show();
    }

    /**
     * Each complaint choice only logs and shows the feedback-sent toast; nothing else is sent from
     * here.
     */
    private void showComplainDialog() {
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.menu_complain_title);
        dialog.addButton(R.string.menu_complain_no_sound, () -> {
            Logp.e(TAG, ">>>>> menu_complain_no_sound");
            Logp.showToast(mContext, R.string.menu_complain_feedback_sent);
        }, false);
        dialog.addButton(R.string.menu_complain_no_video, () -> {
            Logp.e(TAG, ">>>>> menu_complain_no_video");
            Logp.showToast(mContext, R.string.menu_complain_feedback_sent);
        }, false);
        dialog.addButton(R.string.menu_complain_audio_sync, () -> {
            Logp.e(TAG, ">>>>> menu_complain_audio_sync");
            Logp.showToast(mContext, R.string.menu_complain_feedback_sent);
        }, false);
        dialog.addButton(R.string.menu_complain_wrong_epg, () -> {
            Logp.e(TAG, ">>>>> menu_complain_wrong_epg");
            Logp.showToast(mContext, R.string.menu_complain_feedback_sent);
        }, false);
        dialog.show();
    }

    /**
     * Offers surface mode 2 for full screen and 0 for 16:9, preselecting the activity's current
     * mode.
     */
    private void showScreenRatioDialog() {
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.aspect_ratio);
        dialog.addButton(R.string.full_screen, () -> {
            Logp.e(TAG, ">>>>> menu_screen_ratio_full_screen");
            thisActivity.setVideoSurface(2);
        }, thisActivity.getVideoSurface() == 2);
        dialog.addButton(R.string.menu_screen_ratio_16_9, () -> {
            Logp.e(TAG, ">>>>> menu_screen_ratio_16_9");
            thisActivity.setVideoSurface(0);
        }, thisActivity.getVideoSurface() == 0);
        dialog.show();
    }

    /**
     * Player choice: selecting the current type does nothing. A change tells the activity to
     * switch player (1, 3 or 0), moves the cursor to the playing channel and replays it.
     */
    public void showPlayerSettingDialog() {
        final int playerType = Prefer.getPlayerSettingType(mContext);
        Logp.e(TAG, "Player type from Global setting ========> " + playerType);

        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.select_video_player);
        dialog.addButton(R.string.vlc_player, () -> {
            // The cursor is re-found because the replay step reads the adapter at mListIdx.
            if (playerType != 1) {
                Logp.e(TAG, "Set VLC Player ");
                thisActivity.changePlayer(1);
                mListIdx = getCurPlayedChannelIndex();
                mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_PLAY_TV_START));
            }
        }, playerType == 1);
        dialog.addButton(R.string.ijk_player, () -> {
            if (playerType != 3) {
                Logp.e(TAG, "Set IJK Player ");
                thisActivity.changePlayer(3);
                mListIdx = getCurPlayedChannelIndex();
                mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_PLAY_TV_START));
            }
        }, playerType == 3);
        dialog.addButton(R.string.exo_player, () -> {
            if (playerType != 0) {
                Logp.e(TAG, "Set IJK Player ");
                thisActivity.changePlayer(0);
                mListIdx = getCurPlayedChannelIndex();
                mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_PLAY_TV_START));
            }
        }, playerType == 0);
        dialog.show();
    }

    /**
     * Handles a button of the options dialog, which is closed first so the next dialog opens on
     * its own.
     */
    public void selectLiveOption(int id) {
        if (mLiveOptionDialog != null && mLiveOptionDialog.isShowing()) {
            mLiveOptionDialog.dismiss();
            mLiveOptionDialog = null;
        }

        switch (id) {
            case R.id.live_option_aspect_ratio_choice_btn:
                showScreenRatioDialog();
                break;
            case R.id.live_option_subtitle_choice_btn:
                if (thisActivity.getSubtitleCount() > 0) {
                    thisActivity.showSubtitleDialog();
                } else {
                    ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.subtitle);
                    dialog.addButton(R.string.none, () -> Logp.e(TAG, "No subtitle track"), false);
                    dialog.show();
                }
                break;
            case R.id.live_option_audio_choice_btn:
                if (thisActivity.getSoundCount() > 0) {
                    thisActivity.showAudioDialog();
                } else {
                    ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.audio_track);
                    dialog.addButton(R.string.none, () -> Logp.e(TAG, "No audio track"), false);
                    dialog.show();
                }
                break;
            case R.id.live_option_epg_timeset_btn:
                Logp.e(TAG, "EPG Timeset");
                showEpgTimeSetDialog();
                break;
            case R.id.live_option_osd_timeout_btn:
                Logp.e(TAG, "OSD TimeOut");
                showOsdTimeOutDialog();
                break;
            case R.id.live_option_report_complain_btn:
                showComplainDialog();
                break;
            // Opens the connection settings and finishes this activity.
            case R.id.live_option_connections_btn:
                Logp.e(TAG, "GOTO Setting");
                ServerManager.goSetting(thisActivity);
                thisActivity.finish();
                break;
            case R.id.live_option_recordings_btn:
                Logp.e(TAG, "Recording FileList");
                // Looks for .mp4 recordings in the background. An empty result shows no-USB or
                // no-file depending on whether storage exists; otherwise the recordings screen
                // opens.
                GetFileListTask fileListTask = new GetFileListTask((exist, list) -> {
                    if (list.size() == 0) {
                        if (!exist) {
                            Logp.e(TAG, "No USB Storage. Please insert");
                            Utils.showCustomToast(thisActivity, mContext.getString(R.string.import_error_no_usb));
                        } else {
                            Logp.e(TAG, "File Not found");
                            Utils.showCustomToast(thisActivity, mContext.getString(R.string.import_error_no_file, "recording"));
                        }
                    } else {
                        ServerManager.startRecFile(thisActivity);
                    }
                });
                fileListTask.execute(new String[]{".mp4"});
                break;
            default:
                break;
        }
    }

    /**
     * Shows a centred short toast with the no-service text, using a custom bordered layout.
     */
    private void showNoService() {
        LayoutInflater inflater = thisActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_border,
                (ViewGroup) thisActivity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(R.string.no_service);

        Toast toast = new Toast(thisActivity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Builds the content menu from LiveNetAsync's list. Live always appears; movies, series and
     * radio appear only on Stalker portals or when their counts are above zero.
     */
    public void showSelectDialog() {
        int portalType = PortalManager.getInstance(mContext).getActivePortalType();
        boolean isStalker = false;
        // Portal type 0 is the only case that asks ServerManager whether the portal is Stalker;
        // other types are treated as not Stalker.
        if (portalType == 0) {
            isStalker = ServerManager.isStalker();
        }

        ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.edit_dialog_select);
        ArrayList<Integer> dialogList = LiveNetAsync.getInstance().getMenuString(isStalker, true, mTvRadioType);
        Logp.e(TAG, "Stalker ==> " + isStalker + ", Vod Count ==> " + ChannelManager.getVodCount());
        int count = 0;
        for (int ix = 0; ix < dialogList.size(); ix++) {
            int menuId = dialogList.get(ix);
            if (menuId == R.string.live) {
                int idx = ix;
                count++;
                // A button is preselected only when it is the first menu entry, so if entry 0 is
                // skipped no button starts selected.
                dialog.addSmallButton(R.string.live, () -> {
                    Logp.v(TAG, "GOTO LIVE");
                    ServerManager.startLive(thisActivity);
                }, idx == 0);
            } else if (menuId == R.string.movie && (isStalker || ChannelManager.getVodCount() > 0)) {
                int idx = ix;
                count++;
                dialog.addSmallButton(R.string.movie, () -> {
                    Logp.v(TAG, "GOTO Movie");
                    ServerManager.startMovie(thisActivity);
                }, idx == 0);
            } else if (menuId == R.string.tv_series && (isStalker || ChannelManager.getSeriesCount() > 0)) {
                int idx = ix;
                count++;
                dialog.addSmallButton(R.string.tv_series, () -> {
                    Logp.v(TAG, "GOTO Series");
                    ServerManager.startSeries(thisActivity);
                }, idx == 0);
            } else if (menuId == R.string.radio && (isStalker || ChannelManager.getLiveChannelCount(1) > 0)) {
                count++;
                int idx = ix;
                dialog.addSmallButton(R.string.radio, () -> {
                    Logp.v(TAG, "GOTO RADIO");
                    ServerManager.startRadio(thisActivity);
                }, idx == 0);
            }
        }
        // When every entry is filtered out, a no-service toast replaces the empty dialog.
        if (count > 0) {
            dialog.show();
        } else {
            showNoService();
        }
    }

    /**
     * Static handler holding the page through a WeakReference, so queued messages do not keep a
     * released page alive; a cleared reference drops the message.
     */
    private static class TVHandler extends Handler {
        static final int TVLIST_STEP_CHANNEL = 0;
        static final int TVLIST_STEP_PLAY_TV_START = 1;
        static final int TVLIST_STEP_UPDATE_PLAYTIME = 3;
        static final int TVLIST_STEP_UPDATE_RECORD_TIME = 4;
        static final int TVLIST_STEP_SHOW_RECORD_STATUS = 5;
        static final int TVLIST_STEP_HIDE_RECORD_STATUS = 6;
        static final int TVLIST_STEP_CHECK_MIN_ROOT_FREE_STORAGE_SIZE = 9;

        /**
         * Codes for server panel events queued by onReceiveMsg: a message panel and a portal
         * reload.
         */
        static final int TVLIST_STEP_DEVICE_LOCK = 100;
        static final int TVLIST_STEP_FORCE_SCAN = 101;

        private final WeakReference<PageMain> mActivity;

        private TVHandler(PageMain activity) {
            mActivity = new WeakReference<PageMain>(activity);
        }

        /**
         * Forwards to the page's handleMessage on the handler's looper, after checking the page
         * still exists.
         */
        public void handleMessage(Message msg) {
            PageMain activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs every queued step of this page. Any message arriving after onDestroy or while the
     * activity finishes is only logged.
     */
    private void handleMessage(Message msg) {

        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        Object obj = msg.obj;

        if (isDestroyed || thisActivity.isFinishing()) {
            Logp.v(TAG, "[" + mTvRadioId + "] handleMessage : activity destroyed. message >> " + msg.what);
            return;
        }

        switch (msg.what) {
            // Starts the channel download for the genre id carried as the object; null or empty
            // ids are ignored. Progress and completion come back through mChDownloadCallback.
            case TVHandler.TVLIST_STEP_CHANNEL:
                Logp.w(TAG, "TVLIST_STEP_CHANNEL ==========> arg 3 : " + obj + " mCurGenreId : " + mCurGenreId);
                String genreId = (String) obj;
                if (genreId != null && !genreId.isEmpty()) {
                    ChannelService.getInstance().downloadChannelList(thisActivity, mTvRadioType, genreId, mChDownloadCallback);
                }
                break;
            // Plays the adapter item at the cursor and schedules its short EPG 200 ms later,
            // replacing any pending request.
            case TVHandler.TVLIST_STEP_PLAY_TV_START: {
                String TAG_W = "TVLIST_STEP_PLAY_TV_START";
                Logp.w(TAG, TAG_W + " ==========> mListIdx : " + mListIdx);
                TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);
                if (channel == null) {
                    Logp.d(TAG, "Channel is null -> index : " + mListIdx);
                } else {
                    Logp.d(TAG, "Request channel name : " + channel.getName());
                    mHandler.removeCallbacks(mShortEPGRunnable);
                    mHandler.postDelayed(mShortEPGRunnable, EPG_REQUEST_DELAY);

                    // With arg1 0, as every send in this class uses, a channel that is already
                    // playing and has the same numeric id as the selection is not restarted.
                    if (thisActivity.isPlaying() && arg1 == 0
                            && channel.getIdNum() == ChannelManager.getSelectChannel(mTvRadioType).getIdNum()) {
                        Logp.w(TAG, TAG_W + " ====> channel already played >> " + ChannelManager.getSelectChannel(mTvRadioType).getName());
                    } else {
                        updatePlayChannel(channel);
                        // While a key is held, the selection, recall data, info bar and list move
                        // without playback, so fast scrolling does not start each channel.
                        if (bLongPress == false) {
                            startPlayTV(channel, false);
                        }
                        // TV pages save the group and cursor so recallPrevChannel can return here.
                        if (mTvRadioType == 0) {
                            RecallChannelUtil.saveCurrChannel(ChannelManager.getSelectGroup(mTvRadioType).getGroupId(), mListIdx);
                        }

                        Logp.d(TAG, "channel name : " + channel.getName() + ", URL : " + channel.getCmdUrl());
                        // The selected channel is updated before startPlayTV, so on the
                        // direct-URL path _startPlayTV checks this channel.
                        showInfoBar();
                        updateChannelList(mListIdx);
                    }
                }
            }
            break;
            case TVHandler.TVLIST_STEP_UPDATE_PLAYTIME:
                Logp.v(TAG, "TVLIST_STEP_UPDATE_PLAYTIME");
                if (mShowInfoBar) {
                    mInfoBarView.updatePlaytime();
                    if (!mShowSubInfo) {
                        mInfoBarView.updateNetworkInfo();
                    }
                }
                break;
            // Shows the time since mRecStartTime as hh:mm:ss. For 3,725,000 ms: 3725 seconds, hour
            // 1, minute 125/60 = 2, second 5, giving 01:02:05.
            case TVHandler.TVLIST_STEP_UPDATE_RECORD_TIME:
                if (thisActivity.isRecording()) {
                    long systemMilliSeconds = System.currentTimeMillis();
                    long recordMiliSeconds = systemMilliSeconds - mRecStartTime;

                    int sec = (int) recordMiliSeconds / 1000;

                    int hour, minute, second;
                    hour = sec / 3600;
                    minute = sec % 3600 / 60;
                    second = sec % 60;

                    String secText = String.format("%02d:%02d:%02d", hour, minute, second);
                    Logp.e(TAG, sec + ", " + secText);
                    mRecordStatus.setText(secText);
                }
                break;
            // Restarts the elapsed-time base and shows the label at zero; the timer ticks then
            // update it while the activity reports recording.
            case TVHandler.TVLIST_STEP_SHOW_RECORD_STATUS:
                mRecStartTime = new Date().getTime();
                mRecordStatus.setText("00:00:00");
                mRecordStatus.setVisibility(View.VISIBLE);
                break;
            case TVHandler.TVLIST_STEP_HIDE_RECORD_STATUS:
                mRecordStatus.setVisibility(View.INVISIBLE);
                break;
            // Repeats the URL lookup for the selected channel without the PIN checks of
            // startPlayTV. Any failure, such as no selected channel, is caught and only printed.
            case TVHandler.TVLIST_STEP_CHECK_MIN_ROOT_FREE_STORAGE_SIZE:
                try {
                    TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
                    if (channel.getRealUrl() != null) {
                        Logp.d(TAG, "RealUrl : " + channel.getRealUrl());
                    }

                    if (ServerManager.isSupportTempLink(channel)) {
                        // The page's own type is passed, as startPlayTV does.
                        LiveNetAsync.getInstance().getTmpChannelUrl(thisActivity, mTvRadioType, channel, true, mTmpChannelUrlListener);
                    } else {
                        _startPlayTV(channel.getRealUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Shows the server's panel message; the object must be the PanelMsg queued by
            // onReceiveMsg.
            case TVHandler.TVLIST_STEP_DEVICE_LOCK:
                showPanelMsg((PanelMsg) obj);
                break;
            // Leaves the page and goes to login or settings through reloadPortal.
            case TVHandler.TVLIST_STEP_FORCE_SCAN:
                reloadPortal();
                break;
        }
    }

    /**
     * Plays a channel after parental checks. A locked, unreleased channel, or an adult group while
     * adult lock is on, stops playback and asks for the PIN unless pinSuccess is true. Otherwise
     * the URL comes from a temporary-link lookup or from the channel's stored URL.
     */
    private void startPlayTV(TVChannel channel, boolean pinSuccess) {
        try {
            TVGenre tvGenre = ChannelManager.getLiveGroup(mTvRadioType, channel.getGroupId());

            boolean isAdultGroup = false;
            if (tvGenre != null) {
                isAdultGroup = ChannelManager.isAdult(tvGenre.getTitle());
            }

            Logp.i(TAG, "Pin code :" + pinSuccess);
            Logp.e(TAG, "adult lock :" + ServerManager.isAdultLock() + ", adult : " + isAdultGroup);
            if (!pinSuccess && ((channel.isLock() && !channel.isReleased()) || (ServerManager.isAdultLock() && isAdultGroup))) {
                stopPlayTV();
                askPinCode(channel);
            } else {
                // Resets the activity's shared visible video height before each new start.
                TVListActivity.mVideoVisibleHeight = 0;
                String url = channel.getRealUrl();
                if (url != null) {
                    Logp.d(TAG, "RealUrl : " + channel.getRealUrl());
                }
                // Temporary-link channels start later in mTmpChannelUrlListener with playNow true;
                // others start at once with the stored URL.
                if (ServerManager.isSupportTempLink(channel)) {
                    LiveNetAsync.getInstance().getTmpChannelUrl(thisActivity, mTvRadioType, channel, true, mTmpChannelUrlListener);
                } else {
                    _startPlayTV(url);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void stopPlayTV() {
        Logp.e(TAG, "stopPlayTV ================> ");
        thisActivity.stopPlayTV();
    }

    /**
     * PIN prompt for a blocked channel. On a correct entry it turns off adult lock in
     * ServerManager, records the pass through updateLockChannel and replays with pinSuccess true,
     * so the check is skipped.
     */
    private void askPinCode(TVChannel channel) {
        PinCodeDialog pinCodeDialog = new PinCodeDialog(thisActivity, 2);
        pinCodeDialog.setPinMode(0);
        pinCodeDialog.setPinAction(3);
        pinCodeDialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
            @Override
            public void onPincodeInputListener(boolean isPass, String input) {
                Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                if (isPass) {
                    // unlock.
                    Logp.d(TAG, "YES => Password correct ! ");
                    // Turns the adult lock off in ServerManager itself, not only for this channel.
                    ServerManager.setIsAdultLock(false);
                    ChannelManager.updateLockChannel(mTvRadioType, channel.getIdNum(), true);
                    startPlayTV(channel, true);
                }
            }
        });
        pinCodeDialog.show();
        mCurrentPinCodeDialog = pinCodeDialog;
    }

    /**
     * Hands a URL to the activity's player. Invalid URLs and a missing selection, or one whose
     * numeric id is 0, are ignored without a message.
     */
    private void _startPlayTV(String url) {
        Logp.e(TAG, "startPlayTV ==> " + url);
        if (!Utils.isValidUrl(url))
            return;

        TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
        if (channel == null || channel.getIdNum() == 0) {
            return;
        }

        Logp.d(TAG, "startPlayTV - channel name : " + channel.getName());
        thisActivity.startPlayTV(url);

        isPlayerStarted = true;
        isNewIntent = false;
        // Every successful start tells the server which channel is now playing on this page type.
        LiveNetAsync.getInstance().setLastChannelToServer(thisActivity, mTvRadioType, null);
    }

    /**
     * Cancels the OSD timers and opens catch-up playback with the item's name, its duration in
     * seconds and the prev/next flags; invalid URLs are ignored.
     */
    private void startPlayVod(String url, TVGuideChannel item, boolean bPrev, boolean bNext) {
        if (!Utils.isValidUrl(url))
            return;

        mHandler.removeCallbacks(mDisappearOsdRunnable);
        mHandler.removeCallbacks(mSubInfoUpdateRunnable);
        ServerManager.startCatchUp(url, item.getName(), item.getDuration_second(), bPrev, bNext, thisActivity);
    }

    /**
     * Shows the panel text with one OK button; OK sends a confirmation with the message id and
     * closes.
     */
    private void showPanelMsg(PanelMsg msg) {
        ToastMsgDialog dialog = new ToastMsgDialog(thisActivity);
        dialog.seMessage(msg.getMsg());
        dialog.setOkButton(R.string.dialog_btn_ok, (d, w) -> {
            LiveNetAsync.getInstance().sendConfirm(mContext, msg.getId());
            msg.getRebootAfterOk();
            d.dismiss();
        });
        dialog.setFocusButton(0);
        dialog.show();
    }

    /**
     * Posted to mHandler so it runs after the current message. With a portal type of 0 or more and
     * a server id above 0 it logs in again, otherwise it opens settings; either way this activity
     * finishes.
     */
    private void reloadPortal() {
        Logp.d(TAG, "ReloadPortal ======================> ");
        mHandler.post(() -> {
            PortalManager portal = PortalManager.getInstance(thisActivity);

            int selectedPortal = portal.getActivePortalType();
            int serverId = portal.getActivePortal(selectedPortal);
            if (selectedPortal >= 0 && serverId > 0) {
                ServerManager.goLogin(thisActivity, selectedPortal, serverId, false);
            } else {
                ServerManager.goSetting(thisActivity, true);
            }
            thisActivity.finish();
        });
    }

    /**
     * Routes server events by name: send_msg shows a panel, reload_portal reloads the portal,
     * anything else is only logged. Both actions go through mTVHandler, so they stop once the page
     * is destroyed.
     */
    public void onReceiveMsg(PanelMsg msg) {
        switch (msg.getEvent()) {
            case "send_msg":
                mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_DEVICE_LOCK, 0, 0, msg));
                break;
            case "reload_portal":
                mTVHandler.sendMessage(Message.obtain(mTVHandler, TVHandler.TVLIST_STEP_FORCE_SCAN));
                break;
            default:
                Logp.e(TAG, "Unknown message : " + msg.getEvent());
                break;
        }
    }

    /**
     * Layout used by BasePage to build this page's views.
     */
    @Override
    public int getLayoutViewId(TvBaseActivity activity) {
        return R.layout.page_main;
    }
}
