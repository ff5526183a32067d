/*
 * Supplies the logo area of a Leanback details overview row from the actor_view_logo_content
 * layout. Binding and the image-bound check are left entirely to DetailsOverviewLogoPresenter, so
 * only the inflated view differs from the default. The stored context is not used for inflation.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.Presenter;

import com.android.siptv.stalker_iptv.R;

public class ActorLogoPresenter extends DetailsOverviewLogoPresenter {
    private static final String TAG = "ActorLogoPresenter";
    private Context mContext;
    public ActorLogoPresenter(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(ViewGroup parent) {

        // Passing the parent with attachToRoot false applies the XML layout params while leaving
        // attachment to the row presenter.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.actor_view_logo_content, parent, false);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);

    }

    @Override
    public boolean isBoundToImage(ViewHolder vh, DetailsOverviewRow row) {

        return super.isBoundToImage(vh, row);
    }
}
