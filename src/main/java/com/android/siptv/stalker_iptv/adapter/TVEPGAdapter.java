/*
 * Feeds a ListView-style widget with TVEPG entries; each row shows the start time in seconds and
 * the program name. getView reuses recycled views and keeps their child views in a ViewContainer
 * stored as the view's tag. setTVEPGList swaps in the caller's list and redraws, but it ignores
 * null or empty input, so the previous entries stay shown.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.TVEPG;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;

public class TVEPGAdapter extends BaseAdapter {

    private final static String TAG = TVEPGAdapter.class.getSimpleName();

    /**
     * Replaced wholesale by setTVEPGList; the caller's list object is used directly rather than
     * copied.
     */
    private ArrayList<TVEPG> mTVEPGList;
    private Context mContext;

    public TVEPGAdapter (Context context) {
        mContext = context;
        mTVEPGList = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return mTVEPGList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTVEPGList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer viewContainer;
        // A new row is inflated only when no recycled view is offered; otherwise the cached
        // ViewContainer from the tag is reused.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_tvlist_epg_item, null);

            viewContainer = new ViewContainer();
            viewContainer.number = convertView.findViewById(R.id.time);
            viewContainer.name = convertView.findViewById(R.id.name);

            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer)convertView.getTag();
        }

        // The raw seconds value is shown unformatted, e.g. 3600 appears as "3600"; a null value
        // would display as "null".
        final Long startTime = mTVEPGList.get(position).getStartTimeSec();
        String strTime = String.valueOf(startTime);
        viewContainer.number.setText(strTime);
        viewContainer.name.setText(mTVEPGList.get(position).getName());
        return convertView;
    }

    private class ViewContainer {
        TextView number;
        TextView name;
        ImageView favorite;
    }
    /**
     * Null or empty input is ignored with no redraw, so the old entries remain; otherwise the
     * given list is adopted as-is.
     */
    public void setTVEPGList (ArrayList<TVEPG> tvList) {
        if (tvList == null || tvList.size() <= 0) {
            Logp.e(TAG,"setTVEPGList : no data ");
            return;
        }
        mTVEPGList = tvList;
        notifyDataSetChanged();
    }
}
