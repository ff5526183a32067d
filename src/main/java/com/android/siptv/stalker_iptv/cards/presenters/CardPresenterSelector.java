/*
 * Picks a presenter for each row item in a Leanback adapter. Cast entries of either credit type go
 * to a CharacterCardPresenter, and everything else goes to an ImageCardViewPresenter. Each
 * presenter is created on first need and cached under a string key, so all items of one kind share
 * a single instance. Both presenters receive the vodType given to this selector.
 */
package com.android.siptv.stalker_iptv.cards.presenters;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.android.siptv.stalker_iptv.tmdb.TmdbMovieCreditResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesCreditResult;

import java.util.HashMap;

/**
 * Selector class to choose a card presenter based on the supplied item.
 * Cast items get a character card, everything else an image card.
 */
public class CardPresenterSelector extends PresenterSelector {
    private static final String TAG = "CardPresenterSelector";

    final static String POSTER = "POSTER";
    final static String CAST = "CAST";

    private final Context mContext;
    private int mVodType;

    /**
     * Holds at most two entries, keyed by CAST and POSTER.
     */
    private final HashMap<String, Presenter> presenters = new HashMap();

    public CardPresenterSelector(Context context, int vodType) {
        mContext = context;
        mVodType = vodType;
    }

    @Override
    public Presenter getPresenter(Object media) {
        Presenter presenter = null;
        if (media instanceof TmdbSeriesCreditResult.Cast || media instanceof TmdbMovieCreditResult.Cast) {
            presenter = presenters.get(CAST);
            if (presenter == null) {
                presenter = new CharacterCardPresenter(mContext, mVodType);
                presenters.put(CAST, presenter);
            }
        } else {
            // This fallback takes every non-cast object. MediaImageCardView draws only Backdrop
            // items that match vodType, so any other object leaves its image unchanged.
            presenter = presenters.get(POSTER);
            if (presenter == null) {
                // Passes 0 as the theme id for the wrapper that ImageCardViewPresenter builds.
                presenter = new ImageCardViewPresenter(mContext, 0, mVodType);
                presenters.put(POSTER, presenter);
            }
        }
        return presenter;
    }
}
