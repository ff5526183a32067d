/*
 * Fills a Leanback details card with a TMDB title, first genre, date and overview text. The vod
 * type fixed at construction decides how every bound item is read. Type 2 treats items as
 * TmdbSeriesDetailResult and uses the original name and first air date. Any other type treats them
 * as TmdbMovieDetailResult and uses the original title and release date. Each item must match the
 * presenter's type, or the cast throws.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesDetailResult;
import com.android.siptv.stalker_iptv.util.ResourceCache;

import javax.inject.Inject;

public class DetailsDescriptionPresenter extends Presenter {
    private Context mContext;
    /**
     * Set once in the constructor and never changed, so one presenter handles only series or only
     * movies.
     */
    private int mVodType;

    private ResourceCache mResourceCache = new ResourceCache();

    @Inject
    public DetailsDescriptionPresenter(Context context, int mVodType) {
        mContext = context;
        this.mVodType = mVodType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.detail_view_content, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        TextView title = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.primary_text);
        TextView tag = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_first);
        TextView year = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_second);
        TextView descript = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.extra_text);
        // type 2 is series, anything else is a movie
        if (mVodType == 2) {
            TmdbSeriesDetailResult seriesDetailResult = (TmdbSeriesDetailResult) o;
            title.setText(seriesDetailResult.getOriginalName());
            // Only the first genre is shown. With no genres, the tag view keeps its current text.
            if (seriesDetailResult.getGenres().size() > 0)
                tag.setText(seriesDetailResult.getGenres().get(0).getName());
            // Joining with an empty string turns the date value into text for setText.
            year.setText(seriesDetailResult.getFirstAirDate() + "");
            descript.setText(seriesDetailResult.getOverview());
        } else {
            TmdbMovieDetailResult movie = (TmdbMovieDetailResult) o;
            title.setText(movie.getOriginalTitle());
            if (movie.getGenres().size() > 0)
                tag.setText(movie.getGenres().get(0).getName());
            // Same conversion for the movie release date as for the series air date above.
            year.setText(movie.getReleaseDate() + "");
            descript.setText(movie.getOverview());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
