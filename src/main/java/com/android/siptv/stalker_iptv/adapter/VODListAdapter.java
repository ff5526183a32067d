/*
 * Feeds a list of VOD titles in which each row shows a poster, a watched-progress bar taken from
 * the local database and, unless Define.simpleChannelList is set, a rating dial coloured by score.
 * Items arrive either as ready VODInfo lists through setVODInfoList and replaceList, or as server
 * JSON through parseVodJson, which appends each parsed item to the adapter's list and also sets
 * the paging counters. Every holder shares one CustomViewHolderConstants built in the constructor,
 * holding a preconfigured Glide request and resolved colours. The caller sets the cursor through
 * setCurrentPos, and it only changes which row is marked selected on its next bind.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.databinding.ActivityVodlistListItemBinding;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.define.VodWatchData;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODListAdapter extends RecyclerView.Adapter<VODListAdapter.CustomViewHolder> {
    private static final String TAG = VODListAdapter.class.getSimpleName();
    /**
     * Cursor index set by setCurrentPos; the row at this index is bound as selected.
     */
    private int mCurrentPos;
    /**
     * Paging counters (items per page, number of pages, total items), set by setVODInfoList,
     * parseVodJson and replaceList.
     */
    private int mCntPerPage;
    private int mMaxPageCnt;
    private int mTotalCnt;
    private ArrayList<VODInfo> mVODInfoList;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private final CustomViewHolder.CustomViewHolderConstants mConstants;

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private final ActivityVodlistListItemBinding mBinding;
        /**
         * Read once per holder; when it is true, bind leaves the rating view untouched.
         */
        private boolean mRestrictGui = Define.simpleChannelList();
        private final CustomViewHolderConstants mConstants;

        public CustomViewHolder(ActivityVodlistListItemBinding binding, CustomViewHolderConstants c) {
            super(binding.getRoot());
            mBinding = binding;
            mConstants = c;

            itemView.setBackgroundTintList(mConstants.mCursorColorList);
        }

        public void bind(VODInfo vodInfo, boolean isCurrent) {
            itemView.setSelected(isCurrent);
            // Saved watch progress is looked up per row by the title's name.
            VodWatchData vodWatchData = DbManager.searchVodWatchData(vodInfo.getName());
            // A total length of zero counts as no data, which also keeps the division below from
            // dividing by zero.
            if (null != vodWatchData && 0 != vodWatchData.getTotalLength()) {
                // Bar width is the poster width scaled by the watched share; for example, a 200 px
                // poster with 30 of 120 watched gives 50 px.
                int width = (int) (mConstants.mPosterWidth * vodWatchData.getWatchLength() / vodWatchData.getTotalLength());
                Logp.e(TAG, "watchData Length is "+vodWatchData.getWatchLength()+", Total Length "+vodWatchData.getTotalLength());
                // At least 10 px, so a title that has barely been started still shows a bar.
                mBinding.watchLength.getLayoutParams().width = Math.max(width, 10);
                mBinding.watchLength.setVisibility(View.VISIBLE);
                mBinding.progressBar.setVisibility(View.VISIBLE);
            } else {
                // The width is reset because holders are recycled and would otherwise keep another
                // title's bar.
                mBinding.watchLength.getLayoutParams().width = 0;
                mBinding.watchLength.setVisibility(View.INVISIBLE);
                mBinding.progressBar.setVisibility(View.INVISIBLE);
            }
            // The layout params were changed in place, so a layout pass is requested to apply
            // them.
            mBinding.watchLength.requestLayout();

            if (!mRestrictGui) {
                String rating = vodInfo.getRating();
                try {
                    // Parses with an English-locale number format, so "7.5" reads as 7.5 whatever
                    // the device locale is; a null, empty or non-numeric rating throws, and the
                    // catch below hides the dial.
                    float f = NumberFormat.getNumberInstance(new Locale("en"))
                            .parse(rating).floatValue();
                    mBinding.imdbRating.setValue(f);
                    // Bands: above 7.4 uses mBarColor75, above 5.0 uses mBarColor50, 0 or below
                    // changes only the rim colour, to mBarColor0, and anything between uses
                    // mBarColorElse; for example, 6.1 falls in the second band.
                    if (f > 7.4f) {
                        mBinding.imdbRating.setBarColor(mConstants.mBarColor75);
                        mBinding.imdbRating.setRimColor(mConstants.mRimColor);
                    } else if (f > 5.0f) {
                        mBinding.imdbRating.setBarColor(mConstants.mBarColor50);
                        mBinding.imdbRating.setRimColor(mConstants.mRimColor);
                    } else if (f <= 0.0f) {
                        mBinding.imdbRating.setRimColor(mConstants.mBarColor0);
                    } else {
                        mBinding.imdbRating.setBarColor(mConstants.mBarColorElse);
                        mBinding.imdbRating.setRimColor(mConstants.mRimColor);
                    }
                    mBinding.imdbRating.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    mBinding.imdbRating.setVisibility(View.INVISIBLE);
                }
            }

            String url = vodInfo.getPosterlink();
            // The shared request already carries the size, placeholder, error image, decode format
            // and crop, so only the URL differs per row.
            mConstants.mRequestBuilder
                    .load(url)
                    .into(mBinding.poster);
        }

        /**
         * Values computed once by the adapter constructor and shared by every holder.
         */
        private static class CustomViewHolderConstants {
            private final ColorStateList mCursorColorList;
            private final RequestBuilder<Drawable> mRequestBuilder;
            private final int mPosterWidth;
            private final int mBarColor75;
            private final int mBarColor50;
            private final int mBarColor0;
            private final int mBarColorElse;
            private final int mRimColor;

            public CustomViewHolderConstants(RequestBuilder<Drawable> requestBuilder, int posterWidth, int color75,
                                             int color50, int colorBar0, int colorBarElse, int colorRim, ColorStateList cursor) {
                mCursorColorList = cursor;
                mPosterWidth = posterWidth;
                mBarColor75 = color75;
                mBarColor50 = color50;
                mBarColor0 = colorBar0;
                mBarColorElse = colorBarElse;
                mRimColor = colorRim;
                mRequestBuilder = requestBuilder;
            }
        }
    }

    public VODListAdapter(Context context) {
        mContext = context;
        mVODInfoList = new ArrayList<>();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Poster size in pixels; it is also Glide's override size and the full width of the
        // progress bar.
        int picWidth = mContext.getResources().getDimensionPixelSize(R.dimen.vod_pic_width);
        int picHeight = mContext.getResources().getDimensionPixelSize(R.dimen.vod_pic_height);
        // RGB_565 and a fixed override size keep decoded posters small in memory; no_movie is
        // shown while loading and on failure.
        RequestOptions requestOptions = new RequestOptions()
                .override(picWidth, picHeight)
                .placeholder(R.drawable.no_movie)
                .error(R.drawable.no_movie)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop();

        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .asDrawable()
                .apply(requestOptions);

        // The colours for 0 or below and for the middle band come from the same resource; the
        // cursor tint is parsed from the colour string stored in preferences.
        mConstants = new CustomViewHolder.CustomViewHolderConstants(requestBuilder,
                picWidth, ContextCompat.getColor(mContext, R.color.bar_color),
                ContextCompat.getColor(mContext, R.color.yellow_light),
                ContextCompat.getColor(mContext, R.color.player_progress_color),
                ContextCompat.getColor(mContext, R.color.player_progress_color),
                ContextCompat.getColor(mContext, R.color.rim_color),
                ColorStateList.valueOf(Color.parseColor(Prefer.getAppColorCursor(mContext))));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ActivityVodlistListItemBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.activity_vodlist_list_item, parent, false);
        return new CustomViewHolder(binding, mConstants);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // The row is marked selected when its position equals mCurrentPos.
        holder.bind(mVODInfoList.get(position), position == mCurrentPos);
    }

    @Override
    public int getItemCount() {
        return mVODInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public VODInfo getItem(int position) {
        try {
            return mVODInfoList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // Any out-of-range position, including a negative one, falls back to the last item and
            // logs an analytics event; for example, asking for 12 in a 10-item list returns index
            // 9. With an empty list it logs an "Invalid index" event and returns null, so callers
            // must handle null.
            int maxIndex = mVODInfoList.size() - 1;
            if (0 <= maxIndex) {
                Logp.e(TAG, "getItem : position : [" + position + "] is replaced MAX index  => " + maxIndex);
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", TAG);
                bundle.putString("full_text", "Max index");
                bundle.putInt("index", maxIndex);
                mFirebaseAnalytics.logEvent("VODInfo", bundle);
                return mVODInfoList.get(maxIndex);
            }
            Logp.e(TAG, "getItem : return null ! ");
            Bundle bundle = new Bundle();
            bundle.putString("tag_name", TAG);
            bundle.putString("full_text", "Invalid index");
            bundle.putInt("index", position);
            mFirebaseAnalytics.logEvent("VODInfo", bundle);
            return null;
        }
    }

    public void setCurrentPos(int currentPos) {
        mCurrentPos = currentPos;
    }

    /**
     * Replaces or appends items without notifying, so the caller has to refresh the view.
     * maxPageItem must be nonzero; the page count rounds up, so 45 total at 20 per page gives (45
     * + 19) / 20 = 3.
     */
    public boolean setVODInfoList(ArrayList<VODInfo> items, int totalItem, int maxPageItem, boolean isClear) {
        if (isClear) {
            mVODInfoList.clear();
        }

        mTotalCnt = totalItem;
        mCntPerPage = maxPageItem;
        mMaxPageCnt = (mTotalCnt + mCntPerPage - 1) / mCntPerPage;
        mVODInfoList.addAll(items);

        return true;
    }

    /**
     * Parsing through parseVodJson appends the items to the list; the result is true only when the
     * response held at least one item, and nothing is notified.
     */
    public boolean setVODInfoListJson(String mVodInfoJson, boolean isClear) {
        if (isClear) {
            mVODInfoList.clear();
        }

        ArrayList<VODInfo> arrayList = parseVodJson(mVodInfoJson);
        if (arrayList != null && arrayList.size() > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Same parse and append, but returns the parsed batch itself, or null for malformed JSON.
     */
    public ArrayList<VODInfo> getVODInfoListJson(String mVodInfoJson, boolean isClear) {
        if (isClear) {
            mVODInfoList.clear();
        }

        return parseVodJson(mVodInfoJson);
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    /**
     * Updates only the first item whose name contains the given name; an empty plot leaves its
     * description unchanged.
     */
    public void setTmdbId(String name, int id, String plot) {
        String tmdbId = "";
        try {
            tmdbId = String.valueOf(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        for (VODInfo i : mVODInfoList) {
            if (i.getName().contains(name)) {
                Logp.w(TAG, "set Tmdb id : "+id);
                i.setTmdbId(tmdbId);
                if (!plot.isEmpty()) {
                    i.setVodDescription(plot);
                }
                break;
            }
        }
    }

    /**
     * Expects an object with a "js" object holding "total_items" and "max_page_items" as numeric
     * strings, plus a "data" array; each entry needs "id", "name" and "cmd", while the other
     * fields default to empty strings or 0.
     */
    private ArrayList<VODInfo> parseVodJson(String jsonString) {
        int page;
        JSONArray vodList;
        JSONObject vodObject;
        JSONObject jsObj;

        String id;
        String name;
        String cmd;
        String week_and_more;
        String screenshot_uri;
        String pic;
        String rating_imdb;
        String tmdb_id;
        String age;
        String genres_str;
        String year;
        int duration;
        String director;
        int quality;
        int isFav;
        int isLock;
        int isSeries;
        ArrayList<Integer> series;
        String description;
        ArrayList<VODInfo> vodInfoArrayList = new ArrayList<>();
        try {
            jsObj = new JSONObject(jsonString);
            jsObj = jsObj.getJSONObject("js");

            mTotalCnt = Integer.parseInt(jsObj.getString("total_items"));
            mCntPerPage = Integer.parseInt(jsObj.getString("max_page_items"));
            // Rounds up by adding one page when there is a remainder: 45 items at 20 per page give
            // 2 + 1 = 3 pages.
            mMaxPageCnt = Integer.parseInt(jsObj.getString("total_items")) / Integer.parseInt(jsObj.getString("max_page_items"));

            if ((Integer.parseInt(jsObj.getString("total_items")) % Integer.parseInt(jsObj.getString("max_page_items"))) > 0) {
                mMaxPageCnt += 1;
            }

            // The batch's page number comes from the items held before this batch is appended;
            // with 40 loaded at 20 per page, every new item gets page 3.
            page = (mVODInfoList.size() / mCntPerPage) + 1;

            vodList = jsObj.getJSONArray("data");

            for (int index = 0; index < vodList.length(); index++) {
                week_and_more = "";
                screenshot_uri = "";
                pic = "";
                rating_imdb = "";
                tmdb_id = "";
                age = "";
                genres_str = "";
                year = "";
                duration = 0;
                director = "";
                description = "";

                vodObject = vodList.getJSONObject(index);
                id = vodObject.getString("id");
                name = vodObject.getString("name");
                quality = Parsor.safeGetInt(vodObject, "hd", 0);
                cmd = vodObject.getString("cmd");

                // Strip the player prefix from the stream command
                if (cmd.length() > 9) {
                    // Runs only for commands longer than 9 characters, which keeps every substring
                    // below in range; the first matching prefix is cut, so "auto " followed by a
                    // stream address leaves just the address.
                    if (cmd.substring(0, 5).compareTo("auto ") == 0) {
                        cmd = cmd.substring(5);
                    } else if (cmd.substring(0, 6).compareTo("ffrt2 ") == 0) {
                        cmd = cmd.substring(6);
                    } else if (cmd.substring(0, 6).compareTo("ffrt3 ") == 0) {
                        cmd = cmd.substring(6);
                    } else if (cmd.substring(0, 9).compareTo("flusonnic") == 0) {
                        cmd = cmd.substring(9);
                    } else if (cmd.substring(0, 7).compareTo("ffmpeg ") == 0) {
                        cmd = cmd.substring(7);
                    }
                }

                // "lock" is optional and read as an int; when it is missing the item is unlocked
                // (0).
                isLock = 0;
                if (vodObject.has("lock")) {
                    isLock = vodObject.getInt("lock");
                }

                isSeries = Parsor.safeGetInt(vodObject, "is_series", 0);
                // A key that is present but reads as int 0 is read again as a boolean, so a true
                // value also marks a series.
                if (vodObject.has("is_series") && 0 == isSeries) {
                    boolean bSeries = Parsor.safeGetBoolean(vodObject, "is_series", false);
                    if (bSeries) {
                        isSeries = 1;
                    }
                }

                // Favourite state comes from the local database, not the server, looked up by the
                // item id with type 2 for series and 1 otherwise.
                isFav = DbManager.getVodFavorite(isSeries > 0 ? 2 : 1, id) ? 1 : 0;

                if (vodObject.has("week_and_more"))
                    week_and_more = vodObject.getString("week_and_more");

                // checkPosterLink makes relative screenshot links absolute.
                if (vodObject.has("screenshot_uri"))
                    screenshot_uri = checkPosterLink(vodObject.getString("screenshot_uri"));

                if (vodObject.has("pic"))
                    pic = vodObject.getString("pic");

                if (vodObject.has("rating_imdb"))
                    rating_imdb = vodObject.getString("rating_imdb");

                if (vodObject.has("tmdb_id"))
                    tmdb_id = vodObject.getString("tmdb_id");

                if (vodObject.has("age"))
                    age = vodObject.getString("age");

                if (vodObject.has("genres_str"))
                    genres_str = vodObject.getString("genres_str");

                if (vodObject.has("year"))
                    year = vodObject.getString("year");

                // optInt gives 0 when "time" is not a number.
                if (vodObject.has("time"))
                    duration = vodObject.optInt("time");

                if (vodObject.has("director"))
                    director = vodObject.getString("director");

                series = new ArrayList<>();
                if (vodObject.has("series")) {
                    // A malformed series array is logged and the rest of it skipped, keeping the
                    // numbers read before the error, so the item is still created.
                    try {
                        JSONArray seriesArray = vodObject.getJSONArray("series");
                        if (seriesArray.length() > 0) {
                            for (int i = 0; i < seriesArray.length(); i++) {
                                series.add(seriesArray.getInt(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (vodObject.has("description")) {
                    description = vodObject.getString("description");
                }

                VODInfo v = new VODInfo(id, name, quality, cmd, isFav, isLock, isSeries,
                        week_and_more, screenshot_uri, pic, rating_imdb, age, genres_str, year,
                        duration, director, series, description, tmdb_id);
                // Each item goes both into the adapter list and into the returned batch.
                v.setPage(page);
                mVODInfoList.add(v);
                vodInfoArrayList.add(v);
            }
        } catch (JSONException e) {
            // Items parsed before the failing one stay in mVODInfoList, but the caller receives
            // null.
            e.printStackTrace();
            return null;
        }

        return vodInfoArrayList;
    }

    /**
     * Treats the given list as a single page that holds everything, then redraws.
     */
    public void replaceList(ArrayList<VODInfo> list) {
        mVODInfoList.clear();
        mVODInfoList.addAll(list);
        mCntPerPage = mTotalCnt = mVODInfoList.size();
        mMaxPageCnt = 1;
        notifyDataSetChanged();
    }

    private String checkPosterLink(String link) {
        try {
            // Parsing serves only as a null check here: a null link throws, and an empty string is
            // returned.
            Uri.parse(link);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logp.e(TAG, "NULL URL");
            return "";
        }
        // Any link that does not contain "http" is taken as a server-relative path, and the host
        // URL is prepended as it is, with no separator added.
        if (!link.contains("http")) {
            String host = ServerManager.getHostUrl();
            Logp.w(TAG, "Host url : " + host);
            String newLink = host + link;
            Logp.w(TAG, "Change url : " + link + " ==> " + newLink);
            return newLink;
        } else {
            return link;
        }
    }

    public int getCountPerPage() {
        return mCntPerPage;
    }

    public int getMaxPageCnt() {
        return mMaxPageCnt;
    }

    public int getTotalCnt() {
        return mTotalCnt;
    }

    /**
     * Does not notify, so the caller must refresh the view.
     */
    public void deleteItem(int position) {
        mVODInfoList.remove(position);
    }

    public void changeFavoriteStatus(int position) {
        // Toggles the favourite flag, then redraws the whole list.
        if (mVODInfoList.get(position).getFav())
            mVODInfoList.get(position).setFav(false);
        else
            mVODInfoList.get(position).setFav(true);

        notifyDataSetChanged();
    }
}
