/*
 * Creates MovieCardView cards and hands each bound item to updateUi, which expects a KnownFor
 * object. Unlike the other presenters, it takes no vodType.
 */
package com.android.siptv.stalker_iptv.cards.presenters;

import android.content.Context;

import com.android.siptv.stalker_iptv.cards.MovieCardView;

/**
 * Presents a MovieCardView.
 */
public class MovieCardViewPresenter extends AbstractCardPresenter<MovieCardView> {
    private static final String TAG = MovieCardViewPresenter.class.getSimpleName();

    public MovieCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected MovieCardView onCreateView() {
        MovieCardView movieCardView = new MovieCardView(getContext());

        return movieCardView;
    }

    @Override
    public void onBindViewHolder(Object item, MovieCardView cardView) {
        // An item that is not a KnownFor throws at the cast inside updateUi.
        cardView.updateUi(item);
    }
}
