/*
 * RecyclerView adapter for VOD categories, serving movies (1) or TV series (2), chosen at
 * construction. Categories arrive as a list or as JSON. The JSON path also rebuilds
 * ChannelManager's group for that type and inserts "fav" and "hst" pseudo-categories after the
 * first entry. Both paths then apply saved edit info through VODCategoryEditUtil, keep only the
 * sorted visible list and reset the cursor to 0. The cursor row, mCurrentPos, gets the selected
 * background, and the row whose id number matches mPlayCategoryId gets yellow text.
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
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.VODCategoryEditUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODCategoryAdapter extends RecyclerView.Adapter<VODCategoryAdapter.CustomViewHolder> {

    private static final String TAG = VODCategoryAdapter.class.getSimpleName();
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public CustomViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title);
            // The holder is an inner class so it can read the adapter's mColorList, which tints
            // every row with the app cursor colour preference.
            itemView.setBackgroundTintList(mColorList);
        }
    }

    private Context mContext;
    private ArrayList<VODCategory> mVODCategoryList;
    private final int mCategory;
    private int mCurrentPos;
    /**
     * Compared against each category's getIdNum; it stays 0 until setPlayCategoryId is called.
     */
    private int mPlayCategoryId;
    private final ColorStateList mColorList;


    public VODCategoryAdapter(Context context, int which_category) {
        mContext = context;
        mVODCategoryList = new ArrayList<VODCategory>();

        mCategory = which_category;

        // 1 = movie, 2 = TV series
        if ((mCategory != 1) && (mCategory != 2))
            throw new IllegalArgumentException("VOD category should be either MOVIE or TV SERIES");

        mColorList = ColorStateList.valueOf(Color.parseColor(Prefer.getAppColorCursor(mContext)));
    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.activity_ch_list_item, parent, false);
        return new CustomViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        VODCategory item = mVODCategoryList.get(position);

        holder.title.setText(item.getTitle());

        // setCurrentPos does not refresh the list, so this highlight follows a new cursor only
        // after the next rebind.
        holder.itemView.setSelected(position == mCurrentPos);    // marker Color
        if (item.getIdNum() == mPlayCategoryId)
            holder.title.setTextColor(Color.parseColor("#ffffe400"));
        else
            holder.title.setTextColor(Color.parseColor("#D5D5D5"));
    }

    public Object getItem(int position) {

        // Returns null, after printing the stack trace, for an out-of-range position.
        Logp.e(TAG, "getItem ====> position : " + position + ", size : " + mVODCategoryList.size());
        try {
            return mVODCategoryList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mVODCategoryList.size();
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        Logp.v(TAG, "setCurrentPos ==> " + pos);
    }

    public void setPlayCategoryId(int playCategoryId) {
        mPlayCategoryId = playCategoryId;
        Logp.i(TAG, "Play category id ==> "+playCategoryId );
    }

    /**
     * Linear scan for the playing category. A null entry ends the scan early. When nothing matches
     * the result is 0, the same as a match on the first row. Example: if the id is found at index
     * 4, it returns 4.
     */
    public int getCurrentPlayPosition() {
        int pos = 0;
        VODCategory category;
        for (int i = 0; i < mVODCategoryList.size(); i++) {

            category = mVODCategoryList.get(i);
            if (category == null)
                break;

            if (category.getIdNum() == mPlayCategoryId) {
                Logp.d(TAG, "Found play category [" + i + "] : " + category.getGroupName());
                pos = i;
                break;
            }
        }
        return pos;
    }


    public int getCurrentPosition() {
        return mCurrentPos;
    }

    /**
     * Compares ids ignoring case; an id that is not found also yields 0.
     */
    public int getIndex(String id) {
        for (int i = 0; i < mVODCategoryList.size(); i++) {
            if (mVODCategoryList.get(i).getId().equalsIgnoreCase(id)) {
                Logp.e(TAG, id + " index is : " + i);
                return i;
            }
        }
        Logp.e(TAG, " Not found " + id + " from Arraylist");
        return 0;
    }


    public boolean setVODCategoryList(ArrayList<VODCategory> vod_category) {
        // A null or empty input returns false and leaves the current list and cursor as they were.
        if (vod_category == null || vod_category.size() == 0)
            return false;

        mVODCategoryList.clear();

        // Edit info is loaded into the caller's list, and only its sorted visible subset is copied
        // in.
        VODCategoryEditUtil.loadCategoryEditInfo(mContext, vod_category, mCategory);
        ArrayList<VODCategory> sorted_category = VODCategoryEditUtil.getSortedVisibleList(vod_category);
        mVODCategoryList.addAll(sorted_category);
        mCurrentPos = 0;
        notifyDataSetChanged();
        return true;
    }

    public boolean setVODCategoryList(String jsonStr) {
        boolean result = parsorCategory(jsonStr);
        if (result) {
            VODCategoryEditUtil.loadCategoryEditInfo(mContext, mVODCategoryList, mCategory);
            // The field is replaced with the list returned by getSortedVisibleList, so items
            // hidden by the saved edit info drop out.
            mVODCategoryList = VODCategoryEditUtil.getSortedVisibleList(mVODCategoryList);
            mCurrentPos = 0;
            notifyDataSetChanged();
        }
        return result;
    }

    private boolean parsorCategory(String jsonStr) {
        JSONObject jObject = null;
        // The ChannelManager group for this type is cleared before parsing, so a JSON error leaves
        // that group empty. The adapter list is cleared only once the "js" array has been read.
        if (mCategory == 1)
            ChannelManager.clearVodGroup();
        else
            ChannelManager.clearSeriesGroup();

        try {
            jObject = new JSONObject(jsonStr);
            JSONArray jArray = jObject.getJSONArray("js");
            mVODCategoryList.clear();
            for(int i = 0; i < jArray.length(); i++) {
                JSONObject tObject = jArray.getJSONObject(i);
                String id = tObject.getString("id");
                String title = tObject.getString("title");
                VODCategory item = new VODCategory(id, title);
                mVODCategoryList.add(item);

                // The group mirrors the list order, including the pseudo-categories. Example: JSON
                // entries A and B become A, Favorite, Recently Viewed, B.
                if (mCategory == 1)
                    ChannelManager.addVodContentsGroup(item);
                else
                    ChannelManager.addSeriesContentsGroup(item);

                // add favorite and recently viewed categories after the first one
                if (i == 0) {
                    VODCategory my_favorites = new VODCategory("fav", "Favorite");
                    mVODCategoryList.add(my_favorites);

                    VODCategory my_history = new VODCategory("hst", "Recently Viewed");
                    mVODCategoryList.add(my_history);

                    if (mCategory == 1) {
                        ChannelManager.addVodContentsGroup(my_favorites);
                        ChannelManager.addVodContentsGroup(my_history);
                    } else {
                        ChannelManager.addSeriesContentsGroup(my_favorites);
                        ChannelManager.addSeriesContentsGroup(my_history);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list is reordered.
        return position;
    }
}
