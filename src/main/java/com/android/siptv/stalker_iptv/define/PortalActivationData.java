package com.android.siptv.stalker_iptv.define;

/**
 * A reserved portal: its URL, the activation pin code that selects it, and whether it is still
 * active (PortalActivationDB).
 */
public class PortalActivationData {
    private final String mUrl;
    private final String mPinCode;
    private final boolean mActivated;

    public PortalActivationData(String url, String pinCode, boolean activated) {
        mUrl = url == null ? "" : url;
        mPinCode = pinCode == null ? "" : pinCode;
        mActivated = activated;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPinCode() {
        return mPinCode;
    }

    public boolean isActivated() {
        return mActivated;
    }
}
