/*
 * Carries one panel message: id, count, message text, event, send time and several boolean flags.
 * Objects are handed to OnPanelMsgListener.onReceiveMsg. setMsg strips paragraph tags before
 * storing the text.
 */
package com.android.siptv.stalker_iptv.define;

public class PanelMsg {
    private long mId;
    private int mCount;
    /**
     * Starts as "0" rather than null or empty until setMsg is called.
     */
    private String mMsg = "0";
    private boolean mNeedConfirm;
    private boolean mReloadPortal;
    private boolean mAdditionalServiceOn;
    private boolean mRebootAfterOk;
    private boolean mAutoHideTimeout;

    /**
     * Starts as an empty string, so getEvent does not return null before setEvent is called.
     */
    private String mEvent = "";
    private String mSendTime = "";

    public String getEvent() {
        return this.mEvent;
    }

    public void setEvent(String event) {
        this.mEvent = event;
    }

    public int getCount() {
        return this.mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getMsg() {
        return this.mMsg;
    }

    /**
     * Removes every "<p>", "<\p>" and "</p>", so "<p>Hi</p>" is stored as "Hi"; any other markup
     * is kept. A null argument throws NullPointerException at the first contains call.
     */
    public void setMsg(String str) {
        String ret = str;
        if(str.contains("<p>")) ret = ret.replace("<p>", "");
        if(ret.contains("<\\p>")) ret = ret.replace("<\\p>", "");
        if(ret.contains("</p>")) ret = ret.replace("</p>", "");

        this.mMsg = ret;
    }

    public boolean getNeedConfirm() {
        return this.mNeedConfirm;
    }

    public void setNeedConfirm(boolean flag) {
        this.mNeedConfirm = flag;
    }

    public boolean getReloadPortal() {
        return this.mReloadPortal;
    }

    public void setReloadPortal(boolean flag) {
        this.mReloadPortal = flag;
    }

    public boolean getRebootAfterOk() {
        return this.mRebootAfterOk;
    }

    public void setRebootAfterOk(boolean flag) {
        this.mRebootAfterOk = flag;
    }


    /**
     * Callback with a single method that takes one PanelMsg.
     */
    public static interface OnPanelMsgListener {
        void onReceiveMsg(PanelMsg msg);
    }
}
