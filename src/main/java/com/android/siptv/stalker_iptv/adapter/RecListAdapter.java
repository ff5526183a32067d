/*
 * Holds recorded-file entries (name, path, poster bitmap) for a RecyclerView list. Callers add
 * entries one at a time with setList and remove them with deleteItem. Neither call refreshes the
 * view, so the caller must notify afterwards. setCurrentPos moves the highlighted row and
 * refreshes, and onBindViewHolder draws that row with a highlight background and text color.
 * getItem clamps positions past the end to the last entry.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.RecFileInfo;
import com.android.siptv.stalker_iptv.util.Logp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class RecListAdapter extends RecyclerView.Adapter<RecListAdapter.CustomViewHolder> {
    private static final String TAG = RecListAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<RecFileInfo> mRecInfoList;
    private FirebaseAnalytics mFirebaseAnalytics;
    private int mMaxPageCnt;
    private int mCntPerPage;
    /**
     * Counts setList calls; deleteItem does not change it.
     */
    private int mTotalCnt = 0;
    private int mCurrentPos;

    public RecListAdapter(Context context) {
        mContext = context;
        mRecInfoList = new ArrayList<RecFileInfo>();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_recfile_list_item, parent,
                false);
        return new RecListAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecListAdapter.CustomViewHolder holder, int position) {
        RecFileInfo recInfo = mRecInfoList.get(position);

        // Background and text color are set in both branches because a recycled view keeps
        // whatever its last bind gave it.
        if (position == mCurrentPos) {
            holder.itemView.setBackgroundResource(R.color.yellow_light);
        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }
        holder.name.setText(recInfo.getName());
        holder.name.setSelected(position == mCurrentPos);
        holder.name.setTextColor(position == mCurrentPos ? Color.parseColor("#003399") : Color.WHITE);

        // Clearing the image when there is no bitmap stops a recycled row from showing another
        // file's poster.
        if (recInfo.getBitmap() != null) {
            holder.poster.setImageBitmap(recInfo.getBitmap());
        } else {
            holder.poster.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mRecInfoList.size();
    }

    public RecFileInfo getItem(int position) {
        // A position past the end returns the last entry: with 3 entries, position 5 returns index
        // 2. With an empty list the result is null.
        if (position < mRecInfoList.size()) {
            return mRecInfoList.get(position);
        } else {
            int maxIdx = mRecInfoList.size() - 1;
            if (maxIdx >= 0) {
                Logp.e(TAG, "getItem : position : [" + position + "] is replaced MAX index  => " + maxIdx);
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", TAG);
                bundle.putString("full_text", "Max index");
                bundle.putInt("index", maxIdx);
                return mRecInfoList.get(maxIdx);
            }
            Logp.e(TAG, "getItem : return null ! ");
            Bundle bundle = new Bundle();
            bundle.putString("tag_name", TAG);
            bundle.putString("full_text", "Invalid index");
            bundle.putInt("index", position);
            return null;

        }
    }

    public void setCurrentPos(int position) {
        mCurrentPos = position;
        Logp.v(TAG, "setCurrentPos ==> " + position);
        notifyDataSetChanged();
    }

    public boolean setList(String name, String path, Bitmap poster) {
        // Appends without notifyDataSetChanged, so the new row appears only on the next refresh
        // the caller triggers.
        RecFileInfo recFileInfo = new RecFileInfo(name, path, poster);
        mTotalCnt++;
        return mRecInfoList.add(recFileInfo);
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    public int getCountPerPage() {
        return mCntPerPage;
    }

    public int getMaxPageCnt() {
        return mMaxPageCnt;
    }

    public int getTotalCnt() {
        return mTotalCnt;
    }

    public void deleteItem(int idx) {
        // Removes by index without a refresh and without moving mCurrentPos.
        mRecInfoList.remove(idx);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView name;

        public CustomViewHolder(View view) {
            super(view);
            poster = (ImageView) view.findViewById(R.id.poster);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
