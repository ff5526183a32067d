/*
 * Runs the live TV or radio channel page: a group (genre) list and a channel list, each backed by
 * a RecyclerView adapter, with remote-key navigation, name search, favourites, channel locks,
 * short EPG and playback. Key events from dispatchKeyEvent and onClick move the cursor indexes
 * mGroupIdx and mListIdx, and the adapters' current positions follow them. Choosing a channel
 * posts message 1 to TVHandler, and handleMessage then reselects the group, records the played
 * channel in ChannelManager and calls startPlayTV, which may ask for a PIN or fetch a temporary
 * URL first. Missing groups and channels come from LiveNetAsync and ChannelService callbacks, and
 * mShortEPGRunnable refreshes EPG text after each cursor move. initValues and initViews, run by
 * the constructor and again after a restart request, create the adapters and views that every
 * other method uses.
 */
package com.android.siptv.stalker_iptv.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.TvBaseActivity;
import com.android.siptv.stalker_iptv.adapter.TVAdapter;
import com.android.siptv.stalker_iptv.adapter.TVChannelAdapter;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.Epg;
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
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.FavoriteChannelEditUtil;
import com.android.siptv.stalker_iptv.util.GetFileListTask;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.RecallChannelUtil;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.widget.EPGInfoTvView;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashSet;

