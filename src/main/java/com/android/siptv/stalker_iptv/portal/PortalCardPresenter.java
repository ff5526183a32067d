/*
 * Draws one Leanback card for each Portal in a row. onCreateViewHolder inflates the portal_item
 * layout and keeps the parent's Context, which onBindViewHolder later uses to read strings.
 * Binding first sets the status label from the portal's status. It then shows either an "add"
 * placeholder, chosen by id 0 and worded by type, or a stored entry with its title, masked URL and
 * expiry text.
 */
package com.android.siptv.stalker_iptv.portal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.android.siptv.stalker_iptv.R;

import java.util.Arrays;

/**
 * A Presenter class for the card presentation of the {@link com.android.siptv.stalker_iptv.portal.Portal}.
 */
public class PortalCardPresenter extends Presenter {

    /**
     * Set on each view creation and read during binding; Leanback creates a holder before it binds
     * one, so this is set by the first bind.
     */
    private Context mContext;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.portal_item, parent, false);
        // Focusable so the card can be selected with remote or D-pad navigation.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast throws ClassCastException if the row adapter holds anything other than a
        // Portal.
        Portal portal = (Portal) item;

        TextView tvTitle = (TextView) viewHolder.view.findViewById(R.id.tv_title);
        TextView tvUrl = (TextView) viewHolder.view.findViewById(R.id.tv_url);
        TextView tvExpired = (TextView) viewHolder.view.findViewById(R.id.iv_expired_text);
        TextView tvConnectStatus = (TextView) viewHolder.view.findViewById(R.id.portal_connect_status_view);
        RelativeLayout layoutItem = (RelativeLayout) viewHolder.view.findViewById(R.id.layoutItem);
        RelativeLayout ivStatus = (RelativeLayout) viewHolder.view.findViewById(R.id.connections_item_bg);
        LinearLayout layoutAddPortal = (LinearLayout) viewHolder.view.findViewById(R.id.add_portal_layout);
        LinearLayout layoutConnect = (LinearLayout) viewHolder.view.findViewById(R.id.portal_status_layout);
        ImageView ivExpried = (ImageView) viewHolder.view.findViewById(R.id.iv_expired);
        TextView tvAddPortalTitle = (TextView) viewHolder.view.findViewById(R.id.add_portal_text);

        // Hidden on every bind because no branch below shows it and recycled views keep their last
        // visibility.
        ivExpried.setVisibility(View.GONE);
        if (portal.getStatus() == Portal.STATUS_ACTIVE) {
            tvConnectStatus.setText(R.string.portal_online);
            layoutConnect.setVisibility(View.VISIBLE);
        } else if (portal.getStatus() == Portal.STATUS_CONNECTED) {
            tvConnectStatus.setText(R.string.portal_connected);
            layoutConnect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so cards with and without a status
            // keep the same layout.
            tvConnectStatus.setText("");
            layoutConnect.setVisibility(View.INVISIBLE);
        }

        // Both layouts are reset before branching because a recycled view may still carry the
        // previous item's visibility.
        layoutAddPortal.setVisibility(View.INVISIBLE);
        ivStatus.setVisibility(View.VISIBLE);
        // Id 0 marks the placeholder card. A type other than TYPE_PORTAL or TYPE_M3U leaves
        // whatever text the recycled view last had.
        if (portal.getId() == 0) {
            ivStatus.setVisibility(View.INVISIBLE);
            layoutAddPortal.setVisibility(View.VISIBLE);
            if (portal.getType() == Portal.TYPE_PORTAL) {
                tvAddPortalTitle.setText(R.string.add_portal);
            } else if (portal.getType() == Portal.TYPE_M3U) {
                tvAddPortalTitle.setText(R.string.movielist_add);
            }
        } else {
            ivStatus.setVisibility(View.VISIBLE);
            layoutAddPortal.setVisibility(View.INVISIBLE);

            tvTitle.setText(portal.getTitle());
            char[] chars = new char[portal.getUrl().length()];
            Arrays.fill(chars, '*');
            tvUrl.setText(new String(chars));

            String expText = mContext.getString(R.string.expire);
            // An empty expiry shows the "unknown" string after the label. A null expiry throws
            // NullPointerException.
            if (portal.getExpire().length() > 0) {
                tvExpired.setText(expText + " : " + portal.getExpire());
            } else {
                tvExpired.setText(expText + " : " + mContext.getString(R.string.unknown));
            }
        }
    }

    /**
     * Nothing is released, since binding holds no listeners or resources.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
