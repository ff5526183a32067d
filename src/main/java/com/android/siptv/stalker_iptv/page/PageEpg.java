/*
 * Drives a full-screen programme guide for live TV or radio channels: a scrollable grid of channel
 * rows against a time window, a header for the focused programme, clock and timeline labels, and
 * playback or catch-up of the chosen entry. Remote keys move the focused row and step the focused
 * instant (epgCurCenterTime) across programme boundaries, shifting the window start
 * (mEpgStartTime) by hours or days. Almost every visual update and all EPG fetches go through
 * integer-coded messages on EPGHandler, and EPG fetches are debounced so fast key presses cause
 * one request. startEpg must run before the key and message paths, because it builds the list view
 * they all read. Switching goes enteredItem, then setChannel, then message 11, then playback,
 * while catch-up goes onSelectTvGuide, then a URL listener, then getCatchUpUrl, then startPlayVod.
 */
package com.android.siptv.stalker_iptv.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.TvBaseActivity;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.TVGuideChannel;
import com.android.siptv.stalker_iptv.dialog.EpgInfoDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.net.LiveNetAsync;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.EpgUpdateCallback;
import com.android.siptv.stalker_iptv.util.EpgUpdateService;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.widget.EPGItemView;
import com.android.siptv.stalker_iptv.widget.EPGListView;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the row-selection and programme-focus listener of its own EPGListView and as the
 * callback of EpgUpdateService. Service callbacks are turned into handler messages, while list
 * callbacks update the header and info bar directly.
 */
