/*
 * Builds a Leanback details screen for one actor and fills it from TMDB in two chained steps.
 * onCreate turns a placeholder person record, read from raw JSON and stamped with the name and
 * profile path from the arguments, into the overview row. It then posts MSG_PEOPLE_SEARCH to a
 * main-looper Handler. The search callback picks the result whose name matches the actor, rebuilds
 * the "Known For" card row, and posts MSG_PERSON_DETAIL. The detail callback swaps the overview
 * row's item. The shared isDestroyed flag makes the handler and both callbacks drop their work
 * once the view is gone, and clicking the single action opens a search list for the same actor.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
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
import com.android.siptv.stalker_iptv.cards.presenters.MovieCardViewPresenter;
import com.android.siptv.stalker_iptv.model.CardListRow;
import com.android.siptv.stalker_iptv.tmdb.KnownFor;
import com.android.siptv.stalker_iptv.tmdb.TmdbApiService;
import com.android.siptv.stalker_iptv.tmdb.TmdbPeopleSearch;
import com.android.siptv.stalker_iptv.tmdb.TmdbPeopleSearchResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbPersonDetail;
import com.android.siptv.stalker_iptv.tmdb.TmdbPersonDetailResult;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.TmdbUtils;
import com.android.siptv.stalker_iptv.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own click and selection listener; setupEventListeners registers it for both.
 */
