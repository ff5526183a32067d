/*
 * Ends every activity in the given activity's task affinity when posted and run as a Runnable.
 */
package com.android.siptv.stalker_iptv.util;

import android.app.Activity;

class FinishAffinityRunnable implements Runnable {
    final Activity activity;

    FinishAffinityRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishAffinity();
    }
}
