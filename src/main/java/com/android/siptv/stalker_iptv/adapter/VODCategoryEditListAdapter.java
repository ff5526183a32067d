/*
 * Backs an editable list of VOD categories in which each row's checkbox shows whether that
 * category is visible, and rows can be reordered. setList keeps the caller's VODCategory objects,
 * so a row click that flips the hidden flag changes the caller's items directly. Reordering is a
 * session: startMoving marks the focused row and saves the order, moveUp and moveDown swap that
 * row with a neighbour, and then confirmMoving keeps the new order or cancelMoving restores the
 * saved one. Categories locked by isCheckAllowed are shown disabled and ignore clicks and the bulk
 * select and clear calls.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.VODCategory;

import java.util.ArrayList;
import java.util.Collections;

public class VODCategoryEditListAdapter extends RecyclerView.Adapter<VODCategoryEditListAdapter.CustomViewHolder> {
    private static final String TAG = VODCategoryEditListAdapter.class.getSimpleName();
    private final ArrayList<VODCategory> mList = new ArrayList<>();
    /**
     * Index of the row that last gained focus; startMoving uses it as the row to move.
     */
    private int mCurrentPos = 0;
    /**
     * Id of the category whose checkbox is locked; it must be non-null because isCheckAllowed
     * calls equals on it.
     */
    private final String mSelectCategoryId;
    /**
     * Index of the row being moved, or -1 outside a move session; only this row shows the move
     * mark.
     */
    private int mMovingPos = -1;
    /**
     * Order saved by startMoving for cancelMoving; null outside a move session.
     */
    private ArrayList<VODCategory> mBackupList;

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView moveMark;
        private CheckBox categoryItem;

        CustomViewHolder(View itemView) {
            super(itemView);
            moveMark = itemView.findViewById(R.id.move_mark);
            categoryItem = itemView.findViewById(R.id.category_item);
        }
    }

    public VODCategoryEditListAdapter(String selectCategoryId) {
        mSelectCategoryId = selectCategoryId;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_category_edit_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        if (position >= mList.size()) return;

        // Detaches any listener left on the recycled checkbox so that the setChecked call below
        // cannot trigger it.
        holder.categoryItem.setOnCheckedChangeListener(null);

        final VODCategory item = mList.get(position);
        holder.categoryItem.setText(item.getGroupName());
        holder.categoryItem.setEnabled(isCheckAllowed(item.getId()));
        // Checked means visible, which is the inverse of the hidden flag.
        holder.categoryItem.setChecked(!item.isHidden());
        holder.itemView.setFocusable(true);
        // A click on the row, not on the checkbox, toggles visibility; locked categories ignore
        // it.
        holder.itemView.setOnClickListener(v -> {
            if (isCheckAllowed(item.getId())) {
                item.setHidden(!item.isHidden());
                holder.categoryItem.setChecked(!item.isHidden());
            }
        });

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Stores the position captured when this row was bound as the current row.
            if (hasFocus) mCurrentPos = position;
            holder.itemView.setSelected(hasFocus);
        });

        holder.moveMark.setVisibility(mMovingPos == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    public void setList(ArrayList<VODCategory> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void startMoving() {
        // The row that has focus now becomes the moving row.
        mMovingPos = mCurrentPos;
        // Shallow copy: it holds the same item objects, so only their order can be restored later.
        mBackupList = new ArrayList<>(mList.size());
        mBackupList.addAll(mList);
        notifyItemChanged(mCurrentPos);
    }

    public void confirmMoving() {
        if (mMovingPos != -1) {
            // The cursor follows the moved item to its final index.
            mCurrentPos = mMovingPos;
        }
        mMovingPos = -1;
        mBackupList = null;
        // A refresh over the full range hides the move mark, which only the moving row showed.
        notifyItemRangeChanged(0, mList.size());
    }

    public void cancelMoving() {
        mMovingPos = -1;
        mList.clear();
        // Puts back the order saved by startMoving.
        mList.addAll(mBackupList);
        mBackupList = null;
        notifyItemRangeChanged(0, mList.size());
    }

    public void moveUp() {
        // The row is already at the top, so there is nothing to swap.
        if (mMovingPos == 0) return;
        int nxtPos = mMovingPos - 1;
        // Each item's new index is written as its seq before the swap; for example, moving up from
        // index 3 gives the moved item seq 2 and its former upper neighbour seq 3.
        mList.get(mMovingPos).setSeq(nxtPos);
        mList.get(nxtPos).setSeq(mMovingPos);
        Collections.swap(mList, mMovingPos, nxtPos);
        notifyItemMoved(mMovingPos, nxtPos);
        mMovingPos = nxtPos;
    }

    public void moveDown() {
        // The row is already last, so there is nothing to swap.
        if (mMovingPos == mList.size() - 1) return;
        int nxtPos = mMovingPos + 1;
        mList.get(mMovingPos).setSeq(nxtPos);
        mList.get(nxtPos).setSeq(mMovingPos);
        Collections.swap(mList, mMovingPos, nxtPos);
        notifyItemMoved(mMovingPos, nxtPos);
        mMovingPos = nxtPos;
    }

    public void selectAllCheckbox() {
        for (VODCategory item : mList) {
            // Locked categories keep their current state during bulk select and clear.
            if (isCheckAllowed(item.getId())) {
                item.setHidden(false);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAllCheckbox() {
        for (VODCategory item : mList) {
            if (isCheckAllowed(item.getId())) {
                item.setHidden(true);
            }
        }
        notifyDataSetChanged();
    }

    public VODCategory getItem(int position) {
        return mList.get(position);
    }

    private boolean isCheckAllowed(String categoryId) {
        // Locks the id passed to the constructor and the ids "*", "fav" and "hst".
        return (!mSelectCategoryId.equals(categoryId) &&
                !"*".equals(categoryId) &&
                !"fav".equals(categoryId) &&
                !"hst".equals(categoryId));
    }
}
