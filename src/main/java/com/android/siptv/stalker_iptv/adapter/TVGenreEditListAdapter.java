/*
 * Shows channel genres in a RecyclerView, one checkbox per row, where the checked state is the
 * inverse of the genre's hidden flag, and lets the user reorder rows in a move mode. Each row's
 * focus listener records the current row. startMoving snapshots the list order and marks that row,
 * and moveUp/moveDown swap it with a neighbour while exchanging their seq values. confirmMoving
 * keeps the new order, and cancelMoving puts back the snapshot order. The genre that
 * ChannelManager reports as selected for the constructor's channel index, plus the "*" and "fav"
 * ids, stay disabled and are skipped by select-all and clear-all.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.util.ChannelManager;

import java.util.ArrayList;
import java.util.Collections;

public class TVGenreEditListAdapter extends RecyclerView.Adapter<TVGenreEditListAdapter.CustomViewHolder> {

    private final static String TAG = TVGenreEditListAdapter.class.getSimpleName();

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView moveMark;
        private CheckBox genreItem;
        CustomViewHolder(View itemView) {
            super(itemView);

            moveMark = itemView.findViewById(R.id.move_mark);
            genreItem = itemView.findViewById(R.id.genre_item);
        }
    }

    private ArrayList<TVGenre> mList;
    /**
     * Order snapshot taken by startMoving and null otherwise; cancelMoving reads it, so it must
     * only be called after startMoving.
     */
    private ArrayList<TVGenre> mBackupList;
    private int mCurrentPos;
    /**
     * -1 means no move in progress; otherwise the position of the row being moved, which is the
     * only row that shows the move mark.
     */
    private int mMovingPos;
    private String mSelectGroupId;

    public TVGenreEditListAdapter(int channelIdx) {
        mList = new ArrayList<>();
        mCurrentPos = 0;
        mMovingPos = -1;

        String id = ChannelManager.getSelectGroup(channelIdx).getId();
        // A null group id becomes an empty string so that isCheckAllowed can call equals on it
        // without a null check.
        mSelectGroupId = (id == null) ? "" : id;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.tv_genre_edit_list_item, parent, false);
        return new CustomViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        if (position >= mList.size()) {
            return;
        }
        // The old listener is cleared before setChecked, because a recycled holder's listener
        // still points at the genre it was last bound to, and setChecked would otherwise rewrite
        // that genre's hidden flag.
        holder.genreItem.setOnCheckedChangeListener(null);
        TVGenre tvGenre = mList.get(position);
        String tvGroupTitle = tvGenre.getGroupName();
        holder.genreItem.setText(tvGroupTitle);
        holder.genreItem.setEnabled(isCheckAllowed(tvGenre.getId()));
        holder.genreItem.setChecked(!tvGenre.isHidden());
        holder.genreItem.setOnCheckedChangeListener((chkBox, isChecked) -> tvGenre.setHidden(!isChecked));
        // The position captured here is fixed at bind time; notifyItemMoved does not rebind, so
        // the range refresh in confirmMoving and cancelMoving is what brings these captured
        // positions back in line.
        holder.genreItem.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mCurrentPos = position;
            }
            holder.itemView.setSelected(hasFocus);
        });
        holder.moveMark.setVisibility((mMovingPos == position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    public void setList(ArrayList<TVGenre> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void startMoving() {
        // The moving row starts as whichever row last gained focus.
        mMovingPos = mCurrentPos;
        mBackupList = new ArrayList<>(mList.size());
        mBackupList.addAll(mList);
        notifyItemChanged(mCurrentPos);
    }

    public void confirmMoving() {
        if (mMovingPos != -1) {
            mCurrentPos = mMovingPos;
        }
        mMovingPos = -1;
        mBackupList = null;
        notifyItemRangeChanged(0, mList.size());
    }

    public void cancelMoving() {
        mMovingPos = -1;
        mList.clear();
        mList.addAll(mBackupList);
        mBackupList = null;
        notifyItemRangeChanged(0, mList.size());
    }

    public void moveUp() {
        // Example: with mMovingPos 3, row 3 gets seq 2 and row 2 gets seq 3, the two are swapped
        // and mMovingPos becomes 2; at row 0 nothing happens.
        if (mMovingPos == 0) {
            return;
        }
        int toPos = mMovingPos - 1;
        mList.get(mMovingPos).setSeq(toPos);
        mList.get(toPos).setSeq(mMovingPos);

        Collections.swap(mList, mMovingPos, toPos);
        int fromPos = mMovingPos;
        mMovingPos -= 1;
        notifyItemMoved(fromPos, toPos);
    }

    public void moveDown() {
        // Mirror of moveUp; the last row cannot move further down.
        if (mMovingPos == mList.size() - 1) {
            return;
        }
        int toPos = mMovingPos + 1;
        mList.get(mMovingPos).setSeq(toPos);
        mList.get(toPos).setSeq(mMovingPos);

        Collections.swap(mList, mMovingPos, toPos);
        int fromPos = mMovingPos;
        mMovingPos += 1;
        notifyItemMoved(fromPos, toPos);
    }

    public void selectAllCheckbox() {
        for (TVGenre item : mList) {
            if (isCheckAllowed(item.getId())) {
                item.setHidden(false);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAllCheckbox() {
        for (TVGenre item : mList) {
            if (isCheckAllowed(item.getId())) {
                item.setHidden(true);
            }
        }
        notifyDataSetChanged();
    }

    public TVGenre getItem(int position) {
        return mList.get(position);
    }

    /**
     * Disabled ids are the group chosen for this channel index, "*" and "fav"; their hidden flags
     * are never changed by the bulk select or clear calls.
     */
    private boolean isCheckAllowed(String id) {
        return (!mSelectGroupId.equals(id) && !"*".equals(id) && !"fav".equals(id));
    }
}
