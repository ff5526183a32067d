/*
 * Mutable holder that ties a channel id string to a long mask, an int lock value and an int group
 * id.
 */
package com.android.siptv.stalker_iptv.define;

public final class FavData {
    private long mFavMask;
    private String mChanId;
    private int mGroupId;
    private int mLock;

    /**
     * The arguments come in the order channel, mask, lock, group, which differs from the field
     * order, so check the call sites when adding a parameter.
     */
    public FavData(String chan, long favmask, int lock, int group) {
        mChanId = chan;
        mFavMask = favmask;
        mLock = lock;
        mGroupId = group;
    }

    public long getFavMask() {
        return mFavMask;
    }

    public void setFavMask(long mask) {
        this.mFavMask = mask;
    }

    public String getChanId() {
        return this.mChanId;
    }

    public void setChanId(String chan) {
        this.mChanId = chan;
    }

    public int getGroupId() {
        return this.mGroupId;
    }

    public void setGroupId(int group) {
        this.mGroupId = group;
    }

    public int getLock() {
        return mLock;
    }

    public void setLock(int lock) {
        this.mLock = lock;
    }
}
