/*
 * Shows genres as rows in a RecyclerView, filled by setGenreList with the list that
 * TVGenreEditUtil returns after saved edit info is applied to the input. A row is marked selected
 * only while focus is in the list and its position equals mCurrentPos. The row whose group id
 * equals mPlayGroupId gets the highlight text color. setCurrentPos, setPlayGroupId and updateFocus
 * each store their value and redraw the whole list. getIndex and getCurrentPlayPosition return 0
 * when nothing matches, so a miss looks the same as the first row.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.TVGenreEditUtil;

import java.util.ArrayList;

/**
 * Genre list view adapter class
 */
public class TVAdapter extends RecyclerView.Adapter<TVAdapter.CustomViewHolder> {

    private final static String TAG = TVAdapter.class.getSimpleName();

    private ArrayList<TVGenre> mTVGenreList;
    private Context mContext;

    /**
     * Cursor index into mTVGenreList, 0 until setCurrentPos is called; mPlayGroupId also starts at
     * 0, so before setPlayGroupId any genre with group id 0 is drawn as playing.
     */
    private int mCurrentPos;
    private int mPlayGroupId;
    /**
     * Starts false in the constructor, so no row shows as selected until updateFocus(true).
     */
    private boolean mFocusIn;

    public TVAdapter(Context context) {
        mContext = context;
        mTVGenreList = new ArrayList<>();
        mFocusIn = false;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ch_list_item, parent, false);
        return new CustomViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        TVGenre item = mTVGenreList.get(position);
        holder.title.setText(item.getTitle());
        // The cursor color is read from preferences and parsed on every bind; Color.parseColor
        // throws IllegalArgumentException if the stored string is not a color.
        int color_cursor = Color.parseColor(Prefer.getAppColorCursor(mContext));
        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(color_cursor));
        // Selection needs both focus and a position match: with mCurrentPos 3 and focus out, no
        // row is selected.
        if(mFocusIn && position == mCurrentPos) {
            holder.itemView.setSelected(true);
        } else {
        	holder.itemView.setSelected(false);
        }
        // Both branches set a color because holders are recycled; a reused view would otherwise
        // keep the highlight of the row it showed before.
        if(item.getGroupId() == mPlayGroupId) {
        	holder.title.setTextColor(Color.parseColor("#ffffe400"));
        }
        else {
            holder.title.setTextColor(Color.parseColor("#D5D5D5"));
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Out-of-range positions return null instead of throwing, e.g. position 5 in a 5-item list.
     */
    public Object getItem(final int position) {
        Logp.e(TAG,"getItem ====> position : "+ position+ ", size : "+mTVGenreList.size());
        try{
            return mTVGenreList.get(position);
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mTVGenreList.size();
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        Logp.e(TAG,"setCurrentPos : "+pos);
        this.notifyDataSetChanged();
    }

    public void setPlayGroupId(int id) {
        mPlayGroupId = id;
        Logp.i(TAG, "Play group id ==> " + mPlayGroupId);

        this.notifyDataSetChanged();
    }
    /**
     * Scans in order and stops early at a null entry; returns the first index whose group id
     * matches, else 0.
     */
    public int getCurrentPlayPosition() {
        for (int i = 0; i < mTVGenreList.size(); i++) {
        	TVGenre item = mTVGenreList.get(i);
            if (item == null) break;
            if (item.getGroupId() == mPlayGroupId) {
                Logp.d(TAG,"Found play group [" + i + "] : " + item.getGroupName());
                return i;
            }
        }
        return 0;
    }
    public int getCurrentPosition() {
        return mCurrentPos;
    }

    public void updateFocus(boolean bFocusIn) {
        Logp.e(TAG,"mFocusIn : "+mFocusIn+", bFocusIn : "+bFocusIn);
        mFocusIn = bFocusIn;
        notifyDataSetChanged();
    }

    /**
     * Matches ids ignoring case and returns the first hit; 0 when no id matches.
     */
    public int getIndex(String ch_id) {
        for (int i = 0; i < mTVGenreList.size(); i++) {
            TVGenre item = mTVGenreList.get(i);
            if (item.getId().equalsIgnoreCase(ch_id)) {
                Logp.e(TAG,"getIndex [" + i + "] " + ch_id);
                return i;
            }
        }
        Logp.e(TAG," Not found "+ch_id+" from Arraylist");
        return 0;
    }

    /**
     * Only the items are copied into mTVGenreList; the passed list itself is not kept by the
     * adapter.
     */
    public void setGenreList(ArrayList<TVGenre> list) {
        mTVGenreList.clear();
        TVGenreEditUtil.loadGenreEditInfo(mContext, list);
        ArrayList<TVGenre> newList = TVGenreEditUtil.getSortedVisibleList(list);
        mTVGenreList.addAll(newList);
    }
    /**
     * Caches the title view once per holder so binding does not look it up again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
