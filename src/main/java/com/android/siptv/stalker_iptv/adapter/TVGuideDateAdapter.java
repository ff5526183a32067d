/*
 * ListView adapter for the guide's dates, tracking two indices: a focus index moved by
 * keyUp/keyDown and a selected index committed by selectListItem. The selected row is drawn with
 * yellow text and never highlighted. The focused row is highlighted only while the parent list
 * itself has focus. Dates come either from a JSON "js" array, where the entry flagged as today
 * seeds both indices, or are derived from an Epg list as distinct calendar days of the start
 * times.
 */
package com.android.siptv.stalker_iptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVGuideDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVGuideDateAdapter extends BaseAdapter {
    private static class ListItemContainer{
        TextView item_title;
        ImageView item_focus;
    }

    private Context mContext;
    private ArrayList<TVGuideDate> mTVGuideDateList;
    /**
     * Row the key handlers move through.
     */
    private int mFocusIdx;
    /**
     * Committed row, copied from the focus by selectListItem.
     */
    private int mSelectIdx;

    public TVGuideDateAdapter(Context context) {
        mContext = context;
        mTVGuideDateList = new ArrayList<TVGuideDate>();
    }

    @Override
    public int getCount() {
        return mTVGuideDateList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for an out-of-range position.
        Object rObj = null;
        try { rObj = mTVGuideDateList.get(position);
        } catch (IndexOutOfBoundsException e) { }
        return rObj;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View mView = convertView;
        final ListItemContainer listViewItem;
        // Views are inflated once and their children cached in the tag, so recycled views skip the
        // lookups.
        if (mView == null) {
            LayoutInflater mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflator.inflate(R.layout.layout_tvguide_date_list_item, null);
            listViewItem = new ListItemContainer();
            listViewItem.item_title = (TextView) mView.findViewById(R.id.menu_title);
            listViewItem.item_focus = (ImageView)mView.findViewById(R.id.focus_img);
            mView.setTag(listViewItem);
        } else {
            listViewItem = (ListItemContainer) mView.getTag();
        }

        (listViewItem.item_title).setText(mTVGuideDateList.get(position).getDay());

        mView.setBackgroundResource(R.drawable.selector_live_item_head_bg);

        // The selected row takes priority over focus, so when both indices match, the row shows
        // yellow text without a highlight.
        if(position == mSelectIdx){
            mView.setSelected(false);
            (listViewItem.item_title).setTextColor(Color.parseColor("#ffffe400"));
        } else {
            if(position == mFocusIdx) {
                if(parent.isFocused()) {
                    mView.setSelected(true);
                } else {
                    mView.setSelected(false);
                }
            } else {
                mView.setSelected(false);
            }
            (listViewItem.item_title).setTextColor(Color.parseColor("#D5D5D5"));
        }
        return mView;
    }

    public void selectListItem() {
        mSelectIdx = mFocusIdx;
        notifyDataSetChanged();
    }

    /**
     * Entries are appended without clearing the list first. If several are flagged today, the last
     * one sets both indices. On a JSONException, entries added before the error stay in the list.
     */
    public void setGuideDateJsonString(String jsonStr) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jsonStr);
            JSONArray jArray = jObject.getJSONArray("js");
            for(int i = 0; i < jArray.length(); i++) {
                JSONObject o = jArray.getJSONObject(i);
                TVGuideDate tGuideDate = new TVGuideDate(o);
                int todayCheck = tGuideDate.getToday();
                if(todayCheck == 1) {
                    mSelectIdx = i;
                    mFocusIdx = i;
                }
                mTVGuideDateList.add(tGuideDate);
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one entry per yyyy-MM-dd of each start time, in first-seen order, labelled in the "E
     * dd MMMM" style. Example: starts on two days with three programmes give two entries. Today is
     * found by formatting the device date the same way. When day is true, the selected index moves
     * to today's entry. Focus is untouched and no refresh is requested.
     */
    public void setGuideDateList(ArrayList<Epg> epgList, boolean day) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("E dd MMMM", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = sdf2.format(new Date());
        HashSet<String> set = new HashSet<>();
        mTVGuideDateList.clear();
        for(Epg epg : epgList){
            Date st = new Date(epg.getTimeStampStartMillSec());
            String day_str = sdf1.format(st);
            String day_num = sdf2.format(st);
            if(set.contains(day_num))
                continue;
            set.add(day_num);
            TVGuideDate guideDate = new TVGuideDate(day_str, day_num, today.equals(day_num) ? 1 : 0);
            mTVGuideDateList.add(guideDate);
            if(day)
                if(guideDate.getToday() == 1)
                    mSelectIdx = mTVGuideDateList.indexOf(guideDate);
        }
    }

    public int getSelectIdx() {
        return mSelectIdx;
    }

    public TVGuideDate getSelectObject() {
        TVGuideDate tvGuideDate = null;
        // Returns null, after printing the stack trace, when the selected index is outside the
        // list.
        try { tvGuideDate = mTVGuideDateList.get(mSelectIdx);
        } catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
        return tvGuideDate;
    }

    public void keyUp(){
        if(mFocusIdx > 0) {
            mFocusIdx--;
            notifyDataSetChanged();
        }
    }

    public void keyDown(){
        if(mFocusIdx + 1 < mTVGuideDateList.size()) {
            mFocusIdx++;
            notifyDataSetChanged();
        }
    }
}
