/*
 * Builds the settings menu and draws it in a RecyclerView. The constructor chooses one of two
 * layouts. With an auto-start portal number from 1 to 4, the list shows only that portal's row
 * plus four other rows; otherwise it shows all four portal rows and seven further rows.
 * onBindViewHolder appends the stored portal name or city to the matching labels, highlights
 * mCurrentPos, and shows the checkbox on the portal row that PortalManager reports as active.
 * updateFocus hides the highlight when the list loses focus and restores it when focus returns.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.CustomViewHolder> {
    private static final String TAG = SettingsAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<String> mSettingsArray = new ArrayList<String>();;
    private int mAutoStartPortalNo;
    private int mCurrentPos;
    private int mBackupPos;
    /**
     * Number of portal rows at the top of the list: 1 in the auto-start layout, 4 in the full one.
     * Checkboxes are considered only for positions below this value.
     */
    private int MAX_PORTAL;

    public SettingsAdapter(Context c, int autoStartPortalNo) {
        mContext = c;
        // Outside the range 1 to 4, mAutoStartPortalNo stays 0, and onBindViewHolder reads that 0
        // as the full layout.
        if (autoStartPortalNo > 0 && autoStartPortalNo <= 4) {
            mAutoStartPortalNo = autoStartPortalNo;
            MAX_PORTAL = 1;
            // The portal label is formatted with its number, so auto-start portal 3 puts the label
            // for portal 3 at row 0.
            mSettingsArray.add(0, c.getString(R.string.settings_portal, autoStartPortalNo));
            mSettingsArray.add(1, mContext.getString(R.string.settings_mac));
            mSettingsArray.add(2, mContext.getString(R.string.settings_accountinfo));
            mSettingsArray.add(3, mContext.getString(R.string.app_pin_setting));
            mSettingsArray.add(4, mContext.getString(R.string.parental_pin_setting));
        } else {
            MAX_PORTAL = 4;
            mSettingsArray.add(0, c.getString(R.string.settings_portal, 1));
            mSettingsArray.add(1, mContext.getString(R.string.settings_portal, 2));
            mSettingsArray.add(2, mContext.getString(R.string.settings_portal, 3));
            mSettingsArray.add(3, mContext.getString(R.string.settings_portal, 4));
            mSettingsArray.add(4, mContext.getString(R.string.settings_mac));
            mSettingsArray.add(5, mContext.getString(R.string.settings_accountinfo));
            mSettingsArray.add(6, mContext.getString(R.string.settings_import));
            mSettingsArray.add(7, mContext.getString(R.string.settings_player));
            mSettingsArray.add(8, mContext.getString(R.string.app_pin_setting));
            mSettingsArray.add(9, mContext.getString(R.string.parental_pin_setting));
            mSettingsArray.add(10, c.getString(R.string.settings_location));
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView checkbox;

        private CustomViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            checkbox = (ImageView) view.findViewById(R.id.checkbox);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_list_item, parent,
                false);
        return new CustomViewHolder(view);
    }

    /**
     * Reads the name for the given 1-based portal number through PortalManager. An empty result
     * makes onBindViewHolder show the label alone.
     */
    private String getPortalName(int portalNo)
    {
        String portalName = "";
        PortalManager portalManager = PortalManager.getInstance(mContext);
        String urlAddr = portalManager.getPortalUrl(0, portalNo);
        portalName = portalManager.getPortalName(0, portalNo);
        if (Utils.isPortalUrl(urlAddr) && portalName.length() == 0) {
            portalName = "";
            portalManager.setPortalName(0, portalNo, portalName);
        }
        return portalName;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        String name = "";
        if (mAutoStartPortalNo > 0) {
            if (position == 0) {
                name = getPortalName(mAutoStartPortalNo);
            }
        }
        else if (position == 0 || position == 1 || position == 2 || position == 3) {
            name = getPortalName(position + 1);
        }
        else if (position == 10) {
            name = Prefer.getYourCity(mContext);
        }

        if (name.length() > 0) {
            // A non-empty name is appended after spaced dashes; for example, the portal 2 label
            // plus name Home gives "label   -   Home".
            holder.title.setText(mSettingsArray.get(position) + "   -   " + name);
        }
        else {
            holder.title.setText(mSettingsArray.get(position));
        }

        if (position == mCurrentPos) {
            holder.itemView.setBackground(mContext.getDrawable(R.drawable.list_bg_select));
            holder.title.setTextColor(Color.parseColor("#003399"));
        } else {
            holder.itemView.setBackground(mContext.getDrawable(R.drawable.list_bg_t));
            holder.title.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // The checkbox is hidden first so a recycled view never keeps one from an earlier row.
        holder.checkbox.setVisibility(View.GONE);
        if (position < MAX_PORTAL) {
            int activePortalNo = PortalManager.getInstance(mContext).getActivePortal(0);
            // Active portal numbers are 1-based: in the full menu, active portal 3 checks row 2.
            if (activePortalNo == (mAutoStartPortalNo > 0 ? mAutoStartPortalNo : position + 1)) {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mSettingsArray.size();
    }

    public Object getItem(int position) {
        return mSettingsArray.get(position);
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        notifyDataSetChanged();
    }

    public void updateFocus(boolean focus) {
        if (focus) {
            // Regaining focus sets the cursor to mBackupPos, which is 0 before any focus loss.
            if (mBackupPos >= 0) {
                mCurrentPos = mBackupPos;
            }
        }
        else {
            // This check keeps a second loss of focus from overwriting the saved row with -1.
            // Since -1 matches no row, nothing is highlighted while focus is away.
            if (mCurrentPos >= 0) {
                mBackupPos = mCurrentPos;
                mCurrentPos = -1;
            }
        }
        Logp.e(TAG, "Focus : " + focus + ", Cur : " + mCurrentPos + ", Backup : " + mBackupPos);
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

}
