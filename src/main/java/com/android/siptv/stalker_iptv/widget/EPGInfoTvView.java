/*
 * Shows the current programme and the next two from a list of TVEPG entries, with a progress bar
 * for the current one. setTVEPGList stores the list, finds the entry whose time range holds the
 * current second, fills the rows and then calls setProgress. clearEPG and clearContents hide the
 * rows again. mVisible records whether any row is shown, and isVisible reports it. The stored
 * menu-type preference picks which layout is inflated, so both layouts must contain every view id
 * looked up in initView.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVEPG;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EPGInfoTvView extends RelativeLayout {

    private static final String TAG = "EPGInfoTvView";
    private Context mContext;
    /**
     * Holds the list passed to setTVEPGList itself, not a copy.
     */
    private ArrayList<TVEPG> mTVEPGList;
    private boolean            mVisible;
    private TextView mCurEPGDescription;
    private TextView mCurEPGName;
    private TextView mCurEPGTime;
    private TextView mNextEPGName;
    private TextView mNextEPGTime;
    private TextView m2ndNextEPGName;
    private TextView m2ndNextEPGTime;
    private ProgressBar mplayprogressbar;

    public EPGInfoTvView(Context context) {
        this(context, null);
    }

    public EPGInfoTvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPGInfoTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mTVEPGList = new ArrayList<>();
        initView();
    }

    private void initView() {
        // Menu type 0 selects the plain layout; any other value selects the alternate one.
        if(Prefer.getMenuType(mContext) == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_epg, this, true);
        }else{
            LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_epg_opt, this, true);
        }

        mCurEPGDescription = (TextView)findViewById(R.id.program_description);
        mCurEPGName = (TextView)findViewById(R.id.cur_epg_program_name);
        mCurEPGTime = (TextView)findViewById(R.id.cur_epg_time);
        mNextEPGName = (TextView)findViewById(R.id.next_epg_program_name);
        mNextEPGTime = (TextView)findViewById(R.id.next_epg_time);
        m2ndNextEPGName = (TextView)findViewById(R.id.next_epg_program_name2);
        m2ndNextEPGTime = (TextView)findViewById(R.id.next_epg_time2);
        mplayprogressbar = (ProgressBar)findViewById(R.id.program_progress);



        Logp.e(TAG, "EPGInfoTvView > initView ------------------>");
    }

    public int getCount() {
        return mTVEPGList.size();
    }

    public boolean isVisible() {
        Logp.e(TAG, "isVisible ===> " + mVisible);

        return mVisible;
    }

    /**
     * Returns the first index whose start-to-stop range, inclusive at both ends, holds the current
     * second, or -1. At a second where one entry stops and the next starts, the earlier one in the
     * list wins.
     */
    private int getCurTVEPG(){
        long cur_time = Dates.getCurrentSec();
        TVEPG epgInfo;

        for(int i=0; i<mTVEPGList.size(); i++){
            epgInfo = mTVEPGList.get(i);
            if((cur_time >= epgInfo.getStartTimeSec()) && (cur_time <= epgInfo.getStopTimeSec())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * mTVEPGList is set in the constructor and only replaced by non-null lists, so this branch is
     * the one normally taken.
     */
    public boolean clearEPG(){
        if(mTVEPGList != null){
            Logp.e(TAG, "clearEPG > list size ------------------>" + mTVEPGList.size());

            mTVEPGList.clear();
            mVisible = false;
            clearContents();
            return true;
        }else{
            return false;
        }
    }

    private void clearContents(){
        mCurEPGDescription.setVisibility(INVISIBLE);
        mCurEPGName.setVisibility(INVISIBLE);
        // The time row stays visible showing the no-info string, while every other row is hidden.
        mCurEPGTime.setText(mContext.getString(R.string.no_info));
        mNextEPGName.setVisibility(INVISIBLE);
        mNextEPGTime.setVisibility(INVISIBLE);
        m2ndNextEPGName.setVisibility(INVISIBLE);
        m2ndNextEPGTime.setVisibility(INVISIBLE);
        mplayprogressbar.setVisibility(INVISIBLE);
    }

    private String getEpgTimeRange(TVEPG epgInfo){
        // Times are held in seconds; 1000L makes the product a long before the Date is built.
        Date cur_start = new Date(epgInfo.getStartTimeSec() * 1000L);
        Date cur_stop  = new Date(epgInfo.getStopTimeSec() * 1000L);
        // Formats in the device's default time zone, using the pattern from Epg.getHourMinFormat.
        SimpleDateFormat format  = new SimpleDateFormat(Epg.getHourMinFormat(), Locale.US);

        String startTime = format.format(cur_start);
        String stopTime = format.format(cur_stop);

        return (startTime+" - "+stopTime);
    }

    private String getEpgStartTime(TVEPG epgInfo){
        Date cur_start = new Date(epgInfo.getStartTimeSec() * 1000L);
        SimpleDateFormat format  = new SimpleDateFormat(Epg.getHourMinFormat(), Locale.US);

        String startTime = format.format(cur_start);
        return startTime;
    }

    public boolean setTVEPGList(ArrayList<TVEPG> tvepgList) {
        int curIndex;
        TVEPG tvepg;

        if(tvepgList != null && tvepgList.size() > 0) {
            // The previous list object is emptied in place before the reference is replaced.
            if(mTVEPGList != null && mTVEPGList.size() > 0) {
                mTVEPGList.clear();
                mVisible = false;
            }
            mTVEPGList = tvepgList;
            curIndex = getCurTVEPG();
            // No entry covers the current second, so the rows are cleared and false is returned,
            // though the new list is still kept.
            if(curIndex < 0 || curIndex >= mTVEPGList.size()){
                Logp.e(TAG, "setTVEPGList => INVISIBLE ");
                mVisible = false;
                clearContents();
                return false;
            }

            // The next rows are hidden first so they stay hidden when the list ends before
            // curIndex + 1 or curIndex + 2.
            mNextEPGName.setVisibility(INVISIBLE);
            mNextEPGTime.setVisibility(INVISIBLE);
            m2ndNextEPGName.setVisibility(INVISIBLE);
            m2ndNextEPGTime.setVisibility(INVISIBLE);
            // Only curIndex, curIndex + 1 and curIndex + 2 fill rows; later entries are walked but
            // not shown.
            for(int i=curIndex; i<mTVEPGList.size(); i++) {
                tvepg = mTVEPGList.get(i);
                Logp.v(TAG, "setTVEPGList [" + i+"] => Name : " + tvepg.getName() );

                if(i == curIndex){
                    mCurEPGName.setText(tvepg.getName());
                    mCurEPGTime.setText(getEpgTimeRange(tvepg));
                    mCurEPGDescription.setText(tvepg.getDesc());
                    mCurEPGName.setVisibility(VISIBLE);
                    mCurEPGTime.setVisibility(VISIBLE);
                    mCurEPGDescription.setVisibility(VISIBLE);
                    mVisible = true;
                }else if(i == curIndex + 1) {
                    mNextEPGName.setText(tvepg.getName());
                    // Following entries show only their start time, while the current one shows a
                    // full range.
                    mNextEPGTime.setText(getEpgStartTime(tvepg));
                    mNextEPGName.setVisibility(VISIBLE);
                    mNextEPGTime.setVisibility(VISIBLE);
                    mVisible = true;
                }else if(i == curIndex + 2) {
                    m2ndNextEPGName.setText(tvepg.getName());
                    m2ndNextEPGTime.setText(getEpgStartTime(tvepg));
                    m2ndNextEPGName.setVisibility(VISIBLE);
                    m2ndNextEPGTime.setVisibility(VISIBLE);
                    mVisible = true;
                }
            }
            mplayprogressbar.setVisibility(VISIBLE);
            setProgress();
            return true;
        }else{
            Logp.e(TAG, "setTVEPGList => INVISIBLE ");
            mVisible = false;
            clearContents();
            return false;
        }
    }

    /**
     * Sets the bar to the percentage of the current programme already elapsed. For example, start
     * 1000, now 1900 and duration 3600 give 900 * 100 / 3600 = 25. It does nothing when the list
     * is empty or no entry covers the current second.
     */
    public void setProgress() {
        int progress;
        TVEPG epgInfo;

        if (mTVEPGList.size() <= 0) {
            return;
        }

        int curIndex = getCurTVEPG();
        if(curIndex < 0){
            Logp.e(TAG, "setProgress : not found current EPG !");
            return;
        }
        epgInfo = mTVEPGList.get(curIndex);

        long cur_time = Dates.getCurrentSec();
        // the current EPG was found by its time range, so its start is not after cur_time.
        progress = (int)(cur_time - epgInfo.getStartTimeSec());
        // In the programme's first second the elapsed time is 0, and the bar is set to 1 instead
        // of 0.
        if(progress == 0){
            mplayprogressbar.setProgress(1);
        }else {
            // Integer division truncates, so the value moves in whole percent steps.
            progress = (progress * 100) / epgInfo.getDurationSec();
            Logp.v(TAG, " Progress : " + progress+", Duration : "+epgInfo.getDurationSec());
            mplayprogressbar.setProgress(progress);
        }
    }

    /**
     * setProgress computes a percentage out of 100, so the max set here decides how full the bar
     * looks.
     */
    public void setMax(int max){
        mplayprogressbar.setMax(max);
    }

}