public class PageEpg extends BasePage implements
        EPGItemView.ListBoxSelectedListener, EPGListView.ItemFocusedListener, EpgUpdateCallback {

    private static final String TAG = "PageEpg";

    private Context mContext;
    private String mPortalUrl;
    private EPGListView mEPGListView;
    private RelativeLayout mEPGDummyView;
    /**
     * Set by onDestroy and cleared by initValues; while it is true handleMessage drops every
     * message, which also stops the self-rescheduling timeline and EPG-request messages.
     */
    private boolean isDestroied;
    /**
     * Guards startEpg against rebuilding a guide that is already showing; only hideEpgUi clears
     * it, so the next onResume builds a fresh list only after the guide was closed with BACK or
     * ENTER.
     */
    private boolean isEpgStart;

    /**
     * Created in the constructor before anything else and never replaced, so the null checks on it
     * elsewhere always pass once construction is done.
     */
    private final EPGHandler mEpgHandler;

    private View mViewParent;

    private RelativeLayout mEpgBgLayout;
    private RelativeLayout mEpgInfoLayout;
    private RelativeLayout mEpgCurTimeLineLayout;
    private RelativeLayout mEpgSlot;
    private ImageView mEpgTimeLine;
    /**
     * Five half-hour labels across the top of the grid, filled by setBaseTime from mEpgStartTime.
     */
    private TextView[] mEpgTime = new TextView[5];
    private ImageView[] mEpgCurrentTime = new ImageView[5];
    /**
     * Copy of the programme list handed to onSelectTvGuide; getCatchUpUrl looks in it for the
     * entries next to the selected one.
     */
    private ArrayList<TVGuideChannel> mCatchUpList;
    /**
     * Programme id of the catch-up request in flight, matched case-insensitively against
     * mCatchUpList when the URL arrives.
     */
    private String mCurCatchUpEpgId;

    /**
     * Programme last shown in the header; ENTER on an archived one starts catch-up, and
     * setEPGHeadInfo compares against it to decide whether the description must be cleared.
     */
    private Epg mLastSelectedEPG = null;
    /**
     * Zero means not yet computed; convertDpToPixel fills it on first use and reuses it
     * afterwards.
     */
    private float mDensity = 0;

    private int mPreChannelId;

    private ProgressBar mEpgProgressBar;
    private TextView mEpgCurStartTime;
    private TextView mEpgCurEndTime;
    private TextView mEpgProgramText;
    private TextView mEpgDescText;
    private TextView mEpgFocusBaseTime;
    private TextView mEpgCurDate;
    private TextView mEpgCurTime;
    private TextView mRecordStatus;

    /**
     * Channel of the row that has focus, which can differ from mChannel, the channel being played;
     * setCenterTime and getNoInfoList read EPG data for this channel.
     */
    private TVChannel mMoveChannel;

    private Map mHeaderMap;

    /**
     * Focused instant in epoch milliseconds; getCurrentEPGPosition and getCurrentNoInfoPosition
     * find the focused programme or gap by testing which interval contains it.
     */
    private long epgCurCenterTime = 0;
    /**
     * Left edge of the grid in epoch milliseconds, set to the start of the current hour by
     * setBaseTime(0) and then moved in whole hours or days.
     */
    private long mEpgStartTime = 0;

    /**
     * Daemon timer made fresh in each onResume and cancelled in onPause and onDestroy, since a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * Slot of the focused row inside the visible rows: 3 when the list has more than three
     * channels, otherwise 0; getVisiblePos counts back this many rows from the focused position.
     */
    private int mEpgCurPos = 3;
    /**
     * Channel that message 11 plays; setChannel replaces it with the row whose id matches
     * mChannelId.
     */
    private TVChannel mChannel;
    /**
     * Id number of the channel that is playing or about to play; -1 means none yet, and startEpg
     * then takes the first row.
     */
    private int mChannelId = -1;
    /**
     * Group whose channels fill the list; message 10 sets it to -1 before loading channels.
     */
    private int mGroupId = 0;

    private int mPortalId;

    /**
     * 0 selects TV and other values radio; the URL-failure toasts treat 1 as radio and other
     * values as TV.
     */
    private int mTvRadioType;
    private String mTvRadioId;
    private Activity mActivity;

    /**
     * Debounce before message 3: each key press removes the pending request and posts a new one,
     * so only the position held for two seconds is fetched.
     */
    private static final long epgTriggerDelayMillSec = 2000;

    /**
     * Builds the handler and caches views only; the guide list is created later by startEpg, so
     * key and message handling need startEpg to have run first.
     */
    public PageEpg(TvBaseActivity activity, int tvRadioTypeIndex) {
        super(activity);
        mEpgHandler = new EPGHandler(this);
        this.mTvRadioType = tvRadioTypeIndex;
        // Index 0 gives the type id "itv" and any other index gives "radio".
        if(tvRadioTypeIndex == 0) {
            mTvRadioId = "itv";
        } else {
            mTvRadioId = "radio";
        }
        mActivity = activity;

        // initValues must come before initViews and everything later, because it sets mContext,
        // which the ChannelManager and PortalManager calls use.
        initValues();
        initViews();
    }

    /**
     * Rebuilds state and views when BasePage asks for a restart, then replays mChannelId through
     * setChannel.
     */
    public void onNewIntent() {
        if(needRestart()) {
            setRestart(false);
            initValues();
            initViews();
        }
        playTune();
    }

    /**
     * Rebuilds if a restart was requested, hides the recording label when nothing is recording,
     * records the active portal, and opens the guide.
     */
    public void onResume() {
        if(needRestart()) {
            setRestart(false);
            initValues();
            initViews();
        }

        if(!thisActivity.isRecording()) {
            mRecordStatus.setVisibility(View.INVISIBLE);
        }
        int type = PortalManager.getInstance(mContext).getActivePortalType();
        mPortalId = PortalManager.getInstance(mContext).getActivePortal(type);

        // startEpg returns false when the guide is already open; in that case the current channel
        // is retuned instead of rebuilding the list.
        if (!startEpg()) {
            playTune();
        }

        // refresh the recording countdown every second
        mTask = new TimerTask() {
            public void run() {
                mEpgHandler.sendMessage(Message.obtain(mEpgHandler, 12));
            }
        };
        // The timer thread does no view work itself: it only posts message 12 at once and then
        // every 1000 ms, and the label is changed when the handler runs the message.
        mTimer = new Timer(true);
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Stops the countdown ticks; pending handler messages are left in the queue and keep running
     * while the page is paused.
     */
    public void onPause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Cancels the ticks and sets the destroyed flag, so messages still queued, including delayed
     * ones, return at once from handleMessage instead of touching views.
     */
    public void onDestroy() {
        Logp.msg(TAG);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        isDestroied = true;

    }

    /**
     * Does not reset isEpgStart, so a restart keeps the open-or-closed state of the guide.
     */
    private void initValues() {
        mContext = thisActivity;
        mPortalUrl = ServerManager.getPortalUrl();
        isDestroied = false;
        mCatchUpList = new ArrayList<>();
    }

    /**
     * Caches every view of the page layout; all later view code relies on these fields, so this
     * must run before any key or message is handled.
     */
    private void initViews() {
        mViewParent = getParentView();
        mEpgBgLayout = mViewParent.findViewById(R.id.epg_bg_layout);
        mEpgInfoLayout = mViewParent.findViewById(R.id.epg_mainbar_layout);
        mEpgCurTimeLineLayout = mViewParent.findViewById(R.id.epg_cur_time_layout);
        mEpgSlot = mViewParent.findViewById(R.id.epg_slot);
        mEpgProgressBar = mViewParent.findViewById(R.id.cur_progress_bar);
        mEpgCurStartTime = (TextView) mViewParent.findViewById(R.id.cur_start_time);
        mEpgCurEndTime = (TextView) mViewParent.findViewById(R.id.cur_end_time);
        mEPGDummyView = mViewParent.findViewById(R.id.epg_list_dummy_view);
        mEpgProgramText = (TextView) mViewParent.findViewById(R.id.program_name);
        mEpgDescText = (TextView) mViewParent.findViewById(R.id.program_desc);
        mEpgFocusBaseTime = (TextView) mViewParent.findViewById(R.id.time_focus);
        mEpgCurDate = (TextView) mViewParent.findViewById(R.id.day_month_year);
        mEpgCurTime = (TextView) mViewParent.findViewById(R.id.cur_time);
        mEpgTime[0] = (TextView) mViewParent.findViewById(R.id.time_1);
        mEpgTime[1] = (TextView) mViewParent.findViewById(R.id.time_2);
        mEpgTime[2] = (TextView) mViewParent.findViewById(R.id.time_3);
        mEpgTime[3] = (TextView) mViewParent.findViewById(R.id.time_4);
        mEpgTime[4] = (TextView) mViewParent.findViewById(R.id.time_5);
        mEpgTimeLine = mViewParent.findViewById(R.id.epg_list_time_line);
        mRecordStatus = (TextView) mViewParent.findViewById(R.id.record_status_on_video);
    }

    /**
     * Replays the channel in mChannelId without recording; it needs mEPGListView and mChannel from
     * startEpg.
     */
    public void playTune() {
        Logp.e(TAG, "===============>");
        setChannel();
    }

    /**
     * Returns true when the key is consumed, false to let the activity see it; several keys act on
     * ACTION_DOWN and some colour keys on ACTION_UP.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keycode = event.getKeyCode();

        Logp.w(TAG, "dispatchKeyEvent -> key event : " + event.getKeyCode() + ", action : " + action);
        // Each key first pulls focus back to the list container, so keys reach the guide even if
        // focus had moved.
        if (!mEPGDummyView.isFocused()) {
            mEPGDummyView.requestFocus();
            Logp.d(TAG, "mEPGDummyView.isFocused() ====> " + mEPGDummyView.isFocused());
        }

        switch (keycode) {
            // Hides every guide layer, which also clears isEpgStart, and hands control to page 0.
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    hideEpgUi();

                    thisActivity.setCurrentPage(0, 0);
                    return true;
                }
                break;
            // Shows whatever the header currently holds, including the no-info text when no
            // programme is focused.
            case KeyEvent.KEYCODE_INFO:
                if (action == KeyEvent.ACTION_DOWN) {
                    EpgInfoDialog dialog = new EpgInfoDialog(thisActivity);
                    dialog.setTitle(mEpgProgramText.getText());
                    dialog.setDescription(mEpgDescText.getText());
                    dialog.show();
                    return true;
                }
                break;

            // Up and down move one row, fast-forward and page-down move seven, rewind and page-up
            // move back seven. For example, from row 10 PAGE_DOWN targets row 17. The key is
            // consumed on both down and up, but it moves only on ACTION_DOWN.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                int pos;
                Logp.d(TAG, "Cus pos : " + mEPGListView.getCurrPosition() + ", key : " + keycode
                        + "action = " + action);
                if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
                    pos = mEPGListView.getCurrPosition() - 1;
                } else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    pos = mEPGListView.getCurrPosition() + 1;
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
                        keycode == KeyEvent.KEYCODE_PAGE_DOWN) {
                    pos = mEPGListView.getCurrPosition() + 7;
                } else {
                    pos = mEPGListView.getCurrPosition() - 7;
                }
                Logp.d(TAG, "Cus pos : " + mEPGListView.getCurrPosition() + ", next : " + pos);
                if (action == KeyEvent.ACTION_DOWN) {
                    mEPGListView.move(pos, EPGItemView.KEY.DOWN);
                    // Updates the info bar and mMoveChannel to the row that now has focus.
                    setSelectedItem();
                    mMoveChannel = (TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());

                    // request the EPG of the visible channels after a short delay
                    mEpgHandler.removeMessages(3);
                    mEpgHandler.sendMessageDelayed(
                            mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);
                }
                return true;
            // Steps the focus one programme back. A new fetch is queued only when
            // EpgUpdateService.isDateChanged reports that the focused instant moved to another
            // date, since message 3 loads one day around the center.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                boolean isLeft = true;
                if (action == KeyEvent.ACTION_DOWN) {
                    final long oldEpgStartTimeMillis = epgCurCenterTime;
                    setCenterTime(isLeft);
                    // The old center is saved before setCenterTime changes it, so the two instants
                    // can be compared.
                    if (EpgUpdateService.isDateChanged(oldEpgStartTimeMillis, epgCurCenterTime)) {
                        mEpgHandler.removeMessages(3);
                        mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);
                    }
                } else {
                    // Key-up is not consumed, so the activity still sees it.
                    return false;
                }
                return true;
            // isLeft was declared in the LEFT case; switch cases share one scope, so here it is
            // only reassigned.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                isLeft = false;
                if (action == KeyEvent.ACTION_DOWN) {
                    final long oldEpgStartTimeMillis = epgCurCenterTime;
                    setCenterTime(isLeft);
                    if (EpgUpdateService.isDateChanged(oldEpgStartTimeMillis, epgCurCenterTime)) {
                        mEpgHandler.removeMessages(3);
                        mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);
                    }
                } else {
                    return false;
                }
                return true;
            // ENTER has three outcomes: an archived focused programme starts catch-up, the row of
            // the playing channel closes the guide, and any other row switches channel through
            // enteredItem.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                Logp.i(TAG, "Current Channel Number => " + getChannelPositionToId(mChannelId) + ", to id ==> " + mChannelId);
                Logp.i(TAG, "Current Cursor => " + mEPGListView.getCurrPosition() + ", mPreChannelId ==> " + mPreChannelId);
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mLastSelectedEPG != null && mLastSelectedEPG.getMarkArchive()) {
                        ArrayList<TVGuideChannel> itemList = new ArrayList<>();
                        // The one-item list gives getCatchUpUrl no neighbours, so the catch-up
                        // always starts without previous or next entries.
                        TVGuideChannel item = new TVGuideChannel(mLastSelectedEPG);
                        itemList.add(item);
                        onSelectTvGuide(item, itemList);
                    } else {
                        // getChannelPositionToId returns 0 when the id is absent, so if the
                        // playing channel is not in this list, ENTER on the first row also closes
                        // the guide.
                        if (getChannelPositionToId(mChannelId) == mEPGListView.getCurrPosition()) {
                            hideEpgUi();

                            thisActivity.setCurrentPage(0, 0);
                        } else {
                            enteredItem(0);
                        }
                    }
                    return true;
                }
                return false;
            // On key-up, returns the window to the current hour, centers it on the present moment,
            // refocuses the row of mMoveChannel, and queues a fetch.
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_YELLOW: // back to the current time
                if (action == KeyEvent.ACTION_UP) {
                    mEpgStartTime = 0;
                    setBaseTime(0);
                    mEPGListView.setEPGStartTime(null, mEpgStartTime);
                    mEPGListView.setEPGCurrCenterTime(epgCurCenterTime);
                    // Matches by getId rather than getIdNum, because mMoveChannel is the row
                    // object itself; the first match wins.
                    for (int i = 0; mEPGListView.getList().size() > i; i++) {
                        if (((TVChannel) mEPGListView.getItemByPosition(i)).getId() == mMoveChannel.getId()) {
                            mEPGListView.move(i, EPGItemView.KEY.OK);
                            mMoveChannel = (TVChannel) mEPGListView.getItemByPosition(i);
                            break;
                        }
                    }

                    mEpgHandler.removeMessages(3);
                    mEpgHandler.sendMessageDelayed(
                            mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);

                    // Looks the channel up again by id number among the live channels; setInfoBar
                    // ignores a null result.
                    setInfoBar(ChannelManager.getLiveChannel(mTvRadioType, mMoveChannel.getIdNum()));
                    return true;
                } else {
                    return false;
                }
            // Passes the record key to onButtonRecordStart on ACTION_DOWN but returns false, so
            // the key is still not consumed.
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                if (action == KeyEvent.ACTION_DOWN) {
                    onButtonRecordStart();
                    return false;
                }
                break;
            // On key-up, moves the window back one day and puts the center 4,140,000 ms (69
            // minutes) past the new start. For example, a window starting at 14:00 becomes 14:00
            // of the day before, centered at 15:09.
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_PROG_RED: // one day back
                if (action == KeyEvent.ACTION_UP) {
                    setBaseTime(-86400000L);
                    setEpgCurCenterTime(mEpgStartTime + 4140000L);
                    mEPGListView.setEPGStartTime(null, mEpgStartTime);
                    mEPGListView.setEPGCurrCenterTime(epgCurCenterTime);

                    mEpgHandler.removeMessages(3);
                    mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);

                    // Redraws rows for the new window; data for the new day arrives through the
                    // debounced fetch.
                    mEPGListView.refresh();
                    return true;
                } else {
                    return false;
                }
            // F6 is left to the activity.
            case KeyEvent.KEYCODE_F6:
                return false;
            case KeyEvent.KEYCODE_F7:
            // Mirror of the red key: on key-up it moves the window forward one day and centers 69
            // minutes past its start.
            case KeyEvent.KEYCODE_PROG_BLUE: // one day forward
                if (action == KeyEvent.ACTION_UP) {
                    setBaseTime(86400000L);
                    setEpgCurCenterTime(mEpgStartTime + 4140000L);
                    mEPGListView.setEPGStartTime(null, mEpgStartTime);
                    mEPGListView.setEPGCurrCenterTime(epgCurCenterTime);

                    mEpgHandler.removeMessages(3);
                    mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);

                    mEPGListView.refresh();
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
        // Reached after a break, meaning key-up of BACK, INFO or RECORD, which stays unconsumed.
        return false;
    }

    /**
     * Changes only the field; callers must push the new value with
     * mEPGListView.setEPGCurrCenterTime before the grid shows it.
     */
    private void setEpgCurCenterTime(long l) {
        epgCurCenterTime = l;
    }

    /* ----------------------------------------------------------------------------------------- */

    private void onButtonRecordStart() {}

    /* ----------------------------------------------------------------------------------------- */

    public void onSelectTvGuide(TVGuideChannel itemSelected,
                                ArrayList<TVGuideChannel> itemList) {
        // Replaces the catch-up list with the given items and resolves a play URL. With an Xtream
        // login the URL comes from the item and the listener is called directly; otherwise
        // LiveNetAsync asks the portal for it by programme id.
        mCurCatchUpEpgId = itemSelected.getEgp_id();
        if (mCatchUpList.size() > 0) {
            mCatchUpList.clear();
        }
        mCatchUpList.addAll(itemList);
        if (XtreamService.getInstance().isLoggedIn()) {
            mCatchUpUrlListener.response(itemSelected.getPlayUrlForXtream());
        } else {
            LiveNetAsync.getInstance().getCatchUpUrl(thisActivity, mCurCatchUpEpgId, mCatchUpUrlListener);
        }
    }

    /**
     * Ignores replies that arrive after the activity began finishing. A null or empty URL shows a
     * toast by type, and any other URL goes to getCatchUpUrl.
     */
    private LiveNetAsync.OnCatchUrlListener mCatchUpUrlListener =
            new LiveNetAsync.OnCatchUrlListener() {
                @Override
                public void response(String url) {
                    if(thisActivity.isFinishing()) {
                        return;
                    }
                    if (url == null || url.length() <= 0) {
                        if (mTvRadioType == 1) {
                            Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_radio_url));
                        } else {
                            Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_tv_url));
                        }
                        return;
                    } else {
                        Logp.d("PREV_EPG", "mCatchUpUrlListener >> ");
                        getCatchUpUrl(url);
                    }
                }
            };

    /**
     * Used for channels with temporary links. When the flag is true it plays the URL and reports
     * the channel to the portal; when false it only stores the URL in ChannelManager for that
     * channel.
     */
    private LiveNetAsync.OnTmpUrlListener mTmpChannelUrlListener =
            new LiveNetAsync.OnTmpUrlListener() {
                @Override
                public void response(TVChannel channel, String url, boolean b) {
                    if(thisActivity.isFinishing()) {
                        return;
                    }
                    if (url == null || url.length() <= 0) {
                        if (mTvRadioType == 1) {
                            Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_radio_url));
                        } else {
                            Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_tv_url));
                        }
                        return;
                    } else {
                        if (b) {
                            thisActivity.startPlayTV(url);
                            LiveNetAsync.getInstance().sendPlayUrl(thisActivity, channel);
                        } else {
                            ChannelManager.setTmpUrl(mTvRadioType, channel.getIdNum(), url);
                        }
                    }
                }
            };

    /**
     * Finds the first item whose id equals mCurCatchUpEpgId, ignoring case, and sets the previous
     * and next flags only when that neighbour has mark_archive above zero. For example, in [A
     * archived, B selected, C not archived] needPrev is true and needNext false. When no item
     * matches, nothing plays.
     */
    private void getCatchUpUrl(String url) {
        boolean needPrev = false;
        boolean needNext = false;
        for (int i = 0; i < mCatchUpList.size(); i++) {
            TVGuideChannel item = mCatchUpList.get(i);
            if (!mCurCatchUpEpgId.equalsIgnoreCase(item.getEgp_id())) {
                continue;
            }
            Logp.w(TAG, "Found match item : " + item.getName());
            if ((i - 1) >= 0 && mCatchUpList.get(i - 1).getMark_archive() > 0) {
                needPrev = true;
                Logp.w(TAG, "Found prev item : " + mCatchUpList.get(i - 1).getName());
            }
            if ((i + 1) < mCatchUpList.size() && mCatchUpList.get(i + 1).getMark_archive() > 0) {
                needNext = true;
                Logp.w(TAG, "Found next item : " + mCatchUpList.get(i + 1).getName());
            }
            Logp.d("PREV_EPG", "startPlayVod");
            startPlayVod(url, item, needPrev, needNext);

            // Reports the channel ChannelManager has as selected, not the row that has focus in
            // the guide.
            TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);
            LiveNetAsync.getInstance().sendPlayUrl(thisActivity, channel);
            break;
        }
    }

    /**
     * URLs that Utils.isValidUrl rejects are dropped silently; otherwise the programme name, its
     * duration in seconds and the neighbour flags go to ServerManager.startCatchUp.
     */
    private void startPlayVod(String url, TVGuideChannel currItem, boolean needPrev,
                              boolean needNext) {
        if (!Utils.isValidUrl(url)) {
            return;
        }
        ServerManager.startCatchUp(url, currItem.getName(),
                        currItem.getDuration_second(), needPrev,
                        needNext, thisActivity);
    }


    /* ----------------------------------------------------------------------------------------- */

    private void updateGroupInfo() {
        ChannelManager.getSelectGroup(mTvRadioType);
    }

    /**
     * Runs on the thread of the handler's Looper. An early return here also stops messages that
     * reschedule themselves, because they post their next run only from inside their own case.
     */
    private void handleMessage(Message msg) {
        int arg1 = msg.arg1;
        if (isDestroied || thisActivity.isFinishing()) {
            Logp.w(TAG, "handleMessage : activity destroyed => " + isDestroied + " message >> " + msg.what);
            return;
        }

        switch (msg.what) {
            //
            // GROUP
            //
            case 1: // group change
                // arg1 is the key of the group in the live group map. An adult group needs the PIN
                // first; after a correct PIN only the list is replaced and the first row focused,
                // and the rest of this case runs only for other groups.
                if (ChannelManager.isAdult(((TVGenre) ChannelManager.getLiveGroupMap(mTvRadioType).get(arg1)).getTitle())) {
                    PinCodeDialog dialog =
                            new PinCodeDialog(thisActivity, 2);
                    dialog.setPinMode(0);
                    dialog.setPinAction(3);
                    dialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                        @Override
                        public void onPincodeInputListener(boolean isOk, String pinCode) {
                            if (isOk) {
                                mGroupId = arg1;
                                mEPGListView.refreshList(ChannelManager.getLiveChannels(mContext, mTvRadioType, arg1));
                                mEPGListView.move(0, EPGItemView.KEY.DOWN);
                            }
                        }
                    });
                    dialog.show();
                    break;
                }
                Logp.d("GROUP_EPG", "[EPG_STEP_GROUP_CHANGE] ----- start ----------------------------");
                Logp.d("GROUP_EPG", "[EPG_STEP_GROUP_CHANGE] mEPGListView.getCurrPosition() = " + mEPGListView.getCurrPosition());
                Logp.d("GROUP_EPG", "[EPG_STEP_GROUP_CHANGE] mEPGListView.getList().size() = " + mEPGListView.getList().size());
                Logp.d("GROUP_EPG", "[EPG_STEP_GROUP_CHANGE] ----- end ----------------------------");
                // For other groups: load the group's channels, focus row 0, store the group in
                // ChannelManager if it exists, queue a fetch, then let enteredItem switch playback
                // to the first row's channel.
                mGroupId = arg1;
                mEPGListView.refreshList(ChannelManager.getLiveChannels(mContext, mTvRadioType, arg1));

                mEPGListView.move(0, EPGItemView.KEY.OK);
                TVGenre group = ChannelManager.getLiveGroup(mTvRadioType, mGroupId);
                if (group != null) {
                    ChannelManager.setSelectGroup(group, mTvRadioType);
                }
                mMoveChannel = (TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());

                mEpgHandler.removeMessages(3);
                mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), epgTriggerDelayMillSec);

                enteredItem(0);
                updateGroupInfo();
                break;
            case 4: // update epg info
            // Both codes store the Epg carried in msg.obj as the catch-up programme in EpgManager.
            case 5: // catch up start
                EpgManager.setCatchUpEpg((Epg) msg.obj);
                break;

            // Loads the list for group -1 and selects the channel whose id is in arg1; a negative
            // arg1 falls back to the id of the first row. When the channel is found its row is
            // selected and its programme centered, then playback is switched.
            case 10: // select the channel given in arg1 from all channels
                mGroupId = -1;
                mChannelId = msg.arg1;
                mEPGListView.refreshList(ChannelManager.getLiveChannels(mContext,  mTvRadioType, mGroupId));

                int currPos = 0;

                for(int i = 0; i<mEPGListView.getList().size(); i++) {
                    // Runs at most once in effect: after the first pass mChannelId is no longer
                    // negative.
                    if(mChannelId < 0) {
                        TVChannel channel = (TVChannel)mEPGListView.getItemByPosition(0);
                        mChannelId = channel.getIdNum();
                    }

                    TVChannel channel = (TVChannel)mEPGListView.getItemByPosition(i);

                    if( channel.getIdNum() == mChannelId) {
                        mEPGListView.selected(i,EPGItemView.KEY.OK);
                        currPos = i;
                        mChannel = (TVChannel)mEPGListView.getItemByPosition(currPos);
                        setSelectedItem();
                        // Stepping left and then right snaps the center and the window to
                        // programme boundaries of the loaded EPG, instead of leaving the center at
                        // the raw current time that setBaseTime(0) gave it.
                        setCenterTime(true);
                        setCenterTime(false);
                        break;
                    }
                }

                enteredItem(0);
                setChannel();
                break;

            case 11: // play the selected channel, optionally recording
                // arg1 equal to 1 asks for recording, and arg2 is the duration passed by
                // setChannel, cut to int.
                boolean isRec = arg1 == 1;
                int duration  = msg.arg2;

                TVChannel selChannel = mChannel;
                ChannelManager.setSelectChannel(selChannel, mTvRadioType);
                //  play channel
                Logp.d(TAG, "EPG_STEP_PLAY_TV_START => " + selChannel.getName() + ", getCmdUrl : " + selChannel.getCmdUrl());

                // Temporary-link channels get a fresh URL asynchronously with the play flag set,
                // so playback starts inside mTmpChannelUrlListener; other channels play their
                // stored real URL at once. Recording below starts right away in both cases.
                if(ServerManager.isSupportTempLink(selChannel)) {
                    LiveNetAsync.getInstance().getTmpChannelUrl(thisActivity, mTvRadioType, selChannel, true, mTmpChannelUrlListener);
                } else {
                    thisActivity.startPlayTV(selChannel.getRealUrl());
                }

                if(isRec) {
                    thisActivity.onButtonRecord(duration);
                }
                break;

            case 12: // recording countdown
                String timerStr = "";
                if(thisActivity.isRecording()) {
                    // Splits elapsed seconds into hours, minutes and seconds; for example 3725 s
                    // gives 1, 2 and 5, shown as "01:02:05".
                    int sec = (int) thisActivity.getRecordingTimeSec();

                    int h = sec / 3600;
                    int m = (sec % 3600) / 60;
                    int s = sec % 60;

                    timerStr = String.format("%02d:%02d:%02d", h,m,s);
                    Logp.e(TAG, sec + ", " + timerStr);
                    mRecordStatus.setText(timerStr);
                    mRecordStatus.setVisibility(View.VISIBLE);
                } else {
                    mRecordStatus.setVisibility(View.INVISIBLE);
                }
                break;


            //
            // EPG
            //
            case Define.EPG_STEP_UPDATE_TIMELINE: // update timeline
                // Removing pending copies first leaves a single one-minute loop even when
                // setBaseTime or startEpg start it again.
                mEpgHandler.removeMessages(Define.EPG_STEP_UPDATE_TIMELINE);
                // 2.5 hours span 1005dp to the right of the 275dp channel column
                final int px = (int) convertDpToPixel((System.currentTimeMillis() - mEpgStartTime) / 9E06F * 1005.0F + 275.0F);
                // The line is hidden when it would fall inside the channel column, meaning the
                // present moment is earlier than the window start, as when the window was moved a
                // day ahead.
                if (px < (int) convertDpToPixel(275.0F)) {
                    mEpgTimeLine.setVisibility(View.INVISIBLE);
                } else {
                    mEpgTimeLine.setVisibility(View.VISIBLE);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEpgTimeLine.getLayoutParams();
                params.leftMargin = px;
                // The clock labels are refreshed on the same one-minute cycle as the line.
                setTime();
                mEpgTimeLine.setLayoutParams(params);
                // Reschedules itself every 60 seconds until the page is destroyed or the activity
                // finishes.
                mEpgHandler.sendEmptyMessageDelayed(Define.EPG_STEP_UPDATE_TIMELINE, 60000L);
                break;

            case 3: // request the EPG of the visible channels
                mEpgHandler.removeMessages(3);
                // The channel ids are gathered from the rows visible now, not from the position
                // carried in arg1.
                setCatchupChannlIdList(arg1);
                // Repeats the request every 7,200,000 ms (two hours) as long as no newer request
                // replaces it.
                mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(3, mEPGListView.getCurrPosition(), 0), 7200000L);
                break;

            // arg1 is the id number of a channel whose EPG changed. If it is the focused row, that
            // row is redrawn at slot mEpgCurPos and the info bar refreshed; otherwise the visible
            // rows are searched and the match is redrawn at its slot index.
            case 7: // refresh channel
                if (mEPGListView == null) {
                    return;
                }
                Logp.d("GROUP_EPG", "[EPG_STEP_UPDATE_REFRESH_CHANNEL] ----- start ----------------------------");
                Logp.d("GROUP_EPG", "[EPG_STEP_UPDATE_REFRESH_CHANNEL] mEPGListView.getCurrPosition() = " + mEPGListView.getCurrPosition());
                Logp.d("GROUP_EPG", "[EPG_STEP_UPDATE_REFRESH_CHANNEL] mEPGListView.getList().size() = " + mEPGListView.getList().size());
                Logp.d("GROUP_EPG", "[EPG_STEP_UPDATE_REFRESH_CHANNEL] ----- end ----------------------------");

                TVChannel selectedItem =
                        (TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());
                if (selectedItem.getIdNum() == arg1) {
                    Object currentItem =
                            mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());
                    mEPGListView.updateItemView(currentItem, mEpgCurPos);
                    setInfoBar((TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition()));
                } else {
                    ArrayList<Integer> visiblePos = getVisiblePos();
                    for (int i = 0; i < visiblePos.size(); i++) {
                        TVChannel visibleItem = (TVChannel) mEPGListView.getItemByPosition(visiblePos.get(i));
                        if (visibleItem != null && visibleItem.getIdNum() == arg1) {
                            mEPGListView.updateItemView(visibleItem, i);
                            break;
                        }
                    }
                }
                break;

            // Sent when the service reports that all channels were updated: redraws the whole grid
            // and refreshes the info bar for the focused row.
            case 6: // show epg
                if (mEPGListView != null && mEPGDummyView != null) {
                    mEPGListView.refresh();
                    setInfoBar((TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition()));
                }
                break;
            case Define.EPG_STEP_UPDATE_DESCRIPTION: // update description
                Logp.d(TAG, "Define.EPG_STEP_UPDATE_DESCRIPTION --------------> ");
                // setEPGHeadInfo posts this 500 ms after focus settles; removing copies here drops
                // any that are still pending.
                mEpgHandler.removeMessages(Define.EPG_STEP_UPDATE_DESCRIPTION);
                Epg epg = (Epg) msg.obj;
                Logp.d(TAG, "Define.EPG_STEP_UPDATE_DESCRIPTION --------------> " + epg.getName() + "- desc :" + epg.getDescription());
                // An empty description leaves the text as it is, and setEPGHeadInfo has already
                // cleared it when the programme changed.
                if (!TextUtils.isEmpty(epg.getDescription())) {
                    mEpgDescText.setText(epg.getDescription());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false without doing anything when the guide is already open. Otherwise it restores
     * group and channel from ChannelManager, resets the window to now, builds a new list view in
     * place of any old one, selects and centers the playing channel, shows the UI, and starts the
     * timeline and an immediate fetch.
     */
    public boolean startEpg() {
        if (isEpgStart) {
            Logp.w(TAG, "startEpg => already started ");
            return false;
        }
        isEpgStart = true;
        try {
            // If no group is selected the exception skips both assignments; if a group exists but
            // no channel, the group is taken and mChannelId keeps its earlier value.
            int prevGroupId = ChannelManager.getSelectGroup(mTvRadioType).getGroupId();
            mGroupId = prevGroupId;
            int prevChId = ChannelManager.getSelectChannel(mTvRadioType).getIdNum();
            mChannelId = prevChId;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        setBaseTime(0);
        Logp.e(TAG, "Group id : " + mGroupId + ", Channel Id : " + mChannelId);
        ArrayList<TVChannel> channels =
                ChannelManager.getLiveChannels(mContext, mTvRadioType, mGroupId);
        if (mEPGListView != null) {
            // Any previous list view is removed from the container and discarded, so each start
            // works on a new list built from the current channels.
            mEPGDummyView.removeAllViews();
            mEPGListView = null;
        }
        {
            mEPGListView = new EPGListView(thisActivity, channels, mEpgStartTime);
            mEPGListView.setItemSelectedListener(PageEpg.this);
            mEPGListView.setEPGListener(this);
            mEPGDummyView.addView(mEPGListView);
            mEPGDummyView.requestFocus();

            // Registers for service callbacks, which arrive later as messages 6 and 7.
            EpgUpdateService.setOnEpgUpdateListener(this);
            if (channels.size() > 3) {
                mEpgCurPos = 3;
            } else {
                mEpgCurPos = 0;
            }
            Logp.v(TAG, "channels size >> " + channels.size() + ", pos : " + mEpgCurPos);
            Logp.v(TAG, "mEPGListView size >> " + mEPGListView.getList().size());
        }

        int curPos = 0;
        try {
            // Falls back to the first row when no channel is known; an empty list raises the
            // exception caught below and mChannelId stays -1.
            if (mChannelId < 0) {
                TVChannel channel = (TVChannel) mEPGListView.getItemByPosition(0);
                mChannelId = channel.getIdNum();
                Logp.d(TAG, "channel id >> " + mChannelId + ", name " + channel.getName());
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        // curPos counts rows until the id matches. If nothing matches, no row is selected here,
        // mChannel keeps its earlier value and no centering is done.
        for (TVChannel channel : mEPGListView.getList()) {
            if (channel.getIdNum() != mChannelId) {
                curPos++;
                continue;
            }
            Logp.d(TAG, "channel selected : " + channel.getName());
            mEPGListView.selected(curPos, EPGItemView.KEY.OK);
            mChannel = channel;
            setSelectedItem();
            setCenterTime(true);
            setCenterTime(false);
            break;
        }

        // Lets the activity resize the player for the guide before the guide layers are shown.
        thisActivity.changePlayerSize();
        showEpgUi();

        curPos = mEPGListView.getCurrPosition();
        if (mEpgHandler != null) {
            mEpgHandler.sendEmptyMessage(Define.EPG_STEP_UPDATE_TIMELINE);
            // This first request is sent without the two-second delay, so rows get EPG data as
            // soon as the guide opens.
            mEpgHandler.sendMessage(mEpgHandler.obtainMessage(3, curPos, 0));
        }

        return true;
    }

    /**
     * Shows every guide layer; hideEpgUi reverses it and also clears isEpgStart, so only the hide
     * path allows a rebuild.
     */
    private void showEpgUi() {
        mEpgBgLayout.setVisibility(View.VISIBLE);
        mEpgInfoLayout.setVisibility(View.VISIBLE);
        mEpgCurTimeLineLayout.setVisibility(View.VISIBLE);
        mEpgSlot.setVisibility(View.VISIBLE);
        mEpgTimeLine.setVisibility(View.VISIBLE);
    }

    private void hideEpgUi() {
        mEpgBgLayout.setVisibility(View.INVISIBLE);
        mEpgInfoLayout.setVisibility(View.INVISIBLE);
        mEpgCurTimeLineLayout.setVisibility(View.INVISIBLE);
        mEpgSlot.setVisibility(View.INVISIBLE);
        mEpgTimeLine.setVisibility(View.INVISIBLE);
        isEpgStart = false;
    }

    /**
     * Plays mChannelId with recording off and zero duration.
     */
    private void setChannel() {
        setChannel(false,0);
    }

    /**
     * If mChannel does not hold mChannelId, the matching row is adopted. Either way the row of
     * mChannelId is selected and message 11 is posted, which plays mChannel. When the id is not in
     * the list, mChannel stays unchanged and row 0 is selected.
     */
    private void setChannel(boolean isRec, long duration) {
        Logp.e(TAG, "setChannel ===> " + mChannel.getName() + " " + mChannel.getChannelNum() + " >>>> " + mChannelId);
        boolean isSelected = false;
        if (mChannel.getIdNum() != mChannelId) {
            for (TVChannel channel : mEPGListView.getList()) {
                if (channel.getIdNum() == mChannelId) {
                    mChannel = channel;
                    Logp.d(TAG, "Channel : " + mChannel.getName() + " selected!");
                    isSelected = true;
                    int pos = getChannelPositionToId(mChannelId);
                    mEPGListView.selected(pos, EPGItemView.KEY.OK);
                    mEpgHandler.sendMessage(Message.obtain(mEpgHandler, 11, (isRec)?1:0, (int)duration));
                    break;
                }
            }
        }
        if (!isSelected) {
            int pos = getChannelPositionToId(mChannelId);
            mEPGListView.selected(pos, EPGItemView.KEY.OK);
            mEpgHandler.sendMessage(Message.obtain(mEpgHandler, 11, (isRec)?1:0, (int)duration));
        }
    }

    /**
     * Linear scan by id number; it returns 0 both for a match on the first row and when nothing
     * matches.
     */
    public int getChannelPositionToId(int id) {
        int pos = 0;
        for (int i = 0; i < mEPGListView.getListSize(); i++) {
            TVChannel channel = (TVChannel) mEPGListView.getItemByPosition(i);
            if (channel.getIdNum() == id) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Shows today's date and the clock from the current time. In 12-hour mode 14:05 becomes
     * "0205PM", and in 24-hour mode, as reported by Dates.is24HourFormat, it becomes "1405".
     */
    private void setTime() {
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat formHour = new SimpleDateFormat("hhmm", Locale.US);
        if (Dates.is24HourFormat(thisActivity)) {
            formHour = new SimpleDateFormat("HHmm", Locale.US);
        }
        SimpleDateFormat formAMPM = new SimpleDateFormat("a", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat(Dates.getCommonDateFormat(), Locale.US);
        if (Dates.is24HourFormat(thisActivity)) {
            formAMPM = null;
        }

        String formattedHourStr = formHour.format(new Date(currentTimeMillis));
        String formattedDateStr = sdf.format(new Date(currentTimeMillis));
        String formattedAmPmStr =
                (formAMPM != null) ? formAMPM.format(new Date(currentTimeMillis)) : "";

        mEpgCurDate.setText(formattedDateStr);
        mEpgCurTime.setText(formattedHourStr + formattedAmPmStr);
    }

    private int getPositionToChannel(TVChannel ch) {
        int pos = 0;
        for (int i = 0; i < mEPGListView.getListSize(); i++) {
            TVChannel c = (TVChannel) mEPGListView.getItemByPosition(i);
            if (c.getId() == ch.getId()) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Lists the positions of the visible rows, starting mEpgCurPos rows above the focused one and
     * wrapping at either end. For example, with 20 rows, focus on row 1, mEpgCurPos 3 and seven
     * views, it gives 18, 19, 0, 1, 2, 3, 4.
     */
    private ArrayList<Integer> getVisiblePos() {
        ArrayList<Integer> preposes = new ArrayList<>();

        int cpos = mEPGListView.getCurrPosition();
        for (int i = 0; i < mEPGListView.getViewCount(); i++) {
            int curpos = cpos - mEpgCurPos + i;
            if (curpos < 0) {
                curpos = curpos + mEPGListView.getListSize();
            } else if (curpos > mEPGListView.getListSize() - 1){
                curpos = curpos - mEPGListView.getListSize();
            }
            preposes.add(curpos);
        }
        return preposes;
    }

    /**
     * Density is densityDpi / 160; for example 320 dpi gives 2.0, so 275 dp becomes 550 px.
     */
    private float convertDpToPixel(float dp) {
        if (mDensity == 0) {
            mDensity = getResources().getDisplayMetrics().densityDpi / 160.0F;
        }
        return dp * mDensity;
    }

    /**
     * Posts message 6, so the redraw runs on the handler's thread whatever thread calls it.
     */
    @Override
    public void onEpgUpdateAll() {
        if (mEpgHandler != null) {
            mEpgHandler.sendEmptyMessage(6);
        }
    }

    public void onEpgUpdateChannel(int chId) {
        if (mEpgHandler != null) {
            mEpgHandler.sendMessage(mEpgHandler.obtainMessage(7, chId, 0));
        }
    }

    /**
     * The description argument is not used; only the channel id is passed on in message 7.
     */
    @Override
    public void onEpgUpdateChannel(int chId, String description) {
        if (mEpgHandler != null) {
            mEpgHandler.sendMessage(mEpgHandler.obtainMessage(7, chId, 0));
        }
    }

    /**
     * Reads the row by position from the list rather than using the item argument, and hands it to
     * setInfoBar.
     */
    @Override
    public void onItemSelected(Object item, int pos) {
        Logp.v(TAG, "onItemSelected : " + pos);
        TVChannel ch = (TVChannel) mEPGListView.getItemByPosition(pos);
        setInfoBar(ch);
    }

    /**
     * A null item shows the no-info header; otherwise the header is filled and EpgManager is asked
     * for that programme's channel EPG.
     */
    @Override
    public void onItemFocused(Object item) {
        Logp.v(TAG, "onEpgItemFocused ");

        Epg epg = (Epg) item;
        setEPGHeadInfo(epg);
        if (item == null) {
            return;
        }
        EpgManager.getChannelEpg(epg.getChannelId());
    }

    /**
     * Fills the header and progress bar, then shows the description 500 ms later. For example, a
     * 14:00–15:00 programme at 14:15 gives 15 / 60 of 100, so 25. Future and past programmes give
     * values below 0 or above 100, which ProgressBar.setProgress clamps to its range.
     */
    private void setEPGHeadInfo(Epg epg) {
        if (epg != null) {
            Logp.v(TAG, "EPG name is " + epg.getName() + ", start time : " + epg.getStart());

            long currentTime = System.currentTimeMillis();
            mEpgProgramText.setText(epg.getName());

            SimpleDateFormat form = new SimpleDateFormat("E dd, k : mm a ", Locale.US);
            SimpleDateFormat formTime = new SimpleDateFormat("k : mm a ", Locale.US);
            if (!android.text.format.DateFormat.is24HourFormat(thisActivity)) {
                form = new SimpleDateFormat("E dd, h : mm a ", Locale.US);
                formTime = new SimpleDateFormat("h : mm a ", Locale.US);
            }
            mEpgCurStartTime.setText(formTime.format(new Date(epg.getTimeStampStartMillSec())));
            mEpgCurEndTime.setText(formTime.format(new Date(epg.getTimeStampEndMillSec())));

            long progressPosInEpg = new Date(currentTime).getTime() - epg.getTimeStampStartMillSec();
            int progressPercent =
                    (int) (100 * progressPosInEpg / (epg.getTimeStampEndMillSec() - epg.getTimeStampStartMillSec()));
            mEpgProgressBar.getProgressDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
            mEpgProgressBar.setVisibility(View.VISIBLE);
            mEpgProgressBar.setProgress(progressPercent);

            if (mEpgHandler != null) {
                mEpgHandler.removeMessages(Define.EPG_STEP_UPDATE_DESCRIPTION);
                mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(Define.EPG_STEP_UPDATE_DESCRIPTION, epg), 500);
            }

            if (epg != null) {
                Logp.d(TAG, "setEPGHeadInfo - " + epg.getName() + " - desc : " + epg.getDescription());
            }

            if (mLastSelectedEPG == null) {
                Logp.d(TAG, "setEPGHeadInfo - last selected EPG is null ");
            } else {
                if (mLastSelectedEPG.isEqualTime(epg)) {
                    Logp.d(TAG, "setEPGHeadInfo - last selected time is equal ");
                }
                Logp.d(TAG, "setEPGHeadInfo - last selected id : " + mLastSelectedEPG.getChannelId() + ", param : " + epg.getChannelId());
            }
            // A different programme, by time or by channel, clears the description at once, so old
            // text is never seen during the 500 ms wait.
            if (mLastSelectedEPG == null || !mLastSelectedEPG.isEqualTime(epg) || mLastSelectedEPG.getChannelId() != epg.getChannelId()) {
                mLastSelectedEPG = epg;
                mEpgDescText.setText("");

                Logp.d(TAG, "setEPGHeadInfo - clear description 1");
                if (mEpgHandler != null) {
                    mEpgHandler.removeMessages(Define.EPG_STEP_UPDATE_DESCRIPTION);
                    mEpgHandler.sendMessageDelayed(mEpgHandler.obtainMessage(Define.EPG_STEP_UPDATE_DESCRIPTION, epg), 500);
                }
            }
        } else {
            Logp.v(TAG, "Not found EPG ");
            // With no programme the header is reset and any pending description update is dropped,
            // so it cannot fill text for a programme that lost focus.
            mLastSelectedEPG = null;
            mEpgHandler.removeMessages(Define.EPG_STEP_UPDATE_DESCRIPTION);

            mEpgProgramText.setText(R.string.no_info);
            mEpgCurStartTime.setText("");
            mEpgCurEndTime.setText("");
            mEpgDescText.setText("");
            mEpgProgressBar.setVisibility(View.INVISIBLE);

            Logp.d(TAG, "setEPGHeadInfo - clear description 2");
        }
    }

    /**
     * Start and end in epoch milliseconds of a stretch of the window that no programme covers.
     */
    public static class NoInfoType {
        private long mNoInfoStartTime;
        private long mNoInfoEndTime;

        NoInfoType(long noInfoStartTime, long noInfoEndTime) {
            this.mNoInfoStartTime = noInfoStartTime;
            this.mNoInfoEndTime = noInfoEndTime;
        }

        private long getNoInfoEndTime() {
            return mNoInfoEndTime;
        }

        private long getNoInfoStartTime() {
            return mNoInfoStartTime;
        }
    }

    /**
     * Returns the index of the first gap whose start and end, both inclusive, contain
     * epgCurCenterTime, or -1 when there is none or no EPG; the gap list is rebuilt on each call.
     */
    private int getCurrentNoInfoPosition() {
        ArrayList<NoInfoType> noInfoList = getNoInfoList();
        if (noInfoList != null) {
            for (int i = 0; i < noInfoList.size(); i++) {
                long start = noInfoList.get(i).getNoInfoStartTime();
                long end = noInfoList.get(i).getNoInfoEndTime();
                if (start <= epgCurCenterTime && epgCurCenterTime <= end) {
                    return i;
                }
            }
        }
        return -1;
    }

    // gaps without programme information inside the 2.5 hour window
    private ArrayList<NoInfoType> getNoInfoList() {
        // Needs mMoveChannel to be set; a missing ChannelEpg or an empty list returns null, which
        // callers treat as "no gaps".
        ChannelEpg channelEpg = EpgManager.getChannelEpg(mMoveChannel.getIdNum());
        if (channelEpg == null) {
            return null;
        }
        ArrayList<Epg> epgList = channelEpg.getEpgList();
        if (epgList.size() == 0) {
            return null;
        }

        // With a window starting at 14:00 and programmes 14:30–15:00 and 15:30–16:00, the gaps are
        // 14:00–14:30, 15:00–15:30, and 16:00 up to mEpgStartTime plus EPG_TOTAL_TIME. Each
        // programme is compared with the one before it, so list order matters.
        ArrayList<NoInfoType> noInfoList = new ArrayList<>();
        for (int i = 0; i < epgList.size(); i++) {
            if (i == 0) {
                // The leading gap is always added, even when the first programme starts before the
                // window, in which case its start is later than its end.
                noInfoList.add(new NoInfoType(mEpgStartTime, epgList.get(i).getTimeStampStartMillSec()));
                if(epgList.size() == 1) {
                    noInfoList.add(new NoInfoType(epgList.get(i).getTimeStampEndMillSec(),mEpgStartTime+EPGListView.EPG_TOTAL_TIME));
                }
            } else {
                if ((epgList.get(i).getTimeStampStartMillSec() != epgList.get(i - 1).getTimeStampEndMillSec())) {
                    noInfoList.add(new NoInfoType(epgList.get(i - 1).getTimeStampEndMillSec(), epgList.get(i).getTimeStampStartMillSec()));
                }
                if (i == (epgList.size() - 1)) {
                    noInfoList.add(new NoInfoType(epgList.get(i).getTimeStampEndMillSec(), mEpgStartTime+EPGListView.EPG_TOTAL_TIME));
                }
            }
        }
        return noInfoList;
    }

    /**
     * Zero resets the window to the current hour and the center to now; any other value shifts the
     * window by that many milliseconds and leaves the center alone. The date label and the five
     * half-hour labels are then redrawn and the timeline restarted.
     */
    private void setBaseTime(long postTime) {
        SimpleDateFormat sdf;
        SimpleDateFormat formAMPM;

        if (postTime == 0) {
            long cur = System.currentTimeMillis();
            // Takes the remainder of epoch milliseconds, so the window starts on a UTC hour
            // boundary; for example 14:37:12 UTC becomes 14:00:00.
            mEpgStartTime = cur - ((cur) % 3600000L);
            setEpgCurCenterTime(cur);
        } else {
            mEpgStartTime += postTime;
        }

        if (android.text.format.DateFormat.is24HourFormat(thisActivity)) {
            sdf = new SimpleDateFormat("k:mm", Locale.US);
            formAMPM = null;
        } else {
            sdf = new SimpleDateFormat("h:mm", Locale.US);
            formAMPM = new SimpleDateFormat("a", Locale.US);
        }

        Date date = new Date(mEpgStartTime);

        final String epgCurrentDate = new SimpleDateFormat(Dates.getCommonDateFormat(), Locale.US).format(date);
        mEpgFocusBaseTime.setText(epgCurrentDate);

        Logp.v(TAG, "setBaseTime - EpgStartTime : " + epgCurrentDate + " " + sdf.format(date));
        if (formAMPM != null) {
            Logp.v(TAG, "setBaseTime - EpgStartTime : " + formAMPM.format(date));
        }

        // one label per half hour
        for (int i = 0; mEpgTime.length > i; i++) {
            // Labels sit 1,800,000 ms (30 minutes) apart; a window starting at 14:00 gives 2:00pm
            // through 4:00pm in 12-hour mode.
            date = new Date(mEpgStartTime + 1800000L * i);
            String time = sdf.format(date);
            if (formAMPM != null) {
                time += formAMPM.format(date).toLowerCase();
            }
            mEpgTime[i].setText(time);
        }

        if (mEpgHandler != null) {
            Logp.v(TAG, "setBaseTime - send Define.EPG_STEP_UPDATE_TIMELINE ");
            mEpgHandler.removeMessages(Define.EPG_STEP_UPDATE_TIMELINE);
            mEpgHandler.sendEmptyMessage(Define.EPG_STEP_UPDATE_TIMELINE);
        }
    }

    /**
     * Clears the service's pending updates, then asks for one day of EPG for every visible channel
     * around the focused instant; it does nothing when the focused row is null.
     */
    private void setCatchupChannlIdList(int pos) {
        Logp.d(TAG, "pos >> " + pos);

        EpgUpdateService.clearEpgUpdate();

        ArrayList<Integer> visibleChIdList = new ArrayList<>();

        long epgCurrTime = epgCurCenterTime;
        TVChannel noInfoEpgChannel;
        TVChannel selChannel =
                (TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());
        if (selChannel == null) {
            return;
        }

        ArrayList<Integer> visiblePos = getVisiblePos();
        for (int i = 0; i < visiblePos.size(); i++) {
            noInfoEpgChannel = (TVChannel) mEPGListView.getItemByPosition(visiblePos.get(i));
            if (noInfoEpgChannel != null) {
                {
                    Logp.d(TAG, "Channel added to list : >> " + noInfoEpgChannel.getIdNum());
                    visibleChIdList.add(noInfoEpgChannel.getIdNum());
                }
            }
        }
        EpgUpdateService.addEpgUpdateOneDay(visibleChIdList, epgCurrTime);
    }

    // moves the focus one programme left (b == true) or right, shifting the 2.5 hour window by an hour when needed
    private void setCenterTime(boolean b) {
        // Uses the focused row's channel. All outcomes end by pushing the center and window start
        // to the list and redrawing it.
        mMoveChannel = (TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());
        if (mMoveChannel == null) {
            return;
        }

        Logp.d(TAG, "setCenterTime : " + mMoveChannel.getName() + ", b : " + b);

        ChannelEpg tvChannelEpg = EpgManager.getChannelEpg(mMoveChannel.getIdNum());
        Logp.d(TAG, "setCenterTime : " + mMoveChannel.getName());
        // With no EPG for the channel, the last branch just shifts the window an hour and centers
        // 69 minutes past the new start.
        if ((tvChannelEpg != null) && tvChannelEpg.getEpgList().size() > 0) {
            if (b) {
                int pos = getCurrentEPGPosition(tvChannelEpg);
                Logp.d(TAG, "setCenterTime - currentEPGPosition : " + pos);
                if (pos != -1) {
                    Epg epg = tvChannelEpg.getEpgList().get(pos);
                    long startTime = epg.getTimeStampStartMillSec();
                    long endTime = epg.getTimeStampEndMillSec();
                    boolean needAdjust = false;
                    Logp.d(TAG,
                            "setCenterTime - start : " + startTime + ", cur start : " + mEpgStartTime);
                    // When the focused programme began before the window, moving left shifts the
                    // window back an hour and centers on the visible part of that same programme,
                    // or on the window middle if it still runs past the end.
                    if (startTime < mEpgStartTime) {
                        setBaseTime(-3600000L);
                        if (endTime <= (mEpgStartTime + EPGListView.EPG_TOTAL_TIME)) {
                            epgCurCenterTime = mEpgStartTime + (endTime - mEpgStartTime) / 2;
                        } else {
                            epgCurCenterTime = mEpgStartTime + ((mEpgStartTime + EPGListView.EPG_TOTAL_TIME) - mEpgStartTime) / 2;
                        }
                    } else if (startTime == mEpgStartTime) {
                        needAdjust = true;
                        setBaseTime(-3600000L);
                    } else {
                        needAdjust = true;
                    }

                    Logp.d(TAG,
                            "setCenterTime - result : " + needAdjust + ", pos : " + pos);
                    // Moves to the previous programme when it ends exactly where this one starts.
                    // For example, window 14:00 with 13:30–14:30 and 14:30–15:00 and center 14:45
                    // gives center 14:00 + 15 min = 14:15. A gap ending at this start then
                    // overrides it with the gap's visible midpoint.
                    if (needAdjust) {
                        if (pos != 0) {
                            ArrayList<Epg> epgList = tvChannelEpg.getEpgList();
                            if ((startTime == epgList.get(pos - 1).getTimeStampEndMillSec())) {
                                Epg epg2 = epgList.get(pos - 1);
                                long startTime2 = epg2.getTimeStampStartMillSec();
                                long endTime2 = epg2.getTimeStampEndMillSec();
                                if (startTime2 <= mEpgStartTime) {
                                    epgCurCenterTime = mEpgStartTime + (endTime2 - mEpgStartTime) / 2;
                                } else {
                                    epgCurCenterTime = startTime2 + (endTime2 - startTime2) / 2;
                                }
                            }
                        }

                        ArrayList<NoInfoType> noInfoList = getNoInfoList();
                        if (noInfoList != null) {
                            for (int i = 0; i < noInfoList.size(); i++)
                                if (noInfoList.get(i).getNoInfoEndTime() == startTime) {
                                    if (noInfoList.get(i).getNoInfoStartTime() <= mEpgStartTime) {
                                        long notInfoStartTime = mEpgStartTime + (noInfoList.get(i).getNoInfoEndTime() - mEpgStartTime) / 2;
                                        setEpgCurCenterTime(notInfoStartTime);
                                    } else {
                                        long notInfoStartTime = noInfoList.get(i).getNoInfoStartTime() + (noInfoList.get(i).getNoInfoEndTime()-noInfoList.get(i).getNoInfoStartTime()) / 2;
                                        setEpgCurCenterTime(notInfoStartTime);
                                    }
                                    break;
                                }
                        } else {
                            long startTimes = mEpgStartTime + (mEpgStartTime + EPGListView.EPG_TOTAL_TIME - mEpgStartTime) / 2;
                            setEpgCurCenterTime(startTimes);
                        }
                    }
                } else {
                    // The center is in a gap. A later gap moves to the programme that ends where
                    // the gap starts, shifting back an hour when that programme ended before or at
                    // the window start. The leading gap moves the window back and centers on the
                    // gap's visible part. No gap at all centers 69 minutes into the shifted
                    // window.
                    if (getCurrentNoInfoPosition() != -1) {
                        Logp.d(TAG, "setCenterTime - getCurrentNoInfoPosition : " + getCurrentNoInfoPosition());
                        ArrayList<NoInfoType> noInfoList = getNoInfoList();
                        if (noInfoList != null) {
                            long noInfoStart = noInfoList.get(getCurrentNoInfoPosition()).getNoInfoStartTime();
                            long noInfoEnd = noInfoList.get(getCurrentNoInfoPosition()).getNoInfoEndTime();

                            if (getCurrentNoInfoPosition() != 0) {
                                for (int i = 0; i < tvChannelEpg.getEpgList().size(); i++) {
                                    Epg epg1 = tvChannelEpg.getEpgList().get(i);
                                    if (noInfoStart == epg1.getTimeStampEndMillSec()) {
                                        if (epg1.getTimeStampEndMillSec() < mEpgStartTime) {
                                            setBaseTime(-3600000L);
                                            if (noInfoStart <= mEpgStartTime)
                                                noInfoStart = mEpgStartTime;

                                            if (noInfoEnd <= (mEpgStartTime + EPGListView.EPG_TOTAL_TIME)) {
                                                setEpgCurCenterTime(noInfoStart + (noInfoEnd - noInfoStart) / 2);
                                            } else {
                                                setEpgCurCenterTime(noInfoStart + ((mEpgStartTime + EPGListView.EPG_TOTAL_TIME) - noInfoStart) / 2);
                                            }
                                        } else {
                                            if (epg1.getTimeStampEndMillSec() == mEpgStartTime) {
                                                setBaseTime(-3600000L);
                                            }

                                            if (epg1.getTimeStampStartMillSec() <= mEpgStartTime) {
                                                setEpgCurCenterTime(mEpgStartTime + (epg1.getTimeStampEndMillSec() - mEpgStartTime) / 2);
                                            } else {
                                                setEpgCurCenterTime(epg1.getTimeStampStartMillSec() + (epg1.getTimeStampEndMillSec() - epg1.getTimeStampStartMillSec()) / 2);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                setBaseTime(-3600000L);
                                if (noInfoStart <= mEpgStartTime)
                                    noInfoStart = mEpgStartTime;

                                if (noInfoEnd <= (mEpgStartTime + EPGListView.EPG_TOTAL_TIME)) {
                                    setEpgCurCenterTime(noInfoStart + (noInfoEnd - noInfoStart) / 2);
                                } else {
                                    setEpgCurCenterTime(noInfoStart + ((mEpgStartTime + EPGListView.EPG_TOTAL_TIME) - noInfoStart) / 2);
                                }
                            }
                        }
                    } else {
                        setBaseTime(-3600000L);
                        epgCurCenterTime = mEpgStartTime + 4140000L;
                        Logp.d(TAG,
                                "setCenterTime - epgCurCenterTime : " + epgCurCenterTime + ", mEpgStartTime : " + mEpgStartTime);
                    }
                }
            } else {
                // Moving right mirrors the left case. A programme ending past the window end
                // shifts the window forward an hour and centers on its visible part; one ending
                // exactly at the edge shifts and then moves to the next; otherwise focus moves to
                // the next programme or gap.
                int pos1 = getCurrentEPGPosition(tvChannelEpg);
                ArrayList<Epg> epgList = tvChannelEpg.getEpgList();
                if (pos1 != -1) {
                    Epg epg = epgList.get(pos1);
                    boolean needAdjust = false;
                    long startTime = epg.getTimeStampStartMillSec();
                    long endTime = epg.getTimeStampEndMillSec();
                    if (endTime > mEpgStartTime + EPGListView.EPG_TOTAL_TIME) {
                        setBaseTime(3600000L);
                        if (endTime >= (mEpgStartTime + EPGListView.EPG_TOTAL_TIME))
                            endTime = mEpgStartTime + EPGListView.EPG_TOTAL_TIME;

                        if (startTime <= mEpgStartTime) {
                            epgCurCenterTime = mEpgStartTime + (endTime - mEpgStartTime) / 2;
                        } else {
                            epgCurCenterTime = startTime + (endTime - startTime) / 2;
                        }
                    } else if (endTime == mEpgStartTime + EPGListView.EPG_TOTAL_TIME) {
                        setBaseTime(3600000L);
                        needAdjust = true;
                    } else {
                        needAdjust = true;
                    }

                    if (needAdjust) {
                        // The next programme is chosen only when it starts exactly at this one's
                        // end; a gap starting there then overrides it, clamped to the window end.
                        if (pos1 != epgList.size() - 1) {
                            Epg epg2 = epgList.get(pos1 + 1);
                            if ((endTime == epg2.getTimeStampStartMillSec())) {
                                long startTime2 = epg2.getTimeStampStartMillSec();
                                long endTime2 = epg2.getTimeStampEndMillSec();
                                if (startTime2 >= mEpgStartTime + EPGListView.EPG_TOTAL_TIME) {
                                    epgCurCenterTime = startTime2 + (mEpgStartTime + EPGListView.EPG_TOTAL_TIME - startTime2) / 2;
                                } else {
                                    epgCurCenterTime = startTime2 + (endTime2 - startTime2) / 2;
                                }
                            }
                        }
                        ArrayList<NoInfoType> noInfoList = getNoInfoList();
                        if (noInfoList != null) {
                            for (int i = 0; i < noInfoList.size(); i++) {
                                if (noInfoList.get(i).getNoInfoStartTime() == endTime) {
                                    if (noInfoList.get(i).getNoInfoEndTime() >= mEpgStartTime + EPGListView.EPG_TOTAL_TIME)
                                        epgCurCenterTime = noInfoList.get(i).getNoInfoStartTime() + (mEpgStartTime + EPGListView.EPG_TOTAL_TIME - noInfoList.get(i).getNoInfoStartTime()) / 2;
                                    else
                                        epgCurCenterTime = noInfoList.get(i).getNoInfoStartTime() + (noInfoList.get(i).getNoInfoEndTime() - noInfoList.get(i).getNoInfoStartTime()) / 2;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // The center is in a gap. A gap other than the last moves to the programme
                    // that starts at the gap's end, shifting forward when that start is at or past
                    // the window end. The last gap shifts forward and centers on its visible part.
                    if (getCurrentNoInfoPosition() != -1) {
                        ArrayList<NoInfoType> noInfoList = getNoInfoList();
                        if (noInfoList != null) {
                            long noInfoStart = noInfoList.get(getCurrentNoInfoPosition()).getNoInfoStartTime();
                            long noInfoEnd = noInfoList.get(getCurrentNoInfoPosition()).getNoInfoEndTime();

                            if (getCurrentNoInfoPosition() != noInfoList.size() - 1) {
                                for (int i = 0; i < tvChannelEpg.getEpgList().size(); i++) {
                                    Epg epg1 = tvChannelEpg.getEpgList().get(i);
                                    if (noInfoEnd == epg1.getTimeStampStartMillSec()) {
                                        if (epg1.getTimeStampStartMillSec() > mEpgStartTime + EPGListView.EPG_TOTAL_TIME) {
                                            setBaseTime(3600000L);
                                            if (noInfoEnd >= (mEpgStartTime + EPGListView.EPG_TOTAL_TIME))
                                                noInfoEnd = mEpgStartTime+EPGListView.EPG_TOTAL_TIME;

                                            if (noInfoStart >= (mEpgStartTime)) {
                                                setEpgCurCenterTime(noInfoStart + (noInfoEnd-noInfoStart)/2);
                                            } else {
                                                setEpgCurCenterTime(mEpgStartTime + (noInfoEnd-mEpgStartTime)/2 );
                                            }
                                        } else {
                                            if (epg1.getTimeStampStartMillSec() == mEpgStartTime + EPGListView.EPG_TOTAL_TIME)
                                                setBaseTime(3600000L);

                                            if ((epg1.getTimeStampEndMillSec() >= mEpgStartTime + EPGListView.EPG_TOTAL_TIME)) {
                                                setEpgCurCenterTime((epg1.getTimeStampStartMillSec() + (mEpgStartTime + EPGListView.EPG_TOTAL_TIME - epg1.getTimeStampStartMillSec()) / 2));
                                            } else {
                                                setEpgCurCenterTime((epg1.getTimeStampStartMillSec() + (epg1.getTimeStampEndMillSec() - epg1.getTimeStampStartMillSec()) / 2));
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                setBaseTime(3600000L);
                                if (noInfoEnd >= (mEpgStartTime + EPGListView.EPG_TOTAL_TIME))
                                    noInfoEnd = mEpgStartTime+EPGListView.EPG_TOTAL_TIME;

                                if (noInfoStart >= (mEpgStartTime)) {
                                    setEpgCurCenterTime(noInfoStart + (noInfoEnd-noInfoStart)/2);
                                } else {
                                    setEpgCurCenterTime(mEpgStartTime + (noInfoEnd-mEpgStartTime)/2 );
                                }
                            }
                        }
                    } else {
                        // When the center lies in neither a programme nor a gap, the window moves
                        // forward an hour and the center goes 69 minutes past the new start.
                        setBaseTime(3600000L);
                        epgCurCenterTime = mEpgStartTime + 4140000L;
                    }
                }
            }
        } else {
            if (b) {
                setBaseTime(-3600000L);
            } else {
                setBaseTime(3600000L);
            }
            epgCurCenterTime = mEpgStartTime + 4140000L;
        }
        Dates.printTime("EPG StartTime", mEpgStartTime);

        // The center is pushed before the start, and the refresh after both makes the grid draw
        // the new window with the new focus.
        mEPGListView.setEPGCurrCenterTime(epgCurCenterTime);
        mEPGListView.setEPGStartTime(null, mEpgStartTime);
        mEPGListView.refresh();
    }

    /**
     * Records the focused row in mMoveChannel but highlights mChannelId, so the list marks the
     * playing channel, not the focused one; null rows are ignored.
     */
    private void setInfoBar(TVChannel s) {
        if (s == null) {
            return;
        }
        mMoveChannel = s;

        Logp.d(TAG, "setInfoBar : " + mChannelId);
        mEPGListView.setSelectedId(mChannelId);
    }
    /**
     * Routes the focused row through setInfoBar, keeping mMoveChannel in step with the list
     * position.
     */
    private void setSelectedItem() {
        TVChannel ch;
        ch = (TVChannel) mEPGListView.getItemByPosition(mEPGListView.getCurrPosition());
        setInfoBar(ch);
    }

    /**
     * Returns the first programme whose start and end, both inclusive, contain the center; at a
     * shared boundary such as 15:00 between 14:00–15:00 and 15:00–16:00 the earlier one wins. It
     * returns -1 when none does.
     */
    private int getCurrentEPGPosition(ChannelEpg tvChannelEpg) {
        for (int i = 0; i < tvChannelEpg.getEpgList().size(); i++) {
            Epg epg = tvChannelEpg.getEpgList().get(i);

            if (epg.getTimeStampStartMillSec() <= epgCurCenterTime && epgCurCenterTime <= epg.getTimeStampEndMillSec()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Logs a time as day-month-year with a 12-hour clock, whatever the device's 24-hour setting.
     */
    public static void printTime(String tag, long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat formDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formTimeHour = new SimpleDateFormat("h:mm", Locale.US);
        SimpleDateFormat formTimeAM = new SimpleDateFormat("a", Locale.US);
        Logp.e("[" + tag + "] : ",
                formDate.format(date) + " " + formTimeHour.format(date) + " " + formTimeAM.format(date) + " ");
    }

    /**
     * Switches without recording; the code argument is passed through unchanged.
     */
    private void enteredItem(int code) {
        enteredItem(code, false, 0);
    }

    /**
     * Finds the time span of the focus: an archived programme's own bounds, a gap's bounds, or
     * else the whole window. If now falls outside that span and a programme was found, it stops.
     * Otherwise a different channel is switched to, after a PIN check when the row is locked.
     */
    private void enteredItem(int code, boolean isRec, long duration) {
        long start, end;
        TVChannel selChannel;
        int channelNo;

        int selectedPosition = mEPGListView.getCurrPosition();
        selChannel = (TVChannel) mEPGListView.getItemByPosition(selectedPosition);
        if (selChannel == null) {
            Logp.d(TAG, "enteredItem -> NO Channel, currPosition -> " + selectedPosition);
            return;
        }

        Logp.d(TAG, "enteredItem -> currPosition " + selectedPosition +", channel : " + selChannel.getName());

        channelNo = selChannel.getIdNum();
        ChannelEpg tvChannelEpg = EpgManager.getChannelEpg(channelNo);
        if (tvChannelEpg == null) {
            Logp.d(TAG, "enteredItem -> NO EPG array ! ");
        } else {
            Logp.d(TAG, "EPG array size : " + tvChannelEpg.getEpgList().size());
        }
        long cts = System.currentTimeMillis();
        start = mEpgStartTime;
        end = mEpgStartTime + EPGListView.EPG_TOTAL_TIME;
        Epg epg = null;
        if (tvChannelEpg != null && tvChannelEpg.getEpgList().size() > 0) {
            int epgPos = getCurrentEPGPosition(tvChannelEpg);
            if (epgPos != -1) {
                epg = tvChannelEpg.getEpgList().get(epgPos);
                if (epg.getMarkArchive()) {
                    start = epg.getTimeStampStartMillSec();
                    end = epg.getTimeStampEndMillSec();
                }
                Logp.d(TAG, "Found EPG from channel array : " + epg.getName() + ", start time : " + epg.getStart());
                Dates.printTime("epg entry : start time ", start);
                Dates.printTime("epg entry : end time ", end);
            } else {
                int noInfoPos = getCurrentNoInfoPosition();
                if (noInfoPos != -1) {
                    ArrayList<NoInfoType> noInfoList = getNoInfoList();
                    if (noInfoList != null) {
                        start = noInfoList.get(noInfoPos).getNoInfoStartTime();
                        end = noInfoList.get(noInfoPos).getNoInfoEndTime();

                        Logp.d(TAG, "Found entry from no info array : " + noInfoPos);
                        Dates.printTime("no info entry : start time ", start);
                        Dates.printTime("no info entry : end time ", end);
                    }
                }
            }
        }
        Logp.w(TAG, "======" + selectedPosition + "====");
        printTime("Start :", start);
        printTime("Curr  :", cts);
        printTime("End   :", end);
        Logp.w(TAG, "================================");

        // For example, an archived 10:00–11:00 programme focused at 14:00 stops here. A
        // non-archived programme uses the window, so after moving a day away from now it also
        // stops, while a gap or a row with no EPG goes on.
        if (start > cts || cts > end) {
            if (epg != null) {
                Logp.e(TAG, "Exception : No EPG found " + mChannelId + ", id : " + channelNo);
                return;
            } else {
                Logp.e(TAG, "Request Catch up EPG URL from original source " + mChannelId + ", id : " + channelNo);
            }
        }
        Logp.e(TAG, "mChannelId : " + mChannelId + ", id : " + channelNo);
        // The focused channel is already playing, so nothing is switched.
        if (mChannelId == channelNo) {
            Logp.d(TAG, "finish >>>>>>");
        } else {
            // A locked channel switches only after a correct PIN.
            if (((TVChannel) mEPGListView.getItemByPosition(selectedPosition)).isLock()) {
                PinCodeDialog pinlock =
                        new PinCodeDialog(PageEpg.this.thisActivity, 2);
                pinlock.setPinMode(0);
                pinlock.setPinAction(3);
                pinlock.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                    @Override
                    public void onPincodeInputListener(boolean isOk, String pinCode) {
                        if (isOk) {
                            // mPreChannelId keeps the channel being left, and mChannelId takes the
                            // new one before setChannel reads it.
                            mPreChannelId = mChannelId;
                            mChannelId = channelNo;
                            Logp.e(TAG, "=================================");
                            setChannel(isRec, duration);
                        }
                    }
                });
                pinlock.show();
            } else {
                mPreChannelId = mChannelId;
                mChannelId = channelNo;
                Logp.e(TAG, "=================================");
                setChannel(isRec, duration);
            }
        }
    }

    /**
     * Layout whose view ids initViews looks up.
     */
    @Override
    public int getLayoutViewId(TvBaseActivity activity) {
        return R.layout.page_epg;
    }

    /**
     * Bound to the Looper of the thread that builds the page. It holds the page only weakly, so
     * delayed messages such as the one-minute timeline and two-hour fetch do not keep a discarded
     * page alive; once the page is collected they are dropped.
     */
    private static class EPGHandler extends Handler {
        private final WeakReference<PageEpg> mActivity;

        public EPGHandler(PageEpg activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PageEpg activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
