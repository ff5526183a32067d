/*
 * Shows a title and a poster for one KnownFor entry from a TMDB person result. updateUi looks up
 * both views on each call and casts the item to KnownFor without checking its type. It then loads
 * the poster from the w300 image size, falling back to vod_no_movie if the load fails.
 */
package com.android.siptv.stalker_iptv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.tmdb.KnownFor;
import com.android.siptv.stalker_iptv.util.Logp;
import com.bumptech.glide.Glide;

public class MovieCardView extends BaseCardView {
    private static final String TAG = MovieCardView.class.getSimpleName();

    public MovieCardView(Context context) {
        super(context, null, R.style.CharacterCardStyle);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.movie_card, this);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
            }
        });

        setFocusable(true);
    }

    public void updateUi(Object movieObj) {
        TextView titleView = (TextView) findViewById(R.id.primary_text);
        ImageView imageView = (ImageView) findViewById(R.id.main_image);

        // There is no instanceof check, so binding any object other than a KnownFor throws
        // ClassCastException.
        KnownFor knownForObj = (KnownFor) movieObj;

        Logp.e(TAG, "[Movie MovieCardView] movie name" + knownForObj.getTitle());
        Logp.e(TAG, "[Movie MovieCardView] movie poster path" + knownForObj.getPosterPath());
        titleView.setText(knownForObj.getTitle());
        // The poster uses the w300 size, smaller than the w400 used by the other cards. A null
        // poster path yields a URL ending in "null".
        Glide.with(getContext()).load("http://image.tmdb.org/t/p/w300" + knownForObj.getPosterPath())
                .error(R.drawable.vod_no_movie).into(imageView);
    }
}
