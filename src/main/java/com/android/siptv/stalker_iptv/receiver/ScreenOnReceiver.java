package com.android.siptv.stalker_iptv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.siptv.stalker_iptv.util.Logp;

/**
 * Registered by IntroActivity for screen on/off while the start checks run. The checks go on
 * whatever the screen does, so the receiver only records the change in the log.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenOnReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logp.d(TAG, "Screen ON =================");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logp.d(TAG, "Screen OFF =================");
        }
    }
}