public class TmdbSearchActorFragment extends DetailsSupportFragment implements
        OnItemViewClickedListener, OnItemViewSelectedListener {
    private static final String TAG = TmdbSearchActorFragment.class.getSimpleName();
    /**
     * Id given to the only action in initViews and compared in onItemClicked after casting the
     * action's long id to int.
     */
    private static final int ACTION_RELATED_MOVIE = 1;
    private static final int DETAIL_THUMB_WIDTH = 200;
    private static final int DETAIL_THUMB_HEIGHT = 300;

    /**
     * Row 0 is always the details overview row added in initViews; the "Known For" card row is
     * appended after it, and onItemSelected relies on that order.
     */
    private ArrayObjectAdapter mRowsAdapter;

    private CustomHalfWidthDetailsOverviewRowPresenter mFwdorPresenter;
    private PicassoBackgroundManager mPicassoBackgroundManager;

    // Actions
    private Action mActionRelatedMovie;

    private String mActor;
    private String mProfilePath;
    /**
     * Holds the current "Known For" row so refreshMovieList can remove it before adding a new one,
     * which keeps repeated refreshes from stacking rows.
     */
    private CardListRow mMovieList = null;
    private int mCategoryVod;

    /**
     * Set in onDestroyView and cleared in onResume; checked at the start of handleMessage and of
     * both Retrofit onResponse methods, so replies arriving while the view is gone change nothing.
     */
    private boolean isDestroyed = false;

    /**
     * Starts as the placeholder built in initValues and is replaced by the detail response body;
     * the overview row displays whichever record this holds when dor.setItem is called.
     */
    private TmdbPersonDetailResult mPersonDetail;
    private TmdbPeopleSearchResult mPeopleSearch;
    private List<String> mAlsoKnownAs;
    /**
     * Comes from the first result of the placeholder search data. refreshMovieList clears and
     * refills this same list in place, and addMovieList always reads from it.
     */
    private List<KnownFor> mKnownFor;

    private Bitmap mVodImage = null;
    /**
     * MSG_PEOPLE_SEARCH is posted once from onCreate. MSG_PERSON_DETAIL is posted only by the
     * search callback, after it has set mActorId.
     */
    public static final int MSG_PEOPLE_SEARCH = 1;
    public static final int MSG_PERSON_DETAIL = 2;
    private Integer mActorId;

    /**
     * Created in initViews before showBackgroundPoster runs; the Glide listener sets its image and
     * updateDetail rebinds its item.
     */
    private DetailsOverviewRow dor = null;

    /**
     * Loads the given profile path at TMDB's w185 size into the overview row's image rather than
     * the page background; a null or empty path skips loading, so the row gets no bitmap.
     */
    private void showBackgroundPoster(String path) {
        Logp.i(TAG, "Poster Path ===> " + path);

        if(path != null && !path.isEmpty()) {
            int widthBackdrop = 200;    // for w185
            int heightBackdrop = 300;   // for w185

            RequestBuilder builder = Glide.with(this).asBitmap()
                    .load("http://image.tmdb.org/t/p/w185" + path)
                    .placeholder(R.drawable.vod_no_movie)
                    .error(R.drawable.vod_no_movie);
            // centerCrop returns the broader options type, so the result is cast back to
            // RequestBuilder to keep chaining.
            builder = (RequestBuilder) builder.centerCrop();
            builder.
                    apply(new RequestOptions()
                            .override(Utils.convertDpToPixel(requireActivity().getApplicationContext(), widthBackdrop), Utils.convertDpToPixel(requireActivity().getApplicationContext(), heightBackdrop))).
                    listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Logp.e(TAG, "Load fail ");
                            // Returning false leaves Glide's normal failure handling in place;
                            // only a log line is added.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Logp.d(TAG,"Set bitmap ");
                            mVodImage = resource;

                            if (dor != null) {
                                dor.setImageBitmap(requireContext(), mVodImage);
                            }
                            // Returning true marks the result as handled, so the bitmap reaches
                            // the screen only through dor.setImageBitmap above.
                            return true;
                        }
                    }).submit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 1 when the key is absent; the value is only passed on to
            // ServerManager.startSearchList.
            mCategoryVod = bundle.getInt("category_vod", 1);
            // Used as the TMDB search query and as the exact, case-insensitive name a search
            // result must match.
            mActor = bundle.getString("Actor");
            mProfilePath = bundle.getString("ProfilePath");
        }
        Logp.d(TAG, "Category : " + mCategoryVod + ", Actor: " + mActor);
        Logp.d(TAG, "ProfilePath: " + mProfilePath);

        setupEventListeners();

        // The anonymous subclass recolours the actions background and the details frame each time
        // a row view holder is created.
        mFwdorPresenter = new CustomHalfWidthDetailsOverviewRowPresenter(
                new ActorDescriptorPresenter(getActivity()),
                new ActorLogoPresenter(getActivity())
        ) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                final RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);
                View view = holder.view.findViewById(R.id.details_overview_actions_background);
                view.setBackgroundColor(requireActivity().getResources()
                        .getColor(R.color.detail_view_actionbar_background));
                view = holder.view.findViewById(R.id.details_frame);

                view.setBackgroundColor(getResources()
                        .getColor(R.color.detail_view_background));
                return holder;
            }
        };

        mPicassoBackgroundManager = new PicassoBackgroundManager(requireActivity(),
                R.drawable.default_background,
                R.drawable.episode_default);

        // initValues must run before initViews because initViews wraps mPersonDetail in the
        // overview row. mFwdorPresenter must exist first because initViews registers it.
        initValues();
        initViews();

        // Posting instead of calling directly lets the search run after onCreate returns, once the
        // rows adapter and overview row exist for the callbacks to use.
        mTmdbHandler.sendEmptyMessage(MSG_PEOPLE_SEARCH);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logp.msg(TAG);

        if (mPicassoBackgroundManager != null) {
            mPicassoBackgroundManager.updateBackgroundWithDelay();
        }

        // Cleared here so callbacks are processed again once the fragment resumes with a view.
        isDestroyed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logp.msg(TAG);

        isDestroyed = true;
    }

    /**
     * Each message builds a fresh Retrofit client and enqueues one call. Retrofit on Android
     * delivers callbacks on the main thread, so the callbacks update adapters and rows directly.
     */
    private Handler mTmdbHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isDestroyed) {
                return;
            }

            Logp.w(TAG, " MSG >>>>>>>>>>>>>>>>>> " + msg.what);

            String apikey = "YOUR_TMDB_API_KEY";
            String language = "";

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(TmdbApiService.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            switch (msg.what) {
                case MSG_PEOPLE_SEARCH:
                    String person_kind = "person";
                    int person_page = 1;
                    // Only page 1 is requested, so a matching person is looked for among the first
                    // page of results alone.
                    boolean person_adult = true;

                    Logp.d(TAG, "[People] Name : " + mActor);
                    Logp.d(TAG, "[People] Image path : " + mProfilePath);

                    // Call API
                    TmdbPeopleSearch peopleSearch = retrofit.create(TmdbPeopleSearch.class);
                    Call<TmdbPeopleSearchResult> peopleSearchCall =
                            peopleSearch.searchPeople(person_kind, apikey, language, mActor, person_page, person_adult);

                    peopleSearchCall.enqueue(new retrofit2.Callback<TmdbPeopleSearchResult>() {
                        @Override
                        public void onResponse(Call<TmdbPeopleSearchResult> call, Response<TmdbPeopleSearchResult> response) {
                            if (isDestroyed) {
                                return;
                            }

                            Logp.d(TAG, "[People/Search] onResponse: " + response.code());

                            if (response.code() == 200) {
                                TmdbPeopleSearchResult result = response.body();

                                Logp.d(TAG, "[People/Search] Page : " + result.getPage());
                                Logp.d(TAG, "[People/Search] Total Page : " + result.getTotalPages());
                                Logp.d(TAG, "[People/Search] Total Result : " + result.getTotalResults());

                                List<TmdbPeopleSearchResult.Result> list = result.getResults();
                                Logp.e(TAG, "[People] Name: " + mActor);
                                // Takes the first result whose name equals mActor ignoring case;
                                // for example, "tom hanks" matches "Tom Hanks". If none matches,
                                // mActorId stays unset, no detail request is sent, and the screen
                                // keeps only the placeholder overview row.
                                for(int i=0; i<list.size(); i++) {
                                    Logp.w(TAG, "[People/Search] Name: " + list.get(i).getName());
                                    Logp.w(TAG, "[People/Search] Profile: " + list.get(i).getProfilePath());

                                    if (list.get(i).getName().equalsIgnoreCase(mActor)) {
                                        mActorId = list.get(i).getId();
                                        Logp.e(TAG, "[People/Search] Actor ID: " + mActorId);

                                        // The card row is rebuilt from this result's known-for
                                        // list before the detail request is chained.
                                        refreshMovieList(list.get(i).getKnownFor());

                                        // Posting from inside the callback chains the second
                                        // request; the break below ensures at most one detail
                                        // request per search.
                                        mTmdbHandler.sendEmptyMessage(MSG_PERSON_DETAIL);
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbPeopleSearchResult> call, Throwable t) {
                            // Failures are only logged, so the screen keeps whatever it already
                            // shows.
                            Logp.e(TAG, "[People/Search] onFailure: " + t.getMessage());
                        }
                    });
                    break;

                case MSG_PERSON_DETAIL:
                    Logp.w(TAG, "[Person/Detail] Actor ID: " + mActorId);

                    // Call API
                    TmdbPersonDetail personDetail = retrofit.create(TmdbPersonDetail.class);
                    Call<TmdbPersonDetailResult> personDetailCall =
                            personDetail.detailPerson(mActorId, apikey, "");

                    personDetailCall.enqueue(new retrofit2.Callback<TmdbPersonDetailResult>() {
                        @Override
                        public void onResponse(Call<TmdbPersonDetailResult> call, Response<TmdbPersonDetailResult> response) {
                            if (isDestroyed) {
                                return;
                            }

                            Logp.w(TAG, "[People/Detail] onResponse: " + response.code());

                            if (response.code() == 200) {
                                // 이전 데이터 유지 처리
                                List<String> akaList = mPersonDetail.getAlsoKnownAs();

                                mPersonDetail = response.body();

                                Logp.e(TAG, "[Person/Detail] Name => " + mPersonDetail.getName());
                                Logp.e(TAG, "[Person/Detail] Imdb ID => " + mPersonDetail.getImdbId());

                                // updateDetail copies that older list into mAlsoKnownAs and
                                // rebinds the overview row to the new record.
                                updateDetail(akaList);
                            }
                        }

                        @Override
                        public void onFailure(Call<TmdbPersonDetailResult> call, Throwable t) {
                            Logp.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                    break;
            } // end of switch
        } // end of handleMessage
    }; // end of Handler

    private void setupEventListeners() {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Logp.w(TAG, "Row Index ===> " + mRowsAdapter.indexOf(row));
        Logp.w(TAG, "Item ===> " + item.toString());

        if (item instanceof Action) {
            Action action = (Action) item;
            // Action ids are stored as long, so the id is narrowed to int to compare with the
            // constant.
            int action_resource = (int) action.getId();

            if (action_resource == ACTION_RELATED_MOVIE) {
                Logp.w(TAG,"=========================================");
                Logp.w(TAG,"=========================================");
                Logp.w(TAG,"ACTION_RELATED_MOVIE ===> " + mActor);
                Logp.w(TAG,"=========================================");
                Logp.w(TAG,"=========================================");

                // Hands the category from the arguments, the actor name and the profile path to
                // the search-list screen.
                ServerManager.startSearchList(mCategoryVod, mActor, mProfilePath, requireActivity());
            }
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Logp.d(TAG, "Row Index ===> " + mRowsAdapter.indexOf(row));

        // Any row below the overview row tints the whole fragment view; selecting the overview row
        // clears the background again.
        if (mRowsAdapter.indexOf(row) > 0) {
            int bc = getResources().getColor(R.color.detail_view_related_background);
            requireView().setBackgroundColor(bc);
        } else {
            requireView().setBackground(null);
        }
    }

    /**
     * Parses two raw JSON templates with one Gson instance. The person placeholder takes the
     * argument values for name and profile path and empties birthday, birthplace and biography.
     * get(0) throws if the search template has no results.
     */
    private void initValues() {
        // Initialize person detail data
        String initPersonDetailJson = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_person_detail));
        Gson gson = new Gson();
        mPersonDetail = gson.fromJson(initPersonDetailJson, TmdbPersonDetailResult.class);
        mPersonDetail.setName(mActor);
        mPersonDetail.setProfilePath(mProfilePath);
        mPersonDetail.setBirthday("");
        mPersonDetail.setPlaceOfBirth("");
        mPersonDetail.setBiography("");

        // Initialize people search data
        String initPeopleSearchJson = TmdbUtils.inputStreamToString(getResources().openRawResource(R.raw.init_people_search));
        // Starts empty; it is only filled by updateDetail.
        mAlsoKnownAs = new ArrayList<>();
        mPeopleSearch = gson.fromJson(initPeopleSearchJson, TmdbPeopleSearchResult.class);
        TmdbPeopleSearchResult.Result result = mPeopleSearch.getResults().get(0);
        mKnownFor = result.getKnownFor();
    }

    private void initViews() {
        Logp.d(TAG, " =========================== " + mActor);
        dor = new DetailsOverviewRow(mPersonDetail);

        showBackgroundPoster(mProfilePath);

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        Logp.w(TAG, "mFwdorPresenter.getInitialState: "+mFwdorPresenter.getInitialState());
        Logp.w(TAG, "mFwdorPresenter.Alignment: "+mFwdorPresenter.getAlignmentMode());
        // Each row class gets its own presenter, so card rows use the shadowless ListRowPresenter
        // while any plain ListRow uses a default one.
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, mFwdorPresenter);
        presenterSelector.addClassPresenter(CardListRow.class, listRowPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // Set action row
        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
        // The id matches the constant checked in onItemClicked.
        mActionRelatedMovie = new Action(ACTION_RELATED_MOVIE, "Related Movies");
        actionAdapter.add(mActionRelatedMovie);
        dor.setActionsAdapter(actionAdapter);

        // Added before setAdapter and before any card row, which makes the overview row index 0.
        mRowsAdapter.add(dor);
        setAdapter(mRowsAdapter);
    }

    /**
     * Clearing first means mAlsoKnownAs holds only the latest list passed in. setItem makes the
     * overview row present the current mPersonDetail.
     */
    private void updateDetail(List<String> akaList) {
        mAlsoKnownAs.clear();
        mAlsoKnownAs.addAll(akaList);

        dor.setItem(mPersonDetail);
    }

    /**
     * Builds a card row from mKnownFor in list order under a "Known For" header with id 0, and
     * appends it after the overview row.
     */
    private void addMovieList() {
        ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(new MovieCardViewPresenter(requireContext()));
        for (KnownFor movie : mKnownFor) {
            Logp.w(TAG,"[Movie MovieCardView] movie name" + movie.getTitle());
            Logp.w(TAG,"[Movie MovieCardView] movie poster path" + movie.getBackdropPath());

            cardAdapter.add(movie);
        }

        HeaderItem cardPresenterHeader = new HeaderItem(0, "Known For");

        mMovieList = new CardListRow(
                cardPresenterHeader,
                cardAdapter,
                null);

        mRowsAdapter.add(mMovieList);
    }

    private void refreshMovieList(List<KnownFor> knownFor) {
        mRowsAdapter.remove(mMovieList);
        mKnownFor.clear();
        mKnownFor.addAll(knownFor);

        addMovieList();

        for(KnownFor movie : knownFor) {
            if (movie.getPosterPath() != null && !movie.getPosterPath().isEmpty()) {
                mPicassoBackgroundManager.updateBackgroundWithDelay("http://image.tmdb.org/t/p/w1280" + movie.getPosterPath());
                Logp.e(TAG, " Poster path : " + movie.getPosterPath());
                break;
            }
        }
    }
}
