/*
 * Shows VOD categories parsed from a JSON response in a RecyclerView and mirrors each one into
 * ChannelManager's VOD group list. setVODCategoryList parses the string, then resets the cursor
 * and refreshes. Two independent markers drive drawing: mCurrentPos is the cursor row, shown
 * through the view's selected state, and mPlayGroupId picks the category that gets the highlight
 * text color. getIndex and getCurrentPlayPosition map a category id or the play group back to a
 * row, and both return 0 when nothing matches.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecAdapter extends RecyclerView.Adapter<RecAdapter.CustomViewHolder> {
    private static final String TAG = RecAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<VODCategory> mVODList;
    private int mCurrentPos;
    /**
     * Stays 0 until setPlayGroupId is called, so until then any category whose getIdNum() is 0
     * gets the highlight color.
     */
    private int mPlayGroupId;

    public RecAdapter(Context context) {
        mCurrentPos = 0;
        mContext = context;
        mVODList = new ArrayList<VODCategory>();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public CustomViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ch_list_item, parent,
                false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        VODCategory vodData = mVODList.get(position);

        holder.title.setText(vodData.getTitle());

        // The cursor color is parsed from preferences on each bind and tints every row's
        // background; only the selected state marks the cursor row.
        int color = Color.parseColor(Prefer.getAppColorCursor(mContext));
        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(color));
        if (position == mCurrentPos) {
            holder.itemView.setSelected(true);
        }
        else {
            holder.itemView.setSelected(false);
        }
        // Text color follows the playing group, not the cursor, so the cursor row and the playing
        // row can be different rows.
        if (mPlayGroupId == vodData.getIdNum()) {
            holder.title.setTextColor(Color.parseColor("#ffffe400"));
        }
        else {
            holder.title.setTextColor(Color.parseColor("#D5D5D5"));
        }
    }

    /**
     * Out-of-range positions are logged and return null rather than throwing.
     */
    public Object getItem(int position) {
        Logp.e(TAG, "getItem ====> position : " + position + ", size : " + mVODList.size());

        try {
            return mVODList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mVODList.size();
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        Logp.v(TAG, "setCurrentPos ==> " + pos);
        notifyDataSetChanged();
    }

    public void setPlayGroupId(int groupId ) {
        mPlayGroupId = groupId;
        Logp.i(TAG, "Play group id ==> " + groupId );
        notifyDataSetChanged();
    }

    public int getCurrentPlayPosition() {
        int index;
        // A null entry ends the search early. Returning 0 on no match makes a miss look the same
        // as a match on row 0.
        for (index = 0; index < mVODList.size(); index ++ ) {
            VODCategory info = mVODList.get(index);
            if (info == null) {
                break;
            }
            if (info.getIdNum() == mPlayGroupId) {
                Logp.d(TAG, "Found play group [" + index + "] : " + info.getGroupName());
                return index;
            }
        }
        return 0;
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    public int getIndex(String id) {
        for (int i = 0; i < mVODList.size(); i++) {
            // Matches ids case-insensitively and returns the first match; for example, id "ABC"
            // finds a row whose id is "abc". An unknown id yields 0, the first row.
            if (mVODList.get(i).getId().equalsIgnoreCase(id)) {
                Logp.e(TAG, id + " index is : " + i);
                return i;
            }
        }
        Logp.e(TAG, " Not found " + id + " from Arraylist");
        return 0;
    }

    public boolean setVODCategoryList(String JsonStr) {
        boolean result = false;

        result = parsorCategory(JsonStr);

        // The cursor reset and the refresh run only when parsing succeeds.
        if (result == true) {
            mCurrentPos = 0;
            notifyDataSetChanged();
        }
        return result;
    }

    /**
     * mVODList and the ChannelManager groups are both cleared before new rows are added.
     * On a JSONException, entries parsed before the failure stay in both lists
     * and false is returned. Example: ids a, b give rows a, fav, b.
     */
    private boolean parsorCategory(String JsonString) {
        // Clearing both lists first keeps the adapter and ChannelManager holding the same rows in
        // the same order, since each category is added to both together below.
        ChannelManager.clearVodGroup();
        mVODList.clear();
        try {
            JSONObject datas = new JSONObject(JsonString);
            // Categories come from the "js" array. Each element needs string "id" and "title"
            // fields, or parsing stops with a JSONException.
            JSONArray jsonArray = datas.getJSONArray("js");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject info = jsonArray.getJSONObject(i);

                String id = info.getString("id");
                String title = info.getString("title");
                VODCategory vodCate = new VODCategory(id, title);
                mVODList.add(vodCate);
                ChannelManager.addVodContentsGroup(vodCate);

                // The favorite category follows the first category
                if (i == 0) {
                    VODCategory favItem = new VODCategory("fav", "Favorite");
                    mVODList.add(favItem);
                    ChannelManager.addVodContentsGroup(favItem);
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
        return position;
    }

}
