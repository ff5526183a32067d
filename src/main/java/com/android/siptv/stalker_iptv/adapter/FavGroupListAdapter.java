/*
 * Backs a RecyclerView list of favorite groups: a fixed "Add New +" row, a fixed "Favorite" row,
 * then each custom group whose saved name is non-empty. The constructor fills the list once from
 * Prefer. After that, only addGroup and deleteGroup change it. A single index, mCurrentPos, marks
 * the highlighted row. keyUp, keyDown, setCurrentPos and deleteGroup move that index, and each
 * then calls notifyDataSetChanged so onBindViewHolder repaints every row's selected state and text
 * color.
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
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.util.ArrayList;

public class FavGroupListAdapter extends RecyclerView.Adapter<FavGroupListAdapter.CustomViewHolder> {
    private static final String TAG = FavGroupListAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<String> mFavGroupList;
    /**
     * Starts at 1, the "Favorite" row; row 0 is "Add New +".
     */
    private int mCurrentPos = 1;

    public FavGroupListAdapter(Context context) {
        mContext = context;
        mFavGroupList = new ArrayList<String>();

        mFavGroupList.add("Add New +");
        mFavGroupList.add("Favorite");
        // Custom favorite groups use ids -3 down to -12
        int favId = -3;
        for (int i=0; i<10; i++) {
            // Empty names are skipped, so row positions do not map directly to ids. For example,
            // if only -3 and -5 have names, the rows are Add New +, Favorite, name of -3, name of
            // -5, and group -5 sits at row 3.
            String favGrpName = Prefer.getFavGroupName(mContext, favId-i);
            Logp.d(TAG, "FAV ID : " + (favId-i) + ", Group >>>>> " + favGrpName);
            if (!favGrpName.isEmpty()) {

                Logp.w(TAG, "ADD Group >>>>> " + favGrpName);
                mFavGroupList.add(favGrpName);
            }
        }
    }

    @NonNull
    @Override
    public FavGroupListAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fav_group_item,parent,false);
        return new FavGroupListAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavGroupListAdapter.CustomViewHolder holder, int position) {
        holder.group_view.setText(mFavGroupList.get(position));
        // The cursor color is parsed from preferences on every bind and tints each row's
        // background. The row at mCurrentPos also gets the selected state and the highlight text
        // color; every other row gets the normal color.
        int color = Color.parseColor(Prefer.getAppColorCursor(mContext));
        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(color));
        if (position == mCurrentPos) {
            holder.itemView.setSelected(true);
            holder.group_view.setTextColor(Color.parseColor("#ffffe400"));
        }
        else {
            holder.itemView.setSelected(false);
            holder.group_view.setTextColor(Color.parseColor("#D5D5D5"));
        }
    }

    @Override
    public int getItemCount() {
        return mFavGroupList.size();
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public Object getItem(int position) {
        Logp.e(TAG, "getItem ====> position : " + position + ", size : " + mFavGroupList.size());

        try {
            return mFavGroupList.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        Logp.v(TAG, "setCurrentPos ==> " + pos);
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    public void keyUp(){
        // The cursor stops at row 0 here and at the last row in keyDown, so it never wraps. At
        // either end no refresh happens.
        if(mCurrentPos > 0){
            mCurrentPos--;
            notifyDataSetChanged();
        }
    }

    public void keyDown(){
        if(mCurrentPos + 1 < mFavGroupList.size()){
            mCurrentPos++;
            notifyDataSetChanged();
        }
    }

    public boolean addGroup(String group) {
        // Appends at the end and leaves the cursor where it is.
        mFavGroupList.add(group);
        notifyDataSetChanged();
        return true;
    }

    public boolean deleteGroup(int gIndex) {
        mFavGroupList.remove(gIndex);
        // When the highlighted row is removed, the cursor moves up one row. Removing any other row
        // leaves mCurrentPos unchanged, even though the rows after the removed one shift up by
        // one.
        if (mCurrentPos == gIndex) {
            mCurrentPos -= 1;
        }
        notifyDataSetChanged();
        return true;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView group_view;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            group_view = itemView.findViewById(R.id.fav_group_name);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows before it are added or removed.
        return position;
    }
}
