/*
 * Holds one playback progress record: the watched length, the total length and the time it was
 * last changed, each readable and replaceable.
 */
package com.android.siptv.stalker_iptv.define;

import java.util.Date;

public final class VodWatchData {
    private long mTotalLength;
    private Date mModifiedDate;
    private long mWatchLength;

    /**
     * The arguments run watched length, total length, date, which differs from the field order;
     * swapping the two longs still compiles.
     */
    public VodWatchData( long watchLength, long totalLength, Date modifiedDate) {
        this.mWatchLength = watchLength;
        this.mTotalLength = totalLength;
        this.mModifiedDate = modifiedDate;
    }

    public long getWatchLength() {
        return this.mWatchLength;
    }

    public void setWatchLength(long watchLength) {
        this.mWatchLength = watchLength;
    }

    public long getTotalLength() {
        return this.mTotalLength;
    }

    public void setTotalLength(long totalLength) {
        this.mTotalLength = totalLength;
    }

    public Date getModifiedDate() {
        return this.mModifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }
}
