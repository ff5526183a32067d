/*
 * Shows the Leanback details screen for one portal VOD item, either a movie or a series, and fills
 * it in with data from the TMDB web API. onCreate loads bundled JSON defaults in initValues. It
 * then builds the overview, Cast and Media rows in initViews from portal fields plus those
 * defaults, and posts a search message to mTmdbHandler. When a search result matches, foundTmdbId
 * picks its id and queues the detail, image, credit and trailer messages; each of their Retrofit
 * callbacks replaces its row, the overview item or the trailer key, and a series detail response
 * also starts per-season requests. Fields such as mTmdbID, mTmdbLanguage, cntRetrySearch, isFound,
 * receiveTimeout and isDestroyed carry state between these steps, and the click handler reads them
 * to decide what Watch, Trailer, Favorite and the player dialog do.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.VideoDetailsActivity;
import com.android.siptv.stalker_iptv.cards.presenters.CardPresenterSelector;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.LanguageInfo;
import com.android.siptv.stalker_iptv.define.PlayerSetting;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.model.CardListRow;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.tmdb.TmdbApiService;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieCredit;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieCreditResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieDetail;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieImage;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieImageResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieSearch;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieSearchResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieTrailer;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieTrailerResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesCredit;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesCreditResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesDetail;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesImage;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesImageResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSearch;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSearchResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSeasonDetail;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSeasonDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesTrailer;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesTrailerResult;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.LanguageUtil;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.SeriesManager;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.TmdbUtils;
import com.android.siptv.stalker_iptv.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers itself as both the click listener and the selected listener for the rows (see
 * setupEventListeners). So onItemClicked and onItemSelected receive events from the overview
 * actions as well as from the Cast and Media cards.
 */
