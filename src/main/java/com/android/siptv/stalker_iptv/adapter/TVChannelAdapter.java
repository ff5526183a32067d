/*
 * Shows TVChannel rows in a RecyclerView, choosing a full or simple row layout by mRestrictGui;
 * full rows load logos through one Glide request built in the constructor. A row is selected at
 * mMovingPos while reordering, otherwise at mCurrentPos when focus is in; the playing row is found
 * by id number. Reordering runs startMoving, then any number of moveUp or moveDown swaps, then
 * confirmMoving to keep the order or cancelMoving to restore the snapshot taken at the start. That
 * same mBackupChannelList snapshot also serves replaceSearchedChannelList and rollbackChannelList,
 * while mPlayedTVChannelList is a separate snapshot.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.databinding.ActivityTvlistListItemBinding;
import com.android.siptv.stalker_iptv.databinding.ActivityTvlistListItemSimpleBinding;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Channels list view adapter class
 */
public class TVChannelAdapter extends RecyclerView.Adapter<TVChannelAdapter.CustomViewHolder> {

    private final static String TAG = TVChannelAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * mBackupChannelList holds one saved copy of the shown list, shared by search and move modes;
     * it is emptied after a rollback or a confirm, so empty means nothing to restore.
     */
    private ArrayList<TVChannel> mTVChannelList, mBackupChannelList;
    private ArrayList<TVChannel> mPlayedTVChannelList;
    private FirebaseAnalytics mFirebaseAnalytics;

    private final boolean mRestrictGui;
    private int mCurrentPos;
    private int mPlayChannelId;
    private int mTvRadioType;
    /**
     * -1 means not in move mode; any value of 0 or more is the index of the row being moved.
     */
    private int mMovingPos = -1;
    private boolean mFocusIn = true;
    private final ColorStateList mCursorColorList;
    private final RequestBuilder<Drawable> mRequestBuilder;


    public TVChannelAdapter(Context context, int type) {
        mContext = context;
        mTvRadioType = type;
        mTVChannelList = new ArrayList<>();
        mBackupChannelList = new ArrayList<>();
        mPlayedTVChannelList = new ArrayList<>();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Fixed at construction; it picks the layout in onCreateViewHolder and the bind method in
        // onBindViewHolder.
        mRestrictGui = false;

        // The cursor color is parsed once here and shared by every full-layout holder as its
        // background tint, so this adapter instance does not pick up a later preference change.
        mCursorColorList = ColorStateList.valueOf(
                Color.parseColor(Prefer.getAppColorCursor(mContext)));

        // 56dp is converted to pixels, and Glide resizes each logo to that square; RGB_565 decodes
        // to 2 bytes per pixel instead of 4.
        int img_size = Utils.convertDpToPixel(mContext.getApplicationContext(), 56);
        mRequestBuilder = Glide.with(context)
                .asDrawable()
                .fitCenter()
                .override(img_size, img_size)
                .format(DecodeFormat.PREFER_RGB_565); // Much kinder on memory
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (mRestrictGui) {
            ActivityTvlistListItemSimpleBinding binding = DataBindingUtil.inflate(
                    inflater, R.layout.activity_tvlist_list_item_simple, parent, false);
            return new CustomViewHolder(binding);
        } else {
            ActivityTvlistListItemBinding binding = DataBindingUtil.inflate(
                    inflater, R.layout.activity_tvlist_list_item, parent, false);
            return new CustomViewHolder(binding, mCursorColorList, mRequestBuilder);
        }
    }

    @Override
    public void onBindViewHolder(
            @NonNull CustomViewHolder holder,
            int position) {

        TVChannel channel = mTVChannelList.get(position);
        boolean selected;
        // While moving, the highlight follows mMovingPos regardless of focus. For example,
        // starting a move at row 4 and calling moveUp twice selects row 2.
        if (isMoving()) {
            selected = position == mMovingPos;
        } else {
            selected = mFocusIn && position == mCurrentPos;
        }
        // Matching by id number keeps the playing row highlighted wherever it lands after a
        // reorder or a search.
        boolean playing = channel.getIdNum() == mPlayChannelId;
        if (mRestrictGui) {
            holder.bindSimple(channel, selected, playing);
        } else {
            holder.bind(channel, mTvRadioType, selected, playing, mFocusIn, isMoving(), mContext);
        }
    }