public class PageHome extends BasePage implements TvGuidePopupDialog.OnTvGuideDialogListener,
        FavGroupListDialog.OnFavGroupDialogListener, View.OnClickListener {

    private static final String TAG = "PageHome";
    /**
     * Receives the numbered messages handled by handleMessage. Posting through it instead of
     * calling directly defers the work until the current key or callback has returned.
     */
    private final TVHandler mTVHandler = new TVHandler(this);

    private enum MENU_STYLE {
        NORMAL_MENU_STYLE, SHOW_GROUP_STYLE
    }

    private enum SCREEN_STATUS {
        CHANNEL_SCREEN, GROUP_SCREEN
    }

    /**
     * Shared by all instances and set up once in the static block below;
     * CookiePolicy.ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that
     * sent them.
     */
    private final static CookieManager DEFAULT_COOKIE_MANAGER;
    private final static boolean isSupportScrollCenter = true;
    private final static boolean isSupportAutoScroll = false;
    private final static long MIN_FREE_SIZE = 1024 * 1024 * 1024L;
    private static final int KEY_MOVE_PLAY_DELAY_TIME = 200;
    private static final int KEY_OSD_DIRECT_CH_NUM_APPEAR_TIME = 2000; // 2sec
    /**
     * showDirectChNum checks the length before appending, so the buffer holds at most 4 digits; a
     * fifth digit key clears the buffer and is itself dropped.
     */
    private static final int DIRECT_CH_MAX_DIGIT_NUM = 4;
    /**
     * Copied into mEpgUpdateDelay. Each cursor move removes the pending mShortEPGRunnable and
     * posts it again with this delay, so holding a key down triggers one EPG refresh 500 ms after
     * the last move rather than one per step.
     */
    private static final int EPG_UPDATE_DELAY = 500;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Built on the thread that creates the page; carries the delayed runnables (EPG refresh,
     * direct-number timeout, favourite jump) and the deferred group-bar update.
     */
    private Handler mHandler = new Handler();
    /**
     * Decides which list the arrow, page and OK keys act on; GROUP_SCREEN means the group list has
     * focus, CHANNEL_SCREEN means the channel list has it.
     */
    private SCREEN_STATUS mScreenStatus;
    /**
     * Set by onDestroy and cleared by onNewIntent; while true, handleMessage drops every queued
     * message.
     */
    private boolean isDestroyed;
    /**
     * Set by onNewIntent and cleared again in _startPlayTV once a stream has actually been
     * started.
     */
    private boolean isNewIntent;
    private boolean isPlayerStarted;
    /**
     * Lets a radio channel whose temporary URL came back empty retry once through message 9;
     * startPlayTV resets it before each fetch that should start playback.
     */
    private boolean mTmpUrlRetried;

    /**
     * Derived from the same menu-type preference as the layout choice. In SHOW_GROUP_STYLE the
     * group list stays on screen, because hideGroupBar only hides it in NORMAL_MENU_STYLE.
     */
    private MENU_STYLE mMenuStyle;

    /**
     * Null whenever no progress dialog is shown; showProgressDialog replaces any existing one and
     * the download callback uses null to choose between showing and updating.
     */
    private ProgressBarEx mProgressBarEx;

    private RelativeLayout mGroupLayout;
    private RelativeLayout mChannelGuideLayout;
    private RelativeLayout mListLayout;
    private RelativeLayout mDirectChNumView;
    private RelativeLayout mLiveLayout;
    private RecyclerView mGroupView;
    private RecyclerView mListView;
    private LinearLayoutManager mGroupLayoutManager;
    private LinearLayoutManager mListLayoutManager;
    private TVChannelAdapter mTVChannelAdapter;
    private TVAdapter mTVAdapter;

    private TextView mTvNoChannel;
    private TextView mGroupName;
    private TextView mChannelGroupName;
    private TextView mLiveDate;
    private TextView mChannelName;
    private TextView mDirectChNumText;
    private EPGInfoTvView mEPGInfoTvView;
    /**
     * Digits typed on the remote for direct channel selection; compared as a string against each
     * channel's number.
     */
    private StringBuilder mDirectChNum = new StringBuilder();
    /**
     * Set when a favourite group is created or deleted; closing the favourite dialog calls
     * thisActivity.onApplyFavorite only when this is true.
     */
    private boolean mNeedReset = false;
    private View mViewParent;

    /**
     * Starts as "number"; getPathTitle turns it into a sort title and onButtonFavorite only logs
     * it.
     */
    private String mSortBy;
    /**
     * Genre id that playTune fetches channels for when the group list exists but the channel list
     * is empty; starts as "*" and recallPrevChannel overwrites it.
     */
    private String mCurGenreId;
    private TextView mEditGroupText, mChannelSearchText, mChannelJumpText, mChannelLockText, mMoveFavorite;
    private FavGroupListDialog mFavGroupDialog;
    private LiveOptionDialog mLiveOptionDialog;


    // Search
    private LinearLayout mSearchLayout;
    private EditText mChannelSearchEdit;
    private String mSearchStr;
    /**
     * Genre ids whose channel download has already been requested, so a group that stays empty
     * after a download is not fetched again. initValues does not clear it, so the set survives a
     * restart of the page.
     */
    private HashSet<String> mFetchedGenre = new HashSet<>();
    /**
     * True while the channel adapter holds search results instead of a group's channels;
     * turnOffNameSearch and hideSearchChannelName each leave this mode in their own way.
     */
    private boolean mIsChannelNameSearch = false;

    private PinCodeDialog mCurrentPinCodeDialog;
    private long mOldTime;
    private long mTimeElapsed;
    /**
     * 0 selects TV, any other value radio; several paths check for 1 explicitly, and it is also
     * passed on as the type argument to ChannelManager and LiveNetAsync.
     */
    private int mTvRadioType;
    /**
     * Cursor row in the channel adapter. getCursorChannel reads the adapter at this index, so
     * every path that changes the list resets or clamps it.
     */
    private int mListIdx;
    /**
     * Cursor row in the group adapter; updateGroupList copies it into the adapter's current
     * position, which getCursorGenre reads.
     */
    private int mGroupIdx;
    /**
     * Page sizes for the page keys: 12 channel rows and 10 group rows per jump.
     */
    private int mCntPerGroupPage;
    private int mCntPerPage;
    private int mEpgUpdateDelay;

    /**
     * EPG id of the catch-up programme now playing; prev/next catch-up find it in mCatchUpList by
     * case-insensitive comparison.
     */
    private String mCurCatchUpEpgId;
    /**
     * Guide entries of the channel whose catch-up was chosen, in guide order; neighbouring indexes
     * are the previous and next programmes.
     */
    private ArrayList<TVGuideChannel> mCatchUpList;

    private Context mContext;
    private InputMethodManager mIm;
    /**
     * Text form of the page type, used only in log lines.
     */
    private String mTvRadioId;

    /**
     * Builds a page for TV (tvRadioType 0) or radio (any other value). initValues must run before
     * initViews because initViews attaches the adapters that initValues creates.
     */
    public PageHome(TvBaseActivity a, int tvRadioType) {
        super(a);

        mContext = thisActivity;
        mTvRadioType = tvRadioType;
        mTvRadioId = tvRadioType == 0
                ? "itv" : "radio";
        initValues();
        initViews();
    }

    /**
     * Picks the layout from the menu-type preference; initValues reads the same preference for
     * mMenuStyle, so the inflated layout and the style the code assumes always agree.
     */
    @Override
    public int getLayoutViewId(TvBaseActivity a) {

        int type = Prefer.getMenuType(a);

        if (type == 0) {
            return R.layout.page_home;
        } else {
            return R.layout.page_home_opt;
        }
    }

    /**
     * Resets the page to its starting state: sort by number, all-genres id "*", empty search,
     * channel screen, fresh adapters and page sizes. Because it replaces both adapters, initViews
     * must follow to attach the new ones to the RecyclerViews.
     */
    private void initValues() {
        mSortBy = "number";
        mCurGenreId = "*";
        mSearchStr = "";
        mScreenStatus = SCREEN_STATUS.CHANNEL_SCREEN;

        int type = Prefer.getMenuType(mContext);

        if (type == 0) {
            mMenuStyle = MENU_STYLE.NORMAL_MENU_STYLE;
        } else {
            mMenuStyle = MENU_STYLE.SHOW_GROUP_STYLE;
        }

        isDestroyed = false;
        mCatchUpList = new ArrayList<>();

        mTVChannelAdapter = new TVChannelAdapter(mContext, mTvRadioType);
        mTVAdapter = new TVAdapter(mContext);
        // Page jump sizes used by onButtonChPlus and onButtonChMinus; 12 is also the assumed
        // visible line count for the all-channels group in refreshChannelList.
        mCntPerPage = 12;
        mCntPerGroupPage = 10;
        mEpgUpdateDelay = EPG_UPDATE_DELAY;
    }

    /**
     * Looks up every view, sets up both RecyclerViews with linear layout managers and the adapters
     * from initValues, wires the coloured-button texts to onClick and sets button visibility for
     * TV or radio.
     */
    private void initViews() {

        mViewParent = getParentView();

        mGroupLayout = (RelativeLayout) mViewParent.findViewById(R.id.group_list_layout);
        mListLayout = (RelativeLayout) mViewParent.findViewById(R.id.chlist_layout);
        mLiveLayout = (RelativeLayout) mViewParent.findViewById(R.id.tv_prev_layout);

        mGroupName = (TextView) mViewParent.findViewById(R.id.group_name);
        mChannelGroupName = (TextView) mViewParent.findViewById(R.id.channel_group_name);
        mChannelName = (TextView) mViewParent.findViewById(R.id.channel_name);
        mLiveDate = (TextView) mViewParent.findViewById(R.id.tv_date);
        mLiveDate.setText(Dates.getSimpleLiveDate());

        mGroupView = (RecyclerView) mViewParent.findViewById(R.id.group_vertical_grid);
        mGroupView.setNestedScrollingEnabled(false);
        mGroupView.setHasFixedSize(true);
        mGroupView.setItemViewCacheSize(14);
        // A null item animator means notifyItemChanged on each cursor move redraws rows at once,
        // without change animations.
        mGroupView.setItemAnimator(null);
        mGroupLayoutManager = new LinearLayoutManager(thisActivity);
        mGroupView.setLayoutManager(mGroupLayoutManager);
        mGroupView.setAdapter(mTVAdapter);

        mListView = (RecyclerView) mViewParent.findViewById(R.id.chlist_view);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(true);
        mListView.setItemViewCacheSize(14);
        mListView.setItemAnimator(null);
        mListLayoutManager = new LinearLayoutManager(thisActivity);
        mListView.setLayoutManager(mListLayoutManager);
        mListView.setAdapter(mTVChannelAdapter);

        mTvNoChannel = (TextView) mViewParent.findViewById(R.id.no_channel);
        mEPGInfoTvView = (EPGInfoTvView) mViewParent.findViewById(R.id.chlist_epg_layout);
        mDirectChNumView = (RelativeLayout) mViewParent.findViewById(R.id.direct_ch_num_layout);
        mDirectChNumText = (TextView) mViewParent.findViewById(R.id.direct_ch_num);
        mChannelGuideLayout = (RelativeLayout) mViewParent.findViewById(R.id.channel_guide_layout);

        mEditGroupText = (TextView) mViewParent.findViewById(R.id.edit_btn_text);
        mMoveFavorite = (TextView) mViewParent.findViewById(R.id.fav_btn_text);
        mChannelJumpText = (TextView) mViewParent.findViewById(R.id.jump_btn_text);
        mChannelLockText = (TextView) mViewParent.findViewById(R.id.lock_btn_text);
        mChannelSearchText = (TextView) mViewParent.findViewById(R.id.search_btn_text);

        // With this remote type the lock button is relabelled as favourite, matching
        // onButtonGreen, which toggles the favourite instead of the lock for the same type.
        if (Define.REMOTE_CONTROL_TYPE == 3)
            mChannelLockText.setText(R.string.set_fav);

        mEditGroupText.setOnClickListener(this);
        mMoveFavorite.setOnClickListener(this);
        mChannelJumpText.setOnClickListener(this);
        mChannelLockText.setOnClickListener(this);
        mChannelSearchText.setOnClickListener(this);

        mSearchLayout = (LinearLayout) mViewParent.findViewById(R.id.tvlist_search_layout);
        mChannelSearchEdit = (EditText) mViewParent.findViewById(R.id.search_edit);
        mIm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        setSearchBoxListener();


        // In TV mode the last live group decides whether the favourite-move button or the search
        // button is shown; radio hides both the edit and search buttons.
        if (mTvRadioType == 0) {
            mChannelJumpText.setText(R.string.goto_from_live);
            TVGenre genre = ChannelManager.getLastLiveGroup(mContext);

            if (genre != null && ChannelManager.isFavoriteGroup(mContext, genre.getGroupId())) {
                mChannelSearchText.setVisibility(View.GONE);
                mMoveFavorite.setVisibility(View.VISIBLE);
            } else {
                mChannelSearchText.setVisibility(View.VISIBLE);
                mMoveFavorite.setVisibility(View.GONE);
            }
        } else {
            mEditGroupText.setVisibility(View.GONE);
            mChannelJumpText.setText(R.string.goto_from_radio);
            mChannelSearchText.setVisibility(View.GONE);
        }

    }

    /**
     * Called when the activity receives a new intent. It rebuilds everything if a restart was
     * requested, clears the destroyed flag so messages are handled again, and moves both cursors
     * to the rows the adapters mark as playing.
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
        // The play positions are read before updateGroupList and updateChannelList, which only
        // redraw when the new position differs from the adapter's current one.
        mGroupIdx = mTVAdapter.getCurrentPlayPosition();
        Logp.d(TAG, "onNewIntent ==> cur group pos : " + mGroupIdx);
        updateGroupList(mGroupIdx);
        mListIdx = mTVChannelAdapter.getCurrentPlayPosition();
        Logp.d(TAG, "onNewIntent ==> cur list pos : " + mListIdx);
        updateChannelList(mListIdx);
    }

    /**
     * Order matters: initGroup fills the adapters, the bars are shown for the current style, then
     * playTune starts or fetches. A resultType of 1 jumps to the favourites group 500 ms later,
     * after this setup has finished.
     */
    public void onResume(int resultType) {

        Logp.v(TAG, "======== onResume =========");

        if (needRestart()) {

            setRestart(false);
            initValues();
            initViews();
        }

        initGroup();
        thisActivity.changePlayerSize();
        if (mMenuStyle == MENU_STYLE.SHOW_GROUP_STYLE) {
            showGroupBar();
        }
        showChannelBar();
        playTune();

        if (resultType == 1) {

            mHandler.postDelayed(this::onButtonFavorite, 500);
        }
    }

    public void onPause() {

    }

    /**
     * Marks the page destroyed so handleMessage ignores any messages still queued on mTVHandler,
     * and drops the reference to the last PIN dialog.
     */
    public void onDestroy() {

        Logp.msg(TAG);
        isDestroyed = true;
        mCurrentPinCodeDialog = null;
    }

    /**
     * Resolves the group to show, fills the group adapter from ChannelManager if it is empty,
     * rebuilds the channel list when the cursor group differs from the played group, then
     * positions the channel cursor or shows the no-channel text.
     */
    private void initGroup() {

        TVGenre g = null;

        // TV uses the group already selected in ChannelManager, else the last live group, and
        // stores that as selected. Radio uses the last radio group, creating the radio group first
        // when no radio groups exist at all.
        if (mTvRadioType == 0) {

            g = ChannelManager.getSelectGroup(mTvRadioType);

            if (g == null) {

                g = ChannelManager.getLastLiveGroup(thisActivity);

                if (g == null) {

                    Logp.showToast(thisActivity, mContext.getString(R.string.fail_to_receive_group));
                    return;
                }

                ChannelManager.setSelectGroup(g, mTvRadioType);
            }
        } else {

            g = ChannelManager.getLastRadioGroup(thisActivity);

            if (g == null) {

                // If radio groups already exist but no last radio group was stored, g stays null
                // here and the method stops after the toast.
                if (ChannelManager.getLiveGroups(mTvRadioType).size() == 0) {

                    ChannelManager.createRadioGroup();
                    g = ChannelManager.getLiveGroups(mTvRadioType).get(0);
                }

                if (g == null) {
                    Logp.showToast(thisActivity, mContext.getString(R.string.fail_to_receive_group));
                    return;
                }
            }
            ChannelManager.setSelectGroup(g, mTvRadioType);
        }

        Logp.e(TAG, "==================================================");
        Logp.e(TAG, "Group : " + g.getGroupName() + " cur : " + mCurGenreId + " ======> to : " + g.getId());
        Logp.e(TAG, "==================================================");

        Logp.d(TAG, "<STEP_GET_GENRES> --> Count : " + mTVAdapter.getItemCount());
        // The adapter is filled from ChannelManager only when empty, so a page that already has
        // groups keeps its list and cursor.
        if (mTVAdapter.getItemCount() == 0) {
            ArrayList<TVGenre> genres = ChannelManager.getLiveGroups(mTvRadioType);

            if (genres.size() == 0) {

                Logp.e(TAG, "There is no group !");
                return;
            }
            mTVAdapter.setGenreList(genres);
        }

        boolean needRebuildChannelList = false;

        // getCursorGenre and getCurPlayedGenre return null on an empty adapter; the
        // NullPointerException that follows is caught and leaves needRebuildChannelList false.
        try {
            if (getCursorGenre().getGroupId() != getCurPlayedGenre().getGroupId()) {
                needRebuildChannelList = true;
            }

            Logp.e(TAG, "==================================================");
            Logp.e(TAG, "GROUP => " + getCursorGenre().getGroupName() + " =====> " + getCurPlayedGenre().getGroupName());
            Logp.e(TAG, "==================================================");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (mTVAdapter.getItemCount() > 0) {
            updateLastGroup();
        }

        // An existing channel list is replaced only when it belongs to a different group than the
        // one playing; an empty result from ChannelManager leaves the adapter unchanged.
        if (mTVChannelAdapter.getItemCount() == 0 || needRebuildChannelList) {

            TVGenre genre = getCursorGenre();

            ArrayList<TVChannel> channels = ChannelManager.getLiveChannels(mContext,
                    mTvRadioType, genre.getGroupId());

            if (channels.size() > 0) {
                mTVChannelAdapter.setChannelList(channels);
            }
        }

        Logp.d(TAG, "Channel Adapter size : " + mTVChannelAdapter.getItemCount());
        // initLastChannel reloads the selected group's channels and moves the cursor to the last
        // played one before the header text is refreshed.
        if (mTVChannelAdapter.getItemCount() > 0) {

            initLastChannel();
            updateGroupGuide();

        } else {

            // With no channels the focus goes to the group list, so the user can pick another
            // group.
            mTvNoChannel.setVisibility(View.VISIBLE);
            mGroupView.requestFocus();
        }
    }

    /**
     * Moves the group cursor to the group selected in ChannelManager and marks it as the playing
     * group. An empty group id skips the move; a null selected group is caught as a
     * NullPointerException.
     */
    private void updateLastGroup() {

        Logp.e(TAG, "=============================> ");

        try {
            TVGenre selectGroup = ChannelManager.getSelectGroup(mTvRadioType);
            String groupId = selectGroup.getId();

            if (!groupId.isEmpty()) {

                mGroupIdx = mTVAdapter.getIndex(groupId);
                Logp.d(TAG, "Selected Genre : " + selectGroup.getGroupName() + ", Group Index : " + mGroupIdx);
                updateGroupList();
                updatePlayGroup(selectGroup);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the selected group's channels and places the cursor on the channel to resume. The id
     * comes from the selected channel, or else from the portal's stored last TV or radio channel;
     * with neither, the first channel is marked as played. If the id is not in the list the cursor
     * stays at row 0 and no channel is marked.
     */
    private void initLastChannel() {

        Logp.e(TAG, "=============================> ");

        try {
            String lastChannel;
            TVChannel selectChannel = ChannelManager.getSelectChannel(mTvRadioType);
            TVGenre selectGroup = ChannelManager.getSelectGroup(mTvRadioType);

            ArrayList<TVChannel> channels = ChannelManager.getLiveChannels(mContext,
                    mTvRadioType, selectGroup.getGroupId());

            mTVChannelAdapter.setChannelList(channels);
            mTVChannelAdapter.notifyDataSetChanged();
            // Reset before the size check so an empty group never leaves a cursor pointing past
            // the end of the new list.
            mListIdx = 0;

            if (channels.size() == 0) {
                return;
            }

            if (selectChannel == null) {

                if (mTvRadioType == 0) {
                    lastChannel = PortalManager.getInstance(mContext).getLastChannelId();
                } else {
                    lastChannel = PortalManager.getInstance(mContext).getLastRadioChannelId();
                }

                Logp.e(TAG, "Get Last Channel ID : " + lastChannel + " for portal " + PortalManager.getInstance(mContext).getPortalName());

                if (lastChannel == null || lastChannel.isEmpty()) {

                    TVChannel tvChannel = channels.get(0);
                    updatePlayChannel(tvChannel);
                    Logp.d(TAG, "Set first channel : " + tvChannel.getName());
                }
            } else {
                lastChannel = selectChannel.getId();
                Logp.e(TAG, "Get selected Channel ID : " + lastChannel + ", name : " + selectChannel.getName());
            }

            mListIdx = 0;

            // Compares string ids; the first match becomes both the cursor row and the played
            // channel.
            for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {
                TVChannel tvChannel = (TVChannel) mTVChannelAdapter.getItem(i);
                String chId = tvChannel.getId();

                if (chId.equals(lastChannel)) {
                    Logp.d(TAG, "Move [" + i + "] to channel : " + tvChannel.getName() + ", id : " + lastChannel);
                    mListIdx = i;
                    updatePlayChannel(tvChannel);
                    break;
                }
            }
            updateChannelList(mListIdx);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void onDateChanged() {

        Logp.e(TAG, "Date : " + Dates.getSimpleLiveDate());
        mLiveDate.setText(Dates.getSimpleLiveDate());
    }

    /**
     * Shows or hides the search box. Hiding also clears the text, closes the soft keyboard and
     * gives focus back to the channel list.
     */
    private void showSearchDialog(boolean isVisible) {

        Logp.v(TAG, "showSearchDialog >> : " + isVisible);

        mChannelSearchEdit.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        mSearchLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible) {

            setSearchKeyboardHandle();
        } else {
            if (mChannelSearchEdit != null) {
                mChannelSearchEdit.setText("");
                mIm.hideSoftInputFromWindow(mChannelSearchEdit.getWindowToken(), 0);
            }

            mListView.requestFocus();
        }
    }

    /**
     * Setting the text back and selecting its length puts the caret after any existing text before
     * the keyboard opens.
     */
    private void setSearchKeyboardHandle() {
        String s = mChannelSearchEdit.getText().toString();

        mChannelSearchEdit.setFocusable(true);
        mChannelSearchEdit.requestFocus();
        mChannelSearchEdit.setText(s);
        mChannelSearchEdit.setSelection(s.length());

        mIm.showSoftInput(mChannelSearchEdit, 0);
    }

    /**
     * The IME search action stores the typed text and posts message 7, which runs
     * showSearchChannelName on the handler. Every editor action returns true, so the editor never
     * handles it itself.
     */
    private void setSearchBoxListener() {

        mChannelSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    mSearchStr = mChannelSearchEdit.getText().toString();
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, 7, 0, 0, mSearchStr));

                } else {
                    Logp.e(TAG, "Any other actions ?? " + actionId);
                }
                return true;
            }
        });
    }

    /**
     * Leaves search mode by restoring the adapter's saved list, then moves the cursor to the
     * played channel and marks it. Returns true only when search mode was active, which lets the
     * back key stop there instead of leaving the page.
     */
    private boolean turnOffNameSearch() {

        if (mIsChannelNameSearch) {

            mTVChannelAdapter.rollbackChannelList();
            mSearchStr = "";
            mIsChannelNameSearch = false;
            mListIdx = 0;
            TVChannel tvCurPlayedChannel = ChannelManager.getSelectChannel(mTvRadioType);

            for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {
                TVChannel item = (TVChannel) mTVChannelAdapter.getItem(i);
                if (item.getIdNum() == tvCurPlayedChannel.getIdNum()) {
                    Logp.d(TAG, "Move [" + i + "] to channel : " + item.getName() + ", id : " + item.getIdNum());
                    mListIdx = i;
                    updatePlayChannel(item);
                    break;
                }
            }
            updateChannelList(mListIdx);
            return true;
        }

        return false;
    }

    /**
     * Leaves search mode differently from turnOffNameSearch: it loads the all-channels group (id
     * "*") through getChannelListByGenre rather than rolling the adapter back. Returns false when
     * no search was active.
     */
    private boolean hideSearchChannelName() {

        if (mIsChannelNameSearch) {
            int index = mTVAdapter.getIndex("*");
            TVGenre allGroup = (TVGenre) mTVAdapter.getItem(index);
            Logp.i(TAG, "GroupId : " + allGroup.getId() + ", GroupName : " + allGroup.getGroupName());

            mSearchStr = "";
            mIsChannelNameSearch = false;

            getChannelListByGenre(allGroup);
            updateGroupGuide();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches every group (group id -1) for the text in upper case and shows the result in the
     * channel adapter. No match closes the search box and keeps the current list. The second
     * argument to replaceSearchedChannelList is true only for the first search, not for a search
     * made while results are already shown.
     */
    private void showSearchChannelName(String searchText) {

        Logp.e(TAG, "Search String >>>>>>>>>" + searchText);

        if (mTVChannelAdapter == null || mTVChannelAdapter.getItemCount() <= 0) {
            Logp.w(TAG, "Channel is not ready - " + (mTVChannelAdapter == null
                    ? "adapter is null" : "adapter count is zero"));
            return;
        }

        ArrayList<TVChannel> channels = ChannelManager.searchChannelInGroup(mTvRadioType, -1, searchText.toUpperCase());

        if (channels.size() == 0) {

            Logp.e(TAG, "No channel list for " + searchText);
            showSearchDialog(false);
            return;
        }

        // Entering search mode here is what turnOffNameSearch and hideSearchChannelName later
        // undo.
        mTVChannelAdapter.replaceSearchedChannelList(channels, (!mIsChannelNameSearch));
        mIsChannelNameSearch = true;
        mListIdx = 0;

        for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {
            TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(i);

            if (channel == null) {
                Logp.e(TAG, "[" + i + "] : channel is null");
                break;
            }
            String name = channel.getName();

            // Matches against mSearchStr, which the search listener sets to the same text it
            // posts. The cursor moves to the first match only on the channel screen; otherwise it
            // stays at row 0.
            if (name.toUpperCase().contains(mSearchStr.toUpperCase())) {
                Logp.e(TAG, "Found match channel : " + channel.getName());
                if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {
                    mListIdx = i;
                }
                break;
            }
        }

        updateChannelList(mListIdx);
        updateGroupGuide();
        showSearchDialog(false);
        Logp.d(TAG, "============= FINISH SEARCH ================");
    }

    /**
     * Maps remote and keyboard keys to page actions. Returning true consumes the key; false lets
     * the activity handle it further. Several shortcuts call turnOffNameSearch first so they act
     * on the group list rather than search results.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logp.v(TAG, "KEYCODE_BACK");
                // Back closes, in order: the search box (without consuming the key), search mode,
                // a favourite move in progress, and only then the page itself.
                if (mChannelSearchEdit.getVisibility() == View.VISIBLE) {

                    showSearchDialog(false);
                    return false;
                }
                if (turnOffNameSearch()) {
                    return true;
                } else if (mTVChannelAdapter.isMoving()) {
                    mTVChannelAdapter.cancelMoving();
                    mMoveFavorite.setText(R.string.move_favorite);
                    return true;
                } else {
                    dismissProgressDialog();
                    onButtonBack();
                    return true;
                }
            case KeyEvent.KEYCODE_MENU:
                onButtonMenu();
                return false;
            // In TV mode, a favorite group or an already-favorite cursor channel toggles the
            // favorite, otherwise the favorite group picker opens.
            case KeyEvent.KEYCODE_BOOKMARK:
            case KeyEvent.KEYCODE_F12:
                if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {

                    TVGenre currGroup = getCursorGenre();
                    TVChannel cursorChannel = getCursorChannel();

                    if (currGroup == null || cursorChannel == null) {
                        return false;
                    }
                    if (mTvRadioType == 0 && (ChannelManager.isFavoriteGroup(mContext, currGroup.getGroupId())
                            || cursorChannel.getFav())) {
                        onButtonChangeFavorite();
                    } else {
                        showFavGroupListDialog(mContext);
                    }
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_PROG_BLUE:
                onButtonBlue();
                return true;
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_PROG_RED:
                onButtonRed();
                return true;
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_YELLOW:
                onButtonYellow();
                return true;
            case KeyEvent.KEYCODE_F6:
            case KeyEvent.KEYCODE_PROG_GREEN:
                turnOffNameSearch();
                onButtonGreen();
                return true;
            case KeyEvent.KEYCODE_LAST_CHANNEL:
                turnOffNameSearch();
                recallPrevChannel();
                return true;
            case 258:
                if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN && mTvRadioType == 0) {
                    onButtonRight();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onButtonRight();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onButtonLeft();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                return onButtonUp();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return onButtonDown();
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                Logp.d(TAG, "KEYCODE_DPAD_CENTER => Big : " + mScreenStatus);
                onButtonOk();
                return true;
            case 274:
                if (Define.REMOTE_CONTROL_TYPE == 2) {
                    turnOffNameSearch();
                    onButtonLiveKey();
                    return true;
                } else {
                    return false;
                }
            case KeyEvent.KEYCODE_F4:
                onButtonF4();
                return true;
            case KeyEvent.KEYCODE_F9:
                turnOffNameSearch();
                onButtonF9();
                return true;
            case KeyEvent.KEYCODE_F10:
                turnOffNameSearch();
                onButtonF10();
                return true;
            case KeyEvent.KEYCODE_F11:
                turnOffNameSearch();
                onButtonF11();
                return true;
            case KeyEvent.KEYCODE_F1:
                turnOffNameSearch();
                onButtonF1();
                return true;
            case KeyEvent.KEYCODE_F2:
                turnOffNameSearch();
                onButtonF2();
                return true;
            // Rewind and channel-up both page the cursor backwards, and fast-forward and
            // channel-down page it forwards.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                onButtonChPlus();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                onButtonChMinus();
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
                onButtonChPlus();
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                onButtonChMinus();
                return true;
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

                // Direct number entry is ignored while recording and on the radio page, and the
                // key is passed on.
                if (thisActivity.isRecording() || mTvRadioType != 0) {
                    return false;
                }

                showDirectChNum(keyCode);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the cached programme of channelId whose start and end, in milliseconds, enclose the
     * current time, or null. Bounds are inclusive, so when one programme ends at 21:00:00 and the
     * next starts then, the one earlier in the list wins at exactly 21:00:00. Entries carrying
     * another channel id are skipped.
     */
    private Epg getCurrentEpg(int channelId) {

        try {
            ChannelEpg chEpg = EpgManager.getChannelEpg(channelId);

            if (chEpg != null) {
                ArrayList<Epg> epgList = chEpg.getEpgList();

                if (epgList.size() == 0) {
                    Logp.e(TAG, "Epg array is NULL " + channelId);
                    return null;
                }

                // The current time is taken in whole seconds and scaled to milliseconds, so the
                // comparison has one-second resolution.
                long now = Dates.getCurrentSec() * 1000L;

                for (Epg epg : epgList) {
                    long stTime = epg.getTimeStampStartMillSec();
                    long endTime = epg.getTimeStampEndMillSec();

                    if (epg.getChannelId() != channelId) {
                        Logp.e(TAG, "Invalid EPG : " + epg.getName() + ", channel id : " + epg.getChannelId());
                        continue;
                    }

                    if (endTime >= now && now >= stTime) {
                        return epg;
                    }
                }
                Logp.e(TAG, "Not found current EPG ");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records the channel as played in ChannelManager and in the adapter's play marker; it does
     * not start playback.
     */
    private void updatePlayChannel(TVChannel tvChannel) {

        if (tvChannel != null) {
            Logp.i(TAG, "Play channel ==> " + tvChannel.getName());
            ChannelManager.setSelectChannel(tvChannel, mTvRadioType);
            mTVChannelAdapter.setPlayChannelId(tvChannel);
        }
    }

    /**
     * Full redraw for when the adapter's list has just been replaced: always scrolls, sets the
     * cursor and calls notifyDataSetChanged, unlike the incremental overload below.
     */
    private void updateChannelList() {

        int index2 = mListIdx;
        Logp.d(TAG, "updateChannelList - mListIdx : " + mListIdx);

        if (mTVChannelAdapter.getItemCount() > 0) {
            mTvNoChannel.setVisibility(View.GONE);
        }

        // Scroll selected position to center
        moveChannelBar(index2);
        mTVChannelAdapter.setCurrentPos(index2);
        mTVChannelAdapter.notifyDataSetChanged();
        updateGroupGuide();

        if (mTvRadioType == 0) {
            try {
                TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(index2);
                mChannelName.setText(channel.getName());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Incremental cursor move: only the old and new rows are redrawn, and only when the position
     * changed. On the TV page it also requests a temporary URL for the cursor channel when that
     * channel needs one and none is cached; the request passes false for starting, so the listener
     * just stores the URL for a later play.
     */
    private void updateChannelList(int pos) {

        int index1 = mTVChannelAdapter.getCurrentPosition();

        Logp.d(TAG, "updateChannelList - currPos : " + index1 + ", List index : " + pos);

        if (pos != index1) {
            moveChannelBar(pos);
            mTVChannelAdapter.setCurrentPos(pos);

            mTVChannelAdapter.notifyItemChanged(index1);
            mTVChannelAdapter.notifyItemChanged(pos);
            updateGroupGuide();
        }

        if (mTvRadioType == 0) {
            try {
                TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(pos);
                mChannelName.setText(channel.getName());

                if (ServerManager.isSupportTempLink(channel) &&
                        ChannelManager.getTmpUrl(mTvRadioType, channel.getIdNum()).isEmpty()) {
                    LiveNetAsync.getInstance().getTmpChannelUrl(thisActivity,
                            mTvRadioType, channel, false, mTmpChannelUrlListener);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the group selected in ChannelManager and as the playing group in the adapter; a null
     * group is caught as a NullPointerException.
     */
    private void updatePlayGroup(TVGenre group) {
        try {
            Logp.i(TAG, "Update group : " + group.getGroupName());
            ChannelManager.setSelectGroup(group, mTvRadioType);
            mTVAdapter.setPlayGroupId(group.getGroupId());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * scrollToPositionWithOffset puts the row's top edge this many pixels below the list's top.
     * With a 600 px list the offset is 300, so the cursor row starts at the middle.
     */
    private void moveChannelBar(int pos) {

        try {
            int offset = (mListView.getHeight() / 2);
            Logp.e(TAG, "index => " + pos + ", offset => " + offset);
            mListLayoutManager.scrollToPositionWithOffset(pos, offset);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls only while the group list is in use; on the channel screen the group cursor is
     * updated without moving the list.
     */
    private void moveGroupBar(int pos) {
        if (mScreenStatus != SCREEN_STATUS.GROUP_SCREEN) {
            return;
        }

        try {
            int offset = (mGroupView.getHeight() / 2);
            Logp.e(TAG, "************************ offset => " + offset);
            mGroupLayoutManager.scrollToPositionWithOffset(pos, offset);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always applies mGroupIdx, unlike updateGroupList(int), which skips an unchanged position.
     */
    private void updateGroupList() {

        int pos = mGroupIdx;
        Logp.i(TAG, "updateGroupList : " + pos);
        mTVAdapter.setCurrentPos(pos);
        moveGroupBar(pos);
    }

    private void updateGroupList(int pos) {

        int index = mTVAdapter.getCurrentPosition();

        Logp.i(TAG, "updateGroupList : " + pos + ", cur pos : " + index);

        if (pos != index) {
            mTVAdapter.setCurrentPos(pos);
            moveGroupBar(pos);
        }
    }

    /**
     * Writes the header line with a 1-based cursor number: cursor row 4 of 30 channels shows 5 of
     * 30, and an empty list shows 0 of 0. Search mode shows the search text instead of the group
     * name. It also shows the move-favourite button for favourite groups and the search button for
     * the rest.
     */
    private void updateGroupGuide() {

        TVGenre group = getCursorGenre();

        if (group != null) {
            Logp.d(TAG, "OK >> Cursor GroupName : " + group.getGroupName() + ", List index : " + mListIdx);

            if (mIsChannelNameSearch) {
                mChannelGroupName.setText(thisActivity.getString(R.string.display_current_find_msg,
                        mSearchStr, (mTVChannelAdapter.getItemCount() > 0) ? mListIdx + 1 : 0, mTVChannelAdapter.getItemCount()));
            } else {
                mChannelGroupName.setText(thisActivity.getString(R.string.display_current_index_msg,
                        group.getGroupName(), (mTVChannelAdapter.getItemCount() > 0) ? mListIdx + 1 : 0, mTVChannelAdapter.getItemCount()));
            }

            if (ChannelManager.isFavoriteGroup(mContext, group.getGroupId())) {
                mMoveFavorite.setVisibility(View.VISIBLE);
                mChannelSearchText.setVisibility(View.GONE);
            } else {
                mMoveFavorite.setVisibility(View.GONE);
                mChannelSearchText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the row of the played channel in the current list, matched by numeric id, or -1 when
     * it is absent or a null row is reached first.
     */
    private int getCurPlayedChannelIndex() {

        TVChannel tvChannel = ChannelManager.getSelectChannel(mTvRadioType);

        if (tvChannel != null) {
            for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {
                TVChannel chan = (TVChannel) mTVChannelAdapter.getItem(i);

                if (chan == null) {
                    break;
                }

                if (tvChannel.getIdNum() == (chan.getIdNum())) {
                    Logp.i(TAG, "getCurPlayedChannelIndex => Found channel [" + i + "] : " + tvChannel.getName());
                    return i;
                }
            }
        }
        Logp.i(TAG, "getCurPlayedChannelIndex => not found play channel in this list ");
        return -1;
    }

    /**
     * Requests channels for every genre by passing the "*" id.
     */
    private boolean fetchAllChannels() {

        Logp.e(TAG, ">>>>> There is no group for this server ");
        return fetchChannelsByGenre("*");
    }

    /**
     * Starts a channel download for a genre unless it was already requested, showing a 0% progress
     * dialog and posting message 0, which calls ChannelService on the handler. Returns true only
     * when a download was started.
     */
    private boolean fetchChannelsByGenre(String genreId) {
        Logp.e(TAG, ">>>>> Start to fetch channels for " + genreId);

        if (mFetchedGenre.contains(genreId)) {
            Logp.e(TAG, ">>>>> Already fetched channels from server.");
            return false;
        }

        mFetchedGenre.add(genreId);

        String portalName = PortalManager.getInstance(mContext).getPortalName();
        String dialogMsg = thisActivity.getString(R.string.connect_msg, portalName) + ": 0%";
        showProgressDialog(dialogMsg);
        mTVHandler.sendMessage(Message.obtain(mTVHandler, 0, 0, 0, genreId));
        return true;
    }

    /**
     * Loads a group's cached channels into the list. When the group is the all-channels group
     * (-1), a favourite group or the played group, the cursor goes to the played channel if it is
     * present; otherwise it starts at row 0. An empty non-favourite group triggers a download and
     * counts as success; otherwise the list is cleared, the no-channel text shows and focus
     * returns to the groups.
     */
    private boolean getChannelListByGenre(TVGenre g) {

        if (g == null) {
            return false;
        }
        boolean hasCurrentGroup;

        ArrayList<TVChannel> channels = ChannelManager.getLiveChannels(mContext,
                mTvRadioType, g.getGroupId());

        Logp.d(TAG, "Group : " + g.getGroupName()
                + ", Group id : " + g.getGroupId()
                + " list size : " + channels.size());

        if (channels.size() > 0) {

            mTVChannelAdapter.setChannelList(channels);
            mListIdx = 0;
            // try to play current channel
            try {
                // A null played genre or selected channel throws here and is caught, leaving the
                // cursor at row 0.
                hasCurrentGroup = g.getGroupId() == -1 || ChannelManager.isFavoriteGroup(
                        mContext, g.getGroupId()) || g.getGroupId() == getCurPlayedGenre().getGroupId();

                if (hasCurrentGroup) {
                    TVChannel tvCurPlayedChannel = ChannelManager.getSelectChannel(mTvRadioType);
                    int index2 = mTVChannelAdapter.getIndex(tvCurPlayedChannel.getIdNum());

                    if (index2 >= 0) {
                        mListIdx = index2;
                        Logp.e(TAG, "Found play channel index ==> " + mListIdx + ", name : " + tvCurPlayedChannel.getName());
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            updateChannelList();
        } else {
            Logp.e(TAG, ">>>>> No channel in group >> " + g.getGroupName());

            boolean isFavGroup;
            isFavGroup = ChannelManager.isFavoriteGroup(mContext, g.getGroupId());

            // When the download finishes, mChDownloadCallback calls hideGroupBar, which calls this
            // method again. The genre is then in mFetchedGenre, so a group that is still empty
            // falls through to the empty list instead of fetching again.
            if (!isFavGroup && fetchChannelsByGenre(g.getId())) {
                return true;
            }

            channels = new ArrayList<>();
            mListIdx = 0;
            mTVChannelAdapter.setChannelList(channels);
            focusChannelList(false);

            mTvNoChannel.setVisibility(View.VISIBLE);
            mGroupView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns the row of the portal's stored last TV or radio channel: 0 when none is stored, -1
     * when it is not in the current list.
     */
    private int getLastPlayedChannelIndex() {

        String lastChannel;

        if (mTvRadioType == 0) {
            lastChannel = PortalManager.getInstance(mContext).getLastChannelId();
        } else {
            lastChannel = PortalManager.getInstance(mContext).getLastRadioChannelId();
        }

        if (lastChannel.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {
            TVChannel tvChannel = (TVChannel) mTVChannelAdapter.getItem(i);
            String chId = tvChannel.getId();

            if (chId.equals(lastChannel)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives focus highlighting to exactly one of the two lists.
     */
    private void focusChannelList(boolean focus) {

        mTVChannelAdapter.updateFocus(focus);
        mTVAdapter.updateFocus(!focus);
    }

    /**
     * Returns the channel under the cursor, or null for an empty list; mListIdx must already be
     * within the list.
     */
    private TVChannel getCursorChannel() {

        if (mTVChannelAdapter.getItemCount() == 0) {
            return null;
        }
        final int pos = mListIdx;
        final TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(pos);
        return channel;

    }

    /**
     * Reads the adapter's current position rather than mGroupIdx; the two are kept equal by
     * updateGroupList.
     */
    private TVGenre getCursorGenre() {

        if (mTVAdapter.getItemCount() == 0) {
            return null;
        }

        final int pos = mTVAdapter.getCurrentPosition();
        final TVGenre tvGenre = (TVGenre) mTVAdapter.getItem(pos);
        Logp.v(TAG, "Genre -> " + tvGenre.getGroupName());
        return tvGenre;
    }

    /**
     * Reads the adapter's play position, the group of the channel that is playing, which can
     * differ from the cursor group while browsing.
     */
    private TVGenre getCurPlayedGenre() {

        if (mTVAdapter.getItemCount() == 0) {
            return null;
        }

        try {
            final int pos = mTVAdapter.getCurrentPlayPosition();
            final TVGenre tvGenre = (TVGenre) mTVAdapter.getItem(pos);
            Logp.v(TAG, "Genre -> " + tvGenre.getGroupName());
            return tvGenre;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the player is running and the selected channel has the same numeric id. Any
     * exception, such as no selected channel, gives false, so the caller goes ahead and starts
     * playback.
     */
    private boolean isChannelPlaying(TVChannel tvChannel) {

        try {
            Logp.d(TAG, "Request channel name : " + tvChannel.getName());

            if (thisActivity.isPlaying()) {
                TVChannel tvCurPlayedChannel = ChannelManager.getSelectChannel(mTvRadioType);

                Logp.d(TAG, "Playing channel name : " + tvCurPlayedChannel.getName());

                if (tvChannel.getIdNum() == tvCurPlayedChannel.getIdNum()) {
                    Logp.w(TAG, "This channel is already played >> " + tvChannel.getName());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On the channel screen OK either confirms a favourite move and saves the new order, leaves
     * the page (or search) when the cursor is already on the played channel, or posts message 1 to
     * play the cursor channel. On the group screen it opens the cursor group's channels.
     */
    private boolean onButtonOk() {

        Logp.d(TAG, "Status : " + mScreenStatus);

        if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {

            if (mTVChannelAdapter.isMoving()) {
                mListIdx = mTVChannelAdapter.confirmMoving();
                mMoveFavorite.setText(R.string.move_favorite);

                FavoriteChannelEditUtil.saveSequenceInfo(
                        mContext, mTVChannelAdapter.getChannelList(), getCursorGenre().getGroupId());
                return true;
            }

            final TVChannel tvChannel = getCursorChannel();
            if (tvChannel != null) {
                try {
                    TVChannel tvCurPlayedChannel = ChannelManager.getSelectChannel(mTvRadioType);

                    // A null played channel throws here; the catch lets playback start as for any
                    // other channel.
                    if (tvChannel.getIdNum() == tvCurPlayedChannel.getIdNum()) {

                        if (mIsChannelNameSearch) {
                            hideSearchChannelName();
                        } else {
                            onButtonBack();
                        }
                        return false;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                mTVHandler.sendMessage(Message.obtain(mTVHandler, 1, 0, 0, tvChannel));

            } else {

                Logp.e(TAG, "Not found cursor channel !!");
            }
        } else {
            hideGroupBar();
        }
        return false;
    }

    /**
     * Moves the cursor back by one page, 12 channels or 10 groups. An underflow jumps to the last
     * row rather than wrapping by the remainder: cursor 5 gives 5 - 12 = -7, so the cursor goes to
     * the final channel. Returns early when the channel list is empty, even on the group screen.
     */
    private boolean onButtonChPlus() {

        Logp.v(TAG, "Channel plus");
        if (mTVChannelAdapter.getItemCount() <= 0) {
            return false;
        }

        if (mScreenStatus == SCREEN_STATUS.GROUP_SCREEN) {
            Logp.d(TAG, "Group Index => " + mGroupIdx + ", Group count => " + mTVAdapter.getItemCount());
            mGroupIdx = mGroupIdx - mCntPerGroupPage;

            Logp.d(TAG, "Group Index => " + mGroupIdx);

            if (mGroupIdx < 0) {
                mGroupIdx = mTVAdapter.getItemCount() - 1;
            }
            updateGroupList(mGroupIdx);
        } else {
            Logp.d(TAG, "List Index => " + mListIdx + ", Channel count => " + mTVChannelAdapter.getItemCount());

            mListIdx = mListIdx - mCntPerPage;

            Logp.d(TAG, "List Index => " + mListIdx);

            if (mListIdx < 0) {
                mListIdx = mTVChannelAdapter.getItemCount() - 1;
            }
            updateChannelList(mListIdx);
            // Debounce: the pending EPG refresh is replaced so it runs once, mEpgUpdateDelay ms
            // after the last move.
            mHandler.removeCallbacks(mShortEPGRunnable);
            mHandler.postDelayed(mShortEPGRunnable, mEpgUpdateDelay);
        }
        return false;
    }

    /**
     * Moves the cursor forward by one page. An overflow wraps into the first page by the remainder
     * and is then clamped to the last row. With 30 channels, cursor 25 becomes 37 and then 37 % 12
     * = 1; with 5 channels, cursor 3 becomes 15, then 3, which is kept.
     */
    private boolean onButtonChMinus() {

        Logp.v(TAG, "Channel minus");

        if (mTVChannelAdapter.getItemCount() <= 0) {
            return false;
        }

        if (mScreenStatus == SCREEN_STATUS.GROUP_SCREEN) {
            Logp.d(TAG, "Group Index => " + mGroupIdx + ", Group count => " + mTVAdapter.getItemCount());

            mGroupIdx = mGroupIdx + mCntPerGroupPage;
            if (mGroupIdx >= mTVAdapter.getItemCount()) {
                mGroupIdx = (mGroupIdx % mCntPerGroupPage);
                if (mGroupIdx >= mTVAdapter.getItemCount()) {
                    mGroupIdx = mTVAdapter.getItemCount() - 1;
                }
            }
            Logp.d(TAG, "List Index => " + mListIdx);
            updateGroupList(mGroupIdx);
        } else {
            Logp.d(TAG, "List Index => " + mListIdx + ", Channel count => " + mTVChannelAdapter.getItemCount());
            mListIdx = mListIdx + mCntPerPage;
            if (mListIdx >= mTVChannelAdapter.getItemCount()) {
                mListIdx = (mListIdx % mCntPerPage);
                if (mListIdx >= mTVChannelAdapter.getItemCount()) {
                    mListIdx = mTVChannelAdapter.getItemCount() - 1;
                }
            }
            Logp.d(TAG, "List Index => " + mListIdx);
            updateChannelList(mListIdx);
            mHandler.removeCallbacks(mShortEPGRunnable);
            mHandler.postDelayed(mShortEPGRunnable, mEpgUpdateDelay);
        }
        return false;
    }

    /**
     * Moves one row up with wrap-around from the top to the last row. In favourite move mode the
     * held channel moves up instead, and the list scrolls to the row moveUp returns; at the top
     * nothing happens.
     */
    private boolean onButtonUp() {

        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mTVChannelAdapter.getItemCount());

        if (mScreenStatus == SCREEN_STATUS.GROUP_SCREEN) {

            if (mGroupIdx > 0) {
                --mGroupIdx;
            } else {
                mGroupIdx = mTVAdapter.getItemCount() - 1;
            }
            updateGroupList(mGroupIdx);

        } else {
            if (mTVChannelAdapter.getItemCount() <= 0) {
                return true;
            }
            // Move the selected item up
            if (mTVChannelAdapter.isMoving()) {

                if (!mTVChannelAdapter.isMovingTop()) {
                    moveChannelBar(mTVChannelAdapter.moveUp());
                }
                return true;
            }

            mListIdx--;
            if (mListIdx < 0) {
                mListIdx = mTVChannelAdapter.getItemCount() - 1;
            }
            updateChannelList(mListIdx);
            mHandler.removeCallbacks(mShortEPGRunnable);
            mHandler.postDelayed(mShortEPGRunnable, mEpgUpdateDelay);
        }

        return true;
    }

    /**
     * Moves one row down with wrap-around from the last row to row 0; in favourite move mode the
     * held channel moves down unless it is already at the bottom.
     */
    private boolean onButtonDown() {

        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mTVChannelAdapter.getItemCount());
        Logp.v(TAG, "ScreenStatus : " + mScreenStatus + ", Group index : " + mGroupIdx);

        if (mScreenStatus == SCREEN_STATUS.GROUP_SCREEN) {

            if (mGroupIdx + 1 < mTVAdapter.getItemCount()) {
                ++mGroupIdx;
            } else {
                mGroupIdx = 0;
            }
            updateGroupList(mGroupIdx);
        } else {

            if (mTVChannelAdapter.getItemCount() <= 0) {
                return true;
            }

            // Move the selected item down
            if (mTVChannelAdapter.isMoving()) {

                if (!mTVChannelAdapter.isMovingBottom()) {
                    moveChannelBar(mTVChannelAdapter.moveDown());
                }
                return true;
            }

            mListIdx++;
            if (mListIdx > mTVChannelAdapter.getItemCount() - 1) {
                mListIdx = 0;
            }

            updateChannelList(mListIdx);
            mHandler.removeCallbacks(mShortEPGRunnable);
            mHandler.postDelayed(mShortEPGRunnable, mEpgUpdateDelay);
        }
        return true;
    }

    /**
     * Opens the group list from the channel screen, except in search mode, where the results have
     * no group to return to.
     */
    private boolean onButtonLeft() {

        if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {
            if (mIsChannelNameSearch) {
                return true;
            }
            showGroupBar();
        }
        return false;
    }

    /**
     * On the group screen it opens the cursor group's channels. On the TV channel screen it opens
     * the guide popup for the cursor channel, whose choice returns through onSelectTvGuide; on the
     * radio page it leaves the page.
     */
    private boolean onButtonRight() {

        if (mScreenStatus == SCREEN_STATUS.GROUP_SCREEN) {
            hideGroupBar();
        } else {
            if (mTvRadioType == 0) {

                TVChannel tvChannel = getCursorChannel();
                if (tvChannel == null) {
                    return false;
                }

                TvGuidePopupDialog tvGuidePopupDialog = new TvGuidePopupDialog(
                        thisActivity, PageHome.this, tvChannel);
                tvGuidePopupDialog.show();
            } else {
                onButtonBack();
            }
        }
        return false;
    }

    /**
     * Switches section: the radio page opens live TV and the TV page opens movies.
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

    private void onButtonF1() {
        onButtonFavorite();
    }

    /**
     * Depends on Define.REMOTE_CONTROL_TYPE: type 1 switches section like the live key, any other
     * type opens the EPG page, on TV only.
     */
    private boolean onButtonF2() {
        if (Define.REMOTE_CONTROL_TYPE != 1) {
            if (mTvRadioType == 0) {
                onButtonEpg();
            }
        } else {
            onButtonLiveKey();
        }
        return true;
    }

    private void onButtonEpg() {

        Logp.e(TAG, "KEY CODE EPG ");
        thisActivity.setCurrentPage(2, 0);
    }

    private void onButtonF4() {

        // For remote type 1 opens settings and closes this activity; for other types the key does
        // nothing but is still consumed.
        if (Define.REMOTE_CONTROL_TYPE == 1) {
            ServerManager.goSetting(thisActivity, true);
            thisActivity.finish();
        }
    }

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

    private void onButtonRed() {
        turnOffNameSearch();
        showSelectDialog();
    }

    private void onButtonGreen() {

        if (Define.REMOTE_CONTROL_TYPE == 3) {
            onButtonChangeFavorite();
        } else {
            requestLock(false);
        }
    }

    /**
     * Flips the cursor channel's favourite flag, writes a mask of 1 or 0 into its stored favourite
     * record when one exists, and sends the favourites through ChannelManager. Inside a favourite
     * group the row is removed and the cursor steps back one row unless it is at row 0: removing
     * row 3 leaves the cursor on row 2.
     */
    private void onButtonChangeFavorite() {

        TVChannel channel = getCursorChannel();

        if (channel == null) {
            return;
        }

        channel.setFav(!channel.getFav());

        FavData data = DbManager.searchFavData(channel.getId());

        if (data != null) {
            data.setFavMask(channel.getFav() ? 1L : 0L);

            DbManager.updateFavoriteData(channel.getId(), data);
        }
        ChannelManager.sendFavorites(mContext, mTvRadioType);

        mTVChannelAdapter.updateChannel(channel);

        TVGenre group = getCursorGenre();
        if (group == null) {
            return;
        }

        if (ChannelManager.isFavoriteGroup(mContext, group.getGroupId())) {
            mTVChannelAdapter.deleteItem(mListIdx);
            if (mListIdx > 0) {
                mListIdx--;
            }
            updateChannelList();
        }

        if (!channel.getFav()) {
            Logp.showToast(mContext, R.string.menu_del_favorite);
        } else {
            Logp.showToast(mContext, R.string.menu_set_favorite);
        }

        if (mTVChannelAdapter.getItemCount() == 0) {

            mTvNoChannel.setVisibility(View.VISIBLE);
            mGroupView.requestFocus();
        }
    }

    /**
     * A correct PIN calls requestLock(true), which then toggles the lock without asking again.
     */
    private void askPinCodeForUnlock() {

        PinCodeDialog pinDialog = new PinCodeDialog(thisActivity, 2);
        pinDialog.setPinMode(0);
        pinDialog.setPinAction(3);
        pinDialog.setOnPinocdeInputListener((isCorrect, pincode) -> {

            Logp.d(TAG, "=========== PARENTAL_CHECK ================");

            if (isCorrect) {
                Logp.d(TAG, "YES => Password correct ! ");

                requestLock(true);
            }
        });
        pinDialog.show();
        mCurrentPinCodeDialog = pinDialog;
    }

    /**
     * Toggles the lock of the cursor channel and stores it, creating a lock record when the
     * channel has none. Removing a lock without prior verification first calls updateLockChannel
     * with false and asks for the PIN; the PIN callback repeats this call with isVerivied set. An
     * out-of-range cursor does nothing.
     */
    private void requestLock(boolean isVerivied) {

        if (mTVChannelAdapter.getItemCount() <= mListIdx) {
            return;
        }

        try {
            TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);

            if (channel == null) {
                return;
            }
            if (!isVerivied && channel.isLock()) {
                ChannelManager.updateLockChannel(mTvRadioType, channel.getIdNum(), false);
                askPinCodeForUnlock();
                return;
            }

            channel.setLock(!channel.isLock());

            LockData lockData = DbManager.searchChLockData(channel.getId());

            if (lockData != null) {
                Logp.d(TAG, "Found channel : " + channel.getIdNum() + ", setLock : " + channel.isLock());
                lockData.setLock(channel.isLock() ? 1 : 0);
            } else {
                lockData = new LockData(channel.getId(), channel.isLock() ? 1 : 0);
                Logp.w(TAG, "Not found channel : " + channel.getIdNum() + ", setLock : " + channel.isLock());
            }

            DbManager.updateChLockData(channel.getId(), lockData);

            mTVChannelAdapter.updateChannel(channel);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @override View.OnClickListener
     */
    @Override
    public void onClick(View v) {

        // The on-screen buttons map to the same handlers as the coloured remote keys; the
        // favourite-move and search buttons share one handler because only one of them is visible
        // at a time.
        switch (v.getId()) {

            case R.id.edit_btn_text:
                onButtonYellow();
                break;
            case R.id.fav_btn_text:
            case R.id.search_btn_text:
                onButtonBlue();
                break;
            case R.id.jump_btn_text:
                onButtonRed();
                break;
            case R.id.lock_btn_text:
                onButtonGreen();
                break;
        }
    }

    private void onButtonYellow() {

        ServerManager.startTvGenreEdit(thisActivity, mTvRadioType);
    }

    /**
     * In a favourite group on the channel screen, the first press starts moving the cursor channel
     * and the second confirms the move and saves the new order. Elsewhere on the TV page it opens
     * the search box.
     */
    private void onButtonBlue() {

        try {
            int pos = mTVAdapter.getCurrentPosition();
            TVGenre currGroup = (TVGenre) mTVAdapter.getItem(pos);

            if (ChannelManager.isFavoriteGroup(mContext, currGroup.getGroupId())
                    && mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {

                if (!mTVChannelAdapter.isMoving()) {
                    mTVChannelAdapter.startMoving();
                    mMoveFavorite.setText(R.string.confirm);
                } else {
                    mListIdx = mTVChannelAdapter.confirmMoving();
                    mMoveFavorite.setText(R.string.move_favorite);
                    FavoriteChannelEditUtil.saveSequenceInfo(mContext,
                            mTVChannelAdapter.getChannelList(), getCursorGenre().getGroupId());
                }

            } else if (mTvRadioType == 0) {

                showSearchDialog(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the group list if it is open; otherwise switches the activity to page 0.
     */
    private boolean onButtonBack() {

        Logp.w(TAG, "mScreenStatus => " + mScreenStatus);

        if (mScreenStatus == SCREEN_STATUS.GROUP_SCREEN) {
            hideGroupBar();
        } else {
            thisActivity.setCurrentPage(0, 0);
        }
        return false;
    }

    /**
     * Replaces any showing option dialog with a new one; its choices come back through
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
     * Moves the group cursor to the group with id "fav" and loads its channels.
     */
    private boolean onButtonFavorite() {

        String sort = mSortBy;

        Logp.i(TAG, "onButtonFavorite >> sort  : " + sort);
        mListIdx = 0;
        mGroupIdx = mTVAdapter.getIndex("fav");
        updateGroupList();

        TVGenre group = (TVGenre) mTVAdapter.getItem(mGroupIdx);
        if (group != null) {
            Logp.i(TAG, "onButtonFavorite - GroupId : " + group.getId() + ", GroupName : " + group.getGroupName());
            getChannelListByGenre(group);
        }
        return false;
    }

    /**
     * Moves focus to the group list, hides the channel guide and the favourite-move button, and
     * cancels any move in progress so it is neither kept nor saved. The group list update is
     * posted to run after the current key event has been handled.
     */
    private void showGroupBar() {

        Logp.w(TAG, "Screen status " + mScreenStatus);

        focusChannelList(false);
        mGroupLayout.setVisibility(View.VISIBLE);
        mScreenStatus = SCREEN_STATUS.GROUP_SCREEN;
        mGroupView.requestFocus();
        mChannelGuideLayout.setVisibility(View.GONE);

        if (mTVChannelAdapter.isMoving()) {
            mTVChannelAdapter.cancelMoving();
            mMoveFavorite.setText(R.string.move_favorite);
        }

        if (mTvRadioType == 0) {
            mEditGroupText.setVisibility(View.VISIBLE);
        }
        mMoveFavorite.setVisibility(View.GONE);

        mHandler.post(() -> {

            updateGroupList();
            try {
                mGroupName.setText(getCurPlayedGenre().getGroupName());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the cursor group's channels and switches to the channel screen. When the group has no
     * channels and no download was started, the page stays on the group screen. A started download
     * counts as success; mChDownloadCallback calls this method again once it finishes.
     */
    private void hideGroupBar() {

        Logp.w(TAG, "Screen status " + mScreenStatus);

        TVGenre g = getCursorGenre();

        if (!getChannelListByGenre(g)) {
            Logp.e(TAG, "There is no channel list !");
            return;
        }

        mHandler.removeCallbacks(mShortEPGRunnable);
        mHandler.post(mShortEPGRunnable);
        mScreenStatus = SCREEN_STATUS.CHANNEL_SCREEN;

        if (mTvRadioType == 0) {
            if (ChannelManager.isFavoriteGroup(mContext, g.getGroupId())) {
                mMoveFavorite.setVisibility(View.VISIBLE);
            } else {
                mMoveFavorite.setVisibility(View.GONE);
            }
        }

        if (mMenuStyle == MENU_STYLE.NORMAL_MENU_STYLE) {
            mGroupLayout.setVisibility(View.GONE);
            mChannelGuideLayout.setVisibility(View.VISIBLE);
        }

        mListView.requestFocus();
        focusChannelList(true);
        if (mMenuStyle == MENU_STYLE.NORMAL_MENU_STYLE) {
            updateGroupGuide();
        }
    }

    /**
     * Shows the channel list with its EPG panel and gives it focus, and queues an immediate EPG
     * refresh. Without channels it does nothing.
     */
    private void showChannelBar() {

        Logp.w(TAG, "Screen status " + mScreenStatus);

        if (mTVChannelAdapter.getItemCount() == 0) {
            Logp.e(TAG, "There is no channel list !");
            return;
        }

        mHandler.removeCallbacks(mShortEPGRunnable);
        mHandler.post(mShortEPGRunnable);

        mEPGInfoTvView.setMax(100);

        if (!mEPGInfoTvView.isVisible()) {
            mEPGInfoTvView.setVisibility(View.VISIBLE);
        }

        if (mMenuStyle == MENU_STYLE.NORMAL_MENU_STYLE) {
            if (mTVChannelAdapter.getItemCount() > 0) {
                mTvNoChannel.setVisibility(View.GONE);
            }
        }
        mScreenStatus = SCREEN_STATUS.CHANNEL_SCREEN;

        mListView.requestFocus();
        focusChannelList(true);
    }

    /**
     * Appends a digit and moves the cursor to the channel whose number equals the typed string, so
     * "1" then "2" selects the channel numbered "12"; "012" would not match "12". Each digit
     * restarts the 2-second timer that hides the entry. Digits are only shown when a channel has
     * been selected.
     */
    private void showDirectChNum(int keyCode) {

        Logp.i(TAG, "Screen status : " + mScreenStatus);
        if (mTVChannelAdapter == null || mTVChannelAdapter.getItemCount() <= 0) {
            Logp.w(TAG, "Channel is not ready - " + (mTVChannelAdapter == null
                    ? "adapter is null" : "adapter count is zero"));
            return;
        }

        if (mDirectChNum.length() > DIRECT_CH_MAX_DIGIT_NUM - 1) {
            Logp.e(TAG, "showDirectChNum : channel max digit num is "
                    + (DIRECT_CH_MAX_DIGIT_NUM - 1));
            mDirectChNum.setLength(0);
            return;
        }

        mDirectChNum.append(keyCode - KeyEvent.KEYCODE_0);
        TVChannel tvChannel = ChannelManager.getSelectChannel(mTvRadioType);

        if (tvChannel != null) {
            mDirectChNumText.setText(mDirectChNum);
            mDirectChNumView.setVisibility(View.VISIBLE);

            for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {

                TVChannel item = (TVChannel) mTVChannelAdapter.getItem(i);

                if (item.getNumber().equals(mDirectChNum.toString())) {

                    Logp.d(TAG, "Move [" + i + "] to channel : " + item.getName() + ", id : " + mDirectChNum.toString());
                    mListIdx = i;
                    updateChannelList(mListIdx);
                    break;
                }
            }

            mHandler.removeCallbacks(mDisappearDirectChNumRunnable);
            mHandler.postDelayed(mDisappearDirectChNumRunnable, KEY_OSD_DIRECT_CH_NUM_APPEAR_TIME);
        }
    }

    /**
     * When the typed number matches a channel on the channel screen, playTune plays the cursor
     * channel, which the matching digit already moved there. The buffer is cleared in any case
     * unless the list holds a null row.
     */
    private void hideDirectChNum() {

        Logp.i(TAG, "hideDirectChNum : status " + mScreenStatus);
        dismissProgressDialog();
        mHandler.removeCallbacks(mDisappearDirectChNumRunnable);
        mDirectChNumView.setVisibility(View.INVISIBLE);

        for (int i = 0; i < mTVChannelAdapter.getItemCount(); i++) {

            TVChannel item = (TVChannel) mTVChannelAdapter.getItem(i);

            if (item == null) {
                Logp.e(TAG, "hideDirectChNum : No channel list ");
                return;
            }

            if (item.getNumber().equals(mDirectChNum.toString())) {

                if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {

                    // Play channel
                    playTune();
                }
                break;
            }
        }
        mDirectChNum.setLength(0);
    }

    private final Runnable mDisappearDirectChNumRunnable = new Runnable() {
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
     * Stores the name for the favourite group id and marks the favourites as changed.
     */
    private void addNewFavGroup(Context context, int id, String str) {

        Prefer.setFavGroupName(context, id, str);
        mNeedReset = true;
    }

    /**
     * After a name is entered, saves it under the given free group id and adds it to the open
     * favourite group dialog.
     */
    private void addNewFavGroupDialog(Context context, int index) {

        FavNewDialog dialog = new FavNewDialog(context);
        dialog.setOnApplyListener(str -> {
            Logp.e(TAG, "ADD New Favorite ==> " + str);

            addNewFavGroup(context, index, str);
            mFavGroupDialog.addGroup(str);
        });
        dialog.show();
    }

    /**
     * Closing the dialog applies favourite changes to the activity only when a group was added or
     * deleted.
     */
    private void dismissFavGroupListDialog() {
        if (mFavGroupDialog != null && mFavGroupDialog.isShowing()) {
            mFavGroupDialog.dismiss();
            mFavGroupDialog = null;

            if (mNeedReset) {
                thisActivity.onApplyFavorite();
            }
        }
    }

    /**
     * Any open favourite dialog is closed first, possibly applying earlier changes, before the
     * change flag is cleared for the new one.
     */
    private void showFavGroupListDialog(Context context) {

        dismissFavGroupListDialog();
        mNeedReset = false;
        mFavGroupDialog = new FavGroupListDialog(context, this, thisActivity.getString(R.string.fav_group_list));
        mFavGroupDialog.show();
    }

    /**
     * Mode 3 applies pending group changes and returns. Otherwise row 0 creates a new group when
     * ChannelManager has a free id (0 means none), row 1 saves the cursor channel with group -2,
     * and other rows either save the channel to that group (mode 1) or ask to delete the group
     * (mode 2).
     */
    @Override
    public void onSelectFavGroup(int mode, int position, int index) {

        String tag = TAG;
        Logp.e(tag, "Select position : " + position);

        if (mode == 3) {
            if (mNeedReset) {
                thisActivity.onApplyFavorite();
            }
            return;
        }

        switch (position) {
            case 0:
                Logp.e(tag, ">>>>> Add New +");

                int id = ChannelManager.getFreeFavGroup(mContext);

                if (id != 0) {
                    addNewFavGroupDialog(mContext, id);
                } else {
                    Logp.e(tag, "No more Favorite group !");
                }
                break;

            case 1:
                Logp.e(tag, ">>>>> Set Favorite");
                ChannelManager.saveFavGroup(mContext, getCursorChannel(), -2);
                mTVChannelAdapter.updateChannel(getCursorChannel());
                dismissFavGroupListDialog();
                break;
            default:
                if (mode == 1) {
                    ChannelManager.saveFavGroup(mContext, getCursorChannel(), index);
                    mTVChannelAdapter.updateChannel(getCursorChannel());
                    dismissFavGroupListDialog();
                } else if (mode == 2) {
                    showDeleteDialog(mContext, index, position);
                }
                break;
        }
    }

    /**
     * Asks before deleting a favourite group; yes deletes it, removes the row from the open dialog
     * and marks favourites as changed.
     */
    public void showDeleteDialog(Context context, int index, int position) {

        String str = Prefer.getFavGroupName(context, index);

        MessageDialog dialog = new MessageDialog(context);
        dialog.setDialogSetting(257, true, R.drawable.check_icon);
        dialog.setTitle("Delete");
        dialog.setContent("Delete " + str + " ?");
        dialog.setLeftButton(R.string.yes, (dlg, which) -> {
            dlg.dismiss();
            ChannelManager.deleteFavGroup(mContext, index);
            mFavGroupDialog.deleteGroup(position);
            mNeedReset = true;
        });
        dialog.setRightButton(R.string.no, (dlg, which) -> dlg.dismiss());
        dialog.setFocusButton(1);
        dialog.show();
    }

    /**
     * Offers one button per entry of the offset list and stores the chosen index, then resets
     * through the activity. The current offset is preselected.
     */
    private void showEpgTimeSetDialog() {

        int index = Prefer.getEpgTimeOffSet(mContext);
        String[] epgTimeList = mContext.getResources().getStringArray(R.array.epg_time_offset);
        Logp.e(TAG, "Time offset >> " + index);
        Logp.e(TAG, "Time list >> " + epgTimeList.length);

        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.mainmenu_epg_timeset);
        for (int i = 0; i < epgTimeList.length; ++i) {
            // A per-iteration copy of i, because the lambda may only capture an effectively final
            // variable.
            int n = i;
            dialog.addButton(epgTimeList[n], () -> {
                Logp.e(TAG, ">>>>> " + epgTimeList[n]);
                Prefer.setEpgTimeOffSet(mContext, n);
                thisActivity.onResetClick();
            }, index == n);
        }
        dialog.show();
    }

    /**
     * Timeouts are stored as seconds strings but read back in milliseconds, so the "2" button is
     * marked when the stored timeout is 2000. Entry 0 of the list is not offered.
     */
    private void showOsdTimeOutDialog() {

        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.mainmenu_osd_timeout);
        int timeout = Prefer.getOsdTimeout(mContext);

        String[] osdArray = mContext.getResources().getStringArray(R.array.osd_time_list);
        dialog.addButton(osdArray[1], () -> {
            Logp.e(TAG, ">>>>> Timeout 2 seconds");
            Prefer.setOsdTimeout(mContext, "2");
        }, timeout == 2000);

        dialog.addButton(osdArray[2], () -> {
            Logp.e(TAG, ">>>>> Timeout 3 seconds");
            Prefer.setOsdTimeout(mContext, "3");
        }, timeout == 3000);

        dialog.addButton(osdArray[3], () -> {
            Logp.e(TAG, ">>>>> Timeout 5 seconds");
            Prefer.setOsdTimeout(mContext, "5");
        }, timeout == 5000);

        dialog.addButton(osdArray[4], () -> {
            Logp.e(TAG, ">>>>> Timeout 10 seconds");
            Prefer.setOsdTimeout(mContext, "10");
        }, timeout == 10000);

        dialog.addButton(osdArray[5], () -> {
            Logp.e(TAG, ">>>>> Timeout 20 seconds");
            Prefer.setOsdTimeout(mContext, "20");
        }, timeout == 20000);
        dialog.show();
    }

    /**
     * Each choice only logs and shows a feedback-sent toast.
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
     * Surface 2 is full screen and surface 0 is 16:9; the active one is preselected.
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
     * When the played channel is in the current list the cursor moves onto it and that row is
     * returned; otherwise the selected channel is returned and the cursor stays put.
     */
    private TVChannel getReplayChannel() {
        int idx = getCurPlayedChannelIndex();
        if (idx < 0) {
            return ChannelManager.getSelectChannel(mTvRadioType);
        }
        mListIdx = idx;
        return getCursorChannel();
    }

    /**
     * Picking the active player does nothing. Any other choice switches players and replays the
     * played channel, moving the cursor to it when it is in the current list.
     */
    public void showPlayerSettingDialog() {

        // Read once when the dialog opens; the buttons compare against this snapshot.
        int playerSetting = Prefer.getPlayerSettingType(mContext);
        Logp.e(TAG, "Player type from Global setting ========> " + playerSetting);

        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.select_video_player);
        dialog.addButton(R.string.vlc_player, () -> {
            if (playerSetting != 1) {
                Logp.e(TAG, "Set VLC Player ");
                thisActivity.changePlayer(1);
                TVChannel replay = getReplayChannel();
                TVHandler handler = mTVHandler;
                handler.sendMessage(Message.obtain(handler, 1, 0, 0, replay));
            }
        }, playerSetting == 1);

        dialog.addButton(R.string.ijk_player, () -> {
            if (playerSetting != 3) {
                Logp.e(TAG, "Set IJK Player ");
                thisActivity.changePlayer(3);
                TVChannel replay = getReplayChannel();
                TVHandler handler = mTVHandler;
                handler.sendMessage(Message.obtain(handler, 1, 0, 0, replay));
            }
        }, playerSetting == 3);

        dialog.addButton(R.string.exo_player, () -> {
            if (playerSetting != 0) {
                Logp.e(TAG, "Set EXO Player ");
                thisActivity.changePlayer(0);
                TVChannel replay = getReplayChannel();
                TVHandler handler = mTVHandler;
                handler.sendMessage(Message.obtain(handler, 1, 0, 0, replay));
            }
        }, playerSetting == 0);
        dialog.show();
    }

    /**
     * Handles a choice from the live option dialog, closing the dialog first. Audio and subtitle
     * choices show a single None button when there are no tracks.
     */
    public void selectLiveOption(int viewId) {

        if (mLiveOptionDialog != null && mLiveOptionDialog.isShowing()) {
            mLiveOptionDialog.dismiss();
            mLiveOptionDialog = null;
        }

        switch (viewId) {
            case R.id.live_option_audio_choice_btn:

                if (thisActivity.getSoundCount() > 0) {
                    thisActivity.showAudioDialog();
                } else {
                    ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.audio_track);
                    dialog.addButton(R.string.none, () -> Logp.e(TAG, "No audio track"), false);
                    dialog.show();
                }
                break;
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
            case R.id.live_option_recordings_btn:
                Logp.e(TAG, "Recording FileList");
                // Looks for .mp4 files: no files and a false result means no USB storage, no files
                // and a true result means nothing recorded, otherwise the recordings page opens.
                new GetFileListTask((result, fileList) -> {
                    if (fileList.size() == 0) {
                        if (!result) {
                            Logp.e(TAG, "No USB Storage. Please insert");
                            Utils.showCustomToast(thisActivity, mContext.getString(R.string.import_error_no_usb));
                        } else {
                            Logp.e(TAG, "File Not found");
                            Utils.showCustomToast(thisActivity, mContext.getString(R.string.import_error_no_file, "recording"));
                        }
                    } else {
                        ServerManager.startRecFile(thisActivity);
                    }
                }).execute(new String[]{".mp4"});
                break;
            case R.id.live_option_epg_timeset_btn:
                Logp.e(TAG, "EPG Timeset");
                showEpgTimeSetDialog();
                break;
            case R.id.live_option_osd_timeout_btn:
                Logp.e(TAG, "OSD TimeOut");
                showOsdTimeOutDialog();
                break;
            case R.id.live_option_connections_btn:
                Logp.e(TAG, "GOTO Setting");
                ServerManager.goSetting(thisActivity);
                thisActivity.finish();
                break;
            case R.id.live_option_report_complain_btn:
                showComplainDialog();
                break;
        }
    }

    /**
     * Shows a centred custom toast with the no-service text.
     */
    private void showNoService() {

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        ViewGroup root = (ViewGroup) thisActivity.findViewById(R.id.toast_layout_root);
        View layout = inflater.inflate(R.layout.toast_border, root);

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(R.string.no_service);

        Toast toast = new Toast(thisActivity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Builds the section selector from the menu ids for this portal. Movie, series and radio
     * buttons appear only for the TV app portal type on a Stalker server, or when that content
     * exists. The focus flag is set for menu index 0, so no button is focused if the first menu id
     * is skipped. With no buttons the no-service toast is shown instead.
     */
    public void showSelectDialog() {

        int tvCount = 0;
        ButtonListDialog dialog = new ButtonListDialog(thisActivity, R.string.edit_dialog_select);

        boolean isTVAppType = (PortalManager.getInstance(mContext).getActivePortalType() == 0)
                && ServerManager.isStalker();

        ArrayList<Integer> menuIds = LiveNetAsync.getInstance().getMenuString(isTVAppType, true, mTvRadioType);

        for (int i = 0; i < menuIds.size(); i++) {
            int menuId = menuIds.get(i);

            if (menuId == R.string.live) { // Live
                tvCount++;
                dialog.addSmallButton(R.string.live, () -> {
                    Logp.v(TAG, "GOTO LIVE");
                    ServerManager.startLive(thisActivity);
                }, i == 0);
            } else if (menuId == R.string.movie
                    && (isTVAppType || ChannelManager.getVodCount() > 0)) {

                tvCount++;
                dialog.addSmallButton(R.string.movie, () -> {
                    Logp.v(TAG, "GOTO Movie");
                    ServerManager.startMovie(thisActivity);
                }, i == 0);
            } else if (menuId == R.string.tv_series
                    && (isTVAppType || ChannelManager.getSeriesCount() > 0)) {

                tvCount++;
                dialog.addSmallButton(R.string.tv_series, () -> {
                    Logp.v(TAG, "GOTO Series");
                    ServerManager.startSeries(thisActivity);
                }, i == 0);
            } else if (menuId == R.string.radio
                    && (isTVAppType || ChannelManager.getLiveChannelCount(1) > 0)) {

                tvCount++;
                dialog.addSmallButton(R.string.radio, () -> {
                    Logp.v(TAG, "GOTO RADIO");
                    ServerManager.startRadio(thisActivity);
                }, i == 0);
            }
        }

        if (tvCount > 0) {
            dialog.show();
        } else {
            showNoService();
        }
    }

    /**
     * Reloads the cursor group's channels when run, catching any exception.
     */
    final private Runnable mUpdateChannelList = new Runnable() {
        @Override
        public void run() {
            try {
                getChannelListByGenre(getCursorGenre());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives short EPG for one channel, identified by the first entry. If that channel is still
     * under the cursor the EPG panel shows the list. The channel's list row then gets the name of
     * the programme airing now, or of the first programme, and its update time is stamped so
     * getEpgChannelIdList skips it for an hour.
     */
    private LiveNetAsync.OnTVEPGListener mChannelListEpgListener = new LiveNetAsync.OnTVEPGListener() {

        @Override
        public void response(ArrayList<TVEPG> arr) {

            if (thisActivity.isFinishing()) {
                return;
            }

            if ((arr != null && arr.size() > 0)) {

                TVChannel cursorTvChannel = getCursorChannel();

                if (cursorTvChannel == null) {
                    return;
                }
                int epgChId = arr.get(0).getChannelId();

                TVChannel channel = ChannelManager.getLiveChannel(mTvRadioType, epgChId);

                if (channel == null) {
                    Logp.d(TAG, "Channel id is invalid : " + epgChId);
                    return;
                }
                Logp.i(TAG, "Current Channel : " + cursorTvChannel.getIdNum()
                        + ", EPG channel id : " + epgChId);

                if (cursorTvChannel.getIdNum() == epgChId) {

                    if (mEPGInfoTvView.setTVEPGList(arr)) {
                        Logp.i(TAG, "Update Right EPG : " + arr.size());
                        if (mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {
                            mEPGInfoTvView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Logp.i(TAG, "Not found Right EPG ");
                    }
                }

                // Channel list EPG
                long now = Dates.getCurrentSec();
                boolean found = false;

                for (int i = 0; i < arr.size(); i++) {
                    TVEPG tvepg = arr.get(i);

                    if (now >= tvepg.getStartTimeSec() && now <= tvepg.getStopTimeSec()) {
                        Logp.d(TAG, "Update Channel list EPG : "
                                + channel.getName() + ", EPG : " + tvepg.getName());
                        channel.setEpgUpdateTime(System.currentTimeMillis());
                        channel.setChEpgName(tvepg.getName());
                        mTVChannelAdapter.updateChannel(channel);
                        found = true;
                        break;
                    }
                }

                if (!found) {

                    TVEPG tvepg = arr.get(0);
                    if (tvepg != null) {
                        Logp.d(TAG, "Get first EPG : " + channel.getName());
                        channel.setEpgUpdateTime(System.currentTimeMillis());
                        channel.setChEpgName(tvepg.getName());
                        mTVChannelAdapter.updateChannel(channel);
                    } else {
                        Logp.e(TAG, "Not Channel list EPG : " + channel.getName());
                    }
                }
            }
        }
    };

    /**
     * Plays catch-up from the resolved URL; an empty URL shows a TV or radio not-found toast.
     */
    private LiveNetAsync.OnCatchUrlListener mCatchUpUrlListener = new LiveNetAsync.OnCatchUrlListener() {

        @Override
        public void response(String url) {

            if (thisActivity.isFinishing()) {
                return;
            }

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
     * Finds the current catch-up entry in mCatchUpList and starts it, enabling previous and next
     * only when the neighbouring entries are archived. For entries [a, b, c] with b current, prev
     * depends on a's archive mark and next on c's.
     */
    private void getCatchUpUrl(String url) {

        boolean hasMarkArchive;
        boolean hasMarkArchiveNext;
        int i = 0;

        for (TVGuideChannel channel : mCatchUpList) {

            if (mCurCatchUpEpgId.equalsIgnoreCase(channel.getEgp_id())) {
                Logp.w(TAG, "Found match item : " + channel.getName());

                hasMarkArchive = false;
                hasMarkArchiveNext = false;

                if (i - 1 >= 0) {

                    TVGuideChannel temp = mCatchUpList.get(i - 1);
                    if (temp.getMark_archive() > 0) {
                        hasMarkArchive = true;
                        Logp.w(TAG, "Found prev item : " + temp.getName());
                    }
                }

                if (i + 1 < mCatchUpList.size()) {

                    TVGuideChannel temp = mCatchUpList.get(i + 1);
                    if (temp.getMark_archive() > 0) {
                        hasMarkArchiveNext = true;
                        Logp.w(TAG, "Found next item : " + temp.getName());
                    }
                }

                startPlayVod(url, channel, hasMarkArchive, hasMarkArchiveNext);

                TVChannel tvChannel = ChannelManager.getSelectChannel(mTvRadioType);
                LiveNetAsync.getInstance().sendPlayUrl(thisActivity, tvChannel);
                break;
            }
            i++;
        }
    }

    /**
     * Moves to the previous guide entry when it is archived. Xtream builds the URL from the entry
     * itself; other servers ask for it, and the listener then plays it through getCatchUpUrl.
     */
    public void playPreviousCatchUp() {

        Logp.e(TAG, "============>");
        int i = 0;
        for (TVGuideChannel channel : mCatchUpList) {

            if (mCurCatchUpEpgId.equalsIgnoreCase(channel.getEgp_id())) {
                Logp.w(TAG, "Found match item : " + channel.getName());

                try {
                    TVGuideChannel temp;
                    if (i - 1 >= 0) {
                        temp = mCatchUpList.get(i - 1);

                        if (temp.getMark_archive() > 0) {
                            Logp.w(TAG, "Found prev item : " + temp.getName());
                            mCurCatchUpEpgId = temp.getEgp_id();
                            if (XtreamService.getInstance().isLoggedIn()) {
                                mCatchUpUrlListener.response(temp.getPlayUrlForXtream());
                            } else {
                                LiveNetAsync.getInstance().getCatchUpUrl(thisActivity,
                                        mCurCatchUpEpgId, mCatchUpUrlListener);
                            }
                            break;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    /**
     * Same as playPreviousCatchUp but for the following guide entry.
     */
    public void playNextCatchUp() {

        Logp.e(TAG, "============>");
        int i = 0;
        for (TVGuideChannel channel : mCatchUpList) {

            if (mCurCatchUpEpgId.equalsIgnoreCase(channel.getEgp_id())) {
                Logp.w(TAG, "Found match item : " + channel.getName());
                try {
                    TVGuideChannel temp;
                    if (i + 1 < mCatchUpList.size()) {
                        temp = mCatchUpList.get(i + 1);

                        if (temp.getMark_archive() > 0) {
                            Logp.w(TAG, "Found next item : " + temp.getName());
                            mCurCatchUpEpgId = temp.getEgp_id();
                            if (XtreamService.getInstance().isLoggedIn()) {
                                mCatchUpUrlListener.response(temp.getPlayUrlForXtream());
                            } else {
                                LiveNetAsync.getInstance().getCatchUpUrl(thisActivity,
                                        mCurCatchUpEpgId, mCatchUpUrlListener);
                            }
                            break;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    /**
     * Reloads the group and cursor row saved by RecallChannelUtil, which handleMessage stores on
     * every TV play, and posts the channel at that row to be played. A TVGenre is built from the
     * stored group id to obtain the string id the adapter indexes by.
     */
    private void recallPrevChannel() {

        if (mTvRadioType != 0) {
            return;
        }

        RecallChannelUtil.RecallChannelData data = RecallChannelUtil.loadPrevChannel();

        if (data == null) {
            return;
        }

        TVGenre genre = new TVGenre(data.getGroupId(), null, false);
        mGroupIdx = mTVAdapter.getIndex(genre.getId());
        mCurGenreId = genre.getId();
        getChannelListByGenre((TVGenre) mTVAdapter.getItem(mGroupIdx));
        mListIdx = data.getListIdx();

        TVChannel tvChannel = getCursorChannel();
        mTVHandler.sendMessage(Message.obtain(mTVHandler, 1, 0, 0, tvChannel));
    }

    /**
     * Genres arrive after playTune requested them. The group cursor moves to the selected group
     * and all channels are downloaded; the download callback then opens the group's channels.
     */
    private LiveNetAsync.OnGenreListener mGenreListener = new LiveNetAsync.OnGenreListener() {
        @Override
        public void response(ArrayList<TVGenre> arr) {

            if (thisActivity.isFinishing()) {
                return;
            }

            dismissProgressDialog();

            if (arr != null) {
                mTVAdapter.setGenreList(arr);
                Logp.d(TAG, "<STEP_GET_GENRES> --> Count : " + mTVAdapter.getItemCount());

                if (mTVAdapter.getItemCount() > 0) {
                    updateLastGroup();
                    fetchAllChannels();
                }
            } else {

                String dialogMsg = thisActivity.getString(R.string.loading_error_msg, "TV") + "\n( step -1)";
                Logp.e(TAG, dialogMsg);
                Logp.showToast(mContext, dialogMsg);
            }
        }
    };

    /**
     * A URL with needStart plays at once and is reported to the server; without needStart it is
     * cached for the channel. An empty URL on radio retries once through message 9, then shows a
     * not-found toast.
     */
    private LiveNetAsync.OnTmpUrlListener mTmpChannelUrlListener = new LiveNetAsync.OnTmpUrlListener() {
        @Override
        public void response(TVChannel channel, String url, boolean needStart) {

            if (thisActivity.isFinishing()) {
                return;
            }

            if (url != null && url.length() > 0) {
                if (needStart) {
                    _startPlayTV(url);
                    LiveNetAsync.getInstance().sendPlayUrl(thisActivity, channel);
                } else {
                    ChannelManager.setTmpUrl(mTvRadioType, channel.getIdNum(), url);
                }
            } else {
                if (mTvRadioType == 1 && !mTmpUrlRetried) {
                    mTmpUrlRetried = true;
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, 9, mTvRadioType, 0));
                } else if (mTvRadioType == 1) {
                    Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_radio_url));
                } else {
                    Logp.showToast(mContext, thisActivity.getString(R.string.tvlist_not_found_tv_url));
                }
            }
        }
    };

    /**
     * Progress updates the connect dialog text with the percentage, creating the dialog if it was
     * closed. Completion closes the dialog, resets the cursor to row 0 and calls hideGroupBar,
     * which reloads the cursor group from the channels just downloaded.
     */
    private ChannelService.onCallback mChDownloadCallback = new ChannelService.onCallback() {
        @Override
        public void onProgress(int percent) {

            if (thisActivity.isFinishing()) {
                return;
            }

            Logp.i(TAG, " Percent : " + percent);

            String portalName = PortalManager.getInstance(mContext).getPortalName();
            String dialogMsg = thisActivity.getString(R.string.connect_msg, portalName)
                    + ": " + percent + "%";

            if (mProgressBarEx == null) {
                showProgressDialog(dialogMsg);
            } else {
                updateProgressDialog(dialogMsg);
            }
        }

        @Override
        public void onComplete(int result) {

            if (thisActivity.isFinishing()) {
                return;
            }

            Logp.e(TAG, "Download channel complete >> " + result);

            if (result == 0) {
                Logp.i(TAG, "Finished to load all channel list!");
            } else {
                Logp.e(TAG, "There is no channel list");
            }
            dismissProgressDialog();

            try {
                TVGenre group = getCursorGenre();
                Logp.d(TAG, "=========== Group Name ================" + group.getGroupName());

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            mListIdx = 0;
            mTVChannelAdapter.setCurrentPos(mListIdx);
            hideGroupBar();
        }
    };

    /**
     * Fills EPG text from the cache and returns true when any needed channel lacks a current
     * programme, telling mShortEPGRunnable to fetch. When ServerManager reports a delay-EPG
     * server, needDelayEpg is false and only the cursor channel is handled: the method returns
     * after updating the panel and list names are not set. Otherwise every listed channel gets its
     * current programme name.
     */
    private boolean updateChannelEpg() {

        ArrayList<TVChannel> epgChannelIdList;

        TVChannel cursorTvChannel = getCursorChannel();

        if (cursorTvChannel == null) {
            Logp.e(TAG, "No cursor channel !");
            return false;
        }
        epgChannelIdList = getEpgChannelIdList();

        if (epgChannelIdList == null || epgChannelIdList.size() == 0) {

            Logp.e(TAG, "Not found epg channel list !");
            return false;
        }
        boolean needDelayEpg = !ServerManager.isDelayEpgServer();

        mEPGInfoTvView.clearEPG();

        boolean needUpdate = false;

        for (TVChannel channel : epgChannelIdList) {

            if (channel.getIdNum() == cursorTvChannel.getIdNum()) {

                Epg currentEpg = getCurrentEpg(channel.getIdNum());

                if (currentEpg == null) {
                    needUpdate = true;
                    break;
                }

                if (needDelayEpg) {

                    channel.setChEpgName(currentEpg.getName());
                }
                // The cached EPG holds milliseconds while TVEPG takes seconds, hence the division
                // by 1000.
                TVEPG tvEpg = new TVEPG(currentEpg.getChannelId(), currentEpg.getName(), currentEpg.getRealId(),
                        currentEpg.getTimeStampStartMillSec() / 1000L, currentEpg.getTimeStampEndMillSec() / 1000L,
                        (int) currentEpg.getDurationSec(), currentEpg.getDescription());

                ArrayList<TVEPG> epgArr = new ArrayList<>();
                epgArr.add(tvEpg);

                if (mEPGInfoTvView.setTVEPGList(epgArr) && mScreenStatus == SCREEN_STATUS.CHANNEL_SCREEN) {
                    mEPGInfoTvView.setVisibility(View.VISIBLE);

                    if (!needDelayEpg) {
                        return false;
                    }
                }

                break;
            }
        }

        if (!needDelayEpg) {
            return needUpdate;
        }

        for (TVChannel channel : epgChannelIdList) {

            if (channel.getIdNum() != cursorTvChannel.getIdNum()) {

                Epg currentEpg = getCurrentEpg(channel.getIdNum());

                if (currentEpg != null) {
                    channel.setChEpgName(currentEpg.getName());
                } else {
                    needUpdate = true;
                }
            }
        }

        // The list is redrawn only when every channel had cached EPG; otherwise the EPG listener
        // updates rows as downloads arrive.
        if (!needUpdate) {
            mTVChannelAdapter.notifyDataSetChanged();
        }
        return needUpdate;
    }

    /**
     * Runs after cursor moves and bar changes. When updateChannelEpg reports missing EPG, short
     * EPG is requested for the cursor channel and, except on delay-EPG servers, for every other
     * listed channel without a current programme.
     */
    private final Runnable mShortEPGRunnable = new Runnable() {
        public void run() {
            try {
                if (thisActivity.isFinishing()) {
                    return;
                }

                if (updateChannelEpg()) {

                    TVChannel cursorTvChannel = getCursorChannel();

                    if (cursorTvChannel == null) {
                        Logp.e(TAG, "[1] Not found cursor");
                        return;
                    }
                    ArrayList<TVChannel> epgChannelIdList = getEpgChannelIdList();

                    if (epgChannelIdList == null || epgChannelIdList.size() == 0) {

                        Logp.e(TAG, "[2] Invalid epg channel list");
                        return;
                    }

                    for (TVChannel channel : epgChannelIdList) {
                        if (channel.getIdNum() == cursorTvChannel.getIdNum()) {

                            if (getCurrentEpg(channel.getIdNum()) == null) {

                                LiveNetAsync.getInstance().loadShortEPG(
                                        thisActivity, cursorTvChannel.getId(), mChannelListEpgListener);
                            }
                            break;
                        }
                    }

                    if (ServerManager.isDelayEpgServer()) {
                        return;
                    }

                    for (TVChannel channel : epgChannelIdList) {
                        if (channel.getIdNum() != cursorTvChannel.getIdNum() && getCurrentEpg(channel.getIdNum()) == null) {
                            LiveNetAsync.getInstance().loadShortEPG(
                                    thisActivity, channel.getId(), mChannelListEpgListener);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the rows around the cursor to refresh, lineCount of them where the list allows. With
     * lineCount 12 and 30 channels: cursor 10 gives rows 4 to 15, cursor 2 gives rows 0 to 11,
     * cursor 27 gives rows 18 to 29. For a normal group lineCount is the group size, so a group of
     * 8 with cursor 5 gives all rows 0 to 7.
     */
    private ArrayList<Integer> getVisiblePos() {
        ArrayList<Integer> visiblePos = new ArrayList<>();
        final int currPos = mTVChannelAdapter.getCurrentPosition();
        final int cnt = mTVChannelAdapter.getItemCount();
        int lineCount = refreshChannelList();
        int pos = 0;
        int range = lineCount / 2;
        if (currPos < range) {
            for (pos = 0; pos < currPos; pos++) {
                visiblePos.add(pos);
            }

            int next = lineCount - currPos;
            for (pos = currPos; pos < Math.min(cnt, currPos + next); pos++) {
                visiblePos.add(pos);
            }
        } else if (currPos > cnt - range) {
            final int next = lineCount - (cnt - currPos);
            for (pos = Math.max(0, currPos - next); pos < currPos; pos++) {
                visiblePos.add(pos);
            }

            for (pos = currPos; pos < cnt; pos++) {
                visiblePos.add(pos);
            }
        } else {
            int start = currPos - range;
            int end = currPos + range - 1;

            if (start < 0 || end >= cnt) {
                Logp.showToast(thisActivity, "Invalid index " + currPos);
                Logp.e(TAG, " start : " + start + ", end : " + end);
            }
            for (pos = start; pos <= end; pos++) {
                visiblePos.add(pos);
            }
        }

        if (visiblePos.size() > lineCount) {
            Logp.showToast(thisActivity, "Invalid size : " + visiblePos.size() + ", pos : " + currPos);
            Logp.e(TAG, "Invalid size : " + visiblePos.size() + ", pos : " + currPos);
        }
        for (int p : visiblePos) {
            if (p < 0) {
                Logp.e(TAG, "Invalid value " + p);
            }
        }
        return visiblePos;
    }

    /**
     * Returns the line count for getVisiblePos: the page size for the all-channels group (-1),
     * otherwise the cursor group's channel count, and the page size when the group is null.
     */
    private int refreshChannelList() {

        TVGenre group = getCursorGenre();

        try {
            int channelCount;
            if (group.getGroupId() == -1) {
                channelCount = mCntPerPage;
            } else {
                channelCount = ChannelManager.getLiveChannels(mContext,
                        mTvRadioType, group.getGroupId()).size();
            }

            return channelCount;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mCntPerPage;
    }

    /**
     * Picks the channels whose EPG should be checked from the rows getVisiblePos returns. For
     * Xtream every row is used; otherwise the cursor channel and any channel whose EPG was stamped
     * more than an hour ago (3600000 ms). Returns null when there is no channel at the adapter's
     * current position.
     */
    private ArrayList<TVChannel> getEpgChannelIdList() {

        int pos = mTVChannelAdapter.getCurrentPosition();
        Logp.d(TAG, " pos >> " + pos);
        if (mTVChannelAdapter.getItem(pos) == null) {
            return null;
        }
        ArrayList<Integer> visiblePos = getVisiblePos();
        ArrayList<TVChannel> arr = new ArrayList<>();
        long now = System.currentTimeMillis();
        TVChannel curCh = getCursorChannel();
        try {
            Logp.w(TAG, "Current Channel is " + curCh.getName() + ", id : " + curCh.getIdNum());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        for (int idx : visiblePos) {

            TVChannel tvChannel = (TVChannel) mTVChannelAdapter.getItem(idx);

            if (tvChannel != null) {
                if (XtreamService.getInstance().isLoggedIn()) {
                    arr.add(tvChannel);
                } else if (curCh.getIdNum() == tvChannel.getIdNum() ||
                        tvChannel.getEpgUpdateTime() + 3600000L < now) {
                    arr.add(tvChannel);
                }
            }
        }
        return arr;
    }

    /**
     * Holds the page only weakly, so messages still queued do not keep a dropped page alive;
     * messages arriving after collection are ignored.
     */
    private static class TVHandler extends Handler {

        private final WeakReference<PageHome> mActivity;

        private TVHandler(PageHome a) {
            mActivity = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {

            PageHome activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Shows a server panel message; pressing OK confirms it to the server with the message id.
     */
    private void showPanelMsg(PanelMsg msg) {
        ToastMsgDialog dialog = new ToastMsgDialog(thisActivity);
        dialog.seMessage(msg.getMsg());
        dialog.setOkButton(R.string.dialog_btn_ok, (dlg, which) -> {
            LiveNetAsync.getInstance().sendConfirm(mContext, msg.getId());

            msg.getRebootAfterOk();
            dlg.dismiss();
        });
        dialog.setFocusButton(0);
        dialog.show();
    }

    /**
     * Posted so it runs after the current message: with no active portal type or version it opens
     * settings, otherwise it logs in again to the active portal, then closes this activity.
     */
    private void reloadPortal() {
        Logp.d(TAG, "ReloadPortal ======================> ");
        mHandler.post(() -> {
            PortalManager portalManager = PortalManager.getInstance(thisActivity);
            int type = portalManager.getActivePortalType();
            int portalVer = portalManager.getActivePortal(type);
            if (type < 0 || portalVer <= 0) {
                ServerManager.goSetting(thisActivity, true);
            } else {
                ServerManager.goLogin(thisActivity, type, portalVer, false);
            }

            thisActivity.finish();
        });
    }

    /**
     * Starts the player only for a valid URL and a selected channel with a nonzero id, then
     * reports the last channel to the server.
     */
    private void _startPlayTV(String url) {
        if (!Utils.isValidUrl(url)) {
            return;
        }

        TVChannel curTvChannel = ChannelManager.getSelectChannel(mTvRadioType);
        if (curTvChannel == null || curTvChannel.getIdNum() == 0) {
            return;
        }

        Logp.d(TAG, "startPlayTV - channel name : " + curTvChannel.getName());
        thisActivity.startPlayTV(url);

        isPlayerStarted = true;

        isNewIntent = false;
        LiveNetAsync.getInstance().setLastChannelToServer(thisActivity, mTvRadioType, null);
    }

    /**
     * Plays a channel after the parental checks. Without pinChecked, a locked channel that is not
     * released, or an adult category while the adult lock is on, stops playback and asks for the
     * PIN. Temporary-link channels use the cached temporary URL or request one with needStart, so
     * the listener starts playback; other channels use the real URL.
     */
    private void startPlayTV(TVChannel channel, boolean pinChecked) {

        try {
            boolean isAdultCategory = false;

            TVGenre group = ChannelManager.getLiveGroup(mTvRadioType, channel.getGroupId());

            if (group != null) {
                isAdultCategory = ChannelManager.isAdult(group.getTitle());
            }
            Logp.e(TAG, "Pin code :" + pinChecked + ", adult : " + isAdultCategory);

            // Pin Code
            if (!pinChecked && ((channel.isLock() && !channel.isReleased())
                    || (ServerManager.isAdultLock() && isAdultCategory))) {
                stopPlayTV();
                askPinCode(channel);
                return;
            }

            String url = channel.getRealUrl();
            if (url != null) {
                Logp.d(TAG, "RealUrl : " + channel.getRealUrl());
            }

            if (ServerManager.isSupportTempLink(channel)) {
                url = ChannelManager.getTmpUrl(mTvRadioType, channel.getIdNum());

                if (url.isEmpty()) {

                    mTmpUrlRetried = false;
                    LiveNetAsync.getInstance().getTmpChannelUrl(thisActivity,
                            mTvRadioType, channel, true, mTmpChannelUrlListener);
                } else {
                    _startPlayTV(url);
                }
            } else {
                _startPlayTV(url);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player only if it is running.
     */
    private void stopPlayTV() {

        Logp.e(TAG, "stopPlayTV ================> ");
        if (thisActivity.isPlaying()) {
            thisActivity.stopPlayTV();
        }
    }

    /**
     * A correct PIN turns off the adult lock, calls updateLockChannel with true for the channel
     * and plays it again with pinChecked set, so the gate is not repeated.
     */
    private void askPinCode(TVChannel channel) {

        PinCodeDialog pinDialog = new PinCodeDialog(thisActivity, 2);
        pinDialog.setPinMode(0);
        pinDialog.setPinAction(3);
        pinDialog.setOnPinocdeInputListener((isCorrect, pincode) -> {

            Logp.d(TAG, "=========== PARENTAL_CHECK ================");

            if (isCorrect) {
                Logp.d(TAG, "YES => Password correct ! ");
                ServerManager.setIsAdultLock(false);
                ChannelManager.updateLockChannel(mTvRadioType, channel.getIdNum(), true);
                startPlayTV(channel, true);
            }
        });
        pinDialog.show();
        mCurrentPinCodeDialog = pinDialog;
    }

    /**
     * Opens catch-up playback with the programme name, duration and prev/next availability; an
     * invalid URL does nothing.
     */
    private void startPlayVod(String url, TVGuideChannel channel, boolean hasPrev, boolean hasNext) {

        if (!Utils.isValidUrl(url)) {
            return;
        }
        ServerManager.startCatchUp(url, channel.getName(), channel.getDuration_second(),
                hasPrev, hasNext, thisActivity);
    }

    /**
     * Runs the numbered page steps on the handler: 0 downloads a genre's channels, 1 plays a
     * channel, 7 searches, 9 replays the selected channel, 100 shows a panel message, 101 reloads
     * the portal. Everything is dropped once the page is destroyed or the activity is finishing.
     */
    private void handleMessage(Message msg) {

        final int arg1 = msg.arg1;
        final int arg2 = msg.arg2;
        final Object obj = msg.obj;

        if (isDestroyed || thisActivity.isFinishing()) {
            Logp.v(TAG, "[" + mTvRadioId + "] handleMessage : activity destroyed. message >> " + msg.what);
            Logp.v(TAG, "Destroyed : " + isDestroyed + ", finishing : " + thisActivity.isFinishing());
            return;
        }
        Logp.w(TAG, "msg.what ==========> " + msg.what);

        switch (msg.what) {

            case 0: { // TVLIST_STEP_CHANNEL
                Logp.w(TAG, "TVLIST_STEP_CHANNEL ==========> arg 3 : " + obj + " mCurGenreId : " + mCurGenreId);
                String genreId = (String) obj;
                if (genreId != null && !genreId.isEmpty()) {
                    ChannelService.getInstance().downloadChannelList(thisActivity, mTvRadioType, genreId, mChDownloadCallback);
                }

                break;
            }
            case 1: { // TVLIST_STEP_PLAY_TV_START

                TVChannel channel = (TVChannel) obj;
                if (channel != null) {
                    Logp.d(TAG, "TVLIST_STEP_PLAY_TV_START ==> channel Group ID : " + channel.getGroupId());

                    TVGenre cursorGroup = getCursorGenre();
                    if (cursorGroup == null) {
                        Logp.e(TAG, "Group is not ready !");
                        break;
                    }
                    Logp.d(TAG, "TVLIST_STEP_PLAY_TV_START ==> cur Genre ID : " + cursorGroup.getId());

                    // A channel played from another ordinary group moves the group selection to
                    // the channel's own group, or to the all-channels group while searching.
                    // All-channels and favourite groups stay selected because they can hold
                    // channels of any group.
                    if (cursorGroup.getGroupId() != -1 && (!ChannelManager.isFavoriteGroup(mContext, cursorGroup.getGroupId()))
                            && channel.getGroupId() != cursorGroup.getGroupId()) {

                        if (mIsChannelNameSearch) {
                            cursorGroup = ChannelManager.getLiveGroup(mTvRadioType, -1);
                        } else {
                            cursorGroup = ChannelManager.getLiveGroup(mTvRadioType, channel.getGroupId());
                        }
                        Logp.d(TAG, "Change Group ==> Genre ID : " + cursorGroup.getGroupName());
                    }

                    mHandler.removeCallbacks(mShortEPGRunnable);
                    mHandler.postDelayed(mShortEPGRunnable, mEpgUpdateDelay);

                    // Saves the group and cursor row for recallPrevChannel and stores the genre as
                    // the portal's last one; TV only.
                    if (mTvRadioType == 0) {
                        RecallChannelUtil.saveCurrChannel(cursorGroup.getGroupId(), mListIdx);
                        Logp.d(TAG, "setLastGenreId >>>>>>> " + cursorGroup.getId());
                        PortalManager.getInstance(mContext).setLastGenreId(cursorGroup.getId());
                    }

                    final String id = cursorGroup.getId();
                    if (!id.isEmpty()) {
                        mGroupIdx = mTVAdapter.getIndex(id);

                        Logp.d(TAG, "Selected Genre : " + cursorGroup.getGroupName() + ", Group Index : " + mGroupIdx);
                        updateGroupList(mGroupIdx);
                        updatePlayGroup(cursorGroup);
                    }

                    Logp.d(TAG, "channel name : " + channel.getName() + ", URL : " + channel.getCmdUrl());

                    // In search mode the channel is marked first, so hideSearchChannelName's
                    // reload of the all-channels group puts the cursor on it.
                    if (mIsChannelNameSearch) {
                        updatePlayChannel(channel);
                        hideSearchChannelName();
                    } else {
                        updatePlayChannel(channel);
                        updateChannelList(mListIdx);
                    }

                    startPlayTV(channel, false);
                }
                break;
            }
            case 7: // TVLIST_STEP_SEARCH

                Logp.e(TAG, "TVLIST_STEP_SEARCH");

                if (obj == null) {
                    showSearchChannelName(mSearchStr);
                } else {
                    showSearchChannelName((String) obj);
                }
                break;
            case 9: // play the selected channel again
                try {
                    TVChannel channel = ChannelManager.getSelectChannel(mTvRadioType);

                    if (channel.getRealUrl() != null) {
                        Logp.d(TAG, "RealUrl : " + channel.getRealUrl());
                    }
                    // arg1 carries the page type set by the temporary URL listener's retry.
                    if (ServerManager.isSupportTempLink(channel)) {

                        LiveNetAsync.getInstance().getTmpChannelUrl(thisActivity,
                                arg1, channel, true, mTmpChannelUrlListener);
                    } else {
                        _startPlayTV(channel.getRealUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 100: // panel message

                showPanelMsg((PanelMsg) obj);
                break;
            case 101: // reload portal

                reloadPortal();
                break;
        }
    }

    /**
     * Called with the guide entry chosen in the popup and its whole list; the list is copied so
     * prev/next catch-up can step through it. Xtream builds the URL locally, other servers resolve
     * it through mCatchUpUrlListener.
     */
    @Override
    public void onSelectTvGuide(TVGuideChannel catchUpChannel, ArrayList<TVGuideChannel> list) {

        mCurCatchUpEpgId = catchUpChannel.getEgp_id();
        if (mCatchUpList.size() > 0) {
            mCatchUpList.clear();
        }
        mCatchUpList.addAll(list);

        if (XtreamService.getInstance().isLoggedIn()) {
            mCatchUpUrlListener.response(catchUpChannel.getPlayUrlForXtream());
        } else {
            LiveNetAsync.getInstance().getCatchUpUrl(thisActivity, mCurCatchUpEpgId, mCatchUpUrlListener);
        }
    }

    /**
     * Maps mSortBy to a title: "number" and "name" have their own strings and any other value gets
     * the favourite title.
     */
    private String getPathTitle() {
        String str;

        if (mSortBy.equals("number")) {
            str = thisActivity.getString(R.string.sort_title_number);
        } else if (mSortBy.equals("name")) {
            str = thisActivity.getString(R.string.sort_title_name);
        } else {
            str = thisActivity.getString(R.string.sort_title_fav);
        }
        return str;
    }

    /**
     * Closes any existing progress dialog first, so at most one is shown.
     */
    private void showProgressDialog(String msg) {
        dismissProgressDialog();
        mProgressBarEx = new ProgressBarEx(thisActivity, msg);
        mProgressBarEx.show();
    }

    private void dismissProgressDialog() {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
    }

    private void updateProgressDialog(String msg) {
        if (mProgressBarEx != null) {
            mProgressBarEx.updateMessage(msg);
        }
    }

    /**
     * Starts the page according to what is loaded. With no groups, TV requests genres (genres,
     * then channels, then the channel list open in turn) and radio creates its group and loads it.
     * With groups but no channels, the current genre is downloaded. Otherwise the cursor channel
     * is played unless it is already playing.
     */
    public void playTune() {

        if (mTVAdapter.getItemCount() == 0) {
            Logp.d(TAG, "No group list !");
            if (mTvRadioType == 0) {

                if (mProgressBarEx == null) {
                    String dialogMsg = thisActivity.getString(R.string.loading_msg)
                            + " " + thisActivity.getString(R.string.mm_icon_string_tv);
                    showProgressDialog(dialogMsg);
                }
                LiveNetAsync.getInstance().getGenre(thisActivity, mGenreListener);
            } else {
                if (ChannelManager.getLiveGroups(mTvRadioType).size() == 0) {
                    ChannelManager.createRadioGroup();
                    ArrayList<TVGenre> genres = ChannelManager.getLiveGroups(mTvRadioType);
                    mTVAdapter.setGenreList(genres);
                }
                mListIdx = 0;
                mGroupIdx = 0;
                getChannelListByGenre(getCursorGenre());

            }
        } else if (mTVChannelAdapter.getItemCount() == 0) {
            Logp.d(TAG, "Not found channel in group ==> " + mCurGenreId);
            if (!mCurGenreId.isEmpty()) {
                fetchChannelsByGenre(mCurGenreId);
            }
        } else {
            Logp.d(TAG, "TVLIST_STEP_PLAY_TV_START ");
            TVChannel cursorChannel = getCursorChannel();

            if (!isChannelPlaying(cursorChannel)) {
                mTVHandler.sendMessage(Message.obtain(mTVHandler, 1, 0, 0, cursorChannel));
            }
        }
    }

    /**
     * Forwards server events to mTVHandler as message 100 or 101, so they are handled in
     * handleMessage; unknown events are only logged.
     */
    public void onReceiveMsg(PanelMsg msg) {

        String msgType = msg.getEvent();

        switch (msgType) {
            case "send_msg": {

                TVHandler handler = mTVHandler;
                handler.sendMessage(Message.obtain(handler, 100, 0, 0, msg));
                break;
            }
            case "reload_portal": {

                TVHandler handler = mTVHandler;
                handler.sendMessage(Message.obtain(handler, 101));
                break;
            }
            default:
                Logp.e(TAG, "Unknown message : " + msg.getEvent());
                break;
        }
    }
}
