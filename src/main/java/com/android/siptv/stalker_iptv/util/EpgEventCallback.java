package com.android.siptv.stalker_iptv.util;

/**
 * Callback with three no-argument notifications for an EPG update: one for the update itself, one
 * for a stop and one for completion.
 */
public interface EpgEventCallback {

    void onAllEpgUpdate();

    void onAllEpgUpdateStop();

    void onAllEpgUpdateComplete();
}
