/*
 * Callback for reporting progress as a total and a current amount.
 */
package com.android.siptv.stalker_iptv.dialog;

public interface OnProgressBarListener {
    void onProgressChange(int total, int current);
}
