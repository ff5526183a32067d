/*
 * Mutable pair of a channel id string and an int lock value, set by the constructor and changeable
 * through setters.
 */
package com.android.siptv.stalker_iptv.define;

public final class LockData {
    private String mChanId;
    private int mLock;

    public LockData(String chan, int lock) {
        mChanId = chan;
        mLock = lock;
    }

    public String getChanId() {
        return this.mChanId;
    }

    public void setChanId(String chan) {
        this.mChanId = chan;
    }

    public int getLock() {
        return mLock;
    }

    public void setLock(int lock) {
        this.mLock = lock;
    }
}
