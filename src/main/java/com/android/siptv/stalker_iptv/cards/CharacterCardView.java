/*
 * Builds a focusable Leanback card that shows one cast member from a TMDB credit list: a profile
 * photo, the actor's name and the character played. The constructor inflates character_card and
 * caches its child views. updateUi then fills those views from either a series Cast or a movie
 * Cast object, depending on the vodType fixed at construction. An object whose type does not match
 * that vodType leaves the card as it was, so a reused card keeps its previous content.
 */
package com.android.siptv.stalker_iptv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieCreditResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesCreditResult;
import com.android.siptv.stalker_iptv.util.Logp;
import com.bumptech.glide.Glide;

public class CharacterCardView extends BaseCardView {
    private static final String TAG = CharacterCardView.class.getSimpleName();

    private ImageView mImageView;
    private LinearLayout mInfoArea;
    private TextView mTitleView, mContentView;
    /**
     * 2 selects series credits and 1 selects movie credits; any other value makes updateUi do
     * nothing.
     */
    private int mVodType;

    public CharacterCardView(Context context, int vodType) {
        super(context, null, R.style.CharacterCardStyle);
        mVodType = vodType;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as the root attaches the layout to it, so the findViewById
        // lookups below must come after this call.
        inflater.inflate(R.layout.character_card, this);

        mImageView = (ImageView) findViewById(R.id.main_image);
        mInfoArea = (LinearLayout) findViewById(R.id.info_field);
        mTitleView = (TextView) findViewById(R.id.primary_text);
        mContentView = (TextView) findViewById(R.id.secondary_text);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
            }
        });

        // Lets D-pad navigation land focus on the card.
        setFocusable(true);
    }

    public void updateUi(Object movieObj) {
        // vod type 2: series, 1: movie
        if (mVodType == 2) {
            if (movieObj instanceof TmdbSeriesCreditResult.Cast) {
                TmdbSeriesCreditResult.Cast castObj = (TmdbSeriesCreditResult.Cast) movieObj;
                // The profile path is appended to the w400 base URL unchanged, so a path of
                // "/abc.jpg" gives ".../w400/abc.jpg". A null path produces a URL ending in
                // "null".
                String imageUrl = "http://image.tmdb.org/t/p/w400" + castObj.getProfilePath();
                Logp.e(TAG, "[Series CharacterCardView] casting profile path = " + imageUrl);
                mTitleView.setText(castObj.getName());

                // When the character is null, the secondary text is cleared.
                if (castObj.getCharacter() != null) {
                    mContentView.setText(castObj.getCharacter());
                } else {
                    mContentView.setText("");
                }

                // The background colour is reapplied on every bind rather than once in the
                // constructor.
                mInfoArea.setBackgroundColor(getResources().getColor(R.color.detail_view_actionbar_background));

                // If the load fails, Glide shows the vod_no_movie drawable instead.
                Glide.with(getContext()).load(imageUrl).error(R.drawable.vod_no_movie).into(mImageView);
            }
        }
        else if (mVodType == 1) {
            // The movie branch mirrors the series branch step for step, using the movie credit
            // Cast type.
            if (movieObj instanceof TmdbMovieCreditResult.Cast) {
                TmdbMovieCreditResult.Cast castObj = (TmdbMovieCreditResult.Cast) movieObj;
                String imageUrl = "http://image.tmdb.org/t/p/w400" + castObj.getProfilePath();
                Logp.e(TAG, "[Movie CharacterCardView] casting profile path = " + imageUrl);
                mTitleView.setText(castObj.getName());

                if (castObj.getCharacter() != null) {
                    mContentView.setText(castObj.getCharacter());
                } else {
                    mContentView.setText("");
                }

                mInfoArea.setBackgroundColor(getResources().getColor(R.color.detail_view_actionbar_background));

                Glide.with(getContext()).load(imageUrl).error(R.drawable.vod_no_movie).into(mImageView);
            }
        }
    }
}
