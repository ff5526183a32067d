/*
 * Drives a remote-control page that browses movies or TV series: a category column, a six-column
 * grid of items, a detail panel with rating, year, runtime, genre and plot, and search and filter
 * controls. Every load is posted as a numbered message to one handler, whose switch fetches
 * categories, list pages, searches and filter options from an M3U playlist, from lists held by
 * ChannelManager after an Xtream login, or over HTTP from a portal. Key presses move mListIdx and
 * mCategoryIdx, redraw the two adapters, and ask for the next page when the cursor nears the end
 * of the loaded items, with mIsNextPageLoading allowing one load at a time. The detail panel first
 * shows what the list item carries, then TmdbApiService callbacks add a backdrop, an age badge, a
 * runtime and a plot as their answers arrive.
 */
package com.android.siptv.stalker_iptv.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.TvBaseActivity;
import com.android.siptv.stalker_iptv.adapter.VODCategoryAdapter;
import com.android.siptv.stalker_iptv.adapter.VODListAdapter;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.dialog.VodOptionDialog;
import com.android.siptv.stalker_iptv.leanback.view.PicassoBackgroundManager;
import com.android.siptv.stalker_iptv.net.GetM3UVodAsync;
import com.android.siptv.stalker_iptv.net.HttpCallback;
import com.android.siptv.stalker_iptv.net.HttpNetAsyc;
import com.android.siptv.stalker_iptv.net.NetConfig;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.tmdb.Images;
import com.android.siptv.stalker_iptv.tmdb.TmdbApiService;
import com.android.siptv.stalker_iptv.tmdb.TmdbConfig;
import com.android.siptv.stalker_iptv.tmdb.TmdbConfigResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieImageResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSearchInfo;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesImageResult;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.GetFileListTask;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.xtream.XtreamService;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Page built inside a TvBaseActivity and also the click listener for the jump and search buttons.
 * The int passed to the constructor is kept in mCategoryVod, and almost every branch tests it
 * against 1 (movies) with anything else handled as series. The player preference is the one place
 * that tests for 2.
 */
public class PageVod extends BasePage implements View.OnClickListener {
    private static final String TAG = "PageVod";

    /**
     * Grid span. It is also the step for up and down moves, the unit of the first-column test in
     * onButtonLeft (index modulo 6 equals 0), and the row size in the preload rule, where three
     * rows means 18 items.
     */
    private static final int NUM_OF_COLUMNS = 6;
    /**
     * Used only as the item view cache size of the category list.
     */
    private static final int NUM_GROUP_PER_PAGE = 10;

    private static final int KEY_MOVE_PLAY_DELAY_TIME = 200;

    /**
     * Codes for handleMessage. The two list steps and the two portal search steps carry the page
     * number in arg1, while the three M3U steps carry the content type in arg1 and read the page
     * from mCurrPage. The switch also uses the literals 21, 24 and -1, so a new code must not
     * reuse any of those.
     */
    private static final int MOVIE_STEP_GETLIST = 1;
    private static final int MOVIE_STEP_SEARCH = 2;
    private static final int MOVIE_STEP_GET_FILTER_OPT = 3;
    private static final int SERIES_STEP_GET_LIST = 4;
    private static final int SERIES_STEP_SEARCH = 5;
    private static final int M3U_STEP_GET_VOD_CATEGORIES = 6;
    private static final int M3U_STEP_GET_VOD_LIST = 7;
    private static final int M3U_STEP_SEARCH_VOD = 8;
    private static final int TMDB_STEP_REQ_CONFIG = 9;

    /**
     * Created as a field initializer so it already exists when the constructor posts the first
     * messages. A no-argument Handler uses the looper of the thread that builds the page, so all
     * steps run there one after another.
     */
    private final VODHandler mVODHandler = new VODHandler(this);

    /**
     * Holds the page only through a WeakReference, so queued messages do not keep a closed page
     * alive. Once the page is collected, any message that still arrives is dropped without being
     * handled.
     */
    private static class VODHandler extends Handler {
        private final WeakReference<PageVod> mActivity;

        public VODHandler(PageVod pageVod) {
            mActivity = new WeakReference<PageVod>(pageVod);
        }

        @Override
        public void handleMessage(Message msg) {
            PageVod pageVod = mActivity.get();
            if (pageVod != null) {
                pageVod.handleMessage(msg);
            }
        }
    }

    private static final boolean isSupportScrollCenter = true;
    private View mViewParent;
    /**
     * Row of the category list under the cursor. Up and down wrap it with modulo arithmetic, and
     * it is reset from the adapter's play position after each list load.
     */
    private int mCategoryIdx;
    /**
     * Grid cursor. It starts at -1, meaning no item is selected, and most other paths set it to 0
     * before loading a category.
     */
    private int mListIdx;
    /**
     * Page most recently loaded, starting at 1. Portal and Xtream steps set it only after their
     * response from the arg1 they were given. fetchListByPage sets it before an M3U step runs,
     * because the M3U steps slice their list with it.
     */
    private int mCurrPage;
    /**
     * Sent as the fav parameter of portal requests. It is 1 only while the category id is "fav",
     * and it is recomputed only in the movie list step and the M3U steps.
     */
    private int mFavorite;
    /**
     * Text of the current search, used by both portal search steps and by the local Xtream filter.
     * mPrevSearchStr holds the last string the M3U search computed results for, so the cache is
     * reused only while the two match.
     */
    private String mSearchStr;
    private String mPrevSearchStr;
    private VODFilterData mFilterData;
    /**
     * Full result of the last M3U search. Later pages are cut from it without running the search
     * again.
     */
    private ArrayList<VODInfo> mSearchResult = new ArrayList<>();
    /**
     * Running M3U search task. It is cancelled and replaced whenever a different search string
     * arrives.
     */
    private AsyncTask mGetVodAsync = null;

    private RecyclerView mListView;
    private RecyclerView mCategoryView;
    private VODListAdapter mVODListAdapter;
    private VODCategoryAdapter mCategoryAdapter;
    private GridLayoutManager mListLayoutManager;
    private LinearLayoutManager mCategoryLayoutManager;

    private TextView mTitleTextView;
    private ImageView mTitleImageView;
    private TextView mSubTextView1;
    private TextView mSubTextView2;
    private TextView mSubTextView3;
    private TextView mSubTextView4;
    private TextView mExtraTextView;
    private TextView mTvPageIdxMsg;
    private TextView mGroupName;
    private ImageView mAgeImageView;
    private LinearLayout mDetailBody;

    /**
     * Id of the category on show. The ids "hst" and "fav" stand for local history and favourites,
     * which are read from DbManager rather than fetched.
     */
    private String mCategoryID;
    private String mCategoryName;
    /**
     * Request headers fetched again from the application object before each portal request, so
     * every request uses whatever headers the application holds at that moment.
     */
    private Map mHeaderMap;
    private int mCategoryVod;
    private int groupId;
    /**
     * Base of every portal request. Each step appends its query string to it directly.
     */
    private String mPortalUrl;
    private Context mContext;
    /**
     * Guard against overlapping page loads. fetchListByPage sets it with getAndSet and leaves
     * without doing anything if it was already set, and only the completion code of each list or
     * search step clears it. A step that never reaches its completion code leaves further paging
     * blocked.
     */
    private final AtomicBoolean mIsNextPageLoading = new AtomicBoolean(false);
    private ProgressBarEx mProgressBarEx;
    private VodOptionDialog mVodOptionDialog;

    /**
     * Keeps the most recently shown parental PIN dialog.
     */
    private PinCodeDialog mCurrentPinCodeDialog;

    private PicassoBackgroundManager mPicassoBackgroundManager;

    private LinearLayout mSearchMenuLayout;
    private LinearLayout mHistoryMenuLayout;
    private Button mClearHistoryBtn;

    private TextView mVodSearchErrorText;
    private EditText mVodSearchEdit;
    private ProgressBar mSearchLoading;
    /**
     * True while typed text (three or more characters) drives the list, and isFilterMode is true
     * while a non-default filter is applied. Either one sends portal fetches to the search steps,
     * and Back leaves each mode by reloading page 1.
     */
    private boolean isSearchMode;
    private boolean isFilterMode;
    /**
     * Read once in the constructor. When true, no background manager is made, and series detail
     * lookups and all backdrop updates are skipped.
     */
    private boolean mRestrictGui;
    private Button mFilterFirstLetterBtn;
    private Button mFilterGenreBtn;
    private Button mFilterYearBtn;
    private Button mFilterSortByBtn;

    private ImageView mVodSearchEnable;

    /**
     * Static, so the three filter-option requests go out at most once per process, however many
     * pages are opened. Nothing in this class sets it back to false.
     */
    private static boolean isFilterOptParseFlag = false;

    /**
     * Slice size for M3U lists. Page p covers positions 14 × (p − 1) through 14 × p − 1, so page 3
     * covers positions 28 to 41.
     */
    private static final int M3U_VOD_PER_PAGE = 14;
    private TextView mGreenBtnView;
    private TextView mSearchBtnView;
    private TextView mJumpBtnView;

    private long mOldTime;
    private long mTimeElapsed;


    /**
     * Called when TMDB answers a title search. For a positive id with an Xtream login it requests
     * movie detail (series detail only without mRestrictGui), records the id under this category
     * and title in ChannelManager and in the adapter, and shows the plot. Without a login it only
     * stores the id in the adapter with an empty plot. A failed search falls back to the item's
     * own poster.
     */
    private TmdbApiService.onSearchCallback mTmdbSearchCallback = new TmdbApiService.onSearchCallback() {
        @Override
        public void onResponse(boolean isSearchSuccess, TmdbSearchInfo searchInfo, int tmdbId, String plot) {
            if (isSearchSuccess) {
                Logp.d(TAG, "Received TmdbId : " + tmdbId);
                // A missing search record or an id of zero or below leaves the panel untouched,
                // with no background change.
                if (searchInfo == null || tmdbId <= 0) {
                    return;
                }
                if (XtreamService.getInstance().isLoggedIn()) {
                    Logp.d(TAG, "Category name : " + searchInfo.getCategory() + ", Vod Name : " + searchInfo.getVodName());
                    if (mCategoryVod == 1) {
                        TmdbApiService.getInstance().getMovieDetail(tmdbId, searchInfo, mTmdbMovieDetailCallback);
                    } else {
                        if (!mRestrictGui) {
                            TmdbApiService.getInstance().getSeriesDetail(tmdbId, searchInfo, mTmdbSeriesDetailCallback);
                        }
                    }

                    ChannelManager.updateVodTmdbId(mCategoryVod, mCategoryID, searchInfo.getVodName(), tmdbId);
                    // Writes the plot into the shared detail panel, which shows whichever item the
                    // cursor is on when the answer arrives.
                    mExtraTextView.setText(plot);
                    mVODListAdapter.setTmdbId(searchInfo.getVodName(), tmdbId, plot);
                } else {
                    mVODListAdapter.setTmdbId(searchInfo.getVodName(), tmdbId, "");
                }
            } else {
                Logp.e(TAG, "Error search tmdbId !");
                displayBackgroundDefault();
            }
        }

        @Override
        public void onFailure(int tmdbId) {
            Logp.e(TAG, "Fail to get tmdb id : " + tmdbId);
        }
    };

    /**
     * Handles TMDB movie detail. An adult flag switches the badge to the 18 image, and a runtime
     * from 1 to 599 becomes text such as "132min"; zero or 600 and above is ignored. Unless
     * mRestrictGui is set, a non-empty backdrop path is joined to TMDB's original-size image base
     * and shown as the page background, and a missing path falls back to the item poster.
     */
    private TmdbApiService.onMovieDetailCallback mTmdbMovieDetailCallback = new TmdbApiService.onMovieDetailCallback() {
        @Override
        public void onResponse(boolean isSuccess, int movieId, TmdbMovieDetailResult detailResult) {
            if (isSuccess) {
                if (detailResult.getAdult()) {
                    mAgeImageView.setImageResource(R.drawable.age_18);
                }

                int runtime  = detailResult.getRuntime();
                String hours = "";
                if (runtime > 0 && runtime < 600) {
                    try {
                        hours = String.valueOf(runtime);
                        hours += "min";
                    } catch (Exception e) { e.printStackTrace(); }
                }

                String subText = (String) mSubTextView3.getText();
                // Fills the runtime label only when it is empty. displayMovieInfo writes the
                // list's own runtime before any TMDB answer can arrive, so the list value takes
                // precedence.
                if (!hours.isEmpty() && subText.isEmpty()) {
                    mSubTextView3.setText(hours);
                }

                if (!mRestrictGui) {
                    Logp.w(TAG, "Adult : " + detailResult.getAdult() + ", runtime : " + runtime + ", hours : " + hours);
                    String posterUrl = detailResult.getBackdropPath();
                    Logp.e(TAG, "Tmdb Poster URL : " + posterUrl);
                    if (posterUrl != null && !posterUrl.isEmpty()) {
                        posterUrl = "https://image.tmdb.org/t/p/original" + posterUrl;
                        mPicassoBackgroundManager.updateBackgroundWithDelay(posterUrl);
                    } else {
                        Logp.e(TAG, "Error to get movie detail !");
                        displayBackgroundDefault();
                    }
                }
            }
        }

        @Override
        public void onFailure(int movieId) {
            Logp.e(TAG, "Fail to get movie detail - " + movieId);
            displayBackgroundDefault();
        }
    };

