/*
 * Base class for Leanback presenters that each create and bind one card view type T. The framework
 * callbacks are final and forward to typed hooks. onCreateView builds the card, which is wrapped
 * in a ViewHolder. Bind and unbind cast holder.view back to T. Subclasses implement only
 * onCreateView and the typed bind, and may override unbind.
 */
package com.android.siptv.stalker_iptv.cards.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

/**
 * Abstract presenter class for displaying a specific type of card.
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";

    /**
     * Used by subclasses to build card views; ImageCardViewPresenter supplies a themed wrapper
     * here.
     */
    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T baseCardView = onCreateView();
        return new ViewHolder(baseCardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // This unchecked cast holds because every holder this presenter receives was built by
        // onCreateViewHolder around a T.
        onBindViewHolder(item, (T) viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    protected abstract T onCreateView();
    public abstract void onBindViewHolder(Object item, T cardView);
    /**
     * The default unbind does nothing.
     */
    public void onUnbindViewHolder(T cardView) {}
}
