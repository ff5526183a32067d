/*
 * Shows a full-width details overview row that is always put back into its small state after
 * binding. Whatever state the row held before, such as after scrolling, each bind resets it to
 * STATE_SMALL.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class CustomFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    private static final String TAG = "CustomFullWidthDetailsOverviewRowPresenter";
    /**
     * Package-private, so outside this package only the two-argument constructor with a logo
     * presenter is available.
     */
    CustomFullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
    }

    public CustomFullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // The cast holds because this presenter creates FullWidthDetailsOverviewRowPresenter view
        // holders for its rows.
        setState((ViewHolder) vh, STATE_SMALL);
    }
}