    /**
     * Handles TMDB series detail. It only changes the backdrop, using the same original-size image
     * base as movies, and it falls back to the item poster when no path comes back or the request
     * fails.
     */
    private TmdbApiService.onSeriesDetailCallback mTmdbSeriesDetailCallback = new TmdbApiService.onSeriesDetailCallback() {
        @Override
        public void onResponse(boolean isSuccess, int seriesId, TmdbSeriesDetailResult detailResult) {
            if (isSuccess) {
                if (!mRestrictGui) {
                    String posterUrl = detailResult.getBackdropPath();
                    Logp.e(TAG, "Tmdb Poster URL : " + posterUrl);
                    if (posterUrl != null && !posterUrl.isEmpty()) {
                        posterUrl = "https://image.tmdb.org/t/p/original" + posterUrl;
                        mPicassoBackgroundManager.updateBackgroundWithDelay(posterUrl);
                    } else {
                        Logp.e(TAG, "Error to get series detail !");
                        displayBackgroundDefault();
                    }
                }
            }
        }

        @Override
        public void onFailure(int seriesId) {
            Logp.e(TAG, "Fail to get series detail - " + seriesId);
            displayBackgroundDefault();
        }
    };

    /**
     * Handles TMDB movie images. It shows the text title by default and swaps in the first logo
     * when that logo has a file path, loading the 200-wide rendition with Glide and the imdb
     * drawable as the error image.
     */
    private TmdbApiService.onMovieImageCallback mTmdbMovieImageCallback = new TmdbApiService.onMovieImageCallback() {
        @Override
        public void onResponse(boolean isSuccess, int movieId, TmdbMovieImageResult imageResult) {
            if (isSuccess) {

                List<TmdbMovieImageResult.Logos> logoList = imageResult.getLogos();
                if (logoList != null) {
                    Logp.e(TAG, "Logo List size is :" + logoList.size());
                }

                // Resets to the text title before looking at the logos, so a logo from the
                // previous item does not stay on screen when this one has none.
                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleImageView.setVisibility(View.GONE);
                if (logoList != null && logoList.size() > 0) {
                    TmdbMovieImageResult.Logos logos = logoList.get(0);
                    if ((logos!=null) && (logos.getFilePath()!=null) && (!logos.getFilePath().isEmpty())) {
                        String logo_url = "http://image.tmdb.org/t/p/w200" + logos.getFilePath();
                        Logp.e(TAG, "Logo URL :" + logo_url);
                        Glide.with(PageVod.this.mContext).load(logo_url).error(R.drawable.imdb).into(mTitleImageView);
                        mTitleTextView.setVisibility(View.GONE);
                        mTitleImageView.setVisibility(View.VISIBLE);

                    } else{
                        Logp.w(TAG, "Logo file path : "+logos.getFilePath());
                    }
                }

            }
        }

        @Override
        public void onFailure(int movieId) {
            Logp.e(TAG, "Fail to get movie image - " + movieId);
        }
    };

