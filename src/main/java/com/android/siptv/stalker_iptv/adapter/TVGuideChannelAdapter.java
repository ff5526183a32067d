/*
 * Lists the programme entries for one channel in a RecyclerView, showing a start–stop time range,
 * the name, an archive mark and a live mark, and tracks a single focus index that decides which
 * row is drawn selected. Entries arrive either as JSON handed to Parsor along with the shared
 * PageInfo, or as an Epg list treated as one page. Both paths wrap each Epg in a TVGuideChannel
 * and take the focus from PageInfo.selected_item. keyUp, keyDown, setFocusIdx and setCurrentEpgPos
 * move the focus, and the getChannel accessors read the name, description and formatted times of
 * the focused entry.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVGuideChannel;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.PageInfo;
import com.android.siptv.stalker_iptv.util.Parsor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TVGuideChannelAdapter extends RecyclerView.Adapter<TVGuideChannelAdapter.CustomViewHolder>{
    private static final String TAG = TVGuideChannelAdapter.class.getSimpleName();

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView item_mark;
        ImageView live_mark;
        TextView item_name;
        TextView item_time;
        public CustomViewHolder(View itemView) {
            super(itemView);
            item_name = (TextView)itemView.findViewById(R.id.name);
            item_time = (TextView)itemView.findViewById(R.id.time);
            item_mark = (ImageView)itemView.findViewById(R.id.mark_img);
            live_mark = (ImageView) itemView.findViewById(R.id.live_img);
        }
    }


    private Context mContext;
    private ArrayList<TVGuideChannel> mTVGuideChannelList;
    /**
     * Paging state shared with Parsor; its selected_item seeds the focus whenever a new list is
     * loaded.
     */
    private PageInfo mPageInfo;

    /**
     * Index of the focused entry; the getChannel accessors check only that it is below the list
     * size.
     */
    private int mFocusIdx;

    public TVGuideChannelAdapter(Context context) {
        mContext = context;
        mTVGuideChannelList = new ArrayList<TVGuideChannel>();
        mPageInfo = new PageInfo();
    }

    @Override
    public TVGuideChannelAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.layout_tvguide_channel_list_item, parent, false);
        return new CustomViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(TVGuideChannelAdapter.CustomViewHolder holder, int position) {
        TVGuideChannel item = mTVGuideChannelList.get(position);
        // Timestamps are stored in seconds and multiplied by 1000 for Date, so a start of 3600
        // becomes 3600000 ms.
        long start = item.getStart_timestamp_second() * 1000;
        long stop = item.getStop_timestamp_second() * 1000;
        Date st = new Date(start);
        Date sp = new Date(stop);
        // The time pattern comes from Epg.getHourMinFormat, and a new formatter is built on every
        // bind.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(Epg.getHourMinFormat(), Locale.US);

        String time = dateFormatter.format(st) + " ~ " + dateFormatter.format(sp);
        holder.item_time.setText(time);
        holder.item_name.setText(mTVGuideChannelList.get(position).getName());
        Logp.w(TAG, "===================================================================");
        Logp.d(TAG, "holder position : " + position + ", cursor Focus : " + mFocusIdx);
        Logp.d(TAG, "holder name : " + mTVGuideChannelList.get(position).getName());

        // Any positive archive mark value shows the archive icon.
        if(mTVGuideChannelList.get(position).getMark_archive() > 0) {
            holder.item_mark.setVisibility(View.VISIBLE);
        }
        else {
            holder.item_mark.setVisibility(View.GONE);
        }

        // only the first currently airing entry gets the live mark
        holder.live_mark.setVisibility(View.GONE);
        // Rows 0 to position are scanned and the scan stops at the first live entry. Example: if
        // rows 2 and 3 both overlap the current time, binding row 3 stops at row 2, so row 3 gets
        // no mark.
        for(int i = 0; i < position + 1; i++ ) {
            if ( isCurLiveEpg(mTVGuideChannelList.get(i)) ) {
                if (i == position)
                    holder.live_mark.setVisibility(View.VISIBLE);
                break;
            }
        }


        holder.itemView.setBackgroundResource(R.drawable.selector_live_item_head_bg);
        // Selection state drives the background selector, so only the focused row appears
        // highlighted.
        if(position == mFocusIdx)
            holder.itemView.setSelected(true);
        else
            holder.itemView.setSelected(false);
    }

    private boolean isCurLiveEpg(TVGuideChannel item) {

        long curSec = Dates.getCurrentSec();

        // Both bounds are inclusive and compared in seconds, so an entry ending exactly now still
        // counts as live.
        if(curSec >= item.getStart_timestamp_second() && curSec <= item.getStop_timestamp_second()){

            long startIdx = item.getStart_timestamp_second();
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return mTVGuideChannelList.size();
    }


    public void setGuideChannelJsonString(String jsonStr, int sourceCurrentPos) {
        // The caller's position is passed to the parser, and the focus is then read from
        // mPageInfo.selected_item once parsing returns.
        ArrayList<Epg> tEpgList = Parsor.parseEpgSimpleDataTable(jsonStr,mPageInfo, sourceCurrentPos);
        int mCurrentPos;
        mTVGuideChannelList.clear();
        for(Epg tEpg : tEpgList) {
            mTVGuideChannelList.add(new TVGuideChannel(tEpg));
        }
        mCurrentPos = mPageInfo.selected_item;
        mFocusIdx = mCurrentPos;
        notifyDataSetChanged();
    }

    public ArrayList<TVGuideChannel> getTVGuideChannelList() {
        return mTVGuideChannelList;
    }
    public void setTVGuideChannelList(ArrayList<Epg> tEpgList) {
        mTVGuideChannelList.clear();
        for(Epg tEpg : tEpgList) {
            mTVGuideChannelList.add(new TVGuideChannel(tEpg));
        }
        // A directly supplied list is treated as a single page whose page size equals the item
        // count. selected_item is not reset here, so the focus reuses its previous value.
        mPageInfo.cur_page = 1;
        mPageInfo.total_page = 1;
        mPageInfo.total_items =
                mPageInfo.max_page_items = mTVGuideChannelList.size();
        mFocusIdx = mPageInfo.selected_item;
        notifyDataSetChanged();
    }


    public void setCurrentEpgPos() {
        // The focus moves to the first entry whose start-to-stop range contains the current
        // second. If none matches, focus and selected_item keep their values, but the list is
        // still refreshed.
        long curr = System.currentTimeMillis() / 1000L;
        int tempPos = 0;
        for (TVGuideChannel channl : mTVGuideChannelList) {
            if (channl.getStart_timestamp_second() <= curr
                    && channl.getStop_timestamp_second() >= curr) {
                mFocusIdx = tempPos;
                mPageInfo.selected_item=tempPos;
                break;
            }
            tempPos++;
        }
        notifyDataSetChanged();
    }

    public TVGuideChannel getSelectObject() {
        TVGuideChannel tvGuideChannel = null;
        // Returns null, after printing the stack trace, when the focus index is outside the list.
        try { tvGuideChannel = mTVGuideChannelList.get(mFocusIdx);
        } catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
        return tvGuideChannel;
    }


    public int getFocusIdx() {
        return mFocusIdx;
    }
    public void setFocusIdx(int focusIdx) {
        this.mFocusIdx = focusIdx;
        notifyDataSetChanged();
    }

    public String getChannelDesc(){
        String result = "";
        // Returns an empty string when the focus index is past the end of the list.
        if(mFocusIdx < mTVGuideChannelList.size() ) {
            result = mTVGuideChannelList.get(mFocusIdx).getDesc();
        }

        return result;
    }

    public String getChannelName(){
        String result = "";
        if(mFocusIdx < mTVGuideChannelList.size() ) {
            result = mTVGuideChannelList.get(mFocusIdx).getName();
        }

        return result;
    }

    public String getChannelStartTime(){
        String result = "";
        if(mFocusIdx < mTVGuideChannelList.size() ) {
            TVGuideChannel tEpg = mTVGuideChannelList.get(mFocusIdx);
            // Formatted the same way as the row time, from seconds converted to milliseconds.
            long start = tEpg.getStart_timestamp_second() * 1000;
            Date st = new Date(start);
            SimpleDateFormat sdfTime = new SimpleDateFormat(Epg.getHourMinFormat(), Locale.US);
            String starttime = sdfTime.format(st);
            result = starttime;
        }

        return result;
    }

    public String getChannelStopTime(){
        String result = "";
        if(mFocusIdx < mTVGuideChannelList.size() ) {
            TVGuideChannel tEpg = mTVGuideChannelList.get(mFocusIdx);
            long stop = tEpg.getStop_timestamp_second() * 1000;
            Date sp = new Date(stop);
            SimpleDateFormat sdfTime = new SimpleDateFormat(Epg.getHourMinFormat(), Locale.US);
            String stoptime = sdfTime.format(sp);
            result = stoptime;
        }

        return result;
    }

    /**
     * These read the values last set by the parser or by setTVGuideChannelList.
     */
    public int getCurPage(){
        return mPageInfo.cur_page;
    }

    public int getTotalPage(){
        return mPageInfo.total_page;
    }

    public int getTotalItems(){
        return mPageInfo.total_items;
    }

    public int getMaxPageItems(){
        return mPageInfo.max_page_items;
    }

    public void keyUp(){
        // Focus stops at the first and last entries; each move refreshes the whole list so that
        // the old and new rows both rebind.
        if(mFocusIdx > 0) {
            mFocusIdx--;
            notifyDataSetChanged();
        }
    }

    public void keyDown(){
        if(mFocusIdx + 1 < mTVGuideChannelList.size()) {
            mFocusIdx++;
            notifyDataSetChanged();
        }
    }
}
