/*
 * Creates MediaImageCardView cards for backdrop images and forwards each bound item to the card's
 * updateUi. Every card is built from a context wrapped with the given theme and carries the
 * vodType passed here.
 */
package com.android.siptv.stalker_iptv.cards.presenters;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.android.siptv.stalker_iptv.cards.MediaImageCardView;
import com.android.siptv.stalker_iptv.util.Logp;

/**
 * Presents a MediaImageCardView.
 */
public class ImageCardViewPresenter extends AbstractCardPresenter<MediaImageCardView> {
    private static final String TAG = ImageCardViewPresenter.class.getSimpleName();
    private int mVodType;

    public ImageCardViewPresenter(Context context, int cardThemeResId, int vodType) {
        // Wrapping the context means views created through getContext() inflate under
        // cardThemeResId.
        super(new ContextThemeWrapper(context, cardThemeResId));
        // 2 selects series backdrops and 1 selects movie backdrops in every card this presenter
        // creates.
        mVodType = vodType;
    }

    @Override
    protected MediaImageCardView onCreateView() {
        MediaImageCardView mediaImageCardView = new MediaImageCardView(getContext(), mVodType);

        return mediaImageCardView;
    }

    @Override
    public void onBindViewHolder(Object item, MediaImageCardView cardView) {
        Logp.e(TAG, ">> onBindViewHolder");
        cardView.updateUi(item);
    }
}
