/*
 * Creates CharacterCardView cards and binds each item by handing it to the card's updateUi. The
 * vodType stored here is built into every card this presenter creates, so it must match the credit
 * type of the items being bound.
 */
package com.android.siptv.stalker_iptv.cards.presenters;

import android.content.Context;

import com.android.siptv.stalker_iptv.cards.CharacterCardView;
import com.android.siptv.stalker_iptv.util.Logp;

public class CharacterCardPresenter extends AbstractCardPresenter<CharacterCardView> {
    private static final String TAG = CharacterCardPresenter.class.getSimpleName();

    private int mVodType;

    public CharacterCardPresenter(Context context, int vodType) {
        super(context);
        mVodType = vodType;
    }

    @Override
    protected CharacterCardView onCreateView() {
        return new CharacterCardView(getContext(), mVodType);
    }

    @Override
    public void onBindViewHolder(Object item, CharacterCardView cardView) {
        Logp.e(TAG, "[CharacterCardPresenter] onBindViewHolder");
        // The card ignores Cast objects whose type does not match its vodType.
        cardView.updateUi(item);
    }
}
