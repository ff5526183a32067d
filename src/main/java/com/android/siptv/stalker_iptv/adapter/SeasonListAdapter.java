/*
 * Lists seasons as VODInfo entries in a RecyclerView with two separate markers. mSelectPos picks
 * the row that gets the highlight text color. mCurrentPos is the focused row, whose background is
 * the focus drawable tinted with the preferred cursor color. setList replaces the contents, and
 * each setter calls notifyDataSetChanged so both markers are repainted.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

import java.util.ArrayList;

public class SeasonListAdapter extends RecyclerView.Adapter<SeasonListAdapter.CustomViewHolder> {
    private static final String TAG = SeasonListAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<VODInfo> mList;
    private int mCurrentPos = 0;
    private int mSelectPos = 0;

    public SeasonListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<VODInfo>();
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.season_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // A position beyond the list leaves the holder as it was instead of throwing.
        if (position >= mList.size()) {
            return;
        }
        VODInfo recInfo = mList.get(position);
        holder.title.setText(recInfo.getName());

        if (position == mSelectPos) {
            holder.title.setTextColor(Color.parseColor("#ffffe400"));
        } else {
            holder.title.setTextColor(Color.parseColor("#D5D5D5"));
        }

        if (position == mCurrentPos) {
            // The focus drawable is rebuilt on each bind with the cursor color. If it comes back
            // null, the row keeps whatever background it already had.
            Drawable drawable = Utils.getAppColorDrawable(mContext, R.drawable.series_button_focus, Prefer.getAppColorCursor(mContext));
            if (drawable != null) {
                holder.title.setBackground(drawable);
            }
        } else {
            holder.title.setBackgroundResource(R.drawable.series_button_normal);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setList(ArrayList<VODInfo> list){
        // Copies the given entries into the adapter's own list, so later adds or removes on the
        // caller's list do not change what is shown. Neither marker is reset.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }
    public void setCurrentPos(int position) {
        mCurrentPos = position;
        notifyDataSetChanged();
    }

    public int getCurrentPos() {
        return mCurrentPos;
    }

    public void setSelectPos(int position) {
        mSelectPos = position;
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return mSelectPos;
    }

    public VODInfo getItem(int position) {

        try {
            // Returns null for an out-of-range position.
            return mList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public CustomViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

}