    /**
     * Series counterpart of the movie image callback. It applies the same text-first reset and the
     * same first-logo rule.
     */
    private TmdbApiService.onSeriesImageCallback mTmdbSeriesImageCallback = new TmdbApiService.onSeriesImageCallback() {
        @Override
        public void onResponse(boolean isSuccess, int seriesId, TmdbSeriesImageResult imageResult) {
            if (isSuccess) {

                List<TmdbSeriesImageResult.Logos> logoList = imageResult.getLogos();
                if (logoList != null) {
                    Logp.e(TAG, "Logo List size is :" + logoList.size());
                }

                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleImageView.setVisibility(View.GONE);
                if (logoList != null && logoList.size() > 0) {
                    TmdbSeriesImageResult.Logos logos = logoList.get(0);
                    if ((logos!=null) && (logos.getFilePath()!=null) && (!logos.getFilePath().isEmpty())) {
                        String logo_url = "http://image.tmdb.org/t/p/w200" + logos.getFilePath();
                        Logp.e(TAG, "Logo URL :" + logo_url);
                        Glide.with(PageVod.this.mContext).load(logo_url).error(R.drawable.imdb).into(mTitleImageView);
                        mTitleTextView.setVisibility(View.GONE);
                        mTitleImageView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        @Override
        public void onFailure(int seriesId) {
            Logp.e(TAG, "Fail to get series image - " + seriesId);
        }
    };

    /**
     * Sets up state and views, then queues the first steps. The M3U portal type gets its category
     * step with the content type in arg1. Every other type gets message 21 or 24 according to the
     * content type, and without an Xtream login the filter options and the TMDB configuration are
     * queued as well. All of these are handled later, in the order they were queued, after the
     * constructor returns.
     */
    public PageVod(TvBaseActivity activity, int type) {
        super(activity);
        this.mContext = activity;
        mCategoryVod = type;

        // Must be read before initValues, which uses it to decide whether a background manager is
        // created.
        mRestrictGui = Define.simpleChannelList();

        // initValues creates the adapters and initViews attaches them to the lists, so the two
        // calls must stay in this order.
        initValues();
        initViews();

        // Portal type 1: M3U playlist
        if (PortalManager.getInstance(mContext).getActivePortalType() == 1) {
            mJumpBtnView.setText(R.string.goto_from_movie);
            // The content type travels in arg1 because getM3UCategory takes it from there rather
            // than from the field.
            mVODHandler.sendMessage(Message.obtain(mVODHandler, M3U_STEP_GET_VOD_CATEGORIES, mCategoryVod, 0));
        } else {
            if (XtreamService.getInstance().isLoggedIn()) {
                if (mCategoryVod == 1) {
                    mJumpBtnView.setText(R.string.goto_from_movie);
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, 21));   // movie categories
                } else {
                    mJumpBtnView.setText(R.string.goto_from_series);
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, 24));   // series categories
                }
            } else {
                if (mCategoryVod == 1) {
                    mJumpBtnView.setText(R.string.goto_from_movie);
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, 21));   // movie categories
                } else {
                    mJumpBtnView.setText(R.string.goto_from_series);
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, 24));   // series categories
                }
                // Filter choices and TMDB configuration are queued only for the portal path. The
                // Xtream path filters in memory, and for M3U only the categories step is queued.
                mVODHandler.sendMessage(Message.obtain(mVODHandler, MOVIE_STEP_GET_FILTER_OPT));
                mVODHandler.sendMessage(Message.obtain(mVODHandler, TMDB_STEP_REQ_CONFIG));
            }
        }
    }

    /**
     * Resets navigation to no selected item, page 1, no search and the default filter, and creates
     * the two adapters. Unless mRestrictGui is set, it also prepares the background manager with
     * the default VOD background and an alpha setting of 90.
     */
    private void initValues() {
        mCategoryIdx = 0;
        mListIdx = -1;
        mCurrPage = 1;
        mFavorite = 0;
        mSearchStr = "";
        mPrevSearchStr = "";
        mFilterData = VODFilterData.DEFAULT;

        mPortalUrl = ServerManager.getPortalUrl();
        mVODListAdapter = new VODListAdapter(mContext);
        mCategoryAdapter = new VODCategoryAdapter(thisActivity, mCategoryVod);

        if (!mRestrictGui) {
            mPicassoBackgroundManager = new PicassoBackgroundManager(thisActivity, R.drawable.vod_background, R.drawable.vod_background);
            mPicassoBackgroundManager.setAlpha(true, 90);

            Drawable defaultBackground = AppCompatResources.getDrawable(thisActivity, R.drawable.vod_background);
            mPicassoBackgroundManager.setBackground(defaultBackground);
        }
    }

    /**
     * Finds every view, configures both lists, and wires the focus and click listeners. The
     * category list requests focus last, so the first remote key acts on categories.
     */
    private void initViews() {
        mViewParent = getParentView();

        mDetailBody = (LinearLayout) mViewParent.findViewById(R.id.detail_body);

        mAgeImageView = mViewParent.findViewById(R.id.age);

        mTitleTextView = mViewParent.findViewById(R.id.primary_text);
        mTitleImageView = mViewParent.findViewById(R.id.primary_image);
        mSubTextView1 = mViewParent.findViewById(R.id.grade);
        mSubTextView2 = mViewParent.findViewById(R.id.year);
        mSubTextView3 = mViewParent.findViewById(R.id.play_time);
        mSubTextView4 = mViewParent.findViewById(R.id.genre);
        mExtraTextView = mViewParent.findViewById(R.id.extra_text);

        mListView = mViewParent.findViewById(R.id.list_view);
        // Fixed size, a cache of 12 item views (two grid rows) and no item animator suit the
        // frequent single-cell redraws that updateMovieItem makes while the cursor moves.
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(true);
        mListView.setItemViewCacheSize(12);
        mListView.setItemAnimator(null);
        mListLayoutManager = new GridLayoutManager(thisActivity, NUM_OF_COLUMNS);
        mListView.setLayoutManager(mListLayoutManager);
        // When the grid loses focus the -1 clears its highlight. updateMovieInfo returns early for
        // a negative index, so the detail panel keeps showing the last item.
        mListView.setOnFocusChangeListener((view, hasFocus) -> {
            updateMovieItem(hasFocus ? mListIdx : -1);
        });
        mListView.setAdapter(mVODListAdapter);
        // Draws the empty grid with no highlighted cell before any data has arrived.
        updateMovieList(-1);

        ((TextView)mViewParent.findViewById(R.id.vod_type)).setText(
                mCategoryVod == 1 ? R.string.movie : R.string.tv_series);
        mCategoryView = mViewParent.findViewById(R.id.group_view);
        mCategoryView.setNestedScrollingEnabled(false);
        mCategoryView.setHasFixedSize(true);
        mCategoryView.setItemViewCacheSize(NUM_GROUP_PER_PAGE);
        mCategoryView.setItemAnimator(null);
        mCategoryLayoutManager = new LinearLayoutManager(thisActivity);
        mCategoryView.setLayoutManager(mCategoryLayoutManager);
        mCategoryView.setAdapter(mCategoryAdapter);
        // Same focus rule for categories: the highlight follows focus, and mCategoryIdx itself is
        // kept.
        mCategoryView.setOnFocusChangeListener((view, hasFocus) -> {
            updateCategoryItem(hasFocus ? mCategoryIdx : -1);
        });
        updateCategoryList(mCategoryIdx);
        mCategoryView.requestFocus();

        mTvPageIdxMsg = (TextView) mViewParent.findViewById(R.id.page_index_text);
        mSearchMenuLayout = (LinearLayout) mViewParent.findViewById(R.id.search_layout);
        mHistoryMenuLayout = (LinearLayout) mViewParent.findViewById(R.id.history_menu_layout);
        mClearHistoryBtn = (Button) mViewParent.findViewById(R.id.vod_clear_history_btn);

        mGroupName = (TextView) mViewParent.findViewById(R.id.group_name);
        mVodSearchErrorText = (TextView) mViewParent.findViewById(R.id.vod_no_results_text);
        mVodSearchEdit = (EditText) mViewParent.findViewById(R.id.vod_search);
        mSearchLoading = (ProgressBar) mViewParent.findViewById(R.id.vod_loading);
        mVodSearchEnable = (ImageView) mViewParent.findViewById(R.id.vod_search_enable);

        mJumpBtnView = mViewParent.findViewById(R.id.jump_btn);
        mSearchBtnView = mViewParent.findViewById(R.id.search_btn);
        mGreenBtnView = mViewParent.findViewById(R.id.vod_green_btn);

        mJumpBtnView.setOnClickListener(this);
        mSearchBtnView.setOnClickListener(this);

        mFilterFirstLetterBtn = (Button) mViewParent.findViewById(R.id.vod_filter_first_letter);
        mFilterGenreBtn = (Button) mViewParent.findViewById(R.id.vod_filter_genre);
        mFilterYearBtn = (Button) mViewParent.findViewById(R.id.vod_filter_year);
        mFilterSortByBtn = (Button) mViewParent.findViewById(R.id.vod_sort_by);

        // Each filter button recolours its text when focus arrives or leaves.
        mFilterFirstLetterBtn.setOnFocusChangeListener((view, hasFocus) -> {
                setButtonTextColor(mFilterFirstLetterBtn, hasFocus);
        });
        mFilterGenreBtn.setOnFocusChangeListener((view, hasFocus) -> {
                setButtonTextColor(mFilterGenreBtn, hasFocus);
        });
        mFilterYearBtn.setOnFocusChangeListener((view, hasFocus) -> {
                setButtonTextColor(mFilterYearBtn, hasFocus);
        });
        mFilterSortByBtn.setOnFocusChangeListener((view, hasFocus) -> {
                setButtonTextColor(mFilterSortByBtn, hasFocus);
        });

        mClearHistoryBtn = (Button) mViewParent.findViewById(R.id.vod_clear_history_btn);
        // Attaches the watcher that turns typing into searches. It must come after mVodSearchEdit
        // has been found.
        setSearchBoxListener();
    }

    /**
     * A focused button gets the first colour and an unfocused one the second. Only the text colour
     * changes.
     */
    private void setButtonTextColor(Button button, boolean hasFocus) {
        if (hasFocus) {
            Logp.e(TAG, "get focus ==> ");
            button.setTextColor(Color.parseColor("#003399"));
        } else {
            Logp.e(TAG, "loose focus ==> ");
            button.setTextColor(Color.parseColor("#D5D5D5"));
        }
    }

    public void onDestroy() {
        Logp.msg(TAG);
    }

    public void onDateChanged() {
        Logp.e(TAG, "Date : " + Dates.getCurrentDate());
        Logp.e(TAG, "Week : " + Dates.getCurrentWeek());
    }

    /**
     * Returns true to consume a key and false to let the activity's default handling go on.
     * Several keys act and still return false. The direction and OK keys return true only when
     * their handler reports it moved something, so otherwise the system's own focus search runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logp.v(TAG, "key event : " + event.getKeyCode());
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_F1:
                onButtonF1();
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
                // Digits are passed into the search box only while it has focus. The case then
                // breaks, so the key is consumed in either case.
                if (mVodSearchEdit.isFocused()){
                    mVodSearchEdit.dispatchKeyEvent(event);
                }
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_PAGE_UP:
                onButtonChPlus();
                return false;

            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                onButtonChMinus();
                return false;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (onButtonLeft()) {
                    break;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (onButtonRight()) {
                    break;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onButtonUp()) {
                    break;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onButtonDown()) {
                    break;
                }
                return false;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (onButtonOk()) {
                    break;
                }
                return false;

            case KeyEvent.KEYCODE_BOOKMARK:
                onButtonChangeFavorite();
                return false;

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_YELLOW:
                onButtonMenu();
                return false;

            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_PROG_BLUE:
                showSearchDialog(true);
                return false;

            case KeyEvent.KEYCODE_INFO:
                if (!mVodSearchEdit.isFocused()) {
                    mVodSearchErrorText.getVisibility();
                }
                break;

            // Back unwinds one layer at a time: hide the search box, leave search mode and reload
            // page 1, leave filter mode and reload page 1, move focus back to the categories, and
            // only then ask whether to exit.
            case KeyEvent.KEYCODE_BACK:

                if (mVodSearchEdit.getVisibility() == View.VISIBLE) {
                    showSearchDialog(false);
                } else if (isSearchMode) {
                    initSearchStatus();
                    fetchListByPage(1);
                } else if (isFilterMode) {
                    initFilterStatus();
                    fetchListByPage(1);
                } else if (!mCategoryView.isFocused()) {
                    mCategoryView.requestFocus();
                } else {
                    showExitActivity();
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_F6:
            case KeyEvent.KEYCODE_PROG_GREEN:
                // Green clears an active filter and reloads. Without a filter it opens the
                // category editor for this content type.
                if (isFilterMode) {
                    initFilterStatus();
                    fetchListByPage(1);
                } else {
                    ServerManager.startVodCategoryEdit(mActivity.get(), mCategoryVod);
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * The jump button opens the activity's select dialog, and the search button opens the search
     * box.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jump_btn:
                thisActivity.showSelectDialog();
                break;
            case R.id.search_btn:
                showSearchDialog(true);
                break;
            default:
                break;
        }
    }

   /**
    * Showing the box focuses it and forces the soft keyboard. Hiding it clears the spinner and the
    * no-result message, empties the text and gives focus to the grid. Emptying the text fires the
    * watcher with before equal to the old length, so the watcher turns search mode off only when
    * exactly one character was left; otherwise isSearchMode stays as it was.
    */
   private void showSearchDialog(boolean visibility){
        Logp.v(TAG, "showSearchDialog >> : "+visibility);

        mVodSearchEdit.setVisibility(visibility? View.VISIBLE : View.GONE);
        if (visibility) {
            setSearchKeyboardHandle();
        } else {
            if (mSearchLoading.isShown()) {
                mSearchLoading.setVisibility(View.INVISIBLE);
            }
            showSearchNotFoundItems(false);

            mVodSearchEdit.setText("");
            mListView.requestFocus();
        }
   }

   /**
    * True hides the detail panel and group name, blanks the page counter and shows the no-result
    * text. False restores the panel and group name but leaves the counter for updateMovieInfo to
    * refill.
    */
   private void showSearchNotFoundItems(boolean visibility){
       Logp.v(TAG, "showSearchNotFoundItems >> "+visibility);
       mVodSearchErrorText.setVisibility(visibility?View.VISIBLE : View.INVISIBLE);

       if(visibility){
           mTvPageIdxMsg.setText("");
           mGroupName.setVisibility(View.INVISIBLE);
       } else {
           mGroupName.setVisibility(View.VISIBLE);
       }

       mDetailBody.setVisibility(visibility? View.INVISIBLE: View.VISIBLE);
   }

    private void setSearchBoxListener(){

        mVodSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each text change with three or more characters starts a search from page 1.
                // Typing "mat" and then "matr" while the first request is in flight drops the
                // second fetch in fetchListByPage, but the portal search step sees that the string
                // changed when its answer arrives and fetches page 1 again.
                String searchInput = s.toString();
                Logp.e(TAG, "onTextChanged : "+searchInput
                        +", start: "+start+", before: "+before+", count: "+count);

                // Search once more than two characters are entered
                if(!TextUtils.isEmpty(searchInput) && searchInput.length() > 2){
                    isSearchMode = true;
                    mCurrPage = 1;
                    mSearchStr = searchInput;
                    mSearchLoading.setVisibility(View.VISIBLE);
                    fetchListByPage(mCurrPage);

                } else if(start == 0 && before == 1 && count == 0){
                    // Last character deleted: leave search mode
                    isSearchMode = false;
                    // Only removing the single remaining character ends search mode here. Going
                    // from "abc" to "ab" fires start 2, before 1, count 0, which matches neither
                    // branch, so the mode and the last results remain.
                    mSearchLoading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Single entry for loading a page. It ignores pages past the adapter's page count (page 1 is
     * always allowed) and any call made while another load is in flight. It then picks the M3U,
     * Xtream or portal step. With an Xtream login the plain list step is always used, because
     * search and filter are applied in memory from mSearchStr and mFilterData.
     */
    private void fetchListByPage(int page) {
        // For example, with a max page count of 4, asking for page 5 returns at once, while page 1
        // always passes this test.
        if (page > 1 && page > mVODListAdapter.getMaxPageCnt()) {
            return;
        }

        if (mIsNextPageLoading.getAndSet(true)) {
            return;
        }

        boolean isSearch = isSearchMode || isFilterMode;
        // Portal type 1: M3U playlist
        if (PortalManager.getInstance(mContext).getActivePortalType() == 1) {
            // M3U steps carry the content type in arg1 and read the page from mCurrPage, so the
            // page is handed on there.
            mCurrPage = page;
            int step = isSearch ? M3U_STEP_SEARCH_VOD : M3U_STEP_GET_VOD_LIST;
            // The M3U list and search steps act only when arg1 is 1. For series they just clear
            // the loading flag and stop.
            mVODHandler.sendMessage(Message.obtain(mVODHandler, step, mCategoryVod, 0));
        } else if (XtreamService.getInstance().isLoggedIn()) {
            int msg = mCategoryVod == 1 ? MOVIE_STEP_GETLIST : SERIES_STEP_GET_LIST;
            mVODHandler.sendMessage(Message.obtain(mVODHandler, msg, page, 0));
        } else {
            int step = isSearch ? mCategoryVod == 1 ? MOVIE_STEP_SEARCH : SERIES_STEP_SEARCH :
                    mCategoryVod == 1 ? MOVIE_STEP_GETLIST : SERIES_STEP_GET_LIST;
            mVODHandler.sendMessage(Message.obtain(mVODHandler, step, page, 0));
        }
    }

    /**
     * Focuses the box and writes its text back so the cursor sits at the end and new input
     * appends. Writing the text fires the watcher again, so text already three or more characters
     * long triggers another search.
     */
    private void setSearchKeyboardHandle(){

        String inputText = mVodSearchEdit.getText().toString();

        mVodSearchEdit.setFocusable(true);
        mVodSearchEdit.requestFocus();
        mVodSearchEdit.setText(inputText);
        mVodSearchEdit.setSelection(inputText.length());

        InputMethodManager im = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(mVodSearchEdit, InputMethodManager.SHOW_FORCED);

    }

    /**
     * Does nothing unless search mode is on. It clears both search strings, so the next M3U search
     * cannot reuse a cached result, empties the box, restores the detail panel and puts the cursor
     * at item 0 of page 1. The caller must load the list itself.
     */
    private void initSearchStatus() {
        Logp.v(TAG, "SearchMode : " + isSearchMode);

        if (!isSearchMode) {
            return;
        }

        mSearchStr = "";
        mPrevSearchStr = "";
        isSearchMode = false;
        if (mVodSearchEdit != null) {
            mVodSearchEdit.setText("");
        }
        showSearchNotFoundItems(false);
        mListIdx = 0;
        mCurrPage = 1;
    }

    /**
     * Does nothing unless filter mode is on. It restores the default filter, relabels the filter
     * buttons, restores the panel and puts the cursor at item 0 of page 1. Loading is left to the
     * caller.
     */
    private void initFilterStatus() {
        Logp.v(TAG, "filter mode : " + isFilterMode);
        if (!isFilterMode) {
            return;
        }
        isFilterMode = false;
        mFilterData = VODFilterData.DEFAULT;
        showFilterButtonLabel();
        showSearchNotFoundItems(false);
        mListIdx = 0;
        mCurrPage = 1;
    }

    private boolean isHistoryCategory(String categoryId) {
        return "hst".equals(categoryId);
    }

    private boolean isFavoriteCategory(String categoryId) {
        return "fav".equals(categoryId);
    }

    /**
     * Opens a category. It leaves search and filter modes first, so the new category starts
     * unfiltered. It shows the history menu instead of the search bar for history, marks the
     * category as playing in the adapter and scrolls to it, then reads history or favourites from
     * the database, or fetches page 1 for any other category.
     */
    private void getVodListWithCategory(VODCategory category) {
        initSearchStatus();
        initFilterStatus();

        mCategoryID = category.getId();
        mCategoryName = category.getTitle();

        mSearchMenuLayout.setVisibility(isHistoryCategory(mCategoryID) ? View.GONE : View.VISIBLE);
        mHistoryMenuLayout.setVisibility(isHistoryCategory(mCategoryID) ? View.VISIBLE : View.GONE);
        mGroupName.setText(mCategoryName);

        Logp.i(TAG, "getVodListWithCategory >> mCategoryID : " + mCategoryID + ", mCategoryName : " + mCategoryName);

        mCategoryAdapter.setPlayCategoryId(category.getIdNum());
        updateCategoryList(mCategoryAdapter.getCurrentPlayPosition());
        if (isHistoryCategory(mCategoryID)) {
            showVodHistoryList(DbManager.getVodHistoryList(mCategoryVod));
        } else if (isFavoriteCategory(mCategoryID)) {
            showVodFavoriteList(DbManager.getVodFavoriteList(mCategoryVod));
        } else {
            fetchListByPage(1);
        }
    }

    /**
     * Replaces the grid with a locally stored list. A non-empty list redraws at the cursor and is
     * remembered as the last category; an empty one clears the highlight and shows the no-result
     * message.
     */
    private void showVodHistoryList(ArrayList<VODInfo> list) {
        mVODListAdapter.replaceList(list);
        if (mVODListAdapter.getTotalCnt() > 0) {
            updateMovieList(mListIdx);
            Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
            PortalManager.getInstance(mContext).setLastCategoryId(mCategoryID);
        } else {
            updateMovieList(-1);
        }
        showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);
    }

    /**
     * Same handling as history, applied to the stored favourites.
     */
    private void showVodFavoriteList(ArrayList<VODInfo> list) {
        mVODListAdapter.replaceList(list);
        if (mVODListAdapter.getTotalCnt() > 0) {
            updateMovieList(mListIdx);
            Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
            PortalManager.getInstance(mContext).setLastCategoryId(mCategoryID);
        } else {
            updateMovieList(-1);
        }
        showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);
    }

    /**
     * Runs the option picked in the options dialog, closing that dialog first. Connections opens
     * settings and closes this page. The recordings option scans in the background for .mp4 files.
     * An empty result with isUsb false reports that no USB storage was found, while an empty
     * result with storage reports no file, and any match opens the recordings screen and closes
     * this page.
     */
    public void selectVodOption(int id) {
        if (mVodOptionDialog != null && mVodOptionDialog.isShowing()) {
            mVodOptionDialog.dismiss();
            mVodOptionDialog = null;
        }

        switch (id) {
            case R.id.vod_option_connections_btn:
                Logp.e(TAG, "GOTO Setting");
                ServerManager.goSetting(thisActivity);
                thisActivity.finish();
                break;
            case R.id.vod_option_osd_timeout_btn:
                Logp.e(TAG, "OSD TimeOut");
                showOsdTimeOutDialog();
                break;
            case R.id.vod_option_player_change_btn:
                Logp.e(TAG, "Player Change");
                showPlayerSettingDialog();
                break;
            case R.id.vod_option_recordings_btn:
                Logp.e(TAG, "Recording FileList");

                GetFileListTask mFileListTask = new GetFileListTask((isUsb, matchList) -> {
                    if (matchList.size() == 0) {
                        if (isUsb == false) {
                            Logp.e(TAG, "No USB Storage. Please insert");
                            Utils.showCustomToast(thisActivity, mContext.getString(R.string.import_error_no_usb));
                        } else {
                            Logp.e(TAG, "File Not found");
                            Utils.showCustomToast( thisActivity, mContext.getString( R.string.import_error_no_file, "recording" ) );
                        }
                    } else {
                        ServerManager.startRecFile(thisActivity);
                        thisActivity.finish();
                    }

                });

                mFileListTask.execute(new String[]{".mp4"});

                break;
            default:
                break;
        }
    }

    public void showPlayerSettingDialog() {

        // Player types: 0 = EXO, 1 = VLC, 3 = IJK
        final int vodPlayerSettingType = Prefer.getVodPlayerSettingType(mContext, mCategoryVod == 2);
        // The preference is stored per content type, with the flag true only for type 2. Each
        // button writes only when its player differs from the stored one, and the last argument
        // marks which button is the current choice.
        Logp.e(TAG, "Player type from Global setting ========> " + vodPlayerSettingType);

        final ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.select_video_player);
        dialog.addButton(R.string.vlc_player, () -> {
            if (vodPlayerSettingType != 1) {
                Logp.e(TAG, "Set VLC Player ");
                Prefer.setVodPlayerSettingType(mContext, mCategoryVod == 2, 1);
            }
        }, vodPlayerSettingType == 1);

        dialog.addButton(R.string.ijk_player, () -> {
            if (vodPlayerSettingType != 3) {
                Logp.e(TAG, "Set IJK Player ");
                Prefer.setVodPlayerSettingType(mContext, mCategoryVod == 2, 3);
            }
        }, vodPlayerSettingType == 3);

        dialog.addButton(R.string.exo_player, () -> {
            if (vodPlayerSettingType != 0) {
                Logp.e(TAG, "Set EXO Player ");
                Prefer.setVodPlayerSettingType(mContext, mCategoryVod == 2, 0);
            }
        }, vodPlayerSettingType == 0);
        dialog.show();
    }

    /**
     * The stored timeout is in milliseconds but is written as a string of seconds, so "5" is
     * written and 5000 is read back, which marks the third button. Only entries one to five of the
     * string array are offered.
     */
    private void showOsdTimeOutDialog() {
        final ButtonListDialog dialog = new ButtonListDialog( mContext, R.string.mainmenu_osd_timeout );
        final int osd_timeout = Prefer.getOsdTimeout( mContext );
        final String[] osdTimeList = mContext.getResources().getStringArray( R.array.osd_time_list );
        dialog.addButton(osdTimeList[1], () -> {
            Logp.e(TAG, ">>>>> Timeout 2 seconds");
            Prefer.setOsdTimeout(mContext, "2");
        }, osd_timeout == 2 * 1000);

        dialog.addButton(osdTimeList[2], () -> {
            Logp.e(TAG, ">>>>> Timeout 3 seconds");
            Prefer.setOsdTimeout(mContext, "3");
        }, osd_timeout == 3 * 1000);

        dialog.addButton(osdTimeList[3], () -> {
            Logp.e(TAG, ">>>>> Timeout 5 seconds");
            Prefer.setOsdTimeout(mContext, "5");
        }, osd_timeout == 5 * 1000);

        dialog.addButton(osdTimeList[4], () -> {
            Logp.e(TAG, ">>>>> Timeout 10 seconds");
            Prefer.setOsdTimeout(mContext, "10");
        }, osd_timeout == 10 * 1000);

        dialog.addButton(osdTimeList[5], () -> {
            Logp.e(TAG, ">>>>> Timeout 20 seconds");
            Prefer.setOsdTimeout(mContext, "20");
        }, osd_timeout == 20 * 1000);
        dialog.show();
    }

    /**
     * Puts the cursor at item 0 of page 1 before a category is loaded.
     */
    private void resetPlayChannel() {
        mListIdx = 0;
        mCurrPage = 1;
    }

    /**
     * Full redraw of the grid. The highlight is drawn only when the grid has focus; the list then
     * scrolls to the index and the detail panel is refreshed.
     */
    private void updateMovieList(int listIdx) {
        Logp.d(TAG, "updateMovieList: " + listIdx + "/" + mVODListAdapter.getTotalCnt() + ", isFocused=" + mListView.isFocused());
        mVODListAdapter.setCurrentPos(mListView.isFocused() ? listIdx : -1);
        mVODListAdapter.notifyDataSetChanged();
        mListView.scrollToPosition(listIdx);
        updateMovieInfo(listIdx);
    }

    /**
     * Cheaper redraw used on each cursor move. Only the previously highlighted cell and the new
     * one are rebound, then the list scrolls and the panel is refreshed.
     */
    private void updateMovieItem(int listIdx) {
        Logp.d(TAG, "updateMovieItem: " + listIdx + "/" + mVODListAdapter.getTotalCnt() + ", isFocused=" + mListView.isFocused());
        mVODListAdapter.notifyItemChanged(mVODListAdapter.getCurrentPosition());
        mVODListAdapter.setCurrentPos(mListView.isFocused() ? listIdx : -1);
        mVODListAdapter.notifyItemChanged(listIdx);

        mListView.scrollToPosition(listIdx);

        updateMovieInfo(listIdx);
    }

    /**
     * Fills the detail panel for one item. A stored numeric TMDB id goes straight to a detail
     * request; without one, an Xtream login starts a title search using the category name, and
     * otherwise the poster becomes the background. The text fields are written at the end, before
     * any TMDB answer can arrive.
     */
    private void displayMovieInfo(int index) {
        VODInfo vodInfo = mVODListAdapter.getItem(index);
        if (vodInfo == null) {
            return;
        }

        Logp.e(TAG, "TMDB ID : "+vodInfo.getTmdbId());

        int tmdb_id = 0;
        if (!vodInfo.getTmdbId().isEmpty()) {
            try {
                // A TMDB id that is not numeric is treated as 0, which sends the item down the
                // search or poster branch.
                tmdb_id = Integer.parseInt(vodInfo.getTmdbId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (tmdb_id> 0) {
            TmdbSearchInfo tmdbSearchInfo = TmdbApiService.getInstance().getSearchKeyWord(mContext,vodInfo.getGenre(), vodInfo.getName());
            if (mCategoryVod == 1) {
                TmdbApiService.getInstance().getMovieDetail(tmdb_id, tmdbSearchInfo, mTmdbMovieDetailCallback);
            } else {
                if (!mRestrictGui) {
                    TmdbApiService.getInstance().getSeriesDetail(tmdb_id, tmdbSearchInfo, mTmdbSeriesDetailCallback);
                }
            }
        } else if (XtreamService.getInstance().isLoggedIn()) {
            Logp.d(TAG, "Category name : "+mCategoryName);
            TmdbSearchInfo tmdbSearchInfo = TmdbApiService.getInstance().getSearchKeyWord(mContext,mCategoryName, vodInfo.getName());
            if (mCategoryVod == 1) {
                TmdbApiService.getInstance().searchMovie(vodInfo, tmdbSearchInfo, mTmdbSearchCallback);
            } else {
                TmdbApiService.getInstance().searchSeries(vodInfo, tmdbSearchInfo, mTmdbSearchCallback);
            }
        } else {
            displayBackgroundDefault();
        }

        Logp.d(TAG, "Name : " + vodInfo.getName() + ", Genre : " + vodInfo.getGenre() + ", Age : " + vodInfo.getAge());

        int age = 0;
        if (!vodInfo.getAge().isEmpty()) {
            try {
                // Non-digits are stripped from the age text before parsing, so "18+" gives 18 and
                // the 18 badge, while "16+" gives 16 and falls into the default 12 badge. Age text
                // that is empty or has no digits hides the badge.
                age = Integer.parseInt(vodInfo.getAge().replaceAll("[^0-9]",""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (age != 0) {
            mAgeImageView.setVisibility(View.VISIBLE);
            switch (age) {
                case 15:
                    mAgeImageView.setImageResource(R.drawable.age_15);
                    break;
                case 18:
                    mAgeImageView.setImageResource(R.drawable.age_18);
                    break;
                default:
                    mAgeImageView.setImageResource(R.drawable.age_12);
                    break;
            }
        } else {
            mAgeImageView.setVisibility(View.GONE);
        }

        String hours = "";
        // The runtime is shown only from 1 to 599 minutes, so 95 becomes "95min". Any other value
        // leaves the text empty and hides the label.
        if (vodInfo.getLength() > 0 && vodInfo.getLength() < 600) {
            try {
                hours = String.valueOf(vodInfo.getLength());
                hours += "min";
            } catch (Exception e) { e.printStackTrace(); }
        }

        if (hours.isEmpty()) {
            mSubTextView3.setVisibility(View.GONE);
        } else {
            mSubTextView3.setVisibility(View.VISIBLE);
        }

        String ratingData = vodInfo.getRating();
        Logp.d(TAG, "Rating ===========> " + ratingData);

        try {
            // Parses the rating with English number rules and shows it with one decimal. "7.46"
            // becomes "7.5", "6" becomes "6.0", and text with a trailing part such as "7.4/10"
            // gives 7.4 because parsing stops at the first character it cannot use. An empty or
            // non-numeric rating blanks the label.
            NumberFormat format = NumberFormat.getNumberInstance(new Locale("en"));
            Number number = format.parse(ratingData);

            double d = number.doubleValue();

            String stringData = String.format(Locale.US, "%.1f", d);

            Logp.e(TAG, "Double : " + d + ", Rating ===========> " + stringData);

            mSubTextView1.setText(stringData);
        } catch (Exception e) {
            mSubTextView1.setText("");
        }

        Logp.w(TAG, "Age : " + vodInfo.getAge() + ", num : " + age + ", hours : " + vodInfo.getLength());

        mTitleTextView.setText(vodInfo.getName());
        mSubTextView2.setText(vodInfo.getYear());
        mSubTextView3.setText(hours);
        mSubTextView4.setText(vodInfo.getGenre());
        mExtraTextView.setText(vodInfo.getVodDescription());
    }

    /**
     * Ignores indexes outside the loaded items, including -1. The counter shows the 1-based index
     * against the adapter's total count, which can be larger than the number of items loaded so
     * far: index 0 of 250 shows position 1 of 250.
     */
    private void updateMovieInfo(int index) {
        Logp.d(TAG, "updateMovieInfo : " + index + "/" + mVODListAdapter.getTotalCnt());
        if (mTvPageIdxMsg == null || index < 0 || index >= mVODListAdapter.getItemCount()) {
            return;
        }

        VODInfo vodInfo = mVODListAdapter.getItem(index);
        if (vodInfo == null) {
            mTvPageIdxMsg.setText("");
        } else {
            mTvPageIdxMsg.setText(thisActivity.getString(R.string.display_current_vod_index, index + 1, mVODListAdapter.getTotalCnt()));
        }

        displayMovieInfo(index);
    }

    /**
     * Full redraw of the category list, with the highlight drawn only while the list has focus,
     * followed by a scroll to the row.
     */
    private void updateCategoryList(int categoryIdx) {
        int oldIdx = mCategoryAdapter.getCurrentPosition();
        Logp.d(TAG, "updateCategoryList : " + oldIdx + " -> " + categoryIdx);

        mCategoryAdapter.setCurrentPos(mCategoryView.isFocused() ? categoryIdx : -1);
        mCategoryAdapter.notifyDataSetChanged();
        scrollCategoryList(categoryIdx);
    }

    /**
     * Rebinds only the old and new highlighted rows, then scrolls. It is used for cursor moves
     * within the list.
     */
    private void updateCategoryItem(int categoryIdx) {
        int oldIdx = mCategoryAdapter.getCurrentPosition();
        Logp.d(TAG, "updateCategoryItem : " + oldIdx + " -> " + categoryIdx);

        mCategoryAdapter.setCurrentPos(mCategoryView.isFocused() ? categoryIdx : -1);
        mCategoryAdapter.notifyItemChanged(oldIdx);
        mCategoryAdapter.notifyItemChanged(categoryIdx);
        scrollCategoryList(categoryIdx);
    }
    private boolean isSearchEditing(){
        Logp.d(TAG, "Search Edit : " + mVodSearchEdit.isShown() +
                ", Search Focus : " + mVodSearchEdit.isFocused());
        return (mVodSearchEdit != null && mVodSearchEdit.isShown() && mVodSearchEdit.isFocused());
    }

    /**
     * True only while the history menu is showing and its clear button has focus.
     */
    private boolean isFocusClearHistory(){
        return (mHistoryMenuLayout != null
                && mHistoryMenuLayout.isShown()
                && mClearHistoryBtn.isFocused());
    }

    /**
     * The search box and clear-history branches return false, so dispatchKeyEvent does not consume
     * the key there; nor for another focused view (the filter and sort buttons), which clicks it.
     */
    private boolean onButtonOk() {
        if(isSearchEditing()){
            Logp.e(TAG, "SoftInput Hide ==========>");
            InputMethodManager imm;
            imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mVodSearchEdit.getWindowToken(), 0); // hide the soft keyboard

            showSearchDialog(false);
            return false;
        } else if(isFocusClearHistory()){
            clearVodHistory();
            return false;
        } else if (mListView.isFocused()) {
            // With no items, OK falls through unhandled. Otherwise the focused item opens its
            // detail screen: series entries (getIsSeries above zero) pass 2 as the first argument,
            // and other items pass this page's content type twice.
            if (mVODListAdapter.getItemCount() <= 0) {
                return false;
            }

            VODInfo vodInfo = mVODListAdapter.getItem(mListIdx);
            if (vodInfo == null) {
                return false;
            }
            Logp.d(TAG, "Name : " + vodInfo.getName() + ", Id : " + vodInfo.getId() + ", MovieId : " + vodInfo.getMovieId() + ", Cmd : " + vodInfo.getCmd());
            if (vodInfo.getIsSeries() > 0) {
                Logp.e(TAG, "Series => " + vodInfo.getIsSeries() + " Array => " + vodInfo.getSeries().size());
                ServerManager.startTmdbVodDetail(2, mCategoryVod, mCategoryID, mCategoryName, vodInfo, mActivity.get());
            } else {
                if (mCategoryVod == 1) {
                    Logp.e(TAG, "VOD_TYPE_MOVIE");
                } else  if (mCategoryVod == 2) {
                    Logp.e(TAG, "VOD_TYPE_TVSERIES");
                }
                ServerManager.startTmdbVodDetail(mCategoryVod,mCategoryVod, mCategoryID, mCategoryName, vodInfo, mActivity.get());
            }
            return true;
        } else if (mCategoryView.isFocused()) {
            displayVodList();
            return true;
        }
        return false;
    }

    /**
     * Opens the category under the category cursor, closing the search box first. An adult
     * category is loaded only after the PIN dialog reports a correct code, so a wrong or cancelled
     * PIN leaves the current list. Returns false when there is no category.
     */
    boolean displayVodList() {

        if(mVodSearchEdit.getVisibility() == View.VISIBLE){
            showSearchDialog(false);
        }
        VODCategory vodCategory = (VODCategory) mCategoryAdapter.getItem(mCategoryIdx);
        int count = mCategoryAdapter.getItemCount();
        if (vodCategory != null && count > 0) {
            Logp.v(TAG, "OK Group >> Count : " + count + ", Current ID : " + mCategoryID + ", Target ID : " + vodCategory.getId());

            Logp.d(TAG, "=========== Group Name ================" + vodCategory.getGroupName());
            VODCategory finalVodCategory = vodCategory;
            if (vodCategory.isAdult()) {
                PinCodeDialog dialog = new PinCodeDialog(thisActivity, 2);
                dialog.setPinMode(0);
                dialog.setPinAction(3);
                dialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                    @Override
                    public void onPincodeInputListener(boolean m_bPasswordCorrect, String pinCode) {
                        Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                        if (m_bPasswordCorrect) {
                            Logp.d(TAG, "YES => Password correct ! ");
                            resetPlayChannel();
                            getVodListWithCategory(finalVodCategory);
                        }
                    }
                });
                dialog.show();
                mCurrentPinCodeDialog = dialog;
            } else {
                resetPlayChannel();
                getVodListWithCategory(vodCategory);
            }
            return true;
        }
        return false;
    }

    /**
     * Moves the cursor back one adapter page, stopping at 0. With 14 per page, index 20 goes to 6
     * and index 10 goes to 0.
     */
    private boolean onButtonChPlus() {
        Logp.v(TAG, "Channel plus");
        if (mVODListAdapter.getItemCount() <= 0) {
            return false;
        }

        mListIdx = mListIdx >= mVODListAdapter.getCountPerPage() ? mListIdx - mVODListAdapter.getCountPerPage() : 0;
        updateMovieItem(mListIdx);
        return true;
    }

    /**
     * Moves the cursor forward one adapter page, stopping at the last loaded item. With 30 items
     * and 14 per page, index 10 goes to 24 and index 20 goes to 29. Landing on the last item while
     * more pages exist triggers the preload check.
     */
    private boolean onButtonChMinus() {
        Logp.v(TAG, "Channel minus");
        if (mVODListAdapter.getItemCount() <= 0) {
            return false;
        }

        mListIdx = mListIdx < mVODListAdapter.getItemCount() - mVODListAdapter.getCountPerPage() ?
                mListIdx + mVODListAdapter.getCountPerPage() : mVODListAdapter.getItemCount() - 1;
        updateMovieItem(mListIdx);
        if (mListIdx == mVODListAdapter.getItemCount() - 1 && mCurrPage < mVODListAdapter.getMaxPageCnt()) {
            checkPreLoadConditionAndFetchNextPage();
        }

        return true;
    }

    /**
     * In the grid, up moves one row. From the top row, focus goes to the clear-history button in
     * history, or else to the search icon or the search box if either is visible. The key is
     * consumed even when none of them is available.
     */
    private boolean onButtonUp() {
        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mVODListAdapter.getItemCount());
        Logp.v(TAG, "mCategoryView -> Focus : " + mCategoryView.isFocused());
        if (mListView.isFocused()) {
            if (mVODListAdapter.getItemCount() <= 0) {
                return false;
            }

            if (mListIdx >= NUM_OF_COLUMNS) {
                mListIdx -= NUM_OF_COLUMNS;
                updateMovieItem(mListIdx);

            } else {
                 if (isHistoryCategory(mCategoryID)) {
                    mClearHistoryBtn.requestFocus();
                } else if (mVodSearchEnable.getVisibility() == View.VISIBLE) {
                    mVodSearchEnable.requestFocus();
                } else if (mVodSearchEdit.getVisibility() == View.VISIBLE) {
                    mVodSearchEdit.requestFocus();
                }
            }
            return true;
        } else if (mCategoryView.isFocused()) {
            Logp.v(TAG, "UP => Category Index : " + mCategoryIdx);
             if (mCategoryAdapter.getItemCount() > 0) {
                 // Wraps from the first row to the last: with 12 categories, 0 becomes (0 − 1 +
                 // 12) % 12 = 11.
                 mCategoryIdx = (mCategoryIdx - 1 + mCategoryAdapter.getItemCount()) % mCategoryAdapter.getItemCount();
             }
             updateCategoryItem(mCategoryIdx);
             return true;
        }

        return false;
    }

    private boolean onButtonDown() {
        // Down from the search box enters the grid while a search is active, or closes the box
        // when none is.
        if(mVodSearchEdit.isFocused()&& isSearchMode){
            mListView.requestFocus();
            return true;
        } else if(mVodSearchEdit.isFocused()&& !isSearchMode){
            showSearchDialog(false);
            return true;
        }

        Logp.v(TAG, "mListIdx : " + mListIdx + ", count : " + mVODListAdapter.getItemCount());
        Logp.v(TAG, "mCategoryView -> Focus : " + mCategoryView.isFocused());
        if (mListView.isFocused()) {
            if (mVODListAdapter.getItemCount() <= 0) {
                return false;
            }

            // Moves one row down but never past the last loaded item: with 25 items, index 22 goes
            // to min(28, 24) = 24. The preload check then decides whether to fetch more.
            mListIdx = Math.min(mListIdx + NUM_OF_COLUMNS, mVODListAdapter.getItemCount() - 1);
            updateMovieItem(mListIdx);
            checkPreLoadConditionAndFetchNextPage();
            return true;
        } else if (mCategoryView.isFocused()) {
            Logp.v(TAG, "DOWN => Category Index : " + mCategoryIdx);
            if (mCategoryAdapter.getItemCount() > 0) {
                // Wraps from the last category to the first.
                mCategoryIdx = (mCategoryIdx + 1) % mCategoryAdapter.getItemCount();
            }
            updateCategoryItem(mCategoryIdx);
            return true;
        }

        return false;
    }

    /**
     * Acts only when the grid or the search icon has focus. From the first column, or from the
     * icon, focus jumps to the categories; otherwise the cursor steps one cell left. Returning
     * false lets the system handle the key.
     */
    private boolean onButtonLeft() {
        Logp.v(TAG, "ListView -> Focus : " + mListView.isFocused() + ", CategoryView -> Focus : " + mCategoryView.isFocused());
        if (!mListView.isFocused() && !mVodSearchEnable.isFocused()) {
            return false;
        }

        if (mListIdx % NUM_OF_COLUMNS == 0 || mVodSearchEnable.isFocused()) {
            mCategoryView.requestFocus();
        } else  {
            mListIdx--;
            updateMovieItem(mListIdx);
        }
        return true;
    }

    private boolean onButtonRight() {
        Logp.v(TAG, "ListView -> Focus : " + mListView.isFocused() + ", GroupView -> Focus : " + mCategoryView.isFocused());
        if (mListView.isFocused()) {
            // At the last loaded item the key is not consumed. A next page can still arrive
            // through the preload check triggered by earlier moves.
            if (mListIdx + 1 == mVODListAdapter.getItemCount()) {
                return false;
            }
            mListIdx++;
            updateMovieItem(mListIdx);
            checkPreLoadConditionAndFetchNextPage();
        } else if (mCategoryView.isFocused()) {
            Logp.e(TAG, "ListView -> mListIdx : " + mListIdx);
            // Entering the grid from the categories turns the initial -1 into 0, so the first item
            // becomes the cursor.
            if (mListIdx < 0) {
                mListIdx = 0;
            }
            mListView.requestFocus();
        } else {
            return false;
        }

        return true;
    }

    private void checkPreLoadConditionAndFetchNextPage() {
        // Preload the next page when fewer than three rows remain
        if (mVODListAdapter.getItemCount() - mListIdx < NUM_OF_COLUMNS * 3) {
            fetchListByPage(mCurrPage + 1);
        }
    }

    /**
     * Toggles the favourite flag of the item under the grid cursor and writes it to the database
     * as a movie (1) or series (2) entry, then shows a toast for the new state. The grid itself is
     * not reloaded, even inside the favourites category.
     */
    private void onButtonChangeFavorite() {
        if (!mListView.isFocused()) {
            return;
        }

        if (mVODListAdapter.getItemCount() <= 0) {
            return;
        }

        VODInfo vodInfo = mVODListAdapter.getItem(mListIdx);
        if (vodInfo == null) {
            return;
        }

        vodInfo.setFav(!vodInfo.getFav());
        if (mCategoryVod == 1) {
            DbManager.updateVodFavoriteData(vodInfo, 1);
        } else {
            DbManager.updateVodFavoriteData(vodInfo, 2);
            Logp.e(TAG, "Series => " + vodInfo.getIsSeries() + " Array => " + vodInfo.getSeries());
        }

        if (!vodInfo.getFav()) {
            Logp.showToast(mContext, R.string.menu_del_favorite);
        } else {
            Logp.showToast(mContext, R.string.menu_set_favorite);
        }
    }

    /**
     * F1 jumps to the favourites category. The adapter's index for "fav" becomes the category
     * cursor and the grid cursor goes back to 0.
     */
    private void onButtonF1() {
        onButtonFavorite();
    }

    /**
     * Replaces any open options dialog with a new one. The chosen option comes back through
     * selectVodOption.
     */
    private void onButtonMenu() {
        if (mVodOptionDialog != null && mVodOptionDialog.isShowing()) {
            mVodOptionDialog.dismiss();
            mVodOptionDialog = null;
        }

        mVodOptionDialog = new VodOptionDialog(thisActivity);
        mVodOptionDialog.show();
    }

    private void onButtonFavorite() {
        mListIdx = 0;
        mCategoryIdx = mCategoryAdapter.getIndex("fav");
        updateCategoryList(mCategoryIdx);
        VODCategory vodCategory = (VODCategory) mCategoryAdapter.getItem(mCategoryIdx);
        if (vodCategory != null) {
            Logp.i(TAG, "GroupId : " + vodCategory.getId() + ", GroupName : " + vodCategory.getGroupName());
            getVodListWithCategory(vodCategory);
        }
    }

    private void scrollCategoryList(int categoryIdx) {
        try {
            // An offset of half the list height keeps the chosen row near the middle. Before
            // layout the height is 0, so the row is scrolled to the top instead.
            int offset = mCategoryView.getHeight()/2;
            Logp.e(TAG, "************************ offset => " + offset);
            mCategoryLayoutManager.scrollToPositionWithOffset(categoryIdx, offset);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the M3U categories from ChannelManager. If the adapter refuses the list, the page
     * closes. Otherwise it restores the last category saved for this content type (movies and
     * series keep separate ids) and opens it, asking for the PIN first when the category is adult.
     */
    void getM3UCategory(int categoryVod, int messageWhat) {
        String categoryStr = (categoryVod == 1) ? "VOD" : "SERIES";

        if (mProgressBarEx == null) {
            showProgressDialog(thisActivity.getString(R.string.loading_msg) + " " + thisActivity.getString(categoryVod == 1 ? R.string.mm_icon_string_vod : R.string.mm_icon_string_tvseries));
        }

        ArrayList<VODCategory> list = ChannelManager.getVodGroups(categoryVod);
        if (! mCategoryAdapter.setVODCategoryList(list)) {
            Logp.e(TAG, "No Series services ");
            thisActivity.finish();
            return;
        }

        dismissProgressDialog();

        int count = mCategoryAdapter.getItemCount();
        Logp.d(TAG, "STEP_GET_CATEGORY " + categoryStr + " --> Count : " + count);
        if (count > 0) {
            String lastId;
            if (categoryVod == 1) {
                lastId = PortalManager.getInstance(mContext).getLastCategoryId();
            } else {
                lastId = PortalManager.getInstance(mContext).getLastSeriesCategoryId();
            }

            if (!lastId.isEmpty()) {
                mCategoryIdx = mCategoryAdapter.getIndex(lastId);
                Logp.d(TAG, "STEP_GET " + categoryStr + " --> Category Id : " + lastId + ", Last Group : " + mCategoryIdx);
            }

            VODCategory category = (VODCategory) mCategoryAdapter.getItem(mCategoryIdx);
            Logp.d(TAG, "=========== Group Name ================" + category.getGroupName());
            if (category.isAdult()) {
                PinCodeDialog dialog = new PinCodeDialog(thisActivity, 2);
                dialog.setPinMode(0);
                dialog.setPinAction(3);
                dialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                    @Override
                    public void onPincodeInputListener(boolean m_bPasswordCorrect, String pinCode) {
                        Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                        if (m_bPasswordCorrect) {
                            Logp.d(TAG, "YES => Password correct ! ");
                            mCurrPage = 1;
                            getVodListWithCategory(category);
                        }
                    }
                });
                dialog.show();
                mCurrentPinCodeDialog = dialog;
            } else {
                mCurrPage = 1;
                getVodListWithCategory(category);
            }
        }
    }

    private void handleMessage(Message msg) {

        Logp.d(TAG, "Handle message => " + msg.what);

        // Messages that arrive after the activity began finishing are dropped, so late network
        // answers never touch views that are closing.
        if (thisActivity.isFinishing()) {
            Logp.w(TAG, "activity destroyed, message >> " + msg.what);
            return;
        }

        switch (msg.what) {
            // A failed step arrives here with its own message code in obj, and that code appears
            // in the error text. The dialog cannot be cancelled, and its OK button closes the
            // page.
            case -1:    // request failed, obj holds the failed step
                dismissProgressDialog();
                String note = mContext.getString(R.string.note);
                String error = thisActivity.getString(R.string.loading_error_msg, "VOD");
                String errorMsg = mContext.getString(R.string.error_code, (int) msg.obj);
                new AlertDialog.Builder(mContext)
                        .setTitle(note)
                        .setMessage(error + "\n\n" + errorMsg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                thisActivity.finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
                break;
            case 21: {  // movie categories
                    if (mProgressBarEx == null) {
                        showProgressDialog(thisActivity.getString(R.string.loading_msg) + " " + thisActivity.getString(R.string.mm_icon_string_vod));
                    }
                    // Shared by both sources once categories are in place. It restores the last
                    // saved movie category when one is stored and otherwise keeps mCategoryIdx,
                    // asks for the PIN on adult categories, then loads page 1 of that category.
                    Runnable afterRetrieveCategory = () -> {
                        String lastCategoryId = PortalManager.getInstance(mContext).getLastCategoryId();
                        if (!lastCategoryId.isEmpty()) {
                            mCategoryIdx = mCategoryAdapter.getIndex(lastCategoryId);
                            updateCategoryList(mCategoryIdx);
                            Logp.d(TAG, "<STEP_GET_CATEGORIES> --> Category Id : " + lastCategoryId + ", Last Group : " + mCategoryIdx);
                        }
                        VODCategory category = (VODCategory) mCategoryAdapter.getItem(mCategoryIdx);
                        Logp.d(TAG, "=========== Group Name ================" + category.getGroupName());
                        if (category.isAdult()) {
                            PinCodeDialog dialog = new PinCodeDialog(thisActivity, 2);
                            dialog.setPinMode(0);
                            dialog.setPinAction(3);
                            dialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                                @Override
                                public void onPincodeInputListener(boolean m_bPasswordCorrect, String pinCode) {
                                    Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                                    if (m_bPasswordCorrect) {
                                        Logp.d(TAG, "YES => Password correct ! ");
                                        mCurrPage = 1;
                                        getVodListWithCategory(category);
                                    }
                                }
                            });
                            dialog.show();
                            mCurrentPinCodeDialog = dialog;
                        } else {
                            mCurrPage = 1;
                            getVodListWithCategory(category);
                        }
                    };

                    // With an Xtream login the categories come from memory at once. Otherwise they
                    // are fetched from the portal. An empty body leaves the adapter as it was, and
                    // zero categories means nothing is opened. Only a null response map counts as
                    // a failure and goes to the -1 step.
                    if (XtreamService.getInstance().isLoggedIn()) {
                        mCategoryAdapter.setVODCategoryList(ChannelManager.getVodGroups());
                        dismissProgressDialog();
                        afterRetrieveCategory.run();
                    } else {
                        String url = mPortalUrl + NetConfig.getParamString(mContext, msg.what);
                        Logp.e(TAG, url);
                        mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                        new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
                            @Override
                            public void response(Map<String, ?> maps) {
                                if (maps != null) {
                                    String bodyStr = (String) maps.get("BODY");
                                    Logp.e(TAG, bodyStr);
                                    if (bodyStr.length() > 0) {
                                        mCategoryAdapter.setVODCategoryList(bodyStr);
                                    }
                                    dismissProgressDialog();
                                    Logp.d(TAG, "<STEP_GET_CATEGORIES> --> Count : " + mCategoryAdapter.getItemCount());
                                    if (mCategoryAdapter.getItemCount() > 0) {
                                        afterRetrieveCategory.run();
                                    }
                                    return;
                                }
                                Logp.e(TAG, "====== error STEP_GET_CATEGORIES =====");
                                Message failMsg = Message.obtain(mVODHandler, -1);
                                failMsg.obj = 21;
                                mVODHandler.sendMessage(failMsg);
                            }
                        }).execute();
                    }
                }
                break;
            case 24: {  // series categories
                    if (mProgressBarEx == null) {
                        showProgressDialog(thisActivity.getString(R.string.loading_msg) + " " + thisActivity.getString(R.string.mm_icon_string_tvseries));
                    }
                    // Same flow as the movie categories, using the separately stored last series
                    // category id.
                    Runnable afterRetrieveCategory = () -> {
                        String lastSeriesCategoryId = PortalManager.getInstance(mContext).getLastSeriesCategoryId();
                        if (!lastSeriesCategoryId.isEmpty()) {
                            mCategoryIdx = mCategoryAdapter.getIndex(lastSeriesCategoryId);
                            updateCategoryList(mCategoryIdx);
                            Logp.d(TAG, "<STEP_GET_SERIESCATEGORIES> --> Category Id : " + lastSeriesCategoryId + ", Last Group : " + mCategoryIdx);
                        }
                        VODCategory category = (VODCategory) mCategoryAdapter.getItem(mCategoryIdx);
                        Logp.d(TAG, "=========== Group Name ================" + category.getGroupName());
                        if (category.isAdult()) {
                            PinCodeDialog dialog = new PinCodeDialog(thisActivity, 2);
                            dialog.setPinMode(0);
                            dialog.setPinAction(3);
                            dialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                                @Override
                                public void onPincodeInputListener(boolean m_bPasswordCorrect, String pinCode) {
                                    Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                                    if (m_bPasswordCorrect) {
                                        Logp.d(TAG, "YES => Password correct ! ");
                                        mCurrPage = 1;
                                        getVodListWithCategory(category);
                                    }
                                }
                            });
                            dialog.show();
                            mCurrentPinCodeDialog = dialog;
                        } else {
                            mCurrPage = 1;
                            getVodListWithCategory(category);
                        }
                    };

                    if (XtreamService.getInstance().isLoggedIn()) {
                        mCategoryAdapter.setVODCategoryList(ChannelManager.getSeriesGroups());
                        dismissProgressDialog();
                        afterRetrieveCategory.run();
                    } else {
                        String url = mPortalUrl + NetConfig.getParamString(mContext, msg.what);
                        Logp.e(TAG, url);
                        mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                        new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
                            @Override
                            public void response(Map<String, ?> maps) {
                                if (maps != null) {
                                    String bodyStr = (String) maps.get("BODY");
                                    Logp.e(TAG, "bodystr : " + bodyStr);
                                    Logp.e(TAG, "bodystr length : " + bodyStr.length());
                                    // Unlike the movie case, a non-empty body that the adapter
                                    // rejects closes the page at once.
                                    if (bodyStr.length() > 0 && !mCategoryAdapter.setVODCategoryList(bodyStr)) {
                                        Logp.e(TAG, "No Series services ");
                                        dismissProgressDialog();
                                        thisActivity.finish();
                                        return;
                                    }
                                    dismissProgressDialog();
                                    Logp.d(TAG, "<STEP_GET_SERIESCATEGORIES> --> Count : " + mCategoryAdapter.getItemCount());
                                    if (mCategoryAdapter.getItemCount() > 0) {
                                        afterRetrieveCategory.run();
                                    }
                                    return;
                                }
                                Logp.e(TAG, "====== error STEP_GET_SERIESCATEGORIES =====");
                                Message failMsg = Message.obtain(mVODHandler, -1);
                                failMsg.obj = 24;
                                mVODHandler.sendMessage(failMsg);
                            }
                        }).execute();
                    }
                }
                break;
            case MOVIE_STEP_GETLIST: {
                    if (mProgressBarEx == null) {
                        showProgressDialog(null);
                    }
                    showSearchNotFoundItems(false);
                    // The requested page is captured, so mCurrPage changes only once the answer
                    // has been applied.
                    final int tempPage = msg.arg1;
                    // Runs after the list has been updated. It syncs the category cursor to the
                    // playing category, redraws the grid and remembers a non-empty category as the
                    // last one, then records the page, clears the loading flag and ends the
                    // progress display.
                    Runnable afterRetrieveData = () -> {
                        if (mVODListAdapter.getItemCount() > 0) {
                            mCategoryIdx = mCategoryAdapter.getCurrentPlayPosition();
                            updateMovieList(mListIdx);
                            Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
                            PortalManager.getInstance(mContext).setLastCategoryId(mCategoryID);

                        } else {
                            Logp.e(TAG, "MOVIE_STEP_GETLIST ==> NO CONTENTS FOUND : " + mListIdx);
                            Logp.e(TAG, "MOVIE_STEP_GETLIST ==> Count : " + mVODListAdapter.getItemCount());

                            updateMovieList(-1);
                        }
                        showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);

                        mCurrPage = tempPage;
                        mIsNextPageLoading.set(false);
                        dismissProgressDialog();
                    };

                    if (XtreamService.getInstance().isLoggedIn()) {
                        // The Xtream path filters the whole category in memory by the current
                        // filter and search text and replaces the grid with the result, so each
                        // page number maps to the same full list.
                        ArrayList<VODInfo> list = ChannelManager.getVodList(mCategoryVod, mCategoryID);
                        XtreamService.makeVodFilterList(list);
                        mVODListAdapter.replaceList(XtreamService.getFilteredVodList(list, mFilterData, mSearchStr));
                        afterRetrieveData.run();
                        if (mSearchLoading.isShown()) {
                            mSearchLoading.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        mFavorite = (mCategoryID.equalsIgnoreCase("fav") ? 1 : 0);
                        String url;

                        // The two portal query forms differ in that the first sends no letter,
                        // genre, year or search parameters, so those filters take effect only in
                        // the second form.
                        if (ServerManager.isHigherVersion(mContext)) {
                            url = mPortalUrl + "type=vod&action=get_ordered_list&category=" +
                                    mCategoryID + "&fav=" + mFavorite +
                                    "&sortby=" + mFilterData.getSortBy().getId() +
                                    "&hd=0&not_ended=0&p=" + tempPage +
                                    "&JsHttpRequest=1-xml&movie_id=0&season_id=0&episode_id=0";
                        } else {
                            url = mPortalUrl + "type=vod&action=get_ordered_list&category=" +
                                    mCategoryID + "&fav=" + mFavorite +
                                    "&sortby=" + mFilterData.getSortBy().getId() +
                                    "&hd=0&not_ended=0&p=" +
                                    tempPage + "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() +
                                    "&genre=" + mFilterData.getGenre().getId() +
                                    "&years=" + mFilterData.getYear().getId() +
                                    "&search=";
                        }
                        Logp.e(TAG, "URL : " + url);
                        mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                        new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
                            @Override
                            public void response(Map<String, ?> maps) {
                                if (maps != null) {
                                    String bodyStr = (String) maps.get("BODY");
                                    Logp.e(TAG, bodyStr);
                                    // Page 1 replaces the grid and later pages append to it. Every
                                    // returned item without a TMDB id starts its own TMDB movie
                                    // search, whose answer stores the id through
                                    // mTmdbSearchCallback.
                                    boolean isReplace = (tempPage == 1);
                                    ArrayList<VODInfo> vodInfoArrayList = mVODListAdapter.getVODInfoListJson(bodyStr, isReplace);

                                    if ((vodInfoArrayList != null) && (vodInfoArrayList.size() > 0)) {
                                        for (VODInfo info : vodInfoArrayList) {
                                            if (info.getTmdbId().isEmpty()) {
                                                TmdbSearchInfo tmdbSearchInfo = TmdbApiService.getInstance().getSearchKeyWord(mContext,info.getGenre(), info.getName());
                                                Logp.e(TAG, "No TMDB ID found !");
                                                TmdbApiService.getInstance().searchMovie(info, tmdbSearchInfo, mTmdbSearchCallback);
                                            }
                                        }
                                    }
                                }
                                // Runs even when the response map is null, so the loading flag is
                                // cleared after a failed request and paging is not left blocked.
                                afterRetrieveData.run();
                            }
                        }).execute();
                    }
                }
                break;

            case MOVIE_STEP_SEARCH: {
                    if (mProgressBarEx == null) {
                        showProgressDialog(null);
                    }
                    showSearchNotFoundItems(false);
                    Logp.v(TAG, "MOVIE_STEP_SEARCH >>>>>>>>> " + mFilterData.getSortBy().getId());
                    Logp.v(TAG, "Search : " + mSearchStr + ", Category : " + mCategoryID);
                    final int tempPage = msg.arg1;
                    // The search text is captured when the request is made and compared again when
                    // the answer arrives.
                    final String tempSearch = mSearchStr;
                    // The search text is URI-encoded, while the filter ids are appended exactly as
                    // returned by VODFilterData.
                    String url = mPortalUrl + "type=vod&action=get_ordered_list&category=" +
                            mCategoryID + "&sortby=" + mFilterData.getSortBy().getId() + "&fav=" + mFavorite +
                            "&hd=0&not_ended=0&p=" + tempPage +
                            "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() +
                            "&genre=" + mFilterData.getGenre().getId() +
                            "&years=" + mFilterData.getYear().getId() +
                            "&search=" + Uri.encode(mSearchStr);
                    Logp.e(TAG, url);

                    mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                    new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {

                        @Override
                        public void response(Map<String, ?> maps) {
                            if (maps != null) {
                                String bodyStr = (String) maps.get("BODY");
                                Logp.e(TAG, bodyStr);

                                // A null parse result leaves the grid and counter untouched. The
                                // page and loading flag are still reset below.
                                if (mVODListAdapter.getVODInfoListJson(bodyStr, (tempPage == 1 ? true:false)) != null) {

                                    mTvPageIdxMsg.setText(thisActivity.getString(R.string.display_current_vod_index, mListIdx + 1, mVODListAdapter.getTotalCnt()));
                                    if (mSearchLoading.isShown()) {
                                        mSearchLoading.setVisibility(View.INVISIBLE);
                                    }
                                    Logp.e(TAG, "Total count => [" + mListIdx + "/" + mVODListAdapter.getTotalCnt() + "]");

                                    showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0 ? true : false);
                                    updateMovieList(mVODListAdapter.getTotalCnt() > 0 ? mListIdx : -1);
                                }
                            }

                            mCurrPage = tempPage;
                            // The flag must be cleared before the re-fetch below, or
                            // fetchListByPage would discard it as overlapping. If the text changed
                            // while the request ran, page 1 is fetched again with the newer text.
                            mIsNextPageLoading.set(false);
                            dismissProgressDialog();
                            if (!tempSearch.equals(mSearchStr)) {
                                fetchListByPage(1);
                            }
                        }
                    }).execute();
                }
                break;

            // Sends three independent requests for first letters, genres and years and parses each
            // reply into the static lists in VODFilterData. A reply with no response map is
            // skipped without any message. The static flag keeps these requests to a single time
            // per process.
            case MOVIE_STEP_GET_FILTER_OPT: {
                    if (isFilterOptParseFlag) {
                        break;
                    }
                    isFilterOptParseFlag = true;
                    Logp.v(TAG, "MOVIE_STEP_GET_FILTER_OPT");

                    // Get ABC list
                    HttpCallback abcCallBack = new HttpCallback() {
                        @Override
                        public void response(Map<String, ?> maps) {
                            if (maps != null) {
                                String bodyStr = (String) maps.get("BODY");
                                Logp.e(TAG, bodyStr);
                                VODFilterData.FirstLetterFilter.parseJson(bodyStr);
                            }
                        }
                    };
                    String mMovieAbcUrl = mPortalUrl + "type=" + (mCategoryVod == 1 ? "vod" : "series") + "&action=get_abc&JsHttpRequest=1-xml";
                    Logp.e(TAG, mMovieAbcUrl);
                    mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                    new HttpNetAsyc(mContext, mMovieAbcUrl, mHeaderMap, abcCallBack).execute();

                    // Get Genre list
                    HttpCallback genreCallBack = new HttpCallback() {
                        @Override
                        public void response(Map<String, ?> maps) {
                            if (maps != null) {
                                String bodyStr = (String) maps.get("BODY");
                                Logp.e(TAG, bodyStr);
                                VODFilterData.GenreFilter.parseJson(bodyStr);
                            }
                        }
                    };
                    String genreUrl = mPortalUrl + "type=" + (mCategoryVod == 1 ? "vod" : "series") + "&action=get_genres_by_category_alias&cat_alias=*&JsHttpRequest=1-xml";
                    Logp.e(TAG, genreUrl);
                    mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                    new HttpNetAsyc(mContext, genreUrl, mHeaderMap, genreCallBack).execute();

                    // Get year list
                    HttpCallback yearCallBack = new HttpCallback() {
                        @Override
                        public void response(Map<String, ?> maps) {
                            if (maps != null) {
                                String bodyStr = (String) maps.get("BODY");
                                Logp.e(TAG, bodyStr);
                                VODFilterData.YearFilter.parseJson(bodyStr);
                            }
                        }
                    };
                    // Only the year list is tied to a category, through mCategoryID as it stands
                    // when this step runs.
                    String yearUrl = mPortalUrl + "type=" + (mCategoryVod == 1 ? "vod" : "series")
                            + "&action=get_years&category="+mCategoryID+"&JsHttpRequest=1-xml";
                    Logp.e(TAG, yearUrl);
                    mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                    new HttpNetAsyc(mContext, yearUrl, mHeaderMap, yearCallBack).execute();
                }
                break;
            case SERIES_STEP_GET_LIST: {
                    if (mProgressBarEx == null) {
                        showProgressDialog(null);
                    }
                    showSearchNotFoundItems(false);
                    final int tempPage = msg.arg1;
                    // Unlike the movie step, this completion always redraws and always saves the
                    // category as the last series category, even when the list is empty, and it
                    // does not show the no-result message.
                    Runnable afterRetrieveData = () -> {
                        mCategoryIdx = mCategoryAdapter.getCurrentPlayPosition();
                        updateMovieList(mListIdx);
                        PortalManager.getInstance(mContext).setLastSeriesCategoryId(mCategoryID);

                        mCurrPage = tempPage;
                        mIsNextPageLoading.set(false);
                        dismissProgressDialog();
                    };
                    
                    if (XtreamService.getInstance().isLoggedIn()) {
                        ArrayList<VODInfo> list = ChannelManager.getVodList(mCategoryVod, mCategoryID);
                        XtreamService.makeVodFilterList(list);
                        mVODListAdapter.replaceList(XtreamService.getFilteredVodList(list, mFilterData, mSearchStr));
                        afterRetrieveData.run();
                        if (mSearchLoading.isShown()) {
                            mSearchLoading.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        String url;
                        if (mCategoryName.equalsIgnoreCase("All")) {
                            url = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&row=0&category=" +
                                    mCategoryID + "&fav=" + mFavorite +
                                    "&sortby=" + mFilterData.getSortBy().getId() + "&hd=0&not_ended=0&p=" +
                                    tempPage + "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() +
                                    "&genre=" + mFilterData.getGenre().getId() +
                                    "&years=" + mFilterData.getYear().getId() + "&search=";
                        } else {
                            url = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0" +
                                    "&row=0&category=" +
                                    mCategoryID + "&fav=" + mFavorite +
                                    "&sortby=" + mFilterData.getSortBy().getId() +
                                    "&hd=0&not_ended=0&p=" +
                                    tempPage + "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId() +
                                    "&genre=" + mFilterData.getGenre().getId() +
                                    "&years=" + mFilterData.getYear().getId() + "&search=";
                        }
                        Logp.e(TAG, "URL : " + url);
                        mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                        // Page 1 replaces the grid and later pages append. Items without a TMDB id
                        // each start a TMDB series search, and the completion runs whether or not
                        // the request succeeded.
                        new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
                            @Override
                            public void response(Map<String, ?> maps) {
                                if (maps != null) {
                                    String bodyStr = (String) maps.get("BODY");
                                    Logp.e(TAG, bodyStr);
                                    boolean isReplace = (tempPage == 1);
                                    ArrayList<VODInfo> vodInfoArrayList = mVODListAdapter.getVODInfoListJson(bodyStr, isReplace);

                                    if ((vodInfoArrayList != null) && (vodInfoArrayList.size() > 0)) {
                                        for (VODInfo info : vodInfoArrayList) {
                                            if (info.getTmdbId().isEmpty()) {
                                                TmdbSearchInfo tmdbSearchInfo = TmdbApiService.getInstance().getSearchKeyWord(mContext,info.getGenre(), info.getName());
                                                Logp.e(TAG, "No TMDB ID found !");
                                                TmdbApiService.getInstance().searchSeries(info, tmdbSearchInfo, mTmdbSearchCallback);
                                            }
                                        }
                                    }
                                }
                                afterRetrieveData.run();
                            }
                        }).execute();
                    }
                }
                break;

        case SERIES_STEP_SEARCH: {
                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }
                showSearchNotFoundItems(false);
                Logp.v(TAG, "SERIES_STEP_SEARCH >>>>>>>>> " + mFilterData.getSortBy().getId());
                Logp.v(TAG, "Search : " + mSearchStr + ", Category : " + mCategoryID);

                final int tempPage = msg.arg1;
                final String tempSearch = mSearchStr;
                String url;
                // Both query forms send category=*, so a series search covers all categories
                // whatever is selected. The search text is URI-encoded.
                if (mCategoryName.equalsIgnoreCase("All")) {
                    url = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0" +
                            "&category=*&fav=" + mFavorite + "&sortby=" + mFilterData.getSortBy().getId() +
                            "&hd=0&not_ended=0&p=" + tempPage + "&JsHttpRequest=1-xml&abc=" + mFilterData.getFirstLetter().getId()
                            + "&genre=" + mFilterData.getGenre().getId() + "&years=" + mFilterData.getYear().getId() + "&search=" + Uri.encode(mSearchStr);

                } else {
                    url = mPortalUrl + "type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0" +
                            "&row=0&category=*&fav=" + mFavorite +
                            "&sortby=" + mFilterData.getSortBy().getId() +
                            "&hd=0&not_ended=0&p=" + tempPage + "&JsHttpRequest=1-xml&abc=" +
                            mFilterData.getFirstLetter().getId() +
                            "&genre=" + mFilterData.getGenre().getId() + "&years=" + mFilterData.getYear().getId() +
                            "&search=" + Uri.encode(mSearchStr);
                }
                Logp.e(TAG, url);

                mHeaderMap = ((StalkerApplication) thisActivity.getApplicationContext()).getHeaderMap();
                new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
                    @Override
                    public void response(Map<String, ?> maps) {
                        if (maps != null) {
                            String bodyStr = (String) maps.get("BODY");
                            Logp.e(TAG, bodyStr);

                            if (mVODListAdapter.getVODInfoListJson(bodyStr, (tempPage == 1 ? true:false)) != null) {

                                mTvPageIdxMsg.setText(thisActivity.getString(R.string.display_current_vod_index, mListIdx + 1, mVODListAdapter.getTotalCnt()));
                                if (mSearchLoading.isShown()) {
                                    mSearchLoading.setVisibility(View.INVISIBLE);
                                }
                                Logp.e(TAG, "Total count => [" + mListIdx + "/" + mVODListAdapter.getTotalCnt() + "]");

                                showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0 ? true : false);
                                updateMovieList(mVODListAdapter.getTotalCnt() > 0 ? mListIdx : -1);
                            }
                        }

                        // As in the movie search, the loading flag is cleared before a re-fetch of
                        // page 1 is started because the search text changed during the request.
                        mCurrPage = tempPage;
                        mIsNextPageLoading.set(false);
                        dismissProgressDialog();
                        if (!tempSearch.equals(mSearchStr)) {
                            fetchListByPage(1);
                        }
                    }
                }).execute();
            }
            break;

            // Categories are read synchronously from ChannelManager, and the content type comes
            // from arg1.
            case M3U_STEP_GET_VOD_CATEGORIES:
                getM3UCategory(msg.arg1, msg.what);
                break;

            case M3U_STEP_GET_VOD_LIST: {
                // This step finishes synchronously, so the loading flag is cleared at once. Series
                // (arg1 other than 1) stop here with nothing loaded.
                mIsNextPageLoading.set(false);
                if (msg.arg1 != 1) {
                    break;
                }

                if (mProgressBarEx == null) {
                    showProgressDialog(null);
                }
                showSearchNotFoundItems(false);
                mFavorite = (mCategoryID.equalsIgnoreCase("fav") ? 1 : 0);
                ArrayList<VODInfo> list = ChannelManager.getVodList(msg.arg1, mCategoryID);
                ArrayList<VODInfo> pageList = new ArrayList<>();
                int totalCount = 0;
                if (list != null) {
                    totalCount = list.size();
                    for (int i = 0; i < M3U_VOD_PER_PAGE; i++) {
                        // Copies one page out of the full list. With 30 items and mCurrPage at 3,
                        // positions 28 and 29 are copied and 30 to 41 are skipped, leaving a page
                        // of 2.
                        int position = i + M3U_VOD_PER_PAGE * (mCurrPage - 1);
                        if (position < totalCount) {
                            pageList.add(list.get(position));
                        }
                    }
                }

                dismissProgressDialog();

                // Passes the full count and page size so the adapter can work out the page count,
                // replacing its contents only on page 1.
                mVODListAdapter.setVODInfoList(pageList, totalCount, M3U_VOD_PER_PAGE, mCurrPage == 1);
                if (mVODListAdapter.getItemCount() > 0) {
                    mCategoryIdx = mCategoryAdapter.getCurrentPlayPosition();
                    updateMovieList(mListIdx);
                    Logp.e(TAG, "setLastCategoryId  >>>>>>> " + mPortalUrl + mCategoryID);
                    PortalManager.getInstance(mContext).setLastCategoryId(msg.arg1, mCategoryID);
                } else {
                    updateMovieList(-1);
                    showSearchNotFoundItems(mVODListAdapter.getTotalCnt() == 0);
                }
            }
            break;

            case M3U_STEP_SEARCH_VOD: {
                mIsNextPageLoading.set(false);
                if (msg.arg1 != 1) {
                    break;
                }
                showSearchNotFoundItems(false);
                mFavorite = (mCategoryID.equalsIgnoreCase("fav") ? 1 : 0);

                // The same text, ignoring case, reuses the cached result and only slices the
                // requested page. Any other text cancels the running task, records the text as the
                // last one searched, and starts a new GetM3UVodAsync whose answer replaces the
                // cache before it is sliced.
                if (mSearchStr.equalsIgnoreCase(mPrevSearchStr)) {
                    int totalCount = mSearchResult.size();
                    ArrayList<VODInfo> pageList = new ArrayList<>();
                    for (int i = 0; i < M3U_VOD_PER_PAGE; i++) {
                        int position = i + M3U_VOD_PER_PAGE * (mCurrPage - 1);
                        if (position < totalCount) {
                            pageList.add(mSearchResult.get(position));
                        }
                    }

                    mVODListAdapter.setVODInfoList(pageList, totalCount, M3U_VOD_PER_PAGE, mCurrPage == 1);
                    if (mVODListAdapter.getItemCount() > 0) {
                        mCategoryIdx = mCategoryAdapter.getCurrentPlayPosition();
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
                    if (mGetVodAsync != null) {
                        mGetVodAsync.cancel(true);
                        mGetVodAsync = null;
                    }
                    // Recorded before the task starts, so a follow-up page request with the same
                    // text reads mSearchResult, which is still the previous result until this
                    // task's callback stores its own.
                    mPrevSearchStr = mSearchStr;
                    mGetVodAsync = new GetM3UVodAsync(mCategoryID, mSearchStr, new GetM3UVodAsync.Callback() {
                        @Override
                        public void response(ArrayList<VODInfo> vodList) {
                            Logp.d("FILTER_TASK", "response start : " + this);
                            mSearchResult = vodList;
                            int totalCount = vodList.size();
                            ArrayList<VODInfo> pageList = new ArrayList<>();
                            for (int i = 0; i < M3U_VOD_PER_PAGE; i++) {
                                // The slice uses mCurrPage as it stands when the answer arrives,
                                // not when the search started.
                                int position = i + M3U_VOD_PER_PAGE * (mCurrPage - 1);
                                if (position < totalCount) {
                                    pageList.add(vodList.get(position));
                                }
                            }
                            mVODListAdapter.setVODInfoList(pageList, totalCount, M3U_VOD_PER_PAGE, mCurrPage == 1);
                            if (mVODListAdapter.getItemCount() > 0) {
                                mCategoryIdx = mCategoryAdapter.getCurrentPlayPosition();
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
                    }).execute();
                }

            }
            break;

            case TMDB_STEP_REQ_CONFIG: {
                // Builds a Retrofit client for the TMDB base URL with Gson conversion and queues
                // the configuration request asynchronously.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(TmdbApiService.BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                TmdbConfig config = retrofit.create(TmdbConfig.class);

                Logp.d(TAG, "Request Config to https://api.themoviedb.org");

                Call<TmdbConfigResult> call = config.reqConfig("YOUR_TMDB_API_KEY");

                call.enqueue(new retrofit2.Callback<TmdbConfigResult>() {
                    @Override
                    public void onResponse(Call<TmdbConfigResult> call, Response<TmdbConfigResult> response) {

                        Logp.d(TAG, "[TmdbConfig] onResponse: " + response.code());
                        // Only an HTTP 200 with an image section is read. The base URL is logged,
                        // and a failure only logs its message.
                        if (response.code() == 200){
                            TmdbConfigResult result     = response.body();
                            if ((result != null) && (result.getImages() != null)) {

                                Images images           = result.getImages();
                                String base_url         = images.getBaseUrl();
                                Logp.e(TAG, "base url => " + base_url);

                                List<String> backdropSizes   = images.getBackdropSizes();
                                for (int i = 0; i < backdropSizes.size(); i ++) {
                                }

                                List<String> logoSizes   = images.getLogoSizes();
                                for (int i = 0; i < logoSizes.size(); i ++) {
                                }

                                List<String> posterSizes   = images.getPosterSizes();
                                for (int i = 0; i < posterSizes.size(); i ++) {
                                }

                                List<String> profileSizes   = images.getProfileSizes();
                                for (int i = 0; i < profileSizes.size(); i ++) {
                                }

                                List<String> stillSizes   = images.getStillSizes();
                                for (int i = 0; i < stillSizes.size(); i ++) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TmdbConfigResult> call, Throwable t) {
                        Logp.e(TAG, "[TmdbConfig] onFailure: " + t.getMessage());
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fallback background used when TMDB gives no backdrop. It shows the poster link of the item
     * under the grid cursor, and does nothing under mRestrictGui, with no item, or with an empty
     * link.
     */
    private void displayBackgroundDefault() {

        if (!mRestrictGui) {
            VODInfo vodInfo = mVODListAdapter.getItem(mListIdx);
            if (vodInfo == null) {
                return;
            }
            String posterUrl = vodInfo.getPosterlink();
            if (posterUrl != null && !posterUrl.isEmpty()) {
                mPicassoBackgroundManager.updateBackgroundWithDelay(posterUrl);
            }
        }
    }

    public VODFilterData getFilterData() {
        return mFilterData;
    }

    /**
     * Applies a filter picked elsewhere. Null or an unchanged filter is ignored. Filter mode is on
     * exactly when the new filter differs from the default, the buttons are relabelled, and page 1
     * is requested, which fetchListByPage drops while another load is in flight.
     */
    public void setFilterData(VODFilterData filterData) {
        if (filterData == null) {
            return;
        }

        if (!mFilterData.equals(filterData)) {
            isFilterMode = !filterData.equals(VODFilterData.DEFAULT);
            mFilterData = filterData;
            showFilterButtonLabel();
            fetchListByPage(1);
        }
    }

    /**
     * Each button shows its fixed label followed by the title of the current choice.
     */
    private void showFilterButtonLabel() {
        mFilterFirstLetterBtn.setText(thisActivity.getString(R.string.vod_filter_first_letter) + ": " + mFilterData.getFirstLetter().getTitle());
        mFilterGenreBtn.setText(thisActivity.getString(R.string.vod_filter_genre) + ": " + mFilterData.getGenre().getTitle());
        mFilterYearBtn.setText(thisActivity.getString(R.string.vod_filter_year) + ": " + mFilterData.getYear().getTitle());
        mFilterSortByBtn.setText(thisActivity.getString(R.string.vod_filter_sort_by) + ": " + mFilterData.getSortBy().getTitle());
    }

    /**
     * In the favourites category the list is reloaded from the database. Anywhere else, only the
     * in-memory flag of the item under the cursor is flipped. Unless mRestrictGui is set, the
     * background is refreshed as well.
     */
    public void refreshFavorite() {
        if (isFavoriteCategory(mCategoryID)) {
            showVodFavoriteList(DbManager.getVodFavoriteList(mCategoryVod));
        } else {
            VODInfo info = mVODListAdapter.getItem(mListIdx);
            if (info != null) {
                info.setFav(!info.getFav());
            }
        }
        if (!mRestrictGui) {
            if (mPicassoBackgroundManager != null) {
                mPicassoBackgroundManager.updateBackgroundWithDelay();
            }
        }
    }

    /**
     * Redraws every bound cell from the adapter's current data without fetching anything.
     */
    public void refreshVodList() {
        mVODListAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first. OK deletes the stored history for this content type, empties
     * the grid, which also shows the no-result message, and moves focus to the categories; Cancel
     * has no action.
     */
    public void clearVodHistory() {
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.vod_clear_history);

        dialog.addNoHighlightButton(R.string.ok, () -> {
            DbManager.clearVodHistoryData(mCategoryVod);
            showVodHistoryList(new ArrayList<>());

            mCategoryView.requestFocus();
        }, false);

        dialog.addNoHighlightButton(R.string.cancel, null, true);
        dialog.show();
    }

    /**
     * Skipped while the activity is already finishing. OK closes this page and starts the live
     * screen, and cancel only closes the dialog.
     */
    private void showExitActivity() {
        if (thisActivity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(thisActivity);
        dialog.setDialogSetting(257, true, R.drawable.popup_icon_exit);
        dialog.setTitle(R.string.exit);
        dialog.setContent(R.string.return_msg);
        dialog.setLeftButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                thisActivity.finish();
                Logp.e(TAG,"=============================");
                ServerManager.startLive(thisActivity);
            }
        });
        dialog.setRightButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    /**
     * Layout inflated for this page; every view looked up in initViews must exist in it.
     */
    @Override
    public int getLayoutViewId(TvBaseActivity activity) {
        return R.layout.page_vod;
    }

    private void dismissProgressDialog() {
    }

    private void showProgressDialog(String msg) {
    }
}
