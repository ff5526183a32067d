/*
 * Keeps a full-width details overview row in its half state and logs its attach, bind and layout
 * callbacks at verbose level under TAG. Binding and attaching otherwise behave exactly like
 * FullWidthDetailsOverviewRowPresenter. The only change in behaviour is in laying out the overview
 * frame.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.util.Log;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class CustomHalfWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    private static final String TAG = "CustomHalfWidthDetailsOverviewRowPresenter";

    public CustomHalfWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
    }

    public CustomHalfWidthDetailsOverviewRowPresenter(Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
    }


    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder vh) {
        Log.v(TAG, "onRowViewAttachedToWindow");
        super.onRowViewAttachedToWindow(vh);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        Log.v(TAG, "onBindRowViewHolder");
        super.onBindRowViewHolder(vh, item);
    }

    @Override
    protected void onLayoutOverviewFrame(FullWidthDetailsOverviewRowPresenter.ViewHolder vh, int oldState, boolean canceled) {
        Log.v(TAG, "onLayoutOverviewFrame");
        // The state is forced to STATE_HALF before super lays out the frame, so each layout pass
        // uses half-state positions. oldState is still passed to super unchanged.
        setState(vh, STATE_HALF);
        super.onLayoutOverviewFrame(vh, oldState, canceled);
    }

}
