/*
 * Shows a six-column grid of VOD titles that match a search string, such as an actor name passed
 * in the launching Intent, and lets a remote control move through it, page it and open a title's
 * detail screen. Every reload goes through refreshPage, which posts a step message to VODHandler;
 * handleMessage then chooses one of three sources: an M3U search whose full result is cached and
 * cut into pages here, a portal HTTP query that returns one page at a time, or a list held by
 * ChannelManager and filtered on the device when XtreamService is logged in. mListIdx, mCurrPage
 * and mSearchStr are shared by the key handlers, the search box watcher and these callbacks, so
 * the page is read when a request is sent or answered, not when it was queued. A broadcast
 * receiver registered in onCreate and removed in onDestroy closes the screen on home or
 * recent-apps events.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.VODListAdapter;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.InfoDialogFragment;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.net.GetM3UVodAsync;
import com.android.siptv.stalker_iptv.net.HttpCallback;
import com.android.siptv.stalker_iptv.net.HttpNetAsyc;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class SearchListActivity extends AppCompatActivity {
    private static final String TAG = "SearchListActivity";

    /**
     * Values for Message.what in handleMessage. A *_GET_LIST step loads the device-side list when
     * XtreamService is logged in, a *_STEP_SEARCH step builds a portal search URL, and the M3U
     * step below searches the playlist.
     */
    private static final int MOVIE_STEP_GET_LIST = 1;
    private static final int MOVIE_STEP_SEARCH = 2;
    private static final int SERIES_STEP_GET_LIST = 3;
    private static final int SERIES_STEP_SEARCH = 4;

    // M3U
    private static final int M3U_STEP_SEARCH_VOD = 5;

    private static final int NUM_GROUP_PER_PAGE = 10;

    /**
     * Chosen by refreshPage to pick the movie or series step, and sent as arg1 of the M3U message;
     * the M3U branch of handleMessage acts only when it equals 1.
     */
    private int mCategoryVod;

    private RecyclerView mListView;
    private GridLayoutManager mListLayoutManager;

    /**
     * Grid width. onButtonLeft uses it to find the first column, while onButtonUp and onButtonDown
     * step by their own local 6.
     */
    private static final int NUM_OF_COLUMNS = 6;
    private String mCategoryID;
    private String mCategoryName;

    private EditText mVodSearchEdit;
    private TextView mVodSearchErrorText;
    private ProgressBar mSearchLoading;
    private ImageView mVodSearchEnable;

    private String mPortalUrl;
    private Map mHeaderMap;

    /**
     * Adapter position of the highlighted cell. The key handlers move it, and every reload
     * highlights it again, so it must be reset to 0 whenever a new search starts.
     */
    private int mListIdx;
    /**
     * One-based page number. It is sent as the portal's p parameter and gives the slice offset
     * into mSearchResult for M3U; passing mCurrPage == 1 to the adapter marks the first page of a
     * result.
     */
    private int mCurrPage;
    private int mFavorite;

    /**
     * mPrevSearchStr holds the string of the last M3U search that was started. When mSearchStr
     * matches it, ignoring case, handleMessage pages through mSearchResult without searching
     * again.
     */
    private String mSearchStr;
    private String mPrevSearchStr;
    private boolean isSearchMode;

    private Context mContext;

    private VODFilterData mFilterData;
    private TextView mTvPageIdxMsg;
    private VODListAdapter mVODListAdapter;

    private static final int M3U_VOD_PER_PAGE = 14;
    private ProgressBarEx mProgressBarEx;
    /**
     * Created in the field initializer, so the Handler binds to the looper of the thread that
     * creates the activity, and every step runs there after the current call returns.
     */
    private final VODHandler mVODHandler = new VODHandler(this);
    private String mActor;
    private String mProfilePath;
    /**
     * Full result of the last M3U search; handleMessage cuts it into pages of M3U_VOD_PER_PAGE
     * items.
     */
    private ArrayList<VODInfo> mSearchResult = new ArrayList<>();
    /**
     * The running M3U search task, kept so that a newer search string can cancel it before its
     * result replaces the list.
     */
    private AsyncTask mGetVodAsync = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.color.tv_live_bg);
        setContentView(R.layout.activity_searchlist);
        // The order matters: initValues creates the adapter and reads the Intent extras that
        // initView and refreshPage use, and refreshPage needs the views found by initView.
        initValues();
        initView();
        // Starts the first search with the Actor extra. If that extra is absent, mSearchStr
        // becomes null here and showSearchDialog(String) calls length() on it.
        refreshPage(mActor);
        // mBroadcastReceiver acts only on ACTION_CLOSE_SYSTEM_DIALOGS; a date-change broadcast
        // reaches it but does nothing.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, filter, null, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logp.msg(TAG);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Logp.msg(TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logp.msg(TAG);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logp.msg(TAG);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logp.msg(TAG);
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void initValues() {
        // 1: movie, 2: TV series
        mCategoryVod = getIntent().getIntExtra("category_vod", 1);
        mActor = getIntent().getStringExtra("Actor");
        mProfilePath = getIntent().getStringExtra("ProfilePath");

        Logp.w(TAG, "=========================================");
        Logp.w(TAG, "=========================================");
        Logp.w(TAG, "ACTION_RELATED_MOVIE ===> " + mActor);
        Logp.w(TAG, "=========================================");
        Logp.w(TAG, "=========================================");

        // "*" and "All" are never reassigned in this class. They make the portal URLs ask for
        // every category, and they keep mFavorite at 0, because that only becomes 1 for a category
        // ID of "fav".
        mCategoryID = "*";
        mCategoryName = "All";

        mListIdx = 0;
        mCurrPage = 1;
        mFavorite = 0;
        mSearchStr = "";
        mPrevSearchStr = "";

        mFilterData = VODFilterData.DEFAULT;

        mPortalUrl = ServerManager.getPortalUrl();

        mVODListAdapter = new VODListAdapter(mContext);
    }

    private void initView() {
        mListView = findViewById(R.id.list_view); // RecyclerView
        mListLayoutManager = new GridLayoutManager( SearchListActivity.this, NUM_OF_COLUMNS);
        mListView.setLayoutManager(mListLayoutManager);

        // When the grid gains focus the highlight returns to mListIdx, and when it loses focus -1
        // clears it; mListIdx itself is kept for the next time.
        mListView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                updateMovieList(mListIdx);
            } else {
                updateMovieList(-1);
            }
        });
        mListView.setAdapter(mVODListAdapter);
        // Starts with nothing highlighted, because the list is empty until the first step's
        // response arrives.
        updateMovieList(-1);

        mTvPageIdxMsg = findViewById(R.id.page_index_text);

        mVodSearchErrorText = findViewById(R.id.vod_no_results_text);
        mVodSearchEdit = findViewById(R.id.vod_search);
        mSearchLoading = findViewById(R.id.vod_loading);
        mVodSearchEnable = findViewById(R.id.vod_search_enable);
        setSearchBoxListener();
    }

    public void onDateChanged() {
        Logp.e(TAG, "Date : " + Dates.getCurrentDate());
        Logp.e(TAG, "Week : " + Dates.getCurrentWeek());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logp.v(TAG, "key code : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onButtonUp()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onButtonDown()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (onButtonLeft()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (onButtonRight()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back clears the actor extras and the search state before finishing. The break
                // then still passes the key to super.onKeyDown.
                mActor = "";
                mProfilePath = "";

                initSearchStatus();
                finish();
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (onButtonOk()) {
                    return true;
                }
                break;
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
                // Number keys go to the search box
                if (mVodSearchEdit.isFocused()) {
                    // Digits reach the search box only when it has focus. Either way the key is
                    // consumed, so digits never reach the grid or the system.
                    mVodSearchEdit.dispatchKeyEvent(event);
                }
                return true;
            case KeyEvent.KEYCODE_INFO:
                if (!mVodSearchEdit.isFocused()) {
                    final int visibility = mVodSearchErrorText.getVisibility();
                } else if (mVodSearchEdit.isFocused()) {
                    return true;
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used for a search started in code: shows the edit box with the given text, puts the caret
     * after the last character and forces the soft keyboard up. searchStr must not be null.
     */
    private void showSearchDialog(String searchStr) {
        mVodSearchEdit.setVisibility(View.VISIBLE);
        mVodSearchEnable.setVisibility(View.GONE);
        mVodSearchEdit.setText(searchStr);
        mVodSearchEdit.setSelection(searchStr.length());
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mVodSearchEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * true swaps the search button for the edit box and raises the keyboard. false reverses that,
     * hides the spinner and the no-results text, empties the box and gives focus back to the grid
     * at mListIdx.
     */
    private void showSearchDialog(boolean visible) {
        Logp.v(TAG, "showSearchDialog >> : " + visible);
        mVodSearchEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
        mVodSearchEnable.setVisibility(visible ? View.GONE : View.VISIBLE);

        if (visible) {
            setSearchKeyboardHandle();
        } else {
            if (mSearchLoading.isShown()) {
                mSearchLoading.setVisibility(View.INVISIBLE);
            }
            showSearchNotFoundItems(false);
            // Emptying the box goes through the TextWatcher, but an empty string fails its length
            // test, so no search is posted.
            mVodSearchEdit.setText("");
            mListView.requestFocus();
            mVODListAdapter.setCurrentPos(mListIdx);
        }
    }

    /**
     * Uses INVISIBLE instead of GONE, so the hidden message keeps its space and the layout does
     * not shift.
     */
    private void showSearchNotFoundItems(boolean visible) {
        Logp.v(TAG, "showSearchNotFoundItems >> " + visible);
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        mVodSearchErrorText.setVisibility(visibility);
    }

    private void setSearchBoxListener() {
        mVodSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke past the third character starts a new
                // search at page 1, item 0. For example, typing "abc" searches for "abc", and then
                // typing "d" searches for "abcd".
                String txt = s.toString();
                Logp.e(TAG, "onTextChanged : " + txt + ", start: " + start + ", before: " + before + ", count: " + count);
                // Strings of one or two characters start no search; when the text is shortened to
                // that length, the last results stay on screen.
                if (TextUtils.isEmpty(txt) == false && txt.length() > 2) {
                    isSearchMode = true;
                    mCurrPage = 1;
                    mListIdx = 0;
                    mSearchStr = txt;
                    mSearchLoading.setVisibility(View.VISIBLE);
                    refreshPage();
                } else if (start == 0 && before == 1 && count == 0) {
                    isSearchMode = false;
                    mSearchLoading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Entry point used by onCreate: it sets the string, shows it in the search box, then posts the
     * same step that refreshPage() would post.
     */
    public void refreshPage(String str) {
        mSearchStr = str;
        isSearchMode = true;
        showSearchDialog(mSearchStr);
        // Portal type 1 is an M3U playlist
        if (PortalManager.getInstance(mContext).getActivePortalType() == 1) {
            // arg1 carries mCategoryVod, so only movie searches run on M3U portals.
            mVODHandler.sendMessage(Message.obtain(mVODHandler, M3U_STEP_SEARCH_VOD, mCategoryVod, 0));
        } else {
            // When XtreamService is not logged in, the portal search steps build URLs with the
            // search text. When it is logged in, the GET_LIST steps filter ChannelManager's list
            // with mSearchStr.
            if (!XtreamService.getInstance().isLoggedIn()) {
                mVODHandler.sendMessage(Message.obtain(mVODHandler, mCategoryVod == 1 ? MOVIE_STEP_SEARCH : SERIES_STEP_SEARCH));
            } else {
                mVODHandler.sendMessage(Message.obtain(mVODHandler, mCategoryVod == 1 ? MOVIE_STEP_GET_LIST : SERIES_STEP_GET_LIST));
            }
        }
    }

    /**
     * Reloads with the current mSearchStr, mCurrPage and mListIdx; callers must set those first.
     * It is used by the TextWatcher and by getVodListByPage.
     */
    private void refreshPage() {
        if (PortalManager.getInstance(mContext).getActivePortalType() == 1) {
            mVODHandler.sendMessage(Message.obtain(mVODHandler, M3U_STEP_SEARCH_VOD, mCategoryVod, 0));
        } else {
            if (!XtreamService.getInstance().isLoggedIn()) {
                mVODHandler.sendMessage(Message.obtain(mVODHandler, mCategoryVod == 1 ? MOVIE_STEP_SEARCH : SERIES_STEP_SEARCH));
            } else {
                mVODHandler.sendMessage(Message.obtain(mVODHandler, mCategoryVod == 1 ? MOVIE_STEP_GET_LIST : SERIES_STEP_GET_LIST));
            }
        }
    }

    /**
     * Setting the text to its own value only moves the caret to the end, so typing with the remote
     * adds to the string instead of inserting at the front.
     */
    private void setSearchKeyboardHandle() {
        String defaultTxt = mVodSearchEdit.getText().toString();
        mVodSearchEdit.setText(defaultTxt);
        mVodSearchEdit.setSelection(defaultTxt.length());
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mVodSearchEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Does nothing outside search mode. Otherwise it clears both search strings, which also
     * empties the M3U cache key, and sends the grid back to page 1, item 0.
     */
    public void initSearchStatus() {
        Logp.v(TAG, "SearchMode : " + isSearchMode);
        if (!isSearchMode) {
            return;
        }
        mSearchStr = "";
        mPrevSearchStr = "";
        isSearchMode = false;
        // The null check allows a call before initView has found the views.
        if (mVodSearchEdit != null) mVodSearchEdit.setText("");
        showSearchNotFoundItems(false);

        mListIdx = 0;
        mCurrPage = 1;
    }

    /**
     * Page 1 is always allowed. A later page loads only if the adapter reports at least that many
     * pages. For example, with getMaxPageCnt() of 3, page 4 returns without changing mCurrPage.
     */
    private void getVodListByPage(int page) {
        if (page > 1 && page > mVODListAdapter.getMaxPageCnt()) {
            return;
        }
        mCurrPage = page;
        refreshPage();
    }

    /**
     * Moves the highlight only while the grid has focus. It always scrolls to selPos and refreshes
     * the index text, so -1 clears the highlight but leaves the position text unchanged.
     */
    private void updateMovieList(int selPos) {
        Logp.d(TAG, "updateMovieList : " + selPos + "/" + mVODListAdapter.getTotalCnt());
        if (mListView.isFocused()) {
            mVODListAdapter.setCurrentPos(selPos);
        } else {
            mVODListAdapter.setCurrentPos(-1);
        }
        mListView.scrollToPosition(selPos);
        Logp.d(TAG, "updateMovieList - cur pos : " + selPos);

        updateMovieInfo(selPos);
    }

    /**
     * Writes "position of total" with a one-based position. For example, selPos 0 with a total of
     * 40 shows 1 and 40 in the display_current_vod_index string.
     */
    private void updateMovieInfo(int selPos) {
        Logp.d(TAG, "updateMovieInfo : " + selPos + "/" + mVODListAdapter.getTotalCnt());
        if (mTvPageIdxMsg == null) {
            return;
        }
        // Also covers -1 from updateMovieList(-1), so clearing the highlight never reads the
        // adapter.
        if (selPos < 0 || selPos >= mVODListAdapter.getItemCount()) {
            return;
        }
        VODInfo info = mVODListAdapter.getItem(selPos);
        if (info == null) {
            mTvPageIdxMsg.setText("");
        } else {
            mTvPageIdxMsg.setText(getString(R.string.display_current_vod_index, selPos + 1, mVODListAdapter.getTotalCnt()));
        }
    }

    /**
     * Returns true when the key is handled here. When it returns false, onKeyDown passes the key
     * to the default handling.
     */
    private boolean onButtonOk() {
        // Search Edit box..
        if (mVodSearchEdit != null && mVodSearchEdit.isShown()) {
            // In the focused search box, OK only raises the keyboard and returns false, so the
            // EditText still gets the key.
            if (mVodSearchEdit.isFocused()) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mVodSearchEdit, 0);

                return false;
            }
        }
        if (mVodSearchEnable.isFocused()) { // V O D SEARCH ....
            showSearchDialog(true);
            return true;
        }
        // V O D - playback.
        if (mListView.isFocused()) {
            if (mVODListAdapter.getItemCount() <= 0) {
                return false;
            }
            // Opens the highlighted title, which is always on the loaded page because mListIdx
            // indexes the adapter.
            VODInfo info = mVODListAdapter.getItem(mListIdx);
            if (info == null) {
                return false;
            }
            Logp.d(TAG, "Name : " + info.getName() + ", Id : " + info.getId() + ", MovieId : " + info.getMovieId() + ", Cmd : " + info.getCmd());
            // Series items pass 2 as the first argument, and mCategoryID in both category slots.
            // Other items pass mCategoryVod and the category name instead.
            if (info.getIsSeries() > 0) {
                Logp.d(TAG, "Series => " + info.getIsSeries() + " Array => " + info.getSeries().size());
                ServerManager.startTmdbVodDetail(2, mCategoryVod, mCategoryID, mCategoryID, info, this);
            } else {
                if (mCategoryVod == 1) {
                    Logp.e(TAG, "VOD_TYPE_MOVIE");
                } else if (mCategoryVod == 2) {
                    Logp.e(TAG, "VOD_TYPE_TVSERIES");
                }
                Logp.d(TAG, "Vod Type : " + mCategoryVod + ", Category ID : " + mCategoryID + ", Category Name : " + mCategoryName);
                ServerManager.startTmdbVodDetail(mCategoryVod, mCategoryVod, mCategoryID, mCategoryName, info, this);
            }
            return true;
        }
        return false;
    }

    /**
     * Moves up one row of 6 in the grid. On the top row (index 0 to 5) the key is still consumed
     * but nothing moves, so focus never leaves the grid upward.
     */
    private boolean onButtonUp() {
        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mVODListAdapter.getItemCount());
        final int COL_CNT = 6;
        if (mListView.isFocused()) {
            if (mVODListAdapter.getItemCount() <= 0) {
                return false;
            }
            if (mListIdx < COL_CNT) {
                if (mVodSearchEnable.getVisibility() == View.VISIBLE) {
                } else if (mVodSearchEdit.getVisibility() == View.VISIBLE) {
                }
            } else {
                // For example, index 9 becomes 3, the same column one row higher.
                mListIdx -= COL_CNT;
                updateMovieList(mListIdx);
            }
            return true;
        }
        return false;
    }

    /**
     * Down from the search box moves to the grid if a search is active, otherwise it closes the
     * box. Inside the grid it moves down one row and can load the next page.
     */
    private boolean onButtonDown() {
        if (mVodSearchEdit.isFocused()) {
            if (isSearchMode) {
                mListView.requestFocus();
                mVODListAdapter.setCurrentPos(mListIdx);
            } else {
                showSearchDialog(false);
            }
            return true;
        }
        final int COL_CNT = 6;
        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mVODListAdapter.getItemCount());
        if (mListView.isFocused()) {
            if (mVODListAdapter.getItemCount() <= 0) {
                return false;
            }
            // On the last loaded item, Down loads the next page only while mCurrPage is below the
            // adapter's page count, and it leaves the highlight where it is.
            if (mListIdx == mVODListAdapter.getItemCount() -1 ) {
                if (mCurrPage < mVODListAdapter.getMaxPageCnt()) {
                    getVodListByPage(mCurrPage + 1);
                }
            } else {
                // When a full row step would go past the loaded items, the next page is requested
                // first. getVodListByPage decides if one exists.
                if (mVODListAdapter.getItemCount() -1 < mListIdx + COL_CNT) {
                    getVodListByPage(mCurrPage + 1);
                }
                // The step is clamped to the last item. For example, with 14 items and index 10,
                // 10 + 6 = 16 becomes 13, and page mCurrPage + 1 was requested on the line above.
                mListIdx = Math.min(mVODListAdapter.getItemCount() - 1, mListIdx + COL_CNT);
                Logp.e(TAG, "mListIdx : " + mListIdx + ", count : " + mVODListAdapter.getItemCount());
                updateMovieList(mListIdx);
            }
            return true;
        }
        return false;
    }

    /**
     * Works while the grid or the search button has focus. With the button focused, or on the
     * first column (index % 6 == 0), the key is consumed without moving.
     */
    private boolean onButtonLeft() {
        Logp.v(TAG, "ListView -> Focus : " + mListView.isFocused());
        if (!mListView.isFocused() && !mVodSearchEnable.isFocused()) {
            return false;
        }
        // Stay put on the first column or while the search button has focus
        if ((mListIdx % NUM_OF_COLUMNS) == 0 || mVodSearchEnable.isFocused()) {
            return true;
        }
        // Stepping left cannot wrap to the row above, because the first-column check returned
        // first.
        mListIdx--;
        updateMovieList(mListIdx);
        return true;
    }

    /**
     * Moves one cell right, and from the end of the row onto the next row, because indices run on
     * across rows.
     */
    private boolean onButtonRight() {
        Logp.v(TAG, "ListView -> Focus : " + mListView.isFocused());
        if (!mListView.isFocused()) {
            return false;
        }
        // On the last loaded item, Right asks for the next page and stays put; getVodListByPage
        // ignores pages past getMaxPageCnt().
        if (mListIdx == mVODListAdapter.getItemCount() - 1) {
            getVodListByPage(mCurrPage + 1);
            return true;
        }
        mListIdx++;

        updateMovieList(mListIdx);
        return true;
    }

    /**
     * Holds the activity only weakly, so queued step messages do not keep a destroyed activity in
     * memory. Once it has been collected, handleMessage drops the message.
     */
    private static class VODHandler extends Handler {
        private final WeakReference<SearchListActivity> mActivity;

        private VODHandler(SearchListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchListActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs one load step on the handler's thread. Each branch clears the no-results text, fills
     * the adapter from its source, and then updates the highlight, the index text, the spinner and
     * the progress dialog.
     */
    private void handleMessage(Message msg) {
        Logp.d(TAG, "Handle message => " + msg.what);
        switch (msg.what) {
            case M3U_STEP_SEARCH_VOD:
                // arg1 is mCategoryVod, so a series category on an M3U portal does nothing here.
                if (msg.arg1 == 1) {
                    showSearchNotFoundItems(false);
                    mFavorite = mCategoryID.equalsIgnoreCase("fav") ? 1 : 0;
                    // For the same string, for example when paging, the cached mSearchResult is
                    // sliced here. In this branch the spinner is hidden only when the page is
                    // empty.
                    if (mSearchStr.equalsIgnoreCase(mPrevSearchStr)) {
                        int total_cnt = mSearchResult.size();
                        ArrayList<VODInfo> currList = new ArrayList<>();
                        // Takes at most 14 items starting at (mCurrPage - 1) * 14 and skips
                        // indices past the end. For example, page 2 of 20 results copies indices
                        // 14 to 19, which is 6 items.
                        for (int i = 0; i < M3U_VOD_PER_PAGE; i++) {
                            if ((((mCurrPage - 1) * M3U_VOD_PER_PAGE + i)) >= total_cnt)
                                continue;
                            else {
                                currList.add(mSearchResult.get((mCurrPage - 1) * M3U_VOD_PER_PAGE + i));
                            }
                        }
                        mVODListAdapter.setVODInfoList(currList, total_cnt, M3U_VOD_PER_PAGE, mCurrPage == 1);
                        if (mVODListAdapter.getItemCount() > 0) {
                            updateMovieList(mListIdx);
                            Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
                            PortalManager.getInstance(mContext).setLastCategoryId(mCategoryID);
                        } else {
                            updateMovieList(-1);
                            showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);
                            mSearchLoading.setVisibility(View.INVISIBLE);
                            Logp.d("FILTER_TASK", "response end : " + this);
                        }
                    } else {
                        // A new string cancels the previous M3U task first, so its late response
                        // cannot replace the new result.
                        if (mGetVodAsync != null) {
                            mGetVodAsync.cancel(true);
                            mGetVodAsync = null;
                        }
                        // The string is recorded before the task finishes, so a page request made
                        // while it runs takes the cached branch and reads the older mSearchResult.
                        mPrevSearchStr = mSearchStr;
                        mGetVodAsync = new GetM3UVodAsync(mCategoryID, mSearchStr, new GetM3UVodAsync.Callback() {
                                @Override
                                public void response(ArrayList<VODInfo> result) {
                                    Logp.d("FILTER_TASK", "response start : " + this);
                                    // The whole result is cached for later pages. mCurrPage and
                                    // mListIdx are read when the response arrives, not when the
                                    // request was sent.
                                    mSearchResult = result;
                                    int total_cnt = result.size();
                                    ArrayList<VODInfo> currList = new ArrayList<>();
                                    for (int i = 0; i < M3U_VOD_PER_PAGE; i++) {
                                        if ((((mCurrPage - 1) * M3U_VOD_PER_PAGE + i)) >= total_cnt)
                                            continue;
                                        else {
                                            currList.add(result.get((mCurrPage - 1) * M3U_VOD_PER_PAGE + i));
                                        }
                                    }
                                    mVODListAdapter.setVODInfoList(currList, total_cnt, M3U_VOD_PER_PAGE, mCurrPage == 1);
                                    if (mVODListAdapter.getItemCount() > 0) {
                                        updateMovieList(mListIdx);
                                        Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
                                        PortalManager.getInstance(mContext).setLastCategoryId(mCategoryID);
                                        mSearchLoading.setVisibility(View.INVISIBLE);
                                    } else {
                                        updateMovieList(-1);
                                        showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);
                                        mSearchLoading.setVisibility(View.INVISIBLE);
                                        Logp.d("FILTER_TASK", "response end : " + this);
                                    }
                                }
                            }).execute(new String[0]);
                    }
                }
                break;
            case SERIES_STEP_SEARCH:
                // A dialog is created only if none is showing. Every response path of this step
                // reaches dismissProgressDialog, including a null result map.
                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }
                showSearchNotFoundItems(false);

                Logp.v(TAG, "SERIES_STEP_SEARCH >>>>>>>>> " + mFilterData.getSortBy().getId());
                Logp.v(TAG, "Search : " + mSearchStr + ", Category : " + mCategoryID);

                String seriesUrl;
                // "All" builds a query with category=* and no row parameter. Any other name sends
                // mCategoryID with row=0. The sort, first-letter, genre and year IDs come from
                // mFilterData, and the search text is URL-encoded.
                if (mCategoryName.equalsIgnoreCase("All")) {
                    seriesUrl = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&category=*&" +
                            "fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" + mCurrPage +
                            "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() + "&genre=" + mFilterData.getGenre().getId() +
                            "&years=" + mFilterData.getYear().getId() + "&search=" + Uri.encode(mSearchStr);
                } else {
                    seriesUrl = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&row=0&category=" + mCategoryID +
                            "&fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" + mCurrPage +
                            "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() + "&genre=" + mFilterData.getGenre().getId() +
                            "&years=" + mFilterData.getYear().getId() + "&search=" + Uri.encode(mSearchStr);
                }
                Logp.e(TAG, seriesUrl);
                // Reads the request headers from the application at the time of each request.
                mHeaderMap = ((StalkerApplication) getApplicationContext()).getHeaderMap();
                new HttpNetAsyc(mContext, seriesUrl, mHeaderMap, new HttpCallback() {

                    @Override
                    public void response(Map<String, ?> resultMap) {
                        if (resultMap != null) {
                            String headerData = (String) resultMap.get("HEADER");
                            String bodyData = (String) resultMap.get("BODY");
                            Logp.e(TAG, bodyData);

                            // A null from getVodInfoListJson leaves the grid and the spinner as
                            // they were, and only the dialog is dismissed.
                            if (mVODListAdapter.getVODInfoListJson(bodyData, mCurrPage == 1) != null) {
                                updateMovieList(-1);
                                // After the highlight is cleared, the index text shows mListIdx +
                                // 1 of the new total. The highlight comes back only when the total
                                // is above 0.
                                mTvPageIdxMsg.setText(getString(R.string.display_current_vod_index, mListIdx + 1, mVODListAdapter.getTotalCnt()));

                                if (mSearchLoading.isShown()) {
                                    mSearchLoading.setVisibility(View.INVISIBLE);
                                }
                                Logp.e(TAG, "Total count => [" + mListIdx + "/" + mVODListAdapter.getTotalCnt() + "]");
                                showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);

                                if (mVODListAdapter.getTotalCnt() > 0) {
                                    mVODListAdapter.setCurrentPos(mListIdx);
                                }
                            }
                        }
                        dismissProgressDialog();
                    }
                }).execute();
                break;
            // Movie search through the portal: the same flow as the series search, but type=vod,
            // and the category always comes from mCategoryID.
            case MOVIE_STEP_SEARCH:
                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }
                showSearchNotFoundItems(false);

                Logp.v(TAG, "MOVIE_STEP_SEARCH >>>>>>>>> " + mFilterData.getSortBy().getId());
                Logp.v(TAG, "Search : " + mSearchStr + ", Category : " + mCategoryID);

                String searchUrl = mPortalUrl + "type=vod&action=get_ordered_list&category=" + mCategoryID +
                        "&sortby=" + mFilterData.getSortBy().getId() +
                        "&fav=" + mFavorite + "&hd=0&not_ended=0&p=" + mCurrPage +
                        "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() + "&genre=" + mFilterData.getGenre().getId() +
                        "&years=" + mFilterData.getYear().getId() + "&search=" + Uri.encode(mSearchStr);

                Logp.e(TAG, searchUrl);

                mHeaderMap = ((StalkerApplication) getApplicationContext()).getHeaderMap();
                new HttpNetAsyc(mContext, searchUrl, mHeaderMap, new HttpCallback() {

                    @Override
                    public void response(Map<String, ?> resultMap) {
                        if (resultMap != null) {
                            String headerData = (String) resultMap.get("HEADER");
                            String bodyData = (String) resultMap.get("BODY");
                            Logp.e(TAG, bodyData);

                            // As in the series search, a parsed page clears the highlight, shows
                            // the no-results text only when the total is 0, and then highlights
                            // mListIdx again.
                            if (mVODListAdapter.getVODInfoListJson(bodyData, mCurrPage == 1) != null) {
                                updateMovieList(-1);
                                mTvPageIdxMsg.setText(getString(R.string.display_current_vod_index, mListIdx + 1, mVODListAdapter.getTotalCnt()));

                                if (mSearchLoading.isShown()) {
                                    mSearchLoading.setVisibility(View.INVISIBLE);
                                }
                                Logp.e(TAG, "Total count => [" + mListIdx + "/" + mVODListAdapter.getTotalCnt() + "]");
                                showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);

                                if (mVODListAdapter.getTotalCnt() > 0) {
                                    mVODListAdapter.setCurrentPos(mListIdx);
                                }
                            }
                        }
                        dismissProgressDialog();
                    }
                }).execute();
                break;

            // Loads a movie list. While XtreamService is logged in, it filters ChannelManager's
            // list on the device; otherwise it queries the portal for one page.
            case MOVIE_STEP_GET_LIST:
                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }
                showSearchNotFoundItems(false);
                // Shared completion for both sources. A non-empty list restores the highlight,
                // records the category as the last one used and closes the dialog. An empty list
                // clears the highlight and shows the no-results text.
                Runnable proc = () -> {
                    if (mVODListAdapter.getItemCount() > 0) {
                        updateMovieList(mListIdx);
                        Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
                        PortalManager.getInstance(mContext).setLastCategoryId(mCategoryID);
                        dismissProgressDialog();
                    } else {
                        Logp.e(TAG, "MOVIE_STEP_GET_LIST ==> NO CONTENTS FOUND : " + mListIdx);
                        Logp.e(TAG, "MOVIE_STEP_GET_LIST ==> Count : " + mVODListAdapter.getItemCount());
                        updateMovieList(-1);
                        showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);
                    }
                };
                if (XtreamService.getInstance().isLoggedIn()) {
                    ArrayList<VODInfo> list = ChannelManager.getVodList(mCategoryVod, mCategoryID);
                    XtreamService.makeVodFilterList(list);
                    // makeVodFilterList runs before getFilteredVodList, and the filter gets
                    // mFilterData plus mSearchStr, so the typed text narrows this list too. The
                    // page number is not used here; replaceList gets the whole filtered list.
                    list = XtreamService.getFilteredVodList(list, mFilterData, mSearchStr);
                    mVODListAdapter.replaceList(list);
                    proc.run();
                    if (mSearchLoading.isShown()) {
                        mSearchLoading.setVisibility(View.INVISIBLE);
                    }
                    dismissProgressDialog();
                } else {
                    // mFavorite is recomputed only in this branch and in the M3U branch; the
                    // portal search steps send whatever value it last had.
                    mFavorite = mCategoryID.equalsIgnoreCase("fav") ? 1 : 0;

                    String moviesUrl;
                    // When isHigherVersion is true, the URL has no first-letter, genre, year or
                    // search parameters; otherwise they are sent with an empty search.
                    if (ServerManager.isHigherVersion(mContext)) {
                        moviesUrl = mPortalUrl + "type=vod&action=get_ordered_list&category=" + mCategoryID +
                                "&fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" + mCurrPage +
                                "&JsHttpRequest=1-xml&movie_id=0&season_id=0&episode_id=0";
                    } else {
                        moviesUrl = mPortalUrl + "type=vod&action=get_ordered_list&category=" + mCategoryID +
                                "&fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" + mCurrPage +
                                "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() + "&genre=" + mFilterData.getGenre().getId() +
                                "&years=" + mFilterData.getYear().getId() + "&search=";
                    }

                    Logp.e(TAG, moviesUrl);

                    mHeaderMap = ((StalkerApplication) getApplicationContext()).getHeaderMap();
                    new HttpNetAsyc(mContext, moviesUrl, mHeaderMap, new HttpCallback() {

                        @Override
                        public void response(Map<String, ?> resultMap) {
                            if (resultMap != null) {
                                String headerData = (String) resultMap.get("HEADER");
                                String bodyData = (String) resultMap.get("BODY");
                                Logp.e(TAG, bodyData);

                                // This portal branch runs proc on any non-null response, whatever
                                // setVODInfoListJson returns.
                                mVODListAdapter.setVODInfoListJson(bodyData, mCurrPage == 1);
                                proc.run();
                            }
                            dismissProgressDialog();
                        }
                    }).execute();
                }
                break;

            // Loads a series list. The flow matches the movie list, but completion records the
            // last series category, and on an empty list it shows no no-results text.
            case SERIES_STEP_GET_LIST:
                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }
                showSearchNotFoundItems(false);
                // proc2 restores the highlight and saves the series category. On the device-side
                // branch it runs even when the filtered list is empty.
                Runnable proc2 = () ->   {
                    updateMovieList(mListIdx);
                    PortalManager.getInstance(mContext).setLastSeriesCategoryId(mCategoryID);
                };
                if (XtreamService.getInstance().isLoggedIn()) {
                    ArrayList<VODInfo> list = ChannelManager.getVodList(mCategoryVod, mCategoryID);
                    XtreamService.makeVodFilterList(list);
                    list = XtreamService.getFilteredVodList(list, mFilterData, mSearchStr);
                    mVODListAdapter.replaceList(list);
                    proc2.run();
                    if (mSearchLoading.isShown()) {
                        mSearchLoading.setVisibility(View.INVISIBLE);
                    }
                    dismissProgressDialog();
                } else {
                    Logp.e(TAG, "Category ==> " + mCategoryID);
                    String seriesUrlS;
                    if (mCategoryName.equalsIgnoreCase("All")) {
                        seriesUrlS = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&row=0&category=" + mCategoryID +
                                "&fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" + mCurrPage +
                                "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() + "&genre=" + mFilterData.getGenre().getId() +
                                "&years=" + mFilterData.getYear().getId() + "&search=";
                    } else {
                        seriesUrlS = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&row=0&category=" + mCategoryID +
                                "&fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" + mCurrPage +
                                "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() + "&genre=" + mFilterData.getGenre().getId() +
                                "&years=" + mFilterData.getYear().getId() + "&search=";
                    }
                    Logp.e(TAG, seriesUrlS);
                    mHeaderMap = ((StalkerApplication) getApplicationContext()).getHeaderMap();
                    new HttpNetAsyc(mContext, seriesUrlS, mHeaderMap, new HttpCallback() {

                        @Override
                        public void response(Map<String, ?> resultMap) {
                            if (resultMap != null) {
                                String headerData = (String) resultMap.get("HEADER");
                                String bodyData = (String) resultMap.get("BODY");
                                Logp.e(TAG, bodyData);

                                // Unlike the movie list, this portal branch runs proc2 only when
                                // setVODInfoListJson returns true.
                                if (mVODListAdapter.setVODInfoListJson(bodyData, mCurrPage == 1)) {
                                    proc2.run();
                                }
                            }
                            dismissProgressDialog();
                        }
                    }).execute();
                }
                break;
            // Error step: closes the progress dialog and shows an alert. msg.obj names the failed
            // step inside the message.
            case -1:
                dismissProgressDialog();
                String errMsg = getString(R.string.loading_error_msg, "TV");
                // msg.obj is joined with string concatenation, so a null obj shows as "null".
                errMsg += ("\n( step " + msg.obj + ")");
                Logp.e(TAG, errMsg);
                InfoDialogFragment dialog = InfoDialogFragment.newInstance(R.drawable.ico_alert, getString(R.string.loading_error_title), errMsg);
                dialog.show(getFragmentManager(), "alert");
                break;
            default:
                break;
        }
    }

    /**
     * Only one dialog exists at a time: one that is already showing is dismissed before a new one
     * is shown. A null msg is passed through to ProgressBarEx.
     */
    private void showProgressDialog(String msg) {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
        mProgressBarEx = new ProgressBarEx(this, msg);
        mProgressBarEx.show();
    }

    /**
     * Safe to call more than once, because it does nothing when no dialog is showing. Many
     * response paths call it after a step has already closed the dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
    }

    /**
     * Registered in onCreate for date-change and close-system-dialogs broadcasts. Only the second
     * one is acted on.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any non-null reason closes the screen. The homekey and recentapps checks only choose
            // the log line, and a broadcast with no reason is ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    SearchListActivity.this.finish();
                }
            }
        }
    };
}
