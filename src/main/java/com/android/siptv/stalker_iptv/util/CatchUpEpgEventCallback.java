/*
 * Callback with one method that receives an int type code and a message string.
 */
package com.android.siptv.stalker_iptv.util;

public interface CatchUpEpgEventCallback {

    void onCatchUpEpgUpdate(int type, String message);
}