    /**
     * Uses an exact, case-sensitive name match and returns the first hit; a null name or no match
     * gives -1.
     */
    private int getPositionByName(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < mTVChannelList.size(); i++) {
            TVChannel item = mTVChannelList.get(i);
            if (item.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
    private int getPositionById(int id) {
        for (int i = 0; i < mTVChannelList.size(); i++) {
            TVChannel item = mTVChannelList.get(i);
            if (item.getIdNum() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mTVChannelList.size();
    }

    /**
     * Clamps bad positions: position 7 in a 5-item list returns the item at index 4. An empty list
     * logs a "TVChannel" analytics event and returns null.
     */
    public Object getItem(final int position) {
        try{
            return mTVChannelList.get(position);
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
            int max = mTVChannelList.size()-1;
            if (max >= 0) {
                Logp.e(TAG,"getItem : position : [" + position + "] is replaced MAX index  => " + max);
                Bundle params = new Bundle();
                params.putString("tag_name", TAG);
                params.putString("full_text", "Max index");
                params.putInt("index", max);
                return mTVChannelList.get(max);
            } else {
                Logp.e(TAG,"getItem : return null, position : " + position);
                Bundle params = new Bundle();
                params.putString("tag_name", TAG);
                params.putString("full_text", "Invalid index");
                params.putInt("index", position);
                mFirebaseAnalytics.logEvent("TVChannel", params);
                return null;
            }
        }
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
    }

    /**
     * Finds the row by name and redraws only that row; the index is -1 when no name matches.
     */
    public void updateChannel(final TVChannel tvChannel) {
        int index = getPositionByName(tvChannel.getName());
        Logp.d(TAG," =====> "+index);
        notifyItemChanged(index);
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    /**
     * The old row is looked up before mPlayChannelId is overwritten, so both the previous and the
     * new playing rows get redrawn. The old row is found by id and the new one by name.
     */
    public void setPlayChannelId(final TVChannel playChannel) {
        int oldPos = getPositionById(mPlayChannelId);
        mPlayChannelId = playChannel.getIdNum();
        Logp.d(TAG,"Play channel id ==> "+ mPlayChannelId);
        int newPos = getPositionByName(playChannel.getName());
        Logp.d(TAG,"Play channel : "+oldPos+" =====> "+newPos);
        notifyItemChanged(newPos);
        notifyItemChanged(oldPos);
    }
    /**
     * Returns the first index with the playing id; returns 0 if there is no match or a null entry
     * ends the scan.
     */
    public int getCurrentPlayPosition() {
        for (int i = 0; i < mTVChannelList.size(); i++) {
            TVChannel item = mTVChannelList.get(i);
            if (item == null) break;
            if (item.getIdNum() == mPlayChannelId) {
                Logp.d(TAG,"Found play channel [" + i + "] : " + item.getName());
                return i;
            }
        }
        return 0;
    }

    /**
     * Redraws only the row at mCurrentPos.
     */
    public void updateFocus(boolean bFocusIn) {
        Logp.e(TAG,"mFocusIn : "+mFocusIn+", bFocusIn : "+bFocusIn);
        mFocusIn = bFocusIn;
        notifyItemChanged(mCurrentPos);
    }
    private void backupChannelList() {
        Logp.i(TAG, "BACKUP channel list : " + mTVChannelList.size());
        mBackupChannelList.clear();
        mBackupChannelList.addAll(mTVChannelList);
    }
    /**
     * Returns false when nothing is saved. On success it restores the list and empties the
     * snapshot, so a second call returns false.
     */
    public boolean rollbackChannelList() {
        if (mBackupChannelList == null || mBackupChannelList.size() == 0) {
            Logp.e(TAG, "No channel list : ");
            return false;
        } else {
            Logp.i(TAG, "ROLLBACK channel list : " + mBackupChannelList.size());
            mTVChannelList.clear();
            mTVChannelList.addAll(mBackupChannelList);
            mBackupChannelList.clear();
            notifyDataSetChanged();
            return true;
        }
    }
    /**
     * With bBackup true, the shown list is saved first so rollbackChannelList can restore it. A
     * second call with true replaces that snapshot with whatever list is shown at that time.
     */
    public void replaceSearchedChannelList(ArrayList<TVChannel> channelList, boolean bBackup) {
        if (bBackup) backupChannelList();
        mTVChannelList.clear();
        mTVChannelList.addAll(channelList);
        notifyDataSetChanged();
    }
    /**
     * Kept apart from mBackupChannelList and not cleared by rollbackPlayedTVChannelList, so the
     * same snapshot can be restored many times.
     */
    public void backupPlayedTVChannelList() {
        mPlayedTVChannelList.clear();
        mPlayedTVChannelList.addAll(mTVChannelList);
    }
    public void rollbackPlayedTVChannelList() {
        if (mPlayedTVChannelList.size() == 0) {
            return;
        } else {
            mTVChannelList.clear();
            mTVChannelList.addAll(mPlayedTVChannelList);
            notifyDataSetChanged();
        }
    }
    /**
     * Copies the items; later changes to channelList do not affect the adapter.
     */
    public void setChannelList(ArrayList<TVChannel> channelList) {
        mTVChannelList.clear();
        mTVChannelList.addAll(channelList);
    }
    /**
     * Returns the live backing list, so changing it changes what the adapter shows.
     */
    public ArrayList<TVChannel> getChannelList () {
        return mTVChannelList;
    }
    /**
     * Returns -1 when the id is absent, unlike getCurrentPlayPosition, which returns 0.
     */
    public int getIndex(int ch_id) {
        Logp.e(TAG,"Channel ID : "+ch_id);
        for (int i = 0; i < mTVChannelList.size(); i++) {
            TVChannel item = mTVChannelList.get(i);
            if (item.getIdNum() == ch_id) {
                Logp.e(TAG,"getIndex [" + i + "] " + ch_id);
                return i;
            }
        }
        Logp.e(TAG," Not found "+ch_id+" from List");
        return -1;
    }
    /**
     * An index outside the list makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        mTVChannelList.remove(position);
    }
    public boolean isMoving() {
        return mMovingPos > -1;
    }
    /**
     * The snapshot is taken before any swap, so cancelMoving can bring back the order from before
     * the move.
     */
    public void startMoving() {
        mMovingPos = mCurrentPos;
        Logp.e(TAG, "Start moving ==> " + mMovingPos);
        backupChannelList();
        notifyItemChanged(mCurrentPos);
    }

    /**
     * The moved row's final index becomes the cursor and is returned. The full-range redraw is
     * needed because every row showed a move mark while isMoving was true.
     */
    public int confirmMoving() {
        mCurrentPos = mMovingPos;
        mMovingPos = -1;
        Logp.e(TAG, "Confirm moving ==> " + mMovingPos);
        mBackupChannelList.clear();
        notifyItemRangeChanged(0, mTVChannelList.size());
        return mCurrentPos;
    }

    /**
     * mMovingPos is cleared first, so the redraws triggered by the rollback and the range notify
     * draw rows outside move mode.
     */
    public void cancelMoving() {
        mMovingPos = -1;
        Logp.e(TAG, "Cancel moving ==> " + mMovingPos);
        rollbackChannelList();
        notifyItemRangeChanged(0, mTVChannelList.size());
    }
    public boolean isMovingTop() {
        if (mMovingPos == 0) {
            Logp.e(TAG, "Cancel move up ==> " + mMovingPos);
            return true;
        }
        return false;
    }
    /**
     * Also true for an empty list when not moving, because both sides are -1.
     */
    public boolean isMovingBottom() {
        if (mMovingPos == mTVChannelList.size() - 1) {
            Logp.e(TAG, "Cancel move down ==> " + mMovingPos + "/" + mTVChannelList.size());
            return true;
        }
        return false;
    }
    /**
     * Swaps the moving row with the one above it and follows it, e.g. from 3 to 2, returning 2; at
     * the top it returns -1 and changes nothing. notifyItemMoved lets RecyclerView animate the
     * swap.
     */
    public int moveUp() {
        if (isMovingTop()) {
            return -1;
        }

        int fromPos = mMovingPos;
        int toPos = mMovingPos - 1;
        Collections.swap(mTVChannelList, fromPos, toPos);
        mMovingPos = toPos;
        notifyItemMoved(fromPos, toPos);
        return toPos;
    }
    /**
     * Mirror of moveUp: in a 5-row list, 3 becomes 4; at 4 it returns -1.
     */
    public int moveDown() {
        if (isMovingBottom()) {
            return -1;
        }

        int fromPos = mMovingPos;
        int toPos = mMovingPos + 1;
        Collections.swap(mTVChannelList, fromPos, toPos);
        mMovingPos = toPos;
        notifyItemMoved(fromPos, toPos);
        return toPos;
    }
    /**
     * Each holder owns one of the two bindings and the other is null; a full holder gets its
     * cursor tint once at creation.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private final ActivityTvlistListItemBinding mBinding;
        private final ActivityTvlistListItemSimpleBinding mSimpleBinding;
        private final RequestBuilder<Drawable> mRequestBuilder;
        private final static int CH_NAME_YELLOW = Color.parseColor("#ffffe400");
        private final static int CH_NAME_WHITE = Color.parseColor("#D5D5D5");

        public CustomViewHolder(
                ActivityTvlistListItemBinding binding,
                ColorStateList cursorColorList, RequestBuilder<Drawable> requestBuilder) {
            super(binding.getRoot());
            mBinding = binding;
            mSimpleBinding = null;
            itemView.setBackgroundTintList(cursorColorList);
            mRequestBuilder = requestBuilder;
        }

        public CustomViewHolder(ActivityTvlistListItemSimpleBinding binding) {
            super(binding.getRoot());
            mBinding = null;
            mSimpleBinding = binding;
            mRequestBuilder = null;
        }

        /**
         * Every view is set on each call because holders are recycled across channels.
         */
        public void bind(
                TVChannel channel,
                int tvRadioType,
                boolean newSelected,
                boolean newPlaying,
                boolean focusIn,
                boolean isMoving,
                Context context) {

            itemView.setSelected(newSelected);

            mBinding.number.setText(channel.getNumber());
            mBinding.name.setText(channel.getName());
            mBinding.name.setTextColor(newPlaying ? CH_NAME_YELLOW : CH_NAME_WHITE);
            mBinding.favorite.setVisibility((channel.getFav()) ? View.VISIBLE : View.GONE);
            mBinding.lock.setVisibility((channel.isLock()) ? View.VISIBLE : View.GONE);
            // The archive icon appears only while the list has focus. INVISIBLE keeps its space in
            // the layout, whereas GONE for favorite and lock collapses it.
            if (focusIn) {
                mBinding.archive.setVisibility(
                        (channel.isArchive()) ? View.VISIBLE : View.INVISIBLE);
            } else {
                mBinding.archive.setVisibility(View.INVISIBLE);
            }
            // Type 0 picks the TV icon and any other value picks the radio icon. The icon is shown
            // when there is no logo and serves as the Glide placeholder and error image.
            int ch_icon = 0;
            if (tvRadioType == 0) { // TV Channel
                ch_icon = R.drawable.tv_big_icon;
            }else {
                ch_icon = R.drawable.radio_big_icon;
            }
            String logoURL = channel.getLogourl();
            // The literal text "null" is treated like an empty logo URL.
            if (TextUtils.isEmpty(logoURL) || logoURL.equalsIgnoreCase("null")){
                mBinding.chlogo.setImageResource(ch_icon);
            } else {
                // Exceptions thrown while starting the load are caught and printed, so binding
                // goes on to set the rest of the row.
                try{
                    mRequestBuilder.load(logoURL)
                            .placeholder(ch_icon)
                            .error(ch_icon)
                            .into(mBinding.chlogo);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clearing the text when there is no EPG name keeps a recycled row from showing the
            // previous channel's program.
            if (channel.getChEpgName() != null){
                mBinding.epg.setText(" - " + channel.getChEpgName());
            }
            else {
                mBinding.epg.setText("");
            }
            // While in move mode, every row shows the move mark, not just the moving one.
            mBinding.moveMark.setVisibility(isMoving ? View.VISIBLE : View.GONE);
        }

        public void bindSimple(TVChannel channel, boolean newSelected, boolean newPlaying) {
            itemView.setSelected(newSelected);
            mSimpleBinding.number.setText(channel.getNumber());
            mSimpleBinding.name.setText(channel.getName());
            mBinding.name.setTextColor(newPlaying ? CH_NAME_YELLOW : CH_NAME_WHITE);
        }
    }

}
