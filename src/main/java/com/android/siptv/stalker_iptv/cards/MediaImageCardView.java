/*
 * Shows a single TMDB backdrop image as a focusable card. updateUi looks up the image view on each
 * call and builds a w400 URL from a series or a movie Backdrop, depending on the vodType given at
 * construction. Glide then loads the image at a fixed 400 by 250 size. Any other object leaves the
 * image unchanged.
 */
package com.android.siptv.stalker_iptv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieImageResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesImageResult;
import com.android.siptv.stalker_iptv.util.Logp;
import com.bumptech.glide.Glide;

public class MediaImageCardView extends BaseCardView {
    private static final String TAG = MediaImageCardView.class.getSimpleName();
    /**
     * 2 means series backdrops and 1 means movie backdrops; other values leave every bind empty.
     */
    private int mVodType;

    public MediaImageCardView(Context context, int vodType) {
        super(context, null, R.style.CharacterCardStyle);
        mVodType = vodType;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.media_image_card, this);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
            }
        });

        setFocusable(true);
    }

    public void updateUi(Object movieObj) {
        // The view is not cached in a field, so it is looked up on every bind. The layout inflated
        // in the constructor must contain main_image.
        ImageView mImageView = (ImageView) findViewById(R.id.main_image);

        // vod type 2: series, 1: movie
        if (mVodType == 2) {
            if (movieObj instanceof TmdbSeriesImageResult.Backdrop) {
                String imageUrl = "http://image.tmdb.org/t/p/w400" + ((TmdbSeriesImageResult.Backdrop) movieObj).getFilePath();
                Logp.e(TAG, "[Series] onBindViewHolder : filepath = " + imageUrl);

                // override(400, 250) makes Glide decode to that pixel size regardless of how the
                // ImageView is measured. A failed load shows vod_no_movie.
                Glide.with(getContext()).load(imageUrl).error(R.drawable.vod_no_movie).override(400, 250).into(mImageView);
            }
        } else if (mVodType == 1) {
            if (movieObj instanceof TmdbMovieImageResult.Backdrop) {
                String imageUrl = "http://image.tmdb.org/t/p/w400" + ((TmdbMovieImageResult.Backdrop) movieObj).getFilePath();
                Logp.e(TAG, "[Series] onBindViewHolder : filepath = " + imageUrl);

                Glide.with(getContext()).load(imageUrl).error(R.drawable.vod_no_movie).override(400, 250).into(mImageView);
            }
        }
    }
}
