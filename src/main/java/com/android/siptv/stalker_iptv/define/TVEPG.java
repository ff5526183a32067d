/*
 * Represents one programme guide entry for a channel, with start and stop times in seconds. An
 * entry is built either from raw values or from an Epg, whose millisecond timestamps are divided
 * by 1000. getCurrentTime derives a number from the text after the first underscore in the real
 * id.
 */
package com.android.siptv.stalker_iptv.define;

import com.android.siptv.stalker_iptv.util.Logp;

public class TVEPG {

    private static final String TAG = TVEPG.class.getSimpleName();

    private int mChannelId;
    private String mName;
    private int mDurationSec;
    private String mDesc;
    /**
     * Boxed Long, so the raw-value constructor may leave these null.
     */
    private Long mStartTimeSec;
    private Long mStopTimeSec;

    private String mRealId;

    private Long mCheckTime;

    public TVEPG(int channelId, String name, String realId, Long startTimeSec, Long stopTimeSec, int durationSec, String desc) {
        mChannelId = channelId;
        mName = name;
        mStartTimeSec = startTimeSec;
        mStopTimeSec = stopTimeSec;
        mDurationSec = durationSec;
        mRealId = realId;
        mDesc = desc;
    }

    public TVEPG(Epg epgTrans) {
        mChannelId = epgTrans.getChannelId();
        mName = epgTrans.getName();
        // Integer division truncates, e.g. 1500 ms becomes 1 s.
        mStartTimeSec = epgTrans.getTimeStampStartMillSec() / 1000L;
        mStopTimeSec = epgTrans.getTimeStampEndMillSec() / 1000L;
        // Narrowed to int, so only durations within the int range are kept exactly.
        mDurationSec = (int) epgTrans.getDurationSec();
        mRealId = epgTrans.getRealId();
        mDesc = epgTrans.getDescription();
    }

    public int getChannelId() {
        return mChannelId;
    }

    public String getName() {
        return mName;
    }

    public int getDurationSec() {
        return mDurationSec;
    }

    public String getDesc() {
        return mDesc;
    }

    public Long getStartTimeSec() {
        return mStartTimeSec;
    }

    public Long getStopTimeSec() {
        return mStopTimeSec;
    }


    /**
     * For a realId of "123_1700000000" this returns 1700000000. With no underscore, indexOf gives
     * -1 and the whole string is parsed. Text that does not parse is logged and yields 0L, and the
     * parsed value is also cached in mCheckTime. mRealId must be non-null.
     */
    public Long getCurrentTime() {
        int position = mRealId.indexOf("_");
        String stringCurrentTime = mRealId.substring(position + 1);

        try {
            mCheckTime = Long.parseLong(stringCurrentTime);
        } catch (NumberFormatException e) {
            Logp.e(TAG, "Invalid string : " + stringCurrentTime);
            return 0L;
        }

        return mCheckTime;
    }
}
