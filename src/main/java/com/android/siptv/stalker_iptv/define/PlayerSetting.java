/*
 * Pairs an int player type with the Date it was last modified. The Date is stored as the same
 * object that was passed in, not copied.
 */
package com.android.siptv.stalker_iptv.define;

import java.util.Date;

public final class PlayerSetting {
    private int mPlayerType;
    private Date mModifiedDate;

    public PlayerSetting(int num, Date date) {
        mPlayerType = num;
        mModifiedDate = date;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(int num) {
        this.mPlayerType = num;
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(Date date) {
        this.mModifiedDate = date;
    }
}
