/*
 * Shows a list of filter labels with one highlighted cursor row, which previous and next move
 * rather than focus. The adapter keeps the cursor index, each move redraws every row, and
 * getItemValue returns the label under the cursor.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;

import java.util.ArrayList;

public class VODFilterListAdapter extends RecyclerView.Adapter<VODFilterListAdapter.CustomViewHolder> {
    private static final String TAG = VODFilterListAdapter.class.getSimpleName();
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Cursor index; setList does not reset it, so it keeps its value across list changes.
     */
    private int mCurrentPos = 0;

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.vod_filter_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        if (position >= mList.size()) return;

        holder.title.setText(mList.get(position));
        // Only the cursor row is marked selected and gets the first text colour; every other row
        // gets the second.
        if (position == mCurrentPos) {
            holder.itemView.setSelected(true);
            holder.title.setTextColor(Color.parseColor("#003399"));
        } else {
            holder.itemView.setSelected(false);
            holder.title.setTextColor(Color.parseColor("#D5D5D5"));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public String getItemValue() {
        // Needs a non-empty list, because it reads the cursor index directly.
        return mList.get(mCurrentPos);
    }

    public void setList(ArrayList<String> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public int previous() {
        // Stops at the first row; in that case the unchanged index is returned.
        if (mCurrentPos > 0) {
            mCurrentPos--;
            notifyDataSetChanged();
        }
        return mCurrentPos;
    }

    public int next() {
        // Stops at the last row; for example, with 4 labels the cursor never passes index 3.
        if (mCurrentPos < mList.size() - 1) {
            mCurrentPos++;
            notifyDataSetChanged();
        }
        return mCurrentPos;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public CustomViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