public class VideoDetailsFragment extends DetailsSupportFragment implements OnItemViewClickedListener,
        OnItemViewSelectedListener {

    private static final String TAG = "VideoDetailsFragment";

    /**
     * Message codes that mTmdbHandler handles for movies. queryTmdbExtraMessage counts upward from
     * MSG_MOVIE_DETAIL to MSG_MOVIE_TRAILER and sends each value, so these four must stay
     * contiguous, and any new code placed inside that range would be sent too.
     */
    public static final int MSG_MOVIE_SEARCH = 1;
    public static final int MSG_MOVIE_DETAIL = 2;
    public static final int MSG_MOVIE_IMAGE = 3;
    public static final int MSG_MOVIE_CREDIT = 4;
    public static final int MSG_MOVIE_TRAILER = 5;

    /**
     * Series message codes, kept apart from the movie range. queryTmdbExtraMessage counts from
     * MSG_SERIES_DETAIL to MSG_SERIES_TRAILER, 102 to 105, so MSG_SERIES_SEASON_DETAIL at 106 is
     * not in that burst; the series detail callback sends it once the season count is known.
     */
    public static final int MSG_SERIES_SEARCH = 101;
    public static final int MSG_SERIES_DETAIL = 102;
    public static final int MSG_SERIES_IMAGE = 103;
    public static final int MSG_SERIES_CREDIT = 104;
    public static final int MSG_SERIES_TRAILER = 105;
    public static final int MSG_SERIES_SEASON_DETAIL = 106;
    public static final int MSG_SERIES_EPISODE_DETAIL = 107;

    /**
     * Ids given to the four overview-row actions in initViews. onItemClicked switches on
     * Action.getId(), so each id must match one case there.
     */
    private static final int ACTION_WATCH = 1;
    private static final int ACTION_TRAILER = 2;
    private static final int ACTION_FAVORITE = 3;
    private static final int ACTION_CHANGE_PLAYER = 4;

    /**
     * Header ids for the Cast and Media rows, not adapter positions. setCast and setMedia remove
     * their row and re-add it at the end, so the position of each row in mRowsAdapter can change.
     */
    private static final int ROW_IDX_CAST = 0;
    private static final int ROW_IDX_MEDIA = 1;

    /**
     * Holds at most one progress dialog; showProgressDialog dismisses any earlier one before
     * replacing it.
     */
    private ProgressBarEx mProgressBarEx;

    /**
     * Portal item taken from the arguments; onCreate throws when it is missing. Its name is both
     * the text shown in the overview and the database key for per-title player settings.
     */
    private VODInfo mVodInfo;

    private Action mActionWatch;
    private Action mActionTrailer;
    private Action mActionFavorite;
    private Action mActionChangePlayer;

    /**
     * Current Cast and Media rows. setCast and setMedia call remove() with the row held here
     * before storing the new one, so these fields must point at the rows that are actually in
     * mRowsAdapter.
     */
    private CardListRow mCast;
    private CardListRow mMedia;
    /**
     * Presenter for the overview row; onCreate subclasses it so that each new row view holder gets
     * two background colors.
     */
    private CustomFullWidthDetailsOverviewRowPresenter mFwdorPresenter;

    /**
     * Detail objects bound to the overview row. Until a response arrives they are the same
     * instances as mInitMovieDetail or mInitSeriesDetail; the detail callbacks replace them with
     * the response body.
     */
    private TmdbMovieDetailResult mMovieDetail;
    private TmdbSeriesDetailResult mSeriesDetail;

    /**
     * Holds the rows in the order overview, Cast, Media as built by initViews, so the overview row
     * starts at index 0, which onItemSelected relies on.
     */
    private ArrayObjectAdapter mRowsAdapter;

    private PicassoBackgroundManager mPicassoBackgroundManager;

    /**
     * 1 selects movie handling and 2 selects series handling. Some checks test for 2 and treat
     * every other value as a movie, while initValues loads defaults only for 1 or 2.
     */
    private int mVodType;
    private String mCategoryID;
    private String mCategoryName;
    /**
     * Query sent to the TMDB search; result titles are matched against it by substring.
     */
    private String mTmdbName;
    /**
     * Locale string in the form language-country. The search callbacks read its first two
     * characters as the language code, so it needs at least two characters; the retry path and
     * foundTmdbId overwrite it.
     */
    private String mTmdbLanguage;
    /**
     * -1 until readPlayerSetting runs; after that it holds the stored or global setting, or 0, 1
     * or 3 when chosen in the player dialog. onWatchClick passes it to ServerManager.startVod.
     */
    private int mCurPlayerType = -1;
    /**
     * Key of the first trailer result. It stays empty until a trailer response brings a non-empty
     * list, and the Trailer action opens it only when it is non-empty.
     */
    private String mTrailerYoutubeLink = "";

    /**
     * Bound to the looper of the thread that constructs the fragment; in this class it is used
     * only to post the season receive timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 means no TMDB id. onCreate sets it from the portal item's id string, and foundTmdbId
     * replaces it when a search result matches.
     */
    private int mTmdbID = -1;
    /**
     * Set by foundTmdbId. After their result loop, the search callbacks check it to decide whether
     * to retry.
     */
    private boolean isFound = false;
    /**
     * Set in onDestroyView and cleared in onResume. Handler messages, network callbacks and the
     * timeout runnable return early while it is true, so late responses do not touch a torn-down
     * view.
     */
    private boolean isDestroyed = false;
    /**
     * Search stage, set to 1 by initValues. A miss at stage 1 switches the language to en-US and
     * moves to 2. Stage 2 also accepts results in another original language, and a miss there
     * moves to 3. A miss at 3 falls back to the existing mTmdbID if it is positive.
     */
    private int cntRetrySearch = 0;

    /**
     * Last poster bitmap that Glide delivered to showBackgroundPoster.
     */
    private Bitmap mVodImage = null;
    private DetailsOverviewRow mDetailsOverview = null;
    private CardListRow mDummy = null;
    /**
     * Tag substrings that haveKeyword tests against; initValues fills the list.
     */
    private ArrayList<String> mLanguageList = new ArrayList<>();

    /**
     * Poster size in dp; showBackgroundPoster converts both values to pixels for the Glide
     * override.
     */
    private static final int DETAIL_THUMB_WIDTH = 274;
    private static final int DETAIL_THUMB_HEIGHT = 410;

    // For Movie Detail
    private TmdbMovieDetailResult mInitMovieDetail;
    /**
     * Defaults parsed from bundled JSON in initValues. The live lists below start as these
     * defaults, so the rows have content before TMDB answers, and the callbacks fall back to them
     * when a response list is empty.
     */
    private TmdbMovieImageResult mInitMovieImage;
    private TmdbMovieCreditResult mInitMovieCredit;
    private List<TmdbMovieCreditResult.Cast> mMovieCast;
    private List<TmdbMovieImageResult.Backdrop> mMovieBackdrop;
    private List<TmdbMovieTrailerResult.Result> mMovieTrailer;

    // For Series Detail
    private TmdbSeriesDetailResult mInitSeriesDetail;
    /**
     * Series counterparts of the movie defaults, loaded only when mVodType is 2.
     */
    private TmdbSeriesImageResult mInitSeriesImage;
    private TmdbSeriesCreditResult mInitSeriesCredit;
    private List<TmdbSeriesCreditResult.Cast> mSeriesCast;
    private List<TmdbSeriesImageResult.Backdrop> mSeriesBackdrop;
    private List<TmdbSeriesTrailerResult.Result> mSeriesTrailer;

    /**
     * Milliseconds after the season requests start before receiveTimeout is set. After that, Watch
     * opens the episode chooser even if not every season has answered.
     */
    private static final int SERIES_INFO_RECEIVE_TIME = 5000;

    /**
     * Reads the arguments, parses the TMDB id, builds the presenters and rows, then starts the
     * TMDB search. initValues must run before initViews, because initViews reads the default
     * detail, cast and backdrop lists that initValues loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave every field at its default, and the null check below then
        // throws.
        Bundle args = getArguments();
        if (args != null) {
            mVodType = args.getInt("VODType");
            mCategoryID = args.getString("CategoryID");
            mCategoryName = args.getString("CategoryName");
            mTmdbName = args.getString("TmdbName");
            mTmdbLanguage = args.getString("TmdbLanguage");
            mVodInfo = (VODInfo) args.getSerializable("VODInfo");
        }

        if (mVodInfo == null) {
            throw new IllegalArgumentException("VODInfo shouldn't be null !!!");
        }

        // A portal id that is not a number, such as "abc", leaves mTmdbID at -1, and an empty
        // string skips parsing. The search still runs afterwards and may replace the id.
        if (!mVodInfo.getTmdbId().isEmpty()) {
            try {
                mTmdbID = Integer.parseInt(mVodInfo.getTmdbId());
            } catch (Exception e) {
                e.printStackTrace();
                mTmdbID = -1;
            }
        }

        Logp.w(TAG, "Name: " + mVodInfo.getName());
        Logp.w(TAG, "TmdbNamee: " + mTmdbName);
        Logp.w(TAG, "TmdbLanguage: " + mTmdbLanguage);
        Logp.w(TAG, "TmdbID: " + mTmdbID);

        setupEventListeners();

        // The anonymous subclass sets the colors of the action bar background and the details
        // frame, taken from resources, each time a row view holder is created.
        mFwdorPresenter = new CustomFullWidthDetailsOverviewRowPresenter(
                new DetailsDescriptionPresenter(getActivity(), mVodType)) {

            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);
                holder.view.findViewById(R.id.details_overview_actions_background)
                        .setBackgroundColor(requireActivity().getResources().getColor(R.color.detail_view_actionbar_background));
                holder.view.findViewById(R.id.details_frame)
                        .setBackgroundColor(getResources().getColor(R.color.detail_view_background));
                return holder;
            }

        };

        // Background manager with default drawables; setDetail, onResume and the movie search
        // fallback ask it to update.
        mPicassoBackgroundManager = new PicassoBackgroundManager(requireActivity(), R.drawable.default_background, R.drawable.episode_default);

        initValues();

        initViews();

        // Posting instead of calling directly means the search runs on the handler after onCreate
        // returns. Type 2 starts a series search and every other type a movie search.
        if (mVodType == 2) {
            mTmdbHandler.sendEmptyMessage(MSG_SERIES_SEARCH);
        } else {
            mTmdbHandler.sendEmptyMessage(MSG_MOVIE_SEARCH);
        }
    }

    /**
     * Asks the background manager to update again, and clears isDestroyed so that callbacks
     * arriving after the view is recreated are handled again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logp.msg(TAG);
        if (mPicassoBackgroundManager != null) {
            mPicassoBackgroundManager.updateBackgroundWithDelay();
        }
        isDestroyed = false;
    }

    /**
     * Dismisses any progress dialog, including the one onWatchClick leaves showing when it hands
     * off to getMoviePlayUrl.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    /**
     * Sets the flag so that pending handler messages and Retrofit callbacks return without
     * touching views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logp.msg(TAG);

        isDestroyed = true;
    }

    /**
     * Queues the follow-up requests that use the current mTmdbID and mTmdbLanguage: detail, image,
     * credit and trailer, as 102 to 105 for a series or 2 to 5 for a movie. Each message later
     * builds its own asynchronous call, so the responses can arrive in any order. Callers catch
     * the InterruptedException that the sleep can throw.
     */
    private void queryTmdbExtraMessage() throws InterruptedException {
        if (mVodType == 2) {
            for (int nMsg = MSG_SERIES_DETAIL; nMsg <= MSG_SERIES_TRAILER; nMsg++) {
                // Series messages are sent 10 ms apart, so the four sends hold the calling thread
                // for about 40 ms; the movie loop sends without a pause.
                Thread.sleep(10);
                mTmdbHandler.sendEmptyMessage(nMsg);
            }
        } else {
            for (int nMsg = MSG_MOVIE_DETAIL; nMsg <= MSG_MOVIE_TRAILER; nMsg++) {
                mTmdbHandler.sendEmptyMessage(nMsg);
            }
        }
    }

    /**
     * Returns the poster path of the current detail object for the active type, or an empty string
     * when that path is null.
     */
    private String getPosterPath() {
        String poster = "";
        if (mVodType == 2) {
            if (mSeriesDetail.getPosterPath() == null) {
                return poster;
            }
            poster = mSeriesDetail.getPosterPath();
        } else {
            if (mMovieDetail.getPosterPath() == null) {
                return poster;
            }
            poster = mMovieDetail.getPosterPath();
        }
        return poster;
    }

    /**
     * Loads url as a bitmap scaled to the detail thumb size and hands it to the overview row.
     * initViews calls it with the portal poster, and setDetail calls it with a TMDB backdrop when
     * the portal has no poster.
     */
    private void showBackgroundPoster(String url) {
        Logp.d(TAG, "Poster Path ===> " + url);
        // The literal text "null" counts as a missing URL, so a portal field holding that word
        // does not start a load.
        if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) {
            return;
        }
        // submit() loads into a future rather than into a view, so the result reaches the screen
        // only through the listener below.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.vod_no_movie)
                .error(R.drawable.vod_no_movie)
                .centerCrop()
                .apply(new RequestOptions().override(
                        Utils.convertDpToPixel(requireActivity().getApplicationContext(), DETAIL_THUMB_WIDTH),
                        Utils.convertDpToPixel(requireActivity().getApplicationContext(), DETAIL_THUMB_HEIGHT)))
                .listener(new RequestListener<Bitmap>() {
                    // Returning false leaves failure handling to Glide; the overview row keeps
                    // whatever image it already had.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Logp.e(TAG, "Load fail ");
                        return false;
                    }

                    // Stores the bitmap and, if the overview row exists, sets it there. Returning
                    // true tells Glide that the listener has handled the resource.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Logp.d(TAG, "Set bitmap ");
                        mVodImage = resource;
                        if (mDetailsOverview != null) {
                            mDetailsOverview.setImageBitmap(requireContext(), mVodImage);
                        }
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Points both row listeners at this fragment.
     */
    private void setupEventListeners() {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    /**
     * Dispatches overview actions by their id and cast cards by their class. The row index is
     * computed only for logging.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                              Object item,
                              RowPresenter.ViewHolder rowViewHolder,
                              Row row) {
        int rowIdx = mRowsAdapter.indexOf(row);
        Logp.w(TAG, "Row Index ===> " + rowIdx);
        Logp.w(TAG, "Item ===> " + item.toString());
        if (item instanceof Action) {
            switch ((int) ((Action) item).getId()) {
                case ACTION_WATCH:
                    if (mVodType == 1) {
                        onWatchClick();
                    } else {
                        // With no TMDB id, the episode chooser opens at once without waiting for
                        // season data; the season checks that follow still run.
                        if (mTmdbID < 0) {
                            Logp.e(TAG, "No TMDB ID !! ");
                            onChooseEpisode();
                        }
                        // Gates the chooser on season data. When the detail response gave a season
                        // count or season responses have arrived, the chooser opens once the
                        // received count equals that count or the 5 s timeout has passed;
                        // otherwise a toast asks the user to wait. Example: TMDB reports 3 seasons
                        // and 2 have arrived, so the toast shows until the third arrives or
                        // receiveTimeout becomes true. With neither count known, only the timeout
                        // opens it.
                        if (SeriesManager.getTmdbSeasonNum() > 0 || SeriesManager.getTmdbSeasonListSize() > 0) {
                            if (SeriesManager.getTmdbSeasonListSize() == SeriesManager.getTmdbSeasonNum() || receiveTimeout) {
                                Logp.e(TAG, "Tmdb Receive Timeout 1 >> " + receiveTimeout);
                                onChooseEpisode();
                            } else {
                                Logp.showToast(requireContext(), requireContext().getString(R.string.warn_receive_movie_info));
                                Logp.w(TAG, "Tmdb list size >> " + SeriesManager.getTmdbSeasonListSize());
                                Logp.e(TAG, "Tmdb Season num >> " + SeriesManager.getTmdbSeasonNum());
                            }
                        } else if (receiveTimeout) {
                            Logp.e(TAG, "Tmdb Receive Timeout 2 >> " + receiveTimeout);
                            onChooseEpisode();
                        }
                    }
                    break;

                case ACTION_FAVORITE:
                    if (mVodType == 1) {
                        onAddFavoriteClick();
                    } else {
                        onAddSeriesFavoriteClick();
                    }
                    break;

                // The stored value is the trailer key from a trailer response, passed to
                // ServerManager.watchYoutubeVideo; without a key a toast is shown instead.
                case ACTION_TRAILER:
                    Logp.d(TAG, "Trailer Link on YouTube : " + mTrailerYoutubeLink);

                    if (mTrailerYoutubeLink != null && !mTrailerYoutubeLink.isEmpty()) {
                        ServerManager.watchYoutubeVideo(requireActivity(), mTrailerYoutubeLink);
                    } else {
                        Logp.showToast(getActivity(), R.string.menu_complain_no_video);
                    }
                    break;

                case ACTION_CHANGE_PLAYER:
                    onPlayerSettingClick();
                    break;

            }

        } else if (item instanceof TmdbMovieCreditResult.Cast) {
            // Movie cast starts an actor search with type 1 and series cast with type 2, matching
            // mVodType, using the cast member's name and profile path.
            TmdbMovieCreditResult.Cast cast = (TmdbMovieCreditResult.Cast) item;
            Logp.e(TAG, "Actor ===> " + cast.getName());
            Logp.e(TAG, "Pic URL ===> " + cast.getProfilePath());
            ServerManager.startSearchActor(1, cast.getName(), cast.getProfilePath(), requireActivity());

        } else if (item instanceof TmdbSeriesCreditResult.Cast) {
            TmdbSeriesCreditResult.Cast cast = (TmdbSeriesCreditResult.Cast) item;
            Logp.e(TAG, "Actor ===> " + cast.getName());
            Logp.e(TAG, "Pic URL ===> " + cast.getProfilePath());
            ServerManager.startSearchActor(2, cast.getName(), cast.getProfilePath(), requireActivity());
        }
    }

    /**
     * Colors the fragment background for any row after the overview row (index above 0). It clears
     * the background for the overview row and for a row the adapter does not hold (-1).
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder,
                               Object item,
                               RowPresenter.ViewHolder rowViewHolder,
                               Row row) {
        int rowIdx = mRowsAdapter.indexOf(row);
        Logp.d(TAG, "Row Index ===> " + rowIdx);
        if (rowIdx > 0) {
            int color = getResources().getColor(R.color.detail_view_related_background);
            requireView().setBackgroundColor(color);
        } else {
            requireView().setBackground(null);
        }
    }

    /**
     * Shows a three-choice player dialog. Each button sets mCurPlayerType to 1, 3 or 0 and stores
     * it under this title's name; the third argument marks the button that matches the current
     * setting.
     */
    public void onPlayerSettingClick() {
        // Re-reads the stored setting so that the marked button reflects the database even if the
        // setting changed since initValues.
        readPlayerSetting();

        ButtonListDialog buttonListDialog = new ButtonListDialog(requireContext(), R.string.select_vod_player);
        // Each lambda runs when its button is chosen; the next Watch click picks up the new value
        // through mCurPlayerType.
        buttonListDialog.addButton(R.string.vlc_player, () -> {
            Logp.e(TAG, "Set VLC Player ");
            mCurPlayerType = 1;
            DbManager.updatePlayerSettingData(mVodInfo.getName(), mCurPlayerType);
        }, mCurPlayerType == 1);

        buttonListDialog.addButton(R.string.ijk_player, () -> {
            Logp.e(TAG, "Set IJK Player ");
            mCurPlayerType = 3;
            DbManager.updatePlayerSettingData(mVodInfo.getName(), mCurPlayerType);
        }, mCurPlayerType == 3);

        buttonListDialog.addButton(R.string.exo_player, () -> {
            Logp.e(TAG, "Set EXO Player ");
            mCurPlayerType = 0;
            DbManager.updatePlayerSettingData(mVodInfo.getName(), mCurPlayerType);
        }, mCurPlayerType == 0);

        buttonListDialog.show();
    }

    /**
     * Starts playback. Portal type 1 plays the stored command as it is. Other portals trim and
     * play a command that holds a scheme separator, and hand any other command to the activity's
     * getMoviePlayUrl. The direct-play branches update history only for titles ChannelManager does
     * not flag as adult.
     */
    private void onWatchClick() {
        showProgressDialog("");
        if (PortalManager.getInstance(requireContext()).getActivePortalType() == 1) {
            dismissProgressDialog();
            ServerManager.startVod(mVodInfo.getCmd(), mVodInfo.getName(), mCurPlayerType, requireActivity());
            if (!ChannelManager.isAdultVod(mVodInfo.getName())) {
                DbManager.updateVodHistoryData(mVodInfo, 1);
            }
        } else {
            String param = mVodInfo.getCmd();
            Logp.d(TAG, "Name : " + mVodInfo.getName() + ", Id : " + mVodInfo.getId() + ", Cmd : " + param);
            if (param.contains("://")) {
                int spaceIndex = param.indexOf(' ');
                if (spaceIndex > 0) {
                    param = param.substring(spaceIndex + 1).trim();
                }
                dismissProgressDialog();
                ServerManager.startVod(param, mVodInfo.getName(), mCurPlayerType, requireActivity());
                if (!ChannelManager.isAdultVod(mVodInfo.getName())) {
                    DbManager.updateVodHistoryData(mVodInfo, 1);
                }
            } else {
                ((VideoDetailsActivity) requireActivity()).getMoviePlayUrl();
            }
        }
    }

    /**
     * Flips the favorite flag on the shared VODInfo, stores it with type 1 and shows a toast for
     * the new state; onAddSeriesFavoriteClick does the same with type 2.
     */
    private void onAddFavoriteClick() {
        boolean fav = !mVodInfo.getFav();
        mVodInfo.setFav(fav);
        DbManager.updateVodFavoriteData(mVodInfo, 1);
        if (fav) {
            Logp.showToast(getActivity(), R.string.menu_set_favorite);
        } else {
            Logp.showToast(getActivity(), R.string.menu_del_favorite);
        }
    }

    /**
     * Hands off to the hosting activity; the cast requires this fragment to be attached to a
     * VideoDetailsActivity.
     */
    public void onChooseEpisode() {
        ((VideoDetailsActivity) requireActivity()).startVodChooseEpisode();
    }

    public void onAddSeriesFavoriteClick() {
        boolean fav = !mVodInfo.getFav();
        mVodInfo.setFav(fav);
        DbManager.updateVodFavoriteData(mVodInfo, 2);
        if (fav) {
            Logp.showToast(getActivity(), R.string.menu_set_favorite);
        } else {
            Logp.showToast(getActivity(), R.string.menu_del_favorite);
        }
    }

    /**
     * Returns true when str contains any tag in mLanguageList. For example "|FR| Title" matches
     * both "|FR|" and "FR|". An empty list gives false.
     */
    public boolean haveKeyword(String str) {
        for (String s : mLanguageList) {
            if (str.contains(s)) return true;
        }
        return false;
    }

    /**
     * Runs every TMDB step on the main looper. Each message builds a fresh Retrofit client and
     * enqueues one or more asynchronous calls; the callbacks chain later steps by sending further
     * messages, and nothing runs once isDestroyed is set.
     */
    private Handler mTmdbHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed) {
                return;
            }

            Logp.w(TAG, " MSG >>>>>>>>>>>>>>>>>> " + msg.what);

            // The logging interceptor is installed at level NONE, so it logs nothing for these
            // requests.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(TmdbApiService.BASE_URL)
                    .client(new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            switch (msg.what) {
                // Searches TV titles with the current language and name. It then accepts a result,
                // retries at the next stage, or falls back to queries with the existing id.
                case MSG_SERIES_SEARCH: {
                    TmdbSeriesSearch tmdbSeriesSearch = retrofit.create(TmdbSeriesSearch.class);
                    Logp.d(TAG, "Series Search for " + mTmdbName);
                    Call<TmdbSeriesSearchResult> callSeries = tmdbSeriesSearch.searchSeries("tv", "YOUR_TMDB_API_KEY", mTmdbLanguage, mTmdbName);
                    callSeries.enqueue(new retrofit2.Callback<TmdbSeriesSearchResult>() {
                        @Override
                        public void onResponse(Call<TmdbSeriesSearchResult> call, Response<TmdbSeriesSearchResult> response) {
                            if (isDestroyed) {
                                return;
                            }

                            Logp.d(TAG, "[Series/Search] onResponse: " + response.code());
                            if (response.code() == 200) {
                                List<TmdbSeriesSearchResult.Result> results = response.body().getResults();
                                if (!results.isEmpty()) {

                                    mLoop1:
                                    for (TmdbSeriesSearchResult.Result result : results) {
                                        String oriTitle = result.getOriginalName();
                                        String name = result.getName();
                                        // Only the first two characters of the locale are compared
                                        // with a result's original language; "en-US" gives "en".
                                        String tmpLang = mTmdbLanguage.substring(0, 2);

                                        Logp.e(TAG, "=============================================================");
                                        Logp.e(TAG, "[Series/Search] ID             => " + result.getId());
                                        Logp.w(TAG, "[Series/Search] Real name      => " + mVodInfo.getName());
                                        Logp.w(TAG, "[Series/Search] Tmdb Name      => " + mTmdbName);
                                        Logp.e(TAG, "[Series/Search] Original Title => " + oriTitle);
                                        Logp.e(TAG, "[Series/Search] Title => " + name);
                                        Logp.e(TAG, "[Series/Search] tmp language   => " + tmpLang);
                                        Logp.e(TAG, "[Series/Search] ori language   => " + result.getOriginalLanguage());

                                        // A same-language result counts only if its localized or
                                        // original name contains the query; a same-language result
                                        // that matches neither is skipped and the loop goes on.
                                        if (result.getOriginalLanguage().equals(tmpLang)) {
                                            Logp.d(TAG, "[Series/Search] found Original Title => " + oriTitle);
                                            Logp.d(TAG, "[Series/Search] found Title => " + name);
                                            Logp.d(TAG, "[Series/Search] OriginalLanguage => " + result.getOriginalLanguage());
                                            Logp.d(TAG, "[Series/Search] found ID => " + result.getId());
                                            // Either name is enough, and the localized name is
                                            // checked first. Because the test is contains and not
                                            // equality, the query "Dark" also matches "Dark
                                            // Matter".
                                            if (name.contains(mTmdbName)) {
                                                foundTmdbId(result.getId(), tmpLang);
                                                break;
                                            } else if (oriTitle.contains(mTmdbName)) {
                                                foundTmdbId(result.getId(), result.getOriginalLanguage());
                                                break;
                                            }
                                        } else {
                                            // At stage 2, the first result whose original language
                                            // differs is accepted, and "en" is passed as its
                                            // language.
                                            if (cntRetrySearch == 2) {
                                                Logp.d(TAG, "[Series/Search] found Original Title => " + oriTitle);
                                                Logp.d(TAG, "[Series/Search] found Title => " + name);
                                                Logp.d(TAG, "[Series/Search] OriginalLanguage => " + result.getOriginalLanguage());
                                                Logp.d(TAG, "[Series/Search] found ID => " + result.getId());
                                                foundTmdbId(result.getId(), "en");
                                                break mLoop1;
                                            }
                                        }
                                    }
                                    // The counter is raised after the send, but the message is
                                    // handled later on the same looper, so the next search already
                                    // sees the new stage. Example: a title not matched in fr-FR is
                                    // searched in en-US, then searched once more; after that third
                                    // miss, the follow-ups use the portal id if it is positive.
                                    if (!isFound) {
                                        Logp.e(TAG, "==>[Series/Search] No result 1");
                                        if (cntRetrySearch == 1) {
                                            Logp.e(TAG, "==>[Series/Search] try to search again as EN language");
                                            mTmdbLanguage = "en-US";
                                            mTmdbHandler.sendEmptyMessage(101);
                                            cntRetrySearch++;
                                        } else if (cntRetrySearch == 2) {
                                            Logp.e(TAG, "==>[Series/Search] try to search again as ANY language");
                                            mTmdbHandler.sendEmptyMessage(101);
                                            cntRetrySearch++;
                                        } else if (cntRetrySearch > 2 && mTmdbID > 0) {
                                            try {
                                                queryTmdbExtraMessage();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // An empty result list goes straight to the follow-up queries
                                    // with whatever mTmdbID holds, including -1.
                                    Logp.e(TAG, "[Series/Search] No result 2");
                                    try {
                                        queryTmdbExtraMessage();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // For a series, a network failure is only logged; no retry or fallback
                        // follows.
                        @Override
                        public void onFailure(Call<TmdbSeriesSearchResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;

                // Fetches the series detail and binds it to the overview row. It records the
                // season count used to gate the Watch action and then requests the seasons.
                case MSG_SERIES_DETAIL: {
                    Call<TmdbSeriesDetailResult> detailCall = retrofit.create(TmdbSeriesDetail.class).detailSeries(mTmdbID, "YOUR_TMDB_API_KEY", mTmdbLanguage);
                    detailCall.enqueue(new retrofit2.Callback<TmdbSeriesDetailResult>() {
                        @Override
                        public void onResponse(Call<TmdbSeriesDetailResult> call, Response<TmdbSeriesDetailResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.d(TAG, "[Series/Detail] onResponse: " + response.code());
                            if (response.code() == 200) {
                                // mSeriesDetail now refers to the response body, which leaves
                                // mInitSeriesDetail as the fallback object.
                                mSeriesDetail = response.body();

                                // setDetail writes the portal name and description over the
                                // response's name and overview before rebinding the row.
                                setDetail();

                                // The Watch action compares the number of received seasons with
                                // this count, so the count must be set before the season requests
                                // start.
                                SeriesManager.setTmdbSeasonNum(mSeriesDetail.getNumberOfSeasons());

                                Logp.e(TAG, "[Series/detail] Name => " + mSeriesDetail.getOriginalName());
                                Logp.e(TAG, "[Series/detail] poster => " + mSeriesDetail.getPosterPath());
                                Logp.e(TAG, "[Series/detail] numberOfSeasons => " + mSeriesDetail.getNumberOfSeasons());
                                Logp.e(TAG, "[Series/detail] numberOfEpisode => " + mSeriesDetail.getNumberOfEpisodes());
                                Logp.e(TAG, "[Series/detail] Overview => " + mSeriesDetail.getOverview());

                                // mInitSeriesDetail is the object initViews filled with the portal
                                // genre, so an empty genre list here becomes that single portal
                                // genre rather than the bundled one.
                                if (mSeriesDetail.getGenres().isEmpty()) {
                                    mSeriesDetail.setGenres(mInitSeriesDetail.getGenres());
                                }

                                List<TmdbSeriesDetailResult.Season> listSeason = mSeriesDetail.getSeasons();
                                if (!listSeason.isEmpty()) {
                                    for (TmdbSeriesDetailResult.Season season : listSeason) {
                                        // Logs seasons only; season 0 and seasons above the
                                        // reported count are left out.
                                        if (season.getSeasonNumber() != 0 && season.getSeasonNumber() <= mSeriesDetail.getNumberOfSeasons()) {
                                            Logp.w(TAG, "[Series/detail] getSeasonNumber => " + season.getSeasonNumber());
                                            Logp.e(TAG, "[Series/detail] getEpisodeCount => " + season.getEpisodeCount());
                                        }
                                    }
                                }
                                Logp.w(TAG, "=> season list size : " + listSeason.size());
                                // This is the only place the season step is sent, so season
                                // requests wait for the detail response and do not run if it
                                // fails.
                                mTmdbHandler.sendEmptyMessage(MSG_SERIES_SEASON_DETAIL);
                            } else {
                                Logp.e(TAG, "[Series/detail] Nooooo Series Detail");
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbSeriesDetailResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;

                // Starts the receive timeout, clears earlier season results and requests TMDB
                // detail for each season the portal lists. Responses are added to SeriesManager,
                // where onItemClicked counts them.
                case MSG_SERIES_SEASON_DETAIL:
                    Logp.e(TAG, "== MSG_SERIES_SEASON_DETAIL === mSeasonTotalNum => " + SeriesManager.getSeasonNum());
                    // Posted before the requests so the 5 s window covers all of them; when it
                    // fires, receiveTimeout lets Watch go ahead.
                    mHandler.postDelayed(mReceiveTimeoutRunnable, SERIES_INFO_RECEIVE_TIME);
                    SeriesManager.clearTmdbSeasonInfo();
                    for (VODInfo info : SeriesManager.getSeasonInfoList()) {
                        Logp.e(TAG, "[loadRows]  => " + info.getName());
                        // The season number comes from the portal season entry, so a number that
                        // TMDB does not answer with a 200 and a body adds nothing to the stored
                        // list.
                        int seasonNum = SeriesManager.getSeasonNo(info);
                        Logp.e(TAG, "=============================================================");
                        Logp.e(TAG, "Season " + seasonNum + "==> Request MSG_SERIES_SEASON_DETAIL");
                        Call<TmdbSeriesSeasonDetailResult> callSeasonDetail = retrofit.create(TmdbSeriesSeasonDetail.class).detailSeasonSeries(mTmdbID,
                                seasonNum, "YOUR_TMDB_API_KEY", mTmdbLanguage);
                        callSeasonDetail.enqueue(new retrofit2.Callback<TmdbSeriesSeasonDetailResult>() {
                            @Override
                            public void onResponse(Call<TmdbSeriesSeasonDetailResult> call,
                                                   Response<TmdbSeriesSeasonDetailResult> response) {
                                if (isDestroyed) {
                                    return;
                                }
                                Logp.d(TAG, "[Season/Detail] onResponse: " + response.code());
                                if (response.code() == 200) {
                                    TmdbSeriesSeasonDetailResult detailResult = response.body();
                                    if (detailResult != null) {
                                        Logp.w(TAG, "[Series/SeasonDetail] Name => " + detailResult.getName());
                                        Logp.w(TAG, "[Series/SeasonDetail] SeasonNumber => " + detailResult.getSeasonNumber());

                                        // Only 200 responses with a body are stored. A missing one
                                        // leaves the count short, and Watch then waits for the
                                        // timeout.
                                        SeriesManager.addTmdbSeasonInfo(detailResult);
                                        SeriesManager.printTmdbSeasonInfo(detailResult.getSeasonNumber());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<TmdbSeriesSeasonDetailResult> call, Throwable t) {
                                Logp.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });

                        // Spaces the requests 100 ms apart on the main looper; with eight portal
                        // seasons the handler stays busy for about 0.8 s.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Fetches series backdrops and rebuilds the Media row. Other response codes and
                // failures leave the current row as it is.
                case MSG_SERIES_IMAGE: {
                    Call<TmdbSeriesImageResult> imageCall = retrofit.create(TmdbSeriesImage.class).imageSeries(mTmdbID, "YOUR_TMDB_API_KEY");
                    imageCall.enqueue(new retrofit2.Callback<TmdbSeriesImageResult>() {
                        @Override
                        public void onResponse(Call<TmdbSeriesImageResult> call, Response<TmdbSeriesImageResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.d(TAG, "[Series/Image] onResponse: " + response.code());
                            if (response.code() == 200) {
                                TmdbSeriesImageResult imageResult = response.body();
                                Logp.e(TAG, "[Series/image] ID => " + imageResult.getId());

                                mSeriesBackdrop = imageResult.getBackdrops();

                                // An empty response list falls back to the bundled backdrops
                                // before the Media row is rebuilt.
                                if (mSeriesBackdrop.isEmpty()) {
                                    mSeriesBackdrop = mInitSeriesImage.getBackdrops();
                                }

                                setMedia();
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbSeriesImageResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }

                    });
                }
                break;

                // Fetches the series cast and rebuilds the Cast row.
                case MSG_SERIES_CREDIT: {
                    Call<TmdbSeriesCreditResult> creditCall = retrofit.create(TmdbSeriesCredit.class).creditSeries(mTmdbID, "YOUR_TMDB_API_KEY");
                    creditCall.enqueue(new retrofit2.Callback<TmdbSeriesCreditResult>() {
                        @Override
                        public void onResponse(Call<TmdbSeriesCreditResult> call, Response<TmdbSeriesCreditResult> response) {
                            if (isDestroyed) {
                                return;
                            }

                            Logp.d(TAG, "[Series/Credit] onResponse: " + response.code());
                            // The bundled cast is assigned first and replaced by the response list
                            // on a 200; the row is rebuilt only on a 200.
                            mSeriesCast = mInitSeriesCredit.getCast();
                            if (response.code() == 200) {
                                TmdbSeriesCreditResult creditResult = response.body();
                                mSeriesCast = creditResult.getCast();

                                // As with Media, an empty response list falls back to the bundled
                                // cast before the row is built.
                                if (mSeriesCast.isEmpty()) {
                                    mSeriesCast = mInitSeriesCredit.getCast();
                                }

                                setCast();
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbSeriesCreditResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;

                // Stores the first series trailer key. An empty list keeps the previous key, and
                // later results are only logged.
                case MSG_SERIES_TRAILER: {
                    Call<TmdbSeriesTrailerResult> trailer = retrofit.create(TmdbSeriesTrailer.class).trailerSeries(mTmdbID, "YOUR_TMDB_API_KEY");
                    trailer.enqueue(new retrofit2.Callback<TmdbSeriesTrailerResult>() {
                        @Override
                        public void onResponse(Call<TmdbSeriesTrailerResult> call, Response<TmdbSeriesTrailerResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.d(TAG, "[Series/Trailer] onResponse: " + response.code());
                            if (response.code() == 200) {
                                TmdbSeriesTrailerResult trailerResult = response.body();
                                mSeriesTrailer = trailerResult.getResults();

                                if (!mSeriesTrailer.isEmpty()) {
                                    mTrailerYoutubeLink = mSeriesTrailer.get(0).getKey();
                                }

                                for (TmdbSeriesTrailerResult.Result r : mSeriesTrailer) {
                                    Logp.e(TAG, "=============================================================");
                                    Logp.e(TAG, "[Series/trailer] key  => " + r.getKey());
                                    Logp.e(TAG, "[Series/trailer] name => " + r.getName());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbSeriesTrailerResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;

                // Works like the series search, with the same language match, retry ladder and id
                // fallback, but reacts differently to empty results and network failure.
                case MSG_MOVIE_SEARCH: {
                    TmdbMovieSearch tmdbMovieSearch = retrofit.create(TmdbMovieSearch.class);
                    Logp.d(TAG, "Movie Search for " + mTmdbName);
                    // Asks for the first page of results; the final false goes to the search
                    // interface as given.
                    Call<TmdbMovieSearchResult> callMovie = tmdbMovieSearch.searchMovie("movie",
                            "YOUR_TMDB_API_KEY", mTmdbLanguage, mTmdbName, 1, false);

                    callMovie.enqueue(new retrofit2.Callback<TmdbMovieSearchResult>() {

                        @Override
                        public void onResponse(Call<TmdbMovieSearchResult> call,
                                               Response<TmdbMovieSearchResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.e(TAG, "[Movie/Search] onResponse: " + response.code() + ", cnt Search : " + cntRetrySearch);
                            if (response.code() == 200) {
                                List<TmdbMovieSearchResult.Result> results = response.body().getResults();
                                if (!results.isEmpty()) {
                                    // Counts results only for the log separator.
                                    int idx = 0;
                                    mLoop1:
                                    for (TmdbMovieSearchResult.Result result : results) {
                                        String oriTitle = result.getOriginalTitle();
                                        String title = result.getTitle();
                                        String tmpLang = mTmdbLanguage.substring(0, 2);
                                        idx++;
                                        Logp.e(TAG, "========================= " + idx + " ===================================");
                                        Logp.e(TAG, "[Movie/Search] ID             => " + result.getId());
                                        Logp.w(TAG, "[Movie/Search] Real name      => " + mVodInfo.getName());
                                        Logp.w(TAG, "[Movie/Search] Tmdb Name      => " + mTmdbName);
                                        Logp.e(TAG, "[Movie/Search] Original Title => " + oriTitle);
                                        Logp.e(TAG, "[Movie/Search] Title          => " + title);
                                        Logp.e(TAG, "[Movie/Search] tmp language   => " + tmpLang);
                                        Logp.e(TAG, "[Movie/Search] ori language   => " + result.getOriginalLanguage());

                                        if (result.getOriginalLanguage().equals(tmpLang)) {
                                            Logp.d(TAG, "[Movie/Search] found Original Title => " + oriTitle);
                                            Logp.d(TAG, "[Movie/Search] found Title => " + title);
                                            Logp.d(TAG, "[Movie/Search] OriginalLanguage => " + result.getOriginalLanguage());
                                            Logp.d(TAG, "[Movie/Search] found ID => " + result.getId());
                                            if (title.contains(mTmdbName)) {
                                                foundTmdbId(result.getId(), tmpLang);
                                                break;
                                            } else if (oriTitle.contains(mTmdbName)) {
                                                foundTmdbId(result.getId(), result.getOriginalLanguage());
                                                break;
                                            }
                                        } else {
                                            if (cntRetrySearch == 2) {
                                                Logp.d(TAG, "[Movie/Search] found Original Title => " + oriTitle);
                                                Logp.d(TAG, "[Movie/Search] found Title => " + title);
                                                Logp.d(TAG, "[Movie/Search] OriginalLanguage => " + result.getOriginalLanguage());
                                                Logp.d(TAG, "[Movie/Search] found ID => " + result.getId());
                                                foundTmdbId(result.getId(), "en");
                                                break mLoop1;
                                            }
                                        }
                                    }

                                    // Same retry ladder as the series search: en-US at stage 1,
                                    // one more search at stage 2, and at stage 3 the portal id
                                    // when it is positive.
                                    if (!isFound) {
                                        Logp.e(TAG, "[1][Movie/Search] No result 1");
                                        if (cntRetrySearch == 1) {
                                            Logp.e(TAG, "[Movie/Search] try to search again as EN language");
                                            mTmdbLanguage = "en-US";
                                            mTmdbHandler.sendEmptyMessage(MSG_MOVIE_SEARCH);
                                            cntRetrySearch++;
                                        } else if (cntRetrySearch == 2) {
                                            Logp.e(TAG, "[Movie/Search] try to search again as ANY language");
                                            mTmdbHandler.sendEmptyMessage(MSG_MOVIE_SEARCH);
                                            cntRetrySearch++;
                                        } else if (cntRetrySearch > 2 && mTmdbID > 0) {
                                            try {
                                                queryTmdbExtraMessage();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    Logp.e(TAG, "[2][Movie/Search] No result 2");
                                    // Unlike the series path, an empty result list queues no
                                    // follow-ups; it only shows the portal poster as the
                                    // background when there is one.
                                    if (mVodInfo.getPosterlink() != null && !mVodInfo.getPosterlink().isEmpty()) {
                                        mPicassoBackgroundManager.updateBackgroundWithDelay(mVodInfo.getPosterlink());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbMovieSearchResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                            // A network failure still requests the movie detail with the current
                            // mTmdbID, which is the portal id or -1.
                            mTmdbHandler.sendEmptyMessage(MSG_MOVIE_DETAIL);
                        }
                    });
                }
                break;

                // Fetches the movie detail, lets setDetail put the portal title and overview back,
                // and falls back to the initial genres when the response has none.
                case MSG_MOVIE_DETAIL: {
                    Call<TmdbMovieDetailResult> detailCall = retrofit.create(TmdbMovieDetail.class).detailMovie(mTmdbID, "YOUR_TMDB_API_KEY", mTmdbLanguage);
                    detailCall.enqueue(new retrofit2.Callback<TmdbMovieDetailResult>() {
                        @Override
                        public void onResponse(Call<TmdbMovieDetailResult> call, Response<TmdbMovieDetailResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.w(TAG, "[Movie/detail] onResponse: " + response.code());
                            if (response.code() == 200) {
                                mMovieDetail = response.body();

                                setDetail();

                                Logp.e(TAG, "[Movie/detail] Original Language => " + mMovieDetail.getOriginalLanguage());
                                Logp.e(TAG, "[Movie/detail] Original Title => " + mMovieDetail.getOriginalTitle());
                                Logp.e(TAG, "[Movie/detail] Title => " + mMovieDetail.getTitle());
                                Logp.e(TAG, "[Movie/detail] Runtime => " + mMovieDetail.getRuntime());
                                Logp.e(TAG, "[Movie/detail] Poster URL => " + mMovieDetail.getBackdropPath());
                                Logp.e(TAG, "[Movie/detail] Overview => " + mMovieDetail.getOverview());

                                // As with series, mInitMovieDetail holds the portal genre set in
                                // initViews, so that genre fills an empty list. This runs after
                                // setDetail has already rebound the row.
                                if (mMovieDetail.getGenres().isEmpty()) {
                                    mMovieDetail.setGenres(mInitMovieDetail.getGenres());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbMovieDetailResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;

                // Fetches movie backdrops; an empty list falls back to the bundled ones before the
                // Media row is rebuilt.
                case MSG_MOVIE_IMAGE: {
                    Call<TmdbMovieImageResult> imageCall = retrofit.create(TmdbMovieImage.class).imageMovie(mTmdbID, "YOUR_TMDB_API_KEY");
                    imageCall.enqueue(new retrofit2.Callback<TmdbMovieImageResult>() {
                        @Override
                        public void onResponse(Call<TmdbMovieImageResult> call, Response<TmdbMovieImageResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.w(TAG, "[Movie/image] onResponse: " + response.code());
                            if (response.code() == 200) {
                                TmdbMovieImageResult imageResult = response.body();
                                Logp.e(TAG, "[Movie/image] ID => " + imageResult.getId());

                                mMovieBackdrop = imageResult.getBackdrops();

                                if (mMovieBackdrop.isEmpty()) {
                                    mMovieBackdrop = mInitMovieImage.getBackdrops();
                                }

                                setMedia();
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbMovieImageResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }

                    });
                }
                break;

                // Fetches the movie cast; an empty list falls back to the bundled cast before
                // setCast rebuilds the row. Unlike the series path, nothing is assigned before the
                // code check.
                case MSG_MOVIE_CREDIT: {
                    Call<TmdbMovieCreditResult> creditCall = retrofit.create(TmdbMovieCredit.class).creditMovie(mTmdbID, "YOUR_TMDB_API_KEY");
                    creditCall.enqueue(new retrofit2.Callback<TmdbMovieCreditResult>() {
                        @Override
                        public void onResponse(Call<TmdbMovieCreditResult> call, Response<TmdbMovieCreditResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.w(TAG, "[Movie/credit] onResponse: " + response.code());
                            if (response.code() == 200) {
                                TmdbMovieCreditResult creditResult = response.body();
                                mMovieCast = creditResult.getCast();

                                if (mMovieCast.isEmpty()) {
                                    mMovieCast = mInitMovieCredit.getCast();
                                }

                                setCast();
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbMovieCreditResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;

                // Stores the first movie trailer key for the Trailer action; later results are
                // only logged.
                case MSG_MOVIE_TRAILER: {
                    Call<TmdbMovieTrailerResult> trailer = retrofit.create(TmdbMovieTrailer.class).trailerMovie(mTmdbID, "YOUR_TMDB_API_KEY");
                    trailer.enqueue(new retrofit2.Callback<TmdbMovieTrailerResult>() {
                        @Override
                        public void onResponse(Call<TmdbMovieTrailerResult> call, Response<TmdbMovieTrailerResult> response) {
                            if (isDestroyed) {
                                return;
                            }
                            Logp.w(TAG, "[Movie/trailer] onResponse: " + response.code());
                            if (response.code() == 200) {
                                TmdbMovieTrailerResult trailerResult = response.body();
                                mMovieTrailer = trailerResult.getResults();
                                if (!mMovieTrailer.isEmpty()) {
                                    mTrailerYoutubeLink = mMovieTrailer.get(0).getKey();
                                }
                                for (TmdbMovieTrailerResult.Result r : mMovieTrailer) {
                                    Logp.e(TAG, "=============================================================");
                                    Logp.e(TAG, "[Movie/trailer] key => " + r.getKey());
                                    Logp.e(TAG, "[Movie/trailer] name => " + r.getName());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbMovieTrailerResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
                break;
            }
        }
    };

    /**
     * Only the runnable below sets this, and this class never resets it. Once the timeout has
     * passed, Watch opens the chooser whatever the received season count.
     */
    boolean receiveTimeout = false;
    /**
     * Posted on mHandler by the season step; it does nothing if the view is already gone.
     */
    private Runnable mReceiveTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed) {
                return;
            }
            receiveTimeout = true;
        }
    };

    /**
     * Loads the language tags and, for the current type, the bundled default detail, image and
     * credit JSON. It also sets the first search stage and reads the player setting.
     */
    private void initValues() {
        mLanguageList.add("|TR|");
        mLanguageList.add("|AR|");
        mLanguageList.add("|MA|");
        mLanguageList.add("|FR|");
        mLanguageList.add("SP|");
        mLanguageList.add("IT|");
        mLanguageList.add("FR|");
        mLanguageList.add("SD|");
        mLanguageList.add("AR|");

        if (mVodType == 1) {
            // The detail parsed from the raw resource is assigned to both mMovieDetail and
            // mInitMovieDetail, so the edits that initViews makes also change the fallback object.
            String raw = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_movie_detail));
            mMovieDetail = mInitMovieDetail = new Gson().fromJson(raw, TmdbMovieDetailResult.class);

            raw = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_movie_image));
            mInitMovieImage = new Gson().fromJson(raw, TmdbMovieImageResult.class);
            mMovieBackdrop = mInitMovieImage.getBackdrops();

            raw = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_movie_credit));
            mInitMovieCredit = new Gson().fromJson(raw, TmdbMovieCreditResult.class);
            mMovieCast = mInitMovieCredit.getCast();

            // An empty default list is only logged; the rows are then built empty until a response
            // rebuilds them.
            if (mMovieBackdrop.isEmpty() || mMovieCast.isEmpty()) {
                Logp.e(TAG, "FAILED! init List of mMovieBackdrop, mMovieCast");
            } else {
                Logp.e(TAG, "OK! init List of mMovieBackdrop<>, mMovieCast<>");
            }
        } else if (mVodType == 2) {
            String raw = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_series_detail));
            mSeriesDetail = mInitSeriesDetail = new Gson().fromJson(raw, TmdbSeriesDetailResult.class);

            raw = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_series_image));
            mInitSeriesImage = new Gson().fromJson(raw, TmdbSeriesImageResult.class);
            mSeriesBackdrop = mInitSeriesImage.getBackdrops();

            raw = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_series_credit));
            mInitSeriesCredit = new Gson().fromJson(raw, TmdbSeriesCreditResult.class);
            mSeriesCast = mInitSeriesCredit.getCast();

            if (mSeriesBackdrop.isEmpty() || mSeriesCast.isEmpty()) {
                Logp.e(TAG, "[initValues] FAILED! init List of mSeriesBackdrop, mSeriesCast");
            } else {
                Logp.e(TAG, "[initValues] OK! init List of mSeriesBackdrop<>, mSeriesCast<>");
            }
        }

        // Starts the search ladder at stage 1; the search callbacks raise it to 2 and then 3.
        cntRetrySearch = 1;
        // Sets mCurPlayerType before any Watch click can happen.
        readPlayerSetting();
    }

    /**
     * Fills the detail object from portal fields, creates the overview row and adds the overview,
     * Cast and Media rows in that order. It needs initValues to run first, because the detail
     * object and the lists come from there.
     */
    private void initViews() {
        Logp.d(TAG, " =========================== " + mVodInfo.getGenre());
        String posterUrl = mVodInfo.getPosterlink();

        if (mVodType == 1) {
            mMovieDetail.setTitle(mVodInfo.getName());
            mMovieDetail.setOriginalTitle(mVodInfo.getName());
            mMovieDetail.setOverview(mVodInfo.getVodDescription());
            mMovieDetail.setPosterPath(posterUrl);

            // The portal genre string becomes a one-entry genre list; "Drama" gives one Genre
            // named Drama.
            List<TmdbMovieDetailResult.Genre> mGenres = new ArrayList<>();
            TmdbMovieDetailResult.Genre tmpInfo = new TmdbMovieDetailResult.Genre();
            tmpInfo.setName(mVodInfo.getGenre());
            mGenres.add(tmpInfo);
            mMovieDetail.setGenres(mGenres);
        } else {
            mSeriesDetail.setName(mVodInfo.getName());
            mSeriesDetail.setOriginalName(mVodInfo.getName());
            mSeriesDetail.setOverview(mVodInfo.getVodDescription());
            mSeriesDetail.setPosterPath(posterUrl);

            List<TmdbSeriesDetailResult.Genre> mGenres = new ArrayList<>();
            TmdbSeriesDetailResult.Genre tmpInfo = new TmdbSeriesDetailResult.Genre();
            tmpInfo.setName(mVodInfo.getGenre());
            mGenres.add(tmpInfo);
            mSeriesDetail.setGenres(mGenres);

        }

        // The overview row wraps the same detail object; setDetail later swaps in the response
        // object through setItem.
        if (mVodType == 1) {
            mDetailsOverview = new DetailsOverviewRow(mMovieDetail);
        } else {
            mDetailsOverview = new DetailsOverviewRow(mSeriesDetail);
        }

        // Starts the poster load now. When it finishes, the listener sets the bitmap on
        // mDetailsOverview, which already exists at this point.
        showBackgroundPoster(posterUrl);

        // CardListRow rows use this presenter with shadows turned off; plain ListRow rows get a
        // default presenter.
        ListRowPresenter shadowDisabledRowPresenter = new ListRowPresenter();
        shadowDisabledRowPresenter.setShadowEnabled(false);

        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();

        mFwdorPresenter.setInitialState(2);

        Logp.e(TAG, "mFwdorPresenter.getInitialState: " + mFwdorPresenter.getInitialState());

        classPresenterSelector.addClassPresenter(DetailsOverviewRow.class, mFwdorPresenter);
        classPresenterSelector.addClassPresenter(CardListRow.class, shadowDisabledRowPresenter);

        classPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        // The selector chooses each row's presenter by the row's class.
        mRowsAdapter = new ArrayObjectAdapter(classPresenterSelector);

        // Both branches add the same four actions and three rows. Only the Watch label and the
        // cast and backdrop types bound to the cards differ.
        if (mVodType == 1) {
            ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
            mActionWatch = new Action(ACTION_WATCH,
                    getString(R.string.watch));
            mActionTrailer = new Action(ACTION_TRAILER,
                    getString(R.string.trailter));
            mActionFavorite = new Action(ACTION_FAVORITE,
                    getString(R.string.favorite_captial));
            mActionChangePlayer = new Action(ACTION_CHANGE_PLAYER,
                    getString(R.string.change_player));

            actionAdapter.add(mActionWatch);
            actionAdapter.add(mActionTrailer);
            actionAdapter.add(mActionFavorite);
            actionAdapter.add(mActionChangePlayer);

            // The actions go on the overview row, which is added first so it sits at adapter index
            // 0.
            mDetailsOverview.setActionsAdapter(actionAdapter);
            mRowsAdapter.add(mDetailsOverview);

            //CardListRow Cast
            ArrayObjectAdapter listRowAdapter_Cast = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), mVodType));
            // The first Cast row shows the bundled defaults until the credit response rebuilds it.
            for (TmdbMovieCreditResult.Cast aCast : mMovieCast) {
                listRowAdapter_Cast.add(aCast);
            }

            // This branch passes the literal header ids 0 and 1, the same values as ROW_IDX_CAST
            // and ROW_IDX_MEDIA used elsewhere.
            HeaderItem header_Cast = new HeaderItem(0, "Cast");
            mCast = new CardListRow(header_Cast, listRowAdapter_Cast, null);

            mRowsAdapter.add(mCast);

            //CardListRow Media
            ArrayObjectAdapter listRowAdapter_Media = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), mVodType));
            for (TmdbMovieImageResult.Backdrop aBack : mMovieBackdrop) {
                listRowAdapter_Media.add(aBack);
            }

            HeaderItem header_Media = new HeaderItem(1, "Media");
            mMedia = new CardListRow(header_Media, listRowAdapter_Media, null);

            mRowsAdapter.add(mMedia);

        } else { // mVodType == 2

            ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
            mActionWatch = new Action(ACTION_WATCH,
                    getString(R.string.episode));
            mActionTrailer = new Action(ACTION_TRAILER,
                    getString(R.string.trailter));
            mActionFavorite = new Action(ACTION_FAVORITE,
                    getString(R.string.favorite_captial));
            mActionChangePlayer = new Action(ACTION_CHANGE_PLAYER,
                    getString(R.string.change_player));

            actionAdapter.add(mActionWatch);
            actionAdapter.add(mActionTrailer);
            actionAdapter.add(mActionFavorite);
            actionAdapter.add(mActionChangePlayer);

            mDetailsOverview.setActionsAdapter(actionAdapter);
            mRowsAdapter.add(mDetailsOverview);

            //CardListRow Cast
            ArrayObjectAdapter listRowAdapter_Cast = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), mVodType));
            for (TmdbSeriesCreditResult.Cast aCast : mSeriesCast) {
                listRowAdapter_Cast.add(aCast);
            }

            HeaderItem header_Cast = new HeaderItem(ROW_IDX_CAST, "Cast");
            mCast = new CardListRow(header_Cast, listRowAdapter_Cast, null);

            mRowsAdapter.add(mCast);

            //CardListRow Media
            ArrayObjectAdapter listRowAdapter_Media = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), mVodType));
            for (TmdbSeriesImageResult.Backdrop aBack : mSeriesBackdrop) {
                listRowAdapter_Media.add(aBack);
            }

            HeaderItem header_Media = new HeaderItem(ROW_IDX_MEDIA, "Media");
            mMedia = new CardListRow(header_Media, listRowAdapter_Media, null);

            mRowsAdapter.add(mMedia);
        }

        // Binds the adapter to the fragment; from here on, setCast and setMedia change rows
        // through mRowsAdapter.
        setAdapter(mRowsAdapter);
    }

    /**
     * Rebinds the overview row after a detail response. It updates the poster and background from
     * the TMDB backdrop, or uses the portal poster link for the background when there is no
     * backdrop.
     */
    private void setDetail() {
        String tmdbBackDrop = "";
        if (mVodType == 1) {
            // The portal name and description replace the TMDB title and overview, so the overview
            // row keeps the portal text while the other TMDB fields stay.
            mMovieDetail.setTitle(mVodInfo.getName());
            mMovieDetail.setOriginalTitle(mVodInfo.getName());
            mMovieDetail.setOverview(mVodInfo.getVodDescription());
            mDetailsOverview.setItem(mMovieDetail);
            tmdbBackDrop = mMovieDetail.getBackdropPath();
        } else {
            mSeriesDetail.setName(mVodInfo.getName());
            mSeriesDetail.setOriginalName(mVodInfo.getName());
            mSeriesDetail.setOverview(mVodInfo.getVodDescription());
            mDetailsOverview.setItem(mSeriesDetail);
            tmdbBackDrop = mSeriesDetail.getBackdropPath();
        }

        if (tmdbBackDrop != null && !tmdbBackDrop.isEmpty()) {
            // The backdrop path is appended to the TMDB original-size image base, so "/abc.jpg"
            // gives that base followed by /abc.jpg.
            String posterPath = "https://image.tmdb.org/t/p/original" + tmdbBackDrop;
            // The TMDB image becomes the poster only when the portal poster link is null or
            // empty. The background is updated either way.
            if (mVodInfo.getPosterlink() == null || mVodInfo.getPosterlink().isEmpty()) {
                showBackgroundPoster(posterPath);
            }
            mPicassoBackgroundManager.updateBackgroundWithDelay(posterPath);
        } else if (mVodInfo.getPosterlink() != null && !mVodInfo.getPosterlink().isEmpty()) {
            mPicassoBackgroundManager.updateBackgroundWithDelay(mVodInfo.getPosterlink());
        }
    }

    /**
     * Replaces the Cast row with one built from the current cast list for the active type. The new
     * row goes to the end, so the final row order depends on which response arrives last. For
     * example, a credit response that comes after an image response leaves overview, Media, Cast.
     */
    private void setCast() {
        // Removing the row before adding one keeps a single Cast row in the adapter.
        mRowsAdapter.remove(mCast);
        ArrayObjectAdapter listRowAdapter_Cast = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), mVodType));
        if (mVodType == 1) {
            for (TmdbMovieCreditResult.Cast aCast : mMovieCast) {
                listRowAdapter_Cast.add(aCast);
            }
        } else {
            for (TmdbSeriesCreditResult.Cast aCast : mSeriesCast) {
                listRowAdapter_Cast.add(aCast);
            }
        }
        HeaderItem header_Cast = new HeaderItem(ROW_IDX_CAST, "Cast");
        mCast = new CardListRow(header_Cast, listRowAdapter_Cast, null);
        mRowsAdapter.add(mCast);
    }

    /**
     * Replaces the Media row from the current backdrop list in the same way; this row also goes to
     * the end of the adapter.
     */
    private void setMedia() {
        mRowsAdapter.remove(mMedia);
        ArrayObjectAdapter listRowAdapter_Media = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), mVodType));
        if (mVodType == 1) {
            for (TmdbMovieImageResult.Backdrop aBack : mMovieBackdrop) {
                listRowAdapter_Media.add(aBack);
            }
        } else {
            for (TmdbSeriesImageResult.Backdrop aBack : mSeriesBackdrop) {
                listRowAdapter_Media.add(aBack);
            }
        }
        HeaderItem header_Media = new HeaderItem(ROW_IDX_MEDIA, "Media");
        mMedia = new CardListRow(header_Media, listRowAdapter_Media, null);
        mRowsAdapter.add(mMedia);
    }

    /**
     * Uses the per-title database setting keyed by the VOD name when there is one. Otherwise it
     * uses the global preference, with a flag that is true for series.
     */
    private void readPlayerSetting() {
        PlayerSetting info = DbManager.searchPlayerSettingData(mVodInfo.getName());
        Logp.e(TAG, "Player DB Key ========> " + mVodInfo.getName());
        if (info != null) {
            mCurPlayerType = info.getPlayerType();
            Logp.e(TAG, "Player type from DB ========> " + mCurPlayerType);
        } else {
            mCurPlayerType = Prefer.getVodPlayerSettingType(getContext(), mVodType == 2);
            Logp.e(TAG, "Player type from Global setting ========> " + mCurPlayerType);
        }
    }

    /**
     * Dismisses any open dialog first so that two never stack, then shows a new one with the given
     * text.
     */
    private void showProgressDialog(String str) {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }

        mProgressBarEx = new ProgressBarEx(requireContext(), str);
        mProgressBarEx.show();
    }

    private void dismissProgressDialog() {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
    }

    /**
     * Builds an interceptor that forwards OkHttp log lines to Logp under the tag OkHttp; every
     * handled message builds a new one.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logp.d("OkHttp", message);
            }
        });
        // Level NONE turns all logging off; a higher level would send request and response details
        // through Logp.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }

    /**
     * Records the matched id and language, then queues the follow-up requests. The language
     * becomes a full locale from LanguageUtil's menu list, and the first entry whose language code
     * is contained in the given string wins. For example, "en" with an entry of language en and
     * country US gives "en-US". If no entry matches, mTmdbLanguage stays as it was.
     */
    private void foundTmdbId(int id, String language) {
        isFound = true;
        mTmdbID = id;
        for (LanguageInfo info : LanguageUtil.getInstance().getMenuList(requireContext())) {
            if (language.contains(info.getLanguage())) {
                mTmdbLanguage = info.getLanguage() + "-" + info.getCountry();
                Logp.e(TAG, "Tmdb Language : " + mTmdbLanguage);
                break;
            }
        }

        // An InterruptedException from the series send spacing is only printed; the messages
        // already sent still run.
        try {
            queryTmdbExtraMessage();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
